package unnamed;

/**
 * The server's description of one select-list column: its name, type code, size in bytes and,
 * for named types, the type's name or descriptor.
 */
public class ColumnInfo {
    public String name;
    public int typeCode;
    public int size;
    public Object extra;

    public ColumnInfo(String name, int typeCode, int size, Object extra) {
        this.name = name;
        this.typeCode = typeCode;
        this.size = size;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }
}
