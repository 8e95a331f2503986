package lorlelin.nativeCode;

/**
 * Native checks of the drive letters that are taken on this computer.
 */
public class Detector {

  private static boolean libraryLoaded = false;

  /**
   *  Load the Detector library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "Detector";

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

  public static native boolean isDriveInUse(char driveLetter);
}
