/*
 * A modal invitation dialog that collects recipients, a subject and a personal message, optionally
 * tied to a ShareItem. inviteFromFrame and createForDialog build it through a private constructor
 * followed by initialize. Typing in any field schedules a 250 ms one-shot timer that rebuilds the
 * read-only preview from a localized template and re-checks whether Send may be enabled. send
 * parses the To text into a RecipientList, stops on bad syntax or a self-invitation, and asks
 * about already registered addresses. It then resolves the addresses and clears the cancelled flag
 * before disposing, so callers read isCancelled and getRecipients afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.gui3.lorlelinUIPrimitives.SVScrollBarUI;

public class InvitationDialog 
	extends BaseDialog 
	implements WindowListener, ActionListener, KeyListener, 
	FocusListener, MouseListener, ComponentListener
{
	/**
	 * Placeholder tags replaced inside the localized templates by buildMessageText, buildTemplate
	 * and fillTemplate.
	 */
	private static final String FROM_TAG = "<MioNet_From>";
	private static final String TO_TAG = "<MioNet_To>";
	private static final String SUBJECT_TAG = "<MioNet_Subject>";
	private static final String LORLELIN_URL_TAG = "<Lorlelin_URL>";
	public static final String CUSTOM_MESSAGE_TAG = "<MioNet_Custom_Message>";
	public static final String FIXED_MESSAGE_TAG = "<MioNet_Fixed_Message>";
	private static final String FIRST_NAME_TAG = "<MioNet_First>";
	private static final String LAST_NAME_TAG = "<MioNet_Last>";
	private static final String FULL_NAME_TAG = "<MioNet_Full>";
	private static final String START_LINK_TAG = "<MioNet_Start_Link>";
	private static final String END_LINK_TAG = "<MioNet_End_Link>";
	private static final String DEVICE_NAME_TAG = "<MioNet_Device_Name>";
	
	private JPanel mainPanel;
	private GridBagLayout outerLayout;
	private RoundedBorderPanel outerPanel;
	private GridBagLayout detailLayout;
	private RoundedBorderPanel detailPanel;
	private DeviceManager client;
	private ShareItem device;
	
	/**
	 * Starts true and only send sets it false, just before disposing; every other way of closing
	 * reports a cancellation.
	 */
	private boolean cancelled = true;
	private AntialiasedLabel fromLabel;
	private AntialiasedLabel toLabel;
	private AntialiasedLabel subjectLabel;
	private AntialiasedLabel messageLabel;
	private AntialiasedLabel deviceLabel;
	private HtmlCheckBox previewToggle;
	private JScrollPane messageScroll;
	private JScrollPane previewScroll;
	private AntialiasedLabel linkLabel;
	private JPanel spacerPanel;
	private JLabel spacerLabel;
	private JPanel previewPanel;
	private CustomButton cancelButton;
	private CustomButton sendButton;
	private JTextField toField;
	private JTextField subjectField;
	private JTextArea messageArea;
	
	/**
	 * Assigned only in send, so it is null until Send has been pressed at least once.
	 */
	public RecipientList invitation;
	private static final int GAP = 5;
	private GridBagConstraints constraints;
	
	/**
	 * Localized initial field texts, kept so the is...Default checks can tell whether the user
	 * changed a field.
	 */
	private String defaultToText;
	private String defaultSubjectText;
	private String defaultMessageText;
	
	/**
	 * Set on the first key typed and cleared when the timer fires, so a burst of keys shares one
	 * refresh.
	 */
	private volatile boolean updatePending = false;

	/**
	 * Returns the placeholder tag itself, not an address; fillTemplate's HTML anchors point at
	 * this same tag.
	 */
	public static String getLorlelinUrl()
	{
		return LORLELIN_URL_TAG;
	}

	/** The invitation link's placeholder tag, as getLorlelinUrl. */
	public static String getInvitationLinkToken()
	{
		return getLorlelinUrl();
	}

	/**
	 * The isCancelled check right after show relies on show returning only once the dialog has
	 * closed. On success it grants access to both the resolved addresses and the already known
	 * users, then commits. It returns true whatever the commit reports.
	 */
	public static boolean inviteFromFrame(JFrame frame)
	{
		InvitationDialog invitationDialog = new InvitationDialog(frame);
		DeviceManager client = DeviceManager.getUserSession();
		invitationDialog.initialize(client, null);
		invitationDialog.show();
		if (invitationDialog.isCancelled())
			return false;

		Person owner = DeviceManager.getUserFor(client);
		NodeAccessRights rights = client.getViews().getAccessRightsFor(owner);
		rights.allAllowed(invitationDialog.getRecipients());
		rights.allAllowed(invitationDialog.invitation.foundUsers);
		
		boolean isSuccessful = client.getJournal().commit(true);
		System.out.println(
			"Sent invitation and added to default group: isSuccessful: " +
			isSuccessful);
		return true;
	}
	
	/**
	 * Builds and lays out the dialog but does not show it; the caller shows it and reads the
	 * result.
	 */
	public static InvitationDialog createForDialog
		(JDialog parent, DeviceManager client, ShareItem device)
	{
		InvitationDialog dialog = new InvitationDialog(parent);
		dialog.initialize(client, device);
		return dialog;
	}
	
	private InvitationDialog(JDialog parent)
	{
		super(
			parent, UiStrings.get(UiStrings.inviteUserDialogTitle).getValue(), 
			true, new Dimension(380, 280), 
			UserPreferences.INVITE_USER_DIALOG);
		// Saving of bounds is turned off, and the stored rectangle is reset to 380 by 280 at the
		// current location, so the dialog reopens at that fixed size.
		setSaveBounds(false);
		UserPreferences.getInstance().setRectangle(
			UserPreferences.INVITE_USER_DIALOG, 
			new Rectangle(
			getLocation().x, getLocation().y, 380, 280), true);
	}
	
	private InvitationDialog(JFrame parent)
	{
		super(
			parent, UiStrings.get(UiStrings.inviteUserDialogTitle).getValue(), true, 
			new Dimension(380, 280), 
			UserPreferences.INVITE_USER_DIALOG);
		setSaveBounds(false);
		UserPreferences.getInstance().setRectangle(
			UserPreferences.INVITE_USER_DIALOG, 
			new Rectangle(getLocation().x, getLocation().y, 380, 280), true);
	}
	
	private JTextField createTextField(String defaultText)
	{
		JTextField field = new JTextField(defaultText);
		field.setFont(
			UiTheme.deriveFont(
			UiTheme.getFont(UiTheme.fontSlot4), UiTheme.getLocale()));
		return field;
	}
	
	private HtmlTextPane createLabel(String text)
	{
		HtmlTextPane pane = new HtmlTextPane();
		pane.setFont(UiTheme.getFont(UiTheme.fontSlot4));
		pane.setText(text);
		return pane;
	}
	
	/**
	 * client and device must be set first, and the three input fields must exist before linkLabel
	 * is built, because buildMessageText reads all of them.
	 */
	private void initialize(DeviceManager client, ShareItem device)
	{
		this.client = client;
		this.device = device;
				
		outerLayout = new GridBagLayout();
		outerPanel = new RoundedBorderPanel(outerLayout, 20);
		outerPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot42));

		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel = new JPanel(mainLayout);
		mainPanel.setBackground(UiTheme.paletteColor(UiTheme.paletteSlot53));
		mainPanel.add(outerPanel);
		mainLayout.setConstraints(
			outerPanel, 
			new GridConstraints
			(0, 0, 1, 1, 
			100, 100, new Insets(5, 5, 5, 5), 
			GridBagConstraints.CENTER, GridBagConstraints.BOTH));
		setContentPane(mainPanel);
		
		defaultToText = UiStrings.get(UiStrings.inviteUserDialogInitTo).getValue();
		defaultSubjectText = UiStrings.get(UiStrings.inviteUserDialogInitSubject).getValue();
		defaultMessageText = UiStrings.get(UiStrings.inviteUserDialogInitMessage).getValue();
		// Turns <br> in the localized default into real newlines for the text area.
		// isMessageDefault compares against this converted text, and fillTemplate turns newlines
		// back into <br>.
		defaultMessageText = StringUtil.replaceAll
			(defaultMessageText, "<br>", "\n");
		toField = createTextField(defaultToText);
		subjectField = createTextField(defaultSubjectText);
		messageArea = new JTextArea(defaultMessageText, 4, 60);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		Font font = UiTheme.deriveFont(
			UiTheme.getFont(UiTheme.fontSlot4), UiTheme.getLocale());
		messageArea.setFont(font);
		// Five pixels of inset left and right and none above or below; the pane's preferred width
		// is 0, so the grid cell decides its width.
		messageScroll = new AutoSizeScrollPane(messageArea, 5, 0);
		messageScroll.setBackground(Color.white);
		fromLabel = new AntialiasedLabel
			(UiStrings.get(UiStrings.inviteUserDialogTo), UiTheme.fontSlot4, 
			SwingConstants.LEFT);
		toLabel = new AntialiasedLabel
			(UiStrings.get(UiStrings.inviteUserDialogSubject), UiTheme.fontSlot4, 
			SwingConstants.LEFT);
		subjectLabel = new AntialiasedLabel
			(UiStrings.get(UiStrings.inviteUserDialogMessage), UiTheme.fontSlot4, 
			SwingConstants.LEFT);
		messageLabel = new AntialiasedLabel
			(UiStrings.get(UiStrings.inviteUserDialogShareItem), UiTheme.fontSlot4, 
			SwingConstants.LEFT);
		
		// Without a device there is no device row; the layout code below checks deviceLabel to
		// choose between that row and an empty spacer.
		if (device == null)
			deviceLabel = null;
		else
		{
			int iconId = Icons.getDeviceIcon(device.getType());
			deviceLabel = new AntialiasedLabel
				(iconId, new ResolvedName(device.getName()), UiTheme.fontSlot4, 
				SwingConstants.LEFT);
		}
				
		// The first preview is built from the default field texts, which buildMessageText shows as
		// blank To and Subject values.
		linkLabel = new AntialiasedLabel(new ResolvedName(buildMessageText()), UiTheme.fontSlot4, SwingConstants.LEFT);
		linkLabel.setBackground(Color.blue);
				
		// Lets componentResized resize previewPanel whenever the preview text changes size, so the
		// scroll pane knows how far to scroll.
		linkLabel.addComponentListener(this);
				
		spacerPanel = new JPanel();
		spacerPanel.setOpaque(false);
		spacerPanel.setBackground(new Color(0xFF, 0x0, 0xFF));
		spacerPanel.setMinimumSize(new Dimension(5, 5));
		spacerLabel = new JLabel(" ");
		spacerLabel.setOpaque(false);
		spacerLabel.setBackground(new Color(0xFF, 0x0, 0xFF));
		// The spacer label's height is counted in componentResized, and the spacer panel's width
		// is counted there too.
		spacerLabel.setSize(new Dimension(302, 10));
		spacerLabel.setMinimumSize(new Dimension(302, 10));
		
		GridBagLayout previewLayout = new GridBagLayout();
		previewPanel = new JPanel(previewLayout);
		// Only a starting size; componentResized replaces it with one derived from the label.
		previewPanel.setPreferredSize(new Dimension(100, 100));
		previewPanel.add(linkLabel);
		previewPanel.add(spacerPanel);
		previewPanel.add(spacerLabel);
		previewLayout.setConstraints
			(linkLabel, new GridConstraints
			(0, 0, 1, 1, 
			0, 0, new Insets(5, 5, 5, 5), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
		previewLayout.setConstraints
			(spacerPanel, new GridConstraints
			(1, 0, 1, 1, 
			100, 0, new Insets(0, 0, 0, 0), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		previewLayout.setConstraints
			(spacerLabel, new GridConstraints
			(0, 1, 1, 1, 
			0, 100, new Insets(0, 0, 0, 0), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL));
		
		previewScroll = new JScrollPane
			(previewPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		previewScroll.getVerticalScrollBar().setUI(new SVScrollBarUI());
		previewScroll.getHorizontalScrollBar().setUI(new SVScrollBarUI());
		previewScroll.setBackground(
			UiTheme.paletteColor(UiTheme.paletteSlot43));
		previewScroll.getViewport().setBackground
			(UiTheme.paletteColor(UiTheme.paletteSlot43));
		// A click on the preview only shows a read-only notice, since the preview is not editable.
		linkLabel.addMouseListener(this);
		
		previewToggle = new HtmlCheckBox(
			UiStrings.inviteUserDialogShowEmail, UiTheme.fontSlot4, false);
		cancelButton = new CustomButton(
			UiStrings.get(UiStrings.inviteUserDialogCancel), 
			UiTheme.fontSlot4, Icons.cancelIcon);
		sendButton = new CustomButton(
			UiStrings.get(UiStrings.inviteUserDialogOk), 
			UiTheme.fontSlot4, Icons.sendIcon);
		
		detailLayout = new GridBagLayout();
		detailPanel = new RoundedBorderPanel(detailLayout, 20);
		detailPanel.setBackground
			(UiTheme.paletteColor(UiTheme.paletteSlot43));
		detailPanel.setBorderStyle(Color.gray, 1);
		outerPanel.add(detailPanel);
		outerLayout.setConstraints
			(detailPanel, new GridConstraints(
				0, 0, 1, 1, 
				100, 100, new Insets(5, 5, 5, 5), 
				GridBagConstraints.NORTH, GridBagConstraints.BOTH));
		detailPanel.add(fromLabel);
		detailPanel.add(toField);
		detailPanel.add(toLabel);
		detailPanel.add(subjectField);
		detailPanel.add(subjectLabel);
		detailPanel.add(messageScroll);
		detailLayout.setConstraints
			(fromLabel, new GridConstraints
			(0, 0, 1, 1, 
			0, 0, new Insets(5, 10, 5, 0), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		detailLayout.setConstraints
			(toField, new GridConstraints
			(1, 0, 1, 1, 
			0, 0, new Insets(5, 0, 5, 10), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		detailLayout.setConstraints
			(toLabel, new GridConstraints
			(0, 1, 1, 1, 
			0, 0, new Insets(0, 10, 5, 0), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		detailLayout.setConstraints
			(subjectField, new GridConstraints
			(1, 1, 1, 1, 
			0, 0, new Insets(0, 0, 5, 10), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		detailLayout.setConstraints
			(subjectLabel, new GridConstraints
			(0, 2, 1, 1, 
			0, 0, new Insets(0, 10, 5, 0), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		detailLayout.setConstraints
			(messageScroll, new GridConstraints
			(1, 2, 1, 1, 
			0, 0, new Insets(0, 0, 5, 10), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		
		// With a device, its caption and name fill that slot; otherwise a zero-size panel takes
		// the same slot.
		if (deviceLabel != null)
		{
			detailPanel.add(messageLabel);
			detailPanel.add(deviceLabel);
			detailLayout.setConstraints
				(messageLabel, new GridConstraints
				(0, 3, 1, 1, 
				0, 0, new Insets(0, 10, 5, 0), 
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE));
			detailLayout.setConstraints
				(deviceLabel, new GridConstraints
				(1, 3, 1, 1, 
				0, 0, new Insets(0, 0, 5, 10), 
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL));
		}
		else
		{
			JPanel spacer = new JPanel();
			spacer.setOpaque(false);
			spacer.setPreferredSize(new Dimension(0,0));
			detailPanel.add(spacer);
			detailLayout.setConstraints
				(spacer, new GridConstraints
				(0, 3, 2, 1, 
				0, 0, new Insets(0, 0, 0, 0), 
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE));
		}

		detailPanel.add(previewToggle);
		detailLayout.setConstraints
			(previewToggle, new GridConstraints
			(0, 4, 2, 1, 
			100, 0, new Insets(0, 5, 0, 0), 
			GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL));
		detailPanel.add(previewScroll);
		detailLayout.setConstraints
			(previewScroll, new GridConstraints
			(0, 5, 2, 1, 
			100, 100, new Insets(5, 10, 10, 10), 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));
		// The preview starts collapsed at height 0; the preview toggle in actionPerformed switches
		// it between 0 and 300.
		previewScroll.setMinimumSize(new Dimension(332, 0));
		previewScroll.setPreferredSize(new Dimension(332, 0));
		linkLabel.setVerticalAlignment(SwingConstants.TOP);
		
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT, 5, 5);
		JPanel buttonPanel = new JPanel (flowLayout);
		buttonPanel.setOpaque(false);
		buttonPanel.add(sendButton);
		buttonPanel.add(cancelButton);
		outerPanel.add(buttonPanel);
		outerLayout.setConstraints
			(buttonPanel, 
			new GridConstraints
			(0, 1, 1, 1, 100, 100, new Insets(0, 0, 0, 5), 
			GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH));
		
		addWindowListener(this);
		cancelButton.addActionListener(this);
		sendButton.addActionListener(this);
		// Send stays disabled until a typing-triggered refresh finds that canSend holds.
		sendButton.setEnabled(false);
		previewToggle.addActionListener(this);
		toField.addKeyListener(this);
		subjectField.addKeyListener(this);
		messageArea.addKeyListener(this);
		toField.addFocusListener(this);
		subjectField.addFocusListener(this);
		messageArea.addFocusListener(this);
		getRootPane().setDefaultButton(sendButton);

		bindHelpKey();
		bindCancelKey();
		
		// The window is packed at its natural size and then locked; only the preview toggle
		// re-packs it later.
		pack();
		setResizable(false);
	}

	/**
	 * Escape disposes without touching cancelled. Because the flag starts true and is cleared only
	 * in send, the dialog reports a cancellation.
	 */
	public void bindCancelKey() 
	{
		final String ACTION_NAME = "CANCEL_ACTION_KEY";
		KeyStroke keyStroke = KeyStroke.getKeyStroke
			(KeyEvent.VK_ESCAPE, 0, false);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
			(keyStroke, ACTION_NAME);
		
		AbstractAction action = new AbstractAction() 
		{
        	public void actionPerformed(ActionEvent ae) 
        	{
        		dispose();
        	}
    	};
        
    	getRootPane().getActionMap().put(ACTION_NAME, action);
	}
	
	/**
	 * Selecting all text on focus means the first keystroke replaces a default prompt instead of
	 * adding to it.
	 */
	public void focusGained(FocusEvent e) 
	{
		Object source = e.getSource();
		
		if (source == toField)
		{
			toField.setSelectionStart(0);
			toField.setSelectionEnd(toField.getText().length());
		}
		
		if (source == messageArea)
		{
			messageArea.setSelectionStart(0);
			messageArea.setSelectionEnd(messageArea.getText().length());
		}
		
		if (source == subjectField)
		{
			subjectField.setSelectionStart(0);
			subjectField.setSelectionEnd(subjectField.getText().length());
		}
	}

	public void focusLost(FocusEvent e) 
	{
	}

	public void keyTyped(KeyEvent e) 
	{
		// Debounce: refresh the preview shortly after typing instead of on every key
		if (! updatePending)
		{
			// The Swing timer fires on the event thread, so the refresh and the button update run
			// there. Example: three keys typed within 250 ms cause one refresh, 250 ms after the
			// first key.
			ActionListener taskPerformer = new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					updatePending = false;
					refreshLink();
					sendButton.setEnabled(canSend());
				}
			};
		
			Timer timer = new Timer(250, taskPerformer);
			timer.setRepeats(false);
			timer.start();
			
			updatePending = true;
		}
	}

	public void keyPressed(KeyEvent e) 
	{
	}

	public void keyReleased(KeyEvent e) 
	{
	}
	
	private void refreshLink()
	{
		// Rebuilds the preview HTML from the current field contents; the label's resize then feeds
		// componentResized.
		linkLabel.setText(buildMessageText());
	}
	
	/**
	 * Starts from the preview template with HOME_URL replaced, then fills To, From and Subject. To
	 * and Subject are left blank while they still hold their defaults, and the subject is
	 * entity-escaped. fillTemplate runs in non-HTML mode, so links show only as underlines.
	 */
	private String buildMessageText()
	{
		String messageText = UiStrings.getFormattedString
			(UiStrings.inviteUserDialogEmailPreview, "HOME_URL", 
			URLManager.getUrlForCurrentAlliance("URL_MIONET_DOWNLOAD"));
		String toText = toField.getText();
		if (isToDefault())
			toText = "";
		messageText = StringUtil.replaceAll(
			messageText, TO_TAG, toText);
		
		String fromText = DeviceManager.getUserFor(client).getDisplayName();
		messageText = StringUtil.replaceAll(messageText, FROM_TAG, fromText);
		
		String subjectText = 
			StringUtil.escapeEntities(subjectField.getText());
		if (isSubjectDefault())
			subjectText = "";
		
		messageText = StringUtil.replaceAll(
			messageText, SUBJECT_TAG, subjectText);
		
		messageText = fillTemplate(messageText, false);
		
		return messageText;
	}
	
	/**
	 * Email body sent with the invitation. Links become anchors pointing at the LORLELIN_URL_TAG
	 * placeholder, which is left for later substitution.
	 */
	private String buildLinkText()
	{
		String messageText = UiStrings.getFormattedString
			(UiStrings.inviteUserDialogEmailBody, "HOME_URL", 
			URLManager.getUrlForCurrentAlliance("URL_MIONET_DOWNLOAD"));
		messageText = fillTemplate(messageText, true);
		
		return messageText;
	}
	
	/**
	 * Picks the fixed message shared by the preview and the email. With no device, or a type code
	 * other than the four listed, it uses the default text with HOME_URL filled in. With a device,
	 * its parent's display name and its own name are joined, for example "Office - Photos", which
	 * needs getParent to return non-null.
	 */
	private static String buildTemplate(ShareItem device)
	{
		String templateText;
		if (device == null)
		{
			templateText = UiStrings.getFormattedString
				(UiStrings.inviteUserDialogFixedMessageDefault, "HOME_URL", 
				URLManager.getUrlForCurrentAlliance("URL_MIONET_DOWNLOAD"));
		}
		else
		{
			switch (device.getType())
			{
			case 10:
				templateText = UiStrings.get(UiStrings.inviteUserDialogFixedMessageDesktop).getValue();
				break;
			case 11:
				templateText = UiStrings.get(UiStrings.inviteUserDialogFixedMessageFolder).getValue();
				break;
			case 12:
				templateText = UiStrings.get(UiStrings.inviteUserDialogFixedMessageCamera).getValue();
				break;
			case 14:
				templateText = UiStrings.get(UiStrings.inviteUserDialogFixedMessageDrive).getValue();
				break;
			default:
				templateText = UiStrings.getFormattedString
					(UiStrings.inviteUserDialogFixedMessageDefault, "HOME_URL", 
					URLManager.getUrlForCurrentAlliance("URL_MIONET_DOWNLOAD"));
				break;
			}
		}

		if (device != null)
		{
			String deviceName = device.getName();
			String parentName = device.getParent().getDisplayName();
			String composedName = parentName + " - " + deviceName;
			templateText = StringUtil.replaceAll(templateText, DEVICE_NAME_TAG, composedName);
		}
		
		return templateText;
	}
	
	/**
	 * Inserts the fixed message first so that tags inside it are replaced by the later steps. Then
	 * come the escaped custom message, the sender's names and the link tags. Line breaks become
	 * <br> last.
	 */
	private String fillTemplate(String template, boolean isHtml)
	{
		String templateText = template;
		String fixedText = buildTemplate(device);
		templateText = StringUtil.replaceAll(
			templateText, FIXED_MESSAGE_TAG, fixedText);
		String customText = StringUtil.escapeEntities
			(messageArea.getText());
		templateText = StringUtil.replaceAll(
			templateText, CUSTOM_MESSAGE_TAG, customText);
		
		Person sender = DeviceManager.getCurrentUser();
		String lastNameText = StringUtil.escapeEntities
			(sender.getLastName());
		String fullNameText = StringUtil.escapeEntities
			(sender.getDisplayName());

		templateText = StringUtil.replaceAll(
			templateText, LAST_NAME_TAG, lastNameText);
		templateText = StringUtil.replaceAll(
			templateText, FULL_NAME_TAG, fullNameText);
		
		// The email body gets real anchors that point at the URL placeholder tag; the preview gets
		// only underlined text, so nothing in it can be clicked.
		if (isHtml)
		{
			templateText = StringUtil.replaceAll
				(templateText, START_LINK_TAG, "<a href=\"" + 
				LORLELIN_URL_TAG + "\">");
			templateText = StringUtil.replaceAll
				(templateText, END_LINK_TAG, "</a>");
		}
		else
		{
			templateText = StringUtil.replaceAll
				(templateText, START_LINK_TAG, "<u>");
			templateText = StringUtil.replaceAll
				(templateText, END_LINK_TAG, "</u>");
		}
				
		// CRLF is replaced before lone LF and CR, so "a\r\nb" gives "a<br>b"; replacing \n first
		// would leave "a\r<br>b", and then "a<br><br>b".
		templateText = StringUtil.replaceAll
			(templateText, "\r\n", "<br>");
		templateText = StringUtil.replaceAll
			(templateText, "\n", "<br>");
		templateText = StringUtil.replaceAll
			(templateText, "\r", "<br>");
		
		return templateText;
	}
	
	private boolean isToDefault()
	{
		return (toField.getText().equals(defaultToText));
	}

	private boolean isSubjectDefault()
	{
		return (subjectField.getText().equals(defaultSubjectText));
	}

	private boolean isMessageDefault()
	{
		return (messageArea.getText().equals(defaultMessageText));
	}

	/**
	 * To must differ from its default and not be blank after trimming, and subject and message
	 * must differ from their defaults. An empty subject passes because it differs from the default
	 * text, while a To field of only spaces fails.
	 */
	private boolean canSend()
	{
		if (isToDefault())
			return false;
		else if (toField.getText().trim().length() == 0)
			return false;
		else if (isSubjectDefault())
			return false;
		else if (isMessageDefault())
			return false;
		else
			return true;
	}
		
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Returns null after a cancellation; otherwise invitation was assigned in send before
	 * cancelled became false.
	 */
	public Vector getRecipients()
	{
		if (cancelled)
			return null;
		else
			return invitation.resolvedAddresses;
	}

	public void windowClosing(WindowEvent e) 
	{
		cancel();
	}

	/**
	 * The checks are independent, not else-if, but each event has a single source, so at most one
	 * branch runs.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		if (source == cancelButton)
		{
			cancel();
		}
		
		if (source == sendButton)
		{
			send();
		}
		
		if (source == previewToggle)
		{
			// Expanding keeps the preferred width and sets height 300, then uses packNative;
			// collapsing keeps the current width at height 0, then uses pack.
			if (previewToggle.isSelected())
			{
				previewScroll.setPreferredSize
					(new Dimension
					((int)previewScroll.getPreferredSize().getWidth(), 300));
				previewScroll.setMinimumSize
					(new Dimension
					((int)previewScroll.getPreferredSize().getWidth(), 300));
				detailPanel.invalidate();
				packNative();
			}
			else
			{
				previewScroll.setMinimumSize
					(new Dimension(previewScroll.getWidth(), 0));
				previewScroll.setPreferredSize
					(new Dimension(previewScroll.getWidth(), 0));
				detailPanel.invalidate();
				pack();
			}
		}
	}
	
	private void cancel()
	{
		cancelled = true;
		dispose();
	}
	
	/**
	 * Every early return leaves the dialog open with cancelled unchanged, so the user can correct
	 * the input and press Send again.
	 */
	private void send()
	{
		String toText = toField.getText();
		String subjectText = StringUtil.escapeEntities
			(subjectField.getText());
		if (isToDefault())
			toText = "";
		
		invitation = new RecipientList(client, device);
		invitation.parseRecipients(toText);
		// Any entry that parseRecipients puts in names aborts with the syntax-error message.
		if (invitation.names.size() > 0)
		{
			Dialogs.showKeyedMessage
				(this, UiStrings.folderInviteUserDlgSyntaxError, 
				UiStrings.folderInviteUserDlgInvalidSyntax, 
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (invitation.knownEmails.size() > 0)
		{
			// Inviting oneself is refused before the already registered message is shown.
			boolean inviteSelf = 
				(invitation.foundUsers.indexOf(
				DeviceManager.getCurrentUser()) != -1);
			if (inviteSelf)
			{
				Dialogs.showKeyedMessage(
					this, UiStrings.folderInviteUserDlgCantInviteSelf, 
					UiStrings.folderInviteUserDlgCantInviteUser, 
					JOptionPane.ERROR_MESSAGE);
				return;
			}
						
			String message = "";
			// Each known address is bold and indented, with <BR> between addresses but not after
			// the last. Two addresses a and b give "&nbsp;&nbsp;<B>a</B><BR>&nbsp;&nbsp;<B>b</B>".
			for (int i = 0; i<invitation.knownEmails.size(); i++)
			{
				String email = invitation.knownEmails.getString(i);
				message = message + "&nbsp;&nbsp;<B>" + email + "</B>";
				if (i<(invitation.knownEmails.size()-1))
				{
					message += "<BR>";
				}
			}
		
			// Without a device, already registered addresses stop the send. With a device, the
			// user may confirm with OK and go on.
			if (device == null)
			{
				message = UiStrings.getFormattedString
					(UiStrings.inviteUserDialogCannotBeSent, "EMAIL", message);
				Dialogs.showTitledMessage
					(this, new ResolvedName(UiTheme.internationalizeText2
					(message, true, false)), 
					UiStrings.folderInviteUserDlgAlreadyRegistered, 
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			else
			{
				message = UiStrings.get(UiStrings.folderInviteUserDlgAlreadyAPerson).toString() 
					+ message + "<br>" + 
					UiStrings.get(UiStrings.folderInviteUserDlgSelectPerson).toString();
				int result = Dialogs.showTitledYesNo(
						this, new ResolvedName(UiTheme.internationalizeText2(
						message, true, false)), 
						UiStrings.folderInviteUserDlgAlreadyRegistered, 
						JOptionPane.OK_CANCEL_OPTION);
				if (result != JOptionPane.OK_OPTION)
				{
					return;
				}
			}
		}
		
		// Resolves the addresses using the escaped subject and the HTML body from buildLinkText,
		// whose anchors still hold the placeholder tag.
		invitation.resolveAddresses(subjectText, buildLinkText());
		
		cancelled = false;
		dispose();
	}
		
	/**
	 * F1 anywhere in the dialog's focused window opens the application's help, through the same
	 * input-map and action-map pattern as bindCancelKey.
	 */
	public void bindHelpKey() 
	{
		final String ACTION_NAME = "HELP_ACTION_KEY";
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			keyStroke, ACTION_NAME);
		
		AbstractAction action = new AbstractAction() 
		{
			public void actionPerformed(ActionEvent ae) 
        	{
            	TheApp.getTheAppUser().openHelp();
        	}
    	};
        
    	getRootPane().getActionMap().put(ACTION_NAME, action);
	}

	public void windowClosed(WindowEvent e) 
	{
	}

	public void windowOpened(WindowEvent e) 
	{
	}

	public void windowIconified(WindowEvent e) 
	{
	}

	public void windowDeiconified(WindowEvent e) 
	{
	}

	public void windowActivated(WindowEvent e) 
	{
	}

	public void windowDeactivated(WindowEvent e) 
	{
	}

	public static void main(String[] args)
	{
	}

	public void mouseClicked(MouseEvent e) 
	{
		if (e.getSource() == linkLabel)
		{
			Dialogs.showMessage(
				this, UiStrings.inviteUserDialogReadOnly);
		}
	}

	public void mouseEntered(MouseEvent e) 
	{
	}

	public void mouseExited(MouseEvent e) 
	{
	}

	public void mousePressed(MouseEvent e) 
	{
	}

	public void mouseReleased(MouseEvent e) 
	{
	}

	/**
	 * Sizes previewPanel to the label plus the spacers plus 10, so the scroll pane can reach the
	 * whole text. Example: a 320 by 180 label, a 0-wide spacer panel and a 10-high spacer label
	 * give 330 by 200.
	 */
	public void componentResized(ComponentEvent e) 
	{
		if (e.getComponent() == linkLabel)
		{
			previewPanel.setPreferredSize
				(new Dimension
				(linkLabel.getWidth() + spacerPanel.getWidth() + 10, 
				linkLabel.getHeight() + spacerLabel.getHeight() + 10));
			previewPanel.revalidate();
		}
	}

	public void componentMoved(ComponentEvent e) 
	{
	}

	public void componentShown(ComponentEvent e) 
	{
	}

	public void componentHidden(ComponentEvent e) 
	{
	}
}
