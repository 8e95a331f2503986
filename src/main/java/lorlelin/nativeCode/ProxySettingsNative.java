package lorlelin.nativeCode;

/**
 * Reads the system's proxy settings natively, as one string: "host:port" for every protocol, or
 * "protocol=host:port" entries separated by ';'.
 */
public class ProxySettingsNative {

  private static boolean libraryLoaded = false;

  /**
   *  Load the ProxySettingsNative library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "ProxySettingsNative";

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

  public static native String getProxyInfo();
}
