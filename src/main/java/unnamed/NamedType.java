package unnamed;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Handler for reference values, reported as Types.REF; every value it produces is a RefValue for
 * the type named by typeName.
 */
public class NamedType extends SqlType
{
  public static boolean DEBUG_TYPES = false;
  public String typeName;
  public DbConnection connection;
  public NamedType (String typeName, DbConnection connection)
  {
    this.typeName = typeName;
    this.connection = connection;
  }
  public int getTypeCode()
  {
    return Types.REF;
  }
  public void setConnection(DbConnection connection)
  {
    this.connection = connection;
  }
  /**
   * A null input gives null, a RefValue passes through unchanged, and any other object raises
   * error 59.
   */
  public Datum toDatum(Object jdbcValue, DbConnection connection)
    throws SQLException
  {
    RefValue oracleValue = null;
    if (jdbcValue != null) {
      if ((jdbcValue instanceof RefValue))
        oracleValue = (RefValue)jdbcValue;
      else
    	  DbError.raise(59, jdbcValue);
    }
    return oracleValue;
  }
  /**
   * A non-array input raises error 59; null elements stay null because toDatum maps null to null.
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
    byte[] bytes = ctx.readNullableBytes();
    if (bytes == null) return null;
    RefDescriptor rdesc = RefDescriptor.lookup(this.typeName, this.connection);
    return new RefValue(rdesc, this.connection, bytes);
  }
  public Datum readDatumWithLength(PickleContext ctx, byte bytelength_indicator)
    throws SQLException
  {
    byte[] bytes = ctx.readLengthPrefixedBytes(bytelength_indicator);
    if (bytes == null) return null;
    RefDescriptor rdesc = RefDescriptor.lookup(this.typeName, this.connection);
    return new RefValue(rdesc, this.connection, bytes);
  }
  public Datum unpickleRecord(UnpickleStream ctx)
    throws SQLException
  {
    if (ctx.isNull(this.nullFlagIndex)) { return null;
    }
    // Record form: jump to this column's slot in the lengths table and read the 4-byte position;
    // the empty RefValue is filled when the queue reaches that position.
    ctx.skipTo(ctx.lengths[this.lengthIndex]);
    long moveTo = ctx.readUInt32();
    RefDescriptor rdesc = RefDescriptor.lookup(this.typeName, this.connection);
    RefValue rdat = new RefValue(rdesc, this.connection, null);
    ctx.enqueueWithType(moveTo, rdat, 0);
    return rdat;
  }
  public Datum unpickleDatum(UnpickleStream ctx, boolean isNestedInCollection)
    throws SQLException
  {
    if (!isNestedInCollection) {
      return unpickleRecord(ctx);
    }
    if (ctx.isNull(this.nullFlagIndex)) return null;
    RefDescriptor rdesc = RefDescriptor.lookup(this.typeName, this.connection);
    Datum rdat = new RefValue(rdesc, this.connection, null);
    // two-byte big-endian length prefix, kept in front of the value bytes
    byte[] bytes = ctx.readBytes(2);
    // Example: prefix bytes 0x01 0x02 give 1 * 256 + 2 = 258 value bytes, so bytes2 holds 260.
    long bytesLength = (bytes[0] & 0xFF) * 256 + (bytes[1] & 0xFF);
    byte[] bytes1 = ctx.readBytes((int)bytesLength);
    byte[] bytes2 = new byte[(int)bytesLength + 2];
    bytes2[0] = bytes[0];
    bytes2[1] = bytes[1];
    System.arraycopy(bytes1, 0, bytes2, 2, (int)bytesLength);
    rdat.setBytes(bytes2);
    return rdat;
  }
}
