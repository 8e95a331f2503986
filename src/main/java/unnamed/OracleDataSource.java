/*
 * Connection-pool data source that gets its connections through BaseDataSource and wraps them in
 * PooledConnectionWrapper for ConnectionPoolDataSource callers.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class OracleDataSource extends BaseDataSource
    implements ConnectionPoolDataSource
{

    public OracleDataSource()
        throws SQLException
    {
        dsName = "OracleConnectionPoolDataSource";
    }

    public Connection getConnectionWithDefaults()
        throws SQLException
    {
        return super.getConnection(defUser, defPasswd);
    }

    public Connection getConnectionWithCredentials(String user, String password)
        throws SQLException
    {
        return super.getConnection(user, password);
    }

    /**
     * Stores url on the instance before connecting, so it also becomes the URL for later calls. It
     * is synchronized so the assignment and the connection happen together.
     */
    public synchronized Connection getConnectionForUrl(String url, String user, String password)
            throws SQLException {
        this.url = url;
        return super.getConnection(user, password);
    }

    public synchronized PooledConnection getPooledConnection()
        throws SQLException
    {
        return getPooledConnection(defUser, defPasswd);
    }

    /**
     * Logs and reuses the current url field, then wraps the resulting connection. The no-argument
     * form passes the default user and password.
     */
    public synchronized PooledConnection getPooledConnection(String user, String password)
        throws SQLException
    {
        trace("URL is " + url);
        Connection c = getConnectionForUrl(url, user, password);
        return new PooledConnectionWrapper(c);
    }
}
