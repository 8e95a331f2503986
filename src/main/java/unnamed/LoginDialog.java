package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks the user for a user name and password (the proxy's, when a proxy wants them), with the
 * choice to remember them. The dialog is modal: showAndWaitForLogin returns when it closes.
 */
public class LoginDialog extends JDialog
{
	private static LoginDialog instance = null;
	private static int openCount = 0;

	private final JTextField usernameField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JCheckBox rememberBox = new JCheckBox("Remember");
	private boolean accepted = false;

	public LoginDialog()
	{
		this(null);
	}

	public LoginDialog(Frame owner)
	{
		super(owner, "Log in", true);
		JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
		fields.add(new JLabel("User name"));
		fields.add(usernameField);
		fields.add(new JLabel("Password"));
		fields.add(passwordField);
		fields.add(new JLabel(""));
		fields.add(rememberBox);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accepted = true;
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accepted = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	/** The dialog of the given main window, made once. */
	public static synchronized LoginDialog getInstance(Frame owner)
	{
		if (instance == null)
			instance = new LoginDialog(owner);
		return instance;
	}

	/** True while a login dialog is showing. */
	public static synchronized boolean isOpen()
	{
		return openCount > 0;
	}

	public void setVisible(boolean visible)
	{
		if (visible != isVisible())
		{
			synchronized (LoginDialog.class)
			{
				openCount += visible ? 1 : -1;
			}
		}
		super.setVisible(visible);
	}

	/** Shows the dialog and waits; true when the user confirmed. */
	public boolean showAndWaitForLogin()
	{
		accepted = false;
		setVisible(true);
		return accepted;
	}

	public String getUsername()
	{
		return usernameField.getText();
	}

	public String getPassword()
	{
		return new String(passwordField.getPassword());
	}

	public boolean isRemembered()
	{
		return rememberBox.isSelected();
	}
}
