package unnamed;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers that read the auth id and password from the request, falling back to the session,
 * and check connection auth codes against a cache shared by the whole process.
 */
public class Authentication2 {
    private static Random random = null;

    public static final String AUTH_ID_KEY = "authID";

    public static final String AUTH_PASSWORD_KEY = "authPassword";


    private static final int INITIAL_CACHE_SIZE = 8192;

	
	
    /**
     * An Integer not found in the cache - this denotes a cache miss (not in cache) and cannot actually
     * appear in the cache
     */
    private static final int NOT_FOUND = -10;

    /**
     * Cache of authcodes keyed by connection id.
     */
	private static Hashtable authCodeCache = new Hashtable(INITIAL_CACHE_SIZE);
	
	
	/**
	 * @return 'true' if the user successfully logged in, 'false' otherwise
	 */
	public static boolean isAuthenticated(HttpServletRequest p_request)
	{
        // Any id of 0 or below counts as not logged in, including the -1 that getValidConnectionId
        // returns on failure.
        return (Authentication2.getValidConnectionId(p_request) > 0);
	}

    /**
    * @return the connectionId for a valid user, or -1 if not authenticated
    */
   public static int getValidConnectionId(HttpServletRequest p_request) {
       int connectionId = getAuthId(p_request);
       String password  = getAuthPassword(p_request);

       boolean success = true;  // Assume we succeed
       // An exception from building UserTypeInfo or from checking the password counts as a failed
       // login and is not propagated.
       try {
           UserTypeInfo utInfo = new UserTypeInfo(connectionId);
           success = utInfo.checkPassword(password);
       } catch (Exception ex) {
           success = false;
       }
       if (!success) {
           connectionId = -1;  // You are not authenticated
       }
       return connectionId;
   }

    /**
     * @return the authorization id from the parameters or session
     */
    public static int getAuthId(HttpServletRequest p_request) {
        int authId = RequestParams.getIntValue(Authentication2.AUTH_ID_KEY, -1, p_request);
        // A request parameter takes precedence. The session is read only when the request yields
        // -1.
        if (authId == -1) {
            UserSession sessionUtils = new UserSession(p_request);
            authId = sessionUtils.getIntAttribute(Authentication2.AUTH_ID_KEY, -1);
        }
        return authId;
    }

    /**
     * Save Authid and Auth password to the UserSession
     */
    public static void saveAuthToSession(HttpServletRequest p_request)
    {
        UserSession sessionUtils = new UserSession(p_request);

        int authId = RequestParams.getIntValue(Authentication2.AUTH_ID_KEY, -1, p_request);
        // Only values present in the request overwrite the session. A missing parameter leaves the
        // stored value unchanged.
        if (authId != -1) {
            sessionUtils.setIntAttribute(Authentication2.AUTH_ID_KEY, authId);
        }

        String auth = RequestParams.getStringValue(Authentication2.AUTH_PASSWORD_KEY, null, p_request);
        if (auth != null) {
            sessionUtils.setStringAttribute(Authentication2.AUTH_PASSWORD_KEY, auth);
        }
    }

    /**
     * @return the authorization password from the parameters or session
     */
    public static String getAuthPassword(HttpServletRequest p_request) {
        String password = RequestParams.getStringValue(Authentication2.AUTH_PASSWORD_KEY, null, p_request);

        // With no request parameter the session value is used, with "" as its default.
        if (password ==  null) {
            UserSession sessionUtils = new UserSession(p_request);
            password = sessionUtils.getStringAttribute(Authentication2.AUTH_PASSWORD_KEY, "");
        }
        return password;
    }

    /**
     * Writes the authorization id and the authorization password to the HtmlMaker.
     */
    public static void populateAuthentication(HtmlMaker p_htmlMaker, HttpServletRequest p_request) {
        p_htmlMaker.writeInt(Authentication2.getAuthId(p_request));
        p_htmlMaker.writeString(Authentication2.getAuthPassword(p_request));
    }

    /**
     * Stores the authorization id and password through RequestParams.
     */
    public static void saveAuthToCookies(HttpServletRequest p_request)
    {
        RequestParams.setIntAttribute(Authentication2.AUTH_ID_KEY, Authentication2.getAuthId(p_request), p_request);
        RequestParams.setStringAttribute(Authentication2.AUTH_PASSWORD_KEY, Authentication2.getAuthPassword(p_request), p_request);
    }

    /**
     * Both cache accessors lock on the class, so a read and a write never interleave.
     */
    private static synchronized int getCachedAuthCode(int connectionId)
    {
        Object obj = authCodeCache.get(new Integer(connectionId));
        if (obj == null) {
            return NOT_FOUND;
        } else {
            return ((Integer) obj).intValue();
        }
    }

    private static synchronized void cacheAuthCode(int connectionId, int authCode)
    {
        authCodeCache.put(new Integer(connectionId), new Integer(authCode));
    }

    public static boolean isConnectionValid(int connectionId, int authCode)
    {
        int current_authCode = getCachedAuthCode(connectionId);
        // A cached code is used without reading the database again. Entries are never removed in
        // this class, so a code changed in the database after it was cached is not seen by this
        // process.
        if (current_authCode != NOT_FOUND) {  // Cache hit
            return (current_authCode == authCode);
        }

        // Not in cache - read the authcode from the database
        final String query = "select authcode from connection where connectionID=?";
        current_authCode = DbQuery.queryIntByInt(query, connectionId, NOT_FOUND);
        // NOT_FOUND is the query default, so a missing row is rejected and not cached, and the
        // next call queries the database again.
        if (current_authCode == NOT_FOUND) {
            System.out.println("Authentication.isConnectionValid error retrieving authcode  connection: "+
                    connectionId + " authCode:" + authCode);
            return false;
        }

        // A real authcode was retrieved - cache this value and return whether they are equivalent
        cacheAuthCode(connectionId, current_authCode);
        return (current_authCode == authCode);
    }

    /**
     * The generator is created on first use. The result may be any int, including negative values.
     */
    public static int nextRandom() {
        if (random == null) {
            random = new SecureRandom();
        }
        return random.nextInt();
    }

    public static void main(String[] args){
    		
    		int connectionindex=3167;
    		int authCode=1869991450;
    		
    		System.out.println("The default time that will be used is:"+System.currentTimeMillis());
    		System.out.println("The result is:"+Authentication2.isConnectionValid(connectionindex,authCode));
    }
}
