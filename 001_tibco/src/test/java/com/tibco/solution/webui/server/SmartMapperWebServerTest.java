/*
 * Drives the REST API end to end against one server process, with one admin Client logged in for
 * the whole class. Tests run in name order (j01 to j11, then r1 to r4), and the later ones rely on
 * the users, imported permissions, entity rows and mappings that earlier ones made, so renaming or
 * reordering a test can break the others. ok and fails check the JSON status and error code of
 * each answer. file reads the stored XML under config/system to prove that a change reached disk.
 * readCaptcha reads the challenge image so the forgot-password flow can succeed.
 */
package com.tibco.solution.webui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tibco.solution.webui.server.WebServerFixture.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each job of the REST API through the real server (started once by WebServerFixture), in order:
 * the later jobs use the users, permissions and data the earlier ones made; then the rules the
 * filters and resources enforce.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmartMapperWebServerTest {
	/**
	 * Shared by every test. Its dir locates the stored files, its base prefixes raw URLs and its
	 * mail holds the received messages.
	 */
	static WebServerFixture f = new WebServerFixture();
	/**
	 * Keeps its cookies and session across tests; j06 must log it in again after the server
	 * restart.
	 */
	static Client admin;

	@BeforeClass
	public static void start() throws Exception {
		// The fixture must be set up before any Client is built on it.
		f.setUp();
		admin = new Client(f);
		ok(admin.login("admin", "admin123", false));
	}

	@AfterClass
	public static void stop() throws Exception {
		// tearDown runs in finally, so the fixture is released even when the exit value is not 0.
		try {
			assertEquals("exit value after STOP", 0, f.stop());
		} finally {
			f.tearDown();
		}
	}

	/**
	 * A plain substring test on the JSON body. The body is the assertion message, so a failure
	 * prints the whole answer. The answer is returned so that callers can inspect it further.
	 */
	static String ok(String answer) {
		assertTrue(answer, answer.contains("\"status\":\"OK\""));
		return answer;
	}

	/**
	 * The closing quote is part of the match, so fails("40", ...) does not accept an answer whose
	 * code is 400.
	 */
	static void fails(String code, String answer) {
		assertTrue(answer, answer.contains("\"status\":\"FAIL\"") && answer.contains("\"code\":\"" + code + "\""));
	}

	/**
	 * Reads the whole file as UTF-8 so that tests can assert on the server's persisted state.
	 */
	static String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(f.dir, "config/system/" + name).toPath()), "UTF-8");
	}

	@Test
	public void j01LoginRememberMeLogout() throws Exception {
		// as a user created over REST
		ok(admin.call("POST", "users", "user_name", "ann", "role_id", "commonuser", "email", "ann@mail.example", "password", "annpwd01"));
		// Logs in with remember-me on, so the answer must set both the remember-me cookie and the
		// session cookie.
		Client browser = new Client(f);
		ok(browser.login("ann", "annpwd01", true));
		assertTrue(browser.cookies.toString(), browser.cookies.containsKey("remeberme") && browser.cookies.containsKey("JSESSIONID"));
		ok(browser.call("GET", "roles/names"));

		// a new browser holding only the remember-me cookie is logged in by it
		Client later = new Client(f);
		// The fresh client gets only the remember-me cookie and no session id.
		later.cookies.put("remeberme", browser.cookies.get("remeberme"));
		String answer = ok(later.call("POST", "users/remeberme"));
		// Pulls the session id out of the answer; for example, {"status":"OK","sessionid":"s1"}
		// gives s1. If the field were missing, replaceFirst would return the whole answer
		// unchanged.
		later.sessionid = answer.replaceFirst(".*\"sessionid\":\"([^\"]+)\".*", "$1");
		ok(later.call("GET", "roles/names"));
		ok(later.call("POST", "users/logout"));
		// After logout the same session is refused with code 1000, the code also used when there
		// is no session.
		fails("1000", later.call("GET", "roles/names"));
		// A wrong password answers 404.
		fails("404", new Client(f).login("admin", "wrong-pw", false));
	}

	@Test
	public void j02ForgotPasswordMailsIt() throws Exception {
		Client browser = new Client(f);
		// A wrong challenge code is refused with 404 before any real attempt is made.
		fails("404", browser.call("POST", "users/forgetpwd", "user_name", "admin", "validate", "nocode"));
		String answer = null;
		// Up to five tries, because readCaptcha can misread a letter; the loop stops at the first
		// answer that contains "OK", and each try fetches a new image.
		for (int i = 0; i < 5 && (answer == null || !answer.contains("\"OK\"")); i++) {
			// The challenge must come back as a JPEG, since readCaptcha decodes it with ImageIO.
			byte[] jpeg = browser.send("GET", f.base + "users/pwd/getChallenge", null, null);
			assertEquals("image/jpeg", browser.contentType);
			answer = browser.call("POST", "users/forgetpwd", "user_name", "admin", "validate", readCaptcha(jpeg));
		}
		ok(answer);
		// Waits up to 10 seconds for two messages in total and then reads the second one, which is
		// the password mail.
		assertTrue(f.mail.waitForIncomingEmail(10000, 2));
		MimeMessage mail = f.mail.getReceivedMessages()[1];
		assertEquals("admin@email.com", mail.getAllRecipients()[0].toString());
		// The mail body carries the admin password in bold.
		assertTrue(mail.getContent().toString().contains("<b>admin123</b>"));
	}

	@Test
	public void j03UsersCrud() throws Exception {
		ok(admin.call("POST", "users", "user_name", "tom", "role_id", "commonuser", "email", "tom@mail.example",
				"password", "tompwd01", "first_name", "Tom", "last_name", "Lee"));
		ok(admin.call("POST", "users", "user_name", "bob", "role_id", "commonuser", "email", "bob@mail.example",
				"password", "bobpwd01"));
		// A user without an email is refused with 400.
		fails("400", admin.call("POST", "users", "user_name", "kim", "role_id", "commonuser", "password", "kimpwd01"));
		assertTrue(admin.call("GET", "users/tom").contains("\"email\":\"tom@mail.example\""));
		ok(admin.call("PUT", "users/tom", "role_id", "commonuser", "email", "tom2@mail.example", "first_name", "Thomas", "last_name", "Lee"));
		// The edited email must already be in users.xml when the PUT returns.
		assertTrue(file("users.xml").contains("email=\"tom2@mail.example\""));
		// Ids are sent as a JSON array with single quotes.
		ok(admin.call("DELETE", "users", "user_id", "[{'id':'bob'}]"));
		String users = ok(admin.call("GET", "users"));
		// The deleted user must not appear anywhere in the list.
		assertTrue(users, users.contains("\"user_id\":\"tom\"") && !users.contains("bob"));
		assertFalse(file("users.xml").contains("bob"));
	}

	@Test
	public void j04RoleNames() throws Exception {
		assertTrue(ok(admin.call("GET", "roles/names")).contains("{\"id\":\"commonuser\",\"name\":\"commonuser\"}"));
	}

	/**
	 * Imported by j05 and relied on by r2: commonuser gets Sales R, CRM W, ERP R, Customer W with
	 * its ERP participant R, and CustOrder R.
	 */
	static final String PERMISSIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roles>"
			+ "<role name=\"commonuser\" display_name=\"commonuser\" description=\"default role\">"
			+ "<application name=\"Sales\" permission=\"R\"><entity name=\"CRM\" permission=\"W\"/><entity name=\"ERP\" permission=\"R\"/></application>"
			+ "<relationship name=\"Customer\" permission=\"W\"><participant name=\"ERP\" permission=\"R\"/></relationship><relationship name=\"CustOrder\" permission=\"R\"/></role></roles>";

	@Test
	public void j05PermissionsExportImport() throws Exception {
		// Before the import, Customer is W and the export lists CustOrder as W.
		assertTrue(ok(admin.call("GET", "permissions/relationship/Customer")).contains("\"relationship\":{\"Customer\":\"W\"}"));
		assertTrue(ok(admin.call("GET", "permissions/entity/CRM")).contains("{\"CRM\":\"W\"}"));
		assertTrue(admin.call("GET", "permissions/exp").contains("<relationship name=\"CustOrder\" permission=\"W\"/>"));
		ok(admin.upload("permissions/imp", "p.xml", PERMISSIONS));
		// After the import, the export matches PERMISSIONS.
		assertTrue(admin.call("GET", "permissions/exp").contains("<entity name=\"ERP\" permission=\"R\"/>"));
		// A role without names is refused with 404. The next line shows that the stored file still
		// holds the earlier import.
		fails("404", admin.upload("permissions/imp", "bad.xml", "<roles><role/></roles>"));
		assertTrue(file("role_permissions.xml").contains("<relationship name=\"CustOrder\" permission=\"R\"/>"));
	}

	@Test
	public void j06MetadataAndDisplayNamesKeptAcrossRestart() throws Exception {
		assertTrue(ok(admin.call("GET", "metadata")).contains("\"app_name\":\"Sales\""));
		assertTrue(admin.call("GET", "metadata/relationships").contains("\"name\":\"Customer\""));
		String assoc = admin.call("GET", "metadata/relationships", "type", "association");
		// The type filter keeps only associations: CustOrder appears and the identity relationship
		// Customer does not.
		assertTrue(assoc, assoc.contains("\"name\":\"CustOrder\"") && !assoc.contains("\"name\":\"Customer\""));
		assertTrue(ok(admin.call("GET", "metadata/relationships/Customer")).contains("\"entity\":\"ERP\""));
		assertTrue(ok(admin.call("GET", "metadata/entities")).contains("\"name\":\"Order\""));
		assertTrue(ok(admin.call("GET", "metadata/entities/CRM")).contains("\"name\":\"cname\""));
		ok(admin.call("POST", "metadata/settings/participant", "relationship_name", "CustOrder", "participant_name", "CRM"));
		ok(admin.call("POST", "metadata/settings/participantfield", "participant_name", "CRM", "fields_order", "cid", "relationship_name", "Customer"));
		ok(admin.call("PUT", "metadata/entities/display_name", "entities", "[{'entity_name':'CRM','display_name':'CRM system'}]"));
		ok(admin.call("PUT", "metadata/relationships/display_name", "relationships", "[{'rel_name':'Customer','display_name':'Customers'}]"));

		// A real stop and start of the server process. The admin session is lost, so the admin
		// logs in again, and every check after this point reads what was kept across the restart.
		assertEquals(0, f.stop());
		f.start();
		ok(admin.login("admin", "admin123", false));
		assertTrue(file("role_permissions.xml").contains("<participant name=\"ERP\" permission=\"R\"/>"));
		assertTrue(admin.call("GET", "metadata/entities/CRM").contains("\"display_name\":\"CRM system\""));
		assertTrue(admin.call("GET", "metadata/relationships/Customer").contains("\"display_name\":\"Customers\""));
	}

	@Test
	public void j07Entities() throws Exception {
		// Creates two CRM rows, one ERP row and two Order rows; j08 and r2 use C1, O1 and O2.
		for (String[] e : new String[][] { { "CRM", "{'cid':'C1','cname':'Jim'}" }, { "CRM", "{'cid':'C2','cname':'Tom'}" },
				{ "ERP", "{'eid':'E1'}" }, { "Order", "{'oid':'O1'}" }, { "Order", "{'oid':'O2'}" } }) {
			ok(admin.call("POST", "data/entities/" + e[0], "fields", e[1]));
		}
		assertTrue(admin.call("GET", "data/entities/CRM", "key_fields", "{'cid':'C1'}").contains("\"value\":\"Jim\""));
		// Finds the row by its existing key C2 and replaces its fields.
		ok(admin.call("PUT", "data/entities/CRM", "existing_participant_fields", "{'cid':'C2'}", "new_entity_fields", "{'cid':'C2','cname':'Thomas'}"));
		assertTrue(admin.call("GET", "data/entities/CRM", "key_fields", "{'cid':'C2'}").contains("\"value\":\"Thomas\""));
		// a key ending in a backslash that no entity has: no match, not an error
		assertEquals("{\"status\":\"OK\",\"entities\":[]}", admin.call("GET", "data/entities/CRM", "key_fields", "{'cid':'C9\\\\'}"));
		// Lower-case 'c' finds both C1 and C2, and below 'jI' finds only Jim, so matching ignores
		// case.
		String found = ok(admin.call("GET", "data/entities/search", "entity_name", "CRM", "key_fields", "[{'cid':'c'}]"));
		assertTrue(found, found.contains("\"cid\":\"C1\"") && found.contains("\"cid\":\"C2\""));
		found = ok(admin.call("GET", "data/entities/searchbyfield", "entity_name", "CRM", "relationship_name", "Customer", "key_fields", "[{'cname':'jI'}]"));
		assertTrue(found, found.contains("\"cid\":\"C1\"") && !found.contains("\"cid\":\"C2\""));
		// After the delete, a lookup by the key gives an empty list rather than an error.
		ok(admin.call("DELETE", "data/entities/CRM", "fields", "[{'cid':'C2'}]"));
		assertEquals("{\"status\":\"OK\",\"entities\":[]}", admin.call("GET", "data/entities/CRM", "key_fields", "{'cid':'C2'}"));
		// Links the existing C1 and O1 in CustOrder; the reverse lookup starts from the Order
		// side.
		ok(admin.call("POST", "data/mappings/CustOrder", "participants_existing", "[{'participant_name':'CRM','fields':{'cid':'C1'}},{'participant_name':'Order','fields':{'oid':'O1'}}]"));
		assertTrue(ok(admin.call("POST", "data/entities/CustOrder/reverse", "participant_name", "Order", "reverse_participant_fields", "{'oid':'O1'}"))
				.contains("\"oid\":\"O1\""));
	}

	@Test
	public void j08Mappings() throws Exception {
		// identity: new entities; one with a single member, then one more added to it
		ok(admin.call("POST", "data/mappings/Customer", "participants", "[{'participant_name':'CRM','fields':{'cid':'C3','cname':'Ann'}},{'participant_name':'ERP','fields':{'eid':'E3'}}]"));
		// Creates an identity instance with the CRM member alone.
		ok(admin.call("POST", "data/mappings/Customer", "participants", "[{'participant_name':'CRM','fields':{'cid':'C4'}}]"));
		// Adds ERP E4 to the instance that holds CRM C4.
		ok(admin.call("PUT", "data/mappings/Customer", "existing_participant_name", "CRM", "existing_participant_fields", "{'cid':'C4'}",
				"participants", "[{'participant_name':'ERP','fields':{'eid':'E4'}}]"));
		assertTrue(lookup("Customer", "C4").contains("\"value\":\"E4\""));
		assertTrue(lookup("Customer", "C3").contains("\"value\":\"E3\""));
		// Deleting the instance found by C3 also drops its link to E3.
		ok(admin.call("DELETE", "data/mappings/Customer", "existing_participant_name", "CRM", "existing_participant_fields", "{'cid':'C3'}"));
		assertFalse(lookup("Customer", "C3").contains("\"value\":\"E3\""));
		// association: C1 has O1 (made in j07), then O2; O2 removed again
		ok(admin.call("POST", "data/mappings/CustOrder", "participants_existing", "[{'participant_name':'CRM','fields':{'cid':'C1'}},{'participant_name':'Order','fields':{'oid':'O2'}}]",
				"primary_participant_name", "CRM"));
		assertTrue(lookup("CustOrder", "C1").contains("\"value\":\"O2\""));
		// Removes only the C1 to O2 link, so the link from C1 to O1 stays.
		ok(admin.call("DELETE", "data/mappings/CustOrder", "existing_participant_name", "CRM", "existing_participant_fields", "{'cid':'C1'}",
				"input_participant_name", "Order", "input_participant_fields", "{'oid':'O2'}"));
		String left = lookup("CustOrder", "C1");
		assertTrue(left, left.contains("\"value\":\"O1\"") && !left.contains("\"value\":\"O2\""));
		// a new identity instance with only ERP, while the default participant of Customer is CRM
		ok(admin.call("POST", "metadata/settings/participant", "relationship_name", "Customer", "participant_name", "CRM"));
		ok(admin.call("POST", "data/mappings/Customer", "participants", "[{'participant_name':'ERP','fields':{'eid':'E5'}}]"));
	}

	/**
	 * Looks up from the CRM side by cid, and the answer must be OK.
	 */
	static String lookup(String relationship, String cid) throws Exception {
		return ok(admin.call("GET", "data/mappings/" + relationship, "input_participant_name", "CRM", "input_participant_fields", "{'cid':'" + cid + "'}"));
	}

	@Test
	public void j09RecentActivity() throws Exception {
		// Reads the first 50 log entries. Each expected action matches only the start of the
		// action text, because only its opening quote is included.
		String log = ok(admin.call("GET", "logger/last7", "offset", "0", "pagesize", "50"));
		for (String action : new String[] { "admin Add User", "admin Edit User tom", "admin Edit Relationship Displayname",
				"admin Add CRM Entity Instance", "admin Delete CustOrder Relationship Instance" }) {
			assertTrue(action, log.contains("\"action\":\"" + action));
		}
	}

	@Test
	public void j10Favourites() throws Exception {
		ok(admin.call("POST", "users/fav/settings", "settings",
				"[{'app_name':'Sales','favorite':'N','entities':[{'entity_name':'ERP','favorite':'Y'}]},{'relationship_name':'CustOrder','favorite':'Y'}]"));
		// Sales is marked N, so only ERP and CustOrder count (total 2), and CustOrder is listed
		// first.
		String list = ok(admin.call("GET", "users/fav/list", "offset", "0", "pagesize", "6"));
		assertTrue(list, list.contains("\"total\":2") && list.indexOf("\"CustOrder\"") < list.indexOf("\"ERP\""));
		// Using ERP through a permissions call moves it ahead of CustOrder.
		ok(admin.call("GET", "permissions/entity/ERP"));
		list = admin.call("GET", "users/fav/list", "offset", "0", "pagesize", "6");
		assertTrue("the last used comes first: " + list, list.indexOf("\"ERP\"") < list.indexOf("\"CustOrder\""));
	}

	@Test
	public void j10bFavouritesAfterUserDeleted() throws Exception {
		// A second user, created and logged in, who saves a favourite before being deleted.
		ok(admin.call("POST", "users", "user_name", "fay", "role_id", "commonuser", "email", "fay@mail.example", "password", "faypwd01"));
		Client fay = new Client(f);
		ok(fay.login("fay", "faypwd01", false));
		ok(fay.call("POST", "users/fav/settings", "settings", "[{'relationship_name':'Customer','favorite':'Y'}]"));
		// The test passes only if the admin's later favourites write still answers OK.
		ok(admin.call("DELETE", "users", "user_id", "[{'id':'fay'}]"));
		// writing favourites sweeps every cached user, the deleted fay too
		ok(admin.call("POST", "users/fav/settings", "settings", "[{'relationship_name':'Customer','favorite':'Y'}]"));
	}

	@Test
	public void j11Version() throws Exception {
		// A client that never logged in can read the version.
		assertTrue(ok(new Client(f).call("GET", "p/version")).contains("\"version\""));
	}

	@Test
	public void r1NoSession() throws Exception {
		// No cookies and no session give 1000.
		Client nobody = new Client(f);
		fails("1000", nobody.call("GET", "metadata"));
		// Copying the admin's cookies without its session id still gives 1000.
		nobody.cookies.putAll(admin.cookies);
		fails("1000", nobody.call("GET", "metadata"));
		// An invented session id also gives 1000.
		nobody.sessionid = "other";
		fails("1000", nobody.call("GET", "metadata"));
	}

	@Test
	public void r2NonAdminAndPermissions() throws Exception {
		Client tom = new Client(f);
		ok(tom.login("tom", "tompwd01", false));
		// Admin-only calls answer 500 to the non-admin user, while that user can still read its
		// own record.
		fails("500", tom.call("GET", "users/admin"));
		fails("500", tom.call("GET", "users"));
		fails("500", tom.call("POST", "users", "user_name", "eve", "role_id", "commonuser", "email", "eve@mail.example", "password", "evepwd01"));
		fails("500", tom.call("GET", "permissions/exp"));
		fails("500", tom.call("PUT", "metadata/relationships/display_name", "relationships", "[{'rel_name':'Customer','display_name':'X'}]"));
		ok(tom.call("GET", "users/tom"));
		// from the imported file: CRM W, ERP R, Order none, Customer W, CustOrder R
		ok(tom.call("GET", "data/entities/CRM", "key_fields", "{'cid':'C1'}"));
		// The user's role has no permission on Order, so the call is refused with 1001.
		fails("1001", tom.call("GET", "data/entities/Order", "key_fields", "{'oid':'O1'}"));
		// ERP is read-only for this role, so a write is refused.
		fails("1001", tom.call("POST", "data/entities/ERP", "fields", "{'eid':'E9'}"));
		// CustOrder is read-only for this role: reads and reverse lookups pass, and the delete
		// below is refused.
		ok(tom.call("POST", "data/entities/CustOrder/reverse", "participant_name", "Order", "reverse_participant_fields", "{'oid':'O1'}"));
		ok(tom.call("GET", "data/mappings/CustOrder", "input_participant_name", "CRM", "input_participant_fields", "{'cid':'C1'}"));
		fails("1001", tom.call("DELETE", "data/mappings/CustOrder", "existing_participant_name", "CRM", "existing_participant_fields", "{'cid':'C1'}",
				"input_participant_name", "Order", "input_participant_fields", "{'oid':'O1'}"));
		fails("1001", tom.call("GET", "permissions/entity/Order"));
	}

	@Test
	public void r3EmptyOrBadField() throws Exception {
		// An empty name answers 404, a 21-letter name 400, a bad email 400 and a short password
		// 404.
		fails("404", admin.call("POST", "users", "user_name", "", "email", "x@mail.example", "password", "xpwd0001"));
		fails("400", admin.call("POST", "users", "user_name", "averyveryverylongname", "email", "x@mail.example", "password", "xpwd0001"));
		fails("400", admin.call("POST", "users", "user_name", "sam", "email", "not-a-mail", "password", "sampwd01"));
		fails("404", admin.call("POST", "users", "user_name", "sam", "email", "sam@mail.example", "password", "short"));
		// A field that the entity does not have in fields_order answers 400.
		fails("400", admin.call("POST", "metadata/settings/participantfield", "participant_name", "CRM", "fields_order", "cid,nofield"));
		// C1 already exists from j07, so creating it again fails.
		assertTrue(admin.call("POST", "data/entities/CRM", "fields", "{'cid':'C1'}").contains("\"FAIL\""));
	}

	@Test
	public void r4UnknownEntityOrRelationship() throws Exception {
		// Every unknown entity or relationship name answers 404, whichever resource is asked.
		fails("404", admin.call("GET", "metadata/relationships/Nope"));
		fails("404", admin.call("GET", "metadata/entities/Nope"));
		fails("404", admin.call("GET", "permissions/relationship/Nope"));
		fails("404", admin.call("GET", "data/entities/search", "entity_name", "Nope"));
		fails("404", admin.call("GET", "data/mappings/Nope", "input_participant_name", "CRM", "input_participant_fields", "{'cid':'C1'}"));
		fails("404", admin.call("POST", "data/mappings/Nope", "participants", "[]"));
	}

	/**
	 * Reads the six letters of the challenge: each place is matched against every letter drawn in the
	 * generator's font at that place (and passed through JPEG the same way), best correlation wins.
	 */
	static String readCaptcha(byte[] jpeg) throws Exception {
		// The image must be at least 100 by 18 pixels, or getRGB below throws.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertNotNull(img);
		StringBuilder code = new StringBuilder();
		// Six places: x0 = 10, 25, 40, 55, 70, 85.
		for (int x0 = 10; x0 < 100; x0 += 15) {
			char best = '?';
			// Below any correlation, which lies between -1 and 1, so the first letter that gets a
			// real score always replaces '?'.
			double bestScore = -2;
			// Only capital letters A to Z are tried.
			for (char ch = 'A'; ch <= 'Z'; ch++) {
				BufferedImage t = new BufferedImage(100, 18, BufferedImage.TYPE_INT_RGB);
				Graphics g = t.getGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 100, 18);
				g.setColor(Color.BLACK);
				g.setFont(new Font("Times New Roman", Font.PLAIN, 17));
				// Each letter is drawn black on white with its baseline at y 16 and at the same x
				// as the place being read.
				g.drawString(String.valueOf(ch), x0, 16);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The template is passed through the JPEG encoder so that it gets the same
				// artefacts as the challenge.
				ImageIO.write(t, "JPEG", out);
				t = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
				double n = 0, sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
				// The window runs from x0-1 to x0+14, capped at x 99, over all 18 rows.
				for (int x = x0 - 1; x < Math.min(100, x0 + 15); x++) {
					for (int y = 0; y < 18; y++) {
						int p = img.getRGB(x, y);
						// a is one channel of the grey template. b is the brightest channel of the
						// challenge pixel, so coloured strokes still register.
						double a = t.getRGB(x, y) & 0xff, b = Math.max((p >> 16) & 0xff, Math.max((p >> 8) & 0xff, p & 0xff));
						n++; sa += a; sb += b; saa += a * a; sbb += b * b; sab += a * b;
					}
				}
				// Pearson correlation of the two windows. If either window is flat, the score is
				// NaN, the comparison below is false, and that letter is skipped.
				double score = (sab - sa * sb / n) / Math.sqrt((saa - sa * sa / n) * (sbb - sb * sb / n));
				if (score > bestScore) {
					bestScore = score;
					best = ch;
				}
			}
			code.append(best);
		}
		return code.toString();
	}
}
