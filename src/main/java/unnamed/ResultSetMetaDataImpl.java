package unnamed;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The columns of a statement's result as the server described them; offset leading columns
 * (the ROWID that cached cursors add) are not shown.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
    private final DbConnection connection;
    private final StatementImpl statement;
    private final int offset;

    public ResultSetMetaDataImpl(DbConnection connection, StatementImpl statement, int offset) {
        this.connection = connection;
        this.statement = statement;
        this.offset = offset;
    }

    private ColumnInfo column(int i) throws SQLException {
        ColumnInfo[] columns = statement.getColumns();
        if (columns == null || i < 1 || i + offset > columns.length)
            DbError.raise(3);
        return columns[i - 1 + offset];
    }

    public int getColumnCount() throws SQLException {
        ColumnInfo[] columns = statement.getColumns();
        return columns == null ? 0 : columns.length - offset;
    }

    public String getColumnName(int i) throws SQLException { return column(i).getName(); }
    public String getColumnLabel(int i) throws SQLException { return getColumnName(i); }
    public int getColumnType(int i) throws SQLException { return TypeFactory.toJdbcType(column(i).typeCode); }

    /** Named types and REFs give their type's name, the others the server type's. */
    public String getColumnTypeName(int i) throws SQLException {
        ColumnInfo c = column(i);
        if (c.extra instanceof AdtType)
            return ((AdtType) c.extra).sqlName;
        if (c.extra instanceof String)
            return (String) c.extra;
        return ColumnDef.typeName(c.typeCode).trim();
    }

    public String getColumnClassName(int i) throws SQLException {
        switch (column(i).typeCode) {
        case ColumnDef.NUMBER: case ColumnDef.VARNUM: return "java.math.BigDecimal";
        case ColumnDef.DATE: return "java.sql.Timestamp";
        case ColumnDef.RAW: case ColumnDef.LONG_RAW: return "[B";
        default: return "java.lang.Object";
        }
    }

    public int getColumnDisplaySize(int i) throws SQLException { return column(i).size; }
    public int getPrecision(int i) throws SQLException { return column(i).size; }
    public int getScale(int i) throws SQLException { return 0; }
    public boolean isAutoIncrement(int i) throws SQLException { return false; }
    public boolean isCaseSensitive(int i) throws SQLException {
        int t = column(i).typeCode;
        return t == ColumnDef.CHAR || t == ColumnDef.VARCHAR || t == ColumnDef.LONG;
    }
    public boolean isSearchable(int i) throws SQLException { return column(i).typeCode != ColumnDef.LONG; }
    public boolean isCurrency(int i) throws SQLException { return false; }
    public int isNullable(int i) throws SQLException { column(i); return columnNullableUnknown; }
    public boolean isSigned(int i) throws SQLException { return column(i).typeCode == ColumnDef.NUMBER; }
    public String getSchemaName(int i) throws SQLException { column(i); return ""; }
    public String getTableName(int i) throws SQLException { column(i); return ""; }
    public String getCatalogName(int i) throws SQLException { column(i); return ""; }
    public boolean isReadOnly(int i) throws SQLException { column(i); return false; }
    public boolean isWritable(int i) throws SQLException { column(i); return true; }
    public boolean isDefinitelyWritable(int i) throws SQLException { column(i); return false; }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        DbError.raise(68, "unwrap");
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
