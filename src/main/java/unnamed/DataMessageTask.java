package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Hands one received datagram to a listener on a timer thread. The bytes are copied at once,
 * since the receiver reuses its buffer. A datagram is an int magic (361005954, as MulticastSender
 * writes it), an int command and the payload; datagrams without the magic are dropped.
 */
public class DataMessageTask implements Runnable
{
	public static final int MAGIC = 361005954;

	private final byte[] data;
	private final String from;
	private final DataMessageListener listener;

	public DataMessageTask(byte[] buffer, int offset, int length, String from, DataMessageListener listener)
	{
		this.data = new byte[length];
		System.arraycopy(buffer, offset, this.data, 0, length);
		this.from = from;
		this.listener = listener;
		TimerManager.getInstance().schedule(this);
	}

	public void run()
	{
		try
		{
			if (data.length < 8 || listener == null)
				return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != MAGIC)
				return;
			int command = in.readInt();
			listener.onCommand(command, data, 8, data.length - 8, from);
		}
		catch (Exception e)
		{
			System.out.println("DataMessageTask: " + e);
		}
	}
}
