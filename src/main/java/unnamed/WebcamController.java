package unnamed;

/**
 * Puts the client's icon and menu in the system tray (TrayIcon) and keeps the menu in step with
 * the sign-in state: Sign in (10), Sign out (11), Manage (12) and Stop (13), the ids that
 * MainUserApp.onMenuItemSelect handles.
 */
public class WebcamController
{
	/** The icon is shown while the controller is enabled. */
	public static final int AUTO_STATE = 0;

	public static final int MENU_LOGIN = 10;
	public static final int MENU_LOGOUT = 11;
	public static final int MENU_MANAGE = 12;
	public static final int MENU_STOP = 13;

	private static int requestedState = AUTO_STATE;
	private static boolean enabled = false;
	private static boolean displayed = false;
	private static boolean useAlt = false;

	public static synchronized void setRequestedState(int state)
	{
		requestedState = state;
	}

	public static synchronized void setEnabled(boolean on)
	{
		enabled = on;
		if (!on && displayed)
		{
			TrayIcon.getInstance().removeAllMenuItems();
			TrayIcon.getInstance().removeIcon();
			TrayIcon.close();
			displayed = false;
		}
	}

	/** Shows the icon with its menu; the listener gets the clicks and menu choices. */
	public static synchronized void display(TrayIconListener listener)
	{
		if (!enabled || requestedState != AUTO_STATE)
			return;
		TrayIcon.loadLibrary();
		TrayIcon.open();
		TrayIcon tray = TrayIcon.getInstance();
		tray.setListener(listener);
		if (!displayed)
		{
			tray.addIcon(UiStrings.getString(AppStrings.TRAY_ICON_MENU_MANAGE).toString());
			tray.removeAllMenuItems();
			tray.appendMenuItem(UiStrings.getString(AppStrings.TRAY_ICON_MENU_LOGIN).toString(), MENU_LOGIN);
			tray.appendMenuItem(UiStrings.getString(AppStrings.TRAY_ICON_MENU_LOGOUT).toString(), MENU_LOGOUT);
			tray.appendMenuItem(UiStrings.getString(AppStrings.TRAY_ICON_MENU_MANAGE).toString(), MENU_MANAGE);
			tray.appendMenuSeparator(0);
			tray.appendMenuItem(UiStrings.getString(AppStrings.TRAY_ICON_MENU_STOP).toString(), MENU_STOP);
			tray.setDoubleClickMenuItem(MENU_MANAGE);
			displayed = true;
		}
		updateMenu();
	}

	/** The signed-in menu (true) or the signed-out one (false). */
	public static synchronized void setUseAlt(boolean signedIn)
	{
		useAlt = signedIn;
		if (displayed)
			updateMenu();
	}

	private static void updateMenu()
	{
		TrayIcon tray = TrayIcon.getInstance();
		tray.enableMenuItem(!useAlt, MENU_LOGIN);
		tray.enableMenuItem(useAlt, MENU_LOGOUT);
		tray.enableMenuItem(useAlt, MENU_MANAGE);
	}
}
