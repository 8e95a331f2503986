package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the cached cursor needs of the statement behind it: its SQL, its bind values, its row
 * cache and its connection, and to be told when the cursor closes.
 */
public interface ExtendedStatement {
    String getOriginalSql() throws SQLException;

    ParamSet getBinds();

    StatementCallback getCacheCallback() throws SQLException;

    Connection getConnection() throws SQLException;

    void resetResultSet() throws SQLException;
}
