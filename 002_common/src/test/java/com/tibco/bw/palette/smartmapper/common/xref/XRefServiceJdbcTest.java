/*
 * Runs the cross-reference service against a MySQL-compatible database named by the xref.test.db.*
 * properties. syncModel builds a model whose names end in the RUN suffix, reconciles the tables,
 * reloads the schema, and keeps the loaded relationships and participants in static fields that
 * every test uses. The tests share the database rows, so each one uses its own keys (c1, d1, bk0
 * to bk4, and so on). obj and entry build key values, and assertRefused expects an XRefException.
 * Further tests cover the local and data-grid caches, the XML file store, the LRU cache and entry
 * serialization.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import static org.junit.Assert.*;

import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;

import com.tibco.bw.palette.smartmapper.common.cache.ASCachedXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.ASMetaspaceResource;
import com.tibco.bw.palette.smartmapper.common.cache.RelationshipASCache;
import com.tibco.bw.palette.smartmapper.common.fw.cache.LruCache;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreXmlFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The library's jobs through the MySQL store on the local MariaDB (settings from the
 * xref.test.db.* system properties).
 */
public class XRefServiceJdbcTest {
	/**
	 * System.getProperty gives null when the property is not set.
	 */
	static final String URL = System.getProperty("xref.test.db.url");
	static final String USER = System.getProperty("xref.test.db.user");
	static final String PASSWORD = System.getProperty("xref.test.db.password");
	/**
	 * The MySQL Connector/J driver class, used both by the service and by the direct JDBC checks.
	 */
	static final String DRIVER = "com.mysql.cj.jdbc.Driver";

	/** a suffix that keeps the names of this run apart from earlier runs on the same database */
	static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L, 36);

	/**
	 * Built uncached by syncModel and shared by every test.
	 */
	static XRefService service;
	static Relationship customer, custOrder, accounts, tickets;
	static Participant crm, erp, order, ticket;

	/**
	 * Each call builds a new service. The cached one in localCacheSeesAChangeMadeByAnotherService
	 * is closed by that test.
	 */
	static XRefService newService(boolean cacheEnabled) throws Exception {
		return XRefServiceFactory.createXRefServiceJdbc("MySql", DRIVER, URL, USER, PASSWORD, 10, 10,
				cacheEnabled, 100, 1, "com.tibco.bw.palette.smartmapper.common.xref.autoid.DefaultAutoIdGenerator");
	}

	/**
	 * A fresh GUID string, used as the id of each application, participant and relationship in the
	 * model.
	 */
	static String id() {
		return XRefUtil.s_GUIDGenerator.newGUID().toString();
	}

	/** An identity relationship (Customer: CRM and ERP) and associations (CustOrder: CRM one, Order many; Tickets: CRM one, automatic Ticket many). */
	static XRefSchema model(XRefSchema base) {
		// New items are added to a clone, and generateReconcileSqls then compares base with the
		// result.
		XRefSchema schema = (XRefSchema) base.clone();
		Application app = new Application(id(), "App_" + RUN);
		schema.addApplication(app);
		Participant c = new Participant(id(), app, "CRM_" + RUN, null, false);
		c.addKeyPart(new KeyPart("cid", KeyPart.TYPE_STRING, 20, "Y", "Y", 1));
		c.addKeyPart(new KeyPart("cname", KeyPart.TYPE_STRING, 40, "N", "N", 2));
		Participant e = new Participant(id(), app, "ERP_" + RUN, null, false);
		e.addKeyPart(new KeyPart("eid", KeyPart.TYPE_INTEGER, 0, "Y", "Y", 1));
		Participant o = new Participant(id(), app, "Order_" + RUN, null, false);
		o.addKeyPart(new KeyPart("oid", KeyPart.TYPE_STRING, 20, "Y", "Y", 1));
		schema.addParticipant(c);
		schema.addParticipant(e);
		schema.addParticipant(o);
		// The last argument set to true makes Ticket the automatic participant; objects() shows
		// that it gets a generated id key.
		Participant t = new Participant(id(), app, "Ticket_" + RUN, null, true);
		schema.addParticipant(t);
		Relationship ident = new Relationship(id(), "Customer_" + RUN, null, Relationship.REL_TYPE_IDENTITY, false, null);
		ident.addParticipant(c, Relationship.CARDINALITY_ONE);
		ident.addParticipant(e, Relationship.CARDINALITY_ONE);
		Relationship assoc = new Relationship(id(), "CustOrder_" + RUN, null, "association", false, null);
		assoc.addParticipant(c, Relationship.CARDINALITY_ONE);
		assoc.addParticipant(o, Relationship.CARDINALITY_MANY);
		// An identity relationship with a many side, used by maintainMappingOneToMany in
		// mappings().
		Relationship oneToMany = new Relationship(id(), "Accounts_" + RUN, null, Relationship.REL_TYPE_IDENTITY, false, null);
		oneToMany.addParticipant(c, Relationship.CARDINALITY_ONE);
		oneToMany.addParticipant(o, Relationship.CARDINALITY_MANY);
		schema.addRelationship(ident);
		schema.addRelationship(assoc);
		schema.addRelationship(oneToMany);
		Relationship withTickets = new Relationship(id(), "Tickets_" + RUN, null, "association", false, null);
		withTickets.addParticipant(c, Relationship.CARDINALITY_ONE);
		withTickets.addParticipant(t, Relationship.CARDINALITY_MANY);
		schema.addRelationship(withTickets);
		return schema;
	}

	@BeforeClass
	public static void syncModel() throws Exception {
		service = newService(false);
		// With the cache off, the factory's service is the JDBC store itself, so the cast gives
		// access to reconcile.
		XRefStoreJdbc store = (XRefStoreJdbc) service;
		XRefSchema old = service.getSchema();
		List sqls = store.generateReconcileSqls(false, old, model(old), false);
		store.reconcile(sqls);
		// The schema is loaded again, so the static fields hold the objects read back from the
		// database and not the ones model built.
		XRefSchema loaded = service.loadSchema();
		customer = loaded.getRelationshipByName("Customer_" + RUN);
		custOrder = loaded.getRelationshipByName("CustOrder_" + RUN);
		accounts = loaded.getRelationshipByName("Accounts_" + RUN);
		crm = loaded.getParticipantByName("CRM_" + RUN);
		erp = loaded.getParticipantByName("ERP_" + RUN);
		order = loaded.getParticipantByName("Order_" + RUN);
		tickets = loaded.getRelationshipByName("Tickets_" + RUN);
		ticket = loaded.getParticipantByName("Ticket_" + RUN);
	}

	/**
	 * Arguments alternate key and value; for example, obj(crm, "cid", "c1", "cname", "Ann") adds
	 * two values. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	static XRefObject obj(Participant part, String... kv) {
		XRefObject o = new XRefObject(part, null);
		for (int i = 0; i < kv.length; i += 2) {
			o.addKeyValue(kv[i], kv[i + 1]);
		}
		return o;
	}

	static MapEntry entry(Relationship rel, Participant part, String... kv) {
		return new MapEntry(rel, obj(part, kv));
	}

	@Test
	public void syncCreatesTablesAndASecondLoadSeesTheModel() throws Exception {
		// The loaded schema must keep each relationship type, participant count and key-part
		// count.
		assertTrue(customer.isIdentityRealtionship());
		assertEquals(2, customer.getParticipantEntries().size());
		assertFalse(custOrder.isIdentityRealtionship());
		assertEquals(2, crm.getKeyParts().size());
		// Asks the JDBC metadata whether each entity table and each mapping table exists.
		try (Connection cn = DriverManager.getConnection(URL, USER, PASSWORD)) {
			for (String table : new String[] { crm.getTableName(), order.getTableName(), customer.getMappingTableName(),
					custOrder.getMappingTableName() }) {
				try (ResultSet rs = cn.getMetaData().getTables(null, null, table, null)) {
					assertTrue("table " + table, rs.next());
				}
			}
		}
		// The first reconcile ran with auditing off.
		assertFalse(crm.isAuditingEnabled());
		// audit on: an added participant and relationship get the audit columns and table
		XRefStoreJdbc store = (XRefStoreJdbc) service;
		XRefSchema old = service.getSchema();
		XRefSchema audited = (XRefSchema) old.clone();
		Participant p = new Participant(id(), old.getApplicationByName("App_" + RUN), "Audited_" + RUN, null, false);
		p.addKeyPart(new KeyPart("aid", KeyPart.TYPE_STRING, 10, "Y", "Y", 1));
		audited.addParticipant(p);
		Relationship r = new Relationship(id(), "AuditedRel_" + RUN, null, "association", false, null);
		r.addParticipant(p, Relationship.CARDINALITY_ONE);
		r.addParticipant(old.getParticipantByName("Order_" + RUN), Relationship.CARDINALITY_MANY);
		audited.addRelationship(r);
		// The first argument true turns auditing on for the participant and relationship added
		// here.
		store.reconcile(store.generateReconcileSqls(true, old, audited, false));
		XRefSchema again = service.loadSchema();
		Participant q = again.getParticipantByName("Audited_" + RUN);
		assertTrue(q.isAuditingEnabled());
		assertTrue(again.getRelationshipByName("AuditedRel_" + RUN).isAuditingEnabled());
		// The audited table must have the creation_date column.
		try (Connection cn = DriverManager.getConnection(URL, USER, PASSWORD);
				ResultSet rs = cn.getMetaData().getColumns(null, null, q.getTableName(), "creation_date")) {
			assertTrue(rs.next());
		}
	}

	@Test
	public void mappings() throws Exception {
		// Creates the instance with the CRM member alone and keeps its link id.
		long link = service.createMapping(new MapEntry[] { entry(customer, crm, "cid", "c1", "cname", "Ann") }, true);
		// Finds the instance through CRM c1 and adds ERP 11 to it. The lookup below must return
		// that ERP row and the same link id.
		service.addEntriesToMapping(entry(customer, crm, "cid", "c1"), new MapEntry[] { entry(customer, erp, "eid", "11") }, true);
		LookupResult found = service.lookup(entry(customer, crm, "cid", "c1"), erp);
		assertEquals("11", found.getMapEntry().getObject().getKeyValue("eid"));
		assertEquals(link, found.getLinkId());

		// Two association rows from c1 give two results from the one-to-many lookup.
		for (String oid : new String[] { "o1", "o2" }) {
			service.createMapping(new MapEntry[] { entry(custOrder, crm, "cid", "c1"), entry(custOrder, order, "oid", oid) }, true);
		}
		assertEquals(2, service.lookupOneToMany(entry(custOrder, crm, "cid", "c1"), order).length);

		// maintainMapping links a new entry to an existing one
		service.maintainMapping(entry(customer, crm, "cid", "c2"), entry(customer, erp, "eid", "12"));
		assertEquals("12", service.lookup(entry(customer, crm, "cid", "c2"), erp).getMapEntry().getObject().getKeyValue("eid"));
		// Links c2 to o3 and o4 in Accounts, the identity relationship with a many side.
		service.maintainMappingOneToMany(entry(accounts, crm, "cid", "c2"),
				new MapEntry[] { entry(accounts, order, "oid", "o3"), entry(accounts, order, "oid", "o4") }, 0);
		assertEquals(2, service.lookupOneToMany(entry(accounts, crm, "cid", "c2"), order).length);

		// Deleting the ERP entry by its key breaks the link, so the lookup from c2 gives null.
		service.deleteMappings(new MapEntry[] { entry(customer, erp, "eid", "12") });
		assertNull(service.lookup(entry(customer, crm, "cid", "c2"), erp));
	}

	@Test
	public void objects() throws Exception {
		// Create, read, update and delete of a single CRM object. After the delete, either null or
		// an empty array is accepted.
		service.createObjects(new XRefObject[] { obj(crm, "cid", "x1", "cname", "Old") });
		LookupResult[] found = service.lookupObject(obj(crm, "cid", "x1"));
		assertEquals("Old", found[0].getMapEntry().getObject().getKeyValue("cname"));
		service.updateObject(obj(crm, "cid", "x1"), obj(crm, "cid", "x1", "cname", "New"));
		assertEquals("New", service.lookupObject(obj(crm, "cid", "x1"))[0].getMapEntry().getObject().getKeyValue("cname"));
		service.deleteObjects(new XRefObject[] { obj(crm, "cid", "x1") });
		LookupResult[] gone = service.lookupObject(obj(crm, "cid", "x1"));
		assertTrue(gone == null || gone.length == 0);
		// Auto ids are 32 characters long, and two calls give different ids.
		String autoId = service.generateAutoId("CRM_" + RUN);
		assertEquals(32, autoId.length());
		assertNotEquals(autoId, service.generateAutoId("CRM_" + RUN));
		// an automatic object without values gets a generated id, by createObjects and by createMapping
		XRefObject created = obj(ticket);
		service.createObjects(new XRefObject[] { created });
		MapEntry mapped = entry(tickets, ticket);
		service.createMapping(new MapEntry[] { entry(tickets, crm, "cid", "t1"), mapped }, true);
		// Both calls wrote the generated id into the passed object under "id". Each id finds
		// exactly one object, and the two ids differ.
		for (String tid : new String[] { created.getKeyValue("id"), mapped.getObject().getKeyValue("id") }) {
			assertNotNull(tid);
			assertEquals(1, service.lookupObject(obj(ticket, "id", tid)).length);
		}
		assertNotEquals(created.getKeyValue("id"), mapped.getObject().getKeyValue("id"));
	}

	@Test
	public void dynamicDeleteRemovesTheMappedEntry() throws Exception {
		service.createMapping(new MapEntry[] { entry(customer, crm, "cid", "d1"), entry(customer, erp, "eid", "41") }, true);
		// The third argument is an empty string; at least one deleted row must come back.
		LookupResult[] deleted = service.dynamicDelete(entry(customer, crm, "cid", "d1"), entry(customer, erp, "eid", "41"), "");
		assertTrue(deleted.length > 0);
		assertNull(service.lookup(entry(customer, crm, "cid", "d1"), erp));
	}

	@Test
	public void bulkExtractInPages() throws Exception {
		for (int i = 0; i < 5; i++) {
			service.createMapping(new MapEntry[] { entry(customer, crm, "cid", "bk" + i), entry(customer, erp, "eid", "5" + i) }, true);
		}
		// The third argument is the page size, so five rows come in pages of 2, 2 and 1, and the
		// assertion asks for at least 3 pages.
		BulkExtractContext cxt = new BulkExtractContext(id(), 0, 2, false);
		// The filter keeps only this test's bk rows.
		cxt.setExtractionFilter(Arrays.asList(new BulkExtractContext_Filter("CRM_" + RUN + ".cid", "like 'bk%'", "")));
		int rows = 0, pages = 0;
		do {
			BulkExtractResults res = service.lookupRelationships(customer, cxt);
			rows += res.getResults().size();
			pages++;
			// Each result carries the context for the next page. The cap of 10 pages stops the
			// loop if isLastSubset never turns true.
			cxt = res.getContext();
		} while (!cxt.isLastSubset() && pages < 10);
		assertEquals(5, rows);
		assertTrue(pages >= 3);
		// At least 5, because other tests also add ERP rows.
		BulkExtractResults objects = service.lookupObjects(erp, new BulkExtractContext(id(), 0, 100, false));
		assertTrue(objects.getResults().size() >= 5);
	}

	@Test
	public void batchRunsEveryOperation() throws Exception {
		// Operations only queue until execute, which then sets the status of each AsyncResult.
		XRefBatch batch = service.createBatch();
		AsyncResult created = batch.createObjects(new XRefObject[] { obj(order, "oid", "bt1") });
		AsyncResult mapped = batch.createMapping(new MapEntry[] { entry(customer, crm, "cid", "bt"), entry(customer, erp, "eid", "61") }, true);
		batch.execute();
		assertEquals(AsyncResult.STATUS_OK, created.getStatus());
		assertEquals(AsyncResult.STATUS_OK, mapped.getStatus());
		assertNotNull(service.lookup(entry(customer, crm, "cid", "bt"), erp));
	}

	@Test
	public void aBatchRunsAgainAfterAFailedRun() throws Exception {
		// rb1 already exists, so the batch's create of rb1 is refused.
		service.createObjects(new XRefObject[] { obj(order, "oid", "rb1") });
		XRefBatch batch = service.createBatch();
		AsyncResult created = batch.createObjects(new XRefObject[] { obj(order, "oid", "rb1") });
		assertRefused(null, () -> batch.execute());
		// Once the row is gone, the same batch object runs again and succeeds.
		service.deleteObjects(new XRefObject[] { obj(order, "oid", "rb1") });
		batch.execute();
		assertEquals(AsyncResult.STATUS_OK, created.getStatus());
	}

	@Test
	public void localCacheSeesAChangeMadeByAnotherService() throws Exception {
		// A second service with its own cache. Changes go through service, and reads go through
		// cached.
		XRefService cached = newService(true);
		service.createMapping(new MapEntry[] { entry(customer, crm, "cid", "lc"), entry(customer, erp, "eid", "71") }, true);
		assertNotNull(cached.lookup(entry(customer, crm, "cid", "lc"), erp));
		service.deleteMappings(new MapEntry[] { entry(customer, erp, "eid", "71") });
		Thread.sleep(3000); // the cache polls cache_sync every second
		assertNull(cached.lookup(entry(customer, crm, "cid", "lc"), erp));
		// The cached service is closed here because it is not shared.
		cached.close();
	}

	@Test
	public void lruIndexKeepsOneEntryWhenTheSameKeyIsPutConcurrently() throws Exception {
		// Four threads each put the same key 20,000 times.
		final LruCache cache = new LruCache(100);
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 20000; i++)
						cache.put("key", Integer.valueOf(i));
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		// After one remove the cache has no keys left, which shows that concurrent puts left a
		// single index entry.
		cache.remove("key");
		assertEquals(0, cache.keys().size());
	}

	@Test
	public void dataGridCacheServesLookups() throws Exception {
		// The data-grid cache connects to a metaspace on the local machine, and the factory then
		// returns the data-grid wrapper.
		XRefService cached = XRefServiceFactory.createXRefServiceJdbc("MySql", DRIVER, URL, USER, PASSWORD, 10, 10, true,
				"AS", 100, 1, null, new RelationshipASCache("ms_" + RUN, "tcp://127.0.0.1:50000", null, 100, false, null));
		assertTrue(cached instanceof ASCachedXRefService);
		cached.createMapping(new MapEntry[] { entry(customer, crm, "cid", "as"), entry(customer, erp, "eid", "81") }, true);
		// checking the same settings (as the design plug-in does) leaves the cache's connection open
		ASMetaspaceResource.getInstance().checkMetaspace(new RelationshipASCache("ms_" + RUN, "tcp://127.0.0.1:50000", null, 100, false, null));
		assertEquals("81", cached.lookup(entry(customer, crm, "cid", "as"), erp).getMapEntry().getObject().getKeyValue("eid"));
		// The lookup above must still be served after the second settings check.
		cached.close();
	}

	@Test
	public void xmlFileStoreKeepsMappingsAcrossAReopen() throws Exception {
		// createTempFile is used only for a unique path. The file is deleted at once, so the store
		// starts without one.
		File file = File.createTempFile("xref", ".xml");
		file.delete();
		XRefStoreXmlFile store = new XRefStoreXmlFile(file);
		// the whole model in one reconcile: entities, an identity relationship with a many side, an
		// association, and an identity relationship whose entity has two key parts
		XRefSchema schema = new XRefSchema();
		Application app = new Application("A1", "App");
		Participant a = new Participant("P1", app, "A", null, false);
		a.addKeyPart(new KeyPart("ka", KeyPart.TYPE_STRING, 10, "Y", "Y", 1));
		Participant b = new Participant("P2", app, "B", null, false);
		b.addKeyPart(new KeyPart("kb", KeyPart.TYPE_STRING, 10, "Y", "Y", 1));
		schema.addApplication(app);
		schema.addParticipant(a);
		schema.addParticipant(b);
		Participant c = new Participant("P3", app, "C", null, false);
		c.addKeyPart(new KeyPart("k1", KeyPart.TYPE_STRING, 10, "Y", "Y", 1));
		c.addKeyPart(new KeyPart("k2", KeyPart.TYPE_STRING, 10, "Y", "Y", 2));
		schema.addParticipant(c);
		Relationship rel = new Relationship("R1", "AB", null, Relationship.REL_TYPE_IDENTITY);
		rel.addParticipant(a, Relationship.CARDINALITY_ONE);
		rel.addParticipant(b, Relationship.CARDINALITY_MANY);
		Relationship cb = new Relationship("R3", "CB", null, Relationship.REL_TYPE_IDENTITY);
		cb.addParticipant(c, Relationship.CARDINALITY_ONE);
		cb.addParticipant(b, Relationship.CARDINALITY_ONE);
		Relationship assoc = new Relationship("R2", "AtoB", null, "association");
		assoc.addParticipant(a, Relationship.CARDINALITY_ONE);
		assoc.addParticipant(b, Relationship.CARDINALITY_ONE);
		schema.addRelationship(rel);
		schema.addRelationship(assoc);
		schema.addRelationship(cb);
		// A single reconcile from the empty loaded schema to the full model.
		store.reconcile(store.loadSchema(), schema, false);
		store.createMapping(new MapEntry[] { entry(rel, a, "ka", "1"), entry(rel, b, "kb", "2") }, true);
		store.createMapping(new MapEntry[] { entry(assoc, a, "ka", "1"), entry(assoc, b, "kb", "3") }, true);
		// {k1=1, k2=23} and {k1=12, k2=3} are two objects
		store.createMapping(new MapEntry[] { entry(cb, c, "k1", "1", "k2", "23"), entry(cb, b, "kb", "x") }, true);
		store.createMapping(new MapEntry[] { entry(cb, c, "k1", "12", "k2", "3"), entry(cb, b, "kb", "y") }, true);

		// A second store reads the same file. loadSchema and loadMaps must run before lookups.
		XRefStoreXmlFile reopened = new XRefStoreXmlFile(file);
		XRefSchema loaded = reopened.loadSchema();
		reopened.loadMaps();
		Relationship ab = loaded.getRelationshipByName("AB");
		// The many side of AB must be kept per participant id.
		assertEquals(Relationship.CARDINALITY_MANY, ab.getParticipantEntry("P2").getCardinality());
		assertEquals(Relationship.CARDINALITY_ONE, ab.getParticipantEntry("P1").getCardinality());
		LookupResult found = reopened.lookup(entry(ab, loaded.getParticipantByName("A"), "ka", "1"), loaded.getParticipantByName("B"));
		assertEquals("2", found.getMapEntry().getObject().getKeyValue("kb"));
		found = reopened.lookup(entry(loaded.getRelationshipByName("AtoB"), loaded.getParticipantByName("A"), "ka", "1"),
				loaded.getParticipantByName("B"));
		assertEquals("3", found.getMapEntry().getObject().getKeyValue("kb"));
		Relationship loadedCb = loaded.getRelationshipByName("CB");
		found = reopened.lookup(entry(loadedCb, loaded.getParticipantByName("C"), "k1", "1", "k2", "23"), loaded.getParticipantByName("B"));
		assertEquals("x", found.getMapEntry().getObject().getKeyValue("kb"));
		found = reopened.lookup(entry(loadedCb, loaded.getParticipantByName("C"), "k1", "12", "k2", "3"), loaded.getParticipantByName("B"));
		assertEquals("y", found.getMapEntry().getObject().getKeyValue("kb"));
		file.delete();
	}

	@Test
	public void rulesRefuseBadInput() throws Exception {
		// A null participant gives ERR_INVALID_ENTITY.
		assertRefused("ERR_INVALID_ENTITY", () -> service.createObjects(new XRefObject[] { new XRefObject(null, null) }));
		// An object without its key cid is refused.
		assertRefused(null, () -> service.createObjects(new XRefObject[] { obj(crm, "cname", "no key") }));
		service.createObjects(new XRefObject[] { obj(order, "oid", "dup") });
		// A second create of the same key is refused.
		assertRefused(null, () -> service.createObjects(new XRefObject[] { obj(order, "oid", "dup") }));
		// This relationship was never reconciled, so its mapping table does not exist and the
		// lookup fails.
		Relationship ghost = new Relationship(id(), "Ghost", "MAP_GHOST_" + RUN);
		ghost.addParticipant(crm, Relationship.CARDINALITY_ONE);
		ghost.addParticipant(erp, Relationship.CARDINALITY_ONE);
		assertRefused(null, () -> service.lookup(entry(ghost, crm, "cid", "c1"), erp));
		BulkExtractContext badDate = new BulkExtractContext(id(), 0, 10, true);
		// A date that does not parse is refused.
		badDate.setExtractionFilter(Arrays.asList(new BulkExtractContext_Filter("createTimestamp", "> 2020-1x-01", "")));
		assertRefused(null, () -> service.lookupObjects(crm, badDate));
		BulkExtractContext noCriterion = new BulkExtractContext(id(), 0, 10, false);
		noCriterion.setExtractionFilter(Arrays.asList(new BulkExtractContext_Filter("cid", "", "")));
		// A filter with an empty criterion gives ERR_INVALID_ARGS.
		assertRefused("ERR_INVALID_ARGS", () -> service.lookupObjects(crm, noCriterion));
	}

	@Test
	public void aSerializedEntryReadsBackWithQuotesBackslashesAndLineBreaks() throws Exception {
		// Quotes, a backslash and CR LF must survive a round trip through the JSON serializer.
		MapEntry written = entry(customer, crm, "cid", "q\"1\\", "cname", "say \"hi\"\r\n");
		MapEntry read = com.tibco.bw.palette.smartmapper.common.fw.cache.XRefSerializeUtils.getMapEntryFromJsonStr(
				com.tibco.bw.palette.smartmapper.common.fw.cache.XRefSerializeUtils.serializeEntry(written), service.getSchema());
		assertEquals("q\"1\\", read.getObject().getKeyValue("cid"));
		assertEquals("say \"hi\"\r\n", read.getObject().getKeyValue("cname"));
	}

	/**
	 * Like Runnable, but the body may throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes on any XRefException, and checks its code only when code is not null. Other
	 * exceptions reach the caller and fail the test, and a call that returns normally fails with
	 * "accepted".
	 */
	static void assertRefused(String code, Call call) throws Exception {
		try {
			call.run();
		} catch (XRefException e) {
			if (code != null) {
				assertEquals(code, e.getErrorCode());
			}
			return;
		}
		fail("accepted");
	}
}
