/*
 * Maps values held as BfileLocator. Application values must already be of that class. Pickled
 * bytes become a locator bound to the constructor's connection. Stream values are either queued
 * empty for a later position (record form) or read from a fixed-size chunk when nested in a
 * collection. unpickleDatum sends non-nested values to unpickleRecord.
 */
package unnamed;

import java.sql.SQLException;

/**
 * Handler whose values are BfileLocator; the type code is -13.
 */
public class XmlType extends SqlType
{
  public DbConnection connection;
  public static boolean DEBUG_TYPES = false;

  /**
   * Chunk size for nested values, length prefix included. It is static and not final, so a change
   * reaches every XmlType.
   */
  public static long chunkLength = 530L;
  public XmlType(DbConnection connection)
  {
    this.connection = connection;
  }
  public int getTypeCode()
  {
    return -13; 
  }
  /**
   * A null input gives null, a BfileLocator passes through, and anything else raises error 59.
   */
  public Datum toDatum(Object jdbcValue, DbConnection connection)
    throws SQLException
  {
    BfileLocator oracleValue = null;
    if (jdbcValue != null) {
      if ((jdbcValue instanceof BfileLocator))
        oracleValue = (BfileLocator)jdbcValue;
      else {
        DbError.raise(59, jdbcValue);
      }
    }
    return oracleValue;
  }
  /**
   * Takes only Object[]. Each element passes through toDatum, so a non-BfileLocator element raises
   * error 59 and a null element stays null.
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

      result = new BfileLocator(this.connection, bytes);
    }
    return result;
  }

  public Datum readDatumWithLength(PickleContext ctx, byte bytelength_indicator)
    throws SQLException
  {
    Datum result = null;
    byte[] bytes = ctx.readLengthPrefixedBytes(bytelength_indicator);
    if (bytes != null) {

      result = new BfileLocator(this.connection, bytes);
    }
    return result;
  }
  public Datum unpickleRecord(UnpickleStream ctx)
    throws SQLException
  {
    BfileLocator oracleValue = null;
    long oid = 0L;
    if (ctx.isNull(this.nullFlagIndex))
    {
      return null;
    }
    ctx.skipTo(ctx.lengths[this.lengthIndex]);
    long moveTo = ctx.readUInt32();

    oracleValue = new BfileLocator(this.connection);
    ctx.enqueueWithType(moveTo, oracleValue, 0);
    return oracleValue;
  }
  public Datum unpickleDatum(UnpickleStream ctx, boolean isNestedInCollection)
    throws SQLException
  {
    BfileLocator result = null;
    if (!isNestedInCollection) {
      return unpickleRecord(ctx);
    }

    // each value occupies a fixed-size chunk in the stream
    long prevRead = ctx.bytesRead;
    long nextread = prevRead + chunkLength;

    byte[] bytes = ctx.readBytes(2);
    // Big-endian two-byte length: bytes 0x00 0x64 give 100.
    long bytesLength = (bytes[0] & 0xFF) * 256 + (bytes[1] & 0xFF);

    // A zero length yields null; the stream still moves on to the next chunk below.
    if (bytesLength > 0L)
    {
      byte[] bytes1 = ctx.readBytes((int)bytesLength);
      // The locator receives the two length bytes ahead of the value, so a 100-byte value becomes
      // a 102-byte array.
      byte[] bytes2 = new byte[(int)bytesLength + 2];
      bytes2[0] = bytes[0];
      bytes2[1] = bytes[1];
      System.arraycopy(bytes1, 0, bytes2, 2, (int)bytesLength);
      result = new BfileLocator(this.connection, bytes2);
    }

    // Example: starting at 0, the chunk ends at 530. A 100-byte value leaves bytesRead at 102, so
    // the stream skips to 530. A value over 528 bytes runs past the chunk end, and no skip
    // happens.
    if (ctx.bytesRead < nextread)
    {
      ctx.skipTo(nextread);
    }

    return result;
  }
}
