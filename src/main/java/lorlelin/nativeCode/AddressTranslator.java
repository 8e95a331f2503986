package lorlelin.nativeCode;

/**
 * The native network address translation helper of the device service; the service only loads
 * it at its start.
 */
public class AddressTranslator {

  private static boolean libraryLoaded = false;

  /**
   *  Load the AddressTranslator library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "AddressTranslator";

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
}
