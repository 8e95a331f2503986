package lorlelin.nativeCode;

/**
 * The native system tray icon and its menu. Menu choices and mouse clicks come back through
 * unnamed.TrayIcon.forwardMenuCommand and forwardMouseCommand.
 */
public class TrayIconNative {

  private static boolean libraryLoaded = false;

  /**
   *  Load the TrayIconNative library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "TrayIconNative";

    if (libraryLoaded)
      return true;

    try
    {
      System.loadLibrary(libraryName);
      libraryLoaded = true;
      return true;
    }
    catch (Throwable exc)
    {
      System.out.println("ERROR: failed to load library " + libraryName);
    }
    return false;
  }

  public static native void openLibrary();
  public static native void closeLibrary();
  public static native void setIsActive(boolean active);
  public static native boolean addIcon(String tooltip);
  public static native boolean removeIcon();
  public static native void insertMenuItem(String caption, int index, int itemID);
  public static native void appendMenuItem(String caption, int itemID);
  public static native void insertMenuSeparator(int index, int itemID);
  public static native void appendMenuSeparator(int itemID);
  /** Returns the item's earlier state as Windows gives it (0 enabled, 1 disabled), or -1 when there is no such item. */
  public static native int enableMenuItem(boolean enable, int itemID);
  public static native void removeAllMenuItems();
  public static native void setDoubleClickMenuItem(int itemID);
}
