package unnamed;

/**
 * Immutable holder for a query's success flag, settings data and row grid; the row array is
 * returned as is, not copied.
 */
public class QueryResult {
    private boolean success =  false;
    private DatabaseSetting data = null;
    private ConnectionPoolSetting[][] rows = null;

    public QueryResult(boolean success, DatabaseSetting data, ConnectionPoolSetting[][] rows) {
        this.success = success;
        this.data = data;
        this.rows = rows;
    }

    public boolean isSuccess() {
        return success;
    }

    public DatabaseSetting getData() {
        return data;
    }

    public ConnectionPoolSetting[][] getRows() {
        return rows;
    }
}
