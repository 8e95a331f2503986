package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One end of a connection-server link, shared by the server's connection handlers and the
 * client's LabClient: the login values, the packet being relayed, the wire framing and the
 * switches set from the server settings.
 *
 * Login: the client writes MAGIC, connection id, connection type, can id, auth code, key id (ints);
 * the server answers an int (1 accepted) and the user's group id (an int below -1000000).
 * Frames: int total length, int overhead length + 4, overhead (short destination count, the
 * destination ids, the source id), payload (short instruction count, the instructions). A frame
 * whose source is negative is a can notice (-12 online, -13 joined, -14 left) whose payload is
 * the connection id, group id and can id.
 */
public class CommunicationChannel extends ConnectionHandler
{
	public static final int MAGIC = -2052638888;
	public static final int ACCEPTED = 1;

	public static boolean enableTimeouts = false;
	public static boolean useEncryption = false;
	public static boolean enableCompression = false;
	public static boolean enableChecks = false;
	public static boolean debugEnabled = false;
	public static boolean verbose = false;
	public static String logName = "CommunicationChannel";
	private static final long START_TIME = System.currentTimeMillis();

	/** Connection id. */
	public int lastCommand = -1;
	/** Group (user) id, below -1000000; -1000000 when not known. */
	public int lastArg1 = -1000000;
	/** Can id. */
	public int lastArg2 = -1;
	/** Connection type. */
	public int lastArg3 = -1;
	/** Port this end listens on for local peers, -1 when none. */
	public int lastArg4 = -1;
	public boolean ready = false;
	/** Set on the link that is the node's primary connection. */
	public boolean connected = false;

	/** The frame being relayed and its length. */
	public byte[] currentPacket = null;
	public int packetLength = 0;
	/** A frame that only the server answers. */
	public byte[] readBuffer = null;

	protected OutputStream output = null;

	public static long elapsedSinceStart()
	{
		return System.currentTimeMillis() - START_TIME;
	}

	public static void logDebug(String text)
	{
		if (debugEnabled || verbose)
			System.out.println(elapsedSinceStart() + " " + logName + ": " + text);
	}

	public boolean isReady()
	{
		return ready;
	}

	public int getLog()
	{
		return lastArg3;
	}

	public byte[] encodeMessage(int code, int destination, int connectionId, int userId, int canId)
	{
		return frame(new int[] { destination }, code, intsToBytes(new int[] { connectionId, userId, canId }));
	}

	public boolean sendDataChecked(byte[] data, int offset, int length)
	{
		OutputStream out = output;
		if (out == null)
			return false;
		try
		{
			synchronized (out)
			{
				out.write(data, offset, length);
				out.flush();
			}
			writeCounter.add(length);
			return true;
		}
		catch (IOException e)
		{
			logDebug("send failed on " + lastCommand + ": " + e);
			return false;
		}
	}

	public void readHeader(byte[] packet, int length)
	{
		sendDataChecked(packet, 0, length);
	}

	/** Builds a frame from destinations, a source id and an instruction payload. */
	public static byte[] frame(int[] destinations, int source, byte[] payload)
	{
		try
		{
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(head);
			h.writeShort(destinations.length);
			for (int i = 0; i < destinations.length; i++)
				h.writeInt(destinations[i]);
			h.writeInt(source);
			byte[] overhead = head.toByteArray();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(overhead.length + payload.length + 8);
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(overhead.length + payload.length + 8);
			dos.writeInt(overhead.length + 4);
			dos.write(overhead);
			dos.write(payload);
			return bos.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Reads one whole frame, length fields included. */
	public static byte[] readFrame(DataInputStream in) throws IOException
	{
		int total = in.readInt();
		if (total < 12 || total > 64 * 1024 * 1024)
			throw new IOException("Bad frame length " + total);
		byte[] frame = new byte[total];
		frame[0] = (byte) (total >>> 24);
		frame[1] = (byte) (total >>> 16);
		frame[2] = (byte) (total >>> 8);
		frame[3] = (byte) total;
		in.readFully(frame, 4, total - 4);
		return frame;
	}

	/** The destination ids of a frame. */
	public static int[] getDestinations(byte[] frame)
	{
		int n = ((frame[8] & 0xFF) << 8) | (frame[9] & 0xFF);
		int[] d = new int[n];
		for (int i = 0; i < n; i++)
			d[i] = intAt(frame, 10 + 4 * i);
		return d;
	}

	public static int getSource(byte[] frame)
	{
		int n = ((frame[8] & 0xFF) << 8) | (frame[9] & 0xFF);
		return intAt(frame, 10 + 4 * n);
	}

	/** Offset of the payload in a frame. */
	public static int getPayloadOffset(byte[] frame)
	{
		return 4 + intAt(frame, 4);
	}

	public static int intAt(byte[] b, int i)
	{
		return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	public static byte[] intsToBytes(int[] values)
	{
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++)
		{
			b[4 * i] = (byte) (values[i] >>> 24);
			b[4 * i + 1] = (byte) (values[i] >>> 16);
			b[4 * i + 2] = (byte) (values[i] >>> 8);
			b[4 * i + 3] = (byte) values[i];
		}
		return b;
	}
}
