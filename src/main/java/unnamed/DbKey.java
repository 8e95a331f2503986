package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database backed key.
 */
public class DbKey extends CryptoContext
{

    /** 
     * create a new key with a new ID from the key sequence 
     */
    public DbKey(CipherSpec cipherSpec) throws Exception
    {
        Connection conn = null;
        PreparedStatement keyStmt= null;
        ResultSet keyIdRs = null;
        boolean gotId = true;
        try 
        {     
            // store the key information
            spec = cipherSpec;

            // get new unique ID for key
            int sessionId = -1;
            // The sequence is read from dual, a one-row table, so one next() call yields the new
            // id.
            conn = ConnectionManager2.getConnection();
            keyStmt = conn.prepareStatement("Select KeyIDSequence.NextVal from dual");
            keyIdRs = keyStmt.executeQuery();
            // No row leaves gotId false, so the constructor throws below instead of keeping the -1
            // id.
            if(keyIdRs.next())
                sessionId = keyIdRs.getInt(1);
            else
                gotId = false;
            // The id is assigned even when no row came back, but the constructor then throws, so
            // no caller ever holds that object.
            this.sessionId = sessionId;

            // release quietly            
            keyIdRs.close(); keyIdRs = null;
            keyStmt.close(); keyStmt = null;
 
            // now release connection
            ConnectionManager2.releaseConnection(conn);
        } 
        catch(Exception ex) 
        {
            // An exception here clears gotId, so the constructor throws below instead of
            // returning with sessionId still at its field default.
            gotId = false;
            ConnectionManager2.closeQuietly(keyIdRs,keyStmt,conn);
        }
        if(gotId==false)
            throw new Exception("Could not create ID for new key.");
    }

    /** 
     * fetch an existing key if found or throw Exception.
     */
    public DbKey(int sessionId) throws Exception
    {
        // This constructor only ever succeeds when a KeyItem row matched; any exception or a
        // missing row ends in the throw below.
        String keyType = "";
        this.sessionId = sessionId;
        boolean success = false;
        Connection conn = null;
        PreparedStatement keyStmt= null;
        ResultSet keyRs = null;
        try 
        {        
            conn = ConnectionManager2.getConnection();
            keyStmt = conn.prepareStatement(
                "Select KeyByteData,KeySpecData,KeyTypeID from KeyItem where KeyID=?");
            keyStmt.setInt(1,sessionId);
            keyRs = keyStmt.executeQuery();
            if(keyRs.next())
            {
                success = true;
                // read key, iv and spec info from db
                this.key = fromHex(keyRs.getString(1)); 
                // The iv is stored in the KeySpecData column as hex, matching what save()
                // writes.
                this.iv = fromHex(keyRs.getString(2));
                int specId = keyRs.getInt(3);
                spec = KeyCache.getKeyType(specId);
                // A type missing from the cache is loaded on this same open connection and then
                // cached, so later lookups of that type skip the query.
                if(spec==null)
                {
                    // got key type but did not have it cached..
                    spec = new DbKeyType(specId, conn);
                    KeyCache.putKeyType(spec);
                }
            }
            
            // release quietly
            ConnectionManager2.closeQuietly(keyRs,keyStmt,conn);
        } 
        catch(Exception ex) 
        {
            ConnectionManager2.closeQuietly(keyRs,keyStmt,conn);
            System.out.println("Server Key Failed: " + ex);
            ex.printStackTrace();
            success = false;
        }
        if(success==false)
            throw new Exception("Could not find key with specified ID");
    }

    /** 
     * Transactionally stores the specifications for this key.  
     */
    public void save() throws Exception
    {
        // Delete and insert share one connection and commit together, so a failed insert never
        // commits the delete on its own.
        Connection conn = null;
        try 
        {            
            // get a database connection
            conn = ConnectionManager2.getConnection();

            // delete existing content
            PreparedStatement delSt = conn.prepareStatement(
                "Delete from KeyItem where KeyID=?");
            delSt.setInt(1,sessionId);
            delSt.execute();
            delSt.close();

            // then insert new. Use hex strings here instead 
            // of raw bits
            PreparedStatement st = conn.prepareStatement(
                    "insert into KeyItem (keyID, KeyTypeID, KeyByteData, KeySpecData) "
                    + "values(?, ?, ?, ?)");
            st.setInt(1,sessionId);
            st.setInt(2,spec.getTypeId());
            // Key and iv are stored as two hex characters per byte, e.g. {0x0A, 0xFF} becomes
            // "0aff".
            st.setString(3,toHex(key));
            st.setString(4,toHex(iv));
            st.execute();
            st.close();            

            // commit and release connection
            conn.commit();
        }
        finally
        {
            ConnectionManager2.releaseConnection(conn);
        }
    }
    
    // utilities
    private static String toHex(byte[] buf) 
    {
        int len = buf.length; 
        // Sized at two characters per byte, plus two spare.
        StringBuffer s = new StringBuffer(len*2+2);
        for(int i=0; i<len; i++) {
            int d = buf[i];
            // Adding 256 turns a negative signed byte into its unsigned value, e.g. -1 becomes
            // 255, printed "ff".
            if(d<0)
                d += 256;
            String h = Integer.toHexString(d);
            // Values below 16 give one digit, so a leading zero keeps every byte two characters
            // wide.
            if(h.length()<2)
                h = "0" + h;
            s.append(h);
        }                
        return s.toString();
    }

    public static byte[] fromHex(String v) 
    {
        int len = v.length();
        // Expects an even length; an odd-length string makes the last substring run past the end
        // and throw.
        byte bytes[] = new byte[len/2];
        for(int i=0; i<len; ) {
            String bHex = v.substring(i, i+2);
            // The cast keeps the low eight bits, so "ff" parses to 255 and is stored as -1.
            byte b = (byte)Integer.parseInt(bHex,16);
            bytes[i/2] = b;
            i += 2;
        }
        return bytes;
    } 

}
