/*
 * Checks a user name and password against the server whose URL setConfigPath stored, showing a
 * connecting log during the check, closing it afterwards, and returning the check's result.
 */
package unnamed;

public class ActivationTask extends AuthenticationFrame
{
	public String configPath = null;

	public void setConfigPath(String path) {
		configPath = path;
	}

	public boolean authenticate(String username, String password)
	{
		boolean success = false;

		Authentication.setServerUrl(configPath);

		OperationLogger operationLog = OperationLogger.show2(
				UiStrings.getString(UiStrings.registrationAuthenticationConnecting).toString(),
				UiStrings.getString(UiStrings.registrationAuthenticationVerifyingEllipsis).toString());
		success = Authentication.authenticateWithServer(username, password);
		operationLog.close();

		return success;
	}

}
