/*
 * Converts binary column values to and from RawValue. toDatum and toDatumArray take application
 * objects, readDatum and readDatumWithLength build values from a PickleContext, and unpickleRecord
 * and unpickleDatum read them from an UnpickleStream. readHeader must run before calcPickleSize,
 * because the length check there uses the maxLength that readHeader reads.
 */
package unnamed;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Handler for raw byte values, reported as Types.BINARY; values are RawValue.
 */
public class ArrayType extends SqlType
{
  public static boolean DEBUG_TYPES = false;
  /**
   * Upper bound in bytes for one value. readHeader sets it from a 16-bit field, and calcPickleSize
   * enforces it.
   */
  public int maxLength;
  public int getTypeCode()
  {
    return Types.BINARY;
  }
  public void readHeader(TdsReader reader) throws SQLException
  {
    super.readHeader(reader);
    this.maxLength = reader.readUInt16();
  }

  public int calcPickleSize(PickleContext ctx, Datum data)
    throws SQLException
  {
    // A value longer than maxLength raises error 72 before anything is written; for example, 12
    // bytes against a limit of 10.
    if (data.getLength() > this.maxLength) {
      DbError.raise(72, this);
    }
    return ctx.writeLength((int)data.getLength()) + ctx.writeRaw(data.toBytes());
  }
  public Datum toDatum(Object jdbcValue, DbConnection connection)
    throws SQLException
  {
    RawValue oracleValue = null;
    if (jdbcValue != null) {
      // Objects other than RawValue go through the RawValue constructor; a SQLException from it is
      // turned into error 59.
      try {
        if ((jdbcValue instanceof RawValue))
          oracleValue = (RawValue)jdbcValue;
        else
          oracleValue = new RawValue(jdbcValue);
      }
      catch (SQLException ex) {
    	  DbError.raise(59, jdbcValue);
      }
    }
    return oracleValue;
  }
  public Datum[] toDatumArray(Object jdbcValue, DbConnection connection)
    throws SQLException
  {
    Datum[] oracleArray = null;
    if (jdbcValue != null) {
      // This test has to come before the Object[] test, because a char[][] is also an Object[].
      // Each row becomes a String before toDatum sees it.
      if ((jdbcValue instanceof char[][])) {
        char[][] jdbcArray = (char[][])jdbcValue;
        oracleArray = new Datum[jdbcArray.length];
        for (int i = 0; i < jdbcArray.length; i++) {
          oracleArray[i] = toDatum(new String(jdbcArray[i]), connection);
        }
      }
      else if ((jdbcValue instanceof Object[])) {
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

      result = new RawValue(bytes);
    }
    return result;
  }
  public Datum readDatumWithLength(PickleContext ctx, byte bytelength_indicator)
    throws SQLException
  {
    Datum result = null;

    byte[] bytes = ctx.readLengthPrefixedBytes(bytelength_indicator);
    if (bytes != null) {
      result = new RawValue(bytes);
    }
    return result;
  }
  public Datum unpickleRecord(UnpickleStream ctx) throws SQLException
  {
    // In record form a null column returns at once. Otherwise the 4-byte word at this column's
    // slot gives a position, and the empty RawValue is queued for that position.
    if (ctx.isNull(this.nullFlagIndex)) return null;
    ctx.skipTo(ctx.lengths[this.lengthIndex]);
  	  
    long moveTo = ctx.readUInt32();

    RawValue var = new RawValue();
    ctx.enqueueWithType(moveTo, var, 0);
    return var;
  }
  public Datum unpickleDatum(UnpickleStream ctx, boolean nested_in_collection) throws SQLException
  {
    if (!nested_in_collection) return unpickleRecord(ctx);
    if (ctx.isNull(this.nullFlagIndex)) return null;
    // Inside a collection the value is stored inline as a 4-byte length followed by that many
    // bytes, with no fixed-size chunk around it.
    long elemLength = ctx.readUInt32();
    byte[] val = ctx.readBytes((int)elemLength);
    return new RawValue(val);
  }
}
