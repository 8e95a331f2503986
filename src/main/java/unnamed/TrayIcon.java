/*
 * Wraps a native tray-icon library behind static state: open and close toggle an active flag that
 * gates the menu operations and incoming menu commands. Commands arriving through the static
 * forward methods are wrapped in tasks and handed to TimerManager instead of reaching the listener
 * directly. Each task captures the listener current when it was queued. When a task runs, the
 * static dispatch methods turn its numeric code into a TrayIconListener call. The queue and menu
 * methods run on the lazily created singleton from getInstance.
 */
package unnamed;

import lorlelin.nativeCode.TrayIconNative;

public class TrayIcon 
{

	private static boolean iconAdded = false;
	private static TrayIconListener listener = null;
	private static boolean libraryOpened = false;
	private static boolean active = false;
	private static TrayIcon instance = null;
	
	/**
	 * The menu operations below return without effect until this has run, and again after close.
	 */
	public static void open() {
		
		if (!libraryOpened) {
			libraryOpened = true;
		}
		TrayIconNative.openLibrary();
		active = true;
	}

	public static void loadLibrary()
	{
		TrayIconNative.loadLibrary();
	}
	
	/**
	 * The argument is negated: passing true marks the native side inactive.
	 */
	public static void setActive(boolean suspended) {
		TrayIconNative.setIsActive(!suspended);
	}
	
	public static void close() {
		
		// Unload the native library
		TrayIconNative.closeLibrary();
		active = false;
	}

	//////////////////////////////////////////////////////////
	// Static entry points for tray commands
	//////////////////////////////////////////////////////////

	public static void forwardMenuCommand(int command) 
	{
		if (!active) return;
		System.out.println("Menu Command: " + command);
		getInstance().queueMenuCommand(command);
	}
	
	/**
	 * Unlike menu commands, mouse commands are queued whether or not the tray is active.
	 */
	public static void forwardMouseCommand(int command) 
	{
		System.out.println("Mouse Command: " + command);
		getInstance().queueMouseCommand(command);
	}
	
	public void queueMenuCommand(int command) 
	{
		MenuCommandTask task = new MenuCommandTask(command, listener);
		TimerManager.getInstance().schedule(task);
	}
	
	public void queueMouseCommand(int item) {
		MouseEventTask task = new MouseEventTask(item, listener);
		TimerManager.getInstance().schedule(task);
	}
	
	public static synchronized TrayIcon getInstance()
	{
		if (instance == null)
			instance = new TrayIcon();
		return instance;
	}
		
	private TrayIcon() {}

	//////////////////////////////////////////////////////////
	// User code (not static)
	//////////////////////////////////////////////////////////

	// Listener
	public void setListener(TrayIconListener l) { listener = l; }

	// Operations (native calls)
	public boolean addIcon(String tooltip) {
		boolean ok = TrayIconNative.addIcon(tooltip);
		iconAdded = ok;
		return ok;
	}
	
	/**
	 * Returns true without a native call when no successful addIcon came first.
	 */
	public boolean removeIcon() {
		if (!iconAdded) return true;
		return TrayIconNative.removeIcon();
	}
	
	public void insertMenuItem(String caption, int index, int itemID) {
		if(!active) return;
		TrayIconNative.insertMenuItem(caption, index, itemID);
	}
	
	public void appendMenuItem(String caption, int itemID) {
		if(!active) return;
		TrayIconNative.appendMenuItem(caption, itemID);
	}
	
	public void insertMenuSeparator(int index, int itemID) {
		if(!active) return;
		TrayIconNative.insertMenuSeparator(index, itemID);
	}
	
	public void appendMenuSeparator(int itemID) {
		if(!active) return;
		TrayIconNative.appendMenuSeparator(itemID);
	}

	/**
	 * A native result of -1 is logged and reported as false; 0 gives true and any other value
	 * false. While inactive it returns false with no native call.
	 */
	public boolean enableMenuItem(boolean enable, int itemID) {
		if(!active) return false;
		int result = TrayIconNative.enableMenuItem(enable, itemID);
		if (result == -1) {
			System.out.println("Attempt at enabling tray menu item failed");
			return false;
		}
		else
			return (result == 0);
	}
	
	
	public void removeAllMenuItems() {
		if(!active) return;
		TrayIconNative.removeAllMenuItems();
	}

	public void setDoubleClickMenuItem(int itemID) {
		TrayIconNative.setDoubleClickMenuItem(itemID);
	}
	
	//////////////////////////////////////////////////////////
	// Called from tasks
	//////////////////////////////////////////////////////////
	
	public static void dispatchMouseEvent(int item, TrayIconListener listener) {
			
		if (listener == null)
			return;
		
		// Codes 1 to 4 map to left, right, double-left and double-right; any other code is
		// ignored.
		switch (item) {
			
			case 1:
				listener.onMouseLeft();
				break;

			case 2:
				listener.onMouseRight();
				break;
		
			case 3:
				listener.onMouseDoubleLeft();
				break;
	
			case 4:
				listener.onMouseDoubleRight();
				break;
				
			}
	}

	public static void dispatchMenuEvent(int itemID, TrayIconListener listener) {
			
		if (listener == null)
			return;

			listener.onMenuItemSelect(itemID);
	}

	//////////////////////////////////////////////////////////
	// Tasks
	//////////////////////////////////////////////////////////

	public class MouseEventTask implements Runnable
	{
		/**
		 * Holds the listener passed in rather than reading the static field when run, so a later
		 * setListener does not redirect events already queued.
		 */
		private int     item;
		private TrayIconListener listener;
		
		public MouseEventTask(int item, TrayIconListener listener) {
			this.item = item;
			this.listener = listener;
		}
		
		public void run() {
			dispatchMouseEvent(item, listener);
		}
	}
	
	public class MenuCommandTask implements Runnable 
	{
		private int    itemID;
		private TrayIconListener listener;
		
		public MenuCommandTask(int itemID, TrayIconListener listener) {
			this.itemID   = itemID;
			this.listener = listener;
		}
		
		public void run() {
			dispatchMenuEvent(itemID, listener);
		}
	}
}
