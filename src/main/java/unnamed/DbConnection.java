package unnamed;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The driver's physical connection to the database: the statements, LOB locators and type
 * handlers reach the server and the session's character conversion through it. Its transport
 * is a live server session (the protocol), which is not part of this subset.
 */
public abstract class DbConnection implements Connection {
    public DBConversion conversion;
    /** The session's protocol: cursors, LOB access and server calls. */
    public WireProtocol protocol;
    /** Rows fetched per round trip when a statement sets none. */
    public int defaultPrefetch = 10;
    public boolean suppressReturnValues;
    /** The statement a cancel is aimed at while one is under way. */
    public Statement cancelTarget;
    private final Vector statements = new Vector();

    /** The schema that names without one belong to: the session's current schema. */
    public String getDefaultSchema() throws SQLException {
        return getSchema();
    }

    public void ensureOpen() throws SQLException {
        if (isClosed())
            DbError.raise(8, "Connection is closed");
    }

    public void traceCall(String call) {
        if (Trace.enabled)
            Trace.log(this, 1, 16, 1, call);
    }

    public void registerStatement(Statement statement) {
        if (!statements.contains(statement))
            statements.addElement(statement);
    }

    public void unregisterStatement(Statement statement) {
        statements.removeElement(statement);
    }

    public void clearCancel() {
        cancelTarget = null;
    }

    public int defaultFetchSize() {
        return defaultPrefetch;
    }
}
