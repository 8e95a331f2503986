package lorlelin.nativeCode;

/**
 * Native desktop access for the remote desktop: the screen's size and pixels, pressing and
 * releasing keys, moving the mouse, and the state of the toggle keys (caps, num and scroll lock).
 */
public class WindowSourceNative {

  private static boolean libraryLoaded = false;

  /**
   *  Load the WindowSourceNative library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "WindowSourceNative";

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

  public static native boolean simulateKeyStroke(int virtualKey, boolean down, int flags);
  public static native boolean getKeyToggleState(int virtualKey);
  public static native boolean getScreenSize(int[] size);
  public static native boolean captureScreen(int[] pixels, int width, int height);
  public static native boolean simulateMouse(int x, int y, int buttons);
}
