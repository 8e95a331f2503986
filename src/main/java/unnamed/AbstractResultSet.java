package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Base of the driver's result sets: their warnings, and the calls that these read-only result
 * sets do not support (the row updates and inserts, national character types, SQLXML, ROWID
 * objects), which raise error 23.
 */
public abstract class AbstractResultSet extends ResultSetBase {
    public SQLWarning warnings;

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public <T> T getObject(String columnLabel, Class<T> x1) throws SQLException {
        DbError.raise(23, "getObject");
        return null;
    }

    public <T> T getObject(int columnIndex, Class<T> x1) throws SQLException {
        DbError.raise(23, "getObject");
        return null;
    }

    public java.net.URL getURL(int columnIndex) throws SQLException {
        DbError.raise(23, "getURL");
        return null;
    }

    public java.net.URL getURL(String columnLabel) throws SQLException {
        DbError.raise(23, "getURL");
        return null;
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateAsciiStream");
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateAsciiStream");
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateBinaryStream");
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateCharacterStream");
    }

    public void updateBlob(String columnLabel, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateBlob");
    }

    public void updateBlob(String columnLabel, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateBlob");
    }

    public void updateBlob(int columnIndex, java.io.InputStream x1) throws SQLException {
        DbError.raise(23, "updateBlob");
    }

    public void updateBlob(int columnIndex, java.io.InputStream x1, long x2) throws SQLException {
        DbError.raise(23, "updateBlob");
    }

    public void updateClob(int columnIndex, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateClob");
    }

    public void updateClob(int columnIndex, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateClob");
    }

    public void updateClob(String columnLabel, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateClob");
    }

    public void updateClob(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateClob");
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        DbError.raise(23, "getRowId");
        return null;
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        DbError.raise(23, "getRowId");
        return null;
    }

    public void updateRowId(int columnIndex, java.sql.RowId x1) throws SQLException {
        DbError.raise(23, "updateRowId");
    }

    public void updateRowId(String columnLabel, java.sql.RowId x1) throws SQLException {
        DbError.raise(23, "updateRowId");
    }

    public int getHoldability() throws SQLException {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public void updateNString(String columnLabel, String x1) throws SQLException {
        updateString(columnLabel, x1);
    }

    public void updateNString(int columnIndex, String x1) throws SQLException {
        updateString(columnIndex, x1);
    }

    public void updateNClob(String columnLabel, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public void updateNClob(int columnIndex, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public void updateNClob(int columnIndex, java.sql.NClob x1) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public void updateNClob(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public void updateNClob(String columnLabel, java.sql.NClob x1) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public void updateNClob(int columnIndex, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateNClob");
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        DbError.raise(23, "getNClob");
        return null;
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        DbError.raise(23, "getNClob");
        return null;
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        DbError.raise(23, "getSQLXML");
        return null;
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        DbError.raise(23, "getSQLXML");
        return null;
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML x1) throws SQLException {
        DbError.raise(23, "updateSQLXML");
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML x1) throws SQLException {
        DbError.raise(23, "updateSQLXML");
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x1) throws SQLException {
        DbError.raise(23, "updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x1, long x2) throws SQLException {
        DbError.raise(23, "updateNCharacterStream");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        DbError.raise(68, "unwrap");
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public String getCursorName() throws SQLException {
        DbError.raise(23, "getCursorName");
        return null;
    }

    public void moveToCurrentRow() throws SQLException {
        DbError.raise(23, "moveToCurrentRow");
    }

    public void moveToInsertRow() throws SQLException {
        DbError.raise(23, "moveToInsertRow");
    }

    public void insertRow() throws SQLException {
        DbError.raise(23, "insertRow");
    }

    public void cancelRowUpdates() throws SQLException {
        DbError.raise(23, "cancelRowUpdates");
    }

    public void deleteRow() throws SQLException {
        DbError.raise(23, "deleteRow");
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public void setValue(int i, StructImpl v) throws SQLException {
        DbError.raise(23, "setValue");
    }

    public void updateArray(int i, Array i2) throws SQLException {
        DbError.raise(23, "updateArray");
    }

    public void updateAsciiStream(int i, InputStream i2, int l) throws SQLException {
        DbError.raise(23, "updateAsciiStream");
    }

    public void setTextValue(int i, BfileLocator i2) throws SQLException {
        DbError.raise(23, "setTextValue");
    }

    public void setBinaryValue(int i, BlobLocator i2) throws SQLException {
        DbError.raise(23, "setBinaryValue");
    }

    public void setStreamValue(int i, BfileLocator i2) throws SQLException {
        DbError.raise(23, "setStreamValue");
    }

    public void updateBigDecimal(int i, BigDecimal i2) throws SQLException {
        DbError.raise(23, "updateBigDecimal");
    }

    public void updateBinaryStream(int i, InputStream i2, int l) throws SQLException {
        DbError.raise(23, "updateBinaryStream");
    }

    public void updateBlob(int i, Blob i2) throws SQLException {
        DbError.raise(23, "updateBlob");
    }

    public void updateBoolean(int i, boolean i2) throws SQLException {
        DbError.raise(23, "updateBoolean");
    }

    public void updateByte(int i, byte i2) throws SQLException {
        DbError.raise(23, "updateByte");
    }

    public void updateBytes(int i, byte[] i2) throws SQLException {
        DbError.raise(23, "updateBytes");
    }

    public void setLobValue(int i, CharValue i2) throws SQLException {
        DbError.raise(23, "setLobValue");
    }

    public void setDataValue(int i, ClobLocator i2) throws SQLException {
        DbError.raise(23, "setDataValue");
    }

    public void updateCharacterStream(int i, Reader i2, int l) throws SQLException {
        DbError.raise(23, "updateCharacterStream");
    }

    public void updateClob(int i, Clob i2) throws SQLException {
        DbError.raise(23, "updateClob");
    }

    public void setMappedValue(int i, CustomDatum i2) throws SQLException {
        DbError.raise(23, "setMappedValue");
    }

    public void setSqlValue(int i, DateValue i2) throws SQLException {
        DbError.raise(23, "setSqlValue");
    }

    public void updateDate(int i, Date i2) throws SQLException {
        DbError.raise(23, "updateDate");
    }

    public void updateDouble(int i, double i2) throws SQLException {
        DbError.raise(23, "updateDouble");
    }

    public void updateFloat(int i, float i2) throws SQLException {
        DbError.raise(23, "updateFloat");
    }

    public void updateInt(int i, int i2) throws SQLException {
        DbError.raise(23, "updateInt");
    }

    public void updateLong(int i, long i2) throws SQLException {
        DbError.raise(23, "updateLong");
    }

    public void setRawValue(int i, OracleNumber i2) throws SQLException {
        DbError.raise(23, "setRawValue");
    }

    public void updateNull(int i) throws SQLException {
        DbError.raise(23, "updateNull");
    }

    public void updateObject(int i, Object i2) throws SQLException {
        DbError.raise(23, "updateObject");
    }

    public void updateObject(int i, Object i2, int scale) throws SQLException {
        DbError.raise(23, "updateObject");
    }

    public void setMarkerValue(int i, Datum i2) throws SQLException {
        DbError.raise(23, "setMarkerValue");
    }

    public void setLinkValue(int i, RawValue i2) throws SQLException {
        DbError.raise(23, "setLinkValue");
    }

    public void setUrlValue(int i, RefValue i2) throws SQLException {
        DbError.raise(23, "setUrlValue");
    }

    public void setHandleValue(int i, RowIdLocator i2) throws SQLException {
        DbError.raise(23, "setHandleValue");
    }

    public void updateRef(int i, Ref i2) throws SQLException {
        DbError.raise(23, "updateRef");
    }

    public void updateRow() throws SQLException {
        DbError.raise(23, "updateRow");
    }

    public void setRowIdValue(int i, StructDatum i2) throws SQLException {
        DbError.raise(23, "setRowIdValue");
    }

    public void updateShort(int i, short i2) throws SQLException {
        DbError.raise(23, "updateShort");
    }

    public void updateString(int i, String i2) throws SQLException {
        DbError.raise(23, "updateString");
    }

    public void updateTime(int i, java.sql.Time i2) throws SQLException {
        DbError.raise(23, "updateTime");
    }

    public void updateTimestamp(int i, java.sql.Timestamp i2) throws SQLException {
        DbError.raise(23, "updateTimestamp");
    }
}
