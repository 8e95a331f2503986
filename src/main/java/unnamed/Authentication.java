/*
 * Keeps the client's login state in static fields and tells registered listeners each time that
 * state is set or cleared. A login takes one of three paths: a POST to an authentication servlet
 * that answers with a binary record, a request message to a messaging service, or an offline check
 * against a checksum stored in the user's login settings. Each path also sets a status code, an
 * access level and an alliance name next to the state. saveCredentials writes the data that later
 * offline checks and authenticateSaved read. The service path falls back to the offline check when
 * it gets no reply or a reply of type 2.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

public class Authentication {
	/**
	 * Only markAuthenticated sets this true and only clearAuthentication sets it false, so
	 * listeners hear of every change.
	 */
	private static boolean authenticated = false;
	/**
	 * True only after a login from cached data, which lets isSessionValid accept the session
	 * without contacting the service.
	 */
	private static boolean offline = false;
	private static String username = null;
	private static String password = null;
	private static int userId = -1;
	
	private static boolean skipAuth = false;
	
	public static boolean isSkippingAuth() {
		return skipAuth;
	}
	
	public static void setSkippingAuth(boolean value) {
		skipAuth = value;
	}
	
	/**
	 * Grows by 10 slots at a time; listeners are called in the order they were added.
	 */
	private static Vector listeners = new Vector(10, 10);
	
	public static void addListener(AuthenticationInfoListener l) {
		listeners.addElement(l);
	}
	public static void removeListener(AuthenticationInfoListener l) {
		listeners.removeElement(l);
	}
	
	private static void notifyListeners() {
		System.out.println("Authentication Info: informing listeners of auth change to " + authenticated);
		for (int i = 0; i < listeners.size(); i++) {
			AuthenticationInfoListener l = (AuthenticationInfoListener)listeners.elementAt(i);
			// Each listener's exception is caught on its own, so one failing listener does not
			// stop the later ones from being told.
			try {
				l.authenticationInfoChanged(authenticated);
			}catch (Exception ex) {
				System.out.println("   ERROR: exception caught by AuthenticationInfo.informListeners" + ex);
				ex.printStackTrace();
			}
		}
	}
	
	public static void cancelAuthentication() {
		// Returning here avoids a second notification when the state is already cleared.
		if (!authenticated) {
			System.out.println("Cancel Authentication: Auth is already false");
			return;
		}
		clearAuthentication();
	}

	/**
	 * Resets every credential field, including userId back to -1, before notifying, so listeners
	 * that read the getters see the cleared values.
	 */
	public static void clearAuthentication() {
		authenticated = false;
		username = null;
		password = null;
		userId = -1;
		offline = false;
		notifyListeners();
	}
	
	public static void markAuthenticated(String user, String pass, int id, boolean isOnline) {
		authenticated = true;
		username = user;
		password = pass;
		userId = id;
		offline = !isOnline;
		notifyListeners();
	}

	public static boolean isAuthenticated() {
		return authenticated;
	}
	
	public static boolean isOffline() {
		return offline;
	}
	
	public static String getUsername() {
		return username;
	}
	
	public static String getPassword() {
		return password;
	}
	
	public static int getUserId() {
		return userId;
	}
	
	public static boolean clearSavedPassword() {
		// there is no saved password because there are no UI components
		if (!TheApp.isUserApp()) {
			return true;
		}
		if (!hasUserApp()) {
			return true;
		}
		// Saving an empty password makes authenticateSaved skip the automatic login afterwards,
		// because it requires a non-empty password.
		LoginSettings userProps =MainUserApp.getSingleton().getUserProperties();
		// clear the stored password
		userProps.setPassword("");
		return userProps.save();
	}
	
	public static boolean saveCredentials(
			String authenticatedUser, 
			String authenticatedPass,
			int    authenticatedUserId, 
			boolean rememberTheMe) {
		// there is no saved password because there are no UI components
		if (!TheApp.isUserApp()) {
			return true;
		}
		// The user name is saved whether or not the password is remembered.
		LoginSettings userProps = MainUserApp.getSingleton().getUserProperties();
		userProps.setUserName(authenticatedUser);
		if (hasUserApp()) {
			// The password is stored only when rememberTheMe is true, but the checksum below is
			// always computed from the real password, so an offline login with a typed password
			// still works when the password was not remembered.
			userProps.setPassword(rememberTheMe ? authenticatedPass : "");
			userProps.setEncryptedUserItemId(authenticatedUserId);
			userProps.setEncryptedCheckCode(
					computeChecksum(authenticatedUser, authenticatedPass, authenticatedUserId));
		}
		return userProps.save();
	}
	
	private static boolean hasUserApp() {
		return TheApp.isUserApp();
	}

	/**
	 * While online, every call sends a new request to the service. If the service is not available
	 * it returns false without trying the cache.
	 */
	public static boolean isSessionValid() {
		if (!authenticated) {
			return false;
		}
		if (offline) {
			return true;
		}
		if (!isServiceAvailable()) {
			return false;
		}
		return authenticateViaService(username, password);
	}
	
	public static final int STATUS_OK          = 0;
	public static final int STATUS_DENIED      = 1;
	public static final int STATUS_UNREACHABLE = 2;
	public static final int STATUS_EXPIRED     = 3;
	/**
	 * Holds the outcome of the most recent login attempt; the failure paths of
	 * authenticateFromCache and authenticateViaService set it before they return.
	 */
	private static int status = STATUS_OK;

	private static void setStatus(int value) {
		status = value;
	}
	
	public static int getStatus() {
		return status;
	}
	
	/**
	 * 0 when the server or service reports access, 3 when it does not; isAdministrator tests for
	 * 0.
	 */
	private static int accessLevel = 0;

	private static void setAccessLevel(int level) {
		accessLevel = level;
	}
	
	public static int getAccessLevel() {
		return accessLevel;
	}
	
	private static String allianceName = null;

	private static void setAllianceName(String name) {
		allianceName = name;
	}
	
	public static String getAllianceName() {
		return allianceName;
	}
	
	public static final int ERROR_NOT_ALLOWED = -4;
	public static final int ERROR_DISABLED    = -6;
	
	private static String serverUrl = null;
	public static boolean authenticateWithServer(String theUsername, String thePassword) {
		// force a failed state
		clearAuthentication();
		
		int userId = -1;
		String encUserName = StringUtil.urlEncode(theUsername);
		String encPassword = StringUtil.urlEncode(thePassword);

		byte[] rawResult = null;
		// serverUrl is joined without a separator, so setServerUrl must be given a base that ends
		// in a slash before this runs.
		String urlString = serverUrl + "servlet/lorlelin.webTop.server.registration.Authenticate";
		String postData = "username=" + encUserName +
			"&password=" + encPassword;
		rawResult = UrlFetcher.fetchBytesWithPost(urlString, postData);
		
		System.out.println("Got result: " + (rawResult == null ? "null" : "" + rawResult.length));
		if (rawResult == null) {
			setStatus(Authentication.STATUS_UNREACHABLE);
			return false;
		}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(rawResult);
		DataInputStream input = new DataInputStream(bis);
		// The reply is read in order as a long user id cast to int, a UTF alliance string that is
		// only printed, a boolean access flag, and an optional trailing UTF alliance name; a short
		// or malformed reply ends in the catch and reports STATUS_UNREACHABLE.
		try {
			userId = (int)input.readLong();
			String alliance = input.readUTF();
			System.out.println("Authenticated alliance: " + alliance);
			
			// read the can-they-access boolean flag
			boolean canAccess = input.readBoolean();
			String allianceName = "unknown";
			if (input.available() > 0) {
				allianceName = input.readUTF();
			}
			if (!canAccess) {
				setAccessLevel(3);
			}
			else {
				setAccessLevel(0);
			}
			setAllianceName(allianceName);
			// Any negative id counts as a denial; the access level and alliance name set above
			// stay in place even then.
			if (userId >= 0) {	
				setStatus(Authentication.STATUS_OK);
				markAuthenticated(theUsername, thePassword, userId, true);
			}
			else {
				setStatus(Authentication.STATUS_DENIED);
			}
		}catch(Exception ex) {
			setStatus(Authentication.STATUS_UNREACHABLE);
		}
		return authenticated;
	}
	
	/**
	 *	This routine attempts an authentication with any credentials that already exist.
	 */
	public static boolean authenticateSaved() {
		LoginSettings userProps = MainUserApp.getSingleton().getUserProperties();
		
		String username = userProps.getUserName(null);
		String password = userProps.getPassword(null);

		if (password == null || password.length() == 0) {
			System.out.println("Default authentication being skipped due to null password");
			return false;
		}
		// The flag is set before the attempt and is left set whether or not the login succeeds.
		setSkippingAuth(true);
		boolean wasAuthenticated = authenticateWithServer(username, password);
		System.out.println("Trying to authenticate with: " + username + "/" + "********" + ", " + wasAuthenticated);
		return wasAuthenticated;
	}
	
	public static boolean authenticate(String theUsername, String thePassword) {
		if (isServiceAvailable()) {
			return authenticateViaService(theUsername, thePassword);
		}
		else {
			return authenticateFromCache(theUsername, thePassword);
		}
	}
	
	public static boolean isServiceAvailable() {
		// before the client's communications start (the wizard runs first) there is no registry: no service
		TaskStats serviceDevice = DeviceRegistry.getInstance() == null ? null : DeviceRegistry.getInstance().findRemoteDevice(42L);
		// A registry lookup that finds nothing, or finds a disabled entry, counts as no service.
		return serviceDevice != null && serviceDevice.enabled;
	}

	/**
	 * Sends the credentials and returns the second parameter of the reply only when the first says
	 * they were accepted; null covers both an unreachable service and a rejection. It does not
	 * change any login state.
	 */
	public static String requestAllianceName(String username, String password) {
		System.out.println("Authentication via service call");		
		Message request = MessageFactory.createRequestMessage(10024L);
		request.addParameterString(username);
		request.addParameterString(password);

		Message response = WebDiskMessages.sendMessageDefault(request, 10024L, -1L);
		
		if ((response == null) || (response.getMessageType() == 2)) {
			return null;
		}
		boolean authenticated = response.getParameterBoolean(0);
		String allianceName = null;
		if (authenticated) {
			allianceName = response.getParameterString(1);
		}
		return allianceName;
	}

	private static boolean authenticateViaService(String theUsername, String thePassword) {
		System.out.println("Authentication via service call");		
		Message request = MessageFactory.createRequestMessage(10000L);
		request.addParameterString(theUsername);
		request.addParameterString(thePassword);

		Message response = WebDiskMessages.sendMessageDefault(request, 10000L, -1L);
		
		// A missing reply or one of type 2 is treated as unreachable, and the cached credentials
		// are tried instead. A successful cache login then resets the status to STATUS_OK.
		if ((response == null) || (response.getMessageType() == 2)) {
			setStatus(STATUS_UNREACHABLE);
			
			
			if (response == null) {
				System.out.println("Authentication failed: NULL output message");			
			}
			else {
				System.out.println("Authentication failed: exception message" + response.getMessageID());
			}
			boolean auth = authenticateFromCache(theUsername, thePassword);
			return auth;
		}
		
		int userID = response.getParameterInt(0);
		boolean canAccess = response.getParameterBoolean(1);
		String accessName = response.getParameterString(2);
		setAllianceName(accessName);
		if (userID < 0) {
			// -6, the same value as ERROR_DISABLED, maps to STATUS_EXPIRED; every other negative
			// id maps to STATUS_DENIED.
			if (userID == -6) {
				setStatus(STATUS_EXPIRED);
			}
			else {
				setStatus(Authentication.STATUS_DENIED);
			}
			clearAuthentication();
			return false;
		}
		
		if (canAccess) {
			setAccessLevel(0);
		}
		else {
			setAccessLevel(3);
		}
		setStatus(Authentication.STATUS_OK);
		markAuthenticated(theUsername, thePassword, userID, true);
		return true;
	}

	private static boolean authenticateFromCache(String theUsername, String thePassword) {
		LoginSettings userProps = MainUserApp.getSingleton().getUserProperties();
		System.out.println("Authentication via cached data");		

		String cachedUsername = userProps.getUserName("");
		// The name comparison ignores case, which fits the checksum because it upper-cases the
		// name. A different user gets an explanatory dialog and STATUS_UNREACHABLE, and the
		// current state is left as it is.
		if (!theUsername.equalsIgnoreCase(cachedUsername)) {
			setStatus(Authentication.STATUS_UNREACHABLE);
			Dialogs.showKeyedMessage(null, UiStrings.authenticationInfoWhenOffline, UiStrings.authenticationInfoOfflineRestriction, 1);
			return false;
		}
		int cachedUserId   = userProps.getEncryptedUserItemId(-1);
		int cachedChecksum = userProps.getEncryptedCheckCode(-1); 
		// The cached user id goes into the checksum, so a wrong password gives a different sum. If
		// no id was saved, -1 is used for both the id and the stored sum.
		int newChecksum = computeChecksum(theUsername, thePassword, cachedUserId);
		if (newChecksum != cachedChecksum) {
			setStatus(Authentication.STATUS_DENIED);
			clearAuthentication();
			return false;
		}
		
		setStatus(Authentication.STATUS_OK);
		// false for isOnline marks the session offline, so isSessionValid accepts it later without
		// a network check.
		markAuthenticated(theUsername, thePassword, cachedUserId, false);
		return true;
	}
	
	/**
	 *	Computes the check code stored with the cached credentials.
	 */
	private static int computeChecksum(String theUsername, String thePassword, int theUserId) {
		int constant = 42351238;
		int result = constant;
		String allCaps = theUsername.toUpperCase();
		// Example: name "ab", empty password and id 7 give "AB7", so the sum is the constant plus
		// 5*65 + 6*66 + 7*55, which is the constant plus 1106. The int sum wraps silently on
		// overflow.
		String encryptedId = allCaps + thePassword + theUserId;
		int len = encryptedId.length();
		for (int i = 0; i < len; i++) {
			char ch = encryptedId.charAt(i);
			result = result + (i+5) * ch;
		}
		return result;
	}
	
	/**
	 *	Sets the base URL of the authentication servlet.
	 */
	public static void setServerUrl(String serverUrl) {
		Authentication.serverUrl = serverUrl;
	}

	public static boolean isAdministrator() {
		// True when the last successful server or service reply reported access (level 0), not
		// only for a separate administrator role.
		return getAccessLevel() == 0;
	}

	public static void persistCredentials() {
		// Passes the current credentials, which are null after clearAuthentication.
		AuthenticationFrame.onSuccessfulLogin(username, password);
	}

	public static void attachFrame(Frame aFrame) {
	}

	public static void attachDialog(Dialog aDialog) {
	}

}
