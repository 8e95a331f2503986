/*
 * Shows a non-resizable window with a single connecting message in a rounded panel. It is built
 * like the other frames here: the constructor fills the content pane first, then builds the inner
 * panel that is added to it. Unlike ConnectionErrorFrame, it registers no window listener, so the
 * app is not told when it closes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lorlelin.webTop.client.apps.portable.PortableApp;

public class InfoFrame
        extends    JFrame
        implements ActionListener {

    private JPanel mainPanel;
    private GridBagLayout mainLayout;

    private RoundedBorderPanel innerPanel;
    private GridBagLayout innerLayout;

    private CustomButton okButton;

    public PortableApp app;
    public InfoFrame(PortableApp app) {
        this.app = app;
        setTitle(UiStrings.getString(UiStrings.connectingFrameTitle).toString());

        initMainPanel();

        initInnerPanel();

        // Frame icon
        setIconImage(UiTheme.getAppIcon());
        setResizable(false);
    }

    private void initMainPanel() {

        mainLayout = new GridBagLayout();
        mainPanel = new JPanel(mainLayout);
        mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));

        // Replacing the content pane makes mainPanel the frame's visible content, so the inner
        // panel added later shows up.
        setContentPane(mainPanel);

    }

    private void initInnerPanel() {

        innerLayout = new GridBagLayout();
        innerPanel = new RoundedBorderPanel(innerLayout, 20);
        innerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

        // The label is given the string key and font slot rather than a resolved string. Its
        // insets pad it by 25 on top, 45 at each side and 35 below.
        AntialiasedLabel errorText = new AntialiasedLabel(UiStrings.connectingFrameBody, UiTheme.fontSlot31);

        innerPanel.add(errorText);
        innerLayout.setConstraints(errorText, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(25, 45, 35, 45), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        mainPanel.add(innerPanel);
        // The 4-pixel insets leave a thinner outer margin than the 5 used by ConnectionErrorFrame.
        mainLayout.setConstraints(innerPanel, new GridConstraints(0, 0, 1, 1, 100, 100,
                new Insets(4, 4, 4, 4), GridBagConstraints.CENTER, GridBagConstraints.BOTH));
    }



    // **********************************************************************
    // ActionListener implementation

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton) {
            dispose();
        }
    }

    // **********************************************************************
    // static test

    public static void main(String[] args) {

        ApplicationHost.initApplication();
        PortableApp app = new PortableApp();

        // The application host is initialised before the PortableApp is built, and pack runs
        // before centering so the size is known.
        java.awt.Window window = (java.awt.Window) new InfoFrame(app);
        window.pack();
        UiStyles.centerWindow(window);
        window.show();
    }
}
