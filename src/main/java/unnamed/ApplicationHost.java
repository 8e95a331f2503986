/*
 * Acts as the desktop host that the shared app layer calls back into. initApplication installs the
 * WebtopProperties singleton as the settings source, registers a new instance with TheApp, and
 * then loads themes, strings, URLs and icons. The getters read that same singleton and return
 * fixed defaults when it is null. The shell actions build Windows command lines and launch them
 * without waiting for them to finish; a failed launch only prints a stack trace.
 */
package unnamed;

import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

public class ApplicationHost
    implements ServerSettings
{
	private long firstConnectionTime = -1;
	
	public static void initApplication()
	{
		SettingsHolder.setInstance( WebtopProperties.getInstance() );
		// The instance registered here is a fresh one, and the firstConnectionTime stamp lives on
		// whichever instance TheApp holds.
		TheApp.setTopLevelClass( new ApplicationHost() );
		
		initServices();
	}

	public void handleEvent(ShareItem sitem){
		ShareEventDispatcher.getInstance().dispatch(sitem);
	}
	public Frame getMainFrame()
	{
		return HomeFrame.getInstance();
	}
	
	public int getApplicationType()
	{
		return 1;
	}
	
	public Window getMainWindow()
	{
		return HomeFrame.getInstance();
	}
	
	public void shellOpen(String path, boolean isURL)
	{		
		String cmd = "rundll32 SHELL32.DLL,ShellExec_RunDLL " + path;
		if (isURL) {
			// URLs get a trailing TOP argument, while file paths are passed without it.
			cmd += " TOP";
		}
		
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void openHelp()
	{
		String urlkey = URLManager.getUrlForCurrentAlliance("URL_HELP");
		String cmd = "rundll32 SHELL32.DLL,ShellExec_RunDLL " + urlkey + " TOP";
	
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void initServices()
	{
		UiTheme.refresh();
		UiStrings.initialize();
		URLManager.loadAll();
		Icons.initialize();
	}
	
	public void reinitialize()
	{
		initServices();
		
		HomeFrame.getInstance().refreshStatus();
	}
	
	public void restartApp()
	{
		// The frame is destroyed before reinitialize reloads the services and then calls
		// refreshStatus through HomeFrame.getInstance().
		HomeFrame.destroy();
		
		reinitialize();
	}
	
	public String getSecurityServerURL()
	{
		WebtopProperties inst = WebtopProperties.getInstance();
		
		if (inst == null) {
			return "";
		} else {
			return inst.getSecurityServerURL();
		}
	}
	
	public String getUserName()
	{
		WebtopProperties inst = WebtopProperties.getInstance();
		
		if (inst == null) {
			return "";
		} else {
			return inst.getStringValue("username", "");
		}
	}
	
	public String getInitialAlliance()
	{
		WebtopProperties inst = WebtopProperties.getInstance();
		
		if (inst == null) {
			// A1 is returned when no properties exist, and it is also the argument passed to
			// getAlliance.
			return "A1";
		} else {
			return inst.getAlliance("A1");
		}
	}
	
	public void onMessage(int type, int parameter, Message message) {}
	public void onIdle() {}
	
	public void openExplorer(boolean fullExpore)
	{
		// Search for next free drive letter
		char drvLetter = DiskNameTracker.getInstance().findFreeDriveLetter( 'C' );
		
		// Launch explorer on that drive
		String driveStr = "";
		// Appending the char to a String turns it into text, so 'E' becomes "E:".
		driveStr = driveStr + drvLetter + ':';
	
		try {
			String str = "explorer " + (fullExpore ? "/E," : "/N,") + " /SELECT, " + driveStr;
			Runtime.getRuntime().exec(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public long getFirstConnectionTime() {
		// A value of -1 means the time has not been asked for yet. The first call stamps the
		// current time, and every later call returns that same stamp.
		if(firstConnectionTime==-1){
			firstConnectionTime = System.currentTimeMillis(); 
		}
		return firstConnectionTime;
	}
	public boolean isExitPending() {
		return false;
	}
}
