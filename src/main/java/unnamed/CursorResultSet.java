/*
 * Turns a forward-only row source into a scrollable result set by copying each row's column bytes
 * into a row cache as the cursor reaches it, so the cursor can move back and forth over rows
 * already read. Most moves and reads go through hasRow, which answers from the cache or pulls more
 * rows from the source. last, afterLast and a negative absolute read the whole remainder. A cell's
 * bytes become a Datum only when a getter first asks for it. When columnOffset is 1, refreshRow
 * re-selects cached rows by ROWID and writes the new values over them. close releases everything,
 * after which isClosed reports true.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class CursorResultSet extends AbstractResultSet
{
	/**
	 * When true, cache filling, cell reads and the re-fetch SQL are traced to standard output; the
	 * flag is shared by every instance.
	 */
	public static boolean debug = false;
	public DbConnection connection;
	/**
	 * Underlying row source, only ever advanced with next(); rows already copied into rowCache are
	 * served from the cache instead.
	 */
	public RowResultSet resultSet;
	public ExtendedStatement statement;
	/**
	 * Loaded lazily from resultSet by getColumnMetaData and used to pick each column's SQL type
	 * when cached bytes are converted.
	 */
	public ResultSetMetaData metaData;
	/**
	 * isReadOnlyType on this type and concurrency pair decides columnOffset and whether refreshRow
	 * is allowed.
	 */
	private int type;
	private int concurrency;
	// 1 when the first underlying column holds the ROWID used for re-fetching
	private int columnOffset;
	/**
	 * 0 until getColumnCount first computes it, then reused.
	 */
	private int columnCount;
	// -1 before any column is read, 1 if the last value read was null, 0 otherwise
	private int lastWasNull;
	/**
	 * Holds every fetched cell, first as a byte array and later as the Datum built from it, with
	 * rows and columns numbered from 1.
	 */
	public StatementCallback rowCache;
	/**
	 * Cursor position: 0 or less is before the first row, and a number above the last row is after
	 * it; only a number in between is a current row.
	 */
	public int currentRow;
	/**
	 * Number of rows copied from resultSet into rowCache so far; deleteRow also lowers it.
	 */
	private int cachedRowCount;
	/**
	 * Set once resultSet.next() has returned false, after which cachedRowCount is the full row
	 * count.
	 */
	private boolean fullyFetched;
	private int refetchRowCount; // Last rowid count used for re-fetch
	/**
	 * ROWIDs gathered by prefetchRows for the current re-fetch, in cursor order; the same vector
	 * is emptied and reused between calls.
	 */
	private Vector rowIds;
	/**
	 * Prepared re-fetch query, kept while the next re-fetch needs the same number of ROWID
	 * placeholders.
	 */
	private StatementBinder refetchStatement;
	private int fetchDirection;

	/**
	 * Takes the row cache from the statement's callback if one is set, opening it first, and
	 * otherwise uses a new VectorRowCache; an IOException from open is rethrown through
	 * DbError.raiseIo.
	 */
	public CursorResultSet(ExtendedStatement statement, RowResultSet resultset, int type, int concurrency)
	    throws SQLException
	    {
	        connection = (DbConnection) statement.getConnection();
	        resultSet = resultset;
	        metaData = null;
	        this.statement = statement;
	        this.type = type;
	        this.concurrency = concurrency;
	        // Example: TYPE_SCROLL_SENSITIVE with CONCUR_READ_ONLY gives offset 1, so user column
	        // 1 is read from cache column 2; TYPE_FORWARD_ONLY with CONCUR_READ_ONLY gives offset
	        // 0.
	        columnOffset = isReadOnlyType(type, concurrency) ? 1 : 0;
	        columnCount = 0;
	        lastWasNull = -1;

			rowCache = statement.getCacheCallback();
			if(rowCache == null)
				rowCache = new VectorRowCache();
			else
				try {
					rowCache.open();
				} catch(IOException e) {
					DbError.raiseIo(e);
				}

	        currentRow = 0;
	        cachedRowCount = 0;
	        fullyFetched = false;
	        refetchRowCount = 0;
	        rowIds = null;
	        refetchStatement = null;
			fetchDirection = ResultSet.FETCH_FORWARD;
	    }

	/**
	 * Zero raises error 68. A positive i is taken as is and may lie past the last row. A negative
	 * i counts back from the end, which first reads every remaining row. Example: with 10 rows,
	 * absolute(-1) moves to row 10 and absolute(-11) to 0, which returns false. On an empty result
	 * the position is left unchanged.
	 */
	public synchronized boolean absolute(int i)
	        throws SQLException
	    {
	        if(i == 0)
	            DbError.raiseWithContext(68, "absolute (0)");
	        if(isEmptyResult())
	            return false;
	        if(i > 0)
	            currentRow = i;
	        else
	        if(i < 0)
	            currentRow = getCachedRowCount() + 1 + i;
	        return hasRow(currentRow);
	    }

	    /**
	     * Reads all remaining rows to learn the count, then sits one past the last row; does
	     * nothing on an empty result.
	     */
	    public synchronized void afterLast()
	        throws SQLException
	    {
	        if(!isEmptyResult())
	            currentRow = getCachedRowCount() + 1;
	    }

	    public synchronized void beforeFirst()
	        throws SQLException
	    {
	        if(!isEmptyResult())
	            currentRow = 0;
	    }

	    /**
	     * Copies every remaining row of resultSet into the cache as raw bytes, one cache column
	     * per column reported by getColumnCount, then marks the source as fully fetched and
	     * returns the total row count.
	     */
	    private int fetchAllRows()
	        throws SQLException
	    {
	        // cachedRowCount is incremented only after a row is stored, so the row just read is
	        // cached under cachedRowCount + 1.
	        for(; resultSet.next(); cachedRowCount++)
	        {
	            for(int i = 0; i < getColumnCount(); i++)
	                cacheValue(cachedRowCount + 1, i + 1, resultSet.getBytes(i + 1));

	        }

	        fullyFetched = true;
	        return cachedRowCount;
	    }

	    /**
	     * Reads rows from resultSet until row i is cached or the source ends. Example: with 3 rows
	     * cached, cacheRowsTo(5) reads rows 4 and 5; if the source holds only 4 rows it stops
	     * after row 4, sets fullyFetched and returns false.
	     */
	    private boolean cacheRowsTo(int i)
	        throws SQLException
	    {
	        if(debug)
	            System.out.println((new StringBuffer()).append("cacheRowAt (").append(i).append(") ......").toString());
	        for(; cachedRowCount < i && resultSet.next(); cachedRowCount++)
	            for(int j = 0; j < getColumnCount(); j++)
	            {
	                byte bytes[] = resultSet.getBytes(j + 1);
	                cacheValue(cachedRowCount + 1, j + 1, bytes);
	            }

	        if(cachedRowCount < i)
	        {
	            fullyFetched = true;
	            return false;
	        } else
	        {
	            return true;
	        }
	    }

	    /**
	     * Closes the source and the re-fetch statement, tells the statement its result set is gone
	     * and drops all references. The cache is opened and then closed before it is released, and
	     * an IOException from either call is rethrown through DbError.raiseIo.
	     */
	    public synchronized void close()
	        throws SQLException
	    {
	        if(resultSet != null)
	            resultSet.close();
	        if(refetchStatement != null)
	            refetchStatement.close();
	        if(statement != null)
	            statement.resetResultSet();
	        if(rowIds != null)
	            rowIds.removeAllElements();
	        resultSet = null;
	        statement = null;
	        refetchStatement = null;
	        rowIds = null;
	        metaData = null;
	        connection = null;
	        try
	        {
	            rowCache.open();
	            rowCache.close();
	        }
	        catch(IOException e)
	        {
	            DbError.raiseIo(e);
	        }
	        rowCache = null;
	    }

	    /**
	     * Maps the source's column number to the caller's numbering. Example: with offset 1, a
	     * name found at source column 3 is reported as column 2.
	     */
	    public synchronized int findColumn(String s)
	        throws SQLException
	    {
	        return resultSet.findColumn(s) - columnOffset;
	    }

	    /**
	     * Moves to row 1, reading it from the source if it is not yet cached.
	     */
	    public synchronized boolean first()
	        throws SQLException
	    {
	        if(isEmptyResult())
	            return false;
	        currentRow = 1;
	        return hasRow(currentRow);
	    }

	    /**
	     * Like the other typed Datum getters, returns null for a SQL null and raises error 4 when
	     * the cell holds a different Datum type.
	     */
	    public synchronized StructImpl getArrayDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        StructImpl array = null;
	        if(datum != null)
	            if(datum instanceof StructImpl)
	                array = (StructImpl)datum;
	            else
	                DbError.raiseError(4, "getARRAY");
	        return array;
	    }

	    public synchronized Array getArray(int i)
	        throws SQLException
	    {
	        return getArrayDatum(i);
	    }

	    public synchronized InputStream getAsciiStream(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        InputStream inputstream = null;
	        if(datum != null)
	            inputstream = datum.asciiStreamValue();
	        return inputstream;
	    }

	    public synchronized BfileLocator getBfileDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        BfileLocator bfile = null;
	        if(datum != null)
	            if(datum instanceof BfileLocator)
	                bfile = (BfileLocator)datum;
	            else
	                DbError.raiseError(4, "getBFILE");
	        return bfile;
	    }

	    public synchronized BlobLocator getBlobDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        BlobLocator blob = null;
	        if(datum != null)
	            if(datum instanceof BlobLocator)
	                blob = (BlobLocator)datum;
	            else
	                DbError.raiseError(4, "getBLOB");
	        return blob;
	    }

	    public synchronized BfileLocator getBfileValue(int i)
	        throws SQLException
	    {
	        return getBfileDatum(i);
	    }

	    public BigDecimal getBigDecimal(int i)
	        throws SQLException
	    {
	        return getBigDecimal(i, 0);
	    }

	    public synchronized BigDecimal getBigDecimal(int i, int j)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        BigDecimal bigdecimal = null;
	        if(datum != null)
	            bigdecimal = datum.bigDecimalValue();
	        return bigdecimal;
	    }

	    public synchronized InputStream getBinaryStream(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        InputStream inputstream = null;
	        if(datum != null)
	            inputstream = datum.binaryStreamValue();
	        return inputstream;
	    }

	    public synchronized Blob getBlob(int i)
	        throws SQLException
	    {
	        return getBlobDatum(i);
	    }

	    /**
	     * Like the other primitive getters, yields the type's zero value, false here, for a SQL
	     * null; wasNull tells the two cases apart.
	     */
	    public synchronized boolean getBoolean(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        boolean flag = false;
	        if(datum != null)
	            flag = datum.booleanValue();
	        return flag;
	    }

	    public synchronized byte getByte(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        byte value = 0;
	        if(datum != null)
	            value = datum.byteValue();
	        return value;
	    }

	    /**
	     * Only RawValue cells yield bytes; any other non-null type raises error 4.
	     */
	    public synchronized byte[] getBytes(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        byte bytes[] = null;
	        if(datum != null)
	        {
	            if(datum instanceof RawValue)
	                bytes = ((RawValue)datum).getBytes();
	            else
	                DbError.raiseError(4, "getBytes");
	        }
	        else
	        {
	            bytes = null;
	        }
	        return bytes;
	    }

	    public synchronized CharValue getCharDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        CharValue charValue = null;
	        if(datum != null)
	            if(datum instanceof CharValue)
	                charValue = (CharValue)datum;
	            else
	                DbError.raiseError(4, "getCHAR");
	        return charValue;
	    }

	    public synchronized ClobLocator getClobDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        ClobLocator clob = null;
	        if(datum != null)
	            if(datum instanceof ClobLocator)
	                clob = (ClobLocator)datum;
	            else
	                DbError.raiseError(4, "getCLOB");
	        return clob;
	    }

	    // Raw bytes in the cache are converted to a Datum on first access and stored back
	    private Datum getCachedDatum(int i, int j)
	        throws SQLException
	    {
	        Object obj = null;
	        try
	        {
	            obj = rowCache.getValue(i, j);
	        }
	        catch(IOException e)
	        {
	            DbError.raiseIo(e);
	        }
	        Datum datum = null;
	        if(obj != null)
	            if(obj instanceof Datum)
	            {
	                datum = (Datum)obj;
	            } else
	            {
	                byte bytes[] = (byte[])obj;
	                // An empty byte array counts as SQL null: null is stored back, so later reads
	                // of this cell return null at once.
	                if(bytes.length > 0)
	                {
	                    // j is the cache column, which has the same number as the source column,
	                    // so the metadata lookup uses it without the offset.
	                    int k = getColumnMetaData().getColumnType(j);
	                    String s = null;
	                    // REF, STRUCT and ARRAY also need the type name to build the datum.
	                    if(k == Types.REF || k == Types.STRUCT || k == Types.ARRAY)
	                        s = getColumnMetaData().getColumnTypeName(j);
	                    datum = TypeFactory.makeDatum(connection, bytes, TypeFactory.toInternalType(k), s);
	                    try
	                    {
	                        rowCache.setValue(i, j, datum);
	                    }
	                    catch(IOException e)
	                    {
	                        DbError.raiseIo(e);
	                    }
	                } else
	                {
	                    try
	                    {
	                        rowCache.setValue(i, j, null);
	                    }
	                    catch(IOException e)
	                    {
	                        DbError.raiseIo(e);
	                    }
	                }
	            }
	        return datum;
	    }

	    private Object getCachedObject(int i, int j)
	        throws SQLException
	    {
	        try
	        {
	            return rowCache.getValue(i, j);
	        }
	        catch(IOException e)
	        {
	            DbError.raiseIo(e);
	        }
	        return null;
	    }

	    public synchronized Reader getCharacterStream(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        Reader reader = null;
	        if(datum != null)
	            reader = datum.characterStreamValue();
	        return reader;
	    }

	    public synchronized Clob getClob(int i)
	        throws SQLException
	    {
	        return getClobDatum(i);
	    }

	    /**
	     * The count is computed once and kept in columnCount; while it is still zero it is
	     * recomputed on each call.
	     */
	    public int getColumnCount()
	        throws SQLException
	    {
	        // Prefer the statement's column descriptions over the result set metadata
	        if(columnCount == 0)
	            if(((StatementImpl)resultSet.statement).columns != null)
	                columnCount = ((StatementImpl)resultSet.statement).columns.length;
	            else
	                columnCount = getColumnMetaData().getColumnCount();
	        return columnCount;
	    }

	    public int getConcurrency()
	        throws SQLException
	    {
	        return concurrency;
	    }

	    /**
	     * Cursor columns are not supported here; this always raises error 4.
	     */
	    public synchronized ResultSet getCursor(int i)
	        throws SQLException
	    {
	        DbError.raiseError(4, "getCursor");
	        return null;
	    }

	    /**
	     * Passes the Datum, null included, to the factory with 0 as its second argument.
	     */
	    public synchronized CustomDatum getMappedDatum(int i, CustomDatumFactory customdatumfactory)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        return customdatumfactory.create(datum, 0);
	    }

	    public synchronized DateValue getDateDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        DateValue date = null;
	        if(datum != null)
	            if(datum instanceof DateValue)
	                date = (DateValue)datum;
	            else
	                DbError.raiseError(4, "getDATE");
	        return date;
	    }

	    public synchronized Date getDate(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        Date d = null;
	        if(datum != null)
	            d = datum.dateValue();
	        return d;
	    }

	    public synchronized Date getDate(int i, Calendar calendar)
	        throws SQLException
	    {
	        return getDate(i);
	    }

	    public synchronized double getDouble(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        double d = 0.0D;
	        if(datum != null)
	            d = datum.doubleValue();
	        return d;
	    }

	    public synchronized int getFetchDirection()
	        throws SQLException
	    {
	        return ResultSet.FETCH_FORWARD;
	    }

	    public synchronized int getFetchSize()
	        throws SQLException
	    {
	        return resultSet.getFetchSize();
	    }

	    public synchronized float getFloat(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        float f = 0.0F;
	        if(datum != null)
	            f = datum.floatValue();
	        return f;
	    }

	    public synchronized int getInt(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        int j = 0;
	        if(datum != null)
	            j = datum.intValue();
	        return j;
	    }

	    /**
	     * Fetched once from the source and kept in metaData until close clears it.
	     */
	    private ResultSetMetaData getColumnMetaData()
	        throws SQLException
	    {
	        if(metaData == null)
	            metaData = resultSet.getMetaData();
	        return metaData;
	    }

	    /**
	     * Forces the whole source into the cache the first time it is needed; later calls return
	     * the stored count.
	     */
	    private int getCachedRowCount()
	        throws SQLException
	    {
	        if(!fullyFetched)
	            fetchAllRows();
	        return cachedRowCount;
	    }

	    public synchronized long getLong(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        long l = 0L;
	        if(datum != null)
	            l = datum.longValue();
	        return l;
	    }

	    /**
	     * Returns a new metadata object on each call, built from the connection, the statement and
	     * the current column offset, rather than the source metadata kept in metaData.
	     */
	    public synchronized ResultSetMetaData getMetaData()
	        throws SQLException
	    {
	        return new ResultSetMetaDataImpl(connection, (StatementImpl) statement, columnOffset);
	    }

	    public synchronized OracleNumber getNumberDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        OracleNumber number = null;
	        if(datum != null)
	            if(datum instanceof OracleNumber)
	                number = (OracleNumber)datum;
	            else
	                DbError.raiseError(4, "getNUMBER");
	        return number;
	    }

	    /**
	     * Uses the connection's type map for the conversion of struct values.
	     */
	    public synchronized Object getObject(int i)
	        throws SQLException
	    {
	        return getObject(i, connection.getTypeMap());
	    }

	    /**
	     * Struct values are converted with the given map; every other Datum uses its own toJdbc
	     * conversion.
	     */
	    public synchronized Object getObject(int i, Map map)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        Object obj = null;
	        if(datum != null)
	            if(datum instanceof StructDatum)
	            {
	                StructDatum struct = (StructDatum)datum;
	                obj = struct.toJdbcObject(map);
	            } else
	            {
	                obj = datum.toJdbc();
	            }
	        return obj;
	    }

	    /**
	     * Read path for the typed getters: raises error 11 without a current row and error 3 when
	     * i is outside 1 to getColumnCount, then reads cache column i + columnOffset. Example:
	     * with offset 1, getInt(2) reads cache column 3.
	     */
	    public synchronized Datum getColumnDatum(int i)
	        throws SQLException
	    {
	        if(debug)
	            System.out.println((new StringBuffer()).append("rownum = ").append(currentRow).append(" ").append(i).toString());
	        // Reset first, so that when a check below raises, a later wasNull raises error 24
	        // instead of reporting a stale result.
	        lastWasNull = -1;
	        if(!hasRow(currentRow))
	            DbError.raise(11);
	        if(i < 1 || i > getColumnCount())
	            DbError.raise(3);
	        Datum datum = null;
	        datum = getCachedDatum(currentRow, i + columnOffset);
	        lastWasNull = datum != null ? 0 : 1;
	        return datum;
	    }

	    public synchronized RawValue getRawDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        RawValue raw = null;
	        if(datum != null)
	            if(datum instanceof RawValue)
	                raw = (RawValue)datum;
	            else
	                DbError.raiseError(4, "getRAW");
	        return raw;
	    }

	    public synchronized RefValue getRefDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        RefValue ref = null;
	        if(datum != null)
	            if(datum instanceof RefValue)
	                ref = (RefValue)datum;
	            else
	                DbError.raiseError(4, "getREF");
	        return ref;
	    }

	    public synchronized RowIdLocator getRowIdDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        RowIdLocator rowid = null;
	        if(datum != null)
	            if(datum instanceof RowIdLocator)
	                rowid = (RowIdLocator)datum;
	            else
	                DbError.raiseError(4, "getROWID");
	        return rowid;
	    }

	    public synchronized Ref getRef(int i)
	        throws SQLException
	    {
	        return getRefDatum(i);
	    }

	    public synchronized ResultSet getResultSet()
	    {
	        return resultSet;
	    }

	    /**
	     * Returns 0 before the first row or after the last; deciding may read the source up to
	     * currentRow.
	     */
	    public synchronized int getRow()
	        throws SQLException
	    {
	        return hasRow(currentRow) ? currentRow : 0;
	    }

	    public synchronized StructDatum getStructDatum(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        StructDatum struct = null;
	        if(datum != null)
	            if(datum instanceof StructDatum)
	                struct = (StructDatum)datum;
	            else
	                DbError.raiseError(4, "getSTRUCT");
	        return struct;
	    }

	    /**
	     * Reads the value as a long and raises error 26 outside the short range. Example: 40000
	     * raises, while -32768 is returned unchanged.
	     */
	    public synchronized short getShort(int i)
	        throws SQLException
	    {
	        long l = getLong(i);
	        if(l > 32767L || l < -32768L)
	            DbError.raiseError(26, "getShort");
	        return (short)l;
	    }

	    public synchronized Statement getStatement()
	        throws SQLException
	    {
	        return (Statement) statement;
	    }

	    public synchronized String getString(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        String s = null;
	        if(datum != null)
	            s = datum.stringValue();
	        return s;
	    }

	    public synchronized Time getTime(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        Time t = null;
	        if(datum != null)
	            t = datum.timeValue();
	        return t;
	    }

	    public synchronized Time getTime(int i, Calendar calendar)
	        throws SQLException
	    {
	        return getTime(i);
	    }

	    public synchronized Timestamp getTimestamp(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        Timestamp timestamp = null;
	        if(datum != null)
	            timestamp = datum.timestampValue();
	        return timestamp;
	    }

	    public synchronized Timestamp getTimestamp(int i, Calendar calendar)
	        throws SQLException
	    {
	        return getTimestamp(i);
	    }

	    public int getType()
	        throws SQLException
	    {
	        return type;
	    }

	    /**
	     * Raw and character cells are wrapped by the connection's conversion with different mode
	     * arguments; other Datum types raise error 4.
	     */
	    public synchronized InputStream getUnicodeStream(int i)
	        throws SQLException
	    {
	        Datum datum = getColumnDatum(i);
	        InputStream inputstream = null;
	        if(datum != null)
	        {
	            DBConversion dbconversion = connection.conversion;
	            byte bytes[] = datum.getBytes();
	            if(datum instanceof RawValue)
	                inputstream = dbconversion.wrapInputStream(new ByteArrayInputStream(bytes), 3);
	            else
	            if(datum instanceof CharValue)
	                inputstream = dbconversion.wrapInputStream(new ByteArrayInputStream(bytes), 1);
	            else
	                DbError.raiseError(4, "getUnicodeStream");
	        }
	        return inputstream;
	    }

	    // Collects the ROWIDs of up to j cached rows starting at row i
	    private int prefetchRows(int i, int j, int k)
	        throws SQLException
	    {
	        // FETCH_REVERSE walks toward lower row numbers, and any other direction walks upward.
	        int step = k != ResultSet.FETCH_REVERSE ? 1 : -1;
	        int count;
	        if(rowIds == null)
	            rowIds = new Vector(10);
	        else
	            rowIds.removeAllElements();
	        // Stops after j ROWIDs or at the first row that does not exist; hasRow may pull more
	        // rows from the source. Cache column 1 is read without the offset. Example: with 7
	        // rows, prefetchRows(5, 10, FETCH_FORWARD) collects rows 5 to 7 and returns 3.
	        for(count = 0; count < j && hasRow(i + count * step); count++)
	            rowIds.addElement(getCachedDatum(i + count * step, 1));

	        return count;
	    }

	    /**
	     * True only at a positive position that has no row; a large currentRow makes this read the
	     * source up to that row.
	     */
	    public synchronized boolean isAfterLast()
	        throws SQLException
	    {
	        return !isEmptyResult() && currentRow > 0 && !hasRow(currentRow);
	    }

	    public synchronized boolean isBeforeFirst()
	        throws SQLException
	    {
	        return !isEmptyResult() && currentRow < 1;
	    }

	    /**
	     * Cheap when rows are already cached or the source is exhausted; otherwise reads at most
	     * row 1 to decide.
	     */
	    private boolean isEmptyResult()
	        throws SQLException
	    {
	        if(cachedRowCount != 0)
	            return false;
	        if(cachedRowCount == 0 && fullyFetched)
	            return true;
	        else
	            return !hasRow(1);
	    }

	    public synchronized boolean isFirst()
	        throws SQLException
	    {
	        return currentRow == 1;
	    }

	    /**
	     * Needs row currentRow + 1 to be absent, so it may read one more row from the source.
	     */
	    public synchronized boolean isLast()
	        throws SQLException
	    {
	        return !isEmptyResult() && hasRow(currentRow) && !hasRow(currentRow + 1);
	    }

	    /**
	     * Example: with 3 rows cached, hasRow(2) answers from the cache, hasRow(0) is false
	     * without reading, and hasRow(5) reads on through cacheRowsTo.
	     */
	    public boolean hasRow(int i)
	        throws SQLException
	    {
	        if(i > 0 && i <= cachedRowCount)
	            return true;
	        if(i <= 0)
	            return false;
	        else
	            return cacheRowsTo(i);
	    }

	    /**
	     * Reads every remaining row and moves to the final one.
	     */
	    public synchronized boolean last()
	        throws SQLException
	    {
	        if(isEmptyResult())
	        {
	            return false;
	        } else
	        {
	            currentRow = getCachedRowCount();
	            return hasRow(currentRow);
	        }
	    }

	    /**
	     * True for every type but TYPE_FORWARD_ONLY, except TYPE_SCROLL_INSENSITIVE with
	     * CONCUR_READ_ONLY; supportsRefetch applies the same test.
	     */
	    public static boolean supportsUpdates(int i, int j)
	    {
	        return i != ResultSet.TYPE_FORWARD_ONLY && (i != ResultSet.TYPE_SCROLL_INSENSITIVE || j != ResultSet.CONCUR_READ_ONLY);
	    }

	    /**
	     * False only for TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE when combined with
	     * CONCUR_READ_ONLY; unlike supportsUpdates, it is true for TYPE_FORWARD_ONLY with any
	     * other concurrency.
	     */
	    public static boolean isReadOnlyType(int i, int j)
	    {
	        return (i != ResultSet.TYPE_FORWARD_ONLY || j != ResultSet.CONCUR_READ_ONLY) && (i != ResultSet.TYPE_SCROLL_INSENSITIVE || j != ResultSet.CONCUR_READ_ONLY);
	    }

	    /**
	     * From before the first row, 0 or less, it goes to row 1; otherwise it advances by one and
	     * reads that row from the source if needed.
	     */
	    public synchronized boolean next()
	        throws SQLException
	    {
	        if(isEmptyResult())
	            return false;
	        if(currentRow < 1)
	            currentRow = 1;
	        else
	            currentRow++;
	        return hasRow(currentRow);
	    }

	    /**
	     * Binds the original statement's parameters first, using item 0 of each, then the first i
	     * ROWIDs from rowIds after them. Example: with 2 original parameters and 3 ROWIDs, the
	     * ROWIDs go to positions 3, 4 and 5.
	     */
	    private void bindSubQueryParams(StatementBinder statementbinder, int i)
	        throws SQLException
	    {
	        int j = 0;
	        ParamSet binds = statement.getBinds();
	        if(binds != null)
	        {
	            j = binds.types.length;
	            for(int k = 0; k < j; k++)
	            {
	                statementbinder.bindParam(k, binds.getType(k).type, binds.getItem(k, 0).stream);
	            }

	        }
	        if(debug)
	            System.out.println((new StringBuffer()).append("numSubQueryBinds = ").append(j).toString());
	        for(int l = 0; l < i; l++)
	            statementbinder.bindRowId(j + l + 1, (RowIdLocator)rowIds.elementAt(l));

	    }

	    // Re-selects the cached rows by their ROWIDs
	    private StatementBinder buildRefetchStatement(int i)
	        throws SQLException
	    {
	        // The query needs at least one ROWID placeholder, so a count below 1 raises error 68.
	        if(i < 1)
	            DbError.raise(68);
	        StringBuffer stringbuffer = new StringBuffer();
	        // Uses AND when the word WHERE appears anywhere in the statement's SQL, in any case,
	        // and otherwise starts a WHERE. Example: "SELECT ROWID, a FROM t" with i = 3 becomes
	        // "SELECT ROWID, a FROM t WHERE ( ROWID = ? OR rowid = ? OR rowid = ? )".
	        if(statement.getOriginalSql().toUpperCase().indexOf("WHERE") == -1)
	        {
	            stringbuffer.append(statement.getOriginalSql());
	            stringbuffer.append(" WHERE ( ROWID = ?");
	        } else
	        {
	            stringbuffer.append(statement.getOriginalSql());
	            stringbuffer.append(" AND ( rowid = ?");
	        }
	        for(int j = 0; j < i - 1; j++)
	            stringbuffer.append(" OR rowid = ?");

	        stringbuffer.append(" )");
	        if(debug)
	            System.out.println((new StringBuffer()).append("refetch sql = ").append(stringbuffer.toString()).toString());
	        // Cast to StatementBinder so that fetchRows can bind through bindParam and bindRowId.
	        return (StatementBinder) connection.prepareStatement(stringbuffer.toString());
	    }

	    /**
	     * From after the last row it moves to the last row, which reads the whole source; from row
	     * 1 it moves to 0 and returns false.
	     */
	    public synchronized boolean previous()
	        throws SQLException
	    {
	        if(isEmptyResult())
	            return false;
	        if(isAfterLast())
	            currentRow = getCachedRowCount();
	        else
	            currentRow--;
	        return hasRow(currentRow);
	    }

	    private void cacheValue(int i, int j, Object obj)
	        throws SQLException
	    {
	        try
	        {
	            rowCache.setValue(i, j, obj);
	        }
	        catch(IOException e)
	        {
	            DbError.raiseIo(e);
	        }
	    }

	    /**
	     * Allowed only when isReadOnlyType holds (error 23 otherwise) and there is a current row
	     * (error 82 otherwise). Re-fetches up to getFetchSize rows starting at currentRow in the
	     * direction getFetchDirection reports, which is FETCH_FORWARD. Any SQLException from the
	     * re-fetch is wrapped as error 90.
	     */
	    public void refreshRow()
	        throws SQLException
	    {
	        if(!isReadOnlyType(type, concurrency))
	            DbError.raiseError(23, "refreshRow");
	        if(hasRow(currentRow))
	        {
	            int direction = getFetchDirection();
	            try
	            {
	                fetchRows(currentRow, getFetchSize(), direction);
	            }
	            catch(SQLException e)
	            {
	                DbError.raiseChained(e, 90, "Unsupported syntax for refreshRow()");
	            }
	        }
	        else
	            DbError.raiseWithContext(82, "refreshRow");
	    }

	    /**
	     * Gathers ROWIDs with prefetchRows, runs the ROWID query and copies its rows into the
	     * cache; returns how many ROWIDs were used, and 0 means no query ran.
	     */
	    public synchronized int fetchRows(int i, int j, int k)
	        throws SQLException
	    {
	        ResultSetBase resultsetbase = null;
	        int l = 0;
	        l = prefetchRows(i, j, k);
	        try
	        {
	            if(l > 0)
	            {
	                // The SQL has one placeholder per ROWID, so a different count needs a new
	                // statement, and the old one is closed first.
	                if(l != refetchRowCount)
	                {
	                    if(refetchStatement != null)
	                        refetchStatement.close();
	                    refetchStatement = buildRefetchStatement(l);
	                    refetchRowCount = l;
	                }
	                bindSubQueryParams(refetchStatement, l);
	                resultsetbase = (ResultSetBase)refetchStatement.executeQuery();
	                matchRefetchedRows(resultsetbase, i, l, k);
	            }
	        }
	        finally
	        {
	            // Closed even when binding, executing or matching throws.
	            if(resultsetbase != null)
	                resultsetbase.close();
	        }
	        return l;
	    }

	    /**
	     * Raises error 82 without a current row. The new position may fall before the first row or
	     * after the last, and then the call returns false.
	     */
	    public synchronized boolean relative(int i)
	        throws SQLException
	    {
	        if(isEmptyResult())
	            return false;
	        if(hasRow(currentRow))
	        {
	            currentRow += i;
	            return hasRow(currentRow);
	        } else
	        {
	            DbError.raiseWithContext(82, "relative");
	            return false;
	        }
	    }

	    private void removeCachedRow(int i)
	        throws SQLException
	    {
	        try
	        {
	            rowCache.removeRow(i);
	        }
	        catch(IOException e)
	        {
	            DbError.raiseIo(e);
	        }
	    }

	    /**
	     * Removes row i from the cache, so later rows move down one number, and returns 1; returns
	     * 0 when the row does not exist. The source is not touched.
	     */
	    public synchronized int deleteRow(int i)
	        throws SQLException
	    {
	        if(isEmptyResult() || !hasRow(i))
	        {
	            return 0;
	        } else
	        {
	            removeCachedRow(i);
	            cachedRowCount--;
	            // Keeps the cursor on the same data when an earlier row is removed. Example: at
	            // row 5, deleting row 3 moves currentRow to 4; deleting row 5 itself also gives 4,
	            // which is now the row before it.
	            if(i <= currentRow)
	                currentRow--;
	            return 1;
	        }
	    }

	    public synchronized void clearColumnOffset()
	    {
	        // After this, user column numbers map straight to cache columns, as when columnOffset
	        // starts at 0.
	        columnOffset = 0;
	    }

	    // Writes each refetched row back into the cached row with the same ROWID
	    private void matchRefetchedRows(ResultSetBase resultsetbase, int i, int j, int k)
	        throws SQLException
	    {
	        int step = k != ResultSet.FETCH_REVERSE ? 1 : -1;
	        while (resultsetbase.next())
	        {
	        	RowIdLocator rowId = resultsetbase.getHandleValue(1);
	            boolean flag = false;
	            int row;
	            // Going forward, compares the refetched ROWID with cache column 1 of rows i to i +
	            // j - 1; a refetched row with no match is skipped. Example: i = 5 and j = 3
	            // compare rows 5, 6 and 7.
	            for(row = i; !flag && row < i + j * step;)
	            {
	                if(((RowIdLocator)getCachedDatum(row, 1)).stringValue().equals(rowId.stringValue()))
	                    flag = true;
	                else
	                    row += step;
	            }

	            if(flag)
	            {
	                // Columns 1 to getColumnCount() of the refetched row replace the same-numbered
	                // cache columns of the matched row.
	                for(int col = 0; col < getColumnCount(); col++)
	                    cacheValue(row, col + 1, resultsetbase.getMarkerValue(col + 1));

	            }
	        }

	    }

	    /**
	     * FETCH_FORWARD is stored silently; FETCH_REVERSE and FETCH_UNKNOWN are stored with
	     * warning 87 added; any other value raises error 68.
	     */
	    public synchronized void setFetchDirection(int i)
	        throws SQLException
	    {
	        if(i == ResultSet.FETCH_FORWARD)
	            fetchDirection = i;
	        else
	        if(i != ResultSet.FETCH_REVERSE && i != ResultSet.FETCH_UNKNOWN)
	            DbError.raiseWithContext(68, "setFetchDirection");
	        else
	        {
	            fetchDirection = i;
	            super.warnings = DbError.addWarning(super.warnings, 87);
	        }
	    }

	    public synchronized void setFetchSize(int i)
	        throws SQLException
	    {
	        // Passed straight to the source; refreshRow reads it back as the number of rows to
	        // re-fetch.
	        resultSet.setFetchSize(i);
	    }

	    public static boolean supportsRefetch(int i, int j)
	    {
	        return i != ResultSet.TYPE_FORWARD_ONLY && (i != ResultSet.TYPE_SCROLL_INSENSITIVE || j != ResultSet.CONCUR_READ_ONLY);
	    }

	    /**
	     * Reports on the last getColumnDatum call; before any read, or after a read whose checks
	     * raised, it raises error 24.
	     */
	    public synchronized boolean wasNull()
	        throws SQLException
	    {
	        if(lastWasNull == -1)
	            DbError.raise(24);
	        return lastWasNull == 1;
	    }

	    /** close() lets go of the statement, so a closed cursor has none. */
	    public boolean isClosed() {
	        return statement == null;
	    }

	    // The getters under the names the result set base declares them by.
	    public BlobLocator getBinaryValue(int i) throws SQLException {
	        return getBlobDatum(i);
	    }

	    public ClobLocator getDataValue(int i) throws SQLException {
	        return getClobDatum(i);
	    }

	    public RowIdLocator getHandleValue(int i) throws SQLException {
	        return getRowIdDatum(i);
	    }

	    public RawValue getLinkValue(int i) throws SQLException {
	        return getRawDatum(i);
	    }

	    public CharValue getLobValue(int i) throws SQLException {
	        return getCharDatum(i);
	    }

	    public Datum getMarkerValue(int i) throws SQLException {
	        return getColumnDatum(i);
	    }

	    public ResultSet getNestedResult(int i) throws SQLException {
	        return getCursor(i);
	    }

	    public OracleNumber getRawValue(int i) throws SQLException {
	        return getNumberDatum(i);
	    }

	    public StructDatum getRowIdValue(int i) throws SQLException {
	        return getStructDatum(i);
	    }

	    public DateValue getSqlValue(int i) throws SQLException {
	        return getDateDatum(i);
	    }

	    public BfileLocator getStreamValue(int i) throws SQLException {
	        return getBfileDatum(i);
	    }

	    public BfileLocator getTextValue(int i) throws SQLException {
	        return getBfileDatum(i);
	    }

	    public RefValue getUrlValue(int i) throws SQLException {
	        return getRefDatum(i);
	    }

	    /**
	     * Delegates to getArrayDatum, so a non-null cell that is not a StructImpl raises error 4.
	     */
	    public StructImpl getValue(int i) throws SQLException {
	        return getArrayDatum(i);
	    }

	    public CustomDatum getMappedValue(int i, CustomDatumFactory factory) throws SQLException {
	        return getMappedDatum(i, factory);
	    }
}
