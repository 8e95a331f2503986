package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection a locator falls back on when it was made without one: the session's own
 * connection, which a driver serves under the URL jdbc:default:connection.
 */
public class ConnectionFactory {
    public static final String DEFAULT_URL = "jdbc:default:connection:";

    public Connection defaultConnection() throws SQLException {
        return DriverManager.getConnection(DEFAULT_URL);
    }

    public Connection create() throws SQLException {
        return defaultConnection();
    }
}
