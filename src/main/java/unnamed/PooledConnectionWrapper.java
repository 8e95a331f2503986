package unnamed;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A pooled connection over one physical connection: the pool hands out that connection and is
 * told when the pooled connection is closed.
 */
public class PooledConnectionWrapper implements PooledConnection {
    private Connection connection;
    private final Vector listeners = new Vector();

    public PooledConnectionWrapper(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() throws SQLException {
        if (connection == null)
            DbError.raise(8, "pooled connection is closed");
        return connection;
    }

    public void close() throws SQLException {
        if (connection == null)
            return;
        Connection c = connection;
        connection = null;
        c.close();
        ConnectionEvent event = new ConnectionEvent(this);
        for (int i = 0; i < listeners.size(); i++)
            ((ConnectionEventListener) listeners.elementAt(i)).connectionClosed(event);
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.addElement(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.removeElement(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
