package unnamed;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Maps the server's type codes (ColumnDef's) to the JDBC types and back, and makes the datum of
 * a column value from its bytes.
 */
public class TypeFactory {
    /** The descriptor of a named type: a collection's, else an object type's. */
    public static Object getDescriptor(String typeName, DbConnection connection) throws SQLException {
        try {
            return ObjectTypeDescriptor.lookup(typeName, connection);
        } catch (SQLException notCollection) {
            return RefDescriptor.lookup(typeName, connection);
        }
    }

    public static int toInternalType(int jdbcType) throws SQLException {
        switch (jdbcType) {
        case Types.CHAR: return ColumnDef.CHAR;
        case Types.VARCHAR: return ColumnDef.VARCHAR;
        case Types.LONGVARCHAR: return ColumnDef.LONG;
        case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT:
        case Types.TINYINT: case Types.BIGINT: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
        case Types.BIT: case Types.BOOLEAN:
            return ColumnDef.NUMBER;
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return ColumnDef.DATE;
        case Types.BINARY: case Types.VARBINARY: return ColumnDef.RAW;
        case Types.LONGVARBINARY: return ColumnDef.LONG_RAW;
        case Types.ROWID: return ColumnDef.ROWID;
        case Types.CLOB: return ColumnDef.CLOB;
        case Types.BLOB: return ColumnDef.BLOB;
        case Types.STRUCT: case Types.ARRAY: return ColumnDef.NAMED_TYPE;
        case Types.REF: return ColumnDef.REF_TYPE;
        case Types.REF_CURSOR: return ColumnDef.RESULT_SET;
        }
        DbError.raise(4, "JDBC type " + jdbcType);
        return 0;
    }

    public static int toJdbcType(int internalType) {
        switch (internalType) {
        case ColumnDef.CHAR: case ColumnDef.CHAR_FIXED_CHAR: return Types.CHAR;
        case ColumnDef.VARCHAR: return Types.VARCHAR;
        case ColumnDef.LONG: return Types.LONGVARCHAR;
        case ColumnDef.NUMBER: case ColumnDef.VARNUM: return Types.NUMERIC;
        case ColumnDef.DATE: return Types.TIMESTAMP;
        case ColumnDef.RAW: return Types.VARBINARY;
        case ColumnDef.LONG_RAW: return Types.LONGVARBINARY;
        case ColumnDef.ROWID: return Types.ROWID;
        case ColumnDef.CLOB: return Types.CLOB;
        case ColumnDef.BLOB: return Types.BLOB;
        case ColumnDef.NAMED_TYPE: return Types.STRUCT;
        case ColumnDef.REF_TYPE: return Types.REF;
        case ColumnDef.RESULT_SET: return Types.REF_CURSOR;
        }
        return Types.OTHER;
    }

    /** The datum of a value of the server type; named types and REFs need their type's name. */
    public static Datum makeDatum(DbConnection connection, byte[] bytes, int internalType, String typeName) throws SQLException {
        switch (internalType) {
        case ColumnDef.CHAR: case ColumnDef.CHAR_FIXED_CHAR: case ColumnDef.VARCHAR: case ColumnDef.LONG:
            return new CharValue(bytes, connection.conversion.getServerConverter());
        case ColumnDef.NUMBER: case ColumnDef.VARNUM: return new OracleNumber(bytes);
        case ColumnDef.DATE: return new DateValue(bytes);
        case ColumnDef.RAW: case ColumnDef.LONG_RAW: return new RawValue(bytes);
        case ColumnDef.ROWID: return new RowIdLocator(bytes);
        case ColumnDef.CLOB: return new ClobLocator(connection, bytes);
        case ColumnDef.BLOB: return new BlobLocator(connection, bytes);
        case ColumnDef.BFILE: return new BfileLocator(connection, bytes);
        case ColumnDef.REF_TYPE: return new RefValue(RefDescriptor.lookup(typeName, connection), connection, bytes);
        case ColumnDef.NAMED_TYPE: {
            Object descriptor = getDescriptor(typeName, connection);
            if (descriptor instanceof ObjectTypeDescriptor)
                return ((ObjectTypeDescriptor) descriptor).type.unpickleBytes(bytes);
            return new StructDatum((RefDescriptor) descriptor, connection, bytes);
        }
        }
        DbError.raise(4, "server type " + internalType);
        return null;
    }
}
