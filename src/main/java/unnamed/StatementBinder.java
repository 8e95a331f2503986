package unnamed;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The driver's prepared statement as the REF and cursor code binds to it: REF, datum, ROWID and
 * raw parameters.
 */
public interface StatementBinder extends PreparedStatement {
    void bindRefType(int index) throws SQLException;

    void bindValue(int index, Datum value) throws SQLException;

    void bindRowId(int index, RowIdLocator rowId) throws SQLException;

    /** Binds a parameter of the given server type from its stream of bytes. */
    void bindParam(int index, int type, InputStream value) throws SQLException;
}
