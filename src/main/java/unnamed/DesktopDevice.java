package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

import lorlelin.nativeCode.WindowSourceNative;
import lorlelin.service.messaging.Message;

/**
 * The device service's desktop device (device type 10): shares this computer's screen with the
 * viewers (RemoteWindow) subscribed to it. Its thread captures the screen, sends the blocks that
 * changed as picture updates (message 99590, or pieces 99596 when large) while the viewers have
 * confirmed enough of what was sent (ByteBudget, 99592), and keeps them told who controls it
 * (99588). Keys and mouse of the controlling viewer are pressed and moved here, and the viewers'
 * clipboards are shared with this computer's.
 */
public class DesktopDevice extends RepeatRunner implements VideoSubscriptionHandler
{
	private static final int BLOCK = RemoteWindow2.BLOCK_SIZE;
	/** Unconfirmed picture bytes a viewer may have outstanding before updates wait. */
	private static final int BYTE_BUDGET = 512 * 1024;
	private static final int PIECE_SIZE = 32000;

	private long deviceId;
	private String label;
	private DeviceCommSubscription subscription;

	/** The viewers by their id: name, and unconfirmed bytes. */
	private final Map viewerNames = new LinkedHashMap();
	private final Map unconfirmed = new HashMap();
	private long activeDevice = -1;
	private boolean controlEnabled = true;
	private int quality = 3;
	private int mouseButtons;

	private int width, height, across, down;
	private int[] screen;
	private int[] shown; // what the viewers have, block by block
	private int[][] cached; // the viewers' block cache, by block number
	private boolean fullFrame;

	/** This computer's end of the viewers' clipboard sharing (ServiceLink is theirs); none headless. */
	private ClipboardSynchronizer clipboard;

	public void logStatus(String title)
	{
		label = title;
		System.out.println("Desktop device " + deviceId + ": " + title);
	}

	public int initialize(long deviceId, String label)
	{
		this.deviceId = deviceId;
		this.label = label;
		if (!WindowSourceNative.loadLibrary())
			return 10;
		if (!GraphicsEnvironment.isHeadless())
			clipboard = new ClipboardSynchronizer() {
				public boolean sendMessage(Message message) {
					return send(message);
				}

				public Message exchange(Message message) {
					DeviceCommSubscription s = subscription;
					try {
						return s == null ? null : s.sendToAll(message)[0];
					} catch (Exception e) {
						return null;
					}
				}

				public boolean isFileTransferAllowed() {
					return true;
				}

				public boolean shouldResend() {
					return subscription != null;
				}
			};
		setPeriod(200);
		setThreadName("DesktopDevice");
		startThread(true);
		return 1;
	}

	public int closeDevice()
	{
		stop2();
		return 20;
	}

	public long getCurrentId()
	{
		return deviceId;
	}

	public boolean allowSubscriber(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
		return true;
	}

	public synchronized DeviceCommSubscription findSubscription(Message message, KeyPair keyPair)
	{
		return subscription;
	}

	public synchronized DeviceCommSubscription createSubscription2(Message message, KeyPair keyPair)
	{
		return subscription != null ? subscription : new DeviceCommSubscription(message, this);
	}

	public synchronized void onSubscriberAdded(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
		if (this.subscription == null && clipboard != null)
			clipboard.startPolling();
		this.subscription = subscription;
		unconfirmed.put(Long.valueOf(keyPair.second), Integer.valueOf(0));
		fullFrame = true;
	}

	public synchronized void onSubscriberRemoved(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
		viewerNames.remove(Long.valueOf(keyPair.second));
		unconfirmed.remove(Long.valueOf(keyPair.second));
		if (activeDevice == keyPair.second)
			activeDevice = -1;
		if (numberOfSubscribers == 0) {
			if (clipboard != null)
				clipboard.stopPolling();
			this.subscription = null;
			subscription.endSubscription();
		} else
			sendDeviceList();
	}

	/** Calls of a viewer: quality, who controls, access, this computer's clipboard. */
	public Message handleInfoRequest(KeyPair keyPair, DeviceCommSubscription subscription, Message message)
	{
		if ((message.getMessageID() == 99842L || message.getMessageID() == 99856L) && clipboard != null) {
			Message reply = MessageFactory.createResponseMessage(-1L);
			clipboard.handleDataRequest(message, reply);
			return reply;
		}
		synchronized (this) {
			return handleCall(message);
		}
	}

	private Message handleCall(Message message)
	{
		switch ((int) message.getMessageID()) {
		case 99584:
			quality = message.getParameterInt(0);
			sendDeviceList();
			return MessageFactory.createResponseMessage(99585L);
		case 99586:
			activeDevice = message.getParameterLong(0);
			controlEnabled = message.getParameterBoolean(1);
			sendDeviceList();
			return MessageFactory.createResponseMessage(99587L);
		case 99079:
			return MessageFactory.createResponseMessage(99080L);
		default:
			return null;
		}
	}

	/** Updates of a viewer: its greeting, confirmed bytes, the toggle keys' states, its clipboard. */
	public void handleMessage(KeyPair keyPair, DeviceCommSubscription subscription, Message message)
	{
		Long viewer = Long.valueOf(keyPair.second);
		switch ((int) message.getMessageID()) {
		case 99594:
			synchronized (this) {
				viewerNames.put(viewer, message.getParameterString(0));
				if (activeDevice == -1)
					activeDevice = keyPair.second; // a viewer alone takes control
				sendDeviceList();
			}
			break;
		case (int) ByteBudget.CONFIRM_MESSAGE:
			synchronized (this) {
				Integer left = (Integer) unconfirmed.get(viewer);
				if (left != null)
					unconfirmed.put(viewer, Integer.valueOf(Math.max(0, left.intValue() - message.getParameterInt(0))));
			}
			break;
		case 99840:
		case 99841:
			if (clipboard != null)
				clipboard.handleOwnershipMessage(message, null);
			break;
		case 99848:
			if (keyPair.second == activeDevice) {
				setToggle(20, message.getParameterBoolean(0));
				setToggle(145, message.getParameterBoolean(1));
				setToggle(144, message.getParameterBoolean(2));
			}
			break;
		default:
		}
	}

	private void setToggle(int key, boolean on)
	{
		if (WindowSourceNative.getKeyToggleState(key) != on) {
			WindowSourceNative.simulateKeyStroke(key, true, 0);
			WindowSourceNative.simulateKeyStroke(key, false, 0);
		}
	}

	/** Keys and mouse of a viewer (InputManager); only those of the controlling viewer apply. */
	public void handleEvent(long viewerId, Message message)
	{
		if (message == null || viewerId != activeDevice)
			return;
		int id = (int) message.getMessageID();
		if (id == 98704 || id == 98705) {
			WindowSourceNative.simulateKeyStroke(message.getParameterInt(0), id == 98704, 0);
			return;
		}
		switch (id) {
		case 98688: mouseButtons |= 1; break;
		case 98689: mouseButtons |= 2; break;
		case 98690: mouseButtons |= 4; break;
		case 98692: mouseButtons &= ~1; break;
		case 98693: mouseButtons &= ~2; break;
		case 98694: mouseButtons &= ~4; break;
		case 98695:
		case 98696: break;
		default: return;
		}
		WindowSourceNative.simulateMouse(message.getParameterInt(0), message.getParameterInt(1), mouseButtons);
	}

	public void setEnabled(boolean flag)
	{
	}

	public void initialize(TypedValues[] values) throws Exception
	{
	}

	public void start() throws Exception
	{
	}

	public void stop() throws Exception
	{
	}

	public Message routeMessage(long fromId, long toId, Message message, UpdateListener listener)
	{
		return null;
	}

	/** Who watches and who controls: message 99588 to every viewer. */
	private synchronized void sendDeviceList()
	{
		if (subscription == null)
			return;
		int n = viewerNames.size();
		long[] ids = new long[n];
		String[] names = new String[n];
		int[] positions = new int[n];
		int[] levels = new int[n];
		int i = 0;
		for (Iterator it = viewerNames.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			ids[i] = ((Long) e.getKey()).longValue();
			names[i] = (String) e.getValue();
			positions[i] = i;
			levels[i] = 3;
		}
		Message m = MessageFactory.createRequestMessage(99588L);
		m.addParameterLongArray(ids);
		m.addParameterStringArray(names);
		m.addParameterIntArray(positions);
		m.addParameterIntArray(levels);
		m.addParameterLong(activeDevice);
		m.addParameterBoolean(controlEnabled);
		m.addParameterByte((byte) quality);
		send(m);
	}

	private boolean send(Message m)
	{
		DeviceCommSubscription s = subscription;
		try {
			if (s != null) {
				s.resendSubscriptions(m);
				return true;
			}
		} catch (Exception e) {
			System.out.println("Desktop device " + deviceId + ": update not sent: " + e);
		}
		return false;
	}

	/** Captures the screen and sends what changed, while the viewers keep up. */
	public void doWork()
	{
		synchronized (this) {
			if (subscription == null)
				return;
			for (Iterator it = unconfirmed.values().iterator(); it.hasNext();)
				if (((Integer) it.next()).intValue() > BYTE_BUDGET)
					return;
		}
		try {
			byte[] update = captureUpdate();
			if (update != null)
				sendUpdate(update);
		} catch (IOException e) {
			System.out.println("Desktop device " + deviceId + ": capture failed: " + e);
		}
	}

	private synchronized void sendUpdate(byte[] update)
	{
		if (subscription == null)
			return;
		for (Iterator it = unconfirmed.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			e.setValue(Integer.valueOf(((Integer) e.getValue()).intValue() + update.length));
		}
		if (update.length <= PIECE_SIZE) {
			Message m = MessageFactory.createRequestMessage(99590L);
			m.addParameterInt(update.length);
			m.addParameterByteArray(update);
			send(m);
			return;
		}
		int pieceSize = Math.max(PIECE_SIZE, (update.length + 126) / 127); // a piece's number is a byte
		int pieces = (update.length + pieceSize - 1) / pieceSize;
		for (int p = 0; p < pieces; p++) {
			Message m = MessageFactory.createRequestMessage(99596L);
			m.addParameterInt(update.length);
			m.addParameterByte((byte) p);
			m.addParameterByte((byte) pieces);
			m.addParameterInt(update.length);
			int from = p * pieceSize;
			m.addParameterByteArray(Arrays.copyOfRange(update, from, Math.min(update.length, from + pieceSize)));
			send(m);
		}
	}

	/**
	 * The picture update for the screen as it is now (see RemoteWindow2): a new size and every
	 * block after a new viewer came, else the blocks that changed; null when none did.
	 */
	private byte[] captureUpdate() throws IOException
	{
		int[] size = new int[2];
		boolean resize;
		synchronized (this) {
			if (!WindowSourceNative.getScreenSize(size))
				return null;
			resize = fullFrame || size[0] != width || size[1] != height;
			fullFrame = false;
		}
		if (resize) {
			width = size[0];
			height = size[1];
			across = (width + BLOCK - 1) / BLOCK;
			down = (height + BLOCK - 1) / BLOCK;
			screen = new int[across * BLOCK * down * BLOCK];
			shown = null;
			cached = new int[across * down][];
		}
		int[] captured = new int[width * height];
		if (!WindowSourceNative.captureScreen(captured, width, height))
			return null;
		int stride = across * BLOCK;
		for (int y = 0; y < height; y++)
			System.arraycopy(captured, y * width, screen, y * stride, width);

		// the rectangle of blocks that changed
		int x0 = across, y0 = down, x1 = -1, y1 = -1;
		for (int by = 0; by < down; by++)
			for (int bx = 0; bx < across; bx++)
				if (shown == null || !sameBlock(screen, shown, (bx + by * stride) * BLOCK)) {
					x0 = Math.min(x0, bx);
					y0 = Math.min(y0, by);
					x1 = Math.max(x1, bx);
					y1 = Math.max(y1, by);
				}
		if (x1 < 0 && !resize)
			return null;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (resize) {
			out.writeByte(RemoteWindow2.TYPE_RESIZE);
			out.writeByte(0);
			out.writeShort(width);
			out.writeShort(height);
		}
		if (x1 >= 0) {
			out.writeByte(RemoteWindow2.TYPE_BLOCK_SET);
			out.writeByte(x0);
			out.writeByte(y0);
			out.writeByte(x1 - x0 + 1);
			out.writeByte(y1 - y0 + 1);
			Map slots = new HashMap();
			for (int i = 0; i < cached.length; i++)
				if (cached[i] != null)
					slots.putIfAbsent(Integer.valueOf(Arrays.hashCode(cached[i])), Integer.valueOf(i));
			for (int by = y0; by <= y1; by++)
				for (int bx = x0; bx <= x1; bx++)
					writeBlock(out, bx, by, slots);
		}
		out.writeByte(RemoteWindow2.TYPE_END);
		if (shown == null)
			shown = new int[screen.length];
		System.arraycopy(screen, 0, shown, 0, screen.length);
		return bytes.toByteArray();
	}

	/** One block of a block set: unchanged, the same as a cached block, or its pixels. */
	private void writeBlock(DataOutputStream out, int bx, int by, Map slots) throws IOException
	{
		int stride = across * BLOCK;
		int offset = (bx + by * stride) * BLOCK;
		if (shown != null && sameBlock(screen, shown, offset)) {
			out.writeByte(RemoteWindow2.SUB_SKIP);
			return;
		}
		int[] block = new int[BLOCK * BLOCK];
		BlockCache.copyBlock(block, screen, 0, offset, BLOCK, BLOCK, BLOCK, stride);
		Integer slot = (Integer) slots.get(Integer.valueOf(Arrays.hashCode(block)));
		if (slot != null && Arrays.equals(block, cached[slot.intValue()])) {
			out.writeByte(RemoteWindow2.SUB_FILL);
			out.writeShort(slot.intValue());
			return;
		}
		// rows bottom-up, each pixel as blue, green, red and a spare byte
		byte[] raw = new byte[BLOCK * BLOCK * 4];
		int i = 0;
		for (int y = BLOCK - 1; y >= 0; y--)
			for (int x = 0; x < BLOCK; x++) {
				int p = block[x + y * BLOCK];
				raw[i++] = (byte) p;
				raw[i++] = (byte) (p >> 8);
				raw[i++] = (byte) (p >> 16);
				i++;
			}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] packed = new byte[raw.length + 64];
		int length = deflater.deflate(packed);
		deflater.end();
		out.writeByte(RemoteWindow2.SUB_RAW);
		out.writeShort(length);
		out.write(packed, 0, length);
		int number = bx + by * across;
		cached[number] = block;
		slots.putIfAbsent(Integer.valueOf(Arrays.hashCode(block)), Integer.valueOf(number));
	}

	private boolean sameBlock(int[] a, int[] b, int offset)
	{
		int stride = across * BLOCK;
		for (int y = 0; y < BLOCK; y++) {
			int from = offset + y * stride;
			if (!Arrays.equals(a, from, from + BLOCK, b, from, from + BLOCK))
				return false;
		}
		return true;
	}
}
