/*
 * Keeps a single always-on-top window that shows the progress of the active TransferQueue
 * transfers. beginPopup starts a 500 ms Swing timer, and each tick calls refresh under the shared
 * static lock. refresh opens the window only while a transfer is running, the user's notification
 * preference is on, the total is at least 200 KiB and the user has not closed it. It then feeds
 * the byte ratio to a ProgressUpdater and hides the window once the transfer is over. endPopup
 * only marks the end, so the timer goes on ticking until that auto-hide or closeInstance stops it.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import lorlelin.nativeCode.WindowSourceNative;
import lorlelin.nativeCode.WindowsUtil;
import lorlelin.nativeCode.WindowsUtil2005;

public class TransferPopup
    extends JFrame
    implements ActionListener, WindowListener
{
    /**
     * Ticks arrive on the Swing event thread through actionPerformed.
     */
    public Timer refreshTimer = new Timer(500, this);
    private boolean userClosed = false;
    /**
     * Each of these times is -1 until the matching event sets it.
     */
    private long finishedAt = -1;
    private long startedAt = -1;
    private long shownAt = -1;
    private boolean running = false;
    private static TransferPopup instance = null;
    private JProgressBar progressBar;

    private ProgressUpdater progressTracker;

    public static Object lock = new Object();

    public void beginPopup()
    {
        synchronized (lock)
        {
            System.out.println("POPUP: START "+System.currentTimeMillis());
            startedAt = System.currentTimeMillis();
            running = true;
            // Restarts the timer if an earlier auto-hide stopped it, so the same instance can be
            // reused for a new transfer.
            if ( refreshTimer.isRunning() == false )
                refreshTimer.start();
        }
    }

    public void endPopup()
    {
        synchronized (lock)
        {
            System.out.println("POPUP: FINISH "+System.currentTimeMillis());
            finishedAt = System.currentTimeMillis();
            running = false;
        }
    }

    private void updateProgress()
    {
        TransferQueue queue = TransferQueue.getInstance();

        long totalBytes = queue.getActiveTotalBytes();
        long bytesTransfered = queue.getActiveBytesDone();

        // With an empty queue, the divisor 0 becomes 1, so the percentage stays 0 while no bytes
        // are done instead of dividing by zero.
        if ( totalBytes <= 0 )
            totalBytes = 1;

        // Example: 153600 of 614400 bytes gives 15360000 / 614400 = 25.
        int percentDone = (int) ((bytesTransfered * 100) / totalBytes);

        // After endPopup the bar is forced to 100 whatever the byte counts say.
        if ( running == false )
            percentDone = 100;

        // Elapsed time runs from the queue's first start time, not from startedAt.
        long elapsedTime = System.currentTimeMillis() - queue.getFirstStartTime();

        progressTracker.update(elapsedTime, percentDone);
    }

    public void refresh()
    {
        synchronized (lock)
        {
            long totalByteCount = TransferQueue.getInstance().getActiveTotalBytes();

            boolean showNotification;
            showNotification = UserPreferences.getInstance().getBoolean(UserPreferences.PREFERENCES_FRAME_SHOW_FILE_TRANSFER_NOTIFICATION);

            if ((isVisible() == false) && showNotification)
            {
                boolean showTransferDialog = false;
                // The 200 KiB limit is 204800 bytes, so smaller transfers never open the window.
                if (running && (totalByteCount >= 200*1024))
                    showTransferDialog = true;

                // A user close blocks reopening; only the auto-hide branch below clears the flag,
                // and it needs the window to be visible.
                if (userClosed)
                    showTransferDialog = false;

                if (showTransferDialog)
                {
                    shownAt = System.currentTimeMillis();
                    show();
                }
            }

            updateProgress();

            if (running == false && isVisible())
            {
                // if dialog has been visible at least 2 seconds and is not needed for 1 second, we can hide dialog
                if (System.currentTimeMillis() - shownAt > 2 * 1000 && System.currentTimeMillis() - finishedAt > 1 * 1000)
                {
                    userClosed = false;
                    refreshTimer.stop();
                    if (isVisible())
                        dispose();
                }
            }
        }
    }

    public static void closeInstance()
    {
        synchronized (lock)
        {
            if (instance != null)
            {
                instance.refreshTimer.stop();
                // Disposal and the userClosed mark apply only while the frame is displayable; the
                // timer is stopped and the reference dropped either way.
                if (instance.isDisplayable())
                {
                    instance.userClosed = true;
                    instance.dispose();
                }
                instance = null;
            }
        }
    }

    public static TransferPopup getInstance()
    {
        synchronized(lock)
        {
            if (instance == null)
            {
                instance = new TransferPopup();
            }

            // Always-on-top is reapplied on every call, with the JVM's native library path passed
            // along.
            WindowsUtil.setAlwaysOnTop(instance, System.getProperty("sun.boot.library.path"), true);

            return instance;
        }
    }

    public TransferPopup()
    {
        super();

        setIconImage(UiTheme.getAppIcon());
        String title = UiStrings.getString(UiStrings.transferStatusPopupTitle).toString();
        setTitle(title);
        // This native always-on-top hook finds the window by its title and runs only when the
        // native library loads.
        if ( WindowSourceNative.loadLibrary() )
            WindowsUtil2005.setWindowAlwaysOnTop(title, true);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        GridBagConstraints c = GridBagUtils.createDefaultConstraints();

        ImageIcon icon = Icons.getIcon(Icons.transferIcon);
        JLabel label = new JLabel(icon);

        progressBar = new JProgressBar(0, 100);
        progressBar.setFont(UiTheme.getFont(UiTheme.fontSlot6));

        // The percent text and the time estimate both depend on the same FeatureGate check; when
        // it is false the bar paints no text at all.
        progressTracker = new ProgressUpdater(progressBar, FeatureGate.isNasDasOrOffice(), FeatureGate.isNasDasOrOffice());

        GridBagUtils.addComponent(label, pane, c, 0, 0, 2, 1);
        GridBagUtils.addComponent(progressBar, pane, c, 0, 1, 2, 1);

        pack();
        setResizable(false);
        addWindowListener(this);
        setLocation(100, 100);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == refreshTimer)
            refresh();
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        // Marking userClosed first stops the next refresh from reopening the window after the
        // dialog and disposal.
        userClosed = true;
        new MessageDialog(this, 3, 1, UiStrings.transferStatusPopupDontBugMeBody, UiStrings.transferStatusPopupDontBugMeTitle, null);
        dispose();
    }
}
