/*
 * Shows a small, non-resizable window that reports a connection error. The error text sits in an
 * HTML pane and an OK button sits inside a rounded panel. The constructor builds the content pane
 * first, then the inner panel, because the inner panel is added to the content pane and also
 * creates okButton, which the constructor then focuses. Activating a link opens a knowledge-base
 * URL through the owning PortableApp. Closing from the title bar notifies the app through
 * closeConnectionErrorFrame, while OK calls dispose, which does not pass through windowClosing.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import lorlelin.webTop.client.apps.portable.PortableApp;

public class ConnectionErrorFrame
        extends    JFrame
        implements HyperlinkListener, WindowListener, ActionListener {

    private JPanel mainPanel;
    private GridBagLayout mainLayout;

    private RoundedBorderPanel innerPanel;
    private GridBagLayout innerLayout;

    private CustomButton okButton;

    /**
     * Owner that receives link-open and close requests. It is set once, in the constructor.
     */
    public PortableApp app;
    public ConnectionErrorFrame(PortableApp app) {
        this.app = app;
        setTitle(UiStrings.getString(UiStrings.connectionErrorFrameTitle).toString());

        initMainPanel();
        initInnerPanel();

        addWindowListener(this);

        // Focus and the default button are set only after initInnerPanel, because okButton is null
        // until then. As the default button, OK is pressed when Enter is typed in the frame.
        okButton.requestFocus();
        getRootPane().setDefaultButton(okButton);

        // Frame icon
        setIconImage(UiTheme.getAppIcon());
        setResizable(false);
    }

    private void initMainPanel() {

        mainLayout = new GridBagLayout();
        mainPanel = new JPanel(mainLayout);
        mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));

        // Replacing the content pane means everything later added to mainPanel becomes the frame's
        // visible content.
        setContentPane(mainPanel);

    }

    private void initInnerPanel() {

        innerLayout = new GridBagLayout();
        innerPanel = new RoundedBorderPanel(innerLayout, 20);
        innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

        HtmlTextPane errorText = new HtmlTextPane();
        errorText.setFont(UiTheme.getFont(UiTheme.fontSlot30));
        errorText.setText(UiStrings.getString(UiStrings.connectionErrorFrameError).toString());

        // The pane is read-only, transparent so the rounded background shows through, and
        // unfocusable so keyboard focus stays on the OK button.
        errorText.setEditable(false);
        errorText.setOpaque(false);
        errorText.addHyperlinkListener(this);
        errorText.setFocusable(false);

        okButton = new CustomButton(UiStrings.buttonOk, UiTheme.fontSlot4, Icons.okIcon);
        okButton.addActionListener(this);

        innerPanel.add(errorText);
        innerLayout.setConstraints(errorText, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(10, 10, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));

        innerPanel.add(okButton);
        // The button uses a SOUTHEAST anchor and NONE fill, so it keeps its natural size in its
        // corner, while the text uses BOTH fill.
        innerLayout.setConstraints(okButton, new GridConstraints(0, 1, 1, 1, 0, 0,
                new Insets(5, 5, 5, 5), GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE));

        mainPanel.add(innerPanel);
        mainLayout.setConstraints(innerPanel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(5, 5, 5, 5), GridBagConstraints.CENTER, GridBagConstraints.BOTH));

    }

    // **********************************************************************
    // HyperlinkListener implementation

    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Hover events (ENTERED, EXITED) are ignored. The URL comes from URLManager, not from the
        // link that was clicked.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            String url = URLManager.getUrlForCurrentAlliance("URL_KNOWLEDGEBASE");
            app.openURL(url, true);
        }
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

    /**
     * Runs when the window is closed from its title bar, leaving the app to decide what happens to
     * the frame.
     */
    public void windowClosing(WindowEvent e) {
        app.closeConnectionErrorFrame();
    }

    // **********************************************************************
    // ActionListener implementation

    public void actionPerformed(ActionEvent event) {
        // The source check keeps an action from any other component from closing the frame.
        if (event.getSource() == okButton) {
            dispose();
        }
    }

    // **********************************************************************
    // static test

    public static void main(String[] args) {

        ApplicationHost.initApplication();
        PortableApp app = new PortableApp();

        java.awt.Window window = new ConnectionErrorFrame(app);
        // pack runs before centering, so the window's final size is known when it is positioned.
        window.pack();
        UiStyles.centerWindow(window);
        window.show();
    }
}
