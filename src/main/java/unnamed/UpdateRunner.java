/*
 * Runs one update check through VersionUpdateManager2 and turns it into a result code, acting as
 * the ProgressListener that shows an UpdateProgressFrame on the first download progress.
 * performUpdate waits while that window is open, then reads its state to choose no update, exit or
 * restart. restartApp hands over to the manager's restart.
 */
package unnamed;

import javax.swing.SwingUtilities;

public class UpdateRunner implements ProgressListener
{
	public static final int RESULT_NO_UPDATE = 1;
	public static final int RESULT_RESTART = 2;
	public static final int RESULT_EXIT = 3;

	public static final int RESULT_ABORT = 3;

	public boolean windowShown;
	public int totalBytes;
	public UpdateProgressFrame window;
	public VersionUpdateManager2 updateManager;


	public UpdateRunner()
	{
		// Used as the total until onStart supplies one.
		totalBytes = 6000 * 1000;
		windowShown = false;
		window = new UpdateProgressFrame();
		updateManager = VersionUpdateManager2.getInstance();
	}


	public int performUpdate()
	{
		int i;
		// Makes up to three checks. A check that returns true, or one that throws, ends the loop
		// early; only three false results reach RESULT_ABORT.
		for (i = 0; i < 3; i++) {
			try {
				if (updateManager.checkForUpdate(this)) {
					break;
				}
			} catch (Exception e) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							if (DialogResult.getResult() == 1) {
								window.finishCancel();
							}
						}
					});
					break;
				} catch (Exception e2) {
					e2.printStackTrace();
					break;
				}
			}
		}
		if (i == 3) {
			return RESULT_ABORT;
		}

		// Only a shown window is waited on, polled every 100 ms until it reports cancelled.
		while (windowShown && !window.isCancelled()) {
			ThreadUtil.sleep(100);
		}

		int response;

		if (!windowShown || window.isSucceeded())
		{
			System.out.println("No Updates Needed");
			response = UpdateRunner.RESULT_NO_UPDATE;

		} else {

			if (window.isClosed()) {
				System.out.println("Close the registration");
				response = UpdateRunner.RESULT_EXIT;

			} else {

				// Updates were downloaded, the JVM has to restart
				System.out.println("restart the JVM and go on");
				response = UpdateRunner.RESULT_RESTART;
			}
		}

		return response;
	}


	/**
	 * Restart the application after an update
	 */
	public void restartApp()
	{
		updateManager.restartAfterUpdate();
	}


	public void onProgress(int progress)
	{
		if (!windowShown) {
			windowShown = true;
			window.show();
		}
		window.setStep(UpdateProgressFrame.STEP_DOWNLOAD);
		// With the default of 6000000, a progress of 3000000 gives 3000000 * 100 / 6000000 =
		// 50; the int product overflows once progress passes about 21474836.
		window.setProgress(progress * 100 / totalBytes);
	}


	public void onFinish()
	{
		// An onStart total of 0 or less selects the install step instead of done.
		if (totalBytes > 0) {
			window.setStep(UpdateProgressFrame.STEP_DONE);
		} else {
			window.setStep(UpdateProgressFrame.STEP_INSTALL);
		}
	}


	public void onStart(int total)
	{
		totalBytes = total;
	}
}
