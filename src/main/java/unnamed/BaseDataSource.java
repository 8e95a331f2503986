package unnamed;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that opens connections to its URL through the registered JDBC drivers. The URL,
 * user and password are its bean properties.
 */
public class BaseDataSource implements DataSource {
    public String dsName = "DataSource";
    public String url;
    public String defUser;
    public String defPasswd;
    private int loginTimeout;
    private PrintWriter logWriter;

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setUser(String user) {
        this.defUser = user;
    }

    public void setPassword(String password) {
        this.defPasswd = password;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(defUser, defPasswd);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        if (url == null)
            DbError.raise(68, dsName + " has no URL");
        return DriverManager.getConnection(url, user, password);
    }

    /** Writes to the log writer, when one is set. */
    public void trace(String message) {
        if (logWriter != null)
            logWriter.println(dsName + ": " + message);
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        DbError.raise(68, "unwrap");
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
