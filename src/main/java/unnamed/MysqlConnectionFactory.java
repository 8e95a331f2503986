package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * ConnectionPool that opens a fresh connection for each caller and closes it on release. Its
 * config file names the driver ("driver"), the URL ("connection") and the login ("username",
 * "password").
 */
public class MysqlConnectionFactory implements ConnectionPool {

	private String driver;
	private String url;
	private String username;
	private String password;
	private boolean initialized = false;

	protected String defaultDriver() {
		return "com.mysql.jdbc.Driver";
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean initialize(String fileName) throws SQLException {
		try {
			ConfigFile config = new ConfigFile(fileName);
			driver = config.getStringOrDefault("driver", defaultDriver());
			url = config.getString("connection");
			username = config.getStringOrDefault("username", null);
			password = config.getStringOrDefault("password", null);
			config.clear();
		} catch (Exception e) {
			System.out.println("Error in reading connection settings from " + fileName + ": " + e);
			return false;
		}
		JdbcConnectionPool.loadDriver(driver);
		initialized = true;
		return true;
	}

	public void close() throws SQLException {
		initialized = false;
	}

	public Connection getConnection2() throws SQLException {
		Connection c = DriverManager.getConnection(url, username, password);
		c.setAutoCommit(false);
		return c;
	}

	public void releaseConnection(Connection c) throws SQLException {
		if (c == null) return;
		try {
			c.rollback();
		} finally {
			c.close();
		}
	}

	public void prepareUse() throws SQLException {}

	public void finishUse() throws SQLException {}

	public void cleanupUse() throws SQLException {}
}
