package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lorlelin.service.messaging.Message;

/**
 * A persistent frame to display video output.
 *
 * This keeps a list of open VideoFrames so that all open frames can be
 * closed at once.
 */
public class VideoFrame extends PersistentFrame
	implements ActionListener,
			MenuEventListener,
			SessionListener,
			PositionListener,
			ResizeListener,
			WindowListener,
			Refreshable {
	
	public JPanel toolbar = new JPanel();
	
	/** Button to take snapshot */
	public CustomButton snapshotButton
			= new CustomButton(UiStrings.videoClientSaveSnapshot, UiTheme.fontSlot4, Icons.snapshotIcon);
	
	/** "Live mode" toggle button */
	public IconToggleButton playButton;
	
	private VideoComponent videoPanel = new VideoComponent();
	
	public MotionControlPanel motionPanel = new MotionControlPanel();
	
	private boolean live = true;
	private long lastActivityTime = System.currentTimeMillis();
	/**
	 * Twenty minutes of live viewing without a mouse or button action triggers an automatic pause.
	 */
	private int idleTimeoutMs = 1200000;
	
	/** Live mode off */
	public IconToggleButton pauseButton;
	
	/** List of currently open video frames */
	private static Vector openFrames = new Vector(10);
	
	/** Directory to save snapshots to */
	private String saveDirectory = "c:/";
	
	/** Save file prefix */
	private String filePrefix = "snapshot";
	
	/** Save file extension */
	private String fileExtension = "jpg";
	
	/** Separates filename from extension */
	private final char extensionSeparator = '.';
	
	/** Remember given filename date so we can detect when it changes */
	private static String lastDatePart = "";
	
	/** Incremental number for save file names on the current date */
	private static int sequenceNumber = 1;
	
	/** Tag id of device this frame is for */
	public long deviceId = -1;
	
	/** Index of device this frame is for */
	public int deviceIndex = -1;
	
	/** Serial number for this device */
	public long deviceSerial = -1;
	
	/** Subscription for this video frame */
	public Subscription subscription = null;
	
	/** Request structure for downloading video */
	private TransferItem videoRequest = null;
	
	/** Removes the given frame object from a list of open frames */
	private static void removeOpenFrame(VideoFrame f) {
		openFrames.removeElement(f);
	}
	
	/** Adds the given frame object to a list of open frames */
	private static void addOpenFrame(VideoFrame f) {
		openFrames.addElement(f);
	}
	
	/** Closes all open Video frames */
	public static void closeAll() {
		// Goes backwards because close removes each frame from the list during the loop.
		for (int i = openFrames.size() - 1; i >= 0; --i) {
			VideoFrame f = (VideoFrame)openFrames.elementAt(i);
			if (f != null)
				f.close();
		}
	}

	public VideoFrame() {
		super("", new Dimension(450, 400), UserPreferences.VIDEO_CLIENT_DIALOG);
		
		// Add frame to list of open frames
		addOpenFrame(this);
	}
	
	public void refresh(){
		if(!canPlay()){
			close();
			Dialogs.showKeyedMessage(this, UiStrings.videoClientPermissionRemovedBody, UiStrings.videoClientPermissionRemovedTitle, JOptionPane.OK_OPTION);
		}else videoPanel.setControlsEnabled(hasSettings());
	}
	
	private void updateButtons() {
		// Update UI
		playButton.setSelected(live);
		pauseButton.setSelected(!live);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == snapshotButton) {
			TrayIcon icon = TrayIcon.getInstance();
			// The tray menu items are disabled while the blocking snapshot call runs, then given
			// back their earlier states.
			boolean oldLoginEnabled = icon.enableMenuItem(false, WebcamController.MENU_LOGIN);
			boolean oldLogoutEnabled = icon.enableMenuItem(false, WebcamController.MENU_LOGOUT);
			boolean oldManageEnabled = icon.enableMenuItem(false, WebcamController.MENU_MANAGE);
			
			takeSnapshot();
			
			icon.enableMenuItem(oldLoginEnabled, WebcamController.MENU_LOGIN);
			icon.enableMenuItem(oldLogoutEnabled, WebcamController.MENU_LOGOUT);
			icon.enableMenuItem(oldManageEnabled, WebcamController.MENU_MANAGE);
		}
		
		if (e.getSource() == playButton) {
			live = true;
			
			// This loop body runs at most once, because it always returns.
			while (!subscribe()) {
				live = false;
				Dialogs.showKeyedMessage(this, UiStrings.videoClientUnableToOpenCameraBody, UiStrings.videoClientUnableToOpenCameraTitle, JOptionPane.OK_OPTION);
				return;
			}
			
			updateButtons();
			lastActivityTime = System.currentTimeMillis();
		}
		
		if (e.getSource() == pauseButton) {
			live = false;
			stop();
			updateButtons();
			// -1 marks that the frame is paused, with no activity time.
			lastActivityTime = -1;
		}
	}
	
	/** Requests a snapshot from the server and saves it to a file */
	private void takeSnapshot() {
		if (subscription == null)
			return;
		
		// Get server to grab frame
		try {
			snapshotButton.setEnabled(false);
			System.out.println("Snapshot: Starting");
			Message m = MessageFactory.createRequestMessage(102420L);
			// This blocks for up to 60 seconds waiting for the snapshot reply.
			Message resp = subscription.callWithTimeout(m, 60000);
			
			if (resp == null || resp.getMessageID() != 102421L) {
				if (resp == null)
					System.out.println("Snapshot: ERROR: Got null response message");
				else
					System.out.println("Snapshot: ERROR: Got wrong response messageID: " + resp.getMessageID());
				snapshotButton.setEnabled(true);
				return;
			}
			
			// Output the data to a file
			byte[] jpegData = resp.getParameterByteArray(0);
			if (jpegData == null) {
				System.out.println("Snapshot: ERROR: Null snapshot data returned");
				snapshotButton.setEnabled(true);
				return;
			}
			
			String filename = appendExtension(chooseSaveFile(), "jpg");
			if (filename != null) {
				System.out.println("Saving to: " + filename);
				// If the write fails the stream is not closed; the catch below only reports the
				// error and re-enables the button.
				FileOutputStream f = new FileOutputStream(filename);
				f.write(jpegData);
				f.close();
				snapshotButton.setEnabled(true);
			} else {
				System.out.println("Cancelled save");
				snapshotButton.setEnabled(true);
			}
			
		} catch (Exception e2) {
			// An access-denied failure is recognised only by its message text.
			if (e2.getMessage() != null && e2.getMessage().indexOf("Access is denied") != -1)
				Dialogs.showKeyedMessage(this, UiStrings.videoClientSnapshotAccessDeniedErrorBody, UiStrings.videoClientSnapshotAccessDeniedErrorTitle, JOptionPane.OK_OPTION);
			else
				e2.printStackTrace();
			snapshotButton.setEnabled(true);
		}
	}
	
	/** Makes sure the given filename has the given extension appended.
	 * Nothing happens if the filename already ends with the same extension.
	 */
	private String appendExtension(String filename, String extension) {
		if (filename == null)
			return null;
		
		// For "a.jpg" with "jpg", extStart is 1, where the dot is, so nothing is appended; only
		// the dot position is checked, not the extension text.
		int extStart = filename.length() - (extension.length() + 1);
		if (extStart <= 0 || filename.charAt(extStart) != extensionSeparator)
			filename = filename + extensionSeparator + extension;
		
		return filename;
	}
	
	public String chooseSaveFile() {
		final String title = UiStrings.getString(UiStrings.videoClientSaveSnapshot).toString();
		final Object owner = null;
		final String typeDescription = UiStrings.getString(UiStrings.videoClientSaveFilterDescription).toString();
		String filename;
		
		try {
			filename = FileDialogs.chooseSaveFile(
				title,
				buildFileName(),
				saveDirectory,
				typeDescription,
				fileExtension,
				this
			);
		} catch (Throwable e) {
			// The same call is tried once more after any throwable; a second failure propagates to
			// the caller.
			filename = FileDialogs.chooseSaveFile(
				title,
				buildFileName(),
				saveDirectory,
				typeDescription,
				fileExtension,
				this
			);
		}
		
		if (filename != null)
			saveDirectory = new File(filename).getParentFile().toString();
		
		return filename;
	}
	
	/** Constructs a filename suggestion for saving a video frame based
	 * on the current date.
	 */
	public String buildFileName() {
		// The trailing underscore in the pattern separates the date from the sequence number.
		String datePart = TimeUtil.formatMillis("MMM-dd-yyyy_", TimeUtil.getDefaultTimeZone(), System.currentTimeMillis());
		
		if (!datePart.equals(lastDatePart)) {
			// New date, start sequenceNumber over
			lastDatePart = datePart;
			sequenceNumber = 1;
		}
		
		String filename = filePrefix + '_'
			+ datePart
			+ sequenceNumber + extensionSeparator + fileExtension;
		
		sequenceNumber++;
		
		return filename;
	}
	
	public boolean canPlay(){
		return SharePermissions.isAccessAllowed(deviceIndex, SharePermissions.VIDEO_VIEW);
	}
	
	public boolean hasMotionSupport(){
		return SharePermissions.isAccessAllowed(deviceIndex, SharePermissions.VIDEO_MOVE);
	}
	
	public boolean hasSettings(){
		return SharePermissions.isAccessAllowed(deviceIndex, SharePermissions.VIDEO_CHANGE_SETTINGS);
	}
	
	public void sendPosition(int x, int y) {
		if (subscription == null)
			return;
		
		try {
			Message m = MessageFactory.createRequestMessage(103248L);
			m.addParameterInt(x);
			m.addParameterInt(y);
			subscription.sendUpdate(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Generates a description for a camera, which may be in the
	 * user's named tree or in the share tree.
	 */
	public static String describeDevice(ShareItem camera) {
		if (camera == null)
			return "ERROR";
		else {
			GroupNode g = camera.getParent();
			Person owner = g.getOwner();
			// A camera shared by another user is labelled with that owner's name, otherwise with
			// the name of its group.
			if (!owner.equals(DeviceManager.getUserFor(camera.getDeviceManager())))
				return owner.getDisplayName() + " - " + camera.getName();
			else
				return g.getName() + " - " + camera.getName();
		}
	}
	
	private void initUi() {
		// Needs deviceId, so this runs only after setRemoteInfo has assigned it.
		setTitle(describeDevice(DeviceTable.getDeviceFromCurrentSession((int)TaggedId.getPayload(deviceId))));
		setIconImage(UiTheme.getAppIcon());
		
		// Construct toggle buttons.
		ImageIcon selectedIcon = Icons.getIcon(Icons.pauseSelectedIcon);
		pauseButton = new IconToggleButton(UiStrings.videoClientStop, UiTheme.fontSlot4, Icons.pauseIcon);
		pauseButton.setSelectedIcon(selectedIcon);
		
		selectedIcon = Icons.getIcon(Icons.playSelectedIcon);
		playButton = new IconToggleButton(UiStrings.videoClientPlay, UiTheme.fontSlot4, Icons.playIcon);
		playButton.setSelectedIcon(selectedIcon);
		
		updateButtons();
	
		// Lay out components
		final Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		toolbar.setBackground(new Color(0x00, 0x66, 0x99));
		toolbar.setLayout(new GridBagLayout());
		c.add(toolbar, BorderLayout.NORTH);
		c.add(videoPanel, BorderLayout.CENTER);
			
		GridBagConstraints gbc = GridBagUtils.createDefaultConstraints();
		
		GridBagUtils.addComponent(snapshotButton, toolbar, gbc, 0, 0, 1, 1);
		GridBagUtils.addComponent(motionPanel, toolbar, gbc, 1, 0, 1, 1);
		GridBagUtils.addComponent(playButton, toolbar, gbc, 2, 0, 1, 1);
		GridBagUtils.addComponent(pauseButton, toolbar, gbc, 3, 0, 1, 1);
		
		snapshotButton.addActionListener(this);
		videoPanel.addClickListener(this);
		videoPanel.setSizeListener(this);
		motionPanel.addMotionListener(this);
		playButton.addActionListener(this);
		pauseButton.addActionListener(this);
		addWindowListener(this);
		
		// Fit the frame to its contents
		repack();
	}
	
	public void windowClosing(WindowEvent e) {
		close();
	}
	
	public void close() {
		// Close subscription
		if (subscription != null)
			subscription.unregister(this);
		// Cleared even when it is already null, so a second close does not unregister again.
		subscription = null;
		stopRequest();
		
		// Remove UI stuff
		dispose();
		DeviceManager.getUserInstance().removeListener(this);
		removeOpenFrame(this);
	}
	
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}

	/**
	 * Sets the device this frame shows and builds the UI.
	 *
	 * @return always false
	 */
	public boolean setRemoteInfo(long remote, String series, long tag) {
		deviceId = remote;
		deviceSerial = tag;
		deviceIndex = (int)TaggedId.getPayload(deviceId);

		initUi();
		return false;
	}
	
	private void startRequest() {
		if (videoRequest == null) {
			videoRequest = new TransferItem(
				2,
				deviceId,
				-1,
				-1,
				deviceSerial,
				true
			);
			videoRequest.setStarted(true);
			TransferQueue.getInstance().onItemStarted(videoRequest);
		}
	}
	
	private void stopRequest() {
		if (videoRequest != null) {
			videoRequest.setFinished(true);
			TransferQueue.getInstance().onItemStopped(videoRequest);
			videoRequest = null;
		}
	}
	
	public long getRemoteId() {
		return deviceId;
	}
	public long getRemoteTag() {
		return deviceSerial;
	}

	public void setSubscription(Subscription s) {
		subscription = s;
	}
	
	public void onMessage(Subscription s, Message m) {}
	
	public void handleMessage(Subscription s, Message m) {
		switch ((int)m.getMessageID()) {
		case 102412: {
			int width = m.getParameterInt(0);
			int height = m.getParameterInt(1);
			int framerate = m.getParameterInt(2);
			videoPanel.applySettings(width, height, framerate);
			break;
		}
		
		case 102416: {
			byte[] frame = m.getParameterByteArray(0);
			videoPanel.decodeFrame(frame);
			
			// Use inactivity to trigger autopause
			if (live && System.currentTimeMillis() - lastActivityTime > idleTimeoutMs) {
				live = false;
				stop();
				updateButtons();
				pauseButton.requestFocus();
				lastActivityTime = -1;
			}
			break;
		}
		}
	}

	public void handleRequest(Subscription s, Message m, Message resp) {}

	public void onStatus(Subscription s, int stat) {
		switch (stat) {
		default:
			return;
		}
	}
	
	/**
	 * Sends a start command to the server
	 */
	private boolean requestStart() {
		if (subscription == null)
			return false;
		
		try {
			Message m = MessageFactory.createRequestMessage(102400L);
			subscription.sendUpdate(m);
			return true;
			
		} catch (Exception e2) {
			e2.printStackTrace();
			return false;
		}
	}
	
	public void start() {
		// Cleared for the new subscription, so the next setBusy(true) sends the start request.
		motionEnabled = false;
		startRequest();
		
		if (!hasMotionSupport()) {
			motionPanel.setSupportedMotions(false, false, false);
		} else {
			// Set up camera motion panel
			try {
				System.out.println("Sending menu event");
				Message m = MessageFactory.createRequestMessage(102421L);
				// A call without a timeout can block the caller until the server replies.
				Message resp = subscription.call(m);
				if (resp != null) {
					boolean highSupported = resp.getParameterBoolean(0);
					boolean lowSupported = resp.getParameterBoolean(1);
					boolean wideAngleSupported = resp.getParameterBoolean(2);
					motionPanel.setSupportedMotions(
						highSupported,
						lowSupported,
						wideAngleSupported
					);
				} else {
					System.out.println("ERROR: null message from requesting camera motion info");
					motionPanel.setSupportedMotions(false, false, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.videoPanel.setControlsEnabled(hasSettings());
		
		// Start listening for changes to our service
		DeviceManager.getUserInstance().addListener(this);
	}

	public boolean stop() {
		if (subscription == null)
			return true;

		videoPanel.setControlsEnabled(false);
		snapshotButton.setEnabled(false);
		
		subscription.unregister(this);
		// The subscription is cleared after unregistering so subscribe can build a new one.
		subscription = null;
		stopRequest();
		
		return true;
	}
	
	public boolean subscribe() {
		// Don't create a new subscription if there is already one
		if (subscription != null)
			return true;
		
		videoPanel.setControlsEnabled(hasSettings());
		snapshotButton.setEnabled(true);
		System.out.println("Creating new subscription to video");
		ClientCommManager ccm = ClientCommManager.getInstance();
		Message msg = MessageFactory.createRequestMessage(102913L);
		// If a subscription already exists for these messages it may be reused rather than
		// created.
		subscription = ccm.findOrCreateSubscription(this, MessageFactory.createRequestMessage(102912L), msg);
		
		if (subscription == null) {
			System.out.println("ERROR: Attempted to create subscription for video, but got null result");
			return false;
		}
		
		// Complete subscription start-up
		start();
		return true;
	}
	
	public void onMenuEvent(int x, int y) {
		if (subscription == null)
			return;
		
		try {
			System.out.println("Sending menu event");
			Message m = MessageFactory.createRequestMessage(102408L);
			m.addParameterInt(x);
			m.addParameterInt(y);
			subscription.sendUpdate(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onMouseClick(int x, int y) {
		if (subscription == null)
			return;
		
		try {
			System.out.println("Sending mouse click");
			Message m = MessageFactory.createRequestMessage(102404L);
			m.addParameterInt(x);
			m.addParameterInt(y);
			subscription.sendUpdate(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** Set once the video start request has been sent; cleared when the
	 * busy state ends, so the next busy state sends it again.
	 */
	public boolean motionEnabled = false;
	
	public void setBusy(boolean busy) {
		if (busy) {
			if (!motionEnabled) {
				if (requestStart())
					motionEnabled = true;
			}
		} else {
			motionEnabled = false;
		}
	}
	
	public void onResize(java.awt.Component c) {
		repack();
	}
	
	public void repack() {
		toolbar.validate();
		videoPanel.setSize(videoPanel.getPreferredSize());
		this.pack();
	}
}
