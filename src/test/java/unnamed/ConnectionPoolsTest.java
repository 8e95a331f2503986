package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ConnectionPoolsTest {

	private static int selectOne(Connection c) throws Exception {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select 1")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The JDBC, Oracle-style and per-call pools of ConnectionManager2 hand out working connections and take them back. */
	@Test
	void typedPoolsHandOutAndTakeBack() throws Exception {
		int[] types = { ConnectionManager2.JDBC_DEVICE_TYPE, ConnectionManager2.ORACLE_DEVICE_TYPE, ConnectionManager2.SESSION_TYPE };
		for (int type : types) {
			Connection c = ConnectionManager2.getConnectionOfType(type);
			assertNotNull(c, "pool type " + type);
			assertEquals(1, selectOne(c));
			ConnectionManager2.releaseConnectionOfType(type, c);
		}
		// the JDBC pool hands the same connection out again
		Connection first = ConnectionManager2.getConnectionOfType(ConnectionManager2.JDBC_DEVICE_TYPE);
		ConnectionManager2.releaseConnectionOfType(ConnectionManager2.JDBC_DEVICE_TYPE, first);
		Connection again = ConnectionManager2.getConnectionOfType(ConnectionManager2.JDBC_DEVICE_TYPE);
		assertSame(first, again);
		ConnectionManager2.releaseConnectionOfType(ConnectionManager2.JDBC_DEVICE_TYPE, again);
	}

	/** A caller of an exhausted pool waits, and gets the connection that another caller gives back. */
	@Test
	void exhaustedPoolWaitsForARelease() throws Exception {
		JdbcConnectionPool pool = pool("exhausted");
		Connection held = pool.getConnection2();
		AtomicReference<Connection> second = new AtomicReference<>();
		Thread waiter = new Thread(() -> {
			try {
				second.set(pool.getConnection2());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waiter.start();
		waiter.join(1000);
		assertTrue(waiter.isAlive(), "the second caller must wait while the only connection is out");
		pool.releaseConnection(held);
		waiter.join(10000);
		assertSame(held, second.get());
		assertEquals(1, pool.getConnectionCount());
		pool.releaseConnection(second.get());
		pool.close();
	}

	/** A connection that the pool has checked reads the rows as they are when it is used, not as they were at the check (auto-commit is off). */
	@Test
	void aCheckedConnectionReadsTheRowsAsTheyAreNow() throws Exception {
		JdbcConnectionPool pool = pool("checked");
		try (Connection other = DriverManager.getConnection(URL, "lorlelin", "lorlelin"); Statement s = other.createStatement()) {
			s.executeUpdate("delete from UserItem where UserItemID=6490");
			s.executeUpdate("insert into UserItem (UserItemID, Username, FirstName) values (6490, 'POOL64', 'Before')");
			Connection checked = pool.getVerifiedConnection();
			s.executeUpdate("update UserItem set FirstName='After' where UserItemID=6490");
			try (Statement q = checked.createStatement(); ResultSet rs = q.executeQuery("select FirstName from UserItem where UserItemID=6490")) {
				rs.next();
				assertEquals("After", rs.getString(1));
			}
			pool.releaseConnection(checked);
			s.executeUpdate("delete from UserItem where UserItemID=6490");
		}
		pool.close();
	}

	/** Closing a pool closes its connections. */
	@Test
	void closingThePoolClosesItsConnections() throws Exception {
		JdbcConnectionPool pool = pool("closing");
		Connection c = pool.getConnection2();
		pool.releaseConnection(c);
		pool.close();
		for (int i = 0; i < 50 && !c.isClosed(); i++) Thread.sleep(100);
		assertTrue(c.isClosed());
	}

	static final String URL = "jdbc:mariadb://localhost:3306/lorlelin";

	/** A pool of one connection to the test database. */
	static JdbcConnectionPool pool(String name) throws Exception {
		File settings = File.createTempFile("pool", ".txt");
		settings.deleteOnExit();
		try (FileWriter w = new FileWriter(settings)) {
			w.write("connection=" + URL + "\nusername=lorlelin\npassword=lorlelin\n"
					+ "minConnections=1\nmaxConnections=1\n");
		}
		JdbcConnectionPool pool = new JdbcConnectionPool(name);
		assertTrue(pool.initialize(settings.getPath()));
		return pool;
	}
}
