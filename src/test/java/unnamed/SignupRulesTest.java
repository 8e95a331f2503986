package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sign-up fields' error flags as RequestParams sets them for the sign-up page. */
class SignupRulesTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	@Test
	void badPasswordFieldsSetTheirMessages() {
		HttpServletRequest r = WebTestSupport.request();
		assertTrue(RequestParams.setSignupErrorFlags("abc", "abd", r));
		assertEquals("1", r.getAttribute("message16"));  // the two differ
		assertEquals("1", r.getAttribute("message32"));  // too short
		assertNull(r.getAttribute("message128"));

		HttpServletRequest ok = WebTestSupport.request();
		assertFalse(RequestParams.setSignupErrorFlags("good-pass1", "good-pass1", ok));
		assertNull(ok.getAttribute("message16"));
	}

	@Test
	void namesAndUserNamesAreChecked() {
		HttpServletRequest r = WebTestSupport.request();
		assertTrue(RequestParams.setProfileErrorFlags("Ann Marie", "", r));
		assertEquals("1", r.getAttribute("message512"));  // space in the first name
		assertEquals("1", r.getAttribute("message2048")); // no last name
		assertEquals(0x4 | 0x8, ErrorFlags.validateUsername("bad name!" + "x".repeat(300)));
	}

	@Test
	void emailInUseOrMalformedIsRefused() throws Exception {
		String email = "taken" + System.nanoTime() + "@example.test";
		int id = WebTestSupport.createUser("mail", "pw1234", email, 512, System.currentTimeMillis());
		HttpServletRequest taken = WebTestSupport.request();
		assertTrue(RequestParams.setEmailErrorFlags(email.toUpperCase(), email, -1, taken, false));
		assertEquals("1", taken.getAttribute("message65536"));
		// the owner may keep the address
		assertFalse(RequestParams.setEmailErrorFlags(email, email, id, WebTestSupport.request(), false));

		HttpServletRequest bad = WebTestSupport.request();
		assertTrue(RequestParams.setEmailErrorFlags("no at sign", "other", -1, bad, false));
		assertEquals("1", bad.getAttribute("message32768"));
		assertEquals("1", bad.getAttribute("message262144"));
		assertEquals("1", bad.getAttribute("message524288"));
	}
}
