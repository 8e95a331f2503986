package unnamed;

import java.sql.SQLException;

/**
 * Classes implementing this interface specify for themselves how to
 * convert themselves to a datum.
 */

public interface CustomDatum
{
    /**
     * Returns the datum that stands for this object on connection c.
     */
    public Datum createDatum(DbConnection c) throws SQLException;
}
