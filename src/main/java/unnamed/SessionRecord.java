package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * A tunnel discovery datagram: its code (40/41 keep-alive request/answer, 31 binding info, 46/47
 * NIC probe, ...), the sending node (start time field), the node it is about (end time field),
 * the session id that pairs a request with its answer, and binding entries. On the wire: int
 * code, long start, long end, long session, short entry count, then per entry UTF host, int port,
 * boolean symmetric, boolean incremental, int increment size.
 */
public class SessionRecord
{
	private static final SecureRandom random = new SecureRandom();

	private int code = -1;
	private long startTime = -1;
	private long endTime = -1;
	private long sessionId = -1;
	private long lastUpdate = -1;
	private List entries = new ArrayList();

	public SessionRecord()
	{
	}

	/** The binding of a known tunnel: its node and the address it is reached at. */
	public SessionRecord(MappedNetworkInfo tunnel)
	{
		endTime = tunnel.getRemoteId();
		setSingleEntry(tunnel.getHost(), tunnel.getPort());
	}

	public static long nextRandomId()
	{
		return random.nextLong() & Long.MAX_VALUE;
	}

	public static byte[] serialize(SessionRecord r) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeInt(r.code);
		out.writeLong(r.startTime);
		out.writeLong(r.endTime);
		out.writeLong(r.sessionId);
		out.writeShort(r.entries.size());
		for (int i = 0; i < r.entries.size(); i++)
		{
			BindingEntry e = (BindingEntry) r.entries.get(i);
			out.writeUTF(e.getHost());
			out.writeInt(e.getPort());
			out.writeBoolean(e.isSymmetric());
			out.writeBoolean(e.isIncremental());
			out.writeInt(e.getIncrementSize());
		}
		out.flush();
		return bos.toByteArray();
	}

	public static SessionRecord deserialize(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		SessionRecord r = new SessionRecord();
		r.code = in.readInt();
		r.startTime = in.readLong();
		r.endTime = in.readLong();
		r.sessionId = in.readLong();
		int n = in.readUnsignedShort();
		for (int i = 0; i < n; i++)
			r.entries.add(new BindingEntry(in.readUTF(), in.readInt(), in.readBoolean(), in.readBoolean(), in.readInt()));
		return r;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}

	/** When this record arrived (set by the receiver, not sent). */
	public long getLastUpdate()
	{
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public List getEntries()
	{
		return entries;
	}

	public void setSingleEntry(String host, int port)
	{
		entries = new ArrayList();
		entries.add(new BindingEntry(host, port, false, false, 1));
	}

	public String getFirstKey()
	{
		return entries.isEmpty() ? null : ((BindingEntry) entries.get(0)).getHost();
	}

	public int getFirstValue()
	{
		return entries.isEmpty() ? -1 : ((BindingEntry) entries.get(0)).getPort();
	}

	/** True when an entry is behind a symmetric NAT. */
	public boolean hasFlaggedEntry()
	{
		for (int i = 0; i < entries.size(); i++)
			if (((BindingEntry) entries.get(i)).isSymmetric())
				return true;
		return false;
	}
}
