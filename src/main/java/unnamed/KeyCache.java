package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Caches keys and key types. Key types are loaded on first key lookup.
 */
public class KeyCache {
	
    /**
     * Guards only the one-time type load; the tables themselves are Hashtables with synchronized
     * methods.
     */
    private static Object lock = new Object(); 
    private static Hashtable keys = new Hashtable(50000);
    private static Hashtable keyTypes = new Hashtable(100);
    private static boolean loaded = false;
    
    /**
     * Loads key types once per process; loaded is set even if the load failed, so it is never
     * retried.
     */
    private static void ensureLoaded() 
    {
        synchronized(lock)
        {
            if(loaded)
                return;
            loadKeyTypes();
            loaded = true;
        }
    }

    private static void loadKeyTypes() 
    {
        Connection conn = null;PreparedStatement st = null;ResultSet rs=null;
        try
        {
	        // The connection from getConnection is never assigned to conn, so closeQuietly here
	        // only closes rs and st.
	        st = ConnectionManager2.getConnection().prepareStatement(
	            "Select KeyTypeID,CipherAlgorithm,MessageDigest,Padding,ModeName,MessageDigestLength,KeyByteLength,KeySpecLength from KeyType");
	        rs = st.executeQuery();
	        while(rs.next())
	        {
        		CipherSpec spec = new CipherSpec();
        		spec.typeId = rs.getInt(1);
        		spec.algorithm = rs.getString(2);
        		spec.digestAlgorithm = rs.getString(3);
        		spec.padding = rs.getString(4);
        		spec.mode = rs.getString(5);
        		spec.digestLength = rs.getInt(6);
        		spec.keyLength = rs.getInt(7);
        		spec.ivLength = rs.getInt(8);
	            // The same map putKeyType and getKeyType use, keyed by boxed type id.
	            keyTypes.put(new Integer(spec.getTypeId()), spec);
	        }
	        rs.close();
	        st.close();
        }
        catch(Exception ex) {
        	ConnectionManager2.closeQuietly(rs,st);
        }
    }
    
    /**
     * Fills keys only from rows joined through can, useritem and node where node flag bit 2 is
     * set.
     */
    private static void loadKeys() 
    {
        // load all keys of cans belonging to users that own a node
        // with flag 2 set
        Connection conn = null;PreparedStatement st = null;ResultSet rs=null;
        try
        {
            conn = ConnectionManager2.getConnection();
	        st = conn.prepareStatement(
	        	"Select k.KeyID, KeyByteData, KeySpecData, KeyTypeID from KeyItem k, node n, "
	        	+ "useritem u, can c where n.flags&2=2 and n.ownerid=u.useritemid and u.canid=c.canid and c.keyid=k.keyid ");
	        rs = st.executeQuery();
	        while(rs.next())
	        {
	        	int sessionId = rs.getInt(1);
		        byte[] bytes = DbKey.fromHex(rs.getString(2)); 
		        byte[] iv = DbKey.fromHex(rs.getString(3));
		        int specId = rs.getInt(4);
		            
		        // create a Key wrapper and store the key 
		        CryptoContext key = new CryptoContext();
		        key.sessionId = sessionId;
		        key.key = bytes;
		        key.iv = iv;
		        // Taken from keyTypes, so a type not loaded yet leaves spec null on the cached
		        // key.
		        key.spec = (CipherSpec)keyTypes.get(new Integer(specId));

		        // cache key
	            keys.put(new Integer(sessionId), key);
	        }
        
	        // and let the connection go
	        ConnectionManager2.closeQuietly(rs, st, conn);
        }
        catch(Exception ex) 
        {
            ConnectionManager2.closeQuietly(rs, st, conn);	        
            System.out.println("Server Key Failed: " + ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Find key with this id in cache; return as crypto context. 
     */
    public static CryptoContext getKey(int id)
    {
        // Loads key types, not keys, before the lookup; keys come only from putKey and loadKeys.
        ensureLoaded();
        CryptoContext key = null;
    	if(keys.get(new Integer(id))!=null)
            key = (CryptoContext)keys.get(new Integer(id));
        return key;
    }

    /**
     * Find key type with this id in cache; return as cipher spec. 
     */
    public static CipherSpec getKeyType(int id)
    {
        CipherSpec spec = null;
    	if(keyTypes.get(new Integer(id))!=null)
    		spec = (CipherSpec)keyTypes.get(new Integer(id));
        return spec;
    }

    /**
     * Add this key to cache; store the original argument.
     */
    public static void putKey(CryptoContext key)
    {
        // A later put with the same session id replaces the earlier key.
        keys.put(new Integer(key.getSessionId()), key);
    }

    /**
     * Add this key type to cache; store the original argument.
     */
    public static void putKeyType(CipherSpec key)
    {
        keyTypes.put(new Integer(key.getTypeId()), key);
    }
}
