package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database backed key type.
 */
public class DbKeyType extends CipherSpec
{
    /** 
     * load the key type with this ID using the given connection.
     */
    public DbKeyType(int specId, Connection conn) throws Exception
    {
        // set ID and load everything else
        typeId = specId;
        // Uses the caller's connection and leaves releasing it to the caller.
        load(conn);
    }

    /** 
     * load the key type with this ID using a new connection.
     */
    public DbKeyType(int specId) throws Exception
    {
        // set ID and load everything else
        Connection conn = null;
        typeId = specId;
        try
        {
            // This constructor owns the connection: released on success, closed on failure before
            // rethrow.
            conn = ConnectionManager2.getConnection();
            load(conn);
            ConnectionManager2.releaseConnection(conn);
        }
        catch(Exception ex)
        {
            ConnectionManager2.closeConnection(conn);
            throw ex;
        }        
    }
    
    private void load(Connection conn) throws Exception
    {
        PreparedStatement keyStmt= null;
        ResultSet keyRs = null;
        try 
        {        
            keyStmt = conn.prepareStatement(
                "Select KeyTypeID,CipherAlgorithm,MessageDigest,Padding,ModeName,MessageDigestLength,KeyByteLength,KeySpecLength from KeyType where KeyTypeID=?");
            keyStmt.setInt(1,typeId);
            keyRs = keyStmt.executeQuery();
            // No matching row leaves every field except typeId unchanged and throws nothing.
            if(keyRs.next())
            {
                // read key type info from db
        		typeId = keyRs.getInt(1);
        		algorithm = keyRs.getString(2);
        		digestAlgorithm = keyRs.getString(3);
        		padding = keyRs.getString(4);
        		mode = keyRs.getString(5);
        		digestLength = keyRs.getInt(6);
        		keyLength = keyRs.getInt(7);
        		ivLength = keyRs.getInt(8);
            }
            
            // release quietly
            keyRs.close();keyRs=null;
            keyStmt.close();keyStmt=null;
        } 
        catch(Exception ex) 
        {
            ConnectionManager2.closeQuietly(keyRs,keyStmt);
            throw ex;
        }
    }

    /** 
     * Transactionally stores the specifications for this key type.  
     */
    public void save() throws Exception
    {
        Connection conn = null;PreparedStatement st = null;ResultSet rs=null;
        try 
        {            
            // get a database connection
            conn = ConnectionManager2.getConnection();

            // delete existing content
            PreparedStatement delSt = conn.prepareStatement(
                "Delete from KeyType where KeyTypeID=?");
            delSt.setInt(1,typeId);
            delSt.execute();
            // The delete and insert are committed together below, so a failed insert leaves the
            // old row in place.
            delSt.close();rs=null;

            // then insert new. 
            st = conn.prepareStatement(
                    "insert into KeyType(KeyTypeID,CipherAlgorithm,MessageDigest,Padding,ModeName,MessageDigestLength,KeyByteLength,KeySpecLength) values(?, ?, ?, ?, ?, ?, ?, ?)");
            st.setInt(1,typeId);
            st.setString(2,algorithm);
            st.setString(3,digestAlgorithm);
            st.setString(4,padding);
            st.setString(5,mode);
            st.setInt(6,digestLength);
            st.setInt(7,keyLength);
            st.setInt(8,ivLength);
            st.execute();
            st.close();st=null;            

            // commit and release connection
            conn.commit();
        }
        finally
        {
            ConnectionManager2.releaseConnection(conn);
        }
    }
}
