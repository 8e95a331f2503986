package unnamed;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The callable statement of this driver's connections, as the LOB locators use it to run the
 * server's LOB package: it binds and returns locators and raw bind bytes besides the standard
 * parameters.
 */
public interface LobCallableStatement extends CallableStatement {
    void setLocator(int index, Datum locator) throws SQLException;

    void setBfile(int index, BfileLocator bfile) throws SQLException;

    /** Binds the bytes from the offset on as a RAW parameter. */
    void setBytesInBind(int index, byte[] bytes, int offset) throws SQLException;

    BfileLocator getBfile(int index) throws SQLException;

    Datum getOutDatum(int index) throws SQLException;
}
