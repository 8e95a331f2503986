/*
 * Frame announcing a downloaded update. It counts down 30 seconds and then installs automatically,
 * or lets the user install now or postpone by a chosen delay of 5 minutes to 12 hours. The
 * constructor lays out the components, starts a countdown thread and shows the window. The caller
 * then blocks in awaitFinish and reads getDelayMillis, which is 0 for an immediate install and the
 * chosen delay otherwise. Buttons and window closing stop the countdown thread before recording
 * the choice, while the thread itself calls installNow when the time runs out. finished,
 * stopRequested and delayMillis are shared among the event thread, the countdown thread and the
 * waiting caller.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class UpdateDelayChooser extends JFrame implements Runnable, ActionListener, WindowListener {
    private int countdownSeconds = 30;
    /**
     * Starting at 30 means the first label redraw happens when the rounded remaining time drops to
     * 29.
     */
    private int lastShownSeconds = this.countdownSeconds;
    public static String title = UiStrings.getString(UiStrings.updateDialogTitle).toString();
    /**
     * Field initializers run in declaration order, so countdownSeconds is already 30 when this
     * header is built.
     */
    public String headerHtml = (new StringBuffer()).append("<html><h2>").append(UiStrings.getString(UiStrings.updateDialogUpdateReady).toString()).append("</h2><br>").append(UiStrings.getString(UiStrings.updateDialogUpdateDownloaded).toString()).append("<br>").append(UiStrings.getFormattedString(UiStrings.updateDialogWillAutoInstallIn,"COUNT", Integer.toString(this.countdownSeconds)).toString()).append("</html>").toString();
    public String noticeText = UiStrings.getString(UiStrings.updateDialogUpdateLaterIfInUse).toString();
    public String delayButtonText = UiStrings.getString(UiStrings.updateDialogInstallLater).toString();
    public String installButtonText = UiStrings.getString(UiStrings.updateDialogInstallNow).toString();
    public String[] delayOptions = new String[]{UiStrings.getString(UiStrings.updateDialogTime5Minutes).toString(), UiStrings.getString(UiStrings.updateDialogTime30Minutes).toString(), UiStrings.getString(UiStrings.updateDialogTime1Hour).toString(), UiStrings.getString(UiStrings.updateDialogTime6Hours).toString(), UiStrings.getString(UiStrings.updateDialogTime12Hours).toString()};
    /**
     * Indexed in step with delayOptions, so the two arrays must keep the same length and order.
     */
    public int[] delayMinutes = new int[]{5, 30, 60, 360, 720};
    public JLabel headerLabel;
    public JLabel noticeLabel;
    public JLabel countdownLabel;
    public JComboBox delayChoice;
    public JButton delayButton;
    public JButton installButton;
    private boolean stopRequested;
    private Thread countdownThread;
    private long startTime;
    private boolean finished = false;
    public int delayMillis = 0;

    public UpdateDelayChooser() {
        this.stopRequested = false;
        this.startTime = System.currentTimeMillis();
        this.headerLabel = new JLabel(this.headerHtml);
        this.countdownLabel = new JLabel(this.buildCountdownText());
        this.noticeLabel = new JLabel(this.noticeText);
        this.delayChoice = new JComboBox(this.delayOptions);
        this.delayButton = new JButton(this.delayButtonText);
        this.installButton = new JButton(this.installButtonText);
        this.setTitle(title);
        this.setIconImage(UiTheme.getAppIcon());
        Container container = this.getContentPane();
        container.setLayout(new GridBagLayout());
        GridBagConstraints g = GridBagUtils.createDefaultConstraints();
        int row = 0;
        GridBagUtils.addComponent(this.headerLabel, container, g, 0, row, 3, 1);
        ++row;
        GridBagUtils.addComponent(this.countdownLabel, container, g, 0, row, 3, 1);
        ++row;
        GridBagUtils.addComponent(this.noticeLabel, container, g, 0, row, 1, 1);
        GridBagUtils.addComponent(this.delayChoice, container, g, 1, row, 1, 1);
        GridBagUtils.addComponent(this.delayButton, container, g, 2, row, 1, 1);
        ++row;
        GridBagUtils.addComponent(this.installButton, container, g, 2, row, 1, 1);
        this.installButton.addActionListener(this);
        this.delayButton.addActionListener(this);
        this.addWindowListener(this);
        this.countdownThread = new Thread(this);
        this.countdownThread.start();
        this.pack();
        this.show();
        this.toFront();
        // finished is set only after the window is shown. From here on, only installNow or
        // postpone set it to true.
        this.finished = false;
    }

    /**
     * Blocks the caller, checking every 100 ms, until a choice has been recorded.
     */
    public void awaitFinish() {
        while(!this.finished) {
            ThreadUtil.sleep(100);
        }

    }

    public void installNow() {
        this.delayMillis = 0;
        this.dispose();
        this.finished = true;
        System.out.println("Install Update Now");
    }

    public void postpone() {
        int selectedIndex;
        // With no selection, the first option (5 minutes) is used. Choosing the 1-hour entry gives
        // 60 * 60 * 1000 = 3,600,000 ms.
        if((selectedIndex = this.delayChoice.getSelectedIndex()) == -1) {
            selectedIndex = 0;
        }

        this.delayMillis = this.delayMinutes[selectedIndex] * 60 * 1000;
        this.dispose();
        this.finished = true;
        System.out.println((new StringBuffer()).append("Update delayed by ").append(this.delayMillis).toString());
    }

    public int getDelayMillis() {
        return this.delayMillis;
    }

    private void stopCountdown() {
        this.stopRequested = true;
        // Interrupting the thread and joining it waits for the countdown thread to end before the
        // caller goes on to record the user's choice.
        this.countdownThread.interrupt();

        try {
            this.countdownThread.join();
        } catch (InterruptedException ignored) {
            ;
        }

    }

    private String buildCountdownText() {
        return (new StringBuffer()).append("   -   ").append(UiStrings.getFormattedString(UiStrings.updateDialogAutoInstallIn,"COUNT", Integer.toString(this.getRemainingSeconds())).toString()).toString();
    }

    private int getRemainingSeconds() {
        long millis = this.startTime + (long)(this.countdownSeconds * 1000) - System.currentTimeMillis();
        // Rounds up to whole seconds. 29,001 ms left gives 30, 29,000 ms gives 29, and the value
        // reaches 0 once no time is left.
        return (int)((millis + 999L) / 1000L);
    }

    public void windowOpened(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    /**
     * Closing the window counts as postponing with whatever delay is selected.
     */
    public void windowClosing(WindowEvent event) {
        this.stopCountdown();
        this.postpone();
    }

    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == this.delayButton) {
            this.stopCountdown();
            this.postpone();
        }

        if(event.getSource() == this.installButton) {
            this.stopCountdown();
            this.installNow();
        }

    }

    public void run() {
        while(!this.stopRequested) {
            int secondsRemaining;
            if((secondsRemaining = this.getRemainingSeconds()) != this.lastShownSeconds) {
                this.lastShownSeconds = secondsRemaining;
                // At zero the thread installs and returns without updating the label. Installing
                // sets delayMillis to 0 and releases awaitFinish.
                if(secondsRemaining <= 0) {
                    this.installNow();
                    return;
                }

                // The label is rewritten only when the whole-second value changes, not on every
                // 100 ms pass.
                this.countdownLabel.setText(this.buildCountdownText());
            }

            ThreadUtil.sleep(100);
        }

    }
}
