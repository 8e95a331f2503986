package unnamed;

/**
 * Where the NAS daemon keeps its system data, and the debug switch of the file helpers.
 */
public class FileUtils
{
	/** System property naming the data directory; the working directory when it is not set. */
	public static final String DATA_PATH_PROPERTY = "lorlelin.dataPath";

	private static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static String getDataPath()
	{
		return System.getProperty(DATA_PATH_PROPERTY, System.getProperty("user.dir"));
	}
}
