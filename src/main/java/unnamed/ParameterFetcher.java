/*
 * Fetches a user's connection parameters from a security server and builds a LabClient from them.
 * fetchParameters posts the login credentials, parses the reply as a property file and stores each
 * value in a field. connectToCs passes those fields on, so fetchParameters must succeed first;
 * otherwise the ints stay -1 and the strings stay empty. The short alias methods map the names
 * client apps use onto the same fields and steps; start and release only print the values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Locale;

public class ParameterFetcher
{
    private String securityUrl;

    /**
     * -1 marks an id that has not been fetched yet, and it is also the default each getInt call
     * gets when a key is missing.
     */
    private int userItemId = -1;

    private String marketingUrl = "";
    private String connectionServerName = "";
    private int connectionId = -1;
    private int csPort = -1;
    private int canUserTypeId = -1;
    private int canId = -1;
    private int keyId = -1;
    private int authCode = -1;
    private String locale = "";           // country and language

    public ParameterFetcher(String securityUrl)
    {
        this.securityUrl = securityUrl;
    }

    public int getUserItemId()
    {
        return userItemId;
    }

    public String getMarketingUrl()
    {
        return marketingUrl;
    }

    public int getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(int connectionId)
    {
        this.connectionId = connectionId;
    }

    // The names the client apps use for the fetched values and steps.
    public boolean fetch()          { return fetchParameters(); }
    public void start()             { printParameters(); }
    public void release()           { printParameters(); }
    /**
     * The device id is the connection id, and both the user node id and the subscriber id are the
     * user item id.
     */
    public int getDeviceId()        { return connectionId; }
    public int getUserNodeId()      { return userItemId; }
    public int getSubscriberId()    { return userItemId; }
    public LabClient getLabClient() { return connectToCs(); }
    public LabClient getCommClient(){ return connectToCs(); }

    public void printParameters()
    {
        System.out.println("Applet Parameters:");
        System.out.println("   userItemID         : "+userItemId);
        System.out.println("   security Server URL: "+securityUrl);
        System.out.println("   marketing URL      : "+marketingUrl);
        System.out.println("   connection server  : "+connectionServerName);
        System.out.println("   connectionID       : "+connectionId);
        System.out.println("   cs port            : "+csPort);
        System.out.println("   canUserTypeID      : "+canUserTypeId);
        System.out.println("   canID              : "+canId);
        System.out.println("   keyID              : "+keyId);
        System.out.println("   authCode           : "+authCode);
    }

    public boolean fetchParameters()
    {
        try
        {
            String username = Authentication.getUsername();
            String password = Authentication.getPassword();

            String usernameEncoded = StringUtil.urlEncode(username);
            String passwordEncoded = StringUtil.urlEncode(password);

            // The servlet path is appended with no separator, so securityUrl must end with a
            // slash.
            String fetchUrl = securityUrl + "servlet/lorlelin.webTop.server.webPage.applet.SendAppletInfoServlet";
            // the password is left out of the log line
            System.out.println("Fetching: " + securityUrl + "servlet/lorlelin.webTop.server.webPage.applet.SendAppletInfoServlet?username="+usernameEncoded);
            UrlFetcher fetcher = new UrlFetcher(fetchUrl, 60000);
            // The credentials go in the POST body, URL-encoded so that an '&' or '=' in them
            // cannot split the name/value pairs.
            fetcher.setPostData("username="+usernameEncoded+"&password="+passwordEncoded);
            byte[] bytes = fetcher.fetchBytes();

            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

            PropertyFile propertyFile = new PropertyFile(stream);

            // These two string lookups pass null as their default, so a missing key may leave a
            // null where the field started as an empty string.
            marketingUrl = propertyFile.getString("mktURL", null);
            userItemId = propertyFile.getInt("userItemID", -1);
            connectionServerName = propertyFile.getString("connectionServerName", null);
            connectionId = propertyFile.getInt("connectionID", -1);
            csPort = propertyFile.getInt("csPort", -1);
            canUserTypeId = propertyFile.getInt("canUserTypeID", -1);
            canId = propertyFile.getInt("canID", -1);
            keyId = propertyFile.getInt("keyID", -1);
            authCode = propertyFile.getInt("authCode", -1);
            locale = propertyFile.getString("locale", "");
            if (locale != null && !locale.equals(""))
            {
                Locale theLocale = UserPreferences.getInstance().getLocale(UserPreferences.PREFERED_LOCALE);
                UserPreferences.getInstance().setLocale(UserPreferences.PREFERED_LOCALE, theLocale);
            }

            stream.close();

            return true;
        }
        catch(Exception e)
        {
            // Fields are assigned one at a time, so a failure partway through parsing leaves the
            // earlier fields updated and the later ones holding their old values.
            e.printStackTrace();
            return false;
        }
    }

    public LabClient connectToCs()
    {
        System.out.println("Connecting to CS with csAddress = " + connectionServerName + " and connectionID = " + connectionId);
        // The argument order must match the LabClient constructor; keyId comes after authCode
        // here, the reverse of the field order.
        return new LabClient(securityUrl, connectionServerName, csPort, connectionId, canUserTypeId, canId, authCode, keyId);
    }
}
