package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lorlelin.nativeCode.WindowSourceNative;
import lorlelin.nativeCode.WindowsUtil;
import lorlelin.service.messaging.Message;

/**
 * Support for remote window interface. The window displays video from a remote
 * device beneath a toolbar and related controls.
 */
public class RemoteWindow extends JFrame implements SessionListener,
		WindowListener, ComponentListener, ActionListener {
	private static Vector openWindows = new Vector(10);

	private static final int MIN_WIDTH = 750;
	private static final int MIN_HEIGHT = 500;

	private IconButton toggleButton;

	private GridBagLayout glassLayout;

	private JPanel glassPane;

	public ServiceLink session;

	private static final int TIMEOUT_MS = 60 * 1000;

	public GridBagConstraints layoutConstraints;

	public LayoutManager layoutManager;

	public RemoteWindow2 canvas;

	public DesktopControlPanel toolbar;

	public PanningScrollPane statusBar;

	public GraphicsEnvironment graphicsEnv;

	public GraphicsDevice screenDevice;

	public boolean fullScreen = false;

	public boolean fullScreenSupported;

	public Rectangle windowedBounds;

	public boolean toolbarShown = true;

	public Subscription connection = null;

	private int quality = 3;

	public long deviceId = -1;

	public boolean controlEnabled = true;

	private Vector items = new Vector(10, 10);

	private long lastKeepAlive = 0L;

	private long remoteTag;

	private long remoteId;

	public byte[] pendingData;

	public int pendingLength;

	private boolean handshakeDone = false;

	public Object lock = new Object();

	private long focusTime = -1;

	private TransferItem keepAliveTask = null;

	private boolean busy = false;

	private long lastToggleTime = -1;

	private static void unregister(RemoteWindow w) {
		openWindows.removeElement(w);
	}

	private static void register(RemoteWindow w) {
		openWindows.addElement(w);
	}

	public static void closeAll() {
		for (int i = openWindows.size() - 1; i >= 0; --i) {
			RemoteWindow x = (RemoteWindow) openWindows.elementAt(i);

			if (x == null) {
				// Skip null entries
			} else {
				x.close();
			}
		}
	}

	public RemoteWindow() {

		boolean fs = false;

		graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		screenDevice = graphicsEnv.getDefaultScreenDevice();

		fullScreenSupported = screenDevice.isFullScreenSupported();
		windowedBounds = graphicsEnv.getMaximumWindowBounds();

		if (!fullScreenSupported)
			fs = false;

		if (fs) {
			setUndecorated(true);
			screenDevice.setFullScreenWindow(SwingUtilities
					.getWindowAncestor(this));
			Dimension d = getToolkit().getScreenSize();
			this.setBounds(0, 0, d.width, d.height);
		} else {
			this.setBounds(windowedBounds);
		}

		fullScreen = fs;

		canvas = new RemoteWindow2(this);
		canvas.setBackground(Color.darkGray);
		canvas.setFocusBorder(!fs);
		toolbar = new DesktopControlPanel(canvas, this);
		statusBar = new PanningScrollPane(canvas, 20, 30);
		statusBar.setBorderVisible(!fullScreen);
		statusBar.setScrollListener(canvas.eventDispatcher);

		initControls();

		Container ct = getContentPane();
		ct.setBackground(Color.white);
		layoutManager = new GridBagLayout();
		ct.setLayout(layoutManager);

		layoutConstraints = GridBagUtils.createInsetConstraints(0, 0, 0, 0);
		layoutConstraints.ipadx = 0;
		layoutConstraints.ipady = 0;
		GridBagUtils.addComponent(toolbar, ct, layoutConstraints, 0, 0, 1, 1,
				GridBagConstraints.WEST, 1);
		GridBagUtils.addComponent(statusBar, ct, layoutConstraints, 0, 1, 1, 1);
		GridBagUtils.setColumnWeight(ct, 0, 1.0);
		GridBagUtils.setRowWeight(ct, 1, 1.0);

		addWindowListener(this);
		addComponentListener(this);
		setIconImage(UiTheme.getAppIcon());

		setExtendedState(JFrame.MAXIMIZED_BOTH);

		register(this);
	}

	private void initControls() {
		this.toggleButton = new IconButton(UiStrings.blank, UiTheme.fontSlot4,
				Icons.f0, Icons.f1, Icons.f2, Icons.f0);
		this.toggleButton.setToolTipText(UiStrings
				.getString(UiStrings.managementFrameMinimizeTooltip).toString());
		this.toggleButton.addActionListener(this);
		this.glassLayout = new GridBagLayout();
		this.glassPane = new JPanel(this.glassLayout) {
			/**
			 * The glass pane only claims points that lie on one of its own
			 * components, so other mouse events reach the content below.
			 */
			public boolean contains(int x, int y) {
				int componentLength = this.getComponentCount();
				boolean found = false;
				// Loop through the glass pane's components
				for (int i = 0; i < componentLength; i++) {
					// Convert the panel's coordinates to the component's
					// coordinates.
					Point pt = SwingUtilities.convertPoint(this, x, y,
							this.getComponent(i));
					if (this.getComponent(i).contains(pt)) {
						found = true;
						break;
					}
				}
				if (found) {
					return true;
				} else
					return false;
			}
		};
		this.glassPane.setOpaque(false);
		this.glassPane.add(this.toggleButton);

		int y = (int) this.toolbar.getPreferredSize().getHeight() - 1;
		this.glassLayout.setConstraints(this.toggleButton,
				new GridBagConstraints(0, 0, 1, 1, 100.0D, 100.0D,
						GridBagConstraints.NORTH,
						GridBagConstraints.NONE, new Insets(y, 0, 0, 0), 0, 0));

		setGlassPane(this.glassPane);

		this.glassPane.setVisible(true);
	}

	public boolean setRemoteInfo(long remoteId, String name, long tag) {
		this.remoteTag = tag;
		this.remoteId = remoteId;
		int subscriptionId = (int) TaggedId.getPayload(remoteId);
		ShareItem device = DeviceTable.getDeviceFromCurrentSession(subscriptionId);
		setTitle(VideoFrame.describeDevice(device));
		return true;
	}

	public long getRemoteId() {
		return this.remoteId;
	}

	public long getRemoteTag() {
		return this.remoteTag;
	}

	public void onMessage(Subscription sub, Message m) {
	}

	public void onStatus(Subscription sub, int state) {
	}

	public Object getLock() {
		return this.lock;
	}

	public void handleMessage(Subscription sub, Message m) {
		synchronized (this.lock) {
			if (isClosed()) {
				return;
			}
			if (System.currentTimeMillis() - lastKeepAlive > 5 * 1000l) {
				this.lastKeepAlive = System.currentTimeMillis();
				int state = getConnectionState();
				// No access left: close the window
				if (state == 0) {
					close();
				}
			}

			if (this.handshakeDone == false) {

				// Keep trying until success.
				if (sendHello()) {
					handshakeDone = true;
				}
			}

			switch ((int) m.getMessageID()) {
			case 99588: {
				applyDeviceList(m);
				break;
			}

			case 99590: {
				ByteBudget.sendConfirm(sub, m.getParameterByteArray(1).length);
				// Trigger processing of the video packet.
				canvas.enqueueMessage(m);
				break;
			}

			case 99596: {
				byte flags = m.getParameterByte(1);
				byte pieceCount = m.getParameterByte(2);
				if (flags == 0) {
					int total = m.getParameterInt(3);
					this.pendingData = total >= 0 ? new byte[total] : null;
					this.pendingLength = 0;
				}

				byte[] chunk = m.getParameterByteArray(4);
				ByteBudget.sendConfirm(sub, chunk.length);
				if (this.pendingData == null
						|| chunk.length > this.pendingData.length
								- this.pendingLength) {
					// Piece does not fit the announced size: drop the data.
					this.pendingData = null;
					this.pendingLength = 0;
					break;
				}
				System.arraycopy(chunk, 0, this.pendingData, this.pendingLength,
						chunk.length);
				this.pendingLength += chunk.length;
				if (flags == pieceCount - 1) {
					int size = m.getParameterInt(0);
					// Combine and trigger, data is complete.
					Message m2 = MessageFactory
							.createRequestMessage(99590L);
					m2.addParameterInt(size);
					m2.addParameterByteArray(pendingData);
					canvas.enqueueMessage(m2);
				}
				break;
			}

			case 99600: {
				openDialogLater();
				break;
			}

			case 99840:
			case 99841: {
				this.session.handleOwnershipMessage(m, (Message) null);
				break;
			}

			default:
				break;
			}
		}
	}

	private void openDialogLater() {
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				new MessageDialog(RemoteWindow.this,
						7,
						1,
						UiStrings.desktopClipboardNoSyncMessage,
						UiStrings.desktopClipboardNoSyncTitle, null);
			}
		});
	}

	public void handleRequest(Subscription sub, Message m, Message reply) {

		if (isClosed())
			return;

		switch ((int) m.getMessageID()) {
		case 99588: {
			applyDeviceList(m);
			reply.setMessageID(99589L);
			break;
		}

		case 99842:
		case 99856: {
			if (this.session != null) {
				this.session.handleDataRequest(m, reply);
			}
			break;
		}

		default:
			break;
		}
	}

	public long getFocusTime() {
		return this.focusTime;
	}

	private void applyDeviceList(Message m) {
		boolean wasActive = isActiveDevice();
		int parm = 0;

		long[] ids = m.getParameterLongArray(parm++);
		String[] names = m.getParameterStringArray(parm++);
		int[] pos = m.getParameterIntArray(parm++);
		int[] protectionLevels = m.getParameterIntArray(parm++);
		int len = ids.length;

		this.items.removeAllElements();
		for (int i = 0; i < len; ++i) {
			ModeEntry dmi = new ModeEntry(ids[i], names[i], pos[i]);

			// Default protection level when none is sent
			dmi.setLevel(protectionLevels == null ? 3 : protectionLevels[i]);
			this.items.addElement(dmi);
		}

		long activeDevice = m.getParameterLong(parm++);

		this.controlEnabled = m.getParameterBoolean(parm++);
		this.quality = m.getParameterByte(parm++);

		if (this.deviceId != activeDevice
				&& this.deviceId == getLocalDeviceId()) {
			// loss of control
			this.focusTime = System.currentTimeMillis();
			this.canvas.flushEvents();
		}
		if (this.deviceId != activeDevice && activeDevice == getLocalDeviceId()) {
			// gain of control
			scheduleKeyStates();
		}
		this.deviceId = activeDevice;
		setDeviceId(activeDevice);
		this.toolbar.refresh();
		this.canvas.setControlCursor(isActiveDevice() && this.canvas.hasFocus());
		if (isActiveDevice() && !wasActive) {
			// Took control.
			this.session.refresh();
		}
	}

	private long getLocalDeviceId() {
		return SettingsHolder.getInstance().getGlobalDeviceID();
	}

	public void setSubscription(Subscription sub) {
		this.connection = sub;
		canvas.setMessageChannel(sub);
	}

	public boolean isClosed() {
		return canvas == null;
	}

	public void close() {
		//
		// Stop keep-alive watchdog
		//
		stopKeepAlive();

		//
		// Detach connections
		//
		if (connection != null) {
			connection.unregister(this);
		}
		if (canvas != null) {
			canvas.dispose();
			canvas = null;
		}

		//
		// Detach local service links
		//
		if (this.session != null) {
			this.session.detach();
			this.session = null;
		}
		this.removeWindowListener(this);
		this.removeComponentListener(this);
		dispose();
		this.statusBar.stopTimer();
		unregister(this);
	}

	public Vector getItems() {
		return this.items;
	}

	public ModeEntry[] getItemArray() {
		ModeEntry r[] = new ModeEntry[this.items.size()];
		for (int i = 0; i < r.length; ++i) {
			r[i] = (ModeEntry) this.items.elementAt(i);
		}
		return r;
	}

	public boolean isLocalSession() {
		int id = (int) TaggedId.getPayload(this.connection.getSubscriptionId());
		Person user = DeviceManager.getUserInstance().getDevices()
				.getDeviceById(id).getUserSession().getCurrentUser();
		return DeviceManager.getCurrentUser().equals(user);
	}

	public int getConnectionState() {
		int state = 0;

		if (this.connection == null) {
			return state;
		}

		int deviceId = (int) TaggedId.getPayload(this.connection
				.getSubscriptionId());

		if (SharePermissions.isAccessAllowed(deviceId, 2)
				| SharePermissions.isAccessAllowed(deviceId, 3)) {
			state = 3;
		} else if (SharePermissions.isAccessAllowed(deviceId, 4)) {
			state = 2;
		} else if (SharePermissions.isAccessAllowed(deviceId, 6)) {
			state = 1;
		}
		return state;
	}

	/**
	 * Starts a management session for this remote window.
	 */
	public void startSession() {
		this.session = new ServiceLink();
		startKeepAlive();
		this.session.attach(this, true);
	}

	private void startKeepAlive() {
		if (this.keepAliveTask == null) {
			long subscriptionId = remoteId;
			keepAliveTask = new TransferItem(3,
					subscriptionId, -1, -1, remoteTag, true);
			keepAliveTask.setStarted(true);
			TransferQueue.getInstance().onItemStarted(keepAliveTask);
		}
	}

	private void stopKeepAlive() {
		if (this.keepAliveTask != null) {
			this.keepAliveTask.setFinished(true);
			TransferQueue.getInstance().onItemStopped(this.keepAliveTask);
			this.keepAliveTask = null;
		}
	}

	/**
	 * Sends a message identifying the current user.
	 */
	private boolean sendHello() {
		Message m = MessageFactory
				.createRequestMessage(99594L);
		Person user = DeviceManager.getCurrentUser();
		m.addParameterString(user.getDisplayName());
		m.addParameterInt(user.getPersonId());
		m.addParameterBoolean(true);
		boolean success = false;
		try {
			this.connection.sendUpdate(m);
			success = true;
		} catch (Exception x) {
			x.printStackTrace();
		}
		return success;
	}

	public void setBusy(boolean busy) {
		if (busy) {
			if (this.busy == false) {
			}
		} else {
			this.busy = false;
		}
	}

	public int getQuality() {
		return this.quality;
	}

	public boolean setQuality(int quality) {
		if (this.quality == quality) {
			return true;
		}
		this.quality = quality;
		boolean success = false;
		try {
			Message m = MessageFactory
					.createRequestMessage(99584L);
			m.addParameterInt(quality);
			Message r = this.connection.callWithTimeout(m, TIMEOUT_MS);
			long rop = r.getMessageID();
			success = (rop == 99585L);
		} catch (Exception x) {
		}
		return success;
	}

	public long getDeviceId() {
		return this.deviceId;
	}

	public void scheduleKeyStates() {
		Runnable r = new Runnable() {
			public void run() {
				RemoteWindow.sendKeyStatesAsync(RemoteWindow.this);
			}
		};
		TimerManager.getInstance().schedule(r);
	}

	private void sendKeyStates() {

		if (connection == null) {
			return;
		}

		Message msg = MessageFactory
				.createRequestMessage(99848L);

		boolean capsOn = false;
		boolean scrollOn = false;
		boolean numLockOn = false;

		try {
			capsOn = false;
			WindowSourceNative.getKeyToggleState(20);
			scrollOn = WindowSourceNative.getKeyToggleState(145);
			numLockOn = WindowSourceNative.getKeyToggleState(144);
		} catch (Throwable t) {
			System.out.println("Toggle keys states cannot be detected");
		}

		msg.addParameterBoolean(capsOn);
		msg.addParameterBoolean(scrollOn);
		msg.addParameterBoolean(numLockOn);

		try {
			this.connection.sendUpdate(msg);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void setDeviceId(long id) {
		if (this.deviceId == id) {
			return;
		}
		if (id == -1) {
			this.controlEnabled = true;
		}
		this.deviceId = id;
		sendDeviceState();
	}

	public boolean isActiveDevice() {
		return this.deviceId == getLocalDeviceId();
	}

	public boolean isControlEnabled() {
		return this.controlEnabled;
	}

	public void setControlEnabled(boolean enable) {
		if (this.controlEnabled == enable) {
			return;
		}
		this.controlEnabled = enable;
		sendDeviceState();
	}

	private boolean sendDeviceState() {
		boolean success = false;
		try {
			Message m = MessageFactory
					.createRequestMessage(99586L);
			m.addParameterLong(this.deviceId);
			m.addParameterBoolean(this.controlEnabled);
			Message r = this.connection.callWithTimeout(m, TIMEOUT_MS);
			long rop = r.getMessageID();
			success = (rop == 99587L);
		} catch (Exception x) {
		}
		return success;
	}

	public boolean isToolbarShown() {
		return this.toolbarShown;
	}

	public void setToolbarShown(boolean show) {
		if (show == this.toolbarShown) {
			return;
		}
		this.toolbarShown = show;
		if (this.toolbarShown) {
			Container ct = getContentPane();
			GridBagUtils.addComponent(this.toolbar, ct, this.layoutConstraints,
					0, 0, 1, 1, GridBagConstraints.WEST, 1);
			ct.validate();
			this.toggleButton
					.setToolTipText(UiStrings
							.getString(UiStrings.managementFrameMinimizeTooltip)
							.toString());
			this.toggleButton.setIconIds(Icons.f0, Icons.f1, Icons.f2, Icons.f0);
			int y = (int) this.toolbar.getPreferredSize().getHeight() - 1;
			this.glassPane.add(this.toggleButton);

			this.glassLayout.setConstraints(this.toggleButton,
					new GridBagConstraints(0, 0, 1, 1, 100.0D, 100.0D,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, new Insets(y, 0, 0, 0),
							0, 0));
			this.glassPane.validate();
		} else {
			Container ct = getContentPane();
			ct.remove(this.toolbar);
			ct.validate();
			this.toggleButton
					.setToolTipText(UiStrings
							.getString(UiStrings.managementFrameRestoreTooltip)
							.toString());
			this.toggleButton.setIconIds(Icons.f3, Icons.f4, Icons.f5, Icons.f3);
			this.glassPane.add(this.toggleButton);
			this.glassLayout.setConstraints(this.toggleButton,
					new GridBagConstraints(0, 0, 1, 1, 100.0D, 100.0D,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, new Insets(-1, 0, 0, 0),
							0, 0));
			this.glassPane.validate();
		}
		if (canvas != null) {
			canvas.applyAutoFit();
		}
		this.statusBar.validate();
	}

	public boolean requestFullScreen(boolean fs) {
		this.lastToggleTime = System.currentTimeMillis();

		this.pendingFullScreen = fs;

		Runnable r = new Runnable() {
			public void run() {
				setFullScreen(pendingFullScreen);
			}
		};

		TimerManager.getInstance().schedule(r);

		return true;
	}

	public boolean pendingFullScreen;

	public boolean setFullScreen(boolean fs) {
		if (fullScreenSupported == false) {
			return false;
		}

		if (this.fullScreen == fs) {
			return this.fullScreen;
		}

		canvas.setFocusBorder(!fs);

		if (fs) {
			this.windowedBounds = getBounds();

			dispose();

			setUndecorated(true);

			this.screenDevice
					.setFullScreenWindow(SwingUtilities.getWindowAncestor(this));

			Dimension d = getToolkit().getScreenSize();
			this.setBounds(0, 0, d.width, d.height);
		} else {
			try {
				System.out
						.println("WINDOWSUTILDESKTOP: "
								+ WindowsUtil.isActiveWindowOnOtherDesktop());

				{
					long t1 = System.currentTimeMillis();

					while (WindowsUtil.isActiveWindowOnOtherDesktop()) {
						ThreadUtil.sleep(250);
					}

					long t2 = System.currentTimeMillis();

					System.out.println("DT=" + (t2 - t1));
				}

			} catch (Throwable t) {
				System.out.println("ManagementFrame: Applet Error Expected "
						+ t);
			}

			this.screenDevice.setFullScreenWindow(null);

			dispose();

			setUndecorated(false);
			this.setBounds(this.windowedBounds);

		}

		this.fullScreen = fs;
		this.statusBar.setBorderVisible(this.fullScreen == false);
		doLayout();
		setVisible(true);

		if (this.fullScreen) {
			// Briefly open and close the mode combo popup after entering
			// full screen.
			ThreadUtil.sleep(100);
			toolbar.getModeCombo().setPopupVisible(true);
			toolbar.getModeCombo().setPopupVisible(false);
		}

		return this.fullScreen;
	}

	public Dimension getPreferredSize() {
		Dimension r = super.getPreferredSize();
		Dimension s = getToolkit().getScreenSize();
		int pad = 100;
		int maxWidth = s.width;
		int maxHeight = s.height - pad;
		if (r.width > maxWidth) {
			r.width = maxWidth;
		}
		if (r.height > maxHeight) {
			r.height = maxHeight;
		}
		return r;
	}

	public void showHelp() {
		if (this.fullScreen) {
			return;
		}
		Dialogs.showKeyedMessage(this,
				UiStrings.managementFramePermissionWarningDesktopBody,
				UiStrings.managementFramePermissionWarningDesktopTitle,
				0);
	}

	public void showSupport() {
		if (this.fullScreen) {
			return;
		}
		Dialogs.showKeyedMessage(this,
				UiStrings.managementFramePermissionWarningCtrlAltDelBody,
				UiStrings.managementFramePermissionWarningCtrlAltDelTitle,
				0);
	}

	public void showAbout() {
		if (this.fullScreen) {
			return;
		}
		Dialogs.showKeyedMessage(this,
				UiStrings.managementFrameWarningControllingUserBody,
				UiStrings.managementFrameWarningControllingUserTitle,
				0);
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		close();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
		if (this.fullScreen) {
			if (System.currentTimeMillis() - this.lastToggleTime > 2000) {
				// Ignore deactivations shortly after a full-screen request;
				// otherwise deselect the tools check box.
				this.toolbar.getToolsCheck().setSelected(false);
			}
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		setSize(Math.max(MIN_WIDTH, getWidth()),
				Math.max(MIN_HEIGHT, getHeight()));
		if (this.canvas != null) {
			this.canvas.applyAutoFit();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.toggleButton) {
			setToolbarShown(!isToolbarShown());
			
		}
	}
	
	public static void sendKeyStatesAsync(RemoteWindow w) {
		
		w.sendKeyStates();
		
	}

}
