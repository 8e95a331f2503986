package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin user page. Its admin sign-in is another servlet's, so the page runs in this JVM on
 * a session that is signed in as an administrator.
 */
class AdminUserPageTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	/** Runs the page for an admin session; returns the page, or "redirect:" and its target. */
	private static String page(int adminId, String... params) throws Exception {
		Map<String, Object> session = new HashMap<>();
		session.put(SessionManager.IS_LOGGED_IN_KEY, Boolean.TRUE);
		session.put(SessionManager.USER_ITEM_ID_KEY, Integer.valueOf(adminId));
		session.put(SessionManager.IS_ADMIN_LOGGED_IN_KEY, Boolean.TRUE);
		return WebTestSupport.run(new UserInfoServlet(), session, WebTestSupport.request(params));
	}

	@Test
	void adminSeesAndChangesTheBillingStatus() throws Exception {
		int admin = WebTestSupport.createUser("admin", "pw1234", "admin@example.test", 8, System.currentTimeMillis());
		int user = WebTestSupport.createUser("member", "pw1234", "member@example.test", 2, System.currentTimeMillis());
		WebTestSupport.replicate(user);

		String before = page(admin, "UID", String.valueOf(user));
		assertTrue(before.contains("<td id=\"username\">" + WebTestSupport.username("member", user) + "</td>"), before);
		assertTrue(before.contains("<span id=\"status\">Trial</span>"), before);
		assertTrue(before.contains("<span id=\"expires\">"), before);

		String after = page(admin, "UID", String.valueOf(user), "edit_info", "Y", "status", "limited");
		assertTrue(after.contains("<span id=\"status\">Limited</span>"), after);
		assertEquals(32, UserItemQueries.getStatus(user) & (32 | 2));
	}

	@Test
	void pageIsOnlyForAdministrators() throws Exception {
		int plain = WebTestSupport.createUser("plain", "pw1234", "plain@example.test", 2, System.currentTimeMillis());
		assertTrue(page(plain, "UID", String.valueOf(plain)).startsWith("redirect:"));
	}
}
