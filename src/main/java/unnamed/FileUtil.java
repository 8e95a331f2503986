package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * File and directory helpers of the client programs.
 */
public class FileUtil
{
	/**
	 * Deletes the directory with everything in it; true when nothing is left.
	 */
	public static boolean deleteDirectory(String path)
	{
		return deleteRecursively(new File(path));
	}

	public static boolean deleteRecursively(String path)
	{
		return deleteRecursively(new File(path));
	}

	public static boolean deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			clearDirectory(file);
		}
		return file.delete() || !file.exists();
	}

	/**
	 * Deletes what is in the directory and keeps the directory itself.
	 */
	public static void clearDirectory(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (int i = 0; i < files.length; i++)
		{
			deleteRecursively(files[i]);
		}
	}

	/**
	 * Tries to delete the file up to tries times, waiting delayMs between tries, since a file that
	 * a program just left may still be locked.
	 */
	public static boolean deleteWithRetries(File file, int tries, int delayMs, boolean verbose)
	{
		for (int i = 0; i < tries; i++)
		{
			if (deleteRecursively(file))
			{
				return true;
			}
			if (verbose)
			{
				System.out.println("FileUtil.deleteWithRetries: could not delete " + file + ", try " + (i + 1));
			}
			ThreadUtil.sleep(delayMs);
		}
		return false;
	}

	/**
	 * Makes the directory and its parents when they are missing.
	 */
	public static boolean prepareDirectory(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Returns the number of items in the directory, or -1 when it cannot be read.
	 */
	public static int getDirectoryItemCount(String path)
	{
		String[] names = new File(path).list();
		return names == null ? -1 : names.length;
	}

	/**
	 * Returns the bytes of all files under the path, at most Integer.MAX_VALUE, 0 when it does not exist.
	 */
	public static int fileSize(String path)
	{
		return (int) Math.min(sizeOf(new File(path)), Integer.MAX_VALUE);
	}

	private static long sizeOf(File file)
	{
		if (!file.isDirectory())
		{
			return file.length();
		}
		long total = 0;
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			total += sizeOf(files[i]);
		}
		return total;
	}

	/**
	 * Throws when the file is missing, is not a plain file, or, with mustBeWritable, cannot be
	 * written.
	 */
	public static void checkFile(File file, boolean mustBeWritable) throws IOException
	{
		if (!file.isFile())
		{
			throw new IOException("Missing file: " + file);
		}
		if (!file.canRead() || (mustBeWritable && !file.canWrite()))
		{
			throw new IOException("File not accessible: " + file);
		}
	}
}
