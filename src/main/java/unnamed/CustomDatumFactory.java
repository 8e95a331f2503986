package unnamed;

import java.sql.SQLException;

/**
 * Made by the application: turns a column's datum into its own object.
 */
public interface CustomDatumFactory {
    CustomDatum create(Datum datum, int sqlType) throws SQLException;
}
