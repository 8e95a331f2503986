/*
 * Declares an abstract JDBC ResultSet in which each column read and write has an abstract index
 * form for subclasses and a name form implemented here. Each name form calls findColumn to turn
 * the column name into an index and passes its other arguments unchanged to the matching index
 * form. Subclasses therefore supply cursor movement, findColumn and the index-based reads and
 * writes, and get the name-based API without writing more code. Besides the standard JDBC types,
 * it declares paired get and set methods for several extra value types. A failure in findColumn
 * surfaces as SQLException before any index method runs.
 */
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
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Being abstract, a concrete subclass must implement every abstract method here as well as
 * whatever java.sql.ResultSet requires that this class does not declare.
 */
public abstract class ResultSetBase implements ResultSet
{
  final public static boolean DEBUG = false;
/****** Constants ****** */
  /** Internal constant used to specify the fetch direction that is suggested to the driver */
  final public static int FETCH_FORWARD    = 1000;
  /** Internal constant used to specify the fetch direction that is suggested to the driver */
  final public static int FETCH_REVERSE    = 1001;
  /** Internal constant used to specify the fetch direction that is suggested to the driver */
  final public static int FETCH_UNKNOWN    = 1002;

  /** Internal constant used to specify the type of this result-set */
  final public static int TYPE_FORWARD_ONLY        = 1003;
  /** Internal constant used to specify the type of this result-set */
  final public static int TYPE_SCROLL_INSENSITIVE  = 1004;
  /** Internal constant used to specify the type of this result-set */
  final public static int TYPE_SCROLL_SENSITIVE    = 1005;

  /** Internal constant to specify that the result set cannot be updated */
  final public static int CONCUR_READ_ONLY         = 1007;
  /** Internal constant to specify that the result set can be updated */
  final public static int CONCUR_UPDATABLE         = 1008;


/** ****** Methods ****** */
  public abstract void beforeFirst() throws SQLException;
  public abstract void afterLast() throws SQLException;
  /**
   * Cursor movement is left wholly to subclasses; the name-based methods below never move the
   * cursor, they only read or write a column of the current row.
   */
  public abstract boolean next() throws SQLException;
  public abstract boolean first() throws SQLException;
  public abstract boolean last() throws SQLException;
  /**
   * By the JDBC contract a positive argument counts rows from the start and a negative one from
   * the end, so -1 means the last row.
   */
  public abstract boolean absolute(int x) throws SQLException;
  /**
   * Moves by an offset from the current row: 0 leaves the cursor in place and a negative offset
   * moves backward.
   */
  public abstract boolean relative(int x) throws SQLException;
  public abstract boolean isAfterLast() throws SQLException;
  public abstract boolean isBeforeFirst() throws SQLException;
  public abstract boolean isFirst() throws SQLException;
  public abstract boolean isLast() throws SQLException;
  public abstract boolean previous() throws SQLException;
  /**
   * Takes one of the FETCH_ constants, whose values 1000 to 1002 equal those in
   * java.sql.ResultSet, so either set of names passes the same number.
   */
  public abstract void setFetchDirection(int x) throws SQLException;
  public abstract int getFetchDirection() throws SQLException;
  public abstract void setFetchSize(int x) throws SQLException;
  public abstract int getFetchSize() throws SQLException;
  public abstract void close() throws SQLException;
  /**
   * Expected to return one of the TYPE_ constants, numbered 1003 to 1005 as in java.sql.ResultSet.
   */
  public abstract int getType() throws SQLException;
  /**
   * Index-based structured value. The name-based form below routes through it.
   */
  public abstract StructImpl getValue(int i) throws SQLException;

  /**
   * A name that findColumn cannot resolve ends the call with its SQLException, and the index form
   * is never reached.
   */
  public StructImpl getValue(String colName) throws SQLException
  {
    return getValue(findColumn(colName));
  }

  public abstract Array getArray(int i) throws SQLException;

  /**
   * Delegates to getArray(int), so a lookup by name returns the same value as a lookup by index.
   */
  public Array getArray(String colName) throws SQLException
  {
    return getArray(findColumn(colName));
  }

  public abstract java.io.InputStream getAsciiStream(int columnIndex) throws SQLException;

  public java.io.InputStream getAsciiStream(String columnName) throws SQLException
  {
    // The name is resolved on every call; code that reads one column across many rows can call
    // findColumn once and then use the index form.
    return (getAsciiStream(findColumn(columnName)));
  }

  public abstract BfileLocator getStreamValue(int i) throws SQLException;

  /**
   * getStreamValue and getTextValue both yield a BfileLocator but route to separate abstract
   * methods, so the method called decides which subclass implementation reads the column.
   */
  public BfileLocator getStreamValue(String colName) throws SQLException
  {
    return getStreamValue(findColumn(colName));
  }

  public abstract BlobLocator getBinaryValue(int i) throws SQLException;

  public BlobLocator getBinaryValue(String colName) throws SQLException
  {
    return getBinaryValue(findColumn(colName));
  }

  public abstract BfileLocator getTextValue(int i) throws SQLException;

  public BfileLocator getTextValue(String colName) throws SQLException
  {
    return getTextValue(findColumn(colName));
  }

  public abstract BigDecimal getBigDecimal(int i) throws SQLException;

  /**
   * The name form below hands the scale on untouched; what is done with it is up to the subclass.
   */
  public abstract BigDecimal getBigDecimal(int i, int scale) throws SQLException;

  public BigDecimal getBigDecimal(String colName) throws SQLException
  {
    return getBigDecimal(findColumn(colName));
  }

  public BigDecimal getBigDecimal(String colName, int scale) throws SQLException
  {
    return getBigDecimal(findColumn(colName), scale);
  }

  public abstract InputStream getBinaryStream(int columnIndex) throws SQLException;

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    return getBinaryStream(findColumn(columnName));
  }

  public abstract Blob getBlob(int columnIndex) throws SQLException;

  public Blob getBlob(String columnName) throws SQLException
  {
    return getBlob(findColumn(columnName));
  }

  /**
   * A primitive getter cannot return null, so by JDBC convention wasNull, called afterwards, tells
   * whether the column held SQL NULL; this name form makes exactly one index read, which keeps
   * that check valid.
   */
  public abstract boolean getBoolean(int i) throws SQLException;

  public boolean getBoolean(String colName) throws SQLException
  {
    return getBoolean(findColumn(colName));
  }

  public abstract byte getByte(int i) throws SQLException;

  public byte getByte(String colName) throws SQLException
  {
    return getByte(findColumn(colName));
  }

  public abstract byte[] getBytes(int i) throws SQLException;

  public byte[] getBytes(String colName) throws SQLException
  {
    return getBytes(findColumn(colName));
  }

  public abstract CharValue getLobValue(int i) throws SQLException;

  public CharValue getLobValue(String colName) throws SQLException
  {
    return getLobValue(findColumn(colName));
  }

  public abstract ClobLocator getDataValue(int i) throws SQLException;

  public ClobLocator getDataValue(String colName) throws SQLException
  {
    return getDataValue(findColumn(colName));
  }

  /**
   * Returns a whole ResultSet for one column of the current row; the name form adds only the
   * findColumn lookup.
   */
  public  ResultSet getNestedResult(String colName) throws SQLException {
	return getNestedResult(findColumn(colName));
  }

  public abstract Reader getCharacterStream(int columnIndex) throws SQLException;
  public Reader getCharacterStream(String columnName) throws SQLException
  {
    return (getCharacterStream(findColumn(columnName)));
  }

  public abstract Clob getClob(int columnIndex) throws SQLException;
  public Clob getClob(String columnName) throws SQLException
  {
  	return getClob(findColumn(columnName));
  }
  public abstract String getCursorName() throws SQLException;

  /**
   * Expected to return CONCUR_READ_ONLY or CONCUR_UPDATABLE, 1007 and 1008 as in
   * java.sql.ResultSet; the update methods below are meant for result sets that report
   * CONCUR_UPDATABLE.
   */
  public abstract int getConcurrency() throws SQLException;
  
  public abstract java.sql.ResultSet getNestedResult(int colIdx) throws SQLException;

  /**
   * The name form below forwards the factory as given, without checking it for null or using it.
   */
  public abstract CustomDatum getMappedValue(int i, CustomDatumFactory cdf) throws SQLException;

  public CustomDatum getMappedValue(String colName,CustomDatumFactory cdf) throws SQLException
  {
    return getMappedValue(findColumn(colName),cdf);
  }

  public abstract DateValue getSqlValue(int i) throws SQLException;

  public DateValue getSqlValue(String colName) throws SQLException
  {
    return getSqlValue(findColumn(colName));
  }

  public abstract Date getDate(int i) throws SQLException;

  /**
   * The Calendar is passed through as given; how it shapes the returned date is decided by the
   * subclass.
   */
  public abstract java.sql.Date getDate(int i, Calendar cal)throws SQLException;

  public Date getDate(String colName) throws SQLException
  {
  	return getDate(findColumn(colName));
  }

  public java.sql.Date getDate(String colName, Calendar cal)throws SQLException
  {
    return getDate(findColumn(colName),cal);
  }

  public abstract double getDouble(int i) throws SQLException;

  public double getDouble(String colName) throws SQLException
  {
    return getDouble(findColumn(colName));
  }

  public abstract float getFloat(int i) throws SQLException;

  public float getFloat(String colName) throws SQLException
  {
    return getFloat(findColumn(colName));
  }

  public abstract int getInt(int colIdx) throws SQLException;

  public int getInt(String colName) throws SQLException
  {
    return getInt(findColumn(colName));
  }

  public abstract long getLong(int columnIndex)  throws SQLException;

  public long getLong(String columnName)  throws SQLException
  {
    return getLong(findColumn(columnName));
  }

  public abstract ResultSetMetaData getMetaData() throws SQLException;

  public abstract OracleNumber getRawValue(int i) throws SQLException;

  public OracleNumber getRawValue(String colName) throws SQLException
  {
    return getRawValue(findColumn(colName));
  }

  public abstract Object getObject(int i) throws SQLException;

  /**
   * The map is forwarded unchanged, as are the Calendar, scale and factory arguments elsewhere;
   * the overloads differ only in how the column is found.
   */
  public abstract Object getObject(int i, Map map) throws SQLException;

  public Object getObject(String colName) throws SQLException
  {
    return getObject(findColumn(colName));
  }

  public Object getObject(String colName, Map map) throws SQLException
  {
    return getObject(findColumn(colName),map);
  }

  public abstract Datum getMarkerValue(int i) throws SQLException;

  public Datum getMarkerValue(String colName) throws SQLException
  {
    return getMarkerValue(findColumn(colName));
  }

  public abstract RawValue getLinkValue(int i) throws SQLException;

  public RawValue getLinkValue(String colName) throws SQLException
  {
    return getLinkValue(findColumn(colName));
  }

  public abstract RefValue getUrlValue(int i) throws SQLException;

  public RefValue getUrlValue(String colName) throws SQLException
  {
    return getUrlValue(findColumn(colName));
  }

  public abstract RowIdLocator getHandleValue(int i) throws SQLException;

  public RowIdLocator getHandleValue(String colName) throws SQLException
  {
    return getHandleValue(findColumn(colName));
  }

  public abstract Ref getRef(int columnIndex) throws SQLException;

  public Ref getRef(String columnName)  throws SQLException
  {
    return getRef(findColumn(columnName));
  }

  public abstract int getRow() throws SQLException;

  public abstract StructDatum getRowIdValue(int i) throws SQLException;

  public StructDatum getRowIdValue(String colName) throws SQLException
  {
    return getRowIdValue(findColumn(colName));
  }

  public abstract short getShort(int i) throws SQLException;

  public short getShort(String colName) throws SQLException
  {
    return getShort(findColumn(colName));
  }

  public abstract Statement getStatement() throws SQLException;

  public abstract String getString(int i) throws SQLException;

  public String getString(String colName) throws SQLException
  {
    return getString(findColumn(colName));
  }

  public abstract Time getTime(int i) throws SQLException;

  public abstract Time getTime(int i, Calendar cal)throws SQLException;

  public Time getTime(String colName) throws SQLException
  {
    return getTime(findColumn(colName));
  }

  public Time getTime(String colName, Calendar cal)throws SQLException
  {
  	return getTime(findColumn(colName),cal);
  }

  public abstract Timestamp getTimestamp(int i) throws SQLException;

  public abstract Timestamp getTimestamp(int columnIndex, Calendar cal)throws SQLException;

  public Timestamp getTimestamp(String colName) throws SQLException
  {
    return getTimestamp(findColumn(colName));
  }

  public Timestamp getTimestamp(String colName,Calendar cal)throws SQLException
  {
    return getTimestamp(findColumn(colName),cal);
  }

  public abstract java.io.InputStream getUnicodeStream(int columnIndex)throws SQLException;


  public  java.io.InputStream getUnicodeStream(String columnName)throws SQLException
  {
    return getUnicodeStream(findColumn(columnName));
  }

  public   abstract SQLWarning getWarnings() throws SQLException;

  public abstract void clearWarnings() throws SQLException;

  /**
   * Reports on the most recent getter call, so it must come straight after that getter; another
   * read in between changes what it describes.
   */
  public     abstract boolean wasNull() throws SQLException;

  /**
   * After moveToInsertRow the update methods fill the insert row and insertRow stores it;
   * moveToCurrentRow goes back to the row the cursor was on before.
   */
  public abstract void moveToCurrentRow() throws SQLException;

  public abstract void moveToInsertRow() throws SQLException;

  /**
   * The single point where names become indexes. Every name-based method here calls it once and
   * uses the result unchecked, so it must return an index the index forms accept, 1 for the first
   * column by JDBC convention. For an unknown name it must throw SQLException rather than return a
   * number the index forms would fail on later.
   */
  public abstract int findColumn(String colName) throws SQLException;

// Update Methods

  public abstract void insertRow() throws SQLException;

  /**
   * Drops the changes that the update methods made to the current row, provided updateRow has not
   * run yet.
   */
  public abstract void cancelRowUpdates() throws SQLException;

  public abstract void deleteRow() throws SQLException;

  public abstract void refreshRow() throws SQLException;

  public abstract boolean rowDeleted() throws SQLException;

  public abstract boolean rowInserted() throws SQLException;

  public abstract boolean rowUpdated() throws SQLException;

  /**
   * Write methods mirror the read methods: each name form resolves the column in the same way and
   * passes the value on without conversion.
   */
  public abstract void setValue(int i, StructImpl v) throws SQLException;

  public void setValue(String colName, StructImpl v) throws SQLException
  {
    setValue(findColumn(colName),v);
  }

  public abstract void updateArray(int i, Array value) throws SQLException;

  public void updateArray(String colName, Array value)throws SQLException
  {
    updateArray(findColumn(colName),value);
  }

  /**
   * The length is the number of bytes the subclass should take from the stream; the name form
   * passes it without checking, so 0 or a negative value reaches the subclass as given.
   */
  public abstract void updateAsciiStream(int i,InputStream value, int length)  throws SQLException;

  public void updateAsciiStream(String colName,InputStream value, int length)  throws SQLException
  {
    updateAsciiStream(findColumn(colName),value, length);
  }

  public abstract void setTextValue(int i,BfileLocator value) throws SQLException;

  public void setTextValue(String colName,BfileLocator value) throws SQLException
  {
    setTextValue(findColumn(colName),value);
  }

  public abstract void setBinaryValue(int i, BlobLocator value) throws SQLException;

  public void setBinaryValue(String colName, BlobLocator value) throws SQLException
  {
    setBinaryValue(findColumn(colName),value);
  }

  public abstract void setStreamValue(int i,BfileLocator value) throws SQLException;

  public void setStreamValue(String colName,BfileLocator value) throws SQLException
  {
    setStreamValue(findColumn(colName),value);
  }

  public abstract void updateBigDecimal(int i,BigDecimal value) throws SQLException;

  public void updateBigDecimal(String colName,BigDecimal value)throws SQLException
  {
    updateBigDecimal(findColumn(colName),value);
  }

  public abstract void updateBinaryStream(int i,InputStream value, int length)
    throws SQLException;

  public void updateBinaryStream(String colName,InputStream value, int length)
    throws SQLException
  {
    updateBinaryStream(findColumn(colName),value, length);
  }

  public abstract void updateBlob(int i,Blob value)
    throws SQLException;

  public void updateBlob(String colName,Blob value)
    throws SQLException
  {
    updateBlob(findColumn(colName),value);
  }

  public abstract void updateBoolean(int i, boolean value) throws SQLException;

  public void updateBoolean(String colName, boolean value) throws SQLException
  {
    updateBoolean(findColumn(colName),value);
  }

  public abstract void updateByte(int i, byte value) throws SQLException;

  public void updateByte(String colName, byte value) throws SQLException
  {
    updateByte(findColumn(colName),value);
  }

  public abstract void updateBytes(int i, byte[] value)throws SQLException;

  public void updateBytes(String colName,byte[] value)throws SQLException
  {
    updateBytes(findColumn(colName),value);
  }

  public abstract void setLobValue(int i,CharValue value)  throws SQLException;

  public void setLobValue(String colName,CharValue value)  throws SQLException
  {
    setLobValue(findColumn(colName),value);
  }

  public abstract void setDataValue(int i, ClobLocator value)  throws SQLException;

  public void setDataValue(String colName, ClobLocator value)  throws SQLException
  {
    setDataValue(findColumn(colName),value);
  }

  /**
   * Here the length counts characters to read from the Reader, again passed on as given.
   */
  public abstract void updateCharacterStream(int i, Reader value, int length)  throws SQLException;

  public void updateCharacterStream(String colName, Reader value, int length)  throws SQLException
  {
    updateCharacterStream(findColumn(colName),value, length);
  }

  public abstract void updateClob(int i, Clob value)  throws SQLException;

  public void updateClob(String colName,Clob value)  throws SQLException
  {
    updateClob(findColumn(colName),value);
  }

  public abstract void setMappedValue(int i,CustomDatum value)  throws SQLException;

  public void setMappedValue(String colName,CustomDatum value)  throws SQLException
  {
    setMappedValue(findColumn(colName),value);
  }

  public abstract void setSqlValue(int i, DateValue value)  throws SQLException;

  public void setSqlValue(String colName, DateValue value)  throws SQLException
  {
    setSqlValue(findColumn(colName),value);
  }

  public abstract void updateDate(int i, Date value)  throws SQLException;

  public void updateDate(String colName,java.sql.Date value)  throws SQLException
  {
    updateDate(findColumn(colName),value);
  }

  public abstract void updateDouble(int i,double value)  throws SQLException;

  public void updateDouble(String colName,double value)  throws SQLException
  {
    updateDouble(findColumn(colName),value);
  }

  public abstract void updateFloat(int i,float value)  throws SQLException;

  public void updateFloat(String colName,float value)  throws SQLException
  {
    updateFloat(findColumn(colName),value);
  }

  public abstract void updateInt(int i, int value)  throws SQLException;

  public void updateInt(String colName, int value)  throws SQLException
  {
    updateInt(findColumn(colName),value);
  }

  public abstract void updateLong(int i, long value)  throws SQLException;

  public void updateLong(String colName, long value)  throws SQLException
  {
    updateLong(findColumn(colName),value);
  }

  public abstract void setRawValue(int i, OracleNumber value)  throws SQLException;

  public void setRawValue(String colName, OracleNumber value)  throws SQLException
  {
    setRawValue(findColumn(colName),value);
  }

  /**
   * Primitive updaters such as updateInt take values that cannot be null, so storing SQL NULL in
   * such a column goes through this method.
   */
  public abstract void updateNull(int i)  throws SQLException;

  public void updateNull(String colName)  throws SQLException
  {
    updateNull(findColumn(colName));
  }

  public abstract void updateObject(int i, Object value)  throws SQLException;

  /**
   * For decimal and numeric values the scale is the number of digits after the point, for example
   * 2 for 12.34.
   */
  public abstract void updateObject(int i, Object value, int scale)  throws SQLException;

  public void updateObject(String colName, Object value)  throws SQLException
  {
    updateObject(findColumn(colName),value);
  }

  public void updateObject(String colName, Object value, int scale)  throws SQLException
  {
    updateObject(findColumn(colName),value, scale);
  }

  public abstract void setMarkerValue(int i, Datum value)  throws SQLException;

  public void setMarkerValue(String colName, Datum value)  throws SQLException
  {
    setMarkerValue(findColumn(colName),value);
  }

  public abstract void setLinkValue(int i, RawValue value)  throws SQLException;

  public void setLinkValue(String colName, RawValue value)  throws SQLException
  {
    setLinkValue(findColumn(colName),value);
  }

  public abstract void setUrlValue(int i, RefValue value)  throws SQLException;

  public void setUrlValue(String colName, RefValue value)  throws SQLException
  {
    setUrlValue(findColumn(colName),value);
  }

  public abstract void setHandleValue(int i, RowIdLocator value)  throws SQLException;

  public void setHandleValue(String colName, RowIdLocator value)  throws SQLException
  {
    setHandleValue(findColumn(colName),value);
  }

  public abstract void updateRef(int i, Ref value)  throws SQLException;

  public void updateRef(String colName, Ref value)  throws SQLException
  {
    updateRef(findColumn(colName),value);
  }

  /**
   * Writes the pending updates of the current row; changes made through the update methods last
   * only once it runs.
   */
  public abstract void updateRow()  throws SQLException;

  public abstract void setRowIdValue(int i, StructDatum value)  throws SQLException;

  public void setRowIdValue(String colName, StructDatum value)  throws SQLException
  {
    setRowIdValue(findColumn(colName),value);
  }

  public abstract void updateShort(int i, short value)  throws SQLException;

  public void updateShort(String colName, short value)  throws SQLException
  {
    updateShort(findColumn(colName),value);
  }

  public abstract void updateString(int i, String value)  throws SQLException;

  public void updateString(String colName, String value)  throws SQLException
  {
    updateString(findColumn(colName),value);
  }

  public abstract void updateTime(int i,java.sql.Time value)  throws SQLException;

  public void updateTime(String colName,java.sql.Time value)  throws SQLException
  {
    updateTime(findColumn(colName),value);
  }

  /**
   * As with every pair here, a name that findColumn rejects leaves the row untouched, because the
   * index form is never called.
   */
  public abstract void updateTimestamp(int i, java.sql.Timestamp value)
    throws SQLException;

  public void updateTimestamp(String colName, java.sql.Timestamp value)
    throws SQLException
  {
    updateTimestamp(findColumn(colName),value);
  }
}
