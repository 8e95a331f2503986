package unnamed;

import java.sql.SQLException;

/** The date-format and document calls of the server library; UnsupportedLdxApi answers them where it is absent. */
public interface LdxApi {
    byte[] ldxadm( byte[] msg, int offset ) throws SQLException;
    byte[] ldxads( byte[] msg, int offsetIn, int offsetOut ) throws SQLException;
    int ldxchk( byte[] msg ) throws SQLException;
    byte[] ldxdfd( int length, int count ) throws SQLException;
    void ldxdtd( byte[] descriptor, int[] offsets, int[] lengths ) throws SQLException;
    String ldxdts( byte[] bytes, String jdbcType, String ldxType ) throws SQLException;
    byte[] ldxdyf( byte[] buf ) throws SQLException;
    void ldxftd( byte[] descriptor, int[] offsets, int[] lengths ) throws SQLException;
    byte[] ldxgdt() throws SQLException;
    byte[] ldxldd( byte[] descriptor ) throws SQLException;
    byte[] ldxnxd( byte[] descriptor, int offset ) throws SQLException;
    byte[] ldxrnd( byte[] doc, String hostId ) throws SQLException;
    byte[] ldxsbm( byte[] bufIn, byte[] bufOut ) throws SQLException;
    byte[] ldxstd( String hostId, String documentId, String destinationPath ) throws SQLException;
    void ldxsub( byte[] descriptor, byte[] values, int[] typesIn, int[] colsIn ) throws SQLException;
    byte[] ldxtrn( byte[] inputRecord, String hostId ) throws SQLException;
}
