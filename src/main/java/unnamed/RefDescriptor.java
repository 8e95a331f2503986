package unnamed;

import java.sql.SQLException;
import java.sql.SQLOutput;
import java.util.Hashtable;

/**
 * Describes an object type by its name: its type OID and the object type that pickles its values
 * and holds its attribute types. Descriptors are kept by name once made.
 */
public class RefDescriptor {
    private static final Hashtable cache = new Hashtable();
    public final String name;
    public final AdtType type;
    private final byte[] toid;

    public RefDescriptor(String name, AdtType type, byte[] toid) {
        this.name = name;
        this.type = type;
        this.toid = toid;
        cache.put(name, this);
    }

    public static RefDescriptor lookup(String name, DbConnection connection) throws SQLException {
        RefDescriptor d = name == null ? null : (RefDescriptor) cache.get(name);
        if (d == null)
            DbError.raise(52, name);
        return d;
    }

    public String getTypeName() {
        return name;
    }

    public DbConnection getConnection() {
        return type.connection;
    }

    /** The object type, which holds the type descriptor image. */
    public AdtType getTdo() {
        return type;
    }

    public byte[] getToid() {
        return toid;
    }

    public int getAttributeCount() {
        return type.attributes.length;
    }

    public SQLOutput createOutput() throws SQLException {
        return new DatumOutput(this, type.connection);
    }
}
