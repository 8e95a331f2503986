package unnamed;

import java.io.Serializable;

/**
 * Hash key of a name mapping: device id, path and file name (null for a folder).
 */
public class ServiceKey implements Serializable {
    public static final long serialVersionUID = -3306155340071284466L;

    private long id;
    private String path;
    private String name;

    public ServiceKey(long id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ServiceKey))
            return false;
        ServiceKey k = (ServiceKey) o;
        return k.id == id && same(k.path, path) && same(k.name, name);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        int h = (int) (id ^ (id >>> 32));
        if (path != null)
            h = h * 31 + path.hashCode();
        if (name != null)
            h = h * 31 + name.hashCode();
        return h;
    }
}
