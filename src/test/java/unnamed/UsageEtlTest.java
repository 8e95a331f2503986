package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The usage ETL writing each user's row of the report table. */
class UsageEtlTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	@Test
	void etlWritesTheUsersReportRow() throws Exception {
		int id = WebTestSupport.createUser("etl", "pw1234", "etl@example.test", 4096 | 512, 1234L);
		VirtualUserItemEtl.runVirtualUserItemEtl();
		Connection c = ConnectionManager2.getConnection();
		c.rollback(); // a pooled connection may still hold an older snapshot
		PreparedStatement ps = c.prepareStatement("select firstName, displayName, active, inviteTime, lastLoginTime from virtualuseritem where userid=?");
		ps.setInt(1, id);
		try (ResultSet rs = ps.executeQuery()) {
			assertTrue(rs.next());
			assertEquals("Ann", rs.getString(1));
			assertEquals("Trial45", rs.getString(2));
			assertTrue(rs.getBoolean(3));
			assertEquals(1234L, rs.getLong(4));
			assertEquals(4096 | 512, rs.getLong(5));
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	@Test
	void etlCountsTheInvitationsAUserSent() throws Exception {
		int inviter = WebTestSupport.createUser("etl", "pw1234", "inviter@example.test", 512, 1L);
		int invitee = WebTestSupport.createUser("etl", "pw1234", "invitee@example.test", 512, 2L);
		WebTestSupport.sql("update userreferralinfo set referral=? where useritemid=?", inviter, invitee);
		VirtualUserItemEtl.runVirtualUserItemEtl();
		Connection c = ConnectionManager2.getConnection();
		c.rollback();
		PreparedStatement ps = c.prepareStatement("select creditLimit, rating from virtualuseritem where userid=?");
		ps.setInt(1, inviter);
		try (ResultSet rs = ps.executeQuery()) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(1.0f, rs.getFloat(2));
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}
}
