package lorlelin.webTop.client.apps.portable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import unnamed.PropertyFile;

/**
 * Starts the portable client from the folder it runs in (a USB stick): the settings file there
 * (Lorlelin.txt: ssUrl, alliance, the last user name) and the installer that copies the portable
 * client onto this computer, into the folder of the setting installDir.
 */
public class PortableLauncher
{
	public static final String PROPERTY_FILE_NAME = "Lorlelin.txt";

	/** The folder the portable client runs in. */
	public static String workingDirectory = System.getProperty("user.dir");

	private static PropertyFile propertyFile = null;

	public static void main(String[] args)
	{
		PortableApp.main2(args);
	}

	public static synchronized PropertyFile getPropertyFileOnUSB()
	{
		if (propertyFile == null)
		{
			propertyFile = new PropertyFile(new File(workingDirectory, PROPERTY_FILE_NAME));
		}
		return propertyFile;
	}

	/** Remembers the user name for the next start. */
	public static void storeUsername(String username)
	{
		getPropertyFileOnUSB().setString("username", username);
		getPropertyFileOnUSB().save();
	}

	/** The next start, after an update, shows no splash screen. */
	public static void setNoFlash(boolean noFlash)
	{
		getPropertyFileOnUSB().setBoolean("noFlash", noFlash);
		getPropertyFileOnUSB().save();
	}

	public static void startInstallerOnSeparateThread()
	{
		Thread installer = new Thread("Installer")
		{
			public void run()
			{
				String dir = getPropertyFileOnUSB().getString("installDir", null);
				if (dir == null)
				{
					System.out.println("Installer: no installDir set");
					PortableApp.markWindowClosed(true);
					return;
				}
				boolean done = install(new File(workingDirectory), new File(dir));
				System.out.println("Installer: " + (done ? "installed into " : "could not install into ") + dir);
				PortableApp.markWindowClosed(true);
			}
		};
		// The copy counts as an open window, so that the installer's window closing does not end
		// the process before the copy is done.
		PortableApp.markWindowOpened();
		installer.start();
	}

	/** Copies the portable client's folder into the install folder. */
	static boolean install(File from, File to)
	{
		return install(from, to, to.getAbsoluteFile().toPath().normalize());
	}

	private static boolean install(File from, File to, Path root)
	{
		to.mkdirs();
		File[] files = from.listFiles();
		if (files == null)
			return false;
		boolean done = true;
		for (int i = 0; i < files.length; i++)
		{
			File target = new File(to, files[i].getName());
			if (files[i].isDirectory())
				done &= files[i].getAbsoluteFile().toPath().normalize().equals(root) || install(files[i], target, root);
			else
			{
				try
				{
					Files.copy(files[i].toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				catch (Exception e)
				{
					System.out.println("Installer: " + e);
					done = false;
				}
			}
		}
		return done;
	}
}
