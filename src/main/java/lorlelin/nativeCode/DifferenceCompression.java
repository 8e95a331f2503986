package lorlelin.nativeCode;

/**
 * Native binary differences between versions of a file: a delta made from two files, applied to
 * a file, inverted and combined. The int results are the delta's size for subtractAbsFromAbs (0
 * when nothing changed, below 0 on failure) and 0 or below 0 for the others.
 */
public class DifferenceCompression {

  private static boolean libraryLoaded = false;

  /**
   *  Load the DifferenceCompression library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "DifferenceCompression";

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

  public static native int subtractAbsFromAbs(String srcAbs2, String srcAbs1, String dstDel);
  public static native int inverseDelta(String srcAbs, String srcDel, String dstInv);
  public static native int addDeltaToAbs(String srcAbs, String srcDel, String dstAbs);
  public static native int addDeltaToDelta(String srcDel1, String srcDel2, String dstDel);
  public static native boolean canUseSingleFile(String path);
  public static native int addDeltaToAbsSingle(String srcDel, String bthAbs);
}
