package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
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
		File settings = File.createTempFile("pool", ".txt");
		settings.deleteOnExit();
		try (FileWriter w = new FileWriter(settings)) {
			w.write("connection=jdbc:mariadb://localhost:3306/lorlelin\nusername=lorlelin\npassword=lorlelin\n"
					+ "minConnections=1\nmaxConnections=1\n");
		}
		JdbcConnectionPool pool = new JdbcConnectionPool("exhausted");
		assertTrue(pool.initialize(settings.getPath()));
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
}
