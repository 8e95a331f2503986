package unnamed;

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
import java.util.Calendar;
import java.util.Map;
import java.io.IOException;

/**
 * The forward-only, read-only result set of a statement: the rows come from the statement's
 * cursor a fetch at a time, and each column is read through the statement's getters.
 */
public class RowResultSet extends AbstractResultSet {
    public DbConnection connection;
    public StatementImpl statement;
    public boolean closed;
    private int row;
    private boolean exhausted;

    public RowResultSet(DbConnection connection, StatementImpl statement) {
        this.connection = connection;
        this.statement = statement;
    }

    /**
     * Moves to the next row of the fetched rows, fetching the next rows from the server once
     * they are used up. finishFetch sets the statement's moreRows once a fetch brought fewer rows
     * than asked, so no fetch follows that one.
     */
    private boolean nextRow() throws SQLException {
        if (closed)
            DbError.raise(11);
        if (exhausted)
            return false;
        statement.closeLobStream();
        if (statement.currentRow + 1 < statement.validRows) {
            statement.currentRow++;
            row++;
            return true;
        }
        if (statement.moreRows || statement.validRows <= 0) {
            exhausted = true;
            return false;
        }
        try {
            connection.ensureOpen();
            statement.validRows = connection.protocol.writeRows(statement.cursorHandle,
                    statement.defines.types, statement.defines.data, statement.rowPrefetch);
        } catch (IOException e) {
            DbError.raiseIo(e);
        }
        statement.finishFetch();
        statement.currentRow = 0;
        if (statement.validRows <= 0) {
            exhausted = true;
            return false;
        }
        row++;
        return true;
    }

    /** Lets go of the rows; the statement makes a new result set for its next execute. */
    public void release() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beforeFirst() throws SQLException {
        DbError.raise(82, "beforeFirst");
    }

    public void afterLast() throws SQLException {
        DbError.raise(82, "afterLast");
    }

    public boolean next() throws SQLException {
        return nextRow();
    }

    public boolean first() throws SQLException {
        DbError.raise(82, "first");
        return false;
    }

    public boolean last() throws SQLException {
        DbError.raise(82, "last");
        return false;
    }

    public boolean absolute(int x) throws SQLException {
        DbError.raise(82, "absolute");
        return false;
    }

    public boolean relative(int x) throws SQLException {
        DbError.raise(82, "relative");
        return false;
    }

    public boolean isAfterLast() throws SQLException {
        return exhausted && row > 0;
    }

    public boolean isBeforeFirst() throws SQLException {
        return row == 0 && !exhausted;
    }

    public boolean isFirst() throws SQLException {
        return row == 1;
    }

    public boolean isLast() throws SQLException {
        DbError.raise(82, "isLast");
        return false;
    }

    public boolean previous() throws SQLException {
        DbError.raise(82, "previous");
        return false;
    }

    public void setFetchDirection(int x) throws SQLException {
        if (x != FETCH_FORWARD)
            DbError.raise(68, "setFetchDirection");
    }

    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    public void setFetchSize(int x) throws SQLException {
        statement.setFetchSize(x);
    }

    public int getFetchSize() throws SQLException {
        return statement.getFetchSize();
    }

    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            statement.closeLobStream();
        }
    }

    public int getType() throws SQLException {
        return TYPE_FORWARD_ONLY;
    }

    public StructImpl getValue(int i) throws SQLException {
        return statement.getStructValue(true, i);
    }

    public Array getArray(int i) throws SQLException {
        return statement.getStructValue(true, i);
    }

    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
        return statement.getAsciiStreamValue(true, columnIndex);
    }

    public BfileLocator getStreamValue(int i) throws SQLException {
        return statement.getBFILEValue(true, i);
    }

    public BlobLocator getBinaryValue(int i) throws SQLException {
        return statement.getBLOBValue(true, i);
    }

    public BfileLocator getTextValue(int i) throws SQLException {
        return statement.getBFILEValue(true, i);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        return statement.getBigDecimalValue(true, i, statement.getZeroValue(true, i));
    }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        return statement.getBigDecimalValue(true, i, scale);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return statement.getBinaryStreamValue(true, columnIndex);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return statement.getBLOBValue(true, columnIndex);
    }

    public boolean getBoolean(int i) throws SQLException {
        return statement.getBooleanValue(true, i);
    }

    public byte getByte(int i) throws SQLException {
        return statement.getByteValue(true, i);
    }

    public byte[] getBytes(int i) throws SQLException {
        return statement.getBytesValue(true, i);
    }

    public CharValue getLobValue(int i) throws SQLException {
        return statement.getCHARValue(true, i);
    }

    public ClobLocator getDataValue(int i) throws SQLException {
        return statement.getCLOBValue(true, i);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return statement.getCharacterStreamValue(true, columnIndex);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return statement.getCLOBValue(true, columnIndex);
    }

    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    public java.sql.ResultSet getNestedResult(int colIdx) throws SQLException {
        return statement.getCursorValue(true, colIdx);
    }

    public CustomDatum getMappedValue(int i, CustomDatumFactory cdf) throws SQLException {
        return statement.getCustomDatumValue(true, i, cdf);
    }

    public DateValue getSqlValue(int i) throws SQLException {
        return statement.getDATEValue(true, i);
    }

    public Date getDate(int i) throws SQLException {
        return statement.getDateValue(true, i);
    }

    public java.sql.Date getDate(int i, Calendar cal) throws SQLException {
        return statement.getDateValue(true, i);
    }

    public double getDouble(int i) throws SQLException {
        return statement.getDoubleValue(true, i);
    }

    public float getFloat(int i) throws SQLException {
        return statement.getFloatValue(true, i);
    }

    public int getInt(int colIdx) throws SQLException {
        return statement.getIntValue(true, colIdx);
    }

    public long getLong(int columnIndex) throws SQLException {
        return statement.getLongValue(true, columnIndex);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return new ResultSetMetaDataImpl(connection, statement, 0);
    }

    public OracleNumber getRawValue(int i) throws SQLException {
        return statement.getNUMBERValue(true, i);
    }

    public Object getObject(int i) throws SQLException {
        return statement.getObjectValue(true, i, null);
    }

    public Object getObject(int i, Map map) throws SQLException {
        return statement.getObjectValue(true, i, map);
    }

    public Datum getMarkerValue(int i) throws SQLException {
        return statement.getOracleObjectValue(true, i);
    }

    public RawValue getLinkValue(int i) throws SQLException {
        return statement.getRawValue(true, i);
    }

    public RefValue getUrlValue(int i) throws SQLException {
        return statement.getREFValue(true, i);
    }

    public RowIdLocator getHandleValue(int i) throws SQLException {
        return statement.getROWIDValue(true, i);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return statement.getREFValue(true, columnIndex);
    }

    public int getRow() throws SQLException {
        return row;
    }

    public StructDatum getRowIdValue(int i) throws SQLException {
        return statement.getNamedStructValue(true, i);
    }

    public short getShort(int i) throws SQLException {
        return statement.getShortValue(true, i);
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    public String getString(int i) throws SQLException {
        return statement.getStringValue(true, i);
    }

    public Time getTime(int i) throws SQLException {
        return statement.getTimeValue(true, i);
    }

    public Time getTime(int i, Calendar cal) throws SQLException {
        return statement.getTimeValue(true, i);
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        return statement.getTimestampValue(true, i);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return statement.getTimestampValue(true, columnIndex);
    }

    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return statement.getUnicodeStreamValue(true, columnIndex);
    }

    public boolean wasNull() throws SQLException {
        return statement.isNullLast();
    }

    public int findColumn(String colName) throws SQLException {
        return statement.findColumnIndex(colName);
    }

    public void refreshRow() throws SQLException {
        DbError.raise(23, "refreshRow on a read-only result set");
    }

}
