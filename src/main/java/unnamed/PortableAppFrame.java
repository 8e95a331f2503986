/*
 * Wraps a caller-supplied panel in the standard rounded frame layout, inside a PersistentFrame
 * that starts at 700 by 400 and is tied to the PORTABLE_APP_FRAME preference key. The constructor
 * sets the title from the current user's first name, builds the content pane, then nests the given
 * panel in the rounded inner panel. Closing from the title bar hands control to
 * PortableApp.closePortableAppFrame.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;

import lorlelin.webTop.client.apps.portable.PortableApp;

public class PortableAppFrame
        extends    PersistentFrame
        implements WindowListener {

    private JPanel mainPanel;
    private GridBagLayout mainLayout;

    private RoundedBorderPanel innerPanel;
    private GridBagLayout innerLayout;

    public static final int FRAME_WIDTH = 700;
    public static final int FRAME_HEIGHT = 400;
    public PortableApp app;
    public PortableAppFrame(JPanel panel, PortableApp app) {
        super("", new Dimension(FRAME_WIDTH, FRAME_HEIGHT), UserPreferences.PORTABLE_APP_FRAME);
        // The FIRSTNAME placeholder in applicationTitleBrief is filled with the current user's
        // first name. A current user must therefore exist before this frame is built.
        setTitle(UiStrings.getFormattedString(UiStrings.applicationTitleBrief, "FIRSTNAME", DeviceManager.getCurrentUser().getFirstName()));
        this.app = app;

        initMainPanel();

        initInnerPanel(panel);

        addWindowListener(this);

        // Frame icon
        setIconImage(UiTheme.getAppIcon());

    }

    private void initMainPanel() {

        mainLayout = new GridBagLayout();
        mainPanel = new JPanel(mainLayout);
        mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));

        // Replacing the content pane makes mainPanel the frame's visible content, so the inner
        // panel added later shows up.
        setContentPane(mainPanel);

    }

    private void initInnerPanel(JPanel panel) {

        innerLayout = new GridBagLayout();
        innerPanel = new RoundedBorderPanel(innerLayout, 20);
        innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));
        // Making the wrapped panel transparent lets the rounded panel's colour show behind its
        // children.
        panel.setOpaque(false);

        innerPanel.add(panel);
        // The wrapped panel fills the only cell, with 5-pixel insets on every side, so it grows
        // with the frame.
        innerLayout.setConstraints(panel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));

        mainPanel.add(innerPanel);
        mainLayout.setConstraints(innerPanel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));

    }

    // **********************************************************************
    // WindowListener implementation

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // The app decides what closing means, since the frame does nothing else here.
        app.closePortableAppFrame();
    }

    // **********************************************************************
    // static test

    public static void main(String[] args) {

        ApplicationHost.initApplication();
        // A fresh MainPanel serves as the content to wrap.
        MainPanel panel = new MainPanel();
        PortableApp app = new PortableApp();

        java.awt.Window window = new PortableAppFrame(panel, app);
        window.pack();
        UiStyles.centerWindow(window);
        window.show();
    }
}
