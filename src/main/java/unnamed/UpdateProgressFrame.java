/*
 * Shows update progress in a small fixed-size window: a status line, a percent label and a 0–100
 * bar. Its OK button stays disabled until setStep reaches STEP_INSTALL or STEP_DONE. Callers drive
 * the frame through setStep and setProgress, and afterwards read isSucceeded, isCancelled and
 * isClosed. Closing the window asks for confirmation first.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class UpdateProgressFrame extends JFrame implements ActionListener, WindowListener {
	private int currentStep = 0;
	public static final int STEP_START = 0, STEP_DOWNLOAD = 1, STEP_INSTALL = 2, STEP_DONE = 3;
	private String titleText, checkingText, noUpdatesText, downloadingText, doneText;
	public AntialiasedLabel statusLabel, percentLabel;
	public JProgressBar progressBar;
	public CustomButton okButton;
	public CustomButton cancelButton;
	private boolean cancelled = false;
	private boolean closed = false;
	public boolean succeeded = false;

	public UpdateProgressFrame() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// The status texts are resolved once here and reused by setStep.
		titleText = UiStrings.getString(UiStrings.updateProgressTitle).getValue();
		checkingText = UiStrings.getString(UiStrings.updateProgressStatusChecking).getValue();
		noUpdatesText = UiStrings.getString(UiStrings.updateProgressStatusNoUpdates).getValue();
		downloadingText = UiStrings.getString(UiStrings.updateProgressStatusDownloading).getValue();
		doneText = UiStrings.getString(UiStrings.updateProgressStatusDone).getValue();
		
		setIconImage(UiTheme.getAppIcon());
		setTitle(titleText);
		statusLabel = new AntialiasedLabel(UiStrings.updateProgressStatusChecking, UiTheme.fontSlot4);
		// The percent label shows '|' until the first setProgress call.
		percentLabel = new AntialiasedLabel(new ResolvedName("|"), UiTheme.fontSlot4);
		progressBar = new JProgressBar(0, 100);
		cancelButton = new CustomButton (UiStrings.getString(UiStrings.cancel), UiTheme.fontSlot4);
		okButton = new CustomButton( UiStrings.getString(UiStrings.ok), UiTheme.fontSlot4, Icons.okIcon);
		okButton.setEnabled(false);

		Container c = getContentPane();
		
		c.setLayout(new GridBagLayout());
		GridBagConstraints gbc = GridBagUtils.createDefaultConstraints();
		int y = 0;
		GridBagUtils.addComponent(statusLabel, c, gbc, 0, y++, 2, 1);
		GridBagUtils.addComponent(percentLabel, c, gbc, 0, y++, 2, 1);
		GridBagUtils.addComponent(progressBar, c, gbc, 0, y++, 2, 1);
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.EAST;
		GridBagUtils.addComponent(okButton, c, gbc, 1, y++, 1, 1);
		
		GridBagUtils.setColumnWeight(c, 0, 1.0);
		GridBagUtils.setColumnWidth(c, 0, 300);
		pack();
		setSize(getWidth(), getHeight() + 22);
		UiStyles.centerWindow(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		this.addWindowListener(this);
		setResizable(false);
	}

	public boolean isSucceeded(){
		return succeeded;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isClosed() {
		return closed;
	}

	public void actionPerformed(ActionEvent e) {
		// OK disposes the frame and sets cancelled, the same flag finishCancel sets. closed stays
		// false, which is what tells the two apart.
		if (e.getSource() == okButton) {
			cancelled = true;
			this.dispose();
		}
		if (e.getSource() == cancelButton) {
			confirmCancel();
		}
	}

	private void confirmCancel() {
		int userChoice = Dialogs.showChoice(getContentPane(),
				UiStrings.wizardManagerQuitBody,
				UiStrings.wizardManagerQuitTitle,
				2,
				-1);
		// Choice 0 of the quit dialog cancels; any other choice keeps the frame open.
		if (userChoice == 0) finishCancel();
	}

	/**
	 * Public so UpdateManager2 can cancel without asking. It marks the frame cancelled and closed,
	 * then disposes it.
	 */
	public void finishCancel() {
		cancelled = true;
		closed = true;
		this.dispose();
	}

	/**
	 * Step 2 marks success and shows the no-updates text, and step 3 shows the done text; both
	 * fill the bar and enable OK. Step 0 empties the bar, step 1 changes only the text, and any
	 * other value is stored with no visible change.
	 */
	public void setStep(int step) {
		currentStep = step;
		switch (currentStep) {
			case STEP_START :
				setProgress(0);
				statusLabel.setText(checkingText);
				break;
			case STEP_DOWNLOAD :
				statusLabel.setText(downloadingText);
				break;
			case STEP_INSTALL :
				succeeded = true;
				setProgress(100);
				okButton.setEnabled(true);
				statusLabel.setText(noUpdatesText);
				break;
			case STEP_DONE :
				setProgress(100);
				okButton.setEnabled(true);
				statusLabel.setText(doneText);
				break;
		}
	}

	/**
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// Closing does nothing by default, so the close box goes through the same confirmation as
		// Cancel.
		confirmCancel();
	}

	/**
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Sets the bar and the label together, so a value of 42 shows as '42%'.
	 */
	public void setProgress(int i) {
		progressBar.setValue(i);
		percentLabel.setText("" + i + "%");
	}
}
