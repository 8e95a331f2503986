package lorlelin.nativeCode;

/**
 * Native compression of screen blocks. A block set is known natively by the Java object's hash
 * code and its id; encode and decode return the bytes written, or below 0 on failure.
 */
public class SpatialCompression {

  private static boolean libraryLoaded = false;

  /**
   *  Load the SpatialCompression library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "SpatialCompression";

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

  public static native int encode(byte[] input, int inputOffset, int inputLength, byte[] out, int outOffset, int outLength, int hash, int blockSetId);
  public static native int decode(byte[] input, int inputOffset, int inputLength, byte[] out, int outOffset, int outLength, int hash, int blockSetId);
  public static native void initializeBlockSet(int hash, int blockSetId, int numBlocks);
  public static native void terminateBlockSet(int hash, int blockSetId);
}
