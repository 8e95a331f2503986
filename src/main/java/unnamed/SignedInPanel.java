/*
 * Builds the last page of a wizard, the one reporting that sign-in worked, on top of BasePanel's
 * shared gridPanel and gridLayout. onLeave reads the model's setup state and picks one of two
 * layouts. Both layouts show the user name from MainUserApp's LoginSettings, a computer name read
 * from the Windows registry and, when the model has one, a device name. After the layout is built,
 * onLeave turns off the back button, turns on finish, marks the wizard completed and sets the
 * heading.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.webTop.client.apps.main.MainUserApp;

/**
 * <b>Panel implementation that is shown when the user has successfully logged
 * in.</b>
 *
 */
public class SignedInPanel extends BasePanel {

	/**
	 * Holds the application that supplies LoginSettings. It is set only in the constructor, and
	 * every layout builder dereferences it, so it must not be null when onLeave runs.
	 */
	private MainUserApp userApp = null;

	//-------------------------------------------------------------------------
	// <editor-fold defaultstate="collapsed" desc="BasePanel implementation">

	@Override
	public void onRefresh() {
		// Only asks for focus. The components of this page are built in onLeave, not here.
		requestFocus();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onLeave() {
		// A setup state of 0 picks the compact layout; any other value, for example 1 or -1, picks
		// the signed-in layout.
		final int scaState = super.model.getSetupState();

		if (scaState == 0) {
			// Both builders only add children to the inherited gridPanel. Nothing here removes
			// children that were added before.
			buildLayout();
		} else {
			buildSignedInLayout();
		}
		// These model flags are changed after the layout is built, so the page is complete before
		// finish becomes available.
		super.model.setBackEnabled(false);

		super.model.setFinishEnabled(true);
		super.model.setCompleted(true);

		// Indicate success.
		super.setHeading(UiStrings.wizardPanelSuccessInfoSuccess);
	}

	/**
	 * Fills gridPanel with two rows. Row 0 holds the user and computer summary, and row 1 holds
	 * the thank-you text.
	 */
	private void buildLayout() {
		JPanel userInfoPanel = buildUserInfoPanel();
		JLabel thankYou = new AntialiasedLabel(UiStrings.wizardPanelSuccessInfoSuccessThankYou, UiTheme.fontSlot39, SwingConstants.RIGHT);
		// Bottom vertical alignment, together with the fill set below, keeps the text in the lower
		// right corner even when the cell grows taller.
		thankYou.setVerticalAlignment(SwingConstants.BOTTOM);

		gridPanel.add(userInfoPanel);
		gridPanel.add(thankYou);

		gridLayout.setConstraints(userInfoPanel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(10, 20, 0, 0), GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		// weighty 100 gives this row all spare height, so the summary stays at the top. The insets
		// keep the text 10 pixels from the bottom edge and 10 from the right edge.
		gridLayout.setConstraints(thankYou, new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0, 0));
	}

	/**
	 * Returns a transparent panel with one column. Rows 0 to 4 are always present, and rows 5 and
	 * 6 are added only when the model has a device name. The grid rows set by the constraints, not
	 * the order of the add calls, decide the order on screen.
	 */
	private JPanel buildUserInfoPanel() {
		LoginSettings props = userApp.getUserProperties();
		GridBagLayout grid = new GridBagLayout();
		JPanel userInfoPanel = new JPanel(grid);

		// Without setOpaque(false) the panel would paint its own background over the wizard's
		// background.
		userInfoPanel.setOpaque(false);

		// The registry value is wrapped in literal double quotes, so a stored name PC-1 is shown
		// as "PC-1". The registry is read again each time a layout is built.
		String compName = "\"" + WindowsRegistryNative.getRegistryString("software\\senvid\\", "computerName", "") + "\"";

		JLabel title = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessExclamation,
				UiTheme.fontSlot38,
				SwingConstants.LEFT);
		AntialiasedLabel nowAdded = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessCreated,
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		JLabel toYour = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessAddedFirst,
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		// The text is the result of props.getUserName(" ") wrapped in double quotes, in the same
		// way as the computer name.
		AntialiasedLabel userName = new AntialiasedLabel(
				Icons.account,
				new ResolvedName("\"" + props.getUserName(" ") + "\""),
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		AntialiasedLabel computer =
				new AntialiasedLabel(
				Icons.computer,
				new ResolvedName(compName),
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		AntialiasedLabel toDeviceLabel = null;
		AntialiasedLabel deviceName = null;

		// The same non-null test guards creating, adding and constraining the two device labels,
		// so the three checks must stay in step, or a null label would reach add or
		// setConstraints.
		if (super.model.getDeviceName() != null) {
			String deviceNameString = super.model.getDeviceName();
			toDeviceLabel = new AntialiasedLabel(
					UiStrings.wizardPanelSuccessInfoSuccessStorageDevice,
					UiTheme.fontSlot39,
					SwingConstants.LEFT);
			deviceName = new AntialiasedLabel(
					Icons.storageDevice,
					new ResolvedName(deviceNameString),
					UiTheme.fontSlot39,
					SwingConstants.LEFT);
		}
		// Puts the text to the right of the icon, so the value reads as icon, then name.
		userName.setHorizontalTextPosition(SwingConstants.RIGHT);
		computer.setHorizontalTextPosition(SwingConstants.RIGHT);


		// Only the title and the two value labels get palette colors. The other labels keep the
		// foreground that AntialiasedLabel gives them.
		title.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot41));
		userName.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));
		computer.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));
		userInfoPanel.add(title);
		userInfoPanel.add(nowAdded);
		userInfoPanel.add(toYour);
		userInfoPanel.add(userName);
		userInfoPanel.add(computer);
		if (super.model.getDeviceName() != null) {
			userInfoPanel.add(toDeviceLabel);
			userInfoPanel.add(deviceName);
		}

		grid.setConstraints(title,
				new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// The top inset of 20 leaves a gap under the title. The left inset of 30 indents the
		// sentence labels, and the value rows use 60 so they sit one step further right.
		grid.setConstraints(nowAdded,
				new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(20, 30, 0, 0), 0, 0));

		// The user name takes row 2, between the nowAdded sentence and the toYour sentence. The
		// computer name follows in row 4.
		grid.setConstraints(userName,
				new GridBagConstraints(0, 2, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 60, 0, 0), 0, 0));
		grid.setConstraints(toYour,
				new GridBagConstraints(0, 3, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 30, 0, 0), 0, 0));
		grid.setConstraints(computer,
				new GridBagConstraints(0, 4, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 60, 0, 0), 0, 0));
		if (super.model.getDeviceName() != null) {
			grid.setConstraints(toDeviceLabel,
					new GridBagConstraints(0, 5, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 30, 0, 0), 0, 0));
			grid.setConstraints(deviceName,
					new GridBagConstraints(0, 6, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 60, 0, 0), 0, 0));
		}

		return userInfoPanel;
	}

	private JPanel buildMarketingPanel() {
		GridBagLayout grid = new GridBagLayout();
		JPanel marketPanel = new JPanel(grid);

		marketPanel.setOpaque(false);

		JLabel nextLabel = new AntialiasedLabel(UiStrings.wizardPanelSuccessInfoSuccessNext, UiTheme.fontSlot38, SwingConstants.LEFT);
		JPanel separator = new JPanel();
		separator.setOpaque(false);
		separator.setPreferredSize(new Dimension(1, 1));
		separator.setBorder(BorderFactory.createLineBorder(Color.lightGray, 2));

		GridBagLayout accessLayout = new GridBagLayout();
		JPanel accessPanel = new JPanel(accessLayout);
		accessPanel.setOpaque(false);
		JLabel accessLabel = new AntialiasedLabel(UiStrings.wizardPanelSuccessInfoSuccessAccessOther, UiTheme.fontSlot39, SwingConstants.CENTER);

		String linkString = UiStrings.getFormattedString(UiStrings.wizardPanelSuccessInfoSuccessDownload,
				"PRODUCT_URL",
				URLManager.getUrlForCurrentAlliance("URL_MARKETING_BASE"));
		JLabel linkName = new AntialiasedLabel(new ResolvedName(linkString), UiTheme.fontSlot37, SwingConstants.CENTER);

		accessPanel.add(accessLabel);
		accessPanel.add(linkName);

		accessLayout.setConstraints(accessLabel,
				new GridBagConstraints(0, 0, 1, 1, 100, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		accessLayout.setConstraints(linkName,
				new GridBagConstraints(0, 1, 1, 1, 100, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));


		LoginSettings props = userApp.getUserProperties();
		String compName = "\"" + WindowsRegistryNative.getRegistryString("software\\senvid\\", "computerName", "") + "\"";

		GridBagLayout infoLayout = new GridBagLayout();
		JPanel userInfoPanel = new JPanel(infoLayout);
		userInfoPanel.setOpaque(false);

		JLabel accountIcon = new IconLabel(Icons.account);
		JLabel userName = new AntialiasedLabel(new ResolvedName("\"" + props.getUserName(" ") + "\""),
				UiTheme.fontSlot39,
				SwingConstants.CENTER);
		JLabel computerIcon = new IconLabel(Icons.computerLarge);
		JLabel computer = new AntialiasedLabel(new ResolvedName(compName),
				UiTheme.fontSlot39,
				SwingConstants.CENTER);

		accountIcon.setHorizontalAlignment(SwingConstants.CENTER);
		computerIcon.setHorizontalAlignment(SwingConstants.CENTER);
		computer.setVerticalAlignment(SwingConstants.TOP);
		userInfoPanel.add(accountIcon);
		userInfoPanel.add(userName);
		userInfoPanel.add(computerIcon);
		userInfoPanel.add(computer);

		infoLayout.setConstraints(accountIcon,
				new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		infoLayout.setConstraints(userName,
				new GridBagConstraints(0, 2, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		infoLayout.setConstraints(computerIcon,
				new GridBagConstraints(0, 3, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		infoLayout.setConstraints(computer,
				new GridBagConstraints(0, 4, 1, 1, 100.0, 100.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		nextLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot41));
		userName.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));
		computer.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));

		marketPanel.add(nextLabel);
		marketPanel.add(separator);
		marketPanel.add(accessPanel);
		marketPanel.add(userInfoPanel);

		grid.setConstraints(nextLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

		grid.setConstraints(separator,
				new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

		grid.setConstraints(accessPanel,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10), 0, 0));

		grid.setConstraints(userInfoPanel,
				new GridBagConstraints(0, 2, 2, 1, 0.0, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 240, 0, 10), 0, 0));

		return marketPanel;
	}

	/**
	 * Places its labels straight into gridPanel. Title is in row 0, nowAdded in row 1, computer in
	 * row 2, toYour in row 3, user name in row 4, the optional device pair in rows 5 and 6, and
	 * the thank-you text in row 8.
	 */
	private void buildSignedInLayout() {

		LoginSettings props = userApp.getUserProperties();
		// The computer name is quoted in the same way as in buildUserInfoPanel, so both layouts
		// show it the same way.
		String compName = "\"" + WindowsRegistryNative.getRegistryString("software\\senvid\\", "computerName", "") + "\"";

		JLabel title = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessExclamation,
				UiTheme.fontSlot38,
				SwingConstants.LEFT);
		AntialiasedLabel nowAdded = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessNowAdded,
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		JLabel toYour = new AntialiasedLabel(
				UiStrings.wizardPanelSuccessInfoSuccessToYour,
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		// toDevice and deviceName stay null unless the model has a device name. The later add and
		// setConstraints calls use the same test.
		AntialiasedLabel toDevice = null;
		AntialiasedLabel userName = new AntialiasedLabel(
				Icons.account,
				new ResolvedName("\"" + props.getUserName(" ") + "\""),
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		AntialiasedLabel computer =
				new AntialiasedLabel(
				Icons.computer,
				new ResolvedName(compName),
				UiTheme.fontSlot39,
				SwingConstants.LEFT);
		AntialiasedLabel deviceName = null;

		if (super.model.getDeviceName() != null) {
			String deviceNameString = super.model.getDeviceName();
			toDevice = new AntialiasedLabel(
					UiStrings.wizardPanelSuccessInfoSuccessStorageDevice,
					UiTheme.fontSlot39,
					SwingConstants.LEFT);
			deviceName = new AntialiasedLabel(
					Icons.storageDevice,
					new ResolvedName(deviceNameString),
					UiTheme.fontSlot39,
					SwingConstants.LEFT);
		}
		// Text to the right of the icon, as in the compact layout.
		userName.setHorizontalTextPosition(SwingConstants.RIGHT);
		computer.setHorizontalTextPosition(SwingConstants.RIGHT);


		title.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot41));
		userName.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));
		computer.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));

		GridBagLayout nowLogoLayout = new GridBagLayout();
		JPanel nowLogoPanel = new JPanel(nowLogoLayout);
		nowLogoPanel.setOpaque(false);

		JLabel userNameLabel = new AntialiasedLabel(
				new ResolvedName("\"" + props.getUserName(" ") + "\""),
				UiTheme.fontSlot39,
				SwingConstants.CENTER);
		JLabel nowLogoLabel = new IconLabel(Icons.logo);
		JLabel nowcompLabel = new AntialiasedLabel(
				new ResolvedName(compName),
				UiTheme.fontSlot39,
				SwingConstants.CENTER);

		userNameLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));
		nowcompLabel.setForeground(UiTheme.paletteColor(UiTheme.paletteSlot36));

		nowLogoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nowcompLabel.setVerticalAlignment(SwingConstants.TOP);
		nowLogoPanel.add(userNameLabel);
		nowLogoPanel.add(nowcompLabel);
		nowLogoPanel.add(nowLogoLabel);

		// All three share one cell; the top insets stack the texts over the logo.
		nowLogoLayout.setConstraints(userNameLabel,
				new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL,
				new Insets(68, 0, 0, 0), 0, 0));
		nowLogoLayout.setConstraints(nowLogoLabel,
				new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		nowLogoLayout.setConstraints(nowcompLabel,
				new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL,
				new Insets(155, 0, 0, 0), 0, 0));

		// Right-aligned and bottom-aligned, so with the fill below the text settles in the lower
		// right corner.
		JLabel thankYouLabel = new AntialiasedLabel(UiStrings.wizardPanelSuccessInfoSuccessThankYou, UiTheme.fontSlot39, SwingConstants.RIGHT);
		thankYouLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		// The add order has no effect on placement, because each child gets explicit grid
		// constraints below.
		gridPanel.add(title);
		gridPanel.add(nowAdded);
		gridPanel.add(toYour);
		// Each call to getDeviceName is made separately, so the test here has to match the one
		// that created the labels.
		if (super.model.getDeviceName() != null) {
			gridPanel.add(toDevice);
			gridPanel.add(deviceName);
		}
		gridPanel.add(userName);
		gridPanel.add(computer);
		gridPanel.add(thankYouLabel);

		// The title sits 10 pixels from the top and from the left. It is indented less than the
		// sentences (30) and the values (60).
		gridLayout.setConstraints(title,
				new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 0), 0, 0));
		gridLayout.setConstraints(nowAdded,
				new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(20, 30, 0, 0), 0, 0));

		// The computer name takes row 2, directly under nowAdded and above toYour. The user name
		// follows in row 4.
		gridLayout.setConstraints(computer,
				new GridBagConstraints(0, 2, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 60, 0, 0), 0, 0));
		gridLayout.setConstraints(toYour,
				new GridBagConstraints(0, 3, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 30, 0, 0), 0, 0));
		gridLayout.setConstraints(userName,
				new GridBagConstraints(0, 4, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 60, 0, 0), 0, 0));
		if (super.model.getDeviceName() != null) {
			gridLayout.setConstraints(toDevice,
					new GridBagConstraints(0, 5, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 30, 0, 0), 0, 0));
			gridLayout.setConstraints(deviceName,
					new GridBagConstraints(0, 6, 1, 1, 100.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 60, 0, 0), 0, 0));
		}
		// Row 8 is used while row 7 is empty. GridBagLayout gives a row with no components zero
		// height, so no gap appears. Weights of 100 on both axes let this cell take all the
		// leftover space, and the left inset of 200 keeps the text out of the left part of that
		// width.
		gridLayout.setConstraints(thankYouLabel,
				new GridBagConstraints(0, 8, 1, 1, 100, 100, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.BOTH,
				new Insets(0, 200, 20, 10), 0, 0));
	}

	// </editor-fold>

	public SignedInPanel(AppContext appContext, MainUserApp mainApp) {
		// The super call must come first. It passes the shared context to BasePanel, which owns
		// the model and gridPanel used above.
		super(appContext);
		// The application is stored without a check and is only read later, when onLeave builds a
		// layout.
		userApp = mainApp;
	}

	/**
	 * No model state is consulted, so the answer is the same in every setup state.
	 */
	public boolean isApplicable() {
		return true; // Always applicable
	}

	/**
	 * Opens a separate window that does not use the wizard model or context. It shows an
	 * HTML-styled label and a plain label on a blue panel. The args array is not read.
	 */
	public static void showDemo(String[] args) {
		JFrame frame = new JFrame("BLAH");

		Font ming = new Font("MingLiu", Font.PLAIN, 24);

		JLabel jLabel = new JLabel("<HTML><FONT face='MingLiu' STYLE='color:#FF0000;padding-bottom:8px;padding-top:-8px;'>中国gT語会話の3ヶ月プX g X</FONT></HTML>");
		JLabel mLabel = new JLabel("X g X");
		JPanel demoPanel = new JPanel();

		demoPanel.setBackground(Color.blue);
		demoPanel.add(jLabel);
		demoPanel.add(mLabel);

		frame.setContentPane(demoPanel);
		// pack sizes the frame to the preferred sizes of the two labels before the window is
		// shown.
		frame.pack();
		frame.show();
	}
}
