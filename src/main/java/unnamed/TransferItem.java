/*
 * Holds the state of one file, device or account transfer: byte counts, paths, the ids of the
 * device, user, computer and remote user, which side it runs on, and its start, activity and
 * finish times. The progress and state setters are synchronized and stamp times from
 * System.currentTimeMillis. The lookup methods resolve the stored ids through DeviceManager's user
 * or node instance into devices, nodes and people, for display names and connection checks.
 */
package unnamed;

public class TransferItem {

	public long bytesDone = 0;
	public long bytesTotal = 0;
	/**
	 * The no-argument constructor leaves the paths as the text "null", while the typed constructor
	 * sets them to real null.
	 */
	public String localPath = "null";
	public String remotePath = "null";

	/**
	 * Lookups use the TaggedId payload of these ids. A value of -1 marks an unset id, as it marks
	 * an unset time below.
	 */
	public long deviceId = -1;
	public long userId = -1;
	public long computerId = -1;
	public long remoteUserId = -1;

	public boolean isSource = false;
	public boolean isRemote = false;

	public boolean started = false;
	public boolean finished = false;

	// Raw file transfer
	public final static int TYPE_FILE = 1;
	// Device transfer
	public final static int TYPE_DEVICE = 2;
	// User account transfer
	public final static int TYPE_ACCOUNT = 3;
	public int direction = DIRECTION_UP;
	public final static int DIRECTION_UP = 1;
	public final static int DIRECTION_DOWN = 2;
	public final static int DIRECTION_BOTH = 3;
	public int type;

	public long startTime = -1;
	public long lastActiveTime = -1;
	public long finishTime = -1;

	public TransferItem() {}

	public TransferItem(int type, long deviceId, long userId,
						long computerId, long remoteUserId,
						boolean isRemote) {

		this.type = type;
		this.isSource = true;
		// A total of -1 keeps setBytesDone from marking the item active until setBytesTotal
		// supplies a positive total.
		this.bytesTotal = -1;
		this.localPath = null;
		this.remotePath = null;
		this.deviceId = deviceId;
		this.userId = userId;
		this.computerId = computerId;
		this.remoteUserId = remoteUserId;
		this.isRemote = isRemote;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * startTime is stamped whether started is true or false. Device and account transfers count as
	 * active from here, while file transfers count as active only once setBytesDone sees progress.
	 */
	public synchronized void setStarted(boolean started) {
		this.started = started;
		startTime = System.currentTimeMillis();
		if (type == TransferItem.TYPE_DEVICE || type == TransferItem.TYPE_ACCOUNT) {
			lastActiveTime = System.currentTimeMillis();
		}
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized void setFinished(boolean finished) {
		this.finished = finished;
		finishTime = System.currentTimeMillis();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public boolean hasActiveTime() {
		return (lastActiveTime != -1);
	}

	public synchronized void setBytesDone(long bytesDone) {
		this.bytesDone = bytesDone;
		// Mark as active once more than 0.5% of the total is done
		if (lastActiveTime == -1) {
			if (bytesTotal > 0) {
				// Example: with a total of 1000, 6 bytes done gives 1200 > 1000 and sets the time,
				// while 5 gives exactly 1000 and does not. Only the first crossing is recorded.
				if (bytesDone * 100 * 2 > bytesTotal) {
					lastActiveTime = System.currentTimeMillis();
				}
			}
		}
	}

	public synchronized void setBytesTotal(long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}

	public synchronized long getBytesDone() {
		return bytesDone;
	}

	public synchronized long getBytesTotal() {
		return bytesTotal;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public String getLabel() {
		return "";
	}

	public long getDeviceId() {
		return deviceId;
	}

	public long getUserId() {
		return userId;
	}

	public long getComputerId() {
		return computerId;
	}

	public long getRemoteUserId() {
		return remoteUserId;
	}

	public boolean isSourceSide() {
		return isSource;
	}

	/**
	 * Remote items use the user instance with remoteUserId and deviceId; local items use the node
	 * instance with userId and computerId. Both compare the device's parent title with the person
	 * found.
	 */
	public boolean isConnected() {
		if (isRemote) {
			DeviceManager devices = DeviceManager.getUserInstance();
			Person remoteUser = devices.getUsers().getById(
					(int) TaggedId.getPayload(remoteUserId));
			return (devices.getDevices().getById(
					(int) TaggedId.getPayload(deviceId))).getParent()
					.getTitle().equals(remoteUser);

		} else {
			DeviceManager devices = DeviceManager.getNodeInstance();
			Person thisUser = devices.getUsers().getById(
					(int) TaggedId.getPayload(userId));
			return (devices.getDevices().getById(
					(int) TaggedId.getPayload(computerId))).getParent()
					.getTitle().equals(thisUser);
		}
	}

	public boolean isRemoteSide() {
		return isRemote;
	}

	public boolean isSymmetric() {
		// True when isRemote and isSource agree. That means both true, as for a remote item from
		// the typed constructor, or both false.
		return !(isRemote ^ isSource);
	}

	public int getType() {
		return type;
	}

	public String getDisplayName() {
		switch (type) {
		case TYPE_FILE:
			return localPath;
		case TYPE_DEVICE:
		case TYPE_ACCOUNT:
			// The recipient is the device for remote items and the computer for local ones. An
			// unknown id or type yields "???".
			int deviceKey = (int) TaggedId.getPayload((isRemote ? deviceId : computerId));
			ShareItem recipientDevice = DeviceManager.getUserInstance()
					.getDevices().getById(deviceKey);
			if (recipientDevice == null) {
				return "???";
			} else {
				return recipientDevice.getName() + " on "
						+ recipientDevice.getParent().getName();
			}
		default:
			return "???";
		}
	}

	public ShareItem getDevice() {
		int deviceKey = (int) TaggedId.getPayload(deviceId);
		return DeviceManager.getUserInstance().getDevices().getById(deviceKey);
	}

	public GroupNode getComputerInfo() {
		// Remote items resolve to this node's own id, and local ones to the payload of deviceId.
		int computerKey = isRemote ? DeviceManager.getNodeId() :
				(int) TaggedId.getPayload(deviceId);
		return DeviceManager.getUserInstance().getNodes().getById(computerKey);
	}

	public Person getUser() {
		int userKey = (int) TaggedId.getPayload(isRemote ? remoteUserId : userId);
		return DeviceManager.getUserInstance().getUsers().getById(userKey);
	}

	public String getUserName() {
		Person user = getUser();
		if (user == null) {
			return "???";
		}
		return user.getDisplayName();
	}

	/**
	 * Falls back to whichever of user and computer was found, and to an empty string when neither
	 * was.
	 */
	public String getDisplayOwner() {
		Person user = getUser();
		GroupNode computer = getComputerInfo();
		if (user == null && computer == null) {
			return "";
		} else if (user == null) {
			return computer.getName();
		} else {
			if (computer == null) {
				return user.getDisplayName();
			} else {
				return UiStrings.getFormattedString(UiStrings.fileTransferOn,
						"PERSON", user.getDisplayName(), "COMPUTER", computer.getName()).toString();
			}
		}
	}

}
