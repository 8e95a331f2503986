/*
 * Drives a self-update cycle as a lazily created singleton. doUpdateWork checks for a new version
 * and downloads it. It then writes a moveFiles.bat script that swaps each downloaded file into
 * place and, once nothing is queued, launches restart.bat. Each returned int is the delay before
 * the next call: 5000 while transfers are queued, the chosen device delay while waiting, and
 * getCheckInterval otherwise. Downloaded files live in pendingUpdateFiles under the application
 * directory.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

public class UpdateManager extends VersionUpdateManager implements Runnable
{
	private static UpdateManager instance = null;
	private static String batchFileName = "BatchRunner.exe";

	// This class is a singleton object.
	// Use UpdateManager.getInstance() instead.
	public static synchronized UpdateManager getInstance()
	{
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	private UpdateManager()
	{
		super(1);

	} // end of initial constructor

	public static void clearPendingUpdates()
	{
		// Passes the same directory that getUpdateDir returns.
		applyIfReady(getPendingUpdateDir());
	}

	public static String getPendingUpdateDir()
	{
		return TheApp.getApplicationDirectoryStr() + java.io.File.separatorChar
				+ "pendingUpdateFiles";
	}

	public String getUpdateDir()
	{
		return getPendingUpdateDir();
	}

	/**
	 * True whenever the transfer queue reports at least one file.
	 */
	public boolean hasPendingDownloads()
	{
		// see if there are files in the transfer queue.
		boolean answer = (TransferQueue.getInstance().countFiles() > 0);
		if (answer)
			return true;
		return false;
	}

	private int fetchRetryDelay()
	{
		return DeviceAppCommunicator.getInstance().chooseUpdateDelay(40000);
	}

	/**
	 * Tries checkAndInstall until the inherited ready state is set, and returns getCheckInterval
	 * if it is still not ready. Deployment only proceeds once no downloads are queued and no
	 * positive delay is pending.
	 */
	public int doUpdateWork() throws Exception
	{
		if (!VersionUpdateManager.isReadyForUpdate())
		{
			// check for updates and prepare any that were downloaded
			checkAndInstall(null);
		}

		if (!VersionUpdateManager.isReadyForUpdate())
		{
			return getCheckInterval();
		}

		// Downloads still pending: check again later.
		if (hasPendingDownloads())
		{
			// 5000 is the wait before looking at the transfer queue again.
			return 5000;
		}
		// A positive delay from fetchRetryDelay is returned to the caller as the wait before the
		// next call.
		int retryDelay = fetchRetryDelay();
		boolean flag = true;
		if (retryDelay > 0)
		{
			// We are supposed to sleep until it is a little bit closer to the
			// correct time then restart our work.
			if (flag)
			{
				return retryDelay;
			}
			ThreadUtil.sleep(retryDelay);
		}
		// Check again for pending downloads before deploying.
		if (hasPendingDownloads())
		{
			return 5000;
		}

		// Reached only with nothing queued and no positive delay: it announces the stop, cleans
		// up, then launches the restart script.
		DeviceAppCommunicator.getInstance().announceUpdateStop();

		cleanupAfterUpdate();
		restartAfterUpdate();

		// Wait a little bit before the next update check.
		return getCheckInterval();
	}

	/**
	 * Returns 1 when up to date, 2 when an update exists, and -1 when the check fails.
	 */
	public int checkUpdateStatus()
	{
		try {
			return ((downloader.isUpToDate()) ? 1 : 2);
		}
		catch (Exception e) {
			System.out.println("Unable to check for updates " + e);

			return -1;
		}
	}

	public void startUpdateCheck()
	{
		downloader.startDownload(null);
	}

	/**
	 * Returns true without downloading when already current, and false when the check or the
	 * download fails. Otherwise it returns the result of writing the script, and progress.onFinish
	 * runs only on this last path and only if a listener was given.
	 */
	public boolean checkAndInstall(ProgressListener progress)
	{
		try {
			if (downloader.isUpToDate())
				return true;
		}
		catch (Exception e) {
			System.out.println("Unable to check for updates " + e);

			return false;
		}

		if (!downloader.downloadAll(progress)) return false;

		boolean answer = writeUpdateScript();

		if (progress != null)
			progress.onFinish();

		return answer;
	}

	public int getDownloadedBytes()
	{
		return downloader.getDownloadedBytes();
	}


	public int getPercentComplete()
	{
		return downloader.getPercentComplete();
	}

	public boolean writeUpdateScript()
	{
		try {
			String updateDir = getUpdateDir();
			ItemGroup latestIG = downloader.getVersionInfo();

			System.out.println("VersionUpdateManager: Making batch file");

			// The install directory is made the current directory through WindowsUtil before the
			// script is written.
			WindowsUtil.setCurrentDir(TheApp.getInstallDirectoryStr());

			File file = new File("moveFiles.bat");
			// Any earlier script is deleted so the new one starts empty.
			file.delete();

			FileOutputStream outStream = new FileOutputStream(file);

			DataOutputStream out = new DataOutputStream(outStream);

			String QT = "\"";

			// Only entries with type 0 and destType 0 produce commands; all others are logged and
			// skipped.
			for (int i = 0; i < latestIG.items.size(); i++)
			{
				UpdateFile uf = (UpdateFile) latestIG.items.elementAt(i);

				// only handle replace type files.
				if (uf.type != 0)
				{
					System.out.println("Update type not supported (ignoring)");
					continue;
				}

				String compPath = QT + updateDir + File.separatorChar + uf.fileName
						+ QT;
				if (uf.destType == 0)
				{
					String fileName;
					// A null or empty destDir leaves fileName relative, so it resolves against the
					// directory the script runs in.
					if (uf.destDir != null && uf.destDir.length() > 0)
					{
						fileName = uf.destDir + File.separatorChar + uf.fileName;
					}
					else
					{
							fileName = uf.fileName;
					}
					// Each file becomes four commands: clear read-only on the target and on its
					// .tmp backup, move the current file to .tmp, then move the downloaded copy
					// in. For example, a.dll with destDir lib moves lib/a.dll to lib/a.dll.tmp and
					// then the pending copy to lib/a.dll.
					String oldCompPath = QT + fileName + ".tmp" + QT;
					String newCompPath = QT + fileName + QT;
					// put the old file into a .tmp file
					out.write(("attrib -R " + newCompPath + "\r\n").getBytes());
					out.write(("attrib -R " + oldCompPath + "\r\n").getBytes());		
					out.write(("move /Y " + newCompPath + " " + oldCompPath + "\r\n").getBytes());
					System.out.println("File: " + newCompPath + " => " + oldCompPath);

					// move the new file in its place
					out.write(("move /Y " + compPath + " " + newCompPath + "\r\n").getBytes());
					System.out.println("File: " + compPath + " => " + newCompPath);
				}
				else
				{
					System.out.println("Update dest dir can only be webtop");
				}
			}

			// The pending version is recorded only after the script is fully written and closed.
			outStream.close();

			setPendingVersion(latestIG.count, latestIG.label);
			System.out.println("Updating done to version " + latestIG.label);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return false;
		}
	}


	public void restartAfterUpdate()
	{
		try
		{
			String installDir = TheApp.getInstallDirectoryStr()
					+ File.separatorChar;
			if (hasBatchFile())
			{
				// When BatchRunner.exe exists, it runs restart.bat with the quoted install path.
				// Otherwise cmd.exe start launches restart.bat with the install directory as its
				// working directory.
				String runMe = batchFileName + " restart.bat" + " \"" + installDir + "\"";
				System.out.println("VersionUpdateManager: runBatchFile: executeSystem: " + runMe);
				ProcessRunner.launchProcess(runMe);
			}
			else
			{
				String runMe = "cmd.exe /C start /D\"" + installDir + "\" restart.bat";
				System.out.println("VersionUpdateManager: runBatchFile: executeSystem: " + runMe);
				ProcessRunner.launchProcess(runMe);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean hasBatchFile() 
	{
		// Looks for BatchRunner.exe directly in the install directory.
		File file = new File(TheApp.getInstallDirectoryStr() + File.separatorChar + batchFileName);
		return file.exists();
	}
}
