package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The sign-in window: user name, password and "remember me". Sign in runs authenticate (which a
 * subclass such as ActivationTask gives) off the event thread; a refused or unreachable sign-in
 * says why and lets the user try again, and after three failures the window gives up. When the
 * window closes the callbacks hear how it ended. One such window is open at a time (getCurrent).
 */
public abstract class AuthenticationFrame implements ActionListener
{
	public static final int MAX_ATTEMPTS = 3;

	private static AuthenticationFrame current = null;
	private static boolean rememberCredentials = true;

	private String userName = "";
	private AuthenticationCallbacks callbacks = null;
	private JFrame frame = null;
	private LimitedTextField userField;
	private PasswordField passwordField;
	private HtmlCheckBox rememberBox;
	private JButton signInButton;
	private int failures = 0;
	private boolean finished = false;
	private boolean success = false;

	/** Checks the user name and password; true when the user is signed in. */
	public abstract boolean authenticate(String username, String password);

	public void setUserName(String name) {
		userName = name == null ? "" : name;
	}

	public void setUsername(String name) {
		setUserName(name);
	}

	public void setCallbacks(AuthenticationCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** The open sign-in window, or null. */
	public static synchronized Window getCurrent() {
		return current == null ? null : current.frame;
	}

	/** Saves the credentials of a sign-in, remembering the password when the user asked to. */
	public static void onSuccessfulLogin(String username, String password) {
		Authentication.saveCredentials(username, password, Authentication.getUserId(), rememberCredentials);
	}

	/** Opens the window (on the event thread) and returns; the callbacks hear the end. */
	public void startWith(AuthenticationCallbacks callbacks) {
		setCallbacks(callbacks);
		open();
	}

	/** Opens the window and waits until it is closed. Not for the event thread. */
	public void run() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					open();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		synchronized (this) {
			while (!finished) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void open() {
		synchronized (AuthenticationFrame.class) {
			current = this;
		}
		frame = new JFrame(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_TITLE).toString());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		userField = new LimitedTextField(0, 20);
		userField.setName("username");
		userField.setText(userName);
		passwordField = new PasswordField(0, 20);
		passwordField.setName("password");
		rememberBox = new HtmlCheckBox(AppStrings.AUTHENTICATION_PROMPT_SAVE_USERNAME_AND_PASSWORD, 0, rememberCredentials);
		signInButton = new JButton(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_SIGN_IN).toString());
		signInButton.setName("signIn");
		signInButton.addActionListener(this);

		JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
		fields.add(new JLabel(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_USERNAME).toString()));
		fields.add(userField);
		fields.add(new JLabel(UiStrings.getString(AppStrings.AUTHENTICATION_GUI_PASSWORD).toString()));
		fields.add(passwordField);
		fields.add(new JLabel(""));
		fields.add(rememberBox);
		JPanel buttons = new JPanel();
		buttons.add(signInButton);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(new EmptyBorder(12, 12, 12, 12));
		content.add(fields, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		frame.setContentPane(content);
		frame.getRootPane().setDefaultButton(signInButton);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				finish();
			}
		});
		frame.pack();
		frame.setLocationRelativeTo(null);
		Authentication.attachFrame(frame);
		frame.setVisible(true);
		if (userName.length() > 0)
			passwordField.requestFocusInWindow();
	}

	public void actionPerformed(ActionEvent e) {
		final String user = userField.getText().trim();
		final String password = new String(passwordField.getPassword());
		rememberCredentials = rememberBox.isSelected();
		setBusy(true);
		new Thread("Authentication") {
			public void run() {
				final boolean ok = authenticate(user, password);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						attemptDone(ok);
					}
				});
			}
		}.start();
	}

	private void setBusy(boolean busy) {
		signInButton.setEnabled(!busy);
		userField.setEnabled(!busy);
		passwordField.setEnabled(!busy);
	}

	private void attemptDone(boolean ok) {
		if (ok) {
			success = true;
			onSuccessfulLogin(Authentication.getUsername(), Authentication.getPassword());
			frame.dispose();
			return;
		}
		setBusy(false);
		if (Authentication.getStatus() == Authentication.STATUS_EXPIRED) {
			showError(AppStrings.AUTHENTICATION_GUI_FAILED_NO_AUTHENTICATE);
			if (callbacks != null)
				callbacks.authenticationNotAllowed();
			frame.dispose();
			return;
		}
		failures++;
		if (failures >= MAX_ATTEMPTS) {
			Dialogs.showKeyedMessage(frame, AppStrings.AUTHENTICATION_GUI_FAIL_AFTER_THREE_BODY,
					AppStrings.AUTHENTICATION_GUI_FAIL_AFTER_THREE_TITLE, JOptionPane.ERROR_MESSAGE);
			if (callbacks != null)
				callbacks.authenticationAttemptedButFailed();
			frame.dispose();
			return;
		}
		if (Authentication.getStatus() == Authentication.STATUS_UNREACHABLE)
			showError(AppStrings.AUTHENTICATION_GUI_FAILED_CANT_COMMUNICATE);
		else
			showError(AppStrings.AUTHENTICATION_GUI_FAILED_WRONG_USERPASS);
		passwordField.setText("");
		passwordField.requestFocusInWindow();
	}

	private void showError(RawName message) {
		Dialogs.showKeyedMessage(frame, message, AppStrings.AUTHENTICATION_GUI_FAILED_SIGN_IN_FAILED, JOptionPane.ERROR_MESSAGE);
	}

	private void finish() {
		synchronized (AuthenticationFrame.class) {
			if (current == this)
				current = null;
		}
		boolean first;
		synchronized (this) {
			first = !finished;
			finished = true;
			notifyAll();
		}
		if (first && callbacks != null)
			callbacks.authenticationDone(success);
	}
}
