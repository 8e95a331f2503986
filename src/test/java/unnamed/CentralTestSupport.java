package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Starts Database Central once per test run (DatabaseCentralServer.main, on the settings in
 * src/main/resources), so that ConnectionManager2's central pool gets its settings from it the
 * way the servers do. A settings file written into the test classes folder comes first on the
 * class path and stands in for the shipped one; that is how a test pushes a change.
 */
final class CentralTestSupport {

	static final String SETTINGS = "CentralDatabaseSetting.txt";
	private static boolean started = false;

	static synchronized void start() {
		if (started) return;
		started = true;
		Thread t = new Thread(() -> DatabaseCentralServer.main(new String[0]), "DatabaseCentralServer");
		t.setDaemon(true);
		t.start();
	}

	/** Runs the statements through the central pool and commits them. */
	static void run(String... sql) throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try (Statement s = c.createStatement()) {
			for (String q : sql) s.executeUpdate(q);
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	static File override() throws Exception {
		return new File(new File(CentralTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI()), SETTINGS);
	}

	/** The shipped settings with some keys replaced, put in front of the shipped file. */
	static void pushSettings(String... keyValues) throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream("src/main/resources/" + SETTINGS)) {
			p.load(in);
		}
		for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
		try (FileWriter out = new FileWriter(override())) {
			p.store(out, "test override");
		}
	}

	static void restoreSettings() throws Exception {
		override().delete();
	}

	/** The database that a pooled connection of ConnectionManager2 is in. */
	static String currentDatabase() throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select database()")) {
			rs.next();
			return rs.getString(1);
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	static String waitForDatabase(String expected, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		String db = currentDatabase();
		while (!expected.equals(db) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			db = currentDatabase();
		}
		return db;
	}
}
