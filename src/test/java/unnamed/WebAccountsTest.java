package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Account checks of the web tier against the database: logins, connections, request limits. */
class WebAccountsTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	@Test
	void loginFindsTheUserOnlyWithItsPassword() throws Exception {
		int id = WebTestSupport.createUser("login", "secret1", "login@example.test", 2, System.currentTimeMillis());
		String name = WebTestSupport.username("login", id);
		assertEquals(id, UserItemQueries.getUserItemIdByLogin(name.toLowerCase(), "secret1"));
		assertEquals(-4, UserItemQueries.getUserItemIdByLogin(name, "wrong"));
		// the single-sign-on form compares the hash of the stored password
		assertEquals(id, UserItemQueries.findUserItemIdByLogin(name, PasswordHasher.hashPassword("secret1", id)));
		assertEquals(-4, UserItemQueries.findUserItemIdByLogin(name, "secret1"));
	}

	@Test
	void connectionIsValidOnlyWithItsAuthCode() throws Exception {
		Connection c = ConnectionManager2.getConnection();
		int connectionId;
		try {
			connectionId = IdGenerator.nextId(c);
			PreparedStatement ps = c.prepareStatement("insert into connection (connectionid, authcode) values (?, ?)");
			ps.setInt(1, connectionId);
			ps.setInt(2, 4711);
			ps.executeUpdate();
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
		assertFalse(Authentication2.isConnectionValid(connectionId, 4712));
		assertTrue(Authentication2.isConnectionValid(connectionId, 4711));
		assertFalse(Authentication2.isConnectionValid(-77, 4711));
	}

	@Test
	void requestLogCountsOnlyThatUsersRequestsOfThatType() throws Exception {
		int id = WebTestSupport.createUser("req", "pw1234", "req@example.test", 2, System.currentTimeMillis());
		for (int i = 0; i < 3; i++) UserRequestLog.insertRequest("FORGOT_PASSWORD", id);
		UserRequestLog.insertRequest("OTHER", id);
		assertEquals(3, UserRequestLog.countRecentRequests("FORGOT_PASSWORD", id, 10 * 60 * 1000L));
		assertEquals(0, UserRequestLog.countRecentRequests("FORGOT_PASSWORD", id + 1, 10 * 60 * 1000L));
	}

	@Test
	void userItemWhoseRowIsNotStoredIsNotReturned() throws Exception {
		int id = WebTestSupport.createUser("dup", "pw1234", "dup@example.test", 2, System.currentTimeMillis());
		Connection c = ConnectionManager2.getConnection();
		try {
			assertEquals(-1, UserItemDatabase.insertUserItemWithId(id, "INVITEE", "pw1234", "Jo", "Lee", "jo@example.test",
					System.currentTimeMillis(), 1, 1, "en_US", c, null, ""));
		} finally {
			c.rollback();
			ConnectionManager2.releaseConnection(c);
		}
	}
}
