package unnamed;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Describes a collection type (VARRAY or nested table) by its name: its type OID and the
 * collection type that pickles its values. Descriptors are kept by name once made.
 */
public class ObjectTypeDescriptor {
    private static final Hashtable cache = new Hashtable();
    public final String name;
    public final SubAdtType type;
    private final byte[] toid;

    public ObjectTypeDescriptor(String name, SubAdtType type, byte[] toid) {
        this.name = name;
        this.type = type;
        this.toid = toid;
        cache.put(name, this);
    }

    public static ObjectTypeDescriptor lookup(String name, DbConnection connection) throws SQLException {
        ObjectTypeDescriptor d = name == null ? null : (ObjectTypeDescriptor) cache.get(name);
        if (d == null)
            DbError.raise(52, name);
        return d;
    }

    public byte[] getToid() {
        return toid;
    }
}
