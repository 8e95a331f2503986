/*
 * Handles collection types whose values are StructImpl holding either an element array or a stored
 * image. Pickling takes two passes over one PickleContext: calcSize81 computes each value's size
 * and records it with putRef, then calcPickleSize writes the value and checks the total. Reading
 * has three forms: unpickle812 on a PickleContext, unpickleOutOfLine (used by unpickleInto and
 * unpickleBytes) on a stream, and unpickleRecord through unpickleElements. Every element goes
 * through elementType, which must be set before any of these run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;

public class SubAdtType extends AdtType
{
  public static int KIND_TABLE = 1;
  public static int KIND_NESTED = 2;
  public static int KIND_VARRAY = 3;
  public int kind;
  public long maxElements;
  public SqlType elementType = null;

  public SubAdtType(String typeName, DbConnection connection)
    throws SQLException
  {
    super(typeName, connection);
    this.kind = 0;
    this.maxElements = 0L;
  }

  public int getTypeCode()
  {
    return 2003;
  }

  /**
   * Reads an 8-byte offset, the element limit and the kind byte in that order. It then registers
   * this type with the reader under that offset through scheduleCollection.
   */
  public void readHeader(TdsReader reader) throws SQLException
  {
    long offsetPosition = reader.readLong();
    this.maxElements = reader.readLong();
    this.kind = reader.readByte();
    reader.scheduleCollection(offsetPosition, this);
  }

  public int calcPickleSize(PickleContext ctx, Datum jdbcValue)
    throws SQLException
  {
    if (debugPickle) System.out.println("OracleTypeCOLLECTION::pickle81(PickleContext, Datum)");
    StructImpl stImpl = (StructImpl)jdbcValue;
    boolean in_line = stImpl.isArrayValue();

    int calc_ImgLen = 0;
    int imgLen = 0;
    int dest = ctx.getRefId(stImpl);

    if (in_line) {
      Datum[] out_elems = stImpl.getElements();
      // Only varrays have a limit. With maxElements 3, a four-element varray raises error 71,
      // while a nested table of any size passes.
      if ((this.kind == KIND_VARRAY) && 
        (out_elems.length > this.maxElements)) {
        DbError.raise(71, null);
      }

      calc_ImgLen += ctx.writeRange(dest, out_elems.length);
      for (int i = 0; i < out_elems.length; i++) {
        if (out_elems[i] == null) {
          if (debugPickle) System.out.println("idx " + i + "value is null" );
          calc_ImgLen += ctx.writeNullFlag();
        }
        else {
          if (debugPickle) System.out.println("idx " + i + " " + this.elementType);

          calc_ImgLen += this.elementType.calcPickleSize(ctx, out_elems[i]);
        }
      }
    } else {
      byte[] imgBytes = stImpl.getImage();
      calc_ImgLen += ctx.writeFieldBytes(dest, imgBytes);
    }

    imgLen = calc_ImgLen;
    // The summed write length must equal the value ctx.getRefId returned for this value. Any
    // difference raises error 1 instead of returning a length.
    if (imgLen != dest) {
      if (debugPickle) System.out.println("imglen =" + imgLen + " calclen =" + dest);

      DbError.raise(1, "Calculated coll. image length mismathes actual");
    }return imgLen;
  }
  public int calcSize81(PickleContext ctx, Datum jdbcValue) throws SQLException
  {
    if (debugPickle) System.out.println("OracleTypeCOLLECTION::pickle81_calcsize");
    StructImpl stImpl = (StructImpl)jdbcValue;
    boolean in_line = stImpl.isArrayValue();
    int result = 0;

    if (in_line) {
      // Inline size is 5 fixed bytes, plus the encoded element count, plus 1 byte per null element
      // or the element type's own size.
      int sz = 5;
      Datum[] elements = stImpl.getElements();
      sz += ctx.encodedLengthSize(elements.length);
      for (int i = 0; i < elements.length; i++) {
        if (elements[i] == null) {
          if (debugPickle) System.out.println("field is null");
          sz++;
        } else {
          sz += this.elementType.calcSize81(ctx, elements[i]);
        }
      }
      result = sz;
    }
    else {
      // Image size is 3 fixed bytes plus the encoded image length plus the image itself. With a
      // 10-byte image and a 1-byte length encoding, that is 14.
      int sz = 3;
      int sz1 = stImpl.getImage().length;
      sz += ctx.encodedLengthSize(sz1) + sz1;
      result = sz;
    }

    if (debugPickle) System.out.println("COLL::pickle81_calcsize imglen =" + result);

    // The outer length field is sized last, for result + 1. With 14 above, encodedLengthSize(15)
    // is added.
    result += ctx.encodedLengthSize(result + 1);

    // remembered so that calcPickleSize can check the written length
    ctx.putRef(stImpl, result);
    return result;
  }
  public void unpickleInto(UnpickleStream ctx, StructImpl stImpl)
    throws SQLException
  {
    unpickleOutOfLine(ctx, stImpl);
  }
  public Datum toDatum(Object jdbcValue, DbConnection connection)
    throws SQLException
  {
    StructImpl oracleValue = null;
    if (jdbcValue != null) {
      if ((jdbcValue instanceof StructImpl))
        oracleValue = (StructImpl)jdbcValue;
      else
        DbError.raise(59, jdbcValue);
    }
    return oracleValue;
  }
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
  public Datum unpickleOutOfLine(UnpickleStream ctx, StructImpl stImpl)
    throws SQLException
  {
    StructImpl result = stImpl;
    if (result == null) {
      ObjectTypeDescriptor oraDescriptor = ObjectTypeDescriptor.lookup(this.sqlName, this.connection);
      result = new StructImpl(oraDescriptor, this.connection, null);
    }

    long colRef = ctx.readUInt32();
    // A zero first word means no collection data follows. The method returns the stImpl argument
    // as it was passed, without reading more.
    if (colRef == 0L)
    {
      return stImpl;
    }
    else
    {
      ctx.readByte();
      ctx.readByte();

      // After two skipped bytes comes a 4-byte payload size that counts the options byte. A size
      // of 20 therefore means one options byte and 19 image bytes.
      long payloadSize = ctx.readUInt32();
      byte collOptions = ctx.readByte();
      result.setImage(ctx.readBytes((int)payloadSize - 1));

      boolean isInLine = (collOptions & 0x1) == 1;

      if (isInLine)
      {
        boolean[] nullFlags = null;
        long[] lengths = null;
        // The 4-byte estimate marks where the inline element area ends. Elements are parsed by a
        // separate UnpickleStream over the same input, which starts without tables because
        // unpickleElements allocates them. Its byte count is then added to ctx so both agree on
        // the position, and any unread rest up to finMark is skipped.
        long estimated = ctx.readUInt32();
        long startPoint = ctx.bytesRead;
        long finMark = startPoint + estimated;
        UnpickleStream unpickles = new UnpickleStream(ctx.input, nullFlags, lengths, this.bigEndian);

        result = (StructImpl)unpickleElements(unpickles, result);
        ctx.bytesRead += unpickles.bytesRead;

        if (ctx.bytesRead < finMark) {
          ctx.skipTo(finMark);
          return result;
        }
      }
    }

    return result;
  }
  public Datum unpickleBytes(byte[] collBytes) throws SQLException
  {
    ByteArrayInputStream is = new ByteArrayInputStream(collBytes);
    return unpickleOutOfLine(new UnpickleStream(is, null, null, this.bigEndian), null);
  }
  public Datum unpickle812(PickleContext ctx)
    throws SQLException
  {
    StructImpl value = null;

    byte toid = ctx.readByte();
    if (debugPickle) System.out.println("flags = " + toid);
    // These format checks throw Error rather than SQLException, so handlers that catch only
    // SQLException do not see them.
    if (!ctx.hasPayload(toid)) throw new Error("Image is not in 8.1 format");
    if (!ctx.isAbsentFlag(toid)) throw new Error("Image has no prefix segment");
    boolean isNumeric;
    if (ctx.hasNumeric(toid))
      isNumeric = true;
    else if (ctx.hasArray(toid))
      isNumeric = false;
    else
      throw new Error("Image is not a collection image");
    ObjectTypeDescriptor descriptor = ObjectTypeDescriptor.lookup(this.sqlName, this.connection);
    value = new StructImpl(descriptor, this.connection, null);

    // One byte and a first length are read and dropped. The second length counts the options byte,
    // so len - 1 image bytes follow it.
    ctx.readByte();
    ctx.readLength();
    int len = ctx.readLength();

    byte addToLength = ctx.readByte();
    value.setImage(ctx.readBytes(len - 1));
    // Only the isNumeric form carries elements, and they must be inline. In the other form the
    // value keeps just its image, and no element array is set.
    if (isNumeric) {
      boolean inLine = (addToLength & 0x1) == 1;

      if (!inLine) {
        throw new Error("Collection Image has out-of-line collection");
      }
      ctx.readByte();
      int num = ctx.readLength();

      if (debugPickle) System.out.println("elem # =" + num);
      Datum[] elements = new Datum[num];
      for (int i = 0; i < num; i++) {
        if (debugPickle) System.out.println("elem type = " + this.elementType);
        Datum elem = this.elementType.readDatum(ctx);
        if (debugPickle) System.out.println("elem[" + i + "] = " + elem);
        elements[i] = elem;
      }
      value.setElements(elements);
      return value;
    }
    return value;
  }

  public Datum unpickleRecord(UnpickleStream ctx)
    throws SQLException
  {
    return unpickleElements(ctx, null);
  }
  public Datum unpickleElements(UnpickleStream ctx, StructImpl stImpl)
    throws SQLException
  {
    StructImpl result = stImpl;

    if (result == null) {
      ObjectTypeDescriptor oraDescriptor = ObjectTypeDescriptor.lookup(this.sqlName, this.connection);
      result = new StructImpl(oraDescriptor, this.connection, null);
    }

    long num = ctx.readUInt32();
    if (debugTrace) System.out.println("====COL::unpicklerec() nbelem=" + num);
    // A zero count keeps ctx's existing lengths and nullFlags. Otherwise both are replaced with
    // fresh tables of count + 1 entries, and later reads on ctx use those tables.
    if (num != 0L) {
      ctx.lengths = new long[(int)num + 1];
      ctx.nullFlags = new boolean[(int)num + 1];
      for (int i = 0; i <= num; i++) {
        ctx.lengths[i] = 0L;
        ctx.nullFlags[i] = false;
      }
    }
    ctx.readBytes(1);
    Datum[] elements = new Datum[(int)num];
    for (int i = 0; i < num; i++) {
      // Each element is preceded by a flag byte equal to 1 for null. The element is still
      // unpickled so the stream moves past its bytes, and only afterwards replaced by null.
      boolean isNull = ctx.readBytes(1)[0] == 1;
      if (debugTrace) System.out.println("===COL::unpicklerec idx=" + i + " " + "isNull=" + isNull);
      Datum elem = this.elementType.unpickleDatum(ctx, true);
      if (isNull) elem = null;
      elements[i] = elem;
    }
    result.setElements(elements);
    return result;
  }
}
