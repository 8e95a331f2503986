package lorlelin.nativeCode;

/**
 * Native keyboard access for the remote desktop: pressing and releasing keys, and the state of
 * the toggle keys (caps, num and scroll lock).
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
}
