/*
 * Shows a small undecorated-looking busy window with a message and an icon, built and made visible
 * as soon as it is constructed. show2 stores the title and message in static fields and schedules
 * construction through ThreadUtil.runOnEventThread. The Runnable stores the new frame in the
 * static instance, and show2 returns that field as it stands once the call comes back. finish and
 * close both just dispose the frame. The window listener methods are all empty.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OperationLogger
    extends JFrame
    implements WindowListener
{
    private JPanel panel;
    private RoundedBorderPanel messagePanel;
    private GridBagLayout layout;
    private static String busyTitle;
    private static String busyMessage;

    private static OperationLogger instance;

    public OperationLogger()
    {
        System.out.println("Initializing Busy Frame");

        init(UiStrings.getString(UiStrings.busyFrameConnecting).toString(),
             UiStrings.getString(UiStrings.busyFrameConnectingToDeviceEllipsis).toString()+"    ");

        System.out.println("Done initializing busy frame");
    }

    public static OperationLogger show2(String busyTitle, String busyMessage)
    {
        // The static fields carry the arguments into the anonymous Runnable, which reads them back
        // through the getters.
        OperationLogger.busyTitle = busyTitle;
        OperationLogger.busyMessage = busyMessage;

        Runnable task = new Runnable()
        {
            public void run()
            {
                setInstance(new OperationLogger(getBusyTitle(), getBusyMessage()));
            }
        };

        try
        {
            ThreadUtil.runOnEventThread(task);
        }
        catch(Exception e)
        {
            // If scheduling or running the task throws, the caller gets null instead of a frame.
            return null;
        }

        return instance;
    }

    public OperationLogger(String title, String message)
    {
        init(title, message);
    }

    private void buildContent()
    {
        // This layout is local; the layout field belongs to the message panel built earlier.
        GridBagLayout theLayout = new GridBagLayout();
        panel = new JPanel(theLayout);
        panel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
        // messagePanel must already exist here, which is why init builds it first.
        panel.add(messagePanel);
        theLayout.setConstraints(messagePanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        setContentPane(panel);
    }

    private void buildMessagePanel(String message)
    {
        layout = new GridBagLayout();
        messagePanel = new RoundedBorderPanel(layout, 20);

        AntialiasedLabel label = new AntialiasedLabel(new ResolvedName(message), UiTheme.fontSlot25, 0);

        ImageIcon icon = Icons.getIcon(Icons.busyIcon);

        JLabel iconLabel = new JLabel(icon);
        iconLabel.setBorder(BorderFactory.createLineBorder(Color.gray));

        messagePanel.add(label);
        messagePanel.add(iconLabel);

        // The label sits in row 0 with no vertical weight, so it keeps its natural height; the
        // icon sits in row 1 and takes all spare vertical space.
        layout.setConstraints(label, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        layout.setConstraints(iconLabel, new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    private void init(String title, String message)
    {
        setTitle(title);
        setIconImage(UiTheme.getAppIcon());
        buildMessagePanel(message);
        buildContent();
        setResizable(false);
        // pack runs before centering so centerWindow works with the window's final size.
        pack();
        UiStyles.centerWindow(this);
        show();
        // The listener is attached after show, but every handler is empty, so nothing depends on
        // events received before this point.
        addWindowListener(this);
    }

    public void close()
    {
        dispose();
    }

    /** The operation is over: closes the window. */
    public void finish()
    {
        close();
    }

    public void windowClosing(WindowEvent arg0)
    {
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public static void main(String[] args)
    {
        ApplicationHost.initApplication();
        new OperationLogger();
    }

    public static OperationLogger setInstance(OperationLogger n)
    {
        instance = n;
        return n;
    }

    public static String getBusyTitle()
    {
        return busyTitle;
    }

    public static String getBusyMessage()
    {
        return busyMessage;
    }
}
