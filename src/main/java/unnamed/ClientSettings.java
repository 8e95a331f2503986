/*
 * Declares a key-value settings store with int, string and boolean setters, int and string getters
 * with defaults, a commit call, and getters for device, subscriber and node ids, an alliance per
 * servlet path and a security server URL; the constants name keys for use with it. The static
 * isEnabled helper reads the shared instance from SettingsHolder.
 */
package unnamed;

public interface ClientSettings {

	public static final String VERSION_ID_KEY = "versionID";
	public static final String VERSION_NAME_KEY = "versionName";
	public static final String IS_READY_FOR_UPDATE_KEY = "isReadyForUpdate";
	public static final String PENDING_VERSION_ID_KEY = "pendingVersionID";
	public static final String PENDING_VERSION_NAME_KEY = "pendingVersionName";
	public static final String UPDATE_PRIORITY_KEY = "updatePriority";
	public static final String APPLICATION_ID_KEY = "applicationID";
	public static final String NODE_ID_KEY = "nodeID";

	public abstract long getGlobalDeviceID();

	public abstract long getGlobalSubscriberID();

	public abstract int getNodeID(int index);

	public abstract String getAlliance(String servletPath);

	public abstract String getSecurityServerURL();

	public abstract int getIntValue(String key, int defaultValue);

	public abstract String getStringValue(String key, String defaultValue);

	public abstract void setIntValue(String key, int value);

	public abstract void setStringValue(String key, String value);

	public abstract void setBooleanValue(String key, boolean value);

	public abstract boolean commit();

	/**
	 * A device type (10 desktop, 12 webcam, ...) is on unless the settings file turns it off with
	 * noDeviceType<type> = 1, as noSAMBA turns off the Samba shares.
	 */
	public static boolean isEnabled(int deviceType) {
		ClientSettings settings = SettingsHolder.getInstance();
		// With no settings instance every device type counts as enabled; otherwise a missing key
		// falls back to 0, which also means enabled, so any nonzero value turns the type off.
		return settings == null || settings.getIntValue("noDeviceType" + deviceType, 0) == 0;
	}

}
