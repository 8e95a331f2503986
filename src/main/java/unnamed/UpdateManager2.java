/*
 * Drives a software update through UserAppCommunicator and reports it on an UpdateProgressFrame.
 * runUpdate polls the version status and then either reports that no update is needed, or starts a
 * download and feeds its percentages to the frame.
 */
package unnamed;

import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

public class UpdateManager2 implements ProgressListener {
	public static final int RESULT_RESTART_FAILED = -2;
	public static final int RESULT_NONE = -1;
	public static final int RESULT_READY = 1;
	public static final int RESULT_DONE = 2;
	public static final int RESULT_EXIT = 101;

	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;

	public UpdateProgressFrame progressFrame;
	public int totalBytes = 6000000;
	public boolean progressShown = false;

	public UpdateManager2() {
		progressFrame = new UpdateProgressFrame();
	}

	public int runUpdate() {
		UserAppCommunicator uac = UserAppCommunicator.getInstance();
		int versionStatus;
		// Polls until the status is READY or DONE. For NONE or RESTART_FAILED it asks DialogResult
		// on each pass, and a result of 1 cancels and disposes the progress frame.
		while (true) {
			versionStatus = uac.getVersionStatus();
			if (versionStatus == RESULT_NONE) showProgressFrame();
			if (versionStatus == RESULT_RESTART_FAILED) showProgressFrame();
			if (versionStatus == RESULT_READY) break;
			if (versionStatus == RESULT_DONE) break;
		}
		if (versionStatus == RESULT_READY) {
			// A totalBytes of -1 makes onFinish choose STEP_TWO, the frame's no-updates state.
			onStart(-1);
			onFinish();
			return RESULT_READY;
		}
		uac.beginDownload();
		// With totalBytes at 100, onProgress's (n*100)/totalBytes passes the percent through
		// unchanged: 42 stays 42.
		onStart(100);
		int p = 0;
		while (p < 100) {
			p = uac.getUpdateProgressPercent();
			onProgress(p);
			ThreadUtil.sleep(300);
		}
		uac.createUpdateScript();
		ThreadUtil.sleep(1000);
		onFinish();
		return RESULT_DONE;
	}

	private void showProgressFrame() {
		try{
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					int userChoice = DialogResult.getResult();
					if (userChoice==1){
						progressFrame.finishCancel();
					}	
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
			}
	}

	public static void writeRestartMarker() {
		try {
			FileOutputStream out = new FileOutputStream("RestartMarker.txt");
			out.write("Restart Pending".getBytes());
			out.close();
		} catch (Exception e) {
		}
	}

	public static void launchUpdateHelper() {
		String command = "cmd.exe /c start MionetUpdateHelper.exe";
		ProcessRunner.launchProcess(command);
	}

	public void onProgress(int n) {
		if (!progressShown) {
			progressShown = true;
			progressFrame.show();
		}
		// STEP_ONE through STEP_THREE equal the frame's STEP_DOWNLOAD, STEP_INSTALL and STEP_DONE.
		progressFrame.setStep(STEP_ONE);
		progressFrame.setProgress((n*100)/totalBytes);
	}

	public void onFinish() {
		if (totalBytes > 0)
			progressFrame.setStep(STEP_THREE);
		else
			progressFrame.setStep(STEP_TWO);
	}

	public void onStart(int totalBytes) {
		this.totalBytes = totalBytes;
	}
}
