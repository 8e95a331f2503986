/*
 * Loads every row of the PROPERTIES table into an in-memory Hashtable once, when an instance is
 * constructed, and answers lookups from that map through typed accessors that fall back to a
 * caller-supplied default. The key constants name rows in that table, and the map is never
 * reloaded, so database changes are only seen by a new instance. If loading fails, the error is
 * printed and the map keeps whatever rows were read before the failure, so lookups for the rest
 * return their defaults.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Application-scoped settings.  Settings are stored in database table PROPERTIES.
 */
public class AppSettings {
	public static final String ADMIN_PASSWORD_KEY = 					"ADMIN_PASSWORD";
	public static final String MIONET_PREFERRED_EXPIRATION_DATE_KEY =	"MIONET_PREFERRED_EXPIRATION_DATE";
	public static final String DESKTOP_BETA_EXE_KEY = "DESKTOP_BETA_EXE";
	public static final String DOWNLOAD_DOT_COM_MIONET_EXE_KEY = 		"DOWNLOAD_DOT_COM_MIONET_EXE";
	public static final String SMC_EXE_KEY = 							"SMC_EXE";
	public static final String APW_EXE_KEY = 							"APW_EXE";
	public static final String GOOGLE_EXE_KEY = 						"GOOGLE_EXE";
	public static final String MESSAGE_SCHEDULE_HOUR_KEY = 				"MESSAGE_SCHEDULE_HOUR";
	public static final String MESSAGE_SCHEDULE_MINUTE_KEY = 			"MESSAGE_SCHEDULE_MINUTE";

	public static final String RUN_ETL_KEY = 							"RUN_ETL";

	public static final String DO_GRANT_TERMINATION_KEY = 				"DO_GRANT_TERMINATION";
	public static final String CHECK_BILLING_STATUS_KEY = 				"CHECK_BILLING_STATUS";

	public static final String PAYMENT_REMINDER_MMIDS_KEY = 			"PAYMENT_REMINDER_MMIDS";
	 //AHC constants:
	public static final String AHCC_SUPPORT_URL_KEY =					"AHCC_SUPPORT_URL";
	public static final String AHCC_PUBLIC_DOWNLOAD_URL_KEY =			"AHCC_PUBLIC_DOWNLOAD_URL";
	public static final String AHCC_LOGGEDIN_DOWNLOAD_URL_KEY =			"AHCC_LOGGEDIN_DOWNLOAD_URL";
	public static final String AHCC_HOME_URL_KEY =						"AHCC_HOME_URL";
	public static final String AHCC_BUY_URL_KEY =						"AHCC_BUY_URL";

	public static final String AHCR_SUPPORT_URL_KEY =					"AHCR_SUPPORT_URL";
	public static final String AHCR_PUBLIC_DOWNLOAD_URL_KEY =			"AHCR_PUBLIC_DOWNLOAD_URL";
	public static final String AHCR_LOGGEDIN_DOWNLOAD_URL_KEY =			"AHCR_LOGGEDIN_DOWNLOAD_URL";
	public static final String AHCR_HOME_URL_KEY =						"AHCR_HOME_URL";
	public static final String AHCR_BUY_URL_KEY =						"AHCR_BUY_URL";

	/**
	 * Property name to value, both as strings read from the table; initProperties replaces it with
	 * an empty map before the load.
	 */
	private Hashtable properties = null;

	private static final String COMMENT_MARKER = "<comment>";

	/**
	 * Constructor.  Reads properties from PROPERTIES tbl and stores in memory.
	 */
	public AppSettings() {
		// Creating the map first means lookups still work, returning defaults, even when the query
		// below fails.
		initProperties();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = ConnectionManager2.getConnection();
			pstmt = conn.prepareStatement("select propertyname,value from properties");
			rs = pstmt.executeQuery();
			while (rs != null && rs.next()) {
				properties.put(rs.getString(1), rs.getString(2));
			}
			rs.close(); rs = null;
			pstmt.close(); pstmt = null;
			// On success the connection goes back through releaseConnection; the catch path closes
			// everything through closeQuietly instead.
			ConnectionManager2.releaseConnection(conn);
		} catch (Throwable t) {
			t.printStackTrace();
			ConnectionManager2.closeQuietly(rs, pstmt, conn);
		}
	}

	private void initProperties() {
		properties = new Hashtable();
	}

	public String getProperty(String key, String defaultValue) {
		if (properties.get(key) == null) {
			return defaultValue;
		} else {
			return (String) properties.get(key);
		}
	}

	/**
	 * An absent key, text such as "abc", or a number outside int range all yield defaultValue
	 * rather than an exception.
	 */
	public int getIntProperty(String key, int defaultValue) {
		String strval = getProperty(key, null);

		if (strval == null) {
			return defaultValue;
		}

		try {
			return Integer.parseInt(strval);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Only a stored value that parses to exactly 1 is true, so "0" or "2" is false. Text that
	 * fails to parse, such as "true", falls back to the default turned into 1 or 0, so it returns
	 * defaultValue unchanged.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		int result = getIntProperty(key, (defaultValue ? 1 : 0));
		return result == 1;
	}

	public long getLongProperty(String key, long defaultValue) {
		String strval = getProperty(key, null);

		if (strval == null) {
			return defaultValue;
		}

		try {
			return Long.parseLong(strval);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
