/*
 * Maps binary large object locators. Application values must already be BlobLocator. Pickled bytes
 * become a BlobLocator bound to the connection given at construction. Unpickled values are either
 * queued empty for a later position (record form) or read from a fixed-size chunk (inside a
 * collection). unpickleDatum passes non-nested values on to unpickleRecord.
 */
package unnamed;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Handler for binary large objects, reported as Types.BLOB; values are BlobLocator.
 */
public class BfileType extends SqlType
{
  public static boolean DEBUG_TYPES = false;

  public DbConnection connection;
  /**
   * Bytes that each nested value occupies in the stream, length prefix included. The field is
   * static and not final, so a change applies to every instance.
   */
  public static long chunkLength = 86L;
  public BfileType(DbConnection connection) {
	  
    this.connection = connection;
  }
  public int getTypeCode()
  {
    return Types.BLOB;
  }
  /**
   * A null input gives null, a BlobLocator passes through, and anything else raises error 59.
   */
  public Datum toDatum(Object jdbcValue, DbConnection connection)
	    throws SQLException
	  {
	    BlobLocator oracleValue = null;
	    if (jdbcValue != null) {
	      if ((jdbcValue instanceof BlobLocator))
	        oracleValue = (BlobLocator)jdbcValue;
	      else {
	        DbError.raise(59, jdbcValue);
	      }
	    }
	    return oracleValue;
	  }
	  /**
	   * Only Object[] is accepted. Each element goes through toDatum, so a non-BlobLocator element
	   * raises error 59 and a null element stays null.
	   */
	  public Datum[] toDatumArray(Object jdbcValue, DbConnection connection)
	    throws SQLException
	  {
	    Datum[] oracleArray = null;
	    if (jdbcValue != null) {
	      if ((jdbcValue instanceof Object[])) {
	        Object[] jdbcArray = (Object[])jdbcValue;
	        oracleArray = new Datum[jdbcArray.length];
	        for (int i = 0; i < jdbcArray.length; i++) {
	          oracleArray[i] = toDatum(jdbcArray[i], connection);
	        }
	      }
	      else {
	        DbError.raise(59, jdbcValue);
	      }
	    }
	    return oracleArray;
	  }
	  public Datum readDatum(PickleContext ctx)
	    throws SQLException
	  {
	    Datum result = null;

	    byte[] bytes = ctx.readNullableBytes();
	    if (bytes != null) {

	      result = new BlobLocator(this.connection, bytes);
	    }
	    return result;
	  }

	  public Datum readDatumWithLength(PickleContext ctx, byte bytelength_indicator)
	    throws SQLException
	  {
	    Datum result = null;
	    byte[] bytes = ctx.readLengthPrefixedBytes(bytelength_indicator);
	    if (bytes != null) {
	      result = new BlobLocator(this.connection, bytes);
	    }
	    return result;
	  }
	  public Datum unpickleRecord(UnpickleStream ctx)
	    throws SQLException
	  {
	    BlobLocator oracleValue = null;
	    if (ctx.isNull(this.nullFlagIndex))
	    {
	      return null;
	    }
	    ctx.skipTo(ctx.lengths[this.lengthIndex]);
	    // The returned BlobLocator is empty until the queued entry at moveTo is read.
	    long moveTo = ctx.readUInt32();

	    oracleValue = new BlobLocator(this.connection);
	    ctx.enqueueWithType(moveTo, oracleValue, 0);
	    return oracleValue;
	  }
	  public Datum unpickleDatum(UnpickleStream ctx, boolean isNestedInCollection)
	    throws SQLException
	  {
	    BlobLocator result = null;
	    if (!isNestedInCollection) {
	      return unpickleRecord(ctx);
	    }
	    // each value occupies a fixed-size chunk in the stream
	    long prevRead = ctx.bytesRead;
	    long nextread = prevRead + chunkLength;

	    byte[] bytes = ctx.readBytes(2);
	    // Two-byte big-endian length: bytes 0x01 0x02 give 1*256 + 2 = 258.
	    long bytesLength = (bytes[0] & 0xFF) * 256 + (bytes[1] & 0xFF);

	    // A zero length yields null; the stream still moves on to the next chunk below.
	    if (bytesLength > 0L)
	    {
	      byte[] bytes1 = ctx.readBytes((int)bytesLength);
	      // The locator gets the two length bytes followed by the value, so a 40-byte value yields
	      // a 42-byte array.
	      byte[] bytes2 = new byte[(int)bytesLength + 2];
	      bytes2[0] = bytes[0];
	      bytes2[1] = bytes[1];
	      System.arraycopy(bytes1, 0, bytes2, 2, (int)bytesLength);
	      result = new BlobLocator(this.connection, bytes2);
	    }

	    // Example: starting at 100, the chunk ends at 186. After a 40-byte value bytesRead is 142,
	    // and the stream skips to 186. A value longer than 84 bytes runs past the chunk end, and
	    // no skip happens.
	    if (ctx.bytesRead < nextread)
	    {
	      ctx.skipTo(nextread);
	    }

	    return result;
	  }
}
