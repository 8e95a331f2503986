package unnamed;

/**
 * Loads the native window control library of the Windows programs.
 */
public class WindowControl
{
	private static boolean libraryLoaded = false;

	public static synchronized boolean loadNativeLibrary()
	{
		String libraryName = "WindowControl";
		if (libraryLoaded)
		{
			return true;
		}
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
