package unnamed;

import java.sql.SQLException;

/**
 * The handler of one SQL type in pickled images: it converts Java values to its datums, sizes
 * and writes them into a PickleContext, and reads them back from pickled images and from the
 * record images of an UnpickleStream. nullFlagIndex and lengthIndex are the slots of the record
 * that the type's header took.
 */
public abstract class SqlType {
    public int nullFlagIndex;
    public int lengthIndex;

    public abstract int getTypeCode();

    /** Takes the next null-flag and length slots of the record being described. */
    public void readHeader(TdsReader reader) throws SQLException {
        this.nullFlagIndex = reader.nullFlagCount++;
        this.lengthIndex = reader.lengthCount++;
    }

    public abstract Datum toDatum(Object jdbcValue, DbConnection connection) throws SQLException;

    public abstract Datum[] toDatumArray(Object jdbcValue, DbConnection connection) throws SQLException;

    /** The value's length, then its bytes; gives the count written. */
    public int calcPickleSize(PickleContext ctx, Datum value) throws SQLException {
        byte[] bytes = value.toBytes();
        return ctx.writeLength(bytes.length) + ctx.writeRaw(bytes);
    }

    /** The count of bytes calcPickleSize writes for the value. */
    public int calcSize81(PickleContext ctx, Datum value) throws SQLException {
        int length = (int) value.getLength();
        return ctx.encodedLengthSize(length) + length;
    }

    public abstract Datum readDatum(PickleContext ctx) throws SQLException;

    public Datum readDatumWithLength(PickleContext ctx, byte lengthByte) throws SQLException {
        DbError.raise(23, "readDatumWithLength");
        return null;
    }

    public abstract Datum unpickleRecord(UnpickleStream ctx) throws SQLException;

    public Datum unpickleDatum(UnpickleStream ctx, boolean nestedInCollection) throws SQLException {
        return unpickleRecord(ctx);
    }
}
