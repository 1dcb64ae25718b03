/*
 * Runs the design jobs that need no display against the model in sample.smartmapperermodel:
 * constraint validation, schema building with space-definition export, the JDBC connection test,
 * and reading a saved model back through the 004 tools' schema loader. sample() starts the studio
 * before opening the working copy, and each test begins from it. validate() feeds every model
 * object to the ten constraints through a proxy validation context and gathers failure messages by
 * object. The JDBC helpers reach a MySQL-protocol server named by the xref.test.db.* system
 * properties, with local defaults.
 */
package com.tibco.bw.sharedresource.smartmapper.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.amf.model.sharedresource.jndi.NamedResource;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;
import com.tibco.bw.sharedresource.jdbc.design.SRDataActivator;
import com.tibco.bw.sharedresource.smartmapper.design.details.JDBCService_ConnectionTester;
import com.tibco.bw.sharedresource.smartmapper.design.utils.ERModelSchemaUtil;
import com.tibco.bw.sharedresource.smartmapper.design.validation.AdapterServiceValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.ApplicationFolderValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.ApplicationValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.EntityValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.JdbcServiceValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.KeyPartValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.ParticipantValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.RelationshipFolderValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.RelationshipValidator;
import com.tibco.bw.sharedresource.smartmapper.design.validation.XmlFileServiceValidator;
import com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export.ExportSpaceDefGenerator;
import com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export.XMLWriter_SM;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Application;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Entity;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage;
import com.tibco.solution.xref.tools.common.FileSqlUtil;
import com.tibco.solution.xref.tools.common.SchemaUtils;
import com.tibco.xpd.resources.WorkingCopy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.validation.AbstractModelConstraint;
import org.eclipse.emf.validation.IValidationContext;
import org.junit.Test;
import org.w3c.dom.Document;

/** The design jobs that need no display: validation, schema and export, JDBC test, 004's reader. */
public class ModelJobsTest {

	/**
	 * The three settings are read from system properties, so a run can aim at another server
	 * without editing the code.
	 */
	static final String URL = System.getProperty("xref.test.db.url", "jdbc:mysql://127.0.0.1:3306/xref_test");
	static final String USER = System.getProperty("xref.test.db.user", "xref");
	static final String PASSWORD = System.getProperty("xref.test.db.password", "xref");

	/** (Re)creates the database with the XRef base tables; returns its URL. */
	static String createDatabase(String db) throws Exception {
		String server = URL.substring(0, URL.lastIndexOf('/') + 1);
		try (Connection c = DriverManager.getConnection(server, USER, PASSWORD)) {
			c.createStatement().execute("drop database if exists " + db);
			c.createStatement().execute("create database " + db);
			// The catalog is switched before the base-table statements run, so the tables land in
			// the new database.
			c.setCatalog(db);
			for (String sql : FileSqlUtil.readBaseTableSQL("../sql/mysql/mysql_xref.sql")) {
				c.createStatement().execute(sql);
			}
		}
		return server + db;
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no rows.
	 */
	static Object query(String url, String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, USER, PASSWORD);
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** A driver folder holding only the MariaDB/MySQL driver jar. */
	static Path driverFolder() throws Exception {
		// The jar is found from the code source of the driver class on the test classpath and
		// copied into a fresh temporary directory. jdbcTestConnection points the driver-folder
		// property at that directory.
		Path folder = Files.createTempDirectory("drivers");
		Path jar = Path.of(com.mysql.cj.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(jar, folder.resolve(jar.getFileName()));
		return folder;
	}

	static ERModel sample() {
		// The studio is started before the model file is opened as a working copy.
		ERModelEditorExample.startStudio();
		WorkingCopy wc = new WorkingCopy(new File("sample.smartmapperermodel"));
		// The root element is cast to NamedResource and its configuration to ERModel, so a file
		// holding another kind of resource fails here with a ClassCastException.
		return (ERModel) ((NamedResource) wc.getRootElement()).getConfiguration();
	}

	/** Runs the ten constraints as the validation service does (containers first); failures by target. */
	static Map<EObject, List<String>> validate(ERModel model) {
		// Containers come before their contents, as the validation service orders them.
		AbstractModelConstraint[] constraints = { new ApplicationValidator(), new ApplicationFolderValidator(),
				new EntityValidator(), new KeyPartValidator(), new RelationshipValidator(), new RelationshipFolderValidator(),
				new ParticipantValidator(), new JdbcServiceValidator(), new XmlFileServiceValidator(), new AdapterServiceValidator() };
		// A LinkedHashMap keeps failures in visiting order, so printed maps follow the model tree.
		Map<EObject, List<String>> failures = new LinkedHashMap<EObject, List<String>>();
		List<EObject> targets = new ArrayList<EObject>();
		targets.add(model);
		// Targets are the model itself, then every descendant in tree order.
		model.eAllContents().forEachRemaining(targets::add);
		for (EObject target : targets) {
			// The proxy answers only three calls. getTarget returns the current object;
			// createFailureStatus records the first message argument under that object and returns
			// an ERROR status; createSuccessStatus returns OK. Any other method returns null.
			IValidationContext ctx = (IValidationContext) Proxy.newProxyInstance(IValidationContext.class.getClassLoader(),
					new Class<?>[] { IValidationContext.class }, (p, m, a) -> {
						switch (m.getName()) {
						case "getTarget":
							return target;
						case "createFailureStatus":
							// a[0] is the varargs array of message arguments, and only its first
							// element is recorded.
							failures.computeIfAbsent(target, t -> new ArrayList<String>()).add(String.valueOf(((Object[]) a[0])[0]));
							return new Status(IStatus.ERROR, "test", String.valueOf(((Object[]) a[0])[0]));
						case "createSuccessStatus":
							return Status.OK_STATUS;
						}
						return null;
					});
			for (AbstractModelConstraint constraint : constraints) {
				constraint.validate(ctx);
			}
		}
		return failures;
	}

	@Test
	public void validationReportsModelErrors() {
		ERModel model = sample();
		// The untouched sample must pass; the message prints any failures if it does not.
		assertTrue(validate(model).toString(), validate(model).isEmpty());
		Application erp = model.getApplicationByName("ERP");
		// Five faults follow: an empty application name, Account renamed to the existing name
		// Customer with its key parts cleared, CustomerTickets losing its second participant, and
		// a CustomerXRef participant pointing at the unknown entity "Nobody".
		erp.setName("");
		Entity account = model.getEntityByName("Account");
		account.setName("Customer");
		account.getKeyParts().clear();
		Relationship tickets = model.getRelationshipByName("CustomerTickets");
		tickets.getParticipant().remove(1);
		model.getRelationshipByName("CustomerXRef").getParticipant().get(0).setEntity("Nobody");
		Map<EObject, List<String>> failures = validate(model);
		assertTrue(failures.toString(), failures.containsKey(erp));
		// The duplicate-name message is recognised by the word "already".
		assertTrue(failures.get(account).toString(), failures.get(account).stream().anyMatch(m -> m.contains("already")));
		assertTrue(failures.containsKey(tickets));
		assertTrue(failures.containsKey(model.getRelationshipByName("CustomerXRef").getParticipant().get(0)));
		// With a unique name, account still fails, while the original Customer entity is not
		// flagged at all.
		account.setName("Account2");
		assertTrue(validate(model).containsKey(account));
		assertFalse(validate(model).containsKey(model.getEntityByName("Customer")));
	}

	@Test
	public void schemaAndSpaceDefinitionExport() throws Exception {
		// The sample yields 2 applications, 3 participants and 2 relationships.
		XRefSchema schema = ERModelSchemaUtil.createSchema(sample());
		assertEquals(2, schema.getApplications().size());
		assertEquals(3, schema.getParticipants().size());
		assertEquals(2, schema.getRelationships().size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter_SM writer = new XMLWriter_SM(out);
		new ExportSpaceDefGenerator(writer, schema, 1000, 1).createSpaceNodes();
		// The writer is closed before the bytes are parsed, so the parser sees the finished
		// document.
		writer.close();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("spaces", doc.getDocumentElement().getNodeName());
		assertEquals(6, doc.getElementsByTagName("space").getLength());
	}

	@Test
	public void jdbcTestConnection() throws Exception {
		// The property is set before the tester is built, so the driver is looked up in the folder
		// made above.
		System.setProperty(SRDataActivator.DRIVER_FOLDER_KEY, driverFolder().toString());
		String driver = "com.mysql.cj.jdbc.Driver";
		assertTrue(new JDBCService_ConnectionTester(driver, USER, PASSWORD, URL, "10").testConnection());
		try {
			// A wrong password must throw. fail() raises an AssertionError, which is not an
			// Exception, so it escapes the catch below rather than being swallowed.
			new JDBCService_ConnectionTester(driver, USER, PASSWORD + "-wrong", URL, "10").testConnection();
			fail("a wrong password connects");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
		}
	}

	@Test
	public void savedFileIsReadBy004() throws Exception {
		ERModel model = sample();
		File saved = Files.createTempFile("saved", ".smartmapperermodel").toFile();
		// Repointing the resource URI makes save write to the temporary file and leaves the sample
		// file as it was.
		model.eResource().setURI(org.eclipse.emf.common.util.URI.createFileURI(saved.getPath()));
		model.eResource().save(WorkingCopy.options());
		XRefSchema read = SchemaUtils.loadSchema(saved.getPath());
		// Loading the same file twice must give equal schemas. The next check requires the loaded
		// schema to equal one built directly from the in-memory model.
		assertTrue(new XRefSchemaDiff(read, SchemaUtils.loadSchema(saved.getPath())).isSchemaSame());
		assertTrue(new XRefSchemaDiff(read, ERModelSchemaUtil.createSchema(model)).isSchemaSame());
	}
}
