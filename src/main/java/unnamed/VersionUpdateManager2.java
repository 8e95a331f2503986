/*
 * Singleton update manager that asks its downloader whether the installed version is current. If
 * not, it downloads into a tempUpdate folder under the portable app's temp path, writes
 * moveFiles.bat to swap the downloaded files into place, and records the pending version.
 * checkForUpdate returns true when already current or when the script was written, and false when
 * the check throws, the download fails or the script can't be written. restartAfterUpdate later
 * runs restart.bat through BatchRunner.exe from the app root.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lorlelin.webTop.client.apps.portable.PortableApp;

public class VersionUpdateManager2 extends VersionUpdateManager
{
	public static final int PRIORITY = 10;

	private static VersionUpdateManager2 instance = null;
	private static String batchRunnerName = "BatchRunner.exe";


	public static synchronized VersionUpdateManager2 getInstance()
	{
		if (instance == null) {
			instance = new VersionUpdateManager2();
		}
		return instance;
	}


	private VersionUpdateManager2()
	{
		super(PRIORITY);
	}


	public boolean checkForUpdate(ProgressListener listener) throws Exception
	{
		try {
			if (downloader.isUpToDate()) {
				// No update needed
				return true;
			}
		} catch (Exception e) {
			System.out.println("Unable to check for updates " + e);
			return false;
		}

		if (!downloader.downloadAll(listener)) {
			return false;
		}

		boolean result = writeUpdateScript();

		// onFinish is reported after the download and the script writing, whatever the script's
		// result.
		if (listener != null) {
			listener.onFinish();
		}

		return result;
	}


	public String getUpdateDir()
	{
		return getTempUpdatePath();
	}


	public static String getTempUpdatePath()
	{
		return PortableApp.getTempPathStr() + File.separatorChar + "tempUpdate";
	}


	public int doUpdateWork() throws Exception
	{
		return 60 * 60 * 1000;
	}


	public boolean writeUpdateScript()
	{
		ItemGroup result = downloader.getVersionInfo();

		try {
			System.out.println("VersionUpdateManager: Making batch file");
			// Written relative to the working directory and deleted first, so no earlier script
			// content remains.
			File batFile = new File("moveFiles.bat");
			batFile.delete();
			FileOutputStream batOutStream = new FileOutputStream(batFile);
			DataOutputStream batOut = new DataOutputStream(batOutStream);
			String qs = "\"";

			for (int index = 0; index < result.items.size(); index++) {
				UpdateFile uf = (UpdateFile) result.items.elementAt(index);
				// Only type 0 items with destination type 0 are scripted; the rest are logged and
				// skipped.
				if (uf.type == 0) {

					// Names with a double quote, a percent sign or a control character are
					// skipped, since they would break the quoting or be expanded as variables in
					// the batch line.
					if (!isBatchLiteral(uf.fileName) || !isBatchLiteral(uf.destDir)) {
						System.out.println("Update file name not supported (ignoring)");
						continue;
					}

					String aWebTopPath = qs + getUpdateDir() +
							File.separatorChar + uf.fileName + qs;

					if (uf.destType == 0) {

						String activePath = null;

						if (uf.destDir != null && uf.destDir.length() > 0) {

							activePath = uf.destDir +
									File.separatorChar + uf.fileName;

						} else {
							activePath = uf.fileName;
						}

						String tempPath = qs + activePath + ".tmp" + qs;
						activePath = qs + activePath + qs;

						// Each file gets four lines: clear read-only on the target and on its
						// .tmp, move the target to .tmp, then move the download over it. Example:
						// fileName a.jar with destDir lib gives the target lib\a.jar and the
						// backup lib\a.jar.tmp on Windows.
						batOut.write(("attrib -R " + activePath + "\r\n").getBytes());
						batOut.write(("attrib -R " + tempPath + "\r\n").getBytes());
						batOut.write(("move /Y " + activePath + " " + tempPath + "\r\n").getBytes());
						System.out.println("File: " + activePath + " => " + tempPath);
						batOut.write(("move /Y " + aWebTopPath + " " + activePath + "\r\n").getBytes());
						System.out.println("File: " + aWebTopPath + " => " + activePath);

					} else {
						System.out.println("Update dest dir can only be webtop");
					}

				} else {
					System.out.println("Update type not supported (ignoring)");
				}
			}

			batOutStream.close();

			// Reached only after every line was written; any exception returns false without
			// recording the pending version.
			setPendingVersion(result.count, result.label);

			System.out.println("Updating prepared for version " + result.label);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	private static boolean isBatchLiteral(String value)
	{
		if (value == null) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '%' || c < 0x20) {
				return false;
			}
		}
		return true;
	}


	private static boolean isDllWithoutV2(String dll)
	{
		return (dll.toLowerCase().indexOf(".dll") != -1) &
				(dll.indexOf("v2") == -1);
	}


	public static void cleanTempDir()
	{
		applyIfReady(getTempUpdatePath());
	}


	/**
	 * Runs the restart batch file through the batch runner
	 */
	public void restartAfterUpdate()
	{
		try {
			String aRunnerCall = PortableApp.getRootPathStr();

			// A missing runner is thrown into the catch below, so it is only printed and no
			// restart happens. Callers get no failure signal.
			if (!hasBatchRunner()) {
				throw new Exception("BatchRunner.exe is required");
			}

			String command = batchRunnerName +
					" restart.bat \"" + aRunnerCall + "\"";

			System.out.println(
					"VersionUpdateManager: runBatchFile: executeSystem: " + command);
			Runtime.getRuntime().exec(command);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public boolean hasBatchRunner()
	{
		File aFile = new File(
				PortableApp.getRootPathStr() + File.separatorChar + batchRunnerName);
		System.out.println("Checking For: " +
				PortableApp.getRootPathStr() + File.separatorChar + batchRunnerName);

		return aFile.exists();
	}
}
