package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin sign-in and the admin user page, run in this JVM on one session. */
class AdminUserPageTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	private static int admin() throws Exception {
		int admin = WebTestSupport.createUser("admin", "Pw1234", "admin@example.test", 8, System.currentTimeMillis());
		WebTestSupport.sql("insert into adminusertype (useritemid, admintypeid) values (?, ?)", admin, 1);
		return admin;
	}

	@Test
	void adminSignsInSeesAndChangesTheBillingStatus() throws Exception {
		int admin = admin();
		int user = WebTestSupport.createUser("member", "pw1234", "member@example.test", 2, System.currentTimeMillis());
		Map<String, Object> session = new HashMap<>();
		assertTrue(WebTestSupport.run(new UserInfoServlet(), session, WebTestSupport.request("UID", String.valueOf(user))).startsWith("redirect:"));
		assertEquals("redirect:" + AdminLoginServlet.ADMIN_PAGE, WebTestSupport.run(new AdminLoginServlet(), session,
				WebTestSupport.request("username", WebTestSupport.username("admin", admin).toLowerCase(), "password", "Pw1234")));

		String before = WebTestSupport.run(new UserInfoServlet(), session, WebTestSupport.request("UID", String.valueOf(user)));
		assertTrue(before.contains("<td id=\"username\">" + WebTestSupport.username("member", user) + "</td>"), before);
		assertTrue(before.contains("<span id=\"status\">Trial</span>"), before);
		assertTrue(before.contains("<span id=\"expires\">"), before);

		String after = WebTestSupport.run(new UserInfoServlet(), session,
				WebTestSupport.request("UID", String.valueOf(user), "edit_info", "Y", "status", "limited"));
		assertTrue(after.contains("<span id=\"status\">Limited</span>"), after);
		assertEquals(32, UserItemQueries.getStatus(user) & (32 | 2));
	}

	@Test
	void adminSeesAUserOfAnAllianceWithoutItsRow() throws Exception {
		int admin = admin();
		int user = WebTestSupport.createUser("partneruser", "pw1234", "pu@example.test", 2, System.currentTimeMillis());
		WebTestSupport.sql("update userreferralinfo set allianceid='AHCC' where useritemid=?", user);
		Map<String, Object> session = new HashMap<>();
		WebTestSupport.run(new AdminLoginServlet(), session, WebTestSupport.request("username", WebTestSupport.username("admin", admin), "password", "Pw1234"));
		String page = WebTestSupport.run(new UserInfoServlet(), session, WebTestSupport.request("UID", String.valueOf(user)));
		assertTrue(page.contains("<td id=\"username\">" + WebTestSupport.username("partneruser", user) + "</td>"), page);
	}

	@Test
	void wrongPasswordAndAccountsWithoutAdminTypeAreRefused() throws Exception {
		int admin = admin();
		int plain = WebTestSupport.createUser("plain", "pw1234", "plain@example.test", 8, System.currentTimeMillis());
		for (String[] login : new String[][] {{WebTestSupport.username("admin", admin), "pw1234"}, {WebTestSupport.username("plain", plain), "pw1234"}}) {
			Map<String, Object> session = new HashMap<>();
			String page = WebTestSupport.run(new AdminLoginServlet(), session, WebTestSupport.request("username", login[0], "password", login[1]));
			assertTrue(page.contains("id=\"refused\""), page);
			assertTrue(WebTestSupport.run(new UserInfoServlet(), session, WebTestSupport.request("UID", String.valueOf(admin))).startsWith("redirect:"));
		}
	}
}
