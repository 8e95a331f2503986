package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result set kinds of statements. A kind packs type and concurrency into 1..6: forward-only
 * 1 and 2, scroll-insensitive 3 and 4, scroll-sensitive 5 and 6, the even ones updatable.
 */
public class StatementUtil {
    public static int resultSetFlagsOf(int type, int concurrency) throws SQLException {
        if (type < ResultSet.TYPE_FORWARD_ONLY || type > ResultSet.TYPE_SCROLL_SENSITIVE
                || concurrency != ResultSet.CONCUR_READ_ONLY && concurrency != ResultSet.CONCUR_UPDATABLE)
            DbError.raise(68, "result set type " + type + ", concurrency " + concurrency);
        return (type - ResultSet.TYPE_FORWARD_ONLY) * 2 + (concurrency - ResultSet.CONCUR_READ_ONLY) + 1;
    }

    /** Every kind but forward-only read-only is served through a cursor over cached rows. */
    public static boolean isScrollable(int flags) {
        return flags != 1;
    }

    public static int typeOf(int flags) {
        return ResultSet.TYPE_FORWARD_ONLY + (flags - 1) / 2;
    }

    public static int concurrencyOf(int flags) {
        return ResultSet.CONCUR_READ_ONLY + (flags - 1) % 2;
    }

    /**
     * The query with the ROWID as its first column, which the cached cursor uses to find rows
     * again: "select a from t" becomes "select rowid, a from t", and "select * from t" becomes
     * "select rowid, t.* from t". A statement that is no plain query fails.
     */
    public static String translateCall(String sql) throws SQLException {
        String s = sql.trim();
        String lower = s.toLowerCase();
        if (!lower.startsWith("select ") || lower.startsWith("select distinct "))
            DbError.raise(90, "no plain query: " + sql);
        String rest = s.substring(7).trim();
        if (rest.startsWith("*")) {
            String after = rest.substring(1).trim();
            if (!after.toLowerCase().startsWith("from "))
                DbError.raise(90, sql);
            String table = after.substring(5).trim().split("[\\s,]+")[0];
            return "select rowid, " + table + ".* " + after;
        }
        return "select rowid, " + rest;
    }

    /** Forward-only read-only results are served as they come, other kinds through a cursor. */
    public static ResultSetBase wrapResultSet(StatementImpl statement, RowResultSet resultSet, int kind) throws SQLException {
        if (!isScrollable(kind))
            return resultSet;
        return new CursorResultSet(statement, resultSet, typeOf(kind), concurrencyOf(kind));
    }
}
