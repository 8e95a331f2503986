/*
 * Exposes named settings from one PropertyFile, opened at the path from
 * TheApp.getConfigurationFileStr, through a lazily created singleton. Typed getters pass a key and
 * a default to the store, and setters pass a key and a value. commit and saveStore call save on
 * the store. Some keys come from the public constants and others are string literals inside the
 * accessors. The generic get and set value methods accept any key.
 */
package unnamed;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Allows access to the web top properties.
 */
public class WebtopProperties implements ClientSettings {
    /**
     * The singleton instance of this class.
     */
    private static WebtopProperties instance = null;

    /**
     * The configuration value store.
     */
    private PropertyFile store = null;

    /**
     * Configuration values names. (avoids misspellings).
     */
    public static final String SS_URL_KEY = "ssUrl";
    public static final String MKT_URL_KEY = "mktUrl";
    public static final String CS_NAME_KEY = "csName";
    public static final String CS_PORT_KEY = "csPort";
    public static final String CONNECTION_ID_KEY = "connectionID";
    public static final String CAN_USER_TYPE_ID_KEY = "canUserTypeID";
    public static final String CAN_ID_KEY = "canID";
    public static final String AUTH_CODE_KEY = "authCode";
    public static final String KEY_ID_KEY = "keyID";
    public static final String ALLIANCE_KEY = "alliance";
    public static final String PANASONIC_CAMERA_KEY = "panasonicCamera";
    public static final String DOING_REGISTRATION_RESTART_KEY = "doingRegistrationRestart";
    /**
     * Returns instance of this class.
     * 
     * @return Instance of this class.
     */
    public synchronized static WebtopProperties getInstance() {
        // Synchronized, so concurrent first calls build only one instance.
        if ( instance != null ) {
            return instance;
        }
        
        // If the constructor throws, the assignment never happens: instance stays null and null is
        // returned. The next call tries to open the file again.
        try {
            instance = new WebtopProperties();
        }
        catch (Exception e) {
            System.out.println( "WebtopProperties: could not open file" );
            if ( instance == null || instance.store == null ) {
                return null;
            }
        }
        return instance;
    }
    
    /**
     * Loads the store at once, so a file that cannot be opened surfaces as the exception that
     * getInstance catches.
     */
    private WebtopProperties () throws Exception{
        load();
    }

    /**
     * Replaces the store with a new PropertyFile for the configured path. Every accessor reads the
     * current store field, so later calls use the new store.
     */
    public void load () throws Exception {
        store = new PropertyFile( TheApp.getConfigurationFileStr() );
    }
    
    /**
     * Uses the doingRegistrationRestart constant key, with false as the default.
     */
    public boolean isDoingRegistrationRestart() {
    	return store.getBoolean(DOING_REGISTRATION_RESTART_KEY, false);
    }
    
    public void setDoingRegistrationRestart(boolean state) {
    	store.setBoolean(DOING_REGISTRATION_RESTART_KEY, state);
    }
    
    public String getUpdatePriority() {
    	return store.getString("updatePriority", "external_user");
    }
    
    /**
     * updatePriority is a literal key, and the getter and setter share it.
     */
    public void setUpdatePriority(String priority) {
    	store.setString("updatePriority", priority);
    }
     
    /**
     * Returns -1 when no nodeID is stored; otherwise the node id is passed through
     * TaggedId.withTag2.
     */
    public long getGlobalDeviceID () {
        // Example: a stored nodeID of 7 gives TaggedId.withTag2(7). A stored -1 is treated the
        // same as no value.
        int nodeID = getNodeID( -1 );
        if ( nodeID == -1 ) {
            return -1;
        }
        return TaggedId.withTag2( nodeID );
    }

    /**
     * Same value as getGlobalDeviceID; no separate key is read.
     */
    public long getGlobalSubscriberID () {
        return getGlobalDeviceID();
    }

    /**
     * Gets the stored application id.
     * @return the stored application id, or -1 if none is set
     */
    
    public int getApplicationID(){
    	
    	return store.getInt( "applicationID", -1 );
    	
    }
    
    /**
     * Writes the same applicationID literal key that getApplicationID reads.
     */
    public void setApplicationID(int applicationID){
    	
    	store.setInt("applicationID", applicationID );
    }
    
    public String getAlliance ( String def ) {
        return store.getString( ALLIANCE_KEY, def );
    }
    
    public String getSecurityServerURL(){
        // Without ssUrl the caller receives the error text itself, not null.
        return store.getString( SS_URL_KEY , "ERROR- couldn't load properties");
    }
    
    public String getMktUrl ( String def ) {
        return store.getString( MKT_URL_KEY, def );
    }
    
    public String getCsName ( String def ) {
        return store.getString( CS_NAME_KEY, def );
    }
    
    public int getCsPort ( int def ) {
        return store.getInt( CS_PORT_KEY, def );
    }
 
    public int getConnectionID ( int def ) {
        return store.getInt( CONNECTION_ID_KEY, def );
    }

    public int getCanUserTypeID ( int def ) {
        return store.getInt( CAN_USER_TYPE_ID_KEY, def );
    }
    
    public int getCanID ( int def ) {
        return store.getInt( CAN_ID_KEY, def );
    }
    
    public int getAuthCode ( int def ) {
        return store.getInt( AUTH_CODE_KEY, def );
    }
    
    public int getKeyID ( int def ) {
        return store.getInt( KEY_ID_KEY, def );
    }
    
    /**
     * nodeID is a literal key, not one of the constants, and setNodeID uses the same string.
     */
    public int getNodeID ( int def ) {
        return store.getInt( "nodeID", def );
    }

    /**
     * versionID, versionName, pendingVersionID, pendingVersionName and isReadyForUpdate are also
     * literal keys, shared with their setters below.
     */
    public int getVersionID ( int def ) {
        return store.getInt( "versionID", def );
    }
    
    public String getVersionName ( String def ) {
        return store.getString( "versionName", def );
    }
    
    public int getPendingVersionID ( int def ) {
        return store.getInt( "pendingVersionID", def );
    }
    
    public String getPendingVersionName ( String def ) {
        return store.getString( "pendingVersionName", def );
    }
    
    public boolean isReadyForUpdate ( boolean def ) {
        return store.getBoolean( "isReadyForUpdate", def );
    }
    
    public boolean isPanasonicCamera ( boolean def ) {
        return store.getBoolean( PANASONIC_CAMERA_KEY, def );
    }
    
    public void setAlliance ( String b ) {
        store.setString( ALLIANCE_KEY, b );
    }

    public void setAuthCode ( int n ) {
        store.setInt( AUTH_CODE_KEY , n );
    }
 
    public void setCanUserTypeID ( int n ) {
        store.setInt( CAN_USER_TYPE_ID_KEY, n );
    }

    public void setConnectionID ( int n ) {
        store.setInt( CONNECTION_ID_KEY , n );
    }
    
    public void setNodeID ( int n ) {
        store.setInt( "nodeID", n );
    }
    
    public void setCanID ( int c ) {
        store.setInt( CAN_ID_KEY , c );
    }
    
    public void setKeyID ( int n ) {
        store.setInt( KEY_ID_KEY , n );
    }
    
    public void setCsPort ( int n ) {
        store.setInt( CS_PORT_KEY , n );
    }

    public void setCsName ( String b ) {
        store.setString( CS_NAME_KEY , b );
    }
    
    public void setVersionID ( int n ) {
        store.setInt( "versionID", n );
    }
    
    public void setVersionName ( String b ) {
        store.setString( "versionName", b );
    }
    
    public void setPendingVersionID ( int n ) {
        store.setInt( "pendingVersionID", n );
    }
    
    public void setPendingVersionName ( String b ) {
        store.setString( "pendingVersionName", b );
    }
    
    public void setReadyForUpdate ( boolean b ) {
        store.setBoolean( "isReadyForUpdate", b );
    }

    /**
     * Generic access for keys that have no dedicated method; the caller supplies both the key and
     * the default.
     */
    public int getIntValue(String key, int defaultValue){
        return store.getInt( key , defaultValue );
    }

    public String getStringValue(String key, String defaultValue){
    	return store.getString( key , defaultValue );
    }

    /**
     * Returns true once store.save returns, so the result carries no failure information.
     */
    public boolean saveStore(){
        store.save();
        return true;
    }

    /**
     * Exposes the live store so callers can use PropertyFile methods directly. After load,
     * references taken earlier point at the replaced store.
     */
    public PropertyFile getStore(){
        return store;
    }
    
    public void setIntValue(String key, int v) {
        store.setInt( key , v );
    }
 
    public void setStringValue(String key, String v) {
        store.setString( key , v );
    }

    public void setBooleanValue(String key, boolean v) {
        store.setBoolean(key , v);
    }
 
    /**
     * Forces any changes to be stored in non-volatile memory.
     */
    public boolean commit(){
        // Delegates to saveStore, so it returns true whenever save returns normally.
        return saveStore();
    }

}
