package unnamed;

import java.io.File;
import java.util.LinkedList;

/**
 * Looks through a folder tree for files of given extensions, within a time limit.
 */
public class FileSearcher
{
	/**
	 * True when a file under the path ends in one of the extensions (without case; a leading dot
	 * and spaces do not count), false when there is none. Throws when the path cannot be read or
	 * the search takes longer than timeoutMs.
	 */
	public static boolean findFileByExtension(String path, String[] extensions, int timeoutMs) throws Exception
	{
		File root = new File(path);
		if (!root.isDirectory())
		{
			throw new Exception("Not a readable folder: " + path);
		}
		String[] suffixes = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++)
		{
			String ext = extensions[i].trim().toLowerCase();
			suffixes[i] = ext.startsWith(".") ? ext : "." + ext;
		}
		long deadline = System.currentTimeMillis() + timeoutMs;
		LinkedList folders = new LinkedList();
		folders.add(root);
		while (!folders.isEmpty())
		{
			if (System.currentTimeMillis() > deadline)
			{
				throw new Exception("Search timed out after " + timeoutMs + " ms: " + path);
			}
			File[] files = ((File) folders.removeFirst()).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					folders.add(files[i]);
					continue;
				}
				String name = files[i].getName().toLowerCase();
				for (int j = 0; j < suffixes.length; j++)
				{
					if (suffixes[j].length() > 1 && name.endsWith(suffixes[j]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
}
