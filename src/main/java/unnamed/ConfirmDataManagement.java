package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The confirmed data streams that a connection sends (InstructionReaders.sendConfirmed), by stream
 * id, and their limits, set by the connection server: how many may be open and how long one may
 * stay without traffic.
 */
public class ConfirmDataManagement {
	public static long nonActiveTimeoutMillis = 60000;
	public static int MAX_STREAMS = 50;

	private final LabClient session;
	private final Hashtable streams = new Hashtable();
	private int nextStreamId = 1;

	/** Streams that send through the given connection. */
	public ConfirmDataManagement(LabClient session) {
		this.session = session;
	}

	/** A connection's list of streams, which opens none itself (no session to send through). */
	public ConfirmDataManagement() {
		this(null);
	}

	/** The open streams (ConfirmDataStream). */
	public synchronized Vector getStreams() {
		return new Vector(streams.values());
	}

	/** Opens a stream for the packet and returns its id. */
	public synchronized int addConfirmDataStream(DataPacket2 packet) throws Exception {
		if (session == null) throw new Exception("No connection to send the stream through");
		if (streams.size() >= MAX_STREAMS) throw new Exception("Too many confirmed data streams");
		int id = nextStreamId++;
		ConfirmDataStream stream = new ConfirmDataStream();
		stream.init(packet, session, id);
		streams.put(new Integer(id), stream);
		return id;
	}

	/** The delivery reports of the open streams (DetailedRecord). */
	public synchronized Vector copyStreamRecords() {
		Vector records = new Vector(streams.size());
		for (Enumeration e = streams.elements(); e.hasMoreElements();) {
			DetailedRecord record = ((ConfirmDataStream) e.nextElement()).createReport();
			if (record != null) records.addElement(record);
		}
		return records;
	}

	/** The stream was acknowledged: it is closed. */
	public synchronized void cancelStream(int streamId) {
		ConfirmDataStream stream = (ConfirmDataStream) streams.remove(new Integer(streamId));
		if (stream != null) stream.dispose();
	}

	/**
	 * The stream was acknowledged with a status: a ConfirmDataStream.STATUS_ABORT aborts what is
	 * still unfinished, any other status marks every destination done.
	 */
	public synchronized void setStreamStatus(int streamId, int status) {
		ConfirmDataStream stream = (ConfirmDataStream) streams.get(new Integer(streamId));
		if (stream == null) return;
		if (status == ConfirmDataStream.STATUS_ABORT) stream.retryPending();
		else stream.abortAll();
	}

	/** The sender gave the stream up: every destination is aborted. */
	public synchronized void setAllStreamsStatus(int streamId) {
		ConfirmDataStream stream = (ConfirmDataStream) streams.get(new Integer(streamId));
		if (stream != null) stream.abortAll();
	}
}
