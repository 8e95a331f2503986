package unnamed;

import java.awt.Frame;
import java.awt.Window;

import lorlelin.service.messaging.Message;

/**
 * A top level application with a user interface.
 */
public interface AppShell extends ServerSettings
{
	public Frame getTopLevelFrame();

	public Window getTopLevelWindow();

	public void openURL(String url, boolean embedInApp);

	public void openHelp();

	public void openMyComputer(boolean explorerStyle);

	public void startUI();

	public void restartUI();

	public void doLogout(boolean logoutAndForgetMe);

	public void saveUserMessage(int userId, int itemId, Message msg);

	public void openDevice(ShareItem item);
}
