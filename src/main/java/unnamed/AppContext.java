/*
 * Runs a setup wizard in a Swing frame. The constructor builds the window with Back, Next and Exit
 * buttons on the event dispatch thread, and runWizard, called from another thread, walks a fixed
 * graph of pages. Each page is shown by displayPage, and the caller then blocks in
 * waitForPageResult until a button handler on the event dispatch thread writes ACTION_NEXT,
 * ACTION_BACK or ACTION_CANCEL into the shared state field. Pages call back into the setters to
 * enable buttons and record choices. Static helpers test the network, run updates and match server
 * nodes to this computer.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

public class AppContext extends JFrame implements ActionListener,  WindowListener {

	/**
	 * The ACTION_ values are what the button handlers write into state, and the RESULT_ values are
	 * compared with the static resultCode.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_BACK = 1;
	public static final int ACTION_NEXT = 2;
	public static final int ACTION_CANCEL = 3;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = 1;
	/**
	 * Written on the event dispatch thread by the buttons, Escape and window close, and polled by
	 * the thread running runWizard; ACTION_NONE means no answer yet.
	 */
	private int state = ACTION_NONE;
	public Image bannerImage = null;

	private IconLabel headerPanel;
	private CustomButton nextButton;
	private CustomButton backButton;
	private CustomButton exitButton;
	private LinkLabel marketingPanel;
	private String statusMessage;
	/**
	 * True in finish mode, where the Exit button acts as Next.
	 */
	private boolean finished = false;

	private boolean canGoBack = true;
	private int pageIndex = 0;

	/**
	 * Static, so the credentials are shared by every instance; setCredentials writes them and
	 * hasCredentials reads them.
	 */
	private static String userName = null;
	private static String userPassword = null;

	private JPanel pagePanel = null;
	/**
	 * Set the first time displayPage shows the frame; bringToFront refuses to act until then.
	 */
	public boolean visible = false;
	public BasePanel currentPage = null;

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public static void setCredentials(String username, String password) {
		userName = username;
		userPassword = password;
	}

	public static boolean hasCredentials() {
		// With no user name stored, nothing is saved or sent. Otherwise the name is saved to the
		// login settings before authenticating, so it is kept even when authentication fails. When
		// the service is unavailable, the result is false.
		if (userName == null) return false;
		LoginSettings loginSettings = MainUserApp.getSingleton().getUserProperties();
		loginSettings.setUserName(userName);
		loginSettings.saveProperties();

		boolean hasCredentials = false;
		if (Authentication.isServiceAvailable()) {
			hasCredentials = Authentication.authenticate(userName, userPassword);
		}
		return hasCredentials;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setBackEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}

	/**
	 * Finish is the Next button in its last role: enabling Finish enables that button, and
	 * disabling it leaves Next as the page set it.
	 */
	public void setFinishEnabled(boolean enabled) {
		if (enabled) nextButton.setEnabled(true);
	}

	/**
	 * Cancel is the Exit button.
	 */
	public void setCancelEnabled(boolean enabled) {
		exitButton.setEnabled(enabled);
	}

	/**
	 * The wizard is done: Next becomes Finish and Exit is disabled.
	 */
	public void setCompleted(boolean completed) {
		setFinishMode(completed);
	}

	// 1 when the user said he has an account (or a registered storage device), 0 otherwise
	private int userChoice = 0;
	private boolean newAccountCreated = false;
	private boolean showSuccessMessage = true;
	private String computerName = null;
	private String deviceName = null;

	public void setUserChoice(int choice) {
		userChoice = choice;
	}

	public int getSetupState() {
		return userChoice;
	}

	public void setNewAccountCreated(boolean created) {
		newAccountCreated = created;
	}

	public void setShowSuccessMessage(boolean show) {
		showSuccessMessage = show;
	}

	public void setComputerName(String name) {
		computerName = name;
	}

	/**
	 * The name of the storage device registered during the wizard, or null.
	 */
	public void setDeviceName(String name) {
		deviceName = name;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean getCanGoBack() {
		return canGoBack;
	}

	public void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
	}

	/**
	 * The security server answers, and then the connection server.
	 */
	public static boolean checkNetworkClient() {
		// Because of the &&, the connectivity test runs only when the network test returned true.
		// Each test returns false only when the user confirms quitting.
		return runNetworkTest() && runConnectivityTest();
	}

	public static int checkUpdates() {
		return runUpdates();
	}

	public static boolean runNetworkTest() {
		System.out.println("WizardManager: doNetworkTest start 2");

		String text = null;
		// Loops until the security server returns text. Each failure asks the user, and the loop
		// ends early only when the answer is RESULT_FAILURE and the quit dialog is then confirmed.
		do {
			String url = getSecurityServerUrl();
			UrlFetcher fetcher = new UrlFetcher(url, 20000);
			text = fetcher.fetchString();
			if (text == null) {
				// Ask the user how to proceed; RESULT_FAILURE offers to quit
				TheApp.waitForUIHoldToEnd(TheApp.SYNCH_1);
				TheApp.holdAllUI(TheApp.SYNCH_1, true);
				try {
					// The dialog result is fetched on the event dispatch thread and stored in the
					// static resultCode, which this thread reads right after.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							setResultCode(DialogResult.getResult());
						}; 
					});
				} catch (Exception e){
					e.printStackTrace();
				}
				TheApp.holdAllUI(TheApp.SYNCH_1, false);
				if (resultCode==AppContext.RESULT_FAILURE){
					if(isQuitConfirmed(null)) {
						return false;
					}
				}
			}
		} while (text == null);

		System.out.println("WizardManager: doNetworkTest good");
		return true;
	}

	public static boolean runConnectivityTest() {
		ConnectionHandshaker handshaker = new ConnectionHandshaker(1700, 5000, 5000);
		boolean success = false;
		do {
			success= handshaker.start();
			// Each round makes up to two handshake attempts before asking the user. Answer 1 leads
			// to the quit dialog; any other answer, or a declined quit, starts another round.
			if(!success) success= handshaker.start();//try again
			
			if (!success) {
				int userChoice = Dialogs.showYesNo(
						null,
						UiStrings.wizardManagerUnableToCommunicateBody2,
						UiStrings.wizardManagerUnableToCommunicateTitle,
						0);
				if (userChoice == 1) {
					if (isQuitConfirmed(null)) {
						return false;
					}
				}
			}

		} while (!success);

		System.out.println("WizardManager: doNetworkTest finish");

		return success;
	}

	public static int runUpdates() {
		System.out.println("WizardManager: doUpdates start");
		UpdateManager2 updateManager = new UpdateManager2();
		int result = updateManager.runUpdate();
		// Only RESULT_DONE, which runUpdate returns after a completed download, triggers
		// executeUpdate and the external helper; RESULT_READY returns without either.
		if (result == UpdateManager2.RESULT_DONE) {
			UserAppCommunicator.getInstance().executeUpdate();
			UpdateManager2.launchUpdateHelper();
		}
		System.out.println("WizardManager: doUpdates finish");
		return result;
	}

	public boolean runWizard(MainUserApp app) {
		UserPreferences.getInstance().setBoolean(
				UserPreferences.PREFERENCES_FRAME_ALLOW_SHARE_WITH_OTHERS_TREE_FOLDING.toString(),
				false, true);
		userApp = app;
		// The Thread is only used as a Runnable and is never started. invokeAndWait runs it on the
		// event dispatch thread and returns once all seven pages are built, before the loop below
		// uses them.
		Thread initWizard = new Thread() {
			public void run() {
				agreementPage = new DirectionChoicePanel(AppContext.this, userApp);
				serverPage = new RegistrationPanel(AppContext.this);
				diskPage = new LoginPage(AppContext.this, userApp);
				confirmPage = new RadioChoicePage(AppContext.this);
				computerPage = new ComputerNamePage(AppContext.this);
				licensePage = new ComputerListPage(AppContext.this);
				finishPage = new SignedInPanel(AppContext.this, userApp);
			}
		};
		try {
			SwingUtilities.invokeAndWait(initWizard);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("WizardManager: doWizard start");
		// Each case passes showPage its page plus its back, fail, pass and optional second-pass
		// states; Cancel yields STATE_DONE, and the loop ends on STATE_DONE or STATE_EXIT. For
		// example, from STATE_START an applicable agreementPage with getOrder() 0 goes to
		// STATE_BACK (serverPage) and any other order goes to STATE_NEXT (diskPage). A page that
		// is not applicable stays on STATE_START.
		int page = STATE_START;
		do {
			switch (page) {
			case STATE_START: page = this.showPage(agreementPage, -1, STATE_START, STATE_BACK, STATE_NEXT); break;
			case STATE_LICENSE: page = this.showPage(licensePage, STATE_CANCEL, STATE_LICENSE, STATE_FINAL); break;
			case STATE_FINISH: page = this.showPage(computerPage, STATE_CANCEL, STATE_FINISH, STATE_FINAL); break;
			case STATE_FINAL: page = this.showPage(finishPage, -1, STATE_FINAL, STATE_EXIT); break;
			case STATE_BACK: page = this.showPage(serverPage, STATE_START, STATE_BACK, STATE_CANCEL); break;
			case STATE_NEXT: page = this.showPage(diskPage, STATE_START, STATE_NEXT, STATE_CANCEL); break;
			case STATE_CANCEL:
				page = this.showPage(confirmPage, -1, STATE_CANCEL, STATE_FINISH, STATE_LICENSE);
				break;
			}
			// The server list is reloaded before confirmPage is shown. If it is null, or no node
			// is both unconnected and unlocked, confirmPage is skipped and the computer name page
			// opens without the previous name. For example, three nodes that are all connected
			// give a count of 0 and lead to STATE_FINISH.
			if (page == STATE_CANCEL) {
				loadServerList();
				if (serverList == null) {
					page = STATE_FINISH;
					computerPage.usePreviousName = false;
				} else {
					int count = countEnabledServers(serverList);
					if (count == 0) {
						computerPage.usePreviousName = false;
						page = STATE_FINISH;
					}
				}
			}
		} while (page != STATE_DONE && page != STATE_EXIT);
		// The frame is disposed and authentication cancelled however the loop ends. The result is
		// true only when finishPage passed (STATE_EXIT) and false when the wizard was cancelled.
		dispose();
		System.out.println("WizardManager: doWizard finish");
		Authentication.cancelAuthentication();
		return page == STATE_EXIT;
	}

	/**
	 * Counts the nodes that are neither connected nor locked, the same test getAvailableServers
	 * uses to build its list.
	 */
	private int countEnabledServers(Vector nodes) {
		int n = 0;
		for (int i = 0; i < nodes.size(); i++) {
			ServeNode node = (ServeNode) nodes.elementAt(i);
			if (!node.isConnected() && !node.isLocked()) n++;
		}
		return n;
	}

	public static String getSecurityServerUrl() {
		String url = URLManager.getUrlForCurrentAlliance("URL_SECURITY_SERVER");
		// Ensures a trailing slash: a URL ending in a letter gets '/' appended, and one already
		// ending in '/' is returned unchanged.
		if (url.charAt(url.length() - 1) != '/') {
			url += "/";
		}
		return url;
	}

	// The last server node list we loaded
	private Vector serverList;

	public Vector getServerList() {
		return serverList;
	}

	public void loadServerList() {
		// Replaces serverList on each call, so getServerList and getAvailableServers see the
		// latest load; runWizard treats a null result as having no servers.
		serverList = NodeReportLoader.loadNodes(getSecurityServerUrl());
	}

	/**
	 * Requires an earlier loadServerList that produced a non-null list. Returns a new Vector
	 * holding the nodes that are neither connected nor locked, in list order.
	 */
	public Vector getAvailableServers() {
		Vector result = new Vector(10, 10);
		for (int i = 0; i < serverList.size(); i++) {
			ServeNode node = (ServeNode) serverList.elementAt(i);
			if (!node.isConnected() && !node.isLocked()) {
				result.addElement(node);
			}
		}
		return result;
	}

	// Using the given list of ServeNodes, this function figures out which one
	// points to the saved computer name. If there is no such node it looks
	// for a node that points to the computer itself.
	// If more than one node matches, the first one found is picked.
	// If there are no matches, it returns -1
	public static int findServerIndex(Vector v) {
		// Try to find a server by name
		int l = findServerByName(v);
		if (l != -1) return l;

		// Use computer name to find a server
		return findServerByComputerName(v);
	}

	// Looks up the node named after the saved computer name
	public static int findServerByName(Vector v) {
		String name = ComputerNamePage.loadComputerName(null);
		if (name != null) {
			for (int i = 0; i < v.size(); i++) {
				ServeNode node = (ServeNode) v.elementAt(i);
				if (node.getName().equalsIgnoreCase(name)) return i;
			}
		}
		return -1;
	}

	public static int findServerByComputerName(Vector v) {
		// Falls back to the name WindowsUtil.getComputerName returns, compared case-insensitively
		// as the saved name is.
		String name = WindowsUtil.getComputerName();
		for (int i = 0; i < v.size(); i++) {
			ServeNode node = (ServeNode) v.elementAt(i);
			if (node.getName().equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	/**
	 * Four-argument form for pages with a single pass state. nextPass is -1, so a passing page
	 * whose getOrder() is not 0 yields -1.
	 */
	private int showPage(BasePanel page, int back, int thisFail, int thisPass) {
		return showPage(page, back, thisFail, thisPass, -1);
	}

	/**
	 * Button states captured by saveButtonState and put back by restoreButtonState around the
	 * page's isApplicable check.
	 */
	public boolean savedNextEnabled;
	public boolean savedBackEnabled;
	public boolean savedExitEnabled;

	private void saveButtonState() {
		savedNextEnabled = nextButton.isEnabled();
		savedBackEnabled = backButton.isEnabled();
		savedExitEnabled = exitButton.isEnabled();
		// Next and Back are disabled while the check runs, and Exit is left as it was.
		nextButton.setEnabled(false);
		backButton.setEnabled(false);
	}

	private void restoreButtonState() {
		nextButton.setEnabled(savedNextEnabled);
		backButton.setEnabled(savedBackEnabled);
		exitButton.setEnabled(savedExitEnabled);
	}

	/**
	 * Shows the page, blocks until a button answers, then maps the answer to the next state.
	 * Cancel gives STATE_DONE, and Back calls onEnter on the page just left and returns back. Next
	 * asks isApplicable: false gives thisFail, while true gives thisPass for getOrder() 0 and
	 * nextPass for any other order.
	 */
	private int showPage(BasePanel page, int back, int thisFail, int thisPass,
			int nextPass) {
		int nextPage = STATE_DONE;
		displayPage(page);
		waitForPageResult();

		if (getState2() == ACTION_CANCEL) {
			nextPage = STATE_DONE;
		} else if (getState2() == ACTION_BACK) {
			page.onEnter();
			nextPage = back;
		} else if (getState2() == ACTION_NEXT) {
			saveButtonState();
			if (page.isApplicable()) {
				if (page.getOrder() == 0) {
					nextPage = thisPass;
				} else {
					nextPage = nextPass;
				}
			} else {
				nextPage = thisFail;
			}
			// Restoring after isApplicable returns means any button change a page makes during the
			// check is overwritten by the saved state.
			restoreButtonState();
		}
		return nextPage;
	}

	private void displayPage(BasePanel page) {
		// currentPage is set before the Swing work runs, so the runnable's onLeave and onRefresh
		// calls both go to the page being shown.
		this.currentPage = page;

		// Another Thread used only as a Runnable; invokeAndWait swaps the page on the event
		// dispatch thread and returns after the swap finishes.
		Thread updatePage = new Thread() {
			public void run() {
				currentPage.onLeave();
				// Only one page panel sits in the content pane at a time: the previous one is
				// removed before the new one is added at grid cell 0,0.
				if (pagePanel != null) {
					getContentPane().remove(pagePanel);
				}
				GridBagConstraints gbc = GridBagUtils.createDefaultConstraints();
				GridBagUtils.addComponent(currentPage, getContentPane(), gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);

				pagePanel = currentPage;
				pack();
				repaint();
				setResizable(false);
				// The frame is made visible on the first page only; later pages just replace the
				// panel and repack.
				if (!visible) {
					setVisible(true);
					visible = true;
				}
				currentPage.onRefresh();
			}
		};
		try {
			SwingUtilities.invokeAndWait(updatePage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean bringToFront() {
		// Returns false until displayPage has shown the frame once. Otherwise it restores the
		// frame from the iconified state and raises it.
		if (!visible) return false;
		this.setState(NORMAL);
		this.toFront();
		this.show();
		this.show();
		return true;
	}

	private void setWaitCursor() {
		ImageIcon icon = Icons.getIcon(Icons.cursorIcon);
		// The cursor's hot spot sits at 16,1 in the icon image.
		setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
				icon.getImage(), new Point(16, 1), "test"));
	}

	public AppContext() {
		// The whole window is built on the event dispatch thread, and the constructor returns only
		// when that is done. The buttons therefore exist before any setter or runWizard uses them.
		Thread init = new Thread() {
			public void run() {
				GridBagLayout gridBag = new GridBagLayout();
				JComponent content = new ImagePanel(gridBag, Icons.backgroundIcon, 0);
				content.setOpaque(false);
				setContentPane(content);
				setWaitCursor();
				GridBagConstraints gbc = GridBagUtils.createDefaultConstraints();
				headerPanel = new IconLabel(Icons.headerIcon);
				backButton = new CustomButton(UiStrings.wizardManagerBack, UiTheme.fontSlot4, Icons.backIcon);
				nextButton = new CustomButton(UiStrings.wizardManagerNext, UiTheme.fontSlot4, Icons.nextIcon);
				exitButton = new CustomButton(UiStrings.wizardManagerCancel, UiTheme.fontSlot4,  Icons.cancelIcon);
				backButton.addActionListener(AppContext.this);
				nextButton.addActionListener(AppContext.this);
				exitButton.addActionListener(AppContext.this);
				// Pressing Enter in the window activates Next.
				getRootPane().setDefaultButton(nextButton);

				setTitle(UiStrings.getString(UiStrings.wizardManagerTitle).toString());
				setIconImage(UiTheme.getAppIcon());

				JPanel buttonsPanel = new JPanel(new GridBagLayout());
				buttonsPanel.setOpaque(false);

				// Only the AWD alliance puts the header image in column 0 of the button row. With
				// weight 1.0 on column 0, that column takes the spare width, which pushes the
				// buttons to the right.
				if (UiTheme.getAlliance().equals("AWD")) {
					GridBagUtils.addComponent(headerPanel, buttonsPanel, gbc, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
				}
				GridBagUtils.addComponent(backButton, buttonsPanel, gbc, 1, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
				GridBagUtils.addComponent(nextButton, buttonsPanel, gbc, 2, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
				int oldLeft = gbc.insets.left;
				// The left inset is raised to 20 for Exit alone and then restored, setting Exit
				// apart from Back and Next.
				gbc.insets.left = 20;
				GridBagUtils.addComponent(exitButton, buttonsPanel, gbc, 3, 0, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
				gbc.insets.left = oldLeft;
				GridBagUtils.setColumnWeight(buttonsPanel, 0, 1.0);
				GridBagUtils.addComponent(buttonsPanel, content, gbc, 0, 1, 1, 1);

				// These insets stay in gbc and apply to the marketing link, which is placed at the
				// top left of the content pane.
				gbc.insets.left = 12;
				gbc.insets.top = 90;
				marketingPanel = new LinkLabel(new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_MARKETING_BASE")),
						new ResolvedName(URLManager.getUrlForCurrentAlliance("URL_MARKETING_BASE")), null);
				marketingPanel.setFocusable(false);
				marketingPanel.setMinimumSize(marketingPanel.getPreferredSize());
				marketingPanel.setNormalColor(UiTheme.paletteColor(UiTheme.paletteSlot40));
				// The marketing link is added for every alliance except AWD, AWDNAS, AHCC and
				// AHCR.
				if (!UiTheme.getAlliance().equals("AWD") && !UiTheme.getAlliance().equals("AWDNAS")
						&& !UiTheme.getAlliance().equals("AHCC")
						&& !UiTheme.getAlliance().equals("AHCR")) {
					GridBagUtils.addComponent(marketingPanel, content, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);
				}
				GridBagUtils.setColumnWeight(content, 0, 1.0);
				GridBagUtils.setRowWeight(content, 0, 1.0);
				addHelpKeyBinding();
				addCancelKeyBinding();
				// Closing the window does nothing by itself; windowClosing routes the close
				// through confirmExit instead.
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				addWindowListener(AppContext.this);
				pack();
				UiStyles.centerWindow(AppContext.this);
			}
		};
		try {
			SwingUtilities.invokeAndWait(init);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addHelpKeyBinding() {
		String actionKey = "HELP_ACTION_KEY";
		KeyStroke f1KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
		// Bound at window level, so F1 opens help whichever component in the window has focus.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f1KeyStroke, actionKey);

		AbstractAction helpAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				TheApp.getTheAppUser().openHelp();
			}
		};
		this.getRootPane().getActionMap().put(actionKey, helpAction);
	}

	public void addCancelKeyBinding() {
		String actionKey = "CANCEL_ACTION_KEY";
		KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// Escape goes through the same quit confirmation as the Exit button and the window's close
		// box.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKeyStroke, actionKey);

		AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				confirmExit();
			}
		};
		this.getRootPane().getActionMap().put(actionKey, cancelAction);
	}

	// Polls until one of the wizard buttons sets a new action
	private void waitForPageResult() {
		// The answer is reset before waiting, so a click from an earlier page is not taken as this
		// page's answer. The loop polls every 100 ms, and an interrupt counts as cancel, which
		// ends the wizard.
		setState2(ACTION_NONE);
		while (getState2() == ACTION_NONE) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				state = ACTION_CANCEL;
			}
		}
	}

	private int getState2() {
		return state;
	}

	private void setState2(int state) {
		this.state = state;
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Next and Back always record their action. Exit records ACTION_NEXT in finish mode;
		// otherwise it only asks to quit and leaves state unchanged if the user declines.
		if (e.getSource() == nextButton) {
			setState2(ACTION_NEXT);
		}
		if (e.getSource() == backButton) {
			setState2(ACTION_BACK);
		}
		if (e.getSource() == exitButton) {
			if (finished) {
				setState2(ACTION_NEXT);
			} else {
				confirmExit();
			}
		}
	}

	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so pack never sizes the frame below it.
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// The height depends on the screen: a screen 768 pixels high gives 600 by 700, while one
		// exactly 600 high (not above 600) gives 600 by 500.
		double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		if (height > 600) {
			return new Dimension(600, 700);
		}
		return new Dimension(600, 500);
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		confirmExit();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	private void confirmExit() {
		// Only a confirmed quit writes ACTION_CANCEL, which makes the waiting showPage return
		// STATE_DONE.
		if (isQuitConfirmed(getContentPane())) {
			setState2(ACTION_CANCEL);
			return;
		}
	}

	private static boolean isQuitConfirmed(Component parent){
		// Shared by the Exit button, Escape, window close and both network tests; those tests pass
		// a null parent. Answer 0 from the choice dialog counts as a confirmed quit.
		int n = Dialogs.showChoice(parent,
				UiStrings.wizardManagerQuitBody,
				UiStrings.wizardManagerQuitTitle,
				2,
				-1);
		return n == 0;
	}

	public void setFinishMode(boolean finishMode) {
		// Finish mode relabels Next as Finish and disables Exit; turning it off restores the Next
		// label and enables Exit again.
		finished = finishMode;
		nextButton.setText(finished ? UiStrings.getString(UiStrings.wizardManagerFinish).toString() : UiStrings.getString(UiStrings.wizardManagerNext).toString());
		exitButton.setEnabled(!finishMode);
	}

	public CustomButton getNextButton() {
		return nextButton;
	}

	/**
	 * Returns the next button.
	 */
	public CustomButton getPrimaryButton() {
		return nextButton;
	}

	/**
	 * State ids for runWizard's loop. STATE_DONE and STATE_EXIT end the loop, and each of the
	 * others selects one page.
	 */
	private static final int STATE_START = 5;
	private static final int STATE_BACK = 15;
	private static final int STATE_NEXT = 35;
	private static final int STATE_CANCEL = 45;
	private static final int STATE_FINISH = 55;
	private static final int STATE_LICENSE = 65;
	private static final int STATE_FINAL = 75;
	private static final int STATE_DONE = 100;
	private static final int STATE_EXIT = 101;

	private MainUserApp userApp;
	/**
	 * Static; written on the event dispatch thread through setResultCode during runNetworkTest,
	 * then read on the testing thread.
	 */
	private static int resultCode;

	public static int setResultCode(int r){
		resultCode = r;
		return resultCode;
	}
	private DirectionChoicePanel agreementPage;
	private RegistrationPanel serverPage;
	private LoginPage diskPage;
	private RadioChoicePage confirmPage;
	private ComputerNamePage computerPage;
	private ComputerListPage licensePage;
	private SignedInPanel finishPage;
}
