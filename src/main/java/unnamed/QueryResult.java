package unnamed;

/**
 * Immutable holder for a read of the pool config: the shutdown request flag, the database settings
 * and the pool settings grid; the grid is returned as is, not copied.
 */
public class QueryResult {
    private boolean shutdownRequested =  false;
    private DbSettings dbSettings = null;
    private PoolSettings[][] pools = null;

    public QueryResult(boolean shutdownRequested, DbSettings dbSettings, PoolSettings[][] pools) {
        this.shutdownRequested = shutdownRequested;
        this.dbSettings = dbSettings;
        this.pools = pools;
    }

    public boolean isShutdownRequested() {
        return shutdownRequested;
    }

    public DbSettings getDbSettings() {
        return dbSettings;
    }

    public PoolSettings[][] getPools() {
        return pools;
    }
}
