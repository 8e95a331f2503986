package lorlelin.nativeCode;

import unnamed.ChangeNotifier;

/**
 * Native watching of folder trees for changes. The library reports each change through notify;
 * the change types are those that ChangeNotifier hands on (1 added, 2 removed, 3 renamed,
 * 4 attributes changed, 5 content changed).
 */
public class ChangeNotifyNative {

  private static boolean libraryLoaded = false;

  /**
   *  Load the ChangeNotifyDll library if needed; says whether it is loaded.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "ChangeNotifyDll";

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

  /**
   * Called for each change seen, by the native library or, on a NAS, by CServerThread.
   */
  public static void notify(String path, String newPath, int type)
  {
    ChangeNotifier.getInstance().queueEvent(type, path, newPath);
  }

  public static native boolean isSupported();
  public static native void open();
  public static native void close();
  public static native void setIgnorePath(String path);
  public static native int addWatchedTree(String path);
  public static native void removeWatchedTreeName(String path, boolean recursive);
  public static native void removeWatchedTreeIndex(int index, boolean recursive);
  public static native void removeAllWatchedTrees(boolean recursive);
}
