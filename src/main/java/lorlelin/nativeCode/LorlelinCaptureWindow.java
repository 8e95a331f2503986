package lorlelin.nativeCode;

/**
 * The native webcam capture window: one capture window, opened on a driver at a size, whose
 * frames are copied out as colour pixels or YUV 4:2:2 bytes.
 */
public class LorlelinCaptureWindow {

  private static boolean libraryLoaded = false;

  /**
   *  Load the LorlelinCaptureWindow library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "LorlelinCaptureWindow";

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

  public static native boolean LorlelinCaptureWindowNative(int driverIndex, int width, int height, boolean preview);
  public static native boolean showWindow(boolean show);
  public static native boolean resize(int width, int height, boolean preview);
  public static native boolean captureColorData(int[] pixels);
  public static native boolean captureYUV22Data(byte[] buffer);
  public static native boolean disconnectCaptureWindow();
  public static native boolean closeWindow();
}
