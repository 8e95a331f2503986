/*
 * Maps one row of the KeyType table: a cipher algorithm, message digest, padding and mode name,
 * plus three integer lengths. The id constructor loads a row, while the full constructor and the
 * setters only change the object in memory. save replaces the stored row by deleting and then
 * inserting under the same id, and commits on the same connection. Two static demo methods build
 * and save sample rows, printing a message on any exception.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * This is a Java bean implementation of the KeyType table
 */
public class KeyType
{
	/**
	 * Row id that runKeyDemo loads, edits and saves back.
	 */
	public static final int DEMO_KEY_TYPE_ID = 1;
	/**
	 * These defaults remain when the id constructor finds no matching row.
	 */
	private int keyTypeId = -1;
	private String cipherAlgorithm = "";
	private String messageDigest = "";
	private String padding = "";
	private String modeName = "";

	private int messageDigestLength = -1;
	private int keyByteLength = -1;
	private int keySpecLength = -1;


	/**
	 * Loads row 1, changes only the digest length to 50 and saves. If row 1 does not exist, the
	 * saved row gets empty strings and -1 lengths apart from the 50.
	 */
	public static void runKeyDemo()
	{
		try
		{
			KeyType keyType = new KeyType( KeyType.DEMO_KEY_TYPE_ID );
			keyType.setMessageDigestLength( 50 );
			keyType.save();
		}
		catch ( Exception ex )
		{
			System.out.println( "Exception during key demo" );
		}
	}

	/**
	 * The id-0 constructor first queries the database; the setters then overwrite every field, and
	 * save replaces row 0. Returns null if that load throws, or the populated but unsaved object
	 * if save throws.
	 */
	public static KeyType createSampleKeyType()
	{
		KeyType keyType = null;
		try
		{
			keyType = new KeyType( 0 );
			keyType.setCipherAlgorithm( "myGoodAlgorithm" );
			keyType.setMessageDigest( "myMessageDigest" );
			keyType.setPadding( "myPad" );
			keyType.setModeName( "myMode" );
			keyType.setMessageDigestLength( 43 );
			keyType.setKeyByteLength( 42 );
			keyType.setKeySpecLength( 41 );

			keyType.save();
		}
		catch ( Exception ex )
		{
			System.out.println( "Exception during key demo" );
		}

		return keyType;

	}


	/**
	 * Creates a key type from the given values
	 */
	public KeyType
		(
		int i_keyTypeId
		, String i_cipherAlgorithm
		, String i_messageDigest
		, String i_padding
		, String i_modeName
		, int i_messageDigestLength
		, int i_keyByteLength
		, int i_keySpecLength
		)
	{
		// No database access happens here; nothing is stored until save is called.
		keyTypeId = i_keyTypeId;
		cipherAlgorithm = i_cipherAlgorithm;
		messageDigest = i_messageDigest;
		padding = i_padding;
		modeName = i_modeName;
		messageDigestLength = i_messageDigestLength;
		keyByteLength = i_keyByteLength;
		keySpecLength = i_keySpecLength;
	}

	/**
	 * Loads the key type with the given id from the database
	 */
	public KeyType( int i_keyTypeID ) throws Exception
	{
		// Set before the query so the id is bound as the parameter and kept even when no row is
		// found.
		keyTypeId = i_keyTypeID;

		Connection conn = null;

		try
		{
			conn = ConnectionManager2.getConnection();

			String sql =
				"Select KeyTypeID"
				+ ",CipherAlgorithm"
				+ ",MessageDigest"
				+ ",Padding"
				+ ",ModeName"
				+ ",MessageDigestLength"
				+ ",KeyByteLength"
				+ ",KeySpecLength"
				+ " from KeyType"
				+ " where KeyTypeID=?";

			PreparedStatement pstmt = conn.prepareStatement( sql );

			int stmtIndex = 1;
			pstmt.setInt( stmtIndex++, keyTypeId );

			ResultSet rs = pstmt.executeQuery();

			// When no row matches, no exception is raised and the other fields keep their
			// defaults.
			if ( rs.next() )
			{
				stmtIndex = 1;
				// The first column is the id already held in keyTypeId, so it is read only to
				// advance stmtIndex.
				rs.getInt( stmtIndex++ );
				cipherAlgorithm = rs.getString( stmtIndex++ );
				messageDigest = rs.getString( stmtIndex++ );
				padding = rs.getString( stmtIndex++ );
				modeName = rs.getString( stmtIndex++ );
				messageDigestLength = rs.getInt( stmtIndex++ );
				keyByteLength = rs.getInt( stmtIndex++ );
				keySpecLength = rs.getInt( stmtIndex++ );
			}

			// Clean up
			rs.close();
			pstmt.close();
		}
		finally
		{
			// Runs whether or not the load succeeds, returning the connection to
			// ConnectionManager2.
			ConnectionManager2.releaseConnection( conn );
		}
	}

	/**
	 * Save the current bean to the database
	 */
	public void save() throws Exception
	{

		PreparedStatement pstmt;
		Connection conn = null;

		try
		{
			conn = ConnectionManager2.getConnection();

			//First, delete that key type from the database
			pstmt = conn.prepareStatement( "Delete from KeyType where KeyTypeID=?" );

			int stmtIndex = 1;
			pstmt.setInt( stmtIndex++, keyTypeId );
			// Removing any existing row first lets the insert reuse the same id; when no row
			// exists, the delete just affects nothing.
			pstmt.execute();

			// Clean up the opened statement
			pstmt.close();

			//Next save the key type details
			String sql =
				"insert into KeyType"
				+ "(KeyTypeID"
				+ ",CipherAlgorithm"
				+ ",MessageDigest"
				+ ",Padding"
				+ ",ModeName"
				+ ",MessageDigestLength"
				+ ",KeyByteLength"
				+ ",KeySpecLength"
				+ ") values(?, ?, ?, ?, ?, ?, ?, ?)";

			pstmt = conn.prepareStatement( sql );

			stmtIndex = 1;
			// Parameters are bound in the same order as the column list above, so a new column
			// must be added to both at the same position.
			pstmt.setInt( stmtIndex++, keyTypeId );
			pstmt.setString( stmtIndex++, cipherAlgorithm );
			pstmt.setString( stmtIndex++, messageDigest );
			pstmt.setString( stmtIndex++, padding );
			pstmt.setString( stmtIndex++, modeName );
			pstmt.setInt( stmtIndex++, messageDigestLength );
			pstmt.setInt( stmtIndex++, keyByteLength );
			pstmt.setInt( stmtIndex++, keySpecLength );

			pstmt.execute();

			// Clean up again
			pstmt.close();

			// Reached only after both the delete and the insert succeed; an exception skips the
			// commit and goes straight to the finally block.
			conn.commit();
		}
		finally
		{
			ConnectionManager2.releaseConnection( conn );
		}
	}

	/* ================= Getters ================= */
	public int getKeyTypeId()
	{
		return keyTypeId;
	}

	public int getMessageDigestLength()
	{
		return messageDigestLength;
	}

	public int getKeyByteLength()
	{
		return keyByteLength;
	}

	public int getKeySpecLength()
	{
		return keySpecLength;
	}

	public String getCipherAlgorithm()
	{
		return cipherAlgorithm;
	}

	public String getMessageDigest()
	{
		return messageDigest;
	}

	public String getPadding()
	{
		return padding;
	}

	public String getModeName()
	{
		return modeName;
	}

	/* ================= Setters ================= */
	/**
	 *  Sets the length of the message digest
	 */
	public void setMessageDigestLength( int messageDigestLength )
	{
		// Setters change only this object; save must be called to write the change to the
		// database.
		this.messageDigestLength = messageDigestLength;
	}

	/**
	 *  Sets the byte length of the key
	 */
	public void setKeyByteLength( int keyByteLength )
	{
		this.keyByteLength = keyByteLength;
	}

	/**
	 *  Sets the length of the key spec
	 */
	public void setKeySpecLength( int keySpecLength )
	{
		this.keySpecLength = keySpecLength;
	}

	public void setCipherAlgorithm( String cipherAlgorithm )
	{
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public void setMessageDigest( String messageDigest )
	{
		this.messageDigest = messageDigest;
	}

	public void setPadding( String padding )
	{
		this.padding = padding;
	}

	public void setModeName( String modeName )
	{
		this.modeName = modeName;
	}

}
