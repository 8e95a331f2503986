/*
 * Makes each method of this class throw a SQLException whose text comes from ErrorMessages message
 * 1, without reading its arguments or keeping any state.
 */
package unnamed;

import java.sql.SQLException;

public class UnsupportedLdxApi implements LdxApi {

	/**
	 * Arguments are never read, so null arrays or out-of-range offsets give the same SQLException
	 * as valid ones.
	 */
	public byte[] ldxadm( byte[] msg, int offset ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public byte[] ldxads( byte[] msg, int offsetIn, int offsetOut ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	/**
	 * Even this int-returning check gives no result; callers get the exception instead of a status
	 * value.
	 */
	public int ldxchk( byte[] msg ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	/**
	 * No buffer is allocated, whatever length and count are passed, including zero or negative
	 * values.
	 */
	public byte[] ldxdfd( int length, int count ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	/**
	 * The offsets and lengths arrays are left untouched, so callers expecting them to be filled
	 * see only the exception.
	 */
	public void ldxdtd( byte[] descriptor, int[] offsets, int[] lengths ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public String ldxdts( byte[] bytes,	String jdbcType, String ldxType ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public byte[] ldxdyf( byte[] buf ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public void ldxftd( byte[] descriptor, int[] offsets, int[] lengths ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}
	
	public byte[] ldxgdt() throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public byte[] ldxldd( byte[] descriptor ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public byte[] ldxnxd( byte[] descriptor, int offset ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}
	
	public byte[] ldxrnd( byte[] doc, String hostId ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}
	
	public byte[] ldxsbm( byte[] bufIn, byte[] bufOut ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}
	
	/**
	 * Nothing is written to destinationPath; the call fails before any work.
	 */
	public byte[] ldxstd( String hostId, String documentId, String destinationPath ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}
	
	public void ldxsub( byte[] descriptor, byte[] values, int[] typesIn, int[] colsIn ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

	public byte[] ldxtrn( byte[] inputRecord, String hostId ) throws SQLException {
		throw new SQLException(ErrorMessages.getMessage((byte) 1)); 
	}

}
