package unnamed;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * A collection value (VARRAY or nested table) of a described collection type: its elements as
 * datums, or, when those are not unpacked, the collection image.
 */
public class StructImpl extends Datum implements Array {
    public ObjectTypeDescriptor descriptor;
    public DbConnection connection;
    private Datum[] elements;
    private byte[] image;

    /** The elements, an array of Java values or datums, are converted by the element type. */
    public StructImpl(ObjectTypeDescriptor descriptor, DbConnection connection, Object elements) throws SQLException {
        this.descriptor = descriptor;
        this.connection = connection;
        if (elements != null)
            this.elements = descriptor.type.elementType.toDatumArray(elements, connection);
    }

    /** True when the elements are at hand, so they are pickled inline. */
    public boolean isArrayValue() {
        return elements != null;
    }

    public Datum[] getElements() {
        return elements;
    }

    public void setElements(Datum[] elements) {
        this.elements = elements;
    }

    public byte[] getImage() {
        return image == null ? new byte[0] : image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getBaseTypeName() {
        return descriptor.name;
    }

    public int getBaseType() {
        return descriptor.type.elementType.getTypeCode();
    }

    public Object getArray() {
        return elements == null ? null : elements.clone();
    }

    public Object getArray(Map map) {
        return getArray();
    }

    /** count elements from the 1-based index. */
    public Object getArray(long index, int count) throws SQLException {
        if (elements == null || index < 1 || count < 0 || index - 1 + count > elements.length)
            DbError.raise(68, "getArray()");
        Datum[] part = new Datum[count];
        System.arraycopy(elements, (int) index - 1, part, 0, count);
        return part;
    }

    public Object getArray(long index, int count, Map map) throws SQLException {
        return getArray(index, count);
    }

    public ResultSet getResultSet() throws SQLException {
        DbError.raise(23, "getResultSet");
        return null;
    }

    public ResultSet getResultSet(Map map) throws SQLException {
        return getResultSet();
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        return getResultSet();
    }

    public ResultSet getResultSet(long index, int count, Map map) throws SQLException {
        return getResultSet();
    }

    public void free() {
        elements = null;
        image = null;
    }

    public long getLength() {
        return elements != null ? elements.length : 0;
    }
}
