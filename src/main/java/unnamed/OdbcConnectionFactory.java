package unnamed;

/**
 * ConnectionPool for the ODBC data sources (a fresh connection per caller); its config file names
 * the driver, or the JDBC-ODBC bridge is tried.
 */
public class OdbcConnectionFactory extends MysqlConnectionFactory {

	protected String defaultDriver() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}
}
