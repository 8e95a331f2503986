/*
 * Intro window with a login button (labelled manage when already authenticated), a close button
 * and a check box to stop it appearing again. open allows one window at a time and refuses within
 * 60 seconds of the previous open. It centers the window and schedules it to appear two seconds
 * later through TimerManager. The static instance ties together the show task, setLoginButtonText
 * and close; close clears it so a later open can succeed. Pressing login closes the window and
 * schedules either the main UI start or the login flow.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lorlelin.webTop.client.apps.main.MainUserApp;

public class LoginFrame extends JFrame implements ActionListener, WindowListener
{
    /**
     * Outcome recorded by actionPerformed; it stays STATE_UNSET when the window is closed by its
     * close box or the Escape key.
     */
    public static final int STATE_UNSET             = -1;
    public static final int STATE_LOGIN             = 0;
    public static final int STATE_EXIT              = 1;

    private GridBagLayout    layout;

    private ImagePanel       contentPanel;
    private CustomButton          exitButton;
    private CustomButton          loginButton;

    private HtmlCheckBox     rememberBox;
    private AntialiasedLabel infoLabel;
    private IconLabel        logoLabel;

    private int state;
    private static LoginFrame instance      = null;
    /**
     * Time of the last successful open; close does not reset it, so the 60-second gap counts from
     * opening.
     */
    private static long lastOpenTime = 0;

    /**
     * Returns null instead of a window when one is already open or fewer than 60000 ms have passed
     * since the last open. For example, after an open at t=0 and a close at t=5000, the next open
     * succeeds only from t=60000.
     */
    public static LoginFrame open()
    {
        if (instance != null)
        {
            return null;
        }
        if (System.currentTimeMillis() - lastOpenTime < 60000)
        {
            return null;
        }
        lastOpenTime = System.currentTimeMillis();
        instance = new LoginFrame();
        UiStyles.centerWindow(instance);

        // Delay in milliseconds before showing; instance is already set, so opens during the wait
        // are refused.
        int delay = 2000;
        Runnable showTask = new Runnable()
        {
            public void run()
            {
                LoginFrame window = LoginFrame.getInstance();
                window.show();
            }
        };
        TimerManager.getInstance().scheduleDelayed(showTask, delay, -1);

        return instance;
    }

    /**
     * While the window has focus, Escape takes the same close path as the close box, without
     * saving the check box or setting the window state.
     */
    public void bindEscapeKey()
    {
        String key = "CANCEL_ACTION_KEY";
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, key);

        AbstractAction cancelAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                LoginFrame.closeInstance(LoginFrame.this);
            }
        };
        getRootPane().getActionMap().put(key, cancelAction);
    }

    private LoginFrame()
    {
        // No outcome until a button is pressed.
        setWindowState(STATE_UNSET);

        layout = new GridBagLayout();
        // Every child here and in the form panel sits in grid cell 0,0 and is placed only by
        // insets and anchor, overlaying the background image at fixed offsets.
        contentPanel = new ImagePanel(layout, Icons.introBackground, ImagePanel.ALIGN_TOP_LEFT);
        contentPanel.setOpaque(false);

        setContentPane(contentPanel);
        setIconImage(UiTheme.getAppIcon());
        setTitle(UiStrings.getString(UiStrings.introInfoFrameTitle).toString());

        rememberBox = new HtmlCheckBox(UiStrings.introInfoFrameDontShow, UiTheme.fontSlot4, false);
        infoLabel = new AntialiasedLabel(new ResolvedName("&nbsp;&nbsp;" + UiStrings.getString(UiStrings.wizardPanelUserChoiceRegistration)), UiTheme.fontSlot32, 4, UiTheme.paletteSlot38);

        infoLabel.setAntialias(true);
        infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        infoLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, UiTheme.shiftHue(UiTheme.paletteColor(UiTheme.paletteSlot38))));
        contentPanel.add(infoLabel);
        contentPanel.add(rememberBox);
        layout.setConstraints(infoLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(28, 0, 0, 10), GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
        layout.setConstraints(rememberBox, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(350, 5, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));

        buildForm();
        buildButtons();

        addWindowListener(this);
        // Fixed content size set before pack so the frame fits around it; resizing is then
        // disabled.
        contentPanel.setPreferredSize(new Dimension(445, 420));
        pack();
        // Enter triggers the login button, which exists only after buildButtons has run.
        getRootPane().setDefaultButton(loginButton);
        bindEscapeKey();
        loginButton.requestFocusInWindow();
        setResizable(false);
    }

    private void buildButtons()
    {
        FlowLayout buttonLayout = new FlowLayout(FlowLayout.RIGHT, 5, 5);
        JPanel buttonPanel = new JPanel(buttonLayout);
        exitButton = new CustomButton(UiStrings.introInfoFrameCloseWindow, UiTheme.fontSlot4, Icons.closeIcon);

        // The label reflects authentication at build time; setLoginButtonText updates it later.
        String buttonText = buildButtonText(Authentication.isAuthenticated());
        loginButton = new CustomButton(new ResolvedName(buttonText), UiTheme.fontSlot4, Icons.loginIcon);

        exitButton.addActionListener(this);
        loginButton.addActionListener(this);
        buttonPanel.add(loginButton);
        buttonPanel.add(exitButton);
        contentPanel.add(buttonPanel);
        layout.setConstraints(buttonPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 10, 10), GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE));
    }

    private void buildForm()
    {
        GridBagLayout formLayout = new GridBagLayout();
        JPanel formPanel = new JPanel(formLayout);
        IconLabel iconLabel;

        // The alliance string picks the logo here and later decides which labels are added and how
        // they are placed.
        if (UiTheme.getAlliance().equals("AWDNAS"))
        {
            iconLabel = new IconLabel(Icons.allianceLogo);
        }
        else
            iconLabel = new IconLabel(Icons.defaultLogo);

        logoLabel = iconLabel;
        AntialiasedLabel titleLabel = new AntialiasedLabel(UiStrings.introInfoFrameWelcome, UiTheme.fontSlot5, 2);
        AntialiasedLabel cameraLabel = new AntialiasedLabel(UiStrings.introInfoFrameRemoteCameras, UiTheme.fontSlot7, 0);
        AntialiasedLabel desktopLabel = new AntialiasedLabel(UiStrings.introInfoFrameRemoteDesktops, UiTheme.fontSlot7, 0);
        AntialiasedLabel fileLabel = new AntialiasedLabel(UiStrings.introInfoFrameRemoteFolders, UiTheme.fontSlot7, 0);

        if (UiTheme.getAlliance().equals("AWDNAS"))
        {
            titleLabel.setText(UiStrings.getString(UiStrings.introInfoFrameWelcomeNas).toString());
            formPanel.add(logoLabel);
            formPanel.add(titleLabel);
        }
        else
        {
            formPanel.add(logoLabel);
            formPanel.add(titleLabel);
            formPanel.add(cameraLabel);
            formPanel.add(desktopLabel);
            formPanel.add(fileLabel);
        }

        if (UiTheme.getAlliance().equals("AWDNAS"))
        {
            formLayout.setConstraints(logoLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
            formLayout.setConstraints(titleLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(4, 1, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
        }
        else
        {
            formLayout.setConstraints(logoLabel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
            formLayout.setConstraints(titleLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(4, 1, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
            // Negative and large top insets stack the three feature labels at different heights in
            // the same cell, 140 pixels from the left.
            formLayout.setConstraints(cameraLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(-146, 140, 0, 0), GridBagConstraints.CENTER, GridBagConstraints.NONE));
            formLayout.setConstraints(desktopLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(26, 140, 0, 0), GridBagConstraints.CENTER, GridBagConstraints.NONE));
            formLayout.setConstraints(fileLabel, new GridConstraints(0, 0, 1, 1, 0, 0, new Insets(191, 140, 0, 0), GridBagConstraints.CENTER, GridBagConstraints.NONE));
        }

        contentPanel.add(formPanel);
        layout.setConstraints(formPanel, new GridConstraints(0, 0, 1, 1, 100, 100, new Insets(100, 10, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
    }

    /**
     * Does nothing when no window is open.
     */
    public static void setLoginButtonText(boolean isAuth)
    {
        if (LoginFrame.instance != null)
        {
            LoginFrame.instance.loginButton.setText(buildButtonText(isAuth));
        }
    }

    /**
     * The two labels wrap the localized text in different amounts of space padding.
     */
    private static String buildButtonText(boolean isAuth)
    {
        if (isAuth)
        {
            return "  " + UiStrings.getString(UiStrings.introInfoFrameManage).toString() + "  ";
        }
        else
        {
            return "   " + UiStrings.getString(UiStrings.introInfoFrameLogin).toString() + "    ";
        }
    }

    /**
     * Runs the corner animation, then clears instance before disposing, so open and
     * setLoginButtonText no longer see this window.
     */
    private void close()
    {
        WindowAnimator.animateToCorner(this);
        instance = null;
        dispose();
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        close();
    }

    public void windowOpened(WindowEvent arg0)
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

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == exitButton)
        {
            // The flag is only ever saved as true; leaving the box clear does not undo an earlier
            // saved choice.
            if (rememberBox.isSelected())
            {
                LoginFrame.saveRememberFlag(true);
            }
            close();
            setWindowState(STATE_EXIT);
        }
        else if (e.getSource() == loginButton)
        {
            if (rememberBox.isSelected())
            {
                LoginFrame.saveRememberFlag(true);
            }
            // The window closes before the task is scheduled, and authentication is checked when
            // the task runs, not when the button was pressed.
            close();
            Runnable loginTask = new Runnable()
            {
                public void run()
                {
                    if (Authentication.isAuthenticated())
                    {
                        MainUserApp.getSingleton().startUI();
                    }
                    else
                        MainUserApp.getSingleton().doLogin();
                }
            };
            TimerManager.getInstance().schedule(loginTask);
            setWindowState(STATE_LOGIN);
        }
        else
        {
            return;
        }
    }

    /**
     * Writes the hidden-intro setting into the user properties and saves them at once.
     */
    public static void saveRememberFlag(boolean val)
    {
        LoginSettings properties = MainUserApp.getSingleton().getUserProperties();
        properties.setIntroScreenHidden(val);
        properties.save();
    }

    public int getWindowState()
    {
        return state;
    }

    public void setWindowState(int state)
    {
        this.state = state;
    }

    public static LoginFrame getInstance()
    {
        return instance;
    }

    /**
     * Closes the window passed in; the Escape action passes its own window.
     */
    public static void closeInstance(LoginFrame instance)
    {
        instance.close();
    }
}
