package unnamed;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Raises the driver's errors: each error number has a message, and the raise calls throw it as
 * an SQLException (or as an IOException where a stream reports it).
 */
public class DbError {
    private static final String[] MESSAGES = new String[100];

    static {
        MESSAGES[1] = "Internal error";
        MESSAGES[3] = "Invalid column index";
        MESSAGES[4] = "Invalid column type";
        MESSAGES[6] = "Invalid column name";
        MESSAGES[8] = "No connection";
        MESSAGES[9] = "Statement is closed";
        MESSAGES[11] = "Result set is exhausted or has no current row";
        MESSAGES[14] = "No row fetched yet";
        MESSAGES[20] = "Invalid batch value";
        MESSAGES[21] = "Defines are not set";
        MESSAGES[22] = "Missing IN or OUT parameter at index";
        MESSAGES[23] = "Unsupported feature";
        MESSAGES[24] = "No column read yet";
        MESSAGES[26] = "Numeric overflow";
        MESSAGES[27] = "Stream has already been read";
        MESSAGES[28] = "Result set still open";
        MESSAGES[31] = "Character cannot be mapped";
        MESSAGES[35] = "Character set not supported";
        MESSAGES[37] = "Character conversion failed";
        MESSAGES[38] = "Conversion buffer too small";
        MESSAGES[39] = "Invalid buffer length";
        MESSAGES[41] = "Parameter at index is not an output parameter";
        MESSAGES[44] = "Column is not defined";
        MESSAGES[46] = "Invalid row number";
        MESSAGES[48] = "Unknown type code";
        MESSAGES[52] = "Type descriptor not found";
        MESSAGES[53] = "Invalid size";
        MESSAGES[55] = "Converter not found";
        MESSAGES[56] = "Unsupported character set";
        MESSAGES[57] = "Stream is closed";
        MESSAGES[59] = "Invalid conversion";
        MESSAGES[62] = "Invalid cursor";
        MESSAGES[66] = "Operation not supported";
        MESSAGES[68] = "Invalid argument(s) in call";
        MESSAGES[71] = "Too many elements for the collection type";
        MESSAGES[72] = "Value too long for the type";
        MESSAGES[77] = "Server error";
        MESSAGES[80] = "Batch contains a query";
        MESSAGES[81] = "Batch update failed";
        MESSAGES[82] = "Operation not allowed on this result set type";
        MESSAGES[87] = "Fetch size ignored";
        MESSAGES[89] = "Operation not allowed on a fixed-size column";
        MESSAGES[90] = "Operation not allowed on this statement";
        MESSAGES[91] = "Result set type changed";
    }

    public static String message(int code) {
        String text = code >= 0 && code < MESSAGES.length ? MESSAGES[code] : null;
        return text == null ? "Error " + code : text;
    }

    public static String message(int code, Object detail) {
        return detail == null ? message(code) : message(code) + ": " + detail;
    }

    public static SQLException make(int code, Object detail) {
        return new SQLException(message(code, detail), null, code);
    }

    public static void raise(int code) throws SQLException {
        throw make(code, null);
    }

    public static void raise(int code, Object detail) throws SQLException {
        throw make(code, detail);
    }

    public static void raiseError(int code, String detail) throws SQLException {
        raise(code, detail);
    }

    public static void raiseCode(int code) throws SQLException {
        raise(code);
    }

    public static void raiseErrorCode(int code) throws SQLException {
        raise(code);
    }

    public static void raiseWith(int code, Object detail) throws SQLException {
        raise(code, detail);
    }

    public static void raiseWithContext(int code, String detail) throws SQLException {
        raise(code, detail);
    }

    public static void raiseWithDetail(int code, String detail) throws SQLException {
        raise(code, detail);
    }

    public static void raiseUnsupported(int code, String operation) throws SQLException {
        raise(code, operation);
    }

    /** The given text stands in place of the numbered message. */
    public static void raiseMessage(int code, String text) throws SQLException {
        throw new SQLException(text, null, code);
    }

    public static void raiseWithMessage(int code, String text) throws SQLException {
        raiseMessage(code, text);
    }

    /** A transfer that moves no data any more. */
    public static void raiseNoProgress(int code) throws SQLException {
        raise(code, "no progress");
    }

    public static void throwSqlException(int code, Object detail) throws SQLException {
        raise(code, detail);
    }

    public static void raiseChained(Exception cause, int code, String detail) throws SQLException {
        SQLException e = make(code, detail);
        e.initCause(cause);
        throw e;
    }

    public static void raiseIo(IOException e) throws SQLException {
        throw new SQLException("I/O error: " + e.getMessage(), null, 1, e);
    }

    public static void raiseIoError(IOException e) throws SQLException {
        raiseIo(e);
    }

    public static void wrap(IOException e) throws SQLException {
        raiseIo(e);
    }

    public static void wrap(SQLException e) throws IOException {
        throw new IOException(e.getMessage(), e);
    }

    public static void rethrow(SQLException e) throws IOException {
        wrap(e);
    }

    public static void throwIOException(SQLException e) throws IOException {
        wrap(e);
    }

    /** Fails a batch: the update counts of the commands before resultNo go with the error. */
    public static void raiseBatch(int code, String detail, int resultNo, int[] counts) throws BatchUpdateException {
        int[] done = new int[Math.max(0, Math.min(resultNo, counts == null ? 0 : counts.length))];
        if (done.length > 0)
            System.arraycopy(counts, 0, done, 0, done.length);
        throw new BatchUpdateException(message(code, detail), null, code, done);
    }

    public static SQLWarning addWarning(SQLWarning warnings, int code) {
        return addWarning(warnings, code, null);
    }

    public static SQLWarning addWarning(SQLWarning warnings, int code, Object detail) {
        SQLWarning w = new SQLWarning(message(code, detail), null, code);
        if (warnings == null)
            return w;
        warnings.setNextWarning(w);
        return warnings;
    }
}
