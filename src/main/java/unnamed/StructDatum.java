package unnamed;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * An object value of a described object type: its attributes as datums, or, until they are
 * unpacked, its image.
 */
public class StructDatum extends Datum {
    public RefDescriptor descriptor;
    public Connection connection;
    private Datum[] attributes;

    public StructDatum(RefDescriptor descriptor, Connection connection, byte[] image) {
        super(image);
        this.descriptor = descriptor;
        this.connection = connection;
    }

    /** Each value is converted by the type of its attribute. */
    public StructDatum(RefDescriptor descriptor, DbConnection connection, Object[] values) throws SQLException {
        this(descriptor, (Connection) connection, (byte[]) null);
        SqlType[] types = descriptor.type.attributes;
        if (values.length != types.length)
            DbError.raise(68, "expected " + types.length + " attributes");
        attributes = new Datum[values.length];
        for (int i = 0; i < values.length; i++)
            attributes[i] = types[i].toDatum(values[i], connection);
    }

    public RefDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(RefDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** The pickled object: its stored image, or its attributes pickled by its type. */
    public byte[] getImage() throws SQLException {
        if (getRawBytes() != null || attributes == null)
            return getRawBytes();
        PickleContext ctx = new PickleContext();
        int size = descriptor.type.calcSize81(ctx, this);
        ctx.resetOutput(size);
        descriptor.type.calcPickleSize(ctx, this);
        return ctx.toByteArray();
    }

    public Object toJdbcObject(Map map) throws SQLException {
        return toMapped(map);
    }

    public Object toJavaObject() throws SQLException {
        return toMapped(null);
    }

    public Object toJavaObject(Map map) throws SQLException {
        return toMapped(map);
    }

    public Datum[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Datum[] attributes) {
        this.attributes = attributes;
    }

    /** A StructDatum is taken as it is; a CustomDatum makes its own. */
    public static StructDatum toDatum(Object value, DbConnection connection) throws SQLException {
        if (value instanceof StructDatum)
            return (StructDatum) value;
        if (value instanceof CustomDatum)
            return (StructDatum) ((CustomDatum) value).createDatum(connection);
        DbError.raise(59, value);
        return null;
    }

    public static StructDatum fromObject(Object value, Connection connection) throws SQLException {
        return toDatum(value, (DbConnection) connection);
    }

    /** The attributes as Java values; object-typed ones are mapped in turn. */
    public Object[] toMapped(Map map) throws SQLException {
        Object[] values = new Object[attributes == null ? 0 : attributes.length];
        for (int i = 0; i < values.length; i++) {
            Datum d = attributes[i];
            if (d instanceof StructDatum)
                values[i] = ((StructDatum) d).toMapped(map);
            else if (d instanceof OracleNumber)
                values[i] = ((OracleNumber) d).toBigDecimal();
            else if (d instanceof RawValue)
                values[i] = d.getBytes();
            else
                values[i] = d;
        }
        return values;
    }
}
