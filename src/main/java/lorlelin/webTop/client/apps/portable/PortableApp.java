/*
 * Runs the portable client in stages. A static start-up pass loads settings from the launcher's
 * property file, checks the OS version and checks that the working directory is writable. A login
 * then builds an ActivationTask, whose success callback fetches parameters, opens the connecting
 * window, starts communications and launches a polling thread that builds the main frame on the
 * first connection. Device opens go through a scheduled DeviceOpenTask that skips duplicate
 * pending requests, shows a reference-counted busy window and dispatches by item type to the
 * desktop, folder or video opener. A static window counter tracks counted top-level windows and
 * exits the process when a main close brings it to zero.
 */
package lorlelin.webTop.client.apps.portable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

import unnamed.BaseItem;
import unnamed.GroupNode;
import unnamed.Person;
import unnamed.MessageFactory;
import unnamed.CommManager;
import unnamed.ActionLoggingManager;
import unnamed.TimerManager;
import unnamed.Authentication;
import unnamed.DeviceManager;
import unnamed.ConnectionObtainerImpl;
import unnamed.LabClient;
import unnamed.DeviceRegistry;
import unnamed.DeviceTable;
import unnamed.ClientCommManager;
import unnamed.InternalCallProcessor;
import unnamed.WebDiskMessages;
import unnamed.UiStrings;
import unnamed.ShareItem;
import unnamed.TaggedId;
import unnamed.ThreadUtil;
import unnamed.UserPreferences;
import unnamed.URLManager;
import unnamed.Attribute;
import unnamed.AppShell;
import unnamed.AuthenticationCallbacks;
import unnamed.UiTheme;
import unnamed.Dialogs;
import unnamed.Icons;
import unnamed.UiStyles;
import unnamed.DeviceOpener;
import unnamed.VersionUpdateManager2;
import unnamed.UpdateRunner;
import unnamed.ActivationTask;
import unnamed.OperationLogger;
import unnamed.ParameterFetcher;
import unnamed.Subscription;
import unnamed.RemoteWindow;
import unnamed.SessionListener;
import unnamed.VideoFrame;
import unnamed.NasDriveManager;
import unnamed.FileBrowserFrame;
import unnamed.MainPanel;
import unnamed.DeviceEntry;
import unnamed.InfoFrame;
import unnamed.ConnectionErrorFrame;
import unnamed.PortableAppFrame;
import unnamed.TrialExpiredFrame;
import unnamed.ApplicationHost;
import unnamed.MountedDriveTracker;
import unnamed.UpdateListener;
import unnamed.ClientSettings;
import unnamed.PropertyFile;
import unnamed.SettingsHolder;

public class PortableApp implements ClientSettings, InternalCallProcessor, AppShell, AuthenticationCallbacks, DeviceOpener {
	
	/**
	 * Read from the "ssUrl" property in doBasicInitialization. It also serves as the local
	 * connection address, the ActivationTask config path and the ParameterFetcher source.
	 */
	private static String securityServerURL = "";
	/**
	 * Set by the constructor. startPortableApp goes through it, so doBasicInitialization must run
	 * first.
	 */
	public static PortableApp globalPortableAppInstance = null;
	
	private MainPanel guiPanel = null;
	/**
	 * Read from the "alliance" property with "A1" as the default. getAlliance also falls back to
	 * its argument when this is empty.
	 */
	private String alliance = "";
	
	/**
	 * Busy window shared by concurrent device opens. It exists only while busyCount is above zero.
	 */
	private OperationLogger busyFrame;
	private int busyCount = 0;
	/**
	 * Items whose open is in progress, guarded by synchronizing on the Vector itself. A second
	 * request for an equal item only brings the busy window forward.
	 */
	private Vector pendingDevicesBeingOpened = new Vector(2,2);
	
	/**
	 * Static, so the bonus/trial frame is offered at most once per process run.
	 */
	private static boolean bonusFeaturesShownOnceAlready = false;
	/**
	 * Set when the main frame is shown and cleared when it is closed. It is read through
	 * isFrameShowing.
	 */
	private static boolean isFunctionalityShowing = false;
	
	public InfoFrame connectingFrame = null;
	public ConnectionErrorFrame connectionErrorFrame = null;
	public PortableAppFrame portableAppFrame = null;
	private PortableApp portableAppThis;
	private ParameterFetcher parameterFetcher;
	/**
	 * Stays -1 until the monitor thread sees the first connection, then holds that time in
	 * milliseconds.
	 */
	private long firstConnectionTime = -1;
	/**
	 * Loaded in doBasicInitialization. Every settings get, set and commit method goes through it,
	 * so it must be set before any of them is called.
	 */
	private PropertyFile propertyFile = null;

	/**
	 * Same reference as this. The anonymous monitor thread uses it, because there this would name
	 * the Thread.
	 */
	public PortableApp portableApp = this;

	public static String defaultUsername;
	public ActivationTask auth;
	/**
	 * Working directory with its trailing separator and dot removed, set by initializeRootPathStr.
	 */
	private static String rootPathStr;
	/**
	 * Count of counted top-level windows, including the login phase. It decides when the process
	 * exits.
	 */
	private static int windowCounter = 0;
	
	/**
	 * Starts a background thread that polls service availability every 500 ms. On each change from
	 * disconnected to connected it loads user info; on the first connection it also closes the
	 * connecting window and builds and shows the main frame. On each drop it resets the panel and
	 * closes remote windows. If no connection appears within 30 seconds, it shows the connection
	 * error window instead.
	 */
	private void startConnectionMonitor() {
		new Thread() {
			public void run() {
				boolean success = false;
				int SLEEP_TIME_MS = 500;
				int TIMEOUT_IN_MS = 30000;

				long startTime = System.currentTimeMillis();
				boolean wasConnected = false;

				try {
					// keeps monitoring once connected; gives up only if no connection was made before the timeout
					do {
						// Example: if the first true result comes at 12 s, success becomes true
						// and the 30 000 ms limit is never tested again. If no connection ever
						// comes, the loop ends on the first pass after 30 000 ms.
						boolean isCon = Authentication.isServiceAvailable();
						ThreadUtil.sleep(SLEEP_TIME_MS);
						
						if(isCon && !wasConnected) {
							// First time we received a connection so, take note of time
							if(firstConnectionTime == -1) {
								firstConnectionTime = System.currentTimeMillis();
							}
							success = true;
							// Loads the user record for the fetched subscriber before the bonus
							// check and the panel below run.
							processUserInfo(parameterFetcher.getSubscriberId());
							
							if(portableAppFrame == null) {
								closeConnectingFrame();

								// Blocks this thread until any bonus/trial frame is closed, so the
								// main frame appears only afterwards.
								PortableApp.showBonusFeaturesFrame();
								MountedDriveTracker.getInstance().flushPending();											
								
								// The panel is built, wrapped in the frame, set up with this app
								// and then shown. createPortableAppFrame does nothing if a frame
								// already exists.
								guiPanel = new MainPanel();
								createPortableAppFrame(guiPanel);
								guiPanel.setup(portableApp);
								startUI();
								openPortableAppFrame();
								
								// log the connection event
								int featureId=10;										
								int eventId=10;
								long date = 1;
								ActionLoggingManager.getInstance().logEvent(featureId, eventId, date);
							}
							guiPanel.setWaiting(true);
						}

						// On loss of connection the file browsers are refreshed and video and
						// desktop windows closed, as stop does. The main frame stays open and the
						// loop keeps polling.
						if(wasConnected && !isCon) {
							guiPanel.setWaiting(false);
							FileBrowserFrame.refreshAll();
							VideoFrame.closeAll();
							RemoteWindow.closeAll();
						}

						wasConnected = isCon;
					} while(success || System.currentTimeMillis()-startTime <= TIMEOUT_IN_MS);

					// Reached only when no connection was seen before the timeout.
					if(!success) {
						closeConnectingFrame();
						openConnectionErrorFrame();
					}
					
				
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();


	}
	
	/**
	 * Called for a duplicate open request. It only raises the busy window if one is showing.
	 */
	private synchronized void moveGuiToFront() {
		if(busyCount > 0 && busyFrame != null)
			busyFrame.toFront();
	}
	
	/**
	 * Reference-counted: the first caller creates the busy window and later callers only raise it.
	 * Example: two opens in flight give busyCount 2, and the window closes on the second stopGui.
	 */
	private synchronized void startGui() {
		if(busyCount == 0) {
			busyFrame = new OperationLogger();
		}
		busyCount++;
		busyFrame.toFront();
	}
	
	/**
	 * Extra calls at zero are ignored, so the count never goes below zero.
	 */
	private synchronized void stopGui() {
		if(busyCount <= 0)
			return;
		busyCount--;
		if(busyCount > 0)
			return;
		busyFrame.close();
		busyFrame = null;
	}

	public void initializeInternalCallProcessor() {}
	
	/**
	 * IDs from the fetcher are tagged by TaggedId to form global IDs. parameterFetcher exists only
	 * after a successful authenticationDone.
	 */
	public long getGlobalDeviceID() {
		return TaggedId.withTag4(parameterFetcher.getDeviceId());
	}

	public long getGlobalSubscriberID() {
		return TaggedId.withTag1(parameterFetcher.getSubscriberId());
	}
	
	/**
	 * Returns the static URL whatever default is passed.
	 */
	public String getSecurityServerUrl(String defaultValue) {
		return securityServerURL;
	}
	
	/**
	 * Always -1, whatever default is passed.
	 */
	public int getNodeID(int defaultValue) {
		return -1;
	}
	
	/**
	 * Example: an alliance of "" or null returns defaultValue. getInitialAlliance passes "A1".
	 */
	public String getAlliance(String defaultValue) {
		if(alliance == null || alliance.equals("")) {
			return defaultValue;
		}
		else {
			return alliance;
		}
	}
	
	public String getInitialAlliance() {
		return getAlliance("A1");
	}
	
	/**
	 * Settings accessors delegate to the property file. Changes are written out only by commit.
	 */
	public int getIntValue(String key,int dflt) {
		return propertyFile.getInt(key,dflt);
	}
	
	public String getStringValue(String key,String dflt) {
		return propertyFile.getString(key,dflt);
	}
	
	public void setIntValue(String key,int value) {
		propertyFile.setInt(key, value);
	}
	
	public void setStringValue(String key,String value) {
		propertyFile.setString(key, value);
	}
	
	public void setBooleanValue(String key,boolean value) {
		propertyFile.setBoolean(key, value);
	}
	
	/**
	 * Returns the property file's save result.
	 */
	public boolean commit() {
		return propertyFile.save();
	}

	public boolean setPendingVersion(int major,String minor) {
		// Nothing is stored; always reports success
		return true;
	}

	/**
	 * Looks only at the first subscription for the device and that subscription's first
	 * subscriber. It returns that subscriber when it is a RemoteWindow that is not closed, else
	 * null. Each null case after the subscription check prints a diagnostic.
	 */
	public static RemoteWindow getOpenDesktop(long targetDeviceId) {
		ClientCommManager session = ClientCommManager.getInstance();

		Subscription[] subs = session.getSubscriptionList(targetDeviceId);
		if(subs == null || subs.length == 0)
		{
			return null;
		}
		SessionListener[] subscribers = subs[0].getSubscribers();
		if(subscribers == null || subscribers.length == 0)
		{
				System.out.println("Open Desktop: ERROR: if we're locally subscribing, then there should be at least one clientCommInterface" );
			return null;
		}
		
		SessionListener firstSubscriber = subscribers[0];
		if (!(firstSubscriber instanceof RemoteWindow) )
		{
			System.out.println("Open Desktop: ERROR: a deviceCommClient was found, but it was the wrong type of object" );
			return null;
		}
		
		RemoteWindow managementFrame = (RemoteWindow)subscribers[0];
		if (managementFrame.isClosed())
		{
			System.out.println("Open Desktop: ERROR: an existing desktop was found, but it is already closed" );
			return null;
		}
		
		return managementFrame;
	}
	
	public void terminateInternalCallProcessor() {}
	
	/**
	 * Handles only message ID 10010. It applies the message to the user instance, refreshes the
	 * panel if one exists yet, and replies with a 10011 response; any other ID yields null.
	 */
	public Message processService(long serviceCallID, long saveRequestID, Message msg, UpdateListener sender) {
		if(msg.getMessageID() == 10010L) {
			System.out.println("PROCESSING USER UPDATE");

			DeviceManager.getUserInstance().processUserUpdateMessage(msg);
			if(guiPanel != null)
				guiPanel.refresh();							
			return MessageFactory.createResponseMessage(10011L);
		}
		return null;
	}
	
	/**
	 * True when the current user's grant for the item is unlocked. A missing grant throws rather
	 * than returning false.
	 */
	public boolean isShareAlreadyAccepted(ShareItem deviceItem) throws Exception {

		Person p = DeviceManager.getCurrentUser();
		Attribute status = deviceItem.getManager().getLinks().findGrant(p,deviceItem);
		if(status == null) {
			throw new Exception("Could not find grant.");
		}
		return status.isUnlocked();
	}
	
	/**
	 * Accepts (convert true) or declines a share. The grant found for the current user is looked
	 * up again by ID in the DeviceManager instance's links, and its matching note is found. A
	 * missing note throws before anything changes. Otherwise the note is unregistered, a status
	 * note is sent, the grant is unlocked or deleted, and the journal is committed, throwing if
	 * the commit fails.
	 */
	public void processShareAcceptanceDecision(ShareItem deviceItem,boolean convert) throws Exception {

		Person user = DeviceManager.getCurrentUser();

		BaseItem device = deviceItem.getManager().getLinks().findGrant(user,deviceItem);
		
		DeviceManager app = DeviceManager.getInstance();
		
		Attribute dl = (Attribute) app.getLinks().findById(device.getId());
		
		DeviceEntry note = getAssociatedNote(dl);

		if(note == null)
			throw new Exception("Could not find associated note");
		note.unregister();

		dl.getShare().getExtras().sendStatusNote(dl,null,convert);

		if(convert)
			dl.setUnlocked(true);
		else
			dl.delete();

		boolean result = app.getJournal().commit(true);
		if(!result)
			throw new Exception("Could not process transaction");
	}

	/**
	 * Linear scan of the share's extras for the entry whose status equals the given attribute. The
	 * first match wins, and null means none matched.
	 */
	private static DeviceEntry getAssociatedNote(Attribute dl) {
		Vector v = dl.getShare().getExtras().list();
		System.out.println("Found Note Count: " + v.size());
		for(int i=0;i<v.size();i++) {
			DeviceEntry note = (DeviceEntry)v.elementAt(i);
			Attribute d = note.lookupStatus();
			if(d != null && d.equals(dl))
				return note;
		}
		System.out.println("No matching notes");
		return null;
	}
	
	/**
	 * Reuses an existing connecting window. Each show adds one to the window counter, matched by
	 * the decrement in closeConnectingFrame.
	 */
	private void openConnectingFrame() {
		if(connectingFrame == null)
			connectingFrame = new InfoFrame(this);
		connectingFrame.pack();
		UiStyles.centerWindow(connectingFrame);
		
		connectingFrame.show();
		PortableApp.markWindowOpened();
	}
	
	/**
	 * Passes false, so closing this window never ends the process by itself.
	 */
	private void closeConnectingFrame() {
		if(connectingFrame == null)
			return;
		connectingFrame.dispose();
		PortableApp.markWindowClosed(false);
		connectingFrame = null;
	}
	
	private void openConnectionErrorFrame() {
		if(connectionErrorFrame == null)
			connectionErrorFrame = new ConnectionErrorFrame(this);
		connectionErrorFrame.pack();
		UiStyles.centerWindow(connectionErrorFrame);
		
		connectionErrorFrame.show();
		PortableApp.markWindowOpened();
	}
	
	/**
	 * Passing true lets the process exit when this was the last counted window. stop then closes
	 * remote windows and drops drive permissions.
	 */
	public void closeConnectionErrorFrame() {
		if(connectionErrorFrame == null)
			return;
		connectionErrorFrame.dispose();
		PortableApp.markWindowClosed(true);
		connectionErrorFrame = null;
		stop();
	}
	
	/**
	 * Creates the frame once; later calls keep the existing one.
	 */
	private void createPortableAppFrame(MainPanel panel) {
		if(portableAppFrame != null)
			return;
		portableAppFrame = new PortableAppFrame(panel, this);
	}
	
	/**
	 * Shows the main frame and counts it. For a user who is not an invitee, it also marks that
	 * user visible and commits the journal with false. It opens the intro URL only when the UI
	 * language is English and the initial alliance is not "AWDNAS".
	 */
	private void openPortableAppFrame() {
		isFunctionalityShowing = true;
		
		portableAppFrame.pack();
		
		UiStyles.centerWindow(portableAppFrame);
		
		portableAppFrame.show();
		PortableApp.markWindowOpened();
		if (!DeviceManager.getCurrentUser().isInvitee()) {
			DeviceManager app = DeviceManager.getInstance();
			app.getUsers().ensureUser(DeviceManager.getUserId()).setVisible(true);
			app.getJournal().commit(false);
			if(UiTheme.getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage()) && !getInitialAlliance().equals("AWDNAS")) { 
				openURL(URLManager.getUrlForCurrentAlliance("URL_INTRO_FLASH"),true);
			}
		}
	}
	
	public static boolean isFrameShowing() {
		return isFunctionalityShowing;
	}
	
	/**
	 * stop runs even when no frame exists.
	 */
	public void closePortableAppFrame() {
		if(portableAppFrame != null) {
			portableAppFrame.dispose();
			PortableApp.markWindowClosed(true);
			isFunctionalityShowing = false;
		}
		stop();
	}
	
	public MainPanel getGuiPanel() {
		return guiPanel;
	}
	
	public void openDevice(ShareItem deviceItem){
		openDevice(deviceItem,false);
	}
	
	/**
	 * With autoAccept, an unaccepted share is accepted first. Any failure there is only printed,
	 * and the open still goes ahead. Creating the DeviceOpenTask schedules it, so the open runs
	 * later on the timer.
	 */
	public void openDevice(ShareItem deviceItem,boolean autoAccept){
		try {
			if(autoAccept && !isShareAlreadyAccepted(deviceItem)) {
				processShareAcceptanceDecision(deviceItem,true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		new DeviceOpenTask(deviceItem);
	}
	
	/**
	 * One device open, run by the TimerManager. An item already being opened is skipped after
	 * raising the busy window, with equality decided by the item's equals via indexOf.
	 */
	class DeviceOpenTask implements Runnable {
		private ShareItem device;
		private final PortableApp owner;
		
		public DeviceOpenTask(ShareItem device) {
			this.owner = PortableApp.this;
			this.device = device;
			
			// Scheduling in the constructor means creating the task is enough to start it.
			TimerManager.getInstance().schedule(this);
		}
		
		
		public void run() {
			// The check and the add happen under one lock, so two tasks for the same item cannot
			// both proceed.
			synchronized(owner.pendingDevicesBeingOpened) {
				if(owner.pendingDevicesBeingOpened.indexOf(device) != -1) {
					owner.moveGuiToFront();
					return; // don't allow additional instances of open device
							// to be opened for the same deviceItem
				}
				owner.pendingDevicesBeingOpened.addElement(device);
			}
			owner.startGui();
			boolean opened = false;
			// Type 10 opens a remote desktop, folder and drive types go to openFolderDevice, and
			// type 12 opens video. Any other type leaves opened false and shows the cannot-open
			// message.
			switch(device.getType()) {
				case 10:
					opened = openDesktopDevice(device.getId(),"");
					break;
				case DeviceTable.TYPE_FOLDER:
				case DeviceTable.TYPE_DRIVE:
					opened = owner.openFolderDevice(owner.parameterFetcher.getSubscriberId(),device.getId(),"");
					break;
				case 12:
					opened = owner.openVideoDevice(owner.parameterFetcher.getSubscriberId(),device.getId(),"",owner.parameterFetcher.getDeviceId());
					break;
			}
			// The busy count is released before any error message is shown.
			owner.stopGui();
			if(!opened) {
				Dialogs.showKeyedMessage(
						TheApp.getTheAppUser().getTopLevelFrame(),
						UiStrings.deviceConstructionManagerCantOpenBusy,
						UiStrings.deviceConstructionManagerCantOpen,
						0
				);				
			}
			// The item leaves the pending list only at the end, after any message. Until then,
			// requests for it are treated as duplicates.
			synchronized(owner.pendingDevicesBeingOpened) {
				owner.pendingDevicesBeingOpened.removeElement(device);
			}
		}
	}
	

	/**
	 * If a desktop window for the tagged device ID is open, it is restored and raised. Otherwise a
	 * RemoteWindow is created, the client comm session is asked for a subscription with invite
	 * 98816 and request 98817, and the session is started. A null subscription closes the window
	 * and returns false. A true result means the session started, not that the device has
	 * answered.
	 */
	public static boolean openDesktopDevice(int deviceId,String label) {
		ClientCommManager session = ClientCommManager.getInstance();
		long targetDeviceId = TaggedId.withTag3(deviceId);

		RemoteWindow frame = getOpenDesktop(targetDeviceId);
		
		if(frame==null) {
			System.out.println("Open Desktop: Creating new ClientCommInterface");
			RemoteWindow clientCommInterface = new RemoteWindow();
			long subscriberId = SettingsHolder.getInstance().getGlobalSubscriberID();
			clientCommInterface.setRemoteInfo(targetDeviceId, label, subscriberId);
			System.out.println("Desktop client: " + targetDeviceId + ", " + label);

			System.out.println("Open Desktop: Creating new subscription");
			Message request = MessageFactory.createRequestMessage(98817L);
			Message invite = MessageFactory.createRequestMessage(98816L);
			Subscription sub = null;
			// The window's lock is held over subscription creation and session start. Other code
			// locking the same object therefore sees the window only after both steps.
			synchronized(clientCommInterface.getLock()) {
				System.out.println("Open Desktop: Entering synch");
				sub = session.findOrCreateSubscription(clientCommInterface, invite, request);
			
				if(sub==null) {
					System.out.println("Open Desktop: ERROR: Attempted to create subscription, but got null result");
					clientCommInterface.close();
					System.out.println("Open Desktop: ERROR: Closing managementFrame");
					return false;
				}
				System.out.println("Open Desktop: Subscription successfully created.");
				clientCommInterface.setSubscription(sub);
				clientCommInterface.startSession();
			}

			System.out.println("Open Desktop: Waiting for device to send first update.");
			return true;
		} else {
			System.out.println("Open Desktop: Showing already open desktop");
			frame.show();
			frame.setExtendedState(Frame.NORMAL);
			frame.toFront();
			return true;
		}
	}
	/**
	 * For a read-only parent that NasDriveManager allows, the item is first opened as a drive. If
	 * that fails or does not apply, a file browser frame is found for the item. Always returns
	 * true.
	 */
	public boolean openFolderDevice(int subscriberId,int devId, String label) {
		ShareItem deviceItem = DeviceManager.getUserInstance().getDevices().getDeviceById(devId);
		GroupNode root = deviceItem.getParent();
		if(root.isReadOnly() && NasDriveManager.isAllowed(root)) {
			boolean succeeded = NasDriveManager.openDevice(deviceItem);
			if(succeeded) {
				return true;
			}
		}
		FileBrowserFrame.findFrame(deviceItem);
		return true;
	}
	
	/**
	 * An existing subscription is reused by raising its first subscriber, which is cast to
	 * VideoFrame; if that subscription has no subscribers, the method returns false. Otherwise it
	 * builds a VideoFrame with invite 102912 carrying the int 1 and the current user ID,
	 * subscribes, and starts and shows the frame. A null subscription closes the frame and returns
	 * false.
	 */
	public static boolean openVideoDevice(int subscriberId,int devId, String label,long sourceId) {
		ClientCommManager session = ClientCommManager.getInstance();

		long targetDeviceId = TaggedId.withTag3(devId);
		Subscription subs[] = session.getSubscriptionList(targetDeviceId);
		SessionListener[] subscribers;
		VideoFrame result;
		if(subs != null && subs.length != 0) { //re-frame the pre-existing connection
			subscribers = subs[0].getSubscribers();

			if(subscribers != null && subscribers.length != 0) {
				result = (VideoFrame)subscribers[0];
				result.setExtendedState(Frame.NORMAL);
				result.toFront();
				return true;
			}
			System.out.println("ERRROR: if we're locally subscribing, then there should be at least one clientCommInterface" );
			return false;
		} else {
			System.out.println("Creating new ClientCommInterface for video");
			VideoFrame videoF = new VideoFrame();
			long subscriberId2 = SettingsHolder.getInstance().getGlobalSubscriberID();
			videoF.setRemoteInfo(targetDeviceId, label, subscriberId2);
		
			System.out.println("Creating new subscription to video");
			Message request = MessageFactory.createRequestMessage(102913L);
			Message invite = MessageFactory.createRequestMessage(102912L);
			invite.addParameterInt(1);
			int token = DeviceManager.getUserId();
			invite.addParameterInt(token);

			Subscription sub = session.findOrCreateSubscription(videoF, invite, request);
			if(sub==null) {
				videoF.close();
				System.out.println("ERROR: Attempted to create subscription for video, but got null result");
				return false;
			}

			videoF.setSubscription(sub);
			videoF.start();
			videoF.pack();

			videoF.show();
			videoF.toFront();
			
			return true;
		}
		
	}
	
	
	/**
	 * Requests user info for the subscriber with two -1 parameters and expects reply 10005. On a
	 * null or exception reply it returns false and leaves the user ID unchanged. Otherwise it sets
	 * the user ID and applies the reply to the user instance.
	 */
	private boolean processUserInfo(int subId) {
		Message request = MessageFactory.createRequestMessage(10004L);

		request.addParameterInt(subId);
		request.addParameterInt(-1);
		request.addParameterInt(-1);

		Message response = WebDiskMessages.sendMessageDefault(request, 10004L, 10005L);

		if(response==null || response.getMessageType() == Message.MESSAGE_TYPE_EXCEPTION) {
			System.out.println("Online user info retrieval (null response or service call exception) isNull=" + (response==null));
			return false;
		}

		DeviceManager.setUserId(subId);
		DeviceManager.getUserInstance().processUserUpdateMessage(response);
		return true;
	}
	
	/**
	 * Registers the instance globally and as TheApp's top-level class. The property file and
	 * alliance are set afterwards by doBasicInitialization.
	 */
	public PortableApp() {
		globalPortableAppInstance = this;
		portableAppThis = this;
		TheApp.setTopLevelClass(this);
	}
	
	/**
	 * Brings up communications in a fixed sequence. The comm singletons and device registry are
	 * created, then the local address is set. The launcher-supplied client is handed over, and the
	 * session starts under the global device ID. This instance becomes the call processor last.
	 */
	private void startCommunications() {
		CommManager.getInstance();
		CommManager.getClientComm();
		CommManager.getDeviceComm();

		DeviceRegistry.initialize();
		ConnectionObtainerImpl.setLocalAddress(securityServerURL);

		LabClient commClient = parameterFetcher.getCommClient();
		CommManager.getInstance().handleCall(commClient);
		
		long globalDeviceId = getGlobalDeviceID();
		
		System.out.println("REGISTERING with CommManager as " + globalDeviceId);
		CommManager.getInstance().startSession(globalDeviceId);
		CommManager.getClientComm().unregisterConnection(new ConnectionObtainerImpl());

		CommManager.setProcessor(this);
	}

	/**
	 * Null until the monitor thread builds the main frame.
	 */
	public Frame getTopLevelFrame() {
		return portableAppFrame;
	}

	public Window getTopLevelWindow() {
		return portableAppFrame;
	}
	
	/**
	 * Runs the Windows rundll32 URL handler with the URL. A failure to start the process is only
	 * printed.
	 */
	public void openURL(String url,boolean bringBackFocus) {
		Runtime r;
		try {
			r = Runtime.getRuntime();
			r.exec( new String[] { "rundll32", "url.dll,FileProtocolHandler", url } );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void openHelp() {
		openURL(URLManager.getUrlForCurrentAlliance("URL_HELP"),true);
	}
	
	public void startUI() {
	}
	
	public void restartUI() {
		startUI();
	}

	/**
	 * Before login there is no fetcher, so the security server URL is returned instead.
	 */
	public String getMarketingURL() {
		if(parameterFetcher == null)
			return securityServerURL;
		else
			return parameterFetcher.getMarketingUrl();
	}
	
	public String getSecurityServerURL() {
		return securityServerURL;
	}
	
	/**
	 * Starts explorer with "/E," when clearBackground is true and "/N," otherwise.
	 */
	public void openMyComputer(boolean clearBackground) {
		String launchCommand;
		try {
			launchCommand = "explorer ";
			if(clearBackground)
				launchCommand = launchCommand + "/E,";
			else
				launchCommand = launchCommand + "/N,";
			Runtime.getRuntime().exec(launchCommand);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static teardown shared by both frame closers. It refreshes file browsers, closes video and
	 * desktop windows and drops drive permissions. It does not exit; exiting comes from
	 * markWindowClosed.
	 */
	public static void stop() {
		System.out.println("PortableApp: Stopping");
		FileBrowserFrame.refreshAll();
		VideoFrame.closeAll();
		RemoteWindow.closeAll();
		
		NasDriveManager.removeAllDrivePermissions(false);
		System.out.println("PortableApp: Stopped");
	}
	
	/**
	 * Counts the login window and builds the ActivationTask on the event thread with
	 * invokeAndWait, then runs it on the calling thread. Afterwards the count is dropped, and only
	 * a failed login passes true, which can exit the process. A successful login under a different
	 * name (compared case-insensitively) is stored through the launcher.
	 */
	private boolean doLogin(String defaultUsername2) {
 		defaultUsername = defaultUsername2;
 		markWindowOpened();
 		try {
 			SwingUtilities.invokeAndWait(new Runnable() {
 				public void run() {
 					auth = new ActivationTask();
 					if (defaultUsername != null)
 							auth.setUsername(defaultUsername);
 					auth.setConfigPath(PortableApp.securityServerURL);
 					auth.setCallbacks(portableAppThis);
 				}
 			});
 		}
 		catch (Exception ex) {
 			ex.printStackTrace();
 		}
 
 		auth.run();
 		boolean authenticated = Authentication.isAuthenticated();
 		markWindowClosed(!authenticated);

 		if (!authenticated) {
 			return false;
 		}
 		if(!Authentication.getUsername().equalsIgnoreCase(defaultUsername))
 			PortableLauncher.storeUsername(Authentication.getUsername());
 		return true;
	}

	/**
	 * Creates, writes and deletes writeTest.txt in the current directory. Any exception, or the
	 * file missing after the write, gives false.
	 */
	public static boolean isWriteEnabled() {
		boolean writeEnabled = true;
		try {
			File writeTestFile = new File("writeTest.txt");
			writeTestFile.delete();	// delete it first in case it is there already
			FileOutputStream writeTestFE = new FileOutputStream(writeTestFile);
			writeTestFE.write(new String("MioNet Test").getBytes());
			writeTestFE.close();
			writeEnabled = writeTestFile.exists();
			writeTestFile.delete();	// delete it now that we're done with it
		} catch(Exception ex) {
			writeEnabled = false;
		}
		return writeEnabled;
 }

	/**
	 * Cleans the update temp dir, then maps performUpdate's result. Results 1 and any unlisted
	 * value give true, and 3 gives false. Result 2 sets the no-flash flag, restarts the app and
	 * exits the process.
	 */
	public static boolean isAutoUpdateSuccessful() {
		VersionUpdateManager2.cleanTempDir();
		UpdateRunner updateRunner = new UpdateRunner();
		
		boolean result = true;
		int updateResult = updateRunner.performUpdate();
		switch(updateResult) {
			case 1:
				break;
			case 2:
				PortableLauncher.setNoFlash(true);
				updateRunner.restartApp();
				System.exit(0);
				break;
			case 3:
				result = false;
				break;
		}
		return result;
	}
	
	/**
	 * The absolute path of "." ends in a separator and a dot, so two characters are cut. Example:
	 * "D:\app\." becomes "D:\app". Any Throwable returns false and leaves rootPathStr unchanged.
	 */
	private static boolean initializeRootPathStr() {
		try {
			File currentDirFile = new File(".");
			String currentDirStr = currentDirFile.getAbsolutePath();
			String workingDirStr = currentDirStr.substring(0, currentDirStr.length()-2);
			System.out.println("Working Directory: " + workingDirStr) ;
			rootPathStr = workingDirStr;
		} catch(Throwable t) {
			return false;
		}
		return true;
	}
	
	public static String getRootPathStr() {
		return rootPathStr;
	}

	/**
	 * Example: root "D:\app" gives "D:\app\lorlelinData" where the separator is a backslash.
	 */
	public static String getTempPathStr() {
		return getRootPathStr() + File.separatorChar + "lorlelinData";
	}

	public int getApplicationType() {
		return TheApp.APPLICATION_TYPE_PORTABLE;
	}
	
	/**
	 * @return true if initialization successful. Otherwise, an error message will have already been shown 
	 */
	public static boolean doBasicInitialization() {
		// Creates the instance that startPortableApp later uses and loads the launcher's property
		// file. It publishes the instance as the settings holder before the theme, strings, icons
		// and URLs are loaded.
		PortableApp app = new PortableApp();
		app.propertyFile = PortableLauncher.getPropertyFileOnUSB();
		securityServerURL = app.propertyFile.getString("ssUrl",null);
		
		SettingsHolder.setInstance(app);
		app.alliance = app.propertyFile.getString("alliance", "A1");

		UiTheme.refresh();			
		UiStrings.initialize();
		Icons.initialize();

		URLManager.loadAll();
		System.setProperty("RunningAs","portable");

		// initialize root path dir
		initializeRootPathStr();
		
		// initialize the TheApp directory info
		TheApp.initializeDirectoryInfo(rootPathStr, rootPathStr);

		// Check the operating system version and show a message if it is not supported
		float osVersion = Float.parseFloat(System.getProperties().getProperty("os.version"));
		// Accepts OS versions from 4 up to but not including 7. Example: "6.1" passes, while "7.0"
		// and "3.5" are rejected with an error dialog.
		if(osVersion < 4 || osVersion >= 7) {
			Dialogs.showKeyedMessage(
					null,
					UiStrings.portableAppUsbOsErrorBody,
					UiStrings.error,
					0
			);
			System.out.println("Incompatible OS Version: " + osVersion);
			return false;
		}
		
		// Check if the working directory is writable and show a message if not
		if(!isWriteEnabled()) {
			Dialogs.showKeyedMessage(
					null,
					UiStrings.portableAppUsbReadonlyBody,
					UiStrings.portableAppUsbReadonlyTitle,
					0
			);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Requires doBasicInitialization first, because that call sets globalPortableAppInstance.
	 */
	public static void startPortableApp(final String defaultUsername) {
		globalPortableAppInstance.doLogin(defaultUsername);
	}

	public void authenticationNotAllowed() {}

	public void authenticationAttemptedButFailed() {}

	/**
	 * Runs on the monitor thread and shows at most once per process. Selected users get frame mode
	 * 0 and hidden ones mode 1, each unless the matching user preference hides it. Before showing,
	 * it waits for any SYNCH_1 hold to end and then takes the hold. It polls every second until
	 * the frame is no longer displayable, and it releases the hold even when no frame was shown.
	 */
	private static void showBonusFeaturesFrame() {
		System.out.println("BonusFrameTest: entered showBonusFeaturesFrame()");
		if(bonusFeaturesShownOnceAlready) {
			System.out.println("BonusFrameTest: showBonusFeaturesFrame()::bonusFeaturesShownOnceAlready: " + bonusFeaturesShownOnceAlready);
			return;
		}
		bonusFeaturesShownOnceAlready = true;
		Component bonusFrame = null;
		Person user = DeviceManager.getCurrentUser();
		if(user.getFlagSet().isSelected()) {
			if(!UserPreferences.getInstance().getBoolean(UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED)) {
				TheApp.waitForUIHoldToEnd(TheApp.SYNCH_1);
				TheApp.holdAllUI(TheApp.SYNCH_1, true);
				bonusFrame = new TrialExpiredFrame(0);
			}
		} else if(user.getFlagSet().isHidden()) {
			if(!UserPreferences.getInstance().getBoolean(UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL)) {
				TheApp.waitForUIHoldToEnd(TheApp.SYNCH_1);
				TheApp.holdAllUI(TheApp.SYNCH_1, true);
				bonusFrame = new TrialExpiredFrame(1);
			}
		} else {
			System.out.println("Not Limited or Trial.  Status: " + user.getFlags());
		}
		// wait until the frame has been closed
		while(bonusFrame != null && bonusFrame.isDisplayable()) {
			ThreadUtil.sleep(1000);
		}
		TheApp.holdAllUI(TheApp.SYNCH_1, false);
		System.out.println("BonusFrameTest: exited showBonusFeaturesFrame()");
	}

	/**
	 * Callback set on the ActivationTask. On success it creates, fetches and starts the parameter
	 * fetcher, then opens the connecting window, starts communications and starts the monitor
	 * thread. The fetcher comes first because startCommunications and the monitor both read it.
	 * The count taken at the start is released with true, which exits only if no other counted
	 * window remains.
	 */
	public void authenticationDone(boolean success) {
		markWindowOpened();
		String user = Authentication.getUsername();
		if(user != null && user.equalsIgnoreCase(defaultUsername))
			PortableLauncher.storeUsername(Authentication.getUsername());
		System.out.println("Login: " + success);
		if(success) {
			parameterFetcher = new ParameterFetcher(securityServerURL);
			parameterFetcher.fetch();
			parameterFetcher.start();
			openConnectingFrame();
			startCommunications();
			startConnectionMonitor();
		}
		markWindowClosed(true);
	}
	
	/**
	 * Returns the new count.
	 */
	public static int markWindowOpened() {
		windowCounter++;
		return windowCounter;
	}

	/**
	 * Only a close with main true can end the process. Example: with the count at 1,
	 * markWindowClosed(true) leaves 0 and exits.
	 */
	public static int markWindowClosed(boolean main) {
		windowCounter--;
		if(main)
			closeIfNoWindowsOpen();
		return windowCounter;
	}

	public static void closeIfNoWindowsOpen() {
		if(windowCounter == 0)
			System.exit(0);
	}

	/**
	 * An initialization failure exits before any login.
	 */
	public static void main2(String[] args) {
		if(!doBasicInitialization())
			System.exit(0);
		startPortableApp(null);
	}
	
	public void saveUserMessage(int userId, int itemId, Message msg) {
	}

	public void doLogout(final boolean showLogin) {
	}

	public long getFirstConnectionTime() {
		return firstConnectionTime;
	}

	public boolean isExitPending() {
		return false;
	}

    }
