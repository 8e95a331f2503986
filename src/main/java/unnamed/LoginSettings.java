package unnamed;

import java.io.File;

/**
 * The user application's own settings file (UserProperties.txt in the user directory): the saved
 * sign-in and the user's preferences. The password and the cached user id and check code are kept
 * with the file's secret encoding.
 */
public class LoginSettings extends PropertyFile
{
	public static final String USER_NAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";
	public static final String USER_ITEM_ID_KEY = "userItemID";
	public static final String CHECK_CODE_KEY = "checkCode";
	public static final String INTRO_SCREEN_HIDDEN_KEY = "isIntroScreenHidden";
	public static final String SECURITY_SERVER_URL_KEY = "ssUrl";
	public static final String MARKETING_URL_KEY = "marketingUrl";
	public static final String ALLIANCE_KEY = "alliance";

	public LoginSettings(File file)
	{
		super(file);
	}

	public String getUserName(String defaultValue)
	{
		return getString(USER_NAME_KEY, defaultValue);
	}

	public void setUserName(String userName)
	{
		setString(USER_NAME_KEY, userName);
	}

	public String getPassword(String defaultValue)
	{
		return getSecret(PASSWORD_KEY, defaultValue);
	}

	public void setPassword(String password)
	{
		setSecret(PASSWORD_KEY, password);
	}

	public int getEncryptedUserItemId(int defaultValue)
	{
		return getSecretInt(USER_ITEM_ID_KEY, defaultValue);
	}

	public void setEncryptedUserItemId(int userItemId)
	{
		setIntText(USER_ITEM_ID_KEY, userItemId);
	}

	public int getEncryptedCheckCode(int defaultValue)
	{
		return getSecretInt(CHECK_CODE_KEY, defaultValue);
	}

	public void setEncryptedCheckCode(int checkCode)
	{
		setIntText(CHECK_CODE_KEY, checkCode);
	}

	public boolean isIntroScreenHidden()
	{
		return getBoolean(INTRO_SCREEN_HIDDEN_KEY, false);
	}

	public void setIntroScreenHidden(boolean hidden)
	{
		setBoolean(INTRO_SCREEN_HIDDEN_KEY, hidden);
	}

	public int getIntProperty(String key, int defaultValue)
	{
		return getInt(key, defaultValue);
	}

	public String getStringProperty(String key, String defaultValue)
	{
		return getString(key, defaultValue);
	}

	public void setIntProperty(String key, int value)
	{
		setInt(key, value);
	}

	public void setStringProperty(String key, String value)
	{
		setString(key, value);
	}

	public void setBooleanProperty(String key, boolean value)
	{
		setBoolean(key, value);
	}

	/** The security server's URL (ssUrl), ending in "/". */
	public String getSecurityServerUrl()
	{
		return getString(SECURITY_SERVER_URL_KEY, null);
	}

	public String getMarketingUrl()
	{
		return getString(MARKETING_URL_KEY, null);
	}

	/** The alliance the application was installed for. */
	public String getAlliance()
	{
		return getString(ALLIANCE_KEY, "A1");
	}

	public boolean saveProperties()
	{
		return save();
	}
}
