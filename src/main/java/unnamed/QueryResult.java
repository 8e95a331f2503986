package unnamed;

/**
 * Immutable holder for a query's success flag, settings data and row grid; the row array is
 * returned as is, not copied.
 */
public class QueryResult {
    private boolean success =  false;
    private DbSettings data = null;
    private PoolSettings[][] rows = null;

    public QueryResult(boolean success, DbSettings data, PoolSettings[][] rows) {
        this.success = success;
        this.data = data;
        this.rows = rows;
    }

    public boolean isSuccess() {
        return success;
    }

    public DbSettings getData() {
        return data;
    }

    public PoolSettings[][] getRows() {
        return rows;
    }
}
