package unnamed;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The partner functions: a partner's administrator acting on the users of its alliance. */
class AllianceFunctionsTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	@Test
	void partnerAdminActsOnlyOnItsAllianceWithItsPassword() throws Exception {
		long now = System.currentTimeMillis();
		int partner = WebTestSupport.createUser("partner", "ppw123", "p@example.test", 64, now);
		int beta = WebTestSupport.createUser("betauser", "pw1234", "b@example.test", 2 | 65536, now);
		int other = WebTestSupport.createUser("otheruser", "pw1234", "x@example.test", 2 | 65536, now);
		WebTestSupport.sql("update userreferralinfo set allianceid='AHCC' where useritemid=?", beta);
		WebTestSupport.sql("insert into allianceauthorization (useritemid, allianceid, authtype) values (?, 'AHCC', 1)", partner);
		String p = WebTestSupport.username("partner", partner);
		assertTrue(AllianceFunctions.hasBetaAccess(p, "ppw123", WebTestSupport.username("betauser", beta)));
		assertFalse(AllianceFunctions.hasBetaAccess(p, "wrong", WebTestSupport.username("betauser", beta)));
		assertFalse(AllianceFunctions.hasBetaAccess(p, "ppw123", WebTestSupport.username("otheruser", other)));
		assertTrue(AllianceFunctions.isAllianceAdmin(p, "ppw123"));
		assertEquals("AHCR", AllianceFunctions.determineInviteeAllianceId("AHCC", "friend@isp-one.example"));
		assertEquals("IHCC", AllianceFunctions.determineInviteeAllianceId("AHCC", "friend@example.test"));
	}

	@Test
	void partnerAdminChangesTheEmailOfItsUser() throws Exception {
		long now = System.currentTimeMillis();
		int partner = WebTestSupport.createUser("partner", "ppw123", "p@example.test", 64, now);
		int user = WebTestSupport.createUser("member", "pw1234", "m@example.test", 2, now);
		WebTestSupport.sql("update userreferralinfo set allianceid='AHCC' where useritemid=?", user);
		WebTestSupport.sql("insert into allianceauthorization (useritemid, allianceid, authtype) values (?, 'AHCC', 1)", partner);
		assertTrue(AllianceFunctions.updateUserEmail(WebTestSupport.username("partner", partner), "ppw123", WebTestSupport.username("member", user), "new@example.test"));
		assertEquals("new@example.test", UserItemQueries.getEmail(user));
		assertEquals("pw1234", UserItemQueries.getPassword(user));
	}

	@Test
	void partnerAdminHasPermissionOnlyForTheUsersOfItsAlliance() throws Exception {
		long now = System.currentTimeMillis();
		int partner = WebTestSupport.createUser("partner", "ppw123", "p@example.test", 64, now);
		int user = WebTestSupport.createUser("member", "pw1234", "m@example.test", 2, now);
		int other = WebTestSupport.createUser("otheruser", "pw1234", "x@example.test", 2, now);
		WebTestSupport.sql("update userreferralinfo set allianceid='AHCC' where useritemid=?", user);
		WebTestSupport.sql("insert into allianceauthorization (useritemid, allianceid, authtype) values (?, 'AHCC', 2)", partner);
		String p = WebTestSupport.username("partner", partner);
		int primary = AllianceFunctions.AUTH_PRIMARY, secondary = AllianceFunctions.AUTH_SECONDARY;
		assertTrue(AllianceFunctions.hasAlliancePermission2(p, "ppw123", WebTestSupport.username("member", user), primary, secondary));
		assertFalse(AllianceFunctions.hasAlliancePermission2(p, "wrong", WebTestSupport.username("member", user), primary, secondary));
		assertFalse(AllianceFunctions.hasAlliancePermission2(p, "ppw123", WebTestSupport.username("otheruser", other), primary, secondary));
	}
}
