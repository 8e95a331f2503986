package unnamed;

/**
 * Receives the tray icon's mouse clicks and menu choices (see TrayIcon.dispatchMouseEvent and
 * dispatchMenuEvent).
 */
public interface TrayIconListener
{
	public void onMouseLeft();
	public void onMouseRight();
	public void onMouseDoubleLeft();
	public void onMouseDoubleRight();
	public void onMenuItemSelect(int menuItemID);
}
