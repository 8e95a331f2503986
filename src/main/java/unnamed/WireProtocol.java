/*
 * Declares what a database wire protocol must supply: connecting and sessions, converting handles
 * to and from bytes, fetching and writing column data held in Binding arrays, LOB and BFILE
 * access, and commit, rollback and auto-commit. Optional operations have defaults that raise
 * DbError 66 with the operation's name, pass the call on to the abstract form, return 1, or do
 * nothing. The only concrete work is setNlsParams. It sets the session's language, territory and
 * date format from the JVM's default locale and the instance's date format, using ordinary SQL
 * statements on the connection.
 */
package unnamed;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

public abstract class WireProtocol {
	public abstract CharsetConverter connect(String user, String password, String database, Properties p) throws SQLException, IOException;

	public static final short DEFAULT_PORT = 8030;

	public abstract CharsetBase newSession() throws SQLException, IOException;

	public abstract byte[] toBytes(CharsetBase handle) throws SQLException, IOException;

	public abstract CharsetBase fromBytes(byte[] data) throws SQLException, IOException;

	/**
	 * Special method for creating an archive handle
	 */
	public void archive(int mode, int partition, String sequence) throws SQLException {
		// Raises DbError 66 with the operation name, so a protocol without archive support reports
		// it instead of silently doing nothing.
		DbError.raiseUnsupported(66, "archive");
	}

	public abstract void close() throws SQLException, IOException;

	/**
	 * The ColumnDef and Binding arrays have the same types as ParamSet.types and ParamSet.data.
	 * Each Binding holds one column's items in static or dynamic mode.
	 */
	public abstract ColumnInfo[] parseBatch(CharsetBase handle, byte[] data, ColumnDef[] types, Binding[] items) throws SQLException, IOException;

	public abstract int fetchRowsWithBuffer(CharsetBase handle, byte mode, byte[] data, ColumnDef[] types, Binding[] refCols, int nBufferRows,
																					ColumnDef[] types2, Binding[] refCols2, int nFetchRows) throws SQLException, IOException;

	public abstract void writeHandle(CharsetBase handle) throws SQLException, IOException;

	public abstract void readHandle(CharsetBase handle) throws SQLException, IOException;

	public abstract void flush() throws SQLException, IOException;

	public static final byte OPTION_NONE = 0;
	public static final byte OPTION_FIRST = 1;
	public static final byte OPTION_LAST = 2;

	public abstract ValueAccessor newValue(ColumnDef type);

	public static final byte MODE_DEFAULT = 1;
	public static final byte BUFFER_SIZE = 16;

	public abstract ColumnDef getColumnType(int colNum, boolean fStrict) throws SQLException;

	/**
	 * This default ignores fCharsetMode; the flag only matters in subclasses that override the
	 * method.
	 */
	public ColumnDef getColumnTypeOpts(int colNum, boolean fStrict, boolean fCharsetMode) throws SQLException {
		// delegates to getColumnType
		return getColumnType(colNum, fStrict);
	}

	public abstract ColumnInfo[] fetchBatch(CharsetBase handle) throws SQLException, IOException;

	public abstract int fetchRows(CharsetBase handle, byte mode, ColumnDef[] types, Binding[] refCols, int nBufferRows, ColumnDef[] types2,
																Binding[] refCols2, int nFetchRows) throws SQLException, IOException;

	public int fetchRowsEx(CharsetBase handle, byte mode, ColumnDef[] types, Binding[] refCols, int nBufferRows, ColumnDef[] types2, Binding[] refCols2,
												 int nFetchRows) throws SQLException, IOException {
		// Passes every argument on unchanged, so a subclass gets this form without writing it
		// unless it overrides it.
		return fetchRows(handle, mode, types, refCols, nBufferRows, types2, refCols2, nFetchRows);
	}

	public abstract int writeRows(CharsetBase handle, ColumnDef[] types, Binding[] refCols, int iterations) throws SQLException, IOException;

	public abstract int writeRowsRange(CharsetBase handle, ColumnDef[] types, Binding[] refCols, int i_start_index, int i_nbindrows) throws SQLException,
					IOException;

	public abstract void freeLob(BfileLocator fl) throws SQLException;

	public abstract boolean isLobOpen(BfileLocator fl) throws SQLException;

	public abstract String getLobName(BfileLocator fl) throws SQLException;

	public abstract String getLobDirectory(BfileLocator fl) throws SQLException;

	public abstract boolean isLobTemporary(BfileLocator fl) throws SQLException;

	public abstract void closeLob(BfileLocator fl) throws SQLException;

	/**
	 * Returns 1 unless overridden; getPrefetchCount has the same default.
	 */
	public int getFetchSize() {
		// it is meant to be overridden
		return 1;
	}

	public Properties getAccessProperties() throws SQLException {
		DbError.raiseUnsupported(66, "getDBAccessProperties");
		// This return only runs if the call above comes back normally. It is there because the
		// compiler cannot tell that raiseUnsupported ends in an exception.
		return null;
	}

	public abstract int getVersion();

	public abstract int getCapabilities();

	public abstract long blobLength(BlobLocator lob) throws SQLException;

	public abstract long clobLength(ClobLocator lob) throws SQLException;

	public int getPrefetchCount() {
		return 1;
	}

	public abstract void bindParameter(ValueAccessor value, ColumnDef ptype, ValueAccessor param, ColumnDef ntype) throws SQLException;

	/**
	 * Does nothing by default, so setting a callback on a protocol that does not override this has
	 * no effect.
	 */
	public void setCallback(AdtType cb_Adt) throws SQLException {
	}

	public abstract byte[] readRaw() throws SQLException, IOException;

	public abstract short readShort() throws SQLException;

	public abstract long readLob(BfileLocator b, byte[] targetbuffer, long offset) throws SQLException;

	public abstract long readBlob(BlobLocator b, byte[] targetbuffer, long offset) throws SQLException;

	public abstract long readClob(ClobLocator b, char[] targetbuffer, long offset) throws SQLException;

	/**
	 * Also does nothing by default; the connection is not stored here.
	 */
	public void setConnection(DbConnection n) throws SQLException {
	}

	public abstract long copyLob(BfileLocator b1, BfileLocator b2, long length) throws SQLException;

	public abstract long copyBlob(BlobLocator b1, BlobLocator b2, long length) throws SQLException;

	public abstract long copyClob(ClobLocator b1, ClobLocator b2, long length) throws SQLException;

	public abstract long lobSize(BfileLocator b) throws SQLException;

	public abstract long blobSize(BlobLocator b) throws SQLException;

	public abstract long clobSize(ClobLocator b) throws SQLException;

	public abstract long writeLob(BfileLocator b, long offset, long length, byte[] targetbuffer) throws SQLException;

	public abstract long writeBlob(BlobLocator b, long offset, long length, byte[] targetbuffer) throws SQLException;

	public abstract long writeClob(ClobLocator b, long offset, long length, char[] targetbuffer) throws SQLException;

	public abstract long writeBlobAt(BlobLocator b, long offset, byte[] targetbuffer) throws SQLException;

	public abstract long writeClobAt(ClobLocator b, long offset, char[] targetbuffer) throws SQLException;

	public abstract void commit() throws SQLException, IOException;

	/** Reads up to length bytes of the BFILE from the 1-based offset into the buffer; gives the count read. */
	public abstract long readBytes(BfileLocator b, long offset, int length, byte[] buffer) throws SQLException;

	public abstract boolean isValid(BfileLocator b) throws SQLException;

	/** The 1-based position of the pattern in the LOB from start on, or 0 when it is not there. */
	public abstract long positionOfLob(BfileLocator b, BfileLocator pattern, long start) throws SQLException;

	public abstract long positionOfBytes(BfileLocator b, byte[] pattern, long start) throws SQLException;

	/** Reads up to count characters of the CLOB from the 1-based position into the buffer; gives the count read. */
	public abstract long getCharsRemote(ClobLocator c, long pos, int count, char[] buffer) throws SQLException;

	public abstract long findCharsRemote(ClobLocator c, char[] pattern, long start) throws SQLException;

	public abstract long findLobRemote(ClobLocator c, ClobLocator pattern, long start) throws SQLException;

	/** Bytes per character of the server's character set. */
	public abstract int getCharWidth() throws SQLException;

	public abstract int getReadMultiplier() throws SQLException;

	/** The largest amount of data one call may carry. */
	public abstract int getMaxBufferSize() throws SQLException;

	public abstract int writeBytes(CharsetBase handle, byte[] locator, int locator_size) throws SQLException, IOException;

	public abstract void rollback() throws SQLException, IOException;

	/** Breaks off the call the server is running for this session. */
	public abstract void interrupt() throws SQLException, IOException;

	public abstract void closeCursor(CharsetBase handle) throws SQLException, IOException;

	public abstract void setOption(CharsetBase handle, int option, int value) throws SQLException;

	public abstract void setAutoCommit(boolean b) throws SQLException, IOException;

	/**
	 * Returns normally even when none of the settings could be applied, so callers cannot tell
	 * from it whether the session changed.
	 */
	public void setNlsParams(DbConnection conn) throws SQLException {
		if (Trace.enabled) {
			Trace.log(conn, 2, 16, "DBAccess.setNlsParamsClient()");
		}

		Statement stmt = null;
		ResultSet rset = null;
		String NLSLanguage = null;
		String NLSTerritory = null;
		String dateFormat = null;

		// Any SQLException in these steps is swallowed. A failure at one step skips the steps
		// after it, and the session keeps the settings already applied.
		try {
			stmt = conn.createStatement();

			// Language and territory come from the JVM's default locale, not from connection
			// properties. A null mapping skips that ALTER SESSION.
			LocaleNames localeNames = LocaleNames.getDefault();
			NLSLanguage = localeNames.getLanguageCode(Locale.getDefault());

			if (NLSLanguage != null) {
				// Doubling single quotes keeps the value inside the SQL string literal, so a name
				// with an apostrophe still makes a valid statement.
				stmt.execute("ALTER SESSION SET NLS_LANGUAGE = '" + NLSLanguage.replace("'", "''") + "'");
			}

			NLSTerritory = localeNames.getCountryName(Locale.getDefault());
			if (NLSTerritory != null) {
				stmt.execute("ALTER SESSION SET NLS_TERRITORY = '" + NLSTerritory.replace("'", "''") + "'");
			}

			((StatementImpl)stmt).setRowPrefetch(1);
			// The cast above needs the statement to be a StatementImpl; otherwise a
			// ClassCastException escapes, since only SQLException is caught.
			rset = stmt.executeQuery("SELECT VALUE FROM NLS_INSTANCE_PARAMETERS WHERE PARAMETER ='NLS_DATE_FORMAT'");

			// Only the first row is used; with no matching row, or a null value, the session date
			// format is left unchanged.
			if (rset.next()) {
				dateFormat = rset.getString(1);

				if (dateFormat != null) {
					stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT = '" + dateFormat.replace("'", "''") + "'");
				}
			}

			if (Trace.enabled) {
				Trace.log(conn, 2, 1, "DBAccess.setNlsParamsClient(): NLSLanguage=" + NLSLanguage + ", NLSTerritory=" + NLSTerritory + ", DateFormat=" + dateFormat);
			}
		} catch (SQLException e) {
			// errors are ignored
		} finally {
			// The close runs both on success and after a swallowed error. An SQLException thrown
			// by close itself does reach the caller, as the method declares.
			if (stmt != null) {
				stmt.close();
			}

			stmt = null;
		}
	}

	public abstract void bindOutParameter(ValueAccessor ob, ColumnDef ptype, ValueAccessor param, ColumnDef ntype) throws SQLException;

	/**
	 * Raises DbError 66 with the operation name; this method, shutdown and startup all have to be
	 * overridden by protocols that support them.
	 */
	public void setWaitAndAutoRollback(CharsetBase h, int timeOut, int mode) throws SQLException {
		// Meant to be overriden
		DbError.raiseUnsupported(66, "setWaitandAutoRollback");
	}

	public void shutdown(int timeOut) throws SQLException {
		// Meant to be overriden
		DbError.raiseUnsupported(66, "shutdown");
	}

	public void startup(String host, int port) throws SQLException {
		// Meant to be overriden
		DbError.raiseUnsupported(66, "startup");
	}
}
