package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps the whole state of one statement in public fields that result sets and helper classes can
 * read and change directly. Many state-changing entry points are synchronized on this instance,
 * while the value getters are not synchronized.
 */
public class StatementImpl
        implements Statement, ExtendedStatement
{
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean TRACE_ENABLED = false;

    /**
     * Column descriptions of the current cursor, as returned by the protocol's describe calls
     * fetchBatch or parseBatch. resetStatementState drops them whenever the text must be parsed
     * again. They are used for default defines, for lookup by name and for trimming fixed-width
     * character values.
     */
    public ColumnInfo[] columns;

    /**
     * Parameter set that the non-column getters read at currentRank. It is also passed as the
     * define-side arrays to executeNonQuery, and checkBindsBound accepts a value found here.
     */
    public ParamSet inBinds;
    /**
     * Parameter set passed as the bind-side arrays to the protocol execute calls, or as null
     * arrays when it is null. Its data is cleared after each batch send when it is dynamic.
     */
    public ParamSet outBinds;
    /**
     * Column value buffers: types holds one ColumnDef per position and data holds one Binding per
     * position with rowPrefetch rows. The fetch calls fill them and the column getters read them
     * at currentRow.
     */
    public ParamSet defines;

    public DbConnection connection;

    /**
     * Most recently created stream of a streamed column. Each new LobStream is built with the
     * previous one, so this field heads a chain that cancel, resetStatementState and finishFetch
     * act on.
     */
    public LobStream lobStream;

    /**
     * For each column position, the stream to close before that column is read, or null. It is
     * allocated only when some define is streamed.
     */
    public InputStream streams[];

    /**
     * Row result set over this statement. Column getters raise error 11 while it is null or
     * closed, and it is released before each new execute.
     */
    public RowResultSet resultSet;

    public boolean escapeProcessing;
    public int queryTimeout;
    /**
     * Protocol session handle this statement executes on. The first constructor creates it, the
     * cursor-wrapping constructor receives it, and close closes it.
     */
    public CharsetBase cursorHandle;
    /**
     * Number of executions counted into currentRank before doExecuteWithBatch2 sends them.
     */
    public int batchSize;
    /**
     * Rows fetched per round trip, which is also the number of rows allocated in the define
     * buffers. It is forced to 1 when a streamed column is defined.
     */
    public int rowPrefetch;
    /**
     * Executions counted into the current batch. It is also the row index used for bind values and
     * out parameters, and it returns to 0 after each send.
     */
    public int currentRank;
    /**
     * Row of the define buffers that column getters read. It is -1 after resetStatementState until
     * a row is positioned, and prepareGetter rejects -1 with error 14.
     */
    public int currentRow;
    /**
     * Count returned by the last protocol call: rows fetched for a query, or rows affected
     * otherwise. finishFetch treats the value -2 specially.
     */
    public int validRows;
    public int maxFieldSize;
    public int maxRows;
    public int rowCount;
    /**
     * Set by finishFetch when a query fetched fewer rows than rowPrefetch, and cleared by
     * resetStatementState.
     */
    public boolean moreRows;
    /**
     * Either this flag or needsBindCheck makes checkBindsBound scan the binds.
     * doExecuteWithTimeout clears this one only after the scan succeeds.
     */
    public boolean pendingCheck;
    public boolean needsBindCheck;
    /**
     * Prefetch requested for the next execute, or 0 when none is pending. applyRowPrefetch moves
     * it into rowPrefetch, and each execute entry loads it from fetchSize.
     */
    public int rowPrefetchOverride;

    public boolean closed;
    /**
     * True while sqlText has not been classified and encoded. parseSql clears it so that
     * doExecuteWithTimeout does not redo that work.
     */
    public boolean parsePending;
    public String sqlText;
    /**
     * True while the server has not parsed the current text. It selects the protocol calls that
     * send sqlBytes instead of reusing the parsed cursor.
     */
    public boolean needToParse;
    /**
     * True when the define buffers must be rebuilt from their types before the next fetch.
     */
    public boolean needToPrepareDefines;
    /**
     * True once defineColumnType has replaced the default defines. It keeps resetStatementState
     * from discarding them on a reparse.
     */
    public boolean columnsDefinedByUser;

    /**
     * Kind returned by getStatementType: 0 for a query, 1 for a block or call, 2 for anything
     * else.
     */
    public byte sqlKind;
    /**
     * sqlText after escape translation, encoded in the database character set by getSqlBytes.
     */
    public byte sqlBytes[];

    /**
     * Sent together with waitOption in one setOption call, so each setter passes the other's
     * current value. initialize sets it to 2.
     */
    public int autoRollback;
    public int waitOption;

    /**
     * Zero-based index of the streamed define that range fetching last reached, or the define
     * count when none remains. See updateFetchIndex and nextFetchRange.
     */
    private int fetchIndex;
    /**
     * Parameter set that range fetching works on: defines after createDefinesFromTypes, inBinds
     * after doExecuteOther. Setting it through setActiveDefines resets fetchIndex.
     */
    private ParamSet activeDefines;

    /**
     * initialize and setFetchDirection store only FETCH_FORWARD here.
     */
    public int fetchDirection;

    /**
     * Requested fetch size. Each execute entry copies it into rowPrefetchOverride, so a change
     * takes effect at the next execute.
     */
    public int fetchSize;

    /**
     * Wrapped result set that executeWithResultSet builds for result set types other than the
     * plain one. closeResultSet closes it.
     */
    public ResultSetBase currentResultSet;

    // Defines saved while a ROWID define is prepended
    public ColumnDef savedDefines[];

    public StatementCallback cacheCallback;

    /**
     * Result set type and concurrency, combined by StatementUtil.resultSetFlagsOf. The value 1
     * marks a plain result set, which isSelect tests.
     */
    public int resultSetFlags;
    /**
     * Result set kind actually produced. When it differs from resultSetFlags after an execute,
     * warning 91 is added.
     */
    public int resultSetKind;
    /**
     * Text given to executeWithResultSet for a query. closeResultSet(true) clears it together with
     * convertedSql.
     */
    public String originalSql;
    /**
     * Text produced by StatementUtil.translateCall for a scrollable query.
     */
    public String convertedSql;
    public boolean scrollable;

    /**
     * Warning chain returned by getWarnings. resetStatementState clears it at the start of every
     * execute.
     */
    public SQLWarning warnings;

    // Statements opened for cursor columns, closed together with this one
    public Hashtable openResultSets;

    /**
     * Holds the is_column argument of the last prepareGetter call.
     */
    public boolean lastGetterWasOut;
    /**
     * 1-based position of the last value read by a getter. 0 means none has been read yet, and
     * isNullLast raises error 24 in that case.
     */
    public int lastColumnIndex;

    /**
     * SQL strings queued by addBatch, in order. executeBatch runs them one by one and empties the
     * queue whatever the outcome.
     */
    private Vector batchItems = new Vector();

    /**
     * Opens a fresh protocol session for this statement. An IOException from the connection check
     * or the session call is rethrown as an SQLException through raiseIo. initialize runs only
     * after the handle exists, and it registers the statement with the connection.
     */
    public StatementImpl(DbConnection conn, int batchValue,
                         int rowPrefetchValue)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(conn, 1, 16, 16,
                    new StringBuffer("OracleStatement.OracleStatement(conn, batchValue=").
                            append(batchValue).
                            append(", rowPrefetchValue=").
                            append(rowPrefetchValue).
                            append(")").
                            toString());
        }

        this.connection = conn;

        try {
            this.connection.ensureOpen();
            this.cursorHandle = this.connection.protocol.newSession();
        } catch (IOException e) {
            DbError.raiseIo(e);
        }

        this.initialize(batchValue, rowPrefetchValue);
    }

    public StatementImpl(DbConnection conn, int batchValue,
                         int rowPrefetchValue, int type, int concurrency)
            throws SQLException {
        // Builds the statement first, then replaces the default result set settings. resultSetKind
        // stays 0 until an execute that builds a result set sets it.
        this(conn, batchValue, rowPrefetchValue);

        this.resultSetKind = 0;
        this.resultSetFlags = StatementUtil.resultSetFlagsOf(type, concurrency);
        this.scrollable = StatementUtil.isScrollable(this.resultSetFlags);
    }

    // Wraps an already open cursor: describes, defines and fetches its first rows
    public StatementImpl(DbConnection conn,
                         CharsetBase cursorHandle,
                         int batchValue,
                         int rowPrefetchValue)
            throws SQLException {
        // Example: a cursor with three columns and rowPrefetchValue 10 gets three default defines
        // and a first fetch of up to 10 rows. A streamed column among them lowers that fetch to 1
        // row.
        if (Trace.enabled) {
            Trace.log(conn, 1, 16, 16,
                    new StringBuffer("OracleStatement.OracleStatement(conn, cursorDbstmt, batchValue=").
                            append(batchValue).
                            append(", rowPrefetchValue=").
                            append(rowPrefetchValue).
                            append(")").
                            toString());
        }
        WireProtocol protocol;

        this.connection = conn;

        protocol = this.connection.protocol;

        // The handle is used as given, so no new session is opened. ensureOpen is checked later,
        // just before the describe call.
        this.cursorHandle = cursorHandle;
        this.initialize(batchValue, rowPrefetchValue);

        // Resets the row counters and sets currentRow to -1 before the result set is created, so
        // positioning starts from a clean state.
        this.resetStatementState();
        this.resultSet = new RowResultSet(this.connection, this);

        try {
            this.connection.ensureOpen();
            this.columns = this.connection.protocol.fetchBatch(this.cursorHandle);
            // Marked as parsed so that the next fetch reuses the open cursor instead of sending
            // text. Default defines are built from the columns just described, then buffers sized
            // by rowPrefetch are allocated.
            this.needToParse = false;
            this.defaultDefineTypes();
            this.createDefinesFromTypes();
            this.needToPrepareDefines = false;

            this.connection.ensureOpen();

            // First fetch into the define buffers. validRows receives the row count that
            // finishFetch then inspects.
            this.validRows = protocol.writeRows(this.cursorHandle, this.defines.types,
                    this.defines.data,
                    this.rowPrefetch);
        } catch (IOException e) {
            DbError.raiseIo(e);
        }

        this.finishFetch();
    }

    /**
     * Only queues the text; nothing is sent until executeBatch. While items are queued, execute,
     * executeQuery and executeUpdate fail through checkBatchEmpty.
     */
    public synchronized void addBatch(String sql)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    "OracleStatement.addBatch(sql)");
            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("SQL: \"").append(sql).append("\"").toString());
        }

        this.addBatchItem(sql);
    }

    private void addBatchItem(String item) {
        this.batchItems.addElement(item);
    }

    /**
     * Mode 1 prepends a ROWID define to the current defines;
     * mode -1 restores the defines saved by mode 1.
     */
    public void defineColumnCount(int four)
            throws SQLException {
        // Example for mode 1: with three saved define types, the new array has four entries, a
        // type-104 define at index 0 and the saved ones at indexes 1 to 3. Any mode value other
        // than 1 or -1 changes nothing.
        if (four == 1) {
            this.savedDefines = this.defines.types;
            this.defines.types = new ColumnDef[this.savedDefines.length + 1];
            this.defines.types[0] = this.connection.protocol.getColumnType(104, false);

            System.arraycopy(this.savedDefines, 0, this.defines.types,
                    1, this.savedDefines.length);
        } else if (four == -1) {
            // resetDefines replaces the whole defines set and clears columnsDefinedByUser. The
            // flags and the saved types are therefore set on the new set afterwards; doing it in
            // the other order would lose them.
            this.resetDefines();

            this.columnsDefinedByUser = true;
            this.needToPrepareDefines = true;

            this.defines.types = this.savedDefines;
        }
    }

    /**
     * When the connection has a cancel target, only the statement's stream chain is closed;
     * otherwise the protocol call is interrupted. clearCancel runs after either branch, and an
     * IOException becomes an SQLException.
     */
    public void cancel()
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1, "OracleStatement.cancel()");
        }

        try {
            if (connection.cancelTarget != null) {
                closeLobStream();
            } else {
                connection.protocol.interrupt();
            }
            connection.clearCancel();
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
    }

    /**
     * Raises error 41 with the 1-based position of the first parameter that has no value at
     * currentRank in either bind set. The scan covers the longer of the two type arrays. Example:
     * outBinds with 2 types and inBinds with 3 types check positions 1 to 3, and for position 3
     * only inBinds can supply the value because index 2 is past outBinds.data.
     */
    public void checkBindsBound()
            throws SQLException {
        // Nothing is checked unless a check is pending. needsBindCheck is cleared before the scan,
        // so a failed scan is repeated on the next call only if pendingCheck is still set.
        if (!this.pendingCheck && !this.needsBindCheck) {
            return;
        }

        this.needsBindCheck = false;

        int numberOfBinds = 0;

        if (this.outBinds != null && this.outBinds.types != null) {
            numberOfBinds = this.outBinds.types.length;
        }

        if (this.inBinds != null && this.inBinds.types != null && this.inBinds.types.length > numberOfBinds) {
            numberOfBinds = this.inBinds.types.length;
        }

        for (int i = 0; i < numberOfBinds; i++) {
            if ((this.outBinds == null || this.outBinds.data == null
                    || i >= this.outBinds.data.length
                    || this.outBinds.data[i] == null
                    || this.outBinds.data[i].getItem(this.currentRank) == null)
                    && (this.inBinds == null || this.inBinds.data == null
                    || i >= this.inBinds.data.length
                    || this.inBinds.data[i] == null
                    || this.inBinds.data[i].getItem(this.currentRank) == null)) {
                // raise error with parameter number
                DbError.raiseWith(41, new Integer(i + 1));
            }
        }
    }

    /**
     * Error 81 while addBatch items are queued, so a single execute cannot run between addBatch
     * and executeBatch or clearBatch.
     */
    private void checkBatchEmpty()
            throws SQLException {
        if (this.batchSize() > 0) {
            DbError.raiseWith(81, "batch must be either executed or cleared");
        }
    }

    /**
     * A validRows of -2 from a protocol call is turned into 1; the statement is then registered
     * with the connection again and the stream chain is released. Otherwise, a query that returned
     * fewer rows than rowPrefetch, such as 3 rows with a prefetch of 10, sets moreRows.
     */
    public void finishFetch() {
        if (this.validRows == -2) {
            this.validRows = 1;
            this.connection.registerStatement(this);
            if (this.lobStream != null) {
                this.lobStream.release();
            }
        } else if ((this.sqlKind == 0) && (this.validRows < this.rowPrefetch)) {
            this.moreRows = true;
        }
    }

    /**
     * Requires a user define at every position up to the highest one defined. Example: defining
     * only position 3 leaves a three-entry array with nulls at indexes 0 and 1, so error 22 is
     * raised with position 1.
     */
    public void checkDefinesSet()
            throws SQLException {
        if (this.defines.types == null) {
            DbError.raise(21);
        }

        for (int i = 0; i < this.defines.types.length; i += 1) {
            if (this.defines.types[i] == null) {
                DbError.raiseWith(22, new Integer(i + 1));
            }
        }
    }

    // Applies a pending row prefetch change; streamed columns cancel it
    public void applyRowPrefetch()
            throws SQLException {
        // Any streamed define discards the pending override, because createDefinesFromTypes then
        // fetches one row at a time regardless.
        if (this.defines.types != null) {
            int size = this.defines.types.length;
            for (int index = 0; index < size; index += 1) {
                if (this.defines.types[index].isLong) {
                    this.rowPrefetchOverride = 0;
                    break;
                }
            }
        }

        if (this.rowPrefetchOverride != 0) {
            // With no buffers allocated yet, the new prefetch is simply adopted;
            // createDefinesFromTypes allocates the rows later.
            if (this.defines.data == null) {
                this.rowPrefetch = this.rowPrefetchOverride;
                this.rowPrefetchOverride = 0;
            } else {
                // Buffers sized for the old prefetch must be rebuilt: a new set with
                // rowPrefetchOverride rows copies each type and the row-0 accessor of each column.
                // Example: a prefetch of 10 with an override of 50 gives a 50-row set. An override
                // equal to the current prefetch only clears the override.
                if (this.rowPrefetchOverride != this.rowPrefetch) {
                    ParamSet newDefines = new ParamSet(this.connection,
                            this.defines.types.length,
                            this.rowPrefetchOverride);

                    newDefines.allocateRows(this.rowPrefetchOverride);
                    for (int i = 0; i < this.defines.types.length; i += 1) {
                        newDefines.types[i] = this.defines.types[i];
                        newDefines.setColumn(i, this.defines.data[i].getItem(0));
                    }

                    this.defines = newDefines;
                    this.rowPrefetch = this.rowPrefetchOverride;
                    this.rowPrefetchOverride = 0;
                    return;
                }
                this.rowPrefetch = this.rowPrefetchOverride;
                this.rowPrefetchOverride = 0;
            }
        }
    }

    /**
     * Cleans up the three parameter sets and drops every buffer, stream and column reference.
     * close runs it last, after the server cursor is closed.
     */
    private void releaseResources() {
        if (this.outBinds != null) {
            this.outBinds.cleanup();
            this.outBinds = null;
        }

        if (this.inBinds != null) {
            this.inBinds.cleanup();
            this.inBinds = null;
        }
        if (this.defines != null) {
            this.defines.cleanup();
            this.defines = null;
        }

        this.lobStream = null;

        if (this.columns != null) {
            for (int i = 0; i < this.columns.length; i += 1) {
                this.columns[i] = null;
            }

            this.columns = null;
        }

        if (this.streams != null) {
            for (int i = 0; i < this.streams.length; i += 1) {
                this.streams[i] = null;
            }

            this.streams = null;
        }

        this.activeDefines = null;
    }

    /**
     * Runs after every batch send, including a failed one. Dynamic out-bind data is cleared and
     * currentRank returns to 0, so the next execution fills bind row 0 again.
     */
    public final void cleanupForBatching()
    {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    "OracleStatement.cleanupForBatching()");
        }

        if (this.outBinds != null && this.outBinds.types != null && this.outBinds.isDynamic()) {
            this.outBinds.clearData();
        }

        this.currentRank = 0;
    }

    /**
     * Empties the queued addBatch items without sending them.
     */
    public synchronized void clearBatch()
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(connection, 1, 16, 1,
                    "OracleStatement.clearBatch()");
        }

        this.clearBatchItems();
    }

    private void clearBatchItems() {
        this.batchItems.removeAllElements();
    }

    /**
     * Discards all defines, whether user or default, and marks the buffers for rebuilding. The
     * next query execute builds default defines unless defineColumnType is called first.
     */
    public synchronized void resetDefines()
            throws SQLException {

        this.columnsDefinedByUser = false;
        this.needToPrepareDefines = true;

        this.defines = new ParamSet(this.connection, 0);
        this.streams = null;
    }

    public void clearWarnings()
            throws SQLException {

        warnings = null;
    }

    /**
     * Closing twice does nothing, because closed is set before any work. Statements opened for
     * cursor values are closed first, then the wrapped result set and the SQL texts, then the row
     * result set and the server cursor. The buffers are released last.
     */
    public synchronized void close()
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1, "OracleStatement.close()");
        }

        if (this.closed) {
            return;
        }

        this.closed = true;

        connection.unregisterStatement(this);

        try {
            if (this.openResultSets != null) {
                Enumeration _e = this.openResultSets.elements();
                while (_e.hasMoreElements()) {
                    ((Statement) _e.nextElement()).close();
                }
                this.openResultSets = null;
            }

            this.closeResultSet(true);
            this.savedDefines = null;

            this.clearWarnings();

            // Return-value suppression on the connection is switched off for the cursor close and
            // then set back to its previous value.
            boolean redundant_flag = connection.suppressReturnValues;
            connection.suppressReturnValues = false;
            connection.ensureOpen();

            if (this.resultSet != null) {
                this.resultSet.release();
                this.resultSet = null;
            }

            this.connection.protocol.closeCursor(this.cursorHandle);

            connection.suppressReturnValues = redundant_flag;

            this.releaseResources();
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
    }

    /**
     * Define by position number into the result.
     *
     * @param position the position number in the result of the
     *   column to define for
     * @param type     the JDBC type code to define with
     */
    public synchronized void defineColumn(int position, int type)
            throws SQLException {
        // Passes a null type name; defineColumnType consults the name only for STRUCT, REF and
        // ARRAY.
        this.defineColumnType(position, type, null);
    }

    /**
     * Define by position number into the result, limiting the size.
     *
     * @param position the position number in the result of the
     *   column to define for
     * @param type     the JDBC type code to define with
     * @param size     the maximum length of the data in the column
     */
    public synchronized void defineColumnSize(int position, int type,
                                              int size)
            throws SQLException {

        // A negative size raises error 53 before any define is touched.
        if (size < 0) {
            DbError.raise(53);
        }

        // Defining the column first guarantees that defines.types has an entry at position - 1 for
        // the size to apply to.
        this.defineColumnType(position, type, null);

        // The size can only shrink: maxFieldSize caps it when set, then the type's own maxLength
        // caps it. Example: size 500 with maxFieldSize 100 and maxLength 4000 gives 100; size 500
        // with no maxFieldSize and maxLength 255 gives 255.
        size = (this.maxFieldSize != 0 ? Math.min(size, this.maxFieldSize) : size);
        size = Math.min(this.defines.types[position - 1].maxLength, size);

        this.defines.types[position - 1].maxLength = size;
    }

    /**
     * Define by position number into the result, with a type name
     * for named types.
     */
    public synchronized void defineColumnType(int position, int type,
                                              String typeName)
            throws SQLException {

        // Error 28 while a row result set is open, since that result set reads the buffers this
        // call would replace.
        if ((this.resultSet != null) && !this.resultSet.closed) {
            DbError.raise(28);
        }

        // The first user define discards the defaults built from the description; later calls add
        // to the user set.
        if (!this.columnsDefinedByUser) {
            this.resetDefines();
            this.columnsDefinedByUser = true;
        }

        this.needToPrepareDefines = true;

        // Unknown JDBC codes raise error 4 inside toOracleType.
        int oracleType = this.toOracleType(type);
        ColumnDef columnDef = this.connection.protocol.getColumnType(oracleType, false);

        // Named, array and reference types also carry the type id found by looking up typeName.
        switch (type) {
            case Types.STRUCT:
            case Types.REF:
                columnDef.extra = RefDescriptor.lookup(typeName, this.connection).getToid();
                break;
            case Types.ARRAY:
                columnDef.extra = ObjectTypeDescriptor.lookup(typeName, this.connection).getToid();
                break;
            default:
                break;
        }

        if (this.maxFieldSize != 0) {
            columnDef.maxLength = Math.min(this.maxFieldSize, columnDef.maxLength);
        }

        // Positions may be defined in any order. The array grows to the highest position seen and
        // keeps earlier entries, leaving gaps null. Example: with two defines, defining position 5
        // gives a five-entry array whose indexes 2 and 3 stay null until defined; checkDefinesSet
        // rejects such gaps at execute.
        if (this.defines.types == null) {
            this.defines.types = new ColumnDef[position];
            this.defines.types[position - 1] = columnDef;
        } else if (this.defines.types.length < position) {
            ColumnDef[] _old = this.defines.types;
            this.defines.types = new ColumnDef[position];
            System.arraycopy(_old, 0, this.defines.types, 0, _old.length);
            this.defines.types[position - 1] = columnDef;
        } else {
            this.defines.types[position - 1] = columnDef;
        }
    }

    /**
     * Describes the cursor only when no column descriptions are held. Repeated calls therefore
     * cost at most one round trip until the next reparse clears columns.
     */
    public synchronized void ensureColumns()
            throws SQLException {
        if (this.columns == null) {
            try {
                this.connection.ensureOpen();
                this.columns = this.connection.protocol.fetchBatch(this.cursorHandle);
            } catch (IOException e) {
                DbError.raiseIo(e);
            }
        }
    }

    /**
     * Builds default defines from the described columns.
     */
    public void defaultDefineTypes()
            throws SQLException {
        // Needs the columns already described. One define is built per column, and its buffer
        // limit is chosen by type code.
        ColumnDef columnDef;

        this.connection.traceCall("doDefaultTypes");

        int columnCount = this.columns.length;
        // Bytes per character of the connection's character set, used to size the character
        // buffers.
        int width = this.connection.protocol.getCharWidth();

        this.defines.types = new ColumnDef[columnCount];

        for (int j = 0; j < columnCount; j += 1) {
            ColumnInfo d = this.columns[j];

            // Character codes 1 and 96 take maxFieldSize when it is set and does not exceed the
            // described size; otherwise they take size times width. Example: a 20-character column
            // with width 3 gets 60 bytes, and with maxFieldSize 10 it gets 10.
            switch (d.typeCode) {
                case 1:
                case 96: {
                    // Character columns are sized by the charset width unless limited
                    int maxLength;
                    if ((this.maxFieldSize != 0) && (this.maxFieldSize <= d.size)) {
                        maxLength = this.maxFieldSize;
                    } else {
                        maxLength = d.size * width;
                    }

                    columnDef = this.connection.protocol.getColumnType(d.typeCode, false);
                    columnDef.setMaxLength(maxLength);
                    this.defines.setType(j, columnDef);
                    break;
                }

                // Both numeric codes are fetched as type 6 and keep that type's default length.
                case 2:
                case 6:
                    columnDef = this.connection.protocol.getColumnType(6, false);
                    this.defines.setType(j, columnDef);
                    break;

                // Type 8 keeps the protocol's default length unless maxFieldSize is set and no
                // larger than it.
                case 8:
                    columnDef = this.connection.protocol.getColumnType(8, false);
                    if (this.maxFieldSize != 0 && this.maxFieldSize <= columnDef.maxLength) {
                        columnDef.setMaxLength(this.maxFieldSize);
                    }
                    this.defines.setType(j, columnDef);
                    break;

                case 12:
                    columnDef = this.connection.protocol.getColumnType(d.typeCode, false);
                    this.defines.setType(j, columnDef);
                    break;

                // Type 23 uses the described size, capped by maxFieldSize when set.
                case 23: {
                    int maxSize = d.size;

                    if (this.maxFieldSize != 0) {
                        maxSize = Math.min(this.maxFieldSize, maxSize);
                    }

                    columnDef = this.connection.protocol.getColumnType(d.typeCode, false);
                    columnDef.setMaxLength(maxSize);
                    this.defines.setType(j, columnDef);
                    break;
                }

                // Type 24 starts from the protocol default and is capped by maxFieldSize when set.
                case 24:
                    columnDef = this.connection.protocol.getColumnType(24, false);
                    if (this.maxFieldSize != 0) {
                        columnDef.setMaxLength(Math.min(this.maxFieldSize, columnDef.maxLength));
                    }
                    this.defines.setType(j, columnDef);
                    break;

                case 102:
                    columnDef = this.connection.protocol.getColumnType(102, false);
                    this.defines.setType(j, columnDef);
                    break;

                case 104:
                    columnDef = this.connection.protocol.getColumnType(104, false);
                    this.defines.setType(j, columnDef);
                    break;

                // Codes 109 and 111 copy the described type information into extra, where the
                // named-type and reference getters read the type name.
                case 109:
                    columnDef = this.connection.protocol.getColumnType(109, false);
                    columnDef.extra = d.extra;
                    this.defines.setType(j, columnDef);
                    break;

                case 111:
                    columnDef = this.connection.protocol.getColumnType(111, false);
                    columnDef.extra = d.extra;
                    this.defines.setType(j, columnDef);
                    break;

                // Any other code keeps the described size as its buffer limit.
                default:
                    columnDef = this.connection.protocol.getColumnType(d.typeCode, false);
                    columnDef.setMaxLength(d.size);
                    this.defines.setType(j, columnDef);
                    break;
            }
        }
    }

    /**
     * Creates the define accessors from the define types and
     * chains the streams of streamed columns.
     */
    public void createDefinesFromTypes()
            throws SQLException {
        // Decides the prefetch, allocates rows, creates one accessor per define and then builds
        // the streams chain. activeDefines is pointed at defines at the end, so range fetching
        // starts over.
        ValueAccessor accessor = null;
        ColumnDef columnDef;

        // The stream chain is rebuilt from nothing for the new defines.
        this.lobStream = null;

        int columnCount = this.defines.types.length;

        this.connection.traceCall("doDefinesFromTypes");

        // A streamed column forces a prefetch of one row
        for (int i = 0; i < columnCount; i += 1) {
            if (this.defines.types[i].isLong) {
                this.rowPrefetch = 1;
                // streams is allocated only in this case, so prepareGetter skips stream closing
                // for statements without streamed columns.
                this.streams = new InputStream[columnCount];
                break;
            }
        }

        // Rows are allocated after the prefetch is settled, so a statement with a streamed column
        // gets a single row.
        this.defines.allocateRows(this.rowPrefetch);

        for (int i = 0; i < columnCount; i += 1) {
            columnDef = this.defines.types[i];
            // A streamed column gets one accessor in row 0, whose stream is linked to the stream
            // created before it, and lobStream then points at the newest one. Other columns are
            // set column-wide through setColumn, and types 109 and 111 skip allocate.
            if (columnDef.isLong) {
                LobStream _stream = new LobStream(this, i + 1, lobStream);

                accessor = connection.protocol.newValue(columnDef);
                accessor.setStream(_stream);
                this.lobStream = (LobStream) accessor.stream;
                this.defines.setItem(accessor, i, 0);
            } else {
                accessor = connection.protocol.newValue(columnDef);
                if ((columnDef.type != 109) && (columnDef.type != 111)) {
                    accessor.allocate();
                }

                this.defines.setColumn(i, accessor);
            }
        }

        // Each position inherits the stream of the nearest streamed column before it. Example:
        // columns A, L (streamed), B, C give streams null, null, L's stream, L's stream, so
        // reading B or C first closes L.
        if (this.streams != null) {
            this.streams[0] = null;
            for (int j = 1; j < columnCount; j += 1) {
                if (!this.defines.types[j - 1].isLong) {
                    this.streams[j] = this.streams[j - 1];
                } else {
                    this.streams[j] = this.defines.data[j - 1].getItem(0).stream;
                }
            }
        }

        this.setActiveDefines(this.defines);
    }

    /**
     * Queries take the parse-and-fetch path. Every other kind is counted into the batch and sent
     * only when the batch is full.
     */
    private void doExecute()
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16, "OracleStatement.doExecute()");
        }

        if (this.sqlKind == 0) {
            this.doExecuteQuery();
        } else {
            this.doExecuteWithBatch2();
        }
    }

    /**
     * Performs non-query statement execute.
     *
     * @param batch_for_plsql whether to execute a PL/SQL block once
     *   per batched row
     */
    public void doExecuteOther(boolean batch_for_plsql)
            throws SQLException {

        // Sends the counted batch, points range fetching at inBinds and marks the text as parsed,
        // so later executes reuse the server cursor.
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.doExecuteOther(batchForPlsql=").append(batch_for_plsql).append(")").toString());

            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("Before execute: m_currentRank=").append(this.currentRank).append(", sql_kind=").append(this.sqlKind).append(", need_to_parse=").append(this.needToParse).toString());

            if (this.outBinds != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("binds_in: ").append(this.outBinds.dump()).toString());
            }

            if (this.inBinds != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("binds_out: ").append(this.inBinds.dump()).toString());
            }
        }

        this.connection.ensureOpen();
        // Out-parameter values live in inBinds, so range fetching for streamed out values must
        // target it rather than defines.
        this.setActiveDefines(this.inBinds);
        this.executeNonQuery(batch_for_plsql);
        this.needToParse = false;

        this.updateFetchIndex();

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("After execute: valid_rows=").append(this.validRows).toString());

            if (this.inBinds != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("binds_out: ").append(this.inBinds.dump()).toString());
            }
        }

        this.finishFetch();
    }

    /**
     * Performs the parse, execute and first fetch of a query.
     */
    public void doExecuteQuery()
            throws SQLException {
        // Picks one of six branches from needToParse, needToPrepareDefines and
        // columnsDefinedByUser. User defines are sent with the execute in a single call. Without
        // them, the cursor is described first with parseBatch, default defines are built, and
        // writeRows fetches. With defines ready, only a fetch call is made, and it sends the text
        // again when needToParse is set.
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16, "OracleStatement.doExecuteQuery()");

            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("Before query: sql_kind=").append(this.sqlKind).append(", row_prefetch=").append(this.rowPrefetch).append(", need_to_parse=").append(this.needToParse).append(", need_to_prepare_define_buffer=").append(this.needToPrepareDefines).append(", columns_defined_by_user=").append(this.columnsDefinedByUser).toString());

            if (this.sqlBytes != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("array_sql:\n").append(Trace.dump(this.sqlBytes, this.sqlBytes.length, "  ")).toString());
            }

            if (this.outBinds != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("binds_in: ").append(this.outBinds.dump()).toString());
            }

            if (this.defines != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("defines:  ").append(this.defines.dump()).toString());
            }
        }

        WireProtocol protocol;
        protocol = this.connection.protocol;

        try {
            this.connection.ensureOpen();

            if (this.needToParse) {
                if (this.needToPrepareDefines) {
                    if (this.columnsDefinedByUser) {
                        this.checkDefinesSet();
                        this.applyRowPrefetch();
                        this.createDefinesFromTypes();
                        this.needToPrepareDefines = false;

                        // One call parses, binds one row and fetches up to rowPrefetch rows into
                        // the user buffers. The bind arrays are null when outBinds is null.
                        this.validRows = protocol.fetchRowsWithBuffer(this.cursorHandle,
                                this.sqlKind,
                                this.sqlBytes, ((this.outBinds != null) ? this.outBinds.types : null),
                                ((this.outBinds != null) ? this.outBinds.data : null),
                                1, this.defines.types,
                                this.defines.data,
                                this.rowPrefetch);

                        this.needToParse = false;

                        this.updateFetchIndex();
                    } else {
                        // The describe comes first because defaultDefineTypes reads the columns it
                        // returns.
                        this.columns = protocol.parseBatch(this.cursorHandle,
                                this.sqlBytes, ((this.outBinds != null) ? this.outBinds.types : null),
                                ((this.outBinds != null) ? this.outBinds.data : null));
                        this.needToParse = false;

                        this.defaultDefineTypes();
                        this.applyRowPrefetch();
                        this.createDefinesFromTypes();
                        this.needToPrepareDefines = false;

                        this.validRows = protocol.writeRows(this.cursorHandle,
                                this.defines.types,
                                this.defines.data,
                                this.rowPrefetch);

                        this.updateFetchIndex();
                    }
                } else {
                    // The buffers are already in place, so only a pending prefetch change is
                    // applied before the parse-and-fetch call.
                    this.applyRowPrefetch();
                    this.validRows = protocol.fetchRowsWithBuffer(this.cursorHandle,
                            this.sqlKind, this.sqlBytes, ((this.outBinds != null) ? this.outBinds.types : null),
                            ((this.outBinds != null) ? this.outBinds.data : null),
                            1, this.defines.types, this.defines.data,
                            this.rowPrefetch);

                    this.updateFetchIndex();
                }
            } else if (this.needToPrepareDefines) {
                if (this.columnsDefinedByUser) {
                    this.checkDefinesSet();
                    this.applyRowPrefetch();
                    this.createDefinesFromTypes();
                    this.needToPrepareDefines = false;

                    // The server already holds the parsed text, so this call sends no sqlBytes.
                    this.validRows = protocol.fetchRowsEx(this.cursorHandle,
                            this.sqlKind,
                            ((this.outBinds != null) ? this.outBinds.types : null),
                            ((this.outBinds != null) ? this.outBinds.data : null),
                            1, this.defines.types, this.defines.data,
                            this.rowPrefetch);

                    this.needToParse = false;

                    this.updateFetchIndex();
                } else {
                    this.columns = protocol.parseBatch(this.cursorHandle,
                            this.sqlBytes, ((this.outBinds != null) ? this.outBinds.types : null),
                            ((this.outBinds != null) ? this.outBinds.data : null));
                    this.needToParse = false;

                    this.defaultDefineTypes();
                    this.applyRowPrefetch();
                    this.createDefinesFromTypes();
                    this.needToPrepareDefines = false;

                    this.validRows = protocol.writeRows(this.cursorHandle,
                            this.defines.types,
                            this.defines.data,
                            this.rowPrefetch);

                    this.updateFetchIndex();
                }
            } else {
                // Plain re-execute of the parsed cursor with the existing buffers.
                this.applyRowPrefetch();
                this.validRows = protocol.fetchRows(this.cursorHandle,
                        this.sqlKind, ((this.outBinds != null) ? this.outBinds.types : null),
                        ((this.outBinds != null) ? this.outBinds.data : null),
                        1, this.defines.types, this.defines.data,
                        this.rowPrefetch);

                this.updateFetchIndex();
            }
        } catch (IOException e) {
            DbError.raiseIo(e);
        }

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("After execute: valid_rows=").append(this.validRows).toString());

            if (this.defines != null) {
                Trace.log(this.connection, 1, 16, 64,
                        new StringBuffer("defines:  ").append(this.defines.dump()).toString());
            }
        }

        // Runs after every branch, so the -2 count and the short-fetch case are handled in one
        // place.
        this.finishFetch();
    }

    /**
     * Counts the execution into the batch and sends the batch
     * once it is full.
     */
    private void doExecuteWithBatch2()
            throws SQLException {
        // Example: with batchSize 5, the first four calls only count ranks 1 to 4 and the fifth
        // sends five bind rows. With batchSize 1, every call sends at once.
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.doExecuteWithBatch(): m_currentRank=").
                            append(this.currentRank).
                            append(", batch=").
                            append(this.batchSize).
                            toString());
        }

        this.currentRank += 1;

        // The finally block resets currentRank even when the send fails, so a failed batch is not
        // resent with the next execution.
        if (this.currentRank >= this.batchSize) {
            try {
                this.doExecuteOther(false);
            } finally {
                this.cleanupForBatching();
            }
        }
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("End of doExecuteWithBatch(): m_currentRank=").append(this.currentRank).toString());
        }
    }

    /**
     * Binds are checked before parsing, and parsing happens at most once per text because parseSql
     * clears parsePending.
     */
    public void doExecuteWithTimeout()
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    "OracleStatement.doExecuteWithTimeout()");
        }

        this.checkBindsBound();
        this.pendingCheck = false;

        if (this.parsePending) {
            this.parseSql();
        }

        // With a timeout, the execution runs while a TimeoutTimer started for this statement
        // counts down. The timer is aborted in finally whether the execute returns or throws.
        if (this.queryTimeout != 0) {
            TimeoutTimer tt = null;
            try {
                tt = new TimeoutTimer(this, this.queryTimeout);
                tt.start();

                this.doExecute();
            } finally {
                tt.abort();
            }
        } else {
            this.doExecute();
        }
    }

    /**
     * Runs the text and, for a query, builds a result set of the requested kind, falling back to a
     * simpler kind when the converted text fails. Returns null for statements that are not
     * queries.
     */
    private ResultSetBase executeWithResultSet(String sql)
            throws SQLException {
        // Drops any earlier wrapped result set and both SQL texts before this execute.
        this.closeResultSet(true);

        this.parseSql();

        // Text that is not a query is executed and yields no result set.
        if (this.sqlKind != 0) {
            this.doExecuteWithTimeout();
            return null;
        }

        this.originalSql = sql;

        boolean stateOK = true;
        String secondary = null;

        // A non-scrollable request runs the text as is and reports the requested kind.
        if (!this.scrollable) {
            this.doExecuteWithTimeout();
            this.resultSet = new RowResultSet(this.connection, this);
            this.resultSetKind = this.resultSetFlags;
        } else {
            try {
                // A scrollable request runs the text converted by translateCall, with needToParse
                // set before resetStatementState reads it. When the user defined columns, a define
                // is prepended in mode 1 before executing.
                this.convertedSql = StatementUtil.translateCall(sql);

                this.needToParse = true;
                this.parsePending = true;
                this.sqlText = this.convertedSql;
                this.rowPrefetchOverride = this.fetchSize;
                this.resetStatementState();

                if (this.columnsDefinedByUser) {
                    this.defineColumnCount(1);
                }
                this.doExecuteWithTimeout();
                this.resultSet = new RowResultSet(this.connection, this);
            } catch (SQLException e) {
                // A failure of the converted text is kept as the warning's secondary message
                // instead of being thrown.
                stateOK = false;
                secondary = e.getMessage();
            }

            // On failure, the kind falls back by flags: above 3 gives 3, otherwise 1. Example:
            // flags 5 give kind 3 and flags 2 give kind 1. The original text is then executed with
            // user defines restored in mode -1, and an error there reaches the caller.
            if (stateOK) {
                this.resultSetKind = this.resultSetFlags;
            } else {
                // Fall back to the plain statement text
                if (this.resultSetFlags > 3) {
                    this.resultSetKind = 3;
                } else {
                    this.resultSetKind = 1;
                }

                this.needToParse = true;
                this.parsePending = true;
                this.sqlText = sql;
                this.rowPrefetchOverride = this.fetchSize;
                this.resetStatementState();

                if (this.columnsDefinedByUser) {
                    this.defineColumnCount(-1);
                }

                this.doExecuteWithTimeout();
                this.resultSet = new RowResultSet(this.connection, this);
                stateOK = true;
            }
        }

        // A downgraded kind adds warning 91 carrying the earlier failure message. The row result
        // set is then wrapped for the kind actually produced.
        if (this.resultSet != null && stateOK) {
            if (this.resultSetFlags != this.resultSetKind) {
                this.warnings = DbError.addWarning(this.warnings, 91, secondary);
            }

            this.currentResultSet =
                    StatementUtil.wrapResultSet(this, this.resultSet, this.resultSetKind);
            return this.currentResultSet;
        }
        // Reached when no row result set exists; error 1 is raised.
        DbError.raiseMessage(1, "Unable to create result set");
        return null;
    }

    /**
     * Clears per-execution state and discards every define, so the next execute rebuilds the
     * buffers.
     */
    public void resetForReexecute()
            throws SQLException {
        this.resetStatementState();
        this.resetDefines();
    }

    /**
     * Error 9 once close has run.
     */
    public final void checkNotClosed()
            throws SQLException {
        if (this.closed) {
            DbError.raise(9);
        }
    }

    /**
     * Order matters: queued batch items and a closed statement are rejected before anything
     * changes. Then the text and fetch size are stored and the old result set and streams are
     * released.
     */
    public synchronized boolean execute(String sql)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    "OracleStatement.execute(sql)");

            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("SQL: \"").append(sql).append("\"").toString());
        }

        this.checkBatchEmpty();
        this.checkNotClosed();

        this.sendBatch();

        this.needToParse = true;
        this.parsePending = true;
        this.sqlText = sql;
        this.rowPrefetchOverride = this.fetchSize;
        // Called after needToParse is set, so resetStatementState drops the column description
        // and, without user defines, marks the defines for rebuilding.
        this.resetStatementState();

        // Plain result set requests execute directly; other types go through executeWithResultSet
        // to build a wrapper.
        if (this.isSelect()) {
            this.doExecuteWithTimeout();
        } else {
            this.executeWithResultSet(sql);
        }

        // sqlKind was set by parseSql during this execute, so true means the text was classified
        // as a query.
        return (this.sqlKind == 0);
    }

    /**
     * Runs each queued text as its own execute and returns the counts in queue order.
     */
    public synchronized int[] executeBatch()
            throws SQLException {

        int resultno = 0;
        int size = this.batchSize();

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.executeBatch(): batch size is ").
                            append(size).toString());
        }

        // With nothing queued, the result is null rather than an empty array.
        if (size <= 0) {
            return null;
        }

        // Counts are filled in as items succeed, so the array passed with a batch error holds
        // zeros from the failing item onward.
        int[] retval = new int[size];

        this.checkNotClosed();
        // Clears warnings and the previous result set before the batch runs.
        this.resetStatementState();

        try {
            this.connection.ensureOpen();

            // Each item is escape-translated, encoded and classified on its own, independently of
            // sqlText.
            for (resultno = 0; resultno < size; resultno += 1) {
                String execSql = this.translateSql(this.getBatchItem(resultno));
                byte[] sqlBytes = this.getSqlBytes(execSql);
                byte stmtType = this.getStatementType(execSql);

                if (Trace.enabled) {
                    Trace.log(this.connection, 1, 16, 32,
                            new StringBuffer("batch item ").append(resultno).
                                    append(": stmt_type=").append(stmtType).toString());

                    Trace.log(this.connection, 1, 16, 32,
                            new StringBuffer("expanded SQL: ").append(execSql).toString());
                }

                // A query in a batch raises batch error 80 before it is sent.
                if (stmtType == 0) {
                    DbError.raiseBatch(80,
                            new StringBuffer("invalid SELECT batch command ").
                                    append(resultno).
                                    toString(),
                            resultno, retval);
                }
                // No binds or defines are sent and one execution is requested, using the same
                // timeout handling as single executes.
                retval[resultno] = this.executeFetchWithTimeout
                        (this.cursorHandle, stmtType, sqlBytes,
                                null, null, 1, null, null, 1);

                if (retval[resultno] < 0) {
                    DbError.raiseBatch(81,
                            new StringBuffer("command return value ").
                                    append(retval[resultno]).
                                    toString(),
                            resultno, retval);
                }
            }
            return retval;
        } catch (IOException e) {
            // Any other failure becomes batch error 81 at the current position. Example: with
            // three items and the second failing, resultno is 1 and the counts hold the first
            // count followed by two zeros.
            DbError.raiseBatch(
                    81,
                    e.getMessage(),
                    resultno,
                    retval);
        } catch (SQLException e) {
            // Batch errors raised above pass through unchanged instead of being wrapped again.
            if (e instanceof BatchUpdateException) {
                throw e;
            }

            DbError.raiseBatch(
                    81,
                    e.getMessage(),
                    resultno,
                    retval);
        } finally {
            // The queue is emptied on success and on failure alike.
            this.clearBatchItems();
        }

        return retval;
    }

    /**
     * Sends the bind rows counted in currentRank: outBinds supplies the bind values and inBinds
     * receives the out values.
     */
    private void executeNonQuery(boolean batch_for_plsql)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.executeNonQuery(batchForPlsql=").
                            append(batch_for_plsql).
                            append(")").
                            toString());
        }

        int _nrows = this.currentRank;

        WireProtocol protocol;
        protocol = this.connection.protocol;

        ColumnDef[] _bindDefs = ((this.outBinds != null) ? this.outBinds.types : null);
        Binding[] _bindBinds = ((this.outBinds != null) ? this.outBinds.data : null);
        ColumnDef[] _defDefs = ((this.inBinds != null) ? this.inBinds.types : null);
        Binding[] _defBinds = ((this.inBinds != null) ? this.inBinds.data : null);

        try {
            // A batched PL/SQL block is executed once per row
            if (batch_for_plsql
                    && this.sqlKind == 1
                    && _nrows > 1) {
                // A block or call batched with more than one row is sent one row per call. After
                // each call, removeFirst is applied to every bind so the next row moves to the
                // front. Example: three counted rows make three calls, each with row counts of 1;
                // needToParse stays set throughout, so each call sends the text.
                for (int i = 0; i < _nrows; i += 1) {
                    if (this.needToParse) {
                        this.validRows = protocol.fetchRowsWithBuffer(this.cursorHandle,
                                this.sqlKind,
                                this.sqlBytes,
                                _bindDefs,
                                _bindBinds,
                                1, _defDefs, _defBinds, 1);
                    } else {
                        this.validRows = protocol.fetchRows(this.cursorHandle,
                                this.sqlKind,
                                _bindDefs,
                                _bindBinds,
                                1, _defDefs, _defBinds, 1);
                    }
                    for (int j = 0; j < _bindBinds.length; j += 1) {
                        _bindBinds[j].removeFirst();
                    }
                }
                return;
            }

            // Other cases send all counted rows in one call, with the same count on both sides.
            if (this.needToParse) {
                this.validRows = protocol.fetchRowsWithBuffer(this.cursorHandle,
                        this.sqlKind, this.sqlBytes, _bindDefs,
                        _bindBinds, _nrows, _defDefs, _defBinds,
                        _nrows);
            } else {
                this.validRows = protocol.fetchRows(this.cursorHandle, this.sqlKind, _bindDefs,
                        _bindBinds, _nrows, _defDefs,
                        _defBinds, _nrows);
            }
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
    }

    /**
     * Makes the same checks and reset as execute. A plain request returns a new row result set
     * over this statement. Otherwise the wrapper is returned, or a row result set when the text
     * was not a query.
     */
    public synchronized ResultSet executeQuery(String sql)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    "OracleStatement.executeQuery(sql)");

            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("SQL: \"").append(sql).append("\"").toString());
        }

        this.checkBatchEmpty();
        this.checkNotClosed();

        this.sendBatch();
        this.needToParse = true;
        this.parsePending = true;
        this.sqlText = sql;
        this.rowPrefetchOverride = this.fetchSize;
        this.resetStatementState();

        if (this.isSelect()) {
            this.doExecuteWithTimeout();

            this.resultSet = new RowResultSet(this.connection, this);
            return this.resultSet;
        }

        this.currentResultSet = this.executeWithResultSet(sql);

        if (this.currentResultSet == null) {
            this.resultSet = new RowResultSet(this.connection, this);
            return this.resultSet;
        }
        return this.currentResultSet;
    }

    /**
     * Returns validRows: the affected-row count for other statements, or the rows fetched in the
     * first round for a query.
     */
    public synchronized int executeUpdate(String sql)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    "OracleStatement.executeUpdate(sql)");

            Trace.log(this.connection, 1, 16, 32,
                    new StringBuffer("SQL: \"").append(sql).append("\"").toString());
        }

        this.checkBatchEmpty();
        this.checkNotClosed();

        this.sendBatch();

        this.needToParse = true;
        this.parsePending = true;
        this.sqlText = sql;
        this.rowPrefetchOverride = this.fetchSize;
        this.resetStatementState();

        if (this.isSelect()) {
            this.doExecuteWithTimeout();
        } else {
            this.executeWithResultSet(sql);
        }

        return (this.validRows);
    }

    /**
     * Translates JDBC escapes when escape processing is on.
     */
    public final String translateSql(String text)
            throws SQLException {
        // With escape processing off, the text reaches the server unchanged.
        return (this.escapeProcessing) ? this.connection.nativeSQL(text) : text;
    }

    /**
     * Fetches the next range of non-streamed columns.
     */
    public synchronized void fetchNextRange()
            throws SQLException, IOException {
        // range holds the 1-based first and last positions of the non-streamed defines between two
        // streamed ones. Example: with defines A, B, L (streamed), C, D and fetchIndex at L's
        // index 2, the range is 4 to 5.
        int[] range = this.nextFetchRange();
        if (range != null) {
            this.connection.protocol.writeRowsRange(this.cursorHandle, this.activeDefines.types,
                    this.activeDefines.data, range[0], range[1]);
        }
    }

    /**
     * Places fetchIndex on the first streamed define, so the first range starts just after it.
     * Example: defines A, B, L give fetchIndex 2. No streamed define gives the define count, which
     * ends range fetching, and no defines give 0.
     */
    public synchronized void updateFetchIndex() {
        int _nextLob = this.findRangeEnd(1);

        if (_nextLob > 0) {
            this.fetchIndex = _nextLob - 1;
        } else if (_nextLob == 0) {
            this.fetchIndex = this.activeDefines.types.length;
        } else {
            this.fetchIndex = 0;
        }
    }

    /**
     * Closes the newest stream of the chain; an IOException is rethrown as an SQLException.
     */
    public void closeLobStream()
            throws SQLException {
        if (lobStream != null) {
            try {
                lobStream.close();
            } catch (IOException e) {
                DbError.raiseIo(e);
            }
        }
    }

    /**
     * Cast of the named-type value; only an object-type descriptor produces this class.
     */
    public StructImpl getStructValue(boolean is_column, int pos)
            throws SQLException {
        return (StructImpl) getNamedTypeValue(is_column, pos);
    }

    /**
     * Returns the value as a byte stream converted through wrapInputStream, with mode 0 for
     * character types and mode 2 for raw types. Streamed columns are wrapped without being read;
     * other values are read fully first.
     */
    public InputStream getAsciiStreamValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getAsciiStreamValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        ColumnDef defx = this.getColumnDefine(is_column, pos);
        DBConversion convert = this.connection.conversion;

        switch (defx.type) {
            case 1:
            case 8:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    // A streamed value that has already been read to its end raises error 27.
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 0);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    return convert.wrapInputStream(new ByteArrayInputStream(_buf), 0);
                }
            case 23:
            case 24:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 2);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    return convert.wrapInputStream(new ByteArrayInputStream(_buf), 2);
                }
            case 96:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 0);
                } else {
                    byte[] cbuf = this.getBytesInternal(is_column, pos);
                    char[] bdata = new char[cbuf.length];

                    // Type 96 values are decoded to chars and re-encoded one byte per char into
                    // cbuf, which has at least as many slots as decoded chars. Example: a
                    // 10-character column decoded to 12 chars on a multi-byte set keeps 10, giving
                    // a 10-byte stream.
                    int clen = convert.charBytesToJavaChars(cbuf, cbuf.length, bdata);

                    // Multi-byte charsets can exceed the column size
                    if (is_column && this.connection.protocol.getCharWidth() > 1 && clen > 0 && this.columns != null && this.columns.length >= pos) {
                        int maxFieldSize = this.columns[pos - 1].size;

                        if (maxFieldSize > 0 && clen > maxFieldSize) {
                            clen = maxFieldSize;
                        }
                    }

                    int alen = DBConversion.javaCharsToAsciiBytes(bdata, clen, cbuf);
                    return new ByteArrayInputStream(cbuf, 0, alen);
                }
            case 112:
            case 113:
                // LOB kinds use the stream of the matching datum.
                return this.getOracleObjectValue(is_column, pos).asAsciiStream();
            default:
                DbError.raise(4);
                return null;
        }
    }

    public synchronized int getAutoRollback()
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.getAutoRollback() returned ").append(this.autoRollback).toString());
        }

        return this.autoRollback;
    }

    public BfileLocator getBFILEValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBFILEValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Only type code 114 is accepted; any other raises error 4.
        if (this.getColumnKind(is_column, pos) != 114) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null) {
            return null;
        }
        return new BfileLocator(this.connection, cbuf);
    }

    /**
     * @param is_column whether to get a defined column or an out parameter
     * @param pos        position in its own array
     */
    public BlobLocator getBLOBValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBLOBValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Only type code 113 is accepted; any other raises error 4.
        if (this.getColumnKind(is_column, pos) != 113) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null) {
            return null;
        }
        return new BlobLocator(this.connection, cbuf);
    }

    private String getBatchItem(int index) {
        return (String) this.batchItems.elementAt(index);
    }

    private int batchSize() {
        return this.batchItems.size();
    }

    /**
     * Character text is parsed by the BigDecimal constructor, which throws NumberFormatException
     * for malformed text. Numeric bytes are decoded by bytesToDecimal. Null and empty values give
     * null.
     */
    public BigDecimal getBigDecimalValue(boolean is_column, int pos,
                                         int scale)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBigDecimalValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        byte[] cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96: {
                    String str = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                    return new BigDecimal(str);
                }
                case 2:
                case 6:
                    return DBConversion.bytesToDecimal(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return null;
            }
        }

        return null;
    }

    /**
     * A streamed value is returned as its LobStream itself, so reading it consumes the column.
     * Other values are copied into a byte-array stream.
     */
    public InputStream getBinaryStreamValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBinaryStreamValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        ColumnDef defx;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        defx = this.getColumnDefine(is_column, pos);

        switch (defx.type) {
            case 1:
            case 8:
            case 23:
            case 24:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return lobx;
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    return new ByteArrayInputStream(_buf);
                }
            case 96:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return lobx;
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);

                    // Multi-byte charsets can exceed the column size
                    if (is_column &&
                            this.connection.protocol.getCharWidth() > 1 &&
                            _buf != null &&
                            this.columns != null &&
                            this.columns.length >= pos) {
                        // Type 96 on a multi-byte set is decoded, cut to the described column size
                        // and re-encoded into _buf, and only the re-encoded length is exposed.
                        // Example: 12 decoded chars with a size of 10 keep the bytes of the first
                        // 10 chars.
                        char[] bdata = new char[_buf.length];
                        DBConversion convert = this.connection.conversion;
                        int clen = convert.charBytesToJavaChars
                                (_buf, _buf.length, bdata);

                        int maxFieldSize = this.columns[pos - 1].size;
                        if (maxFieldSize > 0 && clen > maxFieldSize) {
                            clen = maxFieldSize;
                        }

                        int alen = convert.javaCharsToCharBytes(bdata, clen, _buf);
                        return new ByteArrayInputStream(_buf, 0, alen);
                    }
                    return new ByteArrayInputStream(_buf);
                }
            case 112:
            case 113:
                return this.getOracleObjectValue(is_column, pos).asBinaryStream();
            default:
                DbError.raise(4);
                return null;
        }
    }

    public ParamSet getBinds() {
        return null;
    }

    /**
     * Null and empty values read as false. Character text is false only when it is exactly the
     * single character 0, so 1, 00 and false all read as true. Numeric bytes go through
     * bytesToBoolean.
     */
    public boolean getBooleanValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBooleanValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        String str;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return false;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96:
                    str = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                    if (str == null) {
                        return false;
                    }

                    if ((str.length() == 1) && str.charAt(0) == '0') {
                        return false;
                    }
                    return true;
                case 2:
                case 6:
                    return DBConversion.bytesToBoolean(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return false;
            }
        }
        return false;
    }

    /**
     * Narrowed from getLongValue with a range check. Example: 200 exceeds 127 and raises error 26,
     * while -128 is accepted.
     */
    public byte getByteValue(boolean is_column, int pos)
            throws SQLException {
        long i = this.getLongValue(is_column, pos);
        if ((i > Byte.MAX_VALUE) || (i < Byte.MIN_VALUE)) {
            DbError.raise(26);
        }

        return (byte) i;
    }

    /**
     * Returns the raw bytes of a column or out parameter; streamed
     * values are read completely.
     */
    public byte[] getBytesInternal(boolean is_column, int pos)
            throws SQLException {
        // Columns are read at currentRow from defines and out parameters at currentRank from
        // inBinds. Callers check for null first; this method does not call isNull.
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBytesInternal(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").
                            toString());
        }

        int i = pos - 1;
        ColumnDef def;
        ValueAccessor val;

        if (is_column) {
            def = this.defines.getType(i);
            val = this.defines.getColumn(i).getItem(this.currentRow);
        } else {
            def = this.inBinds.getType(i);
            val = this.inBinds.getColumn(i).getItem(this.currentRank);
        }

        // A streamed value is read to its end in 1024-byte chunks, which consumes the stream. A
        // second call on the same value raises error 27 because the stream is then at its end.
        if (def.isLong) {
            LobStream stream = (LobStream) val.stream;

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte b[] = new byte[1024];
            int count;

            try {
                if (stream.isAtEnd()) {
                    DbError.raise(27);
                }

                while ((count = stream.read(b)) != -1) {
                    baos.write(b, 0, count);
                }
            } catch (IOException e) {
                DbError.raiseIo(e);
            }

            return baos.toByteArray();
        }
        // Other values are copied: the result holds the first length bytes of the accessor's
        // buffer, so changing it leaves the fetched data as it was.
        int len = val.length;
        byte[] b = new byte[len];

        System.arraycopy(val.data, 0, b, 0, len);
        return b;
    }

    /**
     * Raw bytes, with the null check done first.
     */
    public byte[] getBytesValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getBytesValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").
                            toString());
        }

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        return this.getBytesInternal(is_column, pos);
    }

    /**
     * Character kinds use the access converter and type 23 uses the server converter; any other
     * kind raises error 4.
     */
    public CharValue getCHARValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getCHARValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        CharsetConverter converter = null;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        switch (this.getColumnKind(is_column, pos)) {
            case 1:
            case 8:
            case 96:
                converter = this.connection.conversion.getAccessConverter();
                break;
            case 23:
                converter = this.connection.conversion.getServerConverter();
                break;
            default:
                DbError.raise(4);
                break;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        return new CharValue(cbuf, converter);
    }

    public ClobLocator getCLOBValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getCLOBValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Only type code 112 is accepted; any other raises error 4.
        if (this.getColumnKind(is_column, pos) != 112) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null) {
            return null;
        }
        return new ClobLocator(this.connection, cbuf);
    }

    /**
     * Character types are decoded with the connection's conversion, and raw types become
     * hexadecimal text. Streamed values go through toCharReader with mode 9 for character types
     * and mode 8 for raw types.
     */
    public Reader getCharacterStreamValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getCharacterStreamValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        ColumnDef defx;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        defx = this.getColumnDefine(is_column, pos);
        DBConversion convert = this.connection.conversion;

        switch (defx.type) {
            case 1:
            case 8:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.toCharReader(lobx, 9);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    String str = convert.charBytesToString(_buf, _buf.length);

                    return new StringReader(str);
                }
            case 23:
            case 24:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.toCharReader(lobx, 8);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    // Two hex chars per byte. Example: three raw bytes give a six-character
                    // reader.
                    char[] bdata = new char[_buf.length * 2];
                    int clen = DBConversion.hexBytesToJavaChars(_buf, _buf.length, bdata);
                    return new CharArrayReader(bdata, 0, clen);
                }
            case 96:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.toCharReader(lobx, 9);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    String str = convert.charBytesToString(_buf, _buf.length);

                    // Multi-byte charsets can exceed the column size
                    if (is_column &&
                            this.connection.protocol.getCharWidth() > 1 &&
                            this.columns != null &&
                            this.columns.length >= pos &&
                            str != null) {
                        // Example: on a multi-byte set, a 10-character column decoded to 12 chars
                        // is cut to its first 10.
                        int maxFieldSize = this.columns[pos - 1].size;

                        if (maxFieldSize > 0 && str.length() > maxFieldSize) {
                            str = str.substring(0, maxFieldSize);
                        }
                    }

                    return new StringReader(str);
                }
            case 112:
            case 113:
                return this.getOracleObjectValue(is_column, pos).asCharStream();
            default:
                DbError.raise(4);
                return null;
        }
    }

    public Connection getConnection()
            throws SQLException {
        return connection;
    }

    public ResultSet getCursorValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getCursorValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Checks the define type, where a missing define gives -1 and therefore error 4.
        if (this.getColumnType(is_column, pos) != 102) {
            DbError.raise(4);
        }

        WireProtocol protocol = this.connection.protocol;
        cbuf = this.getBytesInternal(is_column, pos);

        if ((cbuf != null) && (cbuf.length != 0)) {
            CharsetBase _stmt_new = null;

            try {
                // The bytes are turned back into a cursor handle; an SQLException there becomes
                // error 62.
                _stmt_new = protocol.fromBytes(cbuf);
            } catch (IOException e) {
                DbError.raiseIo(e);
            } catch (SQLException e) {
                DbError.raise(62);
            }

            // The new statement describes the cursor and fetches its first rows during
            // construction, using batch 1 and the connection's default prefetch.
            StatementImpl _stmt_jdbc = new StatementImpl(this.connection, _stmt_new, 1,
                    this.connection.defaultPrefetch);

            if (this.openResultSets == null) {
                this.openResultSets = new Hashtable(10);
            }

            // Kept so that close on this statement also closes the nested one. Key and value are
            // the same statement.
            this.openResultSets.put(_stmt_jdbc, _stmt_jdbc);
            return _stmt_jdbc.getResultSet();
        }

        return null;
    }

    public CustomDatum getCustomDatumValue
            (boolean is_column,
             int pos,
             CustomDatumFactory factory)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getCustomDatumValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(", factory)").
                            toString());
        }
        // The factory receives the datum form of the value together with 0.
        return factory.create(this.getOracleObjectValue(is_column, pos), 0);
    }

    public DateValue getDATEValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getDATEValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Only type code 12 is accepted; any other raises error 4.
        if (this.getColumnKind(is_column, pos) != 12) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        return new DateValue(cbuf);
    }

    public ColumnInfo[] getColumns()
            throws SQLException {
        return this.columns;
    }

    /**
     * Define type code of a column or out parameter, or -1 when that position has no type.
     */
    private int getColumnType(boolean is_column, int pos) {
        ColumnDef ret;

        if (is_column) {
            ret = this.defines.getType(pos - 1);
        } else {
            ret = this.inBinds.getType(pos - 1);
        }

        if (ret != null) {
            return ret.type;
        }

        return -1;
    }

    /**
     * Character text must be in the yyyy-[m]m-[d]d form that Date.valueOf accepts, otherwise it
     * throws IllegalArgumentException. Type 12 bytes are decoded by bytesToDate. Null and empty
     * values give null.
     */
    public Date getDateValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getDateValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96:
                    return Date.valueOf(this.connection.conversion.charBytesToString(cbuf, cbuf.length));
                case 12:
                    return this.connection.conversion.bytesToDate(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return null;
            }
        }

        return null;
    }

    /**
     * Null and empty values give 0.0. Text that Double.valueOf rejects raises error 59, and
     * numeric bytes are decoded by bytesToDouble.
     */
    public double getDoubleValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getDoubleValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);

        if (this.isNull(is_column, pos)) {
            return 0.0;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96: {
                    String str = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                    double d = 0.0;
                    try {
                        d = Double.valueOf(str).doubleValue();
                    } catch (NumberFormatException e) {
                        DbError.raise(59);
                    }
                    return d;
                }
                case 2:
                case 6:
                    return DBConversion.bytesToDouble(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return 0.0;
            }
        }

        return 0.0;
    }

    public int getFetchDirection() throws SQLException {
        return this.fetchDirection;
    }

    public int getFetchSize() throws SQLException {
        return this.fetchSize;
    }

    /**
     * Null and empty values give 0.0f. Text that Float.valueOf rejects raises error 59, and
     * numeric bytes are decoded by bytesToFloat.
     */
    public float getFloatValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getFloatValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);

        if (this.isNull(is_column, pos)) {
            return 0.0f;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96: {
                    String str = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                    float f = 0.0f;
                    try {
                        f = Float.valueOf(str).floatValue();
                    } catch (NumberFormatException e) {
                        DbError.raise(59);
                    }
                    return f;
                }
                case 2:
                case 6:
                    return DBConversion.bytesToFloat(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return 0.0f;
            }
        }

        return 0.0f;
    }

    /**
     * Example: 3000000000 exceeds Integer.MAX_VALUE and raises error 26.
     */
    public int getIntValue(boolean is_column, int pos)
            throws SQLException {
        long i = this.getLongValue(is_column, pos);
        if ((i > Integer.MAX_VALUE) || (i < Integer.MIN_VALUE)) {
            DbError.raise(26);
        }

        return (int) i;
    }

    /**
     * Text must be an integer for Long.valueOf, so 12.5 raises error 59. Null and empty values
     * give 0.
     */
    public long getLongValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getLongValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return 0L;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf != null && cbuf.length != 0) {
            switch (this.getColumnKind(is_column, pos)) {
                case 1:
                case 8:
                case 96: {
                    String str = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                    long l = 0L;
                    try {
                        l = Long.valueOf(str).longValue();
                    } catch (NumberFormatException e) {
                        DbError.raise(59);
                    }
                    return l;
                }
                case 2:
                case 6:
                    return DBConversion.bytesToLong(cbuf, cbuf.length);
                default:
                    DbError.raise(4);
                    return 0L;
            }
        }

        return 0L;
    }

    public synchronized int getMaxFieldSize() throws SQLException {
        return this.maxFieldSize;
    }

    public int getMaxRows() throws SQLException {
        return this.maxRows;
    }

    /**
     * Reports that there are no further results.
     */
    public boolean getMoreResults() throws SQLException {
        this.connection.traceCall("Statement.getMoreResults");
        return false;
    }

    /**
     * Accepts both numeric codes, 2 and 6; any other kind raises error 4.
     */
    public OracleNumber getNUMBERValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getNUMBERValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        int type;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        type = this.getColumnKind(is_column, pos);
        if (type != 2 && type != 6) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        return new OracleNumber(cbuf);
    }

    /**
     * Builds a named-type value from the column's type descriptor.
     */
    private Datum getNamedTypeValue(boolean is_column, int pos)
            throws SQLException {
        // Requires type code 109. The type descriptor is found by the sqlName stored in the
        // define's extra field.
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getNamedTypeValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").
                            toString());
        }
        ColumnDef defx;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        if (this.getColumnKind(is_column, pos) != 109) {
            DbError.raise(4);
        }

        defx = this.getColumnDefine(is_column, pos);
        cbuf = this.getBytesInternal(is_column, pos);

        Object descriptor =
                TypeFactory.getDescriptor(((AdtType) defx.extra).sqlName,
                        this.connection);

        // An object-type descriptor yields a StructImpl; any other descriptor is cast to
        // RefDescriptor to build a StructDatum.
        if (descriptor instanceof ObjectTypeDescriptor) {
            return new StructImpl((ObjectTypeDescriptor) descriptor,
                    this.connection, cbuf);
        }
        return new StructDatum((RefDescriptor) descriptor,
                this.connection, cbuf);
    }

    /**
     * Returns the next 1-based range of non-streamed defines after fetchIndex. Returns null when
     * the defines end or are missing, or when the next define is streamed.
     */
    private synchronized int[] nextFetchRange() {
        int end_index;

        // fetchIndex advances even when null is returned, so a further call after the end stays
        // past it.
        this.fetchIndex += 1;

        if (this.activeDefines == null) {
            return null;
        }

        ColumnDef[] defs = this.activeDefines.types;
        if (defs == null) {
            return null;
        }
        int size = defs.length;

        if (this.fetchIndex >= size) {
            return null;
        }

        if (defs[this.fetchIndex].isLong) {
            return null;
        }

        int[] range = new int[2];

        range[0] = this.fetchIndex + 1;
        end_index = this.findRangeEnd(range[0]);

        // With no later streamed define, the range runs to the last define.
        if (end_index > 0) {
            range[1] = end_index - 1;
        } else {
            range[1] = this.activeDefines.types.length;
        }

        // fetchIndex now sits on the streamed define that ends the range, or at the define count.
        this.fetchIndex = range[1];
        return range;
    }

    // Returns the 1-based position of the next streamed define from index,
    // 0 if there is none, -1 if there are no defines
    private int findRangeEnd(int index) {
        // Example: for defines A, L (streamed), B, a search from 1 returns 2 and a search from 3
        // returns 0.
        int returns = -1;

        if (this.activeDefines == null) {
            return returns;
        }

        ColumnDef[] defs = activeDefines.types;
        if (defs == null) {
            return returns;
        }

        // Converts the 1-based start to an index; a start at or below 0 searches from the first
        // define.
        index -= 1;
        if (index < 0) {
            index = 0;
        }

        boolean foundNext = false;

        for (; !foundNext && index < defs.length; index += 1) {
            if (defs[index] != null &&
                    defs[index].isLong) {
                foundNext = true;
                returns = index + 1;
            }
        }

        if (!foundNext) {
            returns = 0;
        }

        return returns;
    }

    public Object getObjectDefault
            (boolean is_column,
             int pos)
            throws SQLException {
        // Uses the connection's type map for named types.
        return this.getObjectValue(is_column, pos, this.connection.getTypeMap());
    }

    public Object getObjectValue
            (boolean is_column,
             int pos,
             Map getValues) throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getObjectValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(", map)").
                            toString());
        }

        this.prepareGetter(is_column, pos);

        // Chooses the Java form by type code: text, BigDecimal with scale 0, Timestamp for dates,
        // bytes for raw, a result set for cursors, and locator or datum objects for the rest.
        // Unknown codes raise error 4.
        switch (this.getColumnKind(is_column, pos)) {
            case 1:
            case 8:
            case 96:
                return this.getStringValue(is_column, pos);
            case 2:
            case 6:
                return this.getBigDecimalValue(is_column, pos, this.getZeroValue(is_column, pos));
            case 12:
                return this.getTimestampValue(is_column, pos);
            case 23:
            case 24:
                return this.getBytesValue(is_column, pos);
            case 102:
                return this.getCursorValue(is_column, pos);
            case 104:
                return this.getROWIDValue(is_column, pos);
            case 109: {
                Datum retval = this.getNamedTypeValue(is_column, pos);
                // Struct datums are converted through the given map; object-type values are
                // returned as built.
                if (retval instanceof StructDatum) {
                    return ((StructDatum) retval).toMapped(getValues);
                }
                return retval;
            }
            case 111:
                return this.getREFValue(is_column, pos);
            case 112:
                return this.getCLOBValue(is_column, pos);
            case 113:
                return this.getBLOBValue(is_column, pos);
            case 114:
                return this.getBFILEValue(is_column, pos);
            default:
                DbError.raise(4);
                return null;
        }
    }

    public Datum getOracleObjectValue
            (boolean is_column,
             int pos) throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getOracleObjectValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").
                            toString());
        }

        this.prepareGetter(is_column, pos);

        // Same dispatch as getObjectValue, but it returns the datum classes, with character data
        // as CharValue and raw data as RawValue. Cursor columns have no case here and raise error
        // 4.
        switch (this.getColumnKind(is_column, pos)) {
            case 1:
            case 8:
            case 96:
                return this.getCHARValue(is_column, pos);
            case 2:
            case 6:
                return this.getNUMBERValue(is_column, pos);
            case 12:
                return this.getDATEValue(is_column, pos);
            case 23:
            case 24:
                return this.getRawValue(is_column, pos);
            case 104:
                return this.getROWIDValue(is_column, pos);
            case 109:
                return this.getNamedTypeValue(is_column, pos);
            case 111:
                return this.getREFValue(is_column, pos);
            case 112:
                return this.getCLOBValue(is_column, pos);
            case 113:
                return this.getBLOBValue(is_column, pos);
            case 114:
                return this.getBFILEValue(is_column, pos);
            default:
                DbError.raise(4);
                return null;
        }
    }

    public String getOriginalSql()
            throws SQLException {
        return this.originalSql;
    }

    public synchronized int getQueryTimeout()
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1, "OracleStatement.getQueryTimeout()");
        }

        return this.queryTimeout;
    }

    public RawValue getRawValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }
        int type;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        type = this.getColumnKind(is_column, pos);
        // Accepts the raw codes 23 and 24; any other raises error 4.
        if (type != 23 && type != 24) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        return new RawValue(cbuf);
    }

    public RefValue getREFValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getREFValue(getColumn=").
                            append(is_column).append(", index=").append(pos).append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        if (this.getColumnKind(is_column, pos) != 111) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);

        // The reference descriptor is looked up by the type name stored with the define.
        RefDescriptor descx = RefDescriptor.lookup(((AdtType) this.getColumnDefine(is_column, pos).extra).sqlName, this.connection);
        return new RefValue(descx, this.connection, cbuf);
    }

    public RowIdLocator getROWIDValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getROWIDValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        // Only type code 104 is accepted; any other raises error 4.
        if (this.getColumnKind(is_column, pos) != 104) {
            DbError.raise(4);
        }

        cbuf = this.getBytesInternal(is_column, pos);
        return new RowIdLocator(cbuf);
    }

    /**
     * For plain result sets, a query gets the row result set, created on the first call, and other
     * statements get null. Other result set types return the wrapper, which is null when none was
     * built.
     */
    public synchronized ResultSet getResultSet()
            throws SQLException {

        this.connection.traceCall("Statement.getResultSet");

        if (this.isSelect()) {
            if (this.sqlKind == 0) {
                if (this.resultSet == null) {
                    this.resultSet = new RowResultSet(this.connection, this);
                }
                return this.resultSet;
            }
            return null;
        }

        return this.currentResultSet;
    }

    public synchronized StatementCallback getCacheCallback() throws SQLException {
        return this.cacheCallback;
    }

    /**
     * Decoded from resultSetFlags by StatementUtil.
     */
    public int getResultSetConcurrency() throws SQLException {
        return StatementUtil.concurrencyOf(this.resultSetFlags);
    }

    public int getResultSetType() throws SQLException {
        return StatementUtil.typeOf(this.resultSetFlags);
    }

    public String getConvertedSql() throws SQLException {
        return this.convertedSql;
    }

    /**
     * @return the pending row prefetch if set, else the current one
     */
    public synchronized int getRowPrefetch() {
        // A pending override wins. Example: rowPrefetch 10 with override 50 reports 50 before the
        // next execute applies it.
        int ret = this.rowPrefetchOverride != 0 ? this.rowPrefetchOverride : this.rowPrefetch;

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.getRowPrefetch() returned ").append(ret).toString());
        }

        return ret;
    }

    public StructDatum getNamedStructValue(boolean is_column, int pos)
            throws SQLException {
        return (StructDatum) getNamedTypeValue(is_column, pos);
    }

    public short getShortValue(boolean is_column, int pos)
            throws SQLException {
        // Example: 40000 exceeds Short.MAX_VALUE and raises error 26.
        long l = getLongValue(is_column, pos);
        if ((l > Short.MAX_VALUE) || (l < Short.MIN_VALUE)) {
            DbError.raise(26);
        }

        return (short) l;
    }

    /**
     * Classifies a statement by its first keyword, skipping comments:
     * 0 for a query, 1 for a PL/SQL block or call, 2 otherwise.
     */
    public byte getStatementType(String sql) {
        // The tokenizer returns each delimiter (newline, space, tab, slash, star) as its own
        // token, so a keyword must stand alone to count. Examples: SELECT * FROM t gives 0, begin
        // x; end; gives 1, update t gives 2, and selectx gives 2.
        try {
            StringTokenizer st = new StringTokenizer(sql.trim(), "\n \t /*", true);

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token.equalsIgnoreCase("select")) {
                    return 0;
                }
                if (token.equalsIgnoreCase("begin") ||
                        token.equalsIgnoreCase("call") ||
                        token.equalsIgnoreCase("declare")) {
                    return 1;
                }
                if (token.equals("/")) {
                    // Skip up to a "*" token followed by "/"
                    String next = st.nextToken();
                    while (!next.equals("*") || !st.nextToken().equals("/")) {
                        next = st.nextToken();
                    }
                    continue;
                }
                // A token of exactly two dashes, which needs delimiters on both sides, skips
                // tokens up to the next newline token.
                if (token.equals("--")) {
                    while (!st.nextToken().equals("\n")) {
                    }
                    continue;
                }
                // Any other non-whitespace token, including a lone star, decides kind 2.
                if (!token.equals("\n") && !token.equals("\t") && !token.equals(" ")) {
                    return 2;
                }
            }
        } catch (NoSuchElementException nsee) {
            // End of tokens
        }

        // Empty text, or text that ends inside a comment, falls through to kind 2.
        return 2;
    }

    public LobStream getLobStream(boolean is_column, int pos)
            throws SQLException {
        // Returns the stream of the accessor at currentRow for a column, or at currentRank for an
        // out parameter.
        int i = pos - 1;

        ParamSet paramset;
        int rank;

        if (is_column) {
            paramset = this.defines;
            this.defines.getType(i);
            rank = this.currentRow;
        } else {
            paramset = this.inBinds;
            this.inBinds.getType(i);
            rank = this.currentRank;
        }
        return (LobStream) paramset.getColumn(i).getItem(rank).stream;
    }

    /**
     * Null and empty values give null, as do kinds without a case here. Numeric bytes become
     * decimal text, dates become Timestamp text and raw bytes become hex.
     */
    public String getStringValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getStringValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        int type;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        type = this.getColumnKind(is_column, pos);
        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null || cbuf.length == 0) {
            return null;
        }

        switch (type) {
            case 1:
            case 8:
                return this.connection.conversion.charBytesToString(cbuf, cbuf.length);
            case 2:
            case 6:
                return new OracleNumber(cbuf).toDecimalString();
            case 12:
                return this.connection.conversion.bytesToTimestamp(cbuf, cbuf.length).toString();
            case 23:
            case 24:
                return HexDigits.bytesToHex(cbuf);
            case 96: {
                String retval = this.connection.conversion.charBytesToString(cbuf, cbuf.length);
                // Multi-byte charsets can exceed the column size
                if (is_column &&
                        this.connection.protocol.getCharWidth() > 1 &&
                        this.columns != null &&
                        this.columns.length >= pos &&
                        retval != null) {
                    // Example: a 10-character column decoded to 12 chars returns its first 10.
                    int maxFieldSize = this.columns[pos - 1].size;

                    if (maxFieldSize > 0 && retval.length() > maxFieldSize) {
                        return retval.substring(0, maxFieldSize);
                    }
                }
                return retval;
            }
            case 104:
                // The String(byte[], int hibyte, int offset, int count) constructor with hibyte 0
                // maps each byte to the char of the same value, so the bytes 65 and 66 give AB.
                return new String(cbuf, 0, 0, cbuf.length);
            default:
                return null;
        }
    }

    /**
     * Character text must match hh:mm:ss for Time.valueOf; type 12 bytes go through bytesToTime.
     * Null and empty values give null.
     */
    public Time getTimeValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getTimeValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null || cbuf.length == 0) {
            return null;
        }

        switch (this.getColumnKind(is_column, pos)) {
            case 1:
            case 8:
            case 96:
                return Time.valueOf(this.connection.conversion.charBytesToString(cbuf, cbuf.length));
            case 12:
                return this.connection.conversion.bytesToTime(cbuf, cbuf.length);
            default:
                DbError.raise(4);
                return null;
        }
    }

    /**
     * Character text must be in yyyy-mm-dd hh:mm:ss[.f...] form for Timestamp.valueOf; type 12
     * bytes are decoded by bytesToTimestamp.
     */
    public Timestamp getTimestampValue(boolean is_column, int pos)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getTimestampValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        int type;
        byte[] cbuf;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        type = this.getColumnKind(is_column, pos);

        cbuf = this.getBytesInternal(is_column, pos);
        if (cbuf == null || cbuf.length == 0) {
            return null;
        }

        switch (type) {
            case 1:
            case 8:
            case 96:
                return Timestamp.valueOf(this.connection.conversion.charBytesToString(cbuf, cbuf.length));
            case 12:
                return this.connection.conversion.bytesToTimestamp(cbuf, cbuf.length);
            default:
                DbError.raise(4);
                return null;
        }
    }

    /**
     * Streamed values, and values that are not type 96, are wrapped by wrapInputStream with mode 1
     * for character types and mode 3 for raw types. Type 96 values are encoded here at two bytes
     * per char.
     */
    public InputStream getUnicodeStreamValue(boolean is_column, int pos)
            throws SQLException {

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.getUnicodeStreamValue(getColumn=").
                            append(is_column).
                            append(", index=").
                            append(pos).
                            append(")").toString());
        }

        ColumnDef defx;

        this.prepareGetter(is_column, pos);
        if (this.isNull(is_column, pos)) {
            return null;
        }

        defx = this.getColumnDefine(is_column, pos);
        DBConversion convert = this.connection.conversion;

        switch (defx.type) {
            case 1:
            case 8:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 1);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    return convert.wrapInputStream(new ByteArrayInputStream(_buf), 1);
                }
            case 23:
            case 24:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 3);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    return convert.wrapInputStream(new ByteArrayInputStream(_buf), 3);
                }
            case 96:
                if (defx.isLong) {
                    LobStream lobx = this.getLobStream(is_column, pos);
                    if (lobx.isAtEnd()) {
                        DbError.raise(27);
                    }
                    return convert.wrapInputStream(lobx, 1);
                } else {
                    byte[] _buf = this.getBytesInternal(is_column, pos);
                    char[] bdata = new char[_buf.length];
                    int clen = convert.charBytesToJavaChars(_buf, _buf.length, bdata);

                    // Multi-byte charsets can exceed the column size
                    if (is_column && this.connection.protocol.getCharWidth() > 1 && clen > 0 && this.columns != null && this.columns.length >= pos) {
                        int maxFieldSize = this.columns[pos - 1].size;

                        if (maxFieldSize > 0 && clen > maxFieldSize) {
                            clen = maxFieldSize;
                        }
                    }

                    // Two bytes per char. Example: 10 chars need a 20-byte buffer, and the stream
                    // exposes the length that javaCharsToUcs2Bytes reports.
                    byte[] _ubuf = new byte[clen * 2];
                    int ulen = DBConversion.javaCharsToUcs2Bytes(bdata, clen, _ubuf);

                    return new ByteArrayInputStream(_ubuf, 0, ulen);
                }
            default:
                DbError.raise(4);
                return null;
        }
    }

    public synchronized int getUpdateCount() throws SQLException {
        this.connection.traceCall("Statement.getUpdateCount");

        // Only kind 2 reports a count; queries and blocks or calls give -1.
        return (this.sqlKind != 2) ? -1 : this.validRows;
    }

    public synchronized int getWaitOption() throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.getWaitOption() returned ").append(this.waitOption).toString());
        }

        return this.waitOption;
    }

    public SQLWarning getWarnings() throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    "OracleStatement.getWarnings()");
        }

        return this.warnings;
    }

    /**
     * Returns the 1-based index of the column with the given name.
     */
    public int findColumnIndex(String columnName)
            throws SQLException {
        // Column names are compared ignoring case, and the first match wins. Example: columns ID
        // and Name looked up as name give 2. With no description the method raises error 9, and
        // with no match error 6.
        if (this.columns == null) {
            DbError.raise(9);
        }

        int size = this.columns.length;

        for (int i = 0; i < size; i++) {
            if (this.columns[i].getName().equalsIgnoreCase(columnName)) {
                return i + 1;
            }
        }

        DbError.raise(6);

        return 0;
    }

    /**
     * Define type at a 1-based position, taken from defines for a column or from inBinds
     * otherwise.
     */
    public ColumnDef getColumnDefine(boolean is_column, int pos) {
        if (is_column) {
            return this.defines.getType(pos - 1);
        }
        return this.inBinds.getType(pos - 1);
    }

    /**
     * Maps a JDBC type code to the internal type code.
     */
    public int toOracleType(int type)
            throws SQLException {
        // Every numeric JDBC type maps to 6, and DATE, TIME and TIMESTAMP all map to 12, so the
        // getters decide the Java form. The codes -13, -10 and -8 map to 114, 102 and 104, the
        // codes the BFILE, cursor and ROWID getters require. 999 passes through unchanged, and
        // anything else raises error 4.
        switch (type) {
            case -13:
                return 114;

            case -10:
                return 102;

            case -8:
                return 104;

            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return 6;

            case Types.LONGVARBINARY:
                return 24;

            case Types.VARBINARY:
            case Types.BINARY:
                return 23;

            case Types.LONGVARCHAR:
                return 8;

            case Types.CHAR:
                return 96;

            case Types.VARCHAR:
                return 1;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 12;

            case 999:
                return 999;

            case Types.STRUCT:
            case Types.ARRAY:
                return 109;

            case Types.BLOB:
                return 113;

            case Types.CLOB:
                return 112;

            case Types.REF:
                return 111;

            default:
                DbError.raise(4);
                return 0;
        }
    }

    /**
     * Scale that getObjectValue passes to getBigDecimalValue.
     */
    public int getZeroValue(boolean is_column, int pos) {
        return 0;
    }

    /**
     * Type code of the define at a 1-based position.
     */
    public int getColumnKind(boolean is_column, int pos) {
        if (is_column) {
            return this.defines.getType(pos - 1).type;
        }
        return this.inBinds.getType(pos - 1).type;
    }

    private void clearUnused() {
    }

    /**
     * Resets the statement to its initial state.
     */
    public void initialize(int batchSize, int refresh) {
        // Registers with the connection first, then sets the defaults: escape processing on, no
        // timeout, prefetch and fetch size both taken from refresh, and a plain forward-only
        // result set. Defines start empty and every parse flag is set, so the first execute parses
        // and builds buffers.
        connection.registerStatement((Statement) this);

        this.resultSet = null;
        this.lobStream = null;
        this.lastColumnIndex = 0;
        this.escapeProcessing = true;
        this.queryTimeout = 0;
        this.autoRollback = 2;
        this.waitOption = 0;

        this.batchSize = batchSize;
        this.rowPrefetch = refresh;
        this.fetchSize = refresh;

        this.currentRank = 0;
        this.currentRow = 0;
        this.validRows = 0;

        this.maxRows = 0;
        this.rowCount = 0;
        this.maxFieldSize = 0;
        this.moreRows = false;

        this.outBinds = null;
        this.inBinds = null;
        this.defines = new ParamSet(this.connection, 0);
        this.streams = null;

        this.closed = false;

        this.needsBindCheck = false;

        this.parsePending = true;
        this.needToParse = true;
        this.needToPrepareDefines = true;
        this.columnsDefinedByUser = false;
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        this.currentResultSet = null;
        this.resultSetFlags = 1;
        this.resultSetKind = 1;
        this.originalSql = null;
        this.convertedSql = null;
        this.savedDefines = null;
        this.scrollable = false;
        this.openResultSets = null;
    }

    /**
     * Changing the target resets fetchIndex, so range fetching restarts.
     */
    private synchronized void setActiveDefines(ParamSet _param) {
        this.fetchIndex = 0;
        this.activeDefines = _param;
    }

    public boolean isSelect() throws SQLException {
        // Tests only resultSetFlags, not the SQL; true means a plain result set was requested.
        return this.resultSetFlags == 1;
    }

    public boolean isNull(boolean is_column, int pos)
            throws SQLException {
        // Null flags are read at currentRow for columns and at currentRank for out parameters.
        if (is_column) {
            return this.defines.isItemFlagged(pos - 1, this.currentRow);
        }
        return this.inBinds.isItemFlagged(pos - 1, this.currentRank);
    }

    public void resetResultSet()
            throws SQLException {
        // Forgets the wrapper without closing it, then resets the state and the defines.
        this.currentResultSet = null;
        this.resetForReexecute();
    }

    /**
     * Makes the same protocol call with or without a timeout. With one, a TimeoutTimer started for
     * this statement runs during the call and is aborted in finally. Returns the protocol's count.
     */
    public final int executeFetchWithTimeout
            (CharsetBase dbstmt,
             byte type,
             byte[] sql,
             ColumnDef[] outDefs,
             Binding[] outBinds,
             int outCount,
             ColumnDef[] inDefs,
             Binding[] inBinds,
             int inCount)
            throws SQLException, IOException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    "OracleStatement.parseExcuteFetchWithTimeout(...)");
        }

        int r;

        if (this.queryTimeout == 0) {
            r = this.connection.protocol.fetchRowsWithBuffer
                    (dbstmt, type, sql, outDefs, outBinds, outCount,
                            inDefs, inBinds, inCount);
        } else {
            TimeoutTimer timer = null;
            try {
                timer = new TimeoutTimer(this, this.queryTimeout);
                timer.start();
                r = this.connection.protocol.fetchRowsWithBuffer
                        (dbstmt, type, sql, outDefs, outBinds, outCount,
                                inDefs, inBinds, inCount);
            } finally {
                timer.abort();
            }
        }

        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    new StringBuffer("OracleStatement.parseExcuteFetchWithTimeout() returned ").append(r).toString());
        }

        return r;
    }

    final public int parseSql()
            throws SQLException {
        // Escape translation happens before classification, so escaped text is classified by its
        // translated form.
        String providedSql = this.translateSql(this.sqlText);

        this.sqlKind = this.getStatementType(providedSql);
        this.sqlBytes = this.getSqlBytes(providedSql);

        // Cleared so that doExecuteWithTimeout does not parse again until an execute entry sets
        // it.
        this.parsePending = false;

        return this.sqlKind;
    }

    /**
     * Checks that a column or out parameter can be read and closes
     * a pending stream at that position.
     */
    public void prepareGetter
            (boolean is_column, int pos)
            throws SQLException {
        // A column read needs an open row result set (error 11), a position from 1 to the buffer
        // count (error 3), and a positioned row (error 14, as after resetStatementState). An
        // out-parameter read needs a bound entry at the position (error 3).
        if (is_column) {
            if (this.resultSet == null || this.resultSet.closed) {
                DbError.raise(11);
            }

            if (this.defines == null
                    || pos > this.defines.data.length || pos <= 0) {
                DbError.raise(3);
            }

            if (this.currentRow < 0) {
                DbError.raise(14);
            }
        } else if (this.inBinds == null
                || pos > this.inBinds.data.length || pos <= 0
                || this.inBinds.data[pos - 1] == null) {
            DbError.raise(3);
        }

        // Before reading, closes the stream of the streamed column preceding this position, so
        // reading another column ends that stream.
        if ((this.streams != null) && (this.streams[pos - 1] != null)) {
            try {
                this.streams[pos - 1].close();
            } catch (IOException ioe) {
                DbError.raiseIo(ioe);
            }
        }
        // Remembered for isNullLast.
        this.lastGetterWasOut = is_column;
        this.lastColumnIndex = pos;
    }

    /**
     * Clears warnings, open streams and the result set before an execute.
     */
    public void resetStatementState()
            throws SQLException {
        // Every execute entry runs this before using the new text. Warnings are cleared, the
        // stream chain is closed and the row result set is released, then the counters are reset.
        this.clearWarnings();

        if (this.lobStream != null) {
            try {
                this.lobStream.close();
            } catch (IOException e) {
                DbError.raiseIo(e);
            }
        }

        if (this.resultSet != null) {
            this.resultSet.release();
            this.resultSet = null;
        }

        this.currentRow = -1;
        this.validRows = 0;
        this.rowCount = 0;
        this.moreRows = false;

        // Default defines are rebuilt after a reparse, while user defines are kept.
        if (!this.columnsDefinedByUser && this.needToParse) {
            this.needToPrepareDefines = true;
        }

        // A reparse drops the column description, so the next query describes the cursor again.
        if (this.needToParse) {
            this.columns = null;
        }
    }

    /**
     * Closes the current result set, optionally also forgetting the SQL texts.
     */
    public void closeResultSet
            (boolean for_metadata)
            throws SQLException {
        // true also forgets originalSql and convertedSql. The wrapper, if any, is closed in both
        // cases.
        if (for_metadata) {
            this.originalSql = null;
            this.convertedSql = null;
        }

        if (this.currentResultSet != null) {
            this.currentResultSet.close();
            this.currentResultSet = null;
        }
    }

    /**
     * Sends nothing and reports 0. The execute entries call it before storing new text.
     */
    public int sendBatch()
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 16,
                    "OracleStatement.sendBatch()");
        }

        return 0;
    }

    /**
     * The protocol option is set before the field, so a failing call leaves autoRollback
     * unchanged. The current waitOption is sent alongside.
     */
    public synchronized void setAutoRollback(int value)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.setAutoRollback(autoRollback=").append(value).append(")").toString());
        }

        this.connection.ensureOpen();

        this.connection.protocol.setOption(this.cursorHandle, this.waitOption, value);
        this.autoRollback = value;
    }

    public void setCursorName(String text)
            throws SQLException {
        this.connection.traceCall("Statement.setCursorName");

        // Cursor names are not supported and raise error 23.
        DbError.raise(23);
    }

    public synchronized void setEscapeProcessing(boolean enable)
            throws SQLException {
        this.connection.traceCall("Statement.setEscapeProcessing");

        if (enable) {
            this.escapeProcessing = true;
        } else {
            this.escapeProcessing = false;
        }
    }

    /**
     * Only forward fetching is supported; the other directions fall
     * back to it with a warning.
     */
    public synchronized void setFetchDirection(int direction)
            throws SQLException {
        // Values other than the three fetch-direction constants raise error 68.
        if (direction == ResultSet.FETCH_FORWARD) {
            this.fetchDirection = direction;
        } else if (direction != ResultSet.FETCH_REVERSE &&
                direction != ResultSet.FETCH_UNKNOWN) {
            DbError.raiseWith(68, "setFetchDirection");
        } else {
            this.fetchDirection = ResultSet.FETCH_FORWARD;
            warnings = DbError.addWarning(warnings, 87);
        }
    }

    public synchronized void setFetchSize(int fetchSize)
            throws SQLException {

        // Negative sizes raise error 68, and 0 selects the connection default. The value reaches
        // rowPrefetch only at the next execute.
        if (fetchSize < 0) {
            DbError.raiseWith(68, "setFetchSize");
        } else if (fetchSize == 0) {
            this.fetchSize = this.connection.defaultFetchSize();
        } else {
            this.fetchSize = fetchSize;
        }
    }

    public synchronized void setMaxFieldSize(int maxFieldSize)
            throws SQLException {
        // Stored without checks. It is applied when defines are next built and by
        // defineColumnSize.
        this.maxFieldSize = maxFieldSize;
    }

    public synchronized void setMaxRows(int maxRows)
            throws SQLException {
        this.maxRows = maxRows;
    }

    /**
     * @param seconds the timeout; zero disables it
     */
    public synchronized void setQueryTimeout(int seconds) throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.setQueryTimeout(max=").append(seconds).append(")").toString());
        }

        // Read by doExecuteWithTimeout and executeFetchWithTimeout; 0 runs without a timer.
        this.queryTimeout = seconds;
    }

    public synchronized void setCacheCallback(StatementCallback callback) throws SQLException {
        try {
            // A null callback raises error 68. The previous callback is closed before the new one
            // is stored, and an IOException from that close is rethrown as an SQLException.
            if (callback == null) {
                DbError.raise(68);
            }
            if (this.cacheCallback != null) {
                this.cacheCallback.close();
            }
            this.cacheCallback = callback;
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
    }

    /**
     * Sets the row prefetch applied at the next execute.
     */
    public synchronized void setRowPrefetch(int value)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.setRowPrefetch(value=").append(value).append(")").toString());
        }

        // Values of 0 or less raise error 20. The value stays pending until applyRowPrefetch runs
        // at the next execute.
        if (value <= 0) {
            DbError.raise(20);
        }
        this.rowPrefetchOverride = value;
    }

    public synchronized void setWaitOption(int option)
            throws SQLException {
        if (Trace.enabled) {
            Trace.log(this.connection, 1, 16, 1,
                    new StringBuffer("OracleStatement.setWaitOption(waitOption=").append(option).append(")").toString());
        }

        this.connection.ensureOpen();

        // Sent together with the current autoRollback; the field changes only after the call
        // succeeds.
        this.connection.protocol.setOption(this.cursorHandle, option, this.autoRollback);
        this.waitOption = option;
    }

    /**
     * Returns the statement text in the database character set.
     */
    final public byte[] getSqlBytes(String str)
            throws SQLException {
        // Encoding uses the connection's conversion object.
        return this.connection.conversion.stringToCharBytes(str);
    }

    /**
     * Reports whether the value last read by a getter was null.
     */
    public boolean isNullLast()
            throws SQLException {
        // Uses sqlKind rather than the last getter's source. After a query, the flag is read from
        // defines at currentRow; otherwise it is read from inBinds at currentRank. Example:
        // reading out parameter 2 after a call checks inBinds index 1.
        if (this.lastColumnIndex == 0) {
            DbError.raise(24);
        }

        if (this.sqlKind == 0) {
            return this.defines.isItemFlagged(this.lastColumnIndex - 1, this.currentRow);
        }

        return this.inBinds.isItemFlagged(this.lastColumnIndex - 1, this.currentRank);
    }

    /*
     * The JDBC 3 and 4 calls: generated keys and the auto-generated-keys forms of execute are
     * not supported (error 23); the others keep to what the statement has.
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        // NO_GENERATED_KEYS passes through to the plain execute; any other value raises error 23.
        if (autoGeneratedKeys != NO_GENERATED_KEYS)
            DbError.raise(23, "generated keys");
        return execute(sql);
    }

    /**
     * Lists of key columns are rejected with error 23.
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        DbError.raise(23, "generated keys");
        return false;
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        DbError.raise(23, "generated keys");
        return false;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        // NO_GENERATED_KEYS passes through to the plain executeUpdate; any other value raises
        // error 23.
        if (autoGeneratedKeys != NO_GENERATED_KEYS)
            DbError.raise(23, "generated keys");
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        DbError.raise(23, "generated keys");
        return 0;
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        DbError.raise(23, "generated keys");
        return 0;
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        DbError.raise(23, "generated keys");
        return null;
    }

    /** Only the current result set can be closed when moving on. */
    public boolean getMoreResults(int current) throws SQLException {
        // Only CLOSE_CURRENT_RESULT is accepted, and the plain form then reports no further
        // results.
        if (current != CLOSE_CURRENT_RESULT)
            DbError.raise(23, "getMoreResults(" + current + ")");
        return getMoreResults();
    }

    public int getResultSetHoldability() throws SQLException {
        // A constant holdability, whatever the connection's setting.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    public void setPoolable(boolean poolable) throws SQLException {
        // The flag is not stored: isPoolable returns false, and this call only rejects a closed
        // statement.
        checkNotClosed();
    }

    public boolean isPoolable() throws SQLException {
        return false;
    }

    public void closeOnCompletion() throws SQLException {
        DbError.raise(23, "closeOnCompletion");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwraps only to a type this instance is; anything else raises error 68.
        if (iface.isInstance(this))
            return iface.cast(this);
        DbError.raise(68, "unwrap");
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
