package unnamed;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An object type in pickled images: its attributes each have a type, and a value is a
 * StructDatum with one datum per attribute. The subclasses handle collections (SubAdtType) and
 * user-defined type references (UptType).
 *
 * A pickled object is the flags (payload), the secondary flag 1, the attribute count, then each
 * attribute pickled by its type or a null flag.
 */
public class AdtType extends SqlType {
    public static boolean debugTrace = false;
    public static boolean debugPickle = false;
    public String sqlName;
    public DbConnection connection;
    public boolean bigEndian = true;
    public SqlType[] attributes = new SqlType[0];
    /** The type descriptor image the server describes the type with. */
    public byte[] image;

    public AdtType(String sqlName, DbConnection connection) throws SQLException {
        this.sqlName = sqlName;
        this.connection = connection;
    }

    public byte[] getImage() {
        return image;
    }

    public int getTypeCode() {
        return Types.STRUCT;
    }

    public Datum toDatum(Object jdbcValue, DbConnection connection) throws SQLException {
        if (jdbcValue == null)
            return null;
        if (jdbcValue instanceof Object[])
            return new StructDatum(RefDescriptor.lookup(sqlName, connection), connection, (Object[]) jdbcValue);
        return StructDatum.toDatum(jdbcValue, connection);
    }

    public Datum[] toDatumArray(Object jdbcValue, DbConnection connection) throws SQLException {
        if (jdbcValue == null)
            return null;
        if (!(jdbcValue instanceof Object[]))
            DbError.raise(59, jdbcValue);
        Object[] values = (Object[]) jdbcValue;
        Datum[] datums = new Datum[values.length];
        for (int i = 0; i < values.length; i++)
            datums[i] = toDatum(values[i], connection);
        return datums;
    }

    private Datum[] attributesOf(Datum value) throws SQLException {
        Datum[] values = ((StructDatum) value).getAttributes();
        if (values == null || values.length != attributes.length)
            DbError.raise(68, "object of " + sqlName + " without its " + attributes.length + " attributes");
        return values;
    }

    /** Sizes the pickled object and remembers the size for calcPickleSize. */
    public int calcSize81(PickleContext ctx, Datum value) throws SQLException {
        Datum[] values = attributesOf(value);
        int size = 2 + ctx.encodedLengthSize(values.length);
        for (int i = 0; i < values.length; i++)
            size += values[i] == null ? 1 : attributes[i].calcSize81(ctx, values[i]);
        ctx.putRef(value, size);
        return size;
    }

    public int calcPickleSize(PickleContext ctx, Datum value) throws SQLException {
        Datum[] values = attributesOf(value);
        int size = ctx.writeRaw(new byte[] { (byte) PickleContext.PAYLOAD_BIT, (byte) PickleContext.SECONDARY_BOOL_BIT });
        size += ctx.writeLength(values.length);
        for (int i = 0; i < values.length; i++)
            size += values[i] == null ? ctx.writeNullFlag() : attributes[i].calcPickleSize(ctx, values[i]);
        if (size != ctx.getRefId(value))
            DbError.raise(1, "Calculated object image length mismatches actual");
        return size;
    }

    public Datum readDatum(PickleContext ctx) throws SQLException {
        return unpickle812(ctx);
    }

    /** Reads a pickled object; a null flag in place of the flags gives null. */
    public Datum unpickle812(PickleContext ctx) throws SQLException {
        byte flags = ctx.readByte();
        if (ctx.isNullFlag(flags))
            return null;
        if (!ctx.hasPayload(flags))
            throw new Error("Image is not in 8.1 format");
        ctx.readByte();
        int count = ctx.readLength();
        if (count != attributes.length)
            throw new Error("Object image has " + count + " attributes, type " + sqlName + " has " + attributes.length);
        Datum[] values = new Datum[count];
        for (int i = 0; i < count; i++)
            values[i] = attributes[i].readDatum(ctx);
        StructDatum result = new StructDatum(RefDescriptor.lookup(sqlName, connection), connection, (byte[]) null);
        result.setAttributes(values);
        return result;
    }

    /**
     * Record form: the object's position is read now, and the object itself when the stream's
     * queue reaches it (unpickleStruct).
     */
    public Datum unpickleRecord(UnpickleStream ctx) throws SQLException {
        if (ctx.isNull(this.nullFlagIndex))
            return null;
        ctx.skipTo(ctx.lengths[this.lengthIndex]);
        long position = ctx.readUInt32();
        StructDatum datum = new StructDatum(RefDescriptor.lookup(sqlName, connection), connection, (byte[]) null);
        ctx.enqueueWithCallback(position, datum, this);
        return datum;
    }

    public Datum unpickleDatum(UnpickleStream ctx, boolean nestedInCollection) throws SQLException {
        if (!nestedInCollection)
            return unpickleRecord(ctx);
        return unpickleStream(ctx, new StructDatum(RefDescriptor.lookup(sqlName, connection), connection, (byte[]) null));
    }

    /**
     * Reads the attributes from the stream into the object: the attribute count, a byte, then
     * for each attribute its null byte (1 is null) and its value.
     */
    public Datum unpickleStream(UnpickleStream ctx, StructDatum datum) throws SQLException {
        long count = ctx.readUInt32();
        if (count != attributes.length)
            DbError.raiseError(68, "object image has " + count + " attributes");
        ctx.readBytes(1);
        Datum[] values = new Datum[attributes.length];
        for (int i = 0; i < values.length; i++) {
            boolean isNull = ctx.readBytes(1)[0] == 1;
            Datum value = attributes[i].unpickleDatum(ctx, true);
            values[i] = isNull ? null : value;
        }
        datum.setAttributes(values);
        return datum;
    }

    public void unpickleStruct(UnpickleStream ctx, StructDatum datum) throws SQLException {
        unpickleStream(ctx, datum);
    }
}
