package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The connection server's end of a client link (the client end is LabClient). The handshake reads
 * the login (MAGIC, connection id, connection type, can id, auth code, key id), checks it against
 * the Connection row, answers ACCEPTED and the user's group id, and joins the can; a wrong login
 * is answered 0 and a full can closes the link. The servers' own service (InternalServerManager)
 * logs in with the ids of its server type, and joins the can of each client that joins. A node's
 * connection (the Node row's ConnectionID) sets flag 2 (running) on that node while it is in the
 * can (TransactionProcessor.applyFlagChanges, which tells the account's clients). Frames
 * with destinations are relayed in the can; a frame without destinations is a command for the
 * server (-90100: presence check).
 */
public class ProtocolConnection extends CommunicationChannel implements ConnectionProtocol, ChannelHolder {

    public static final int PRESENCE_CHECK = -90100;
    /** Class name of the application service used when a can type names none. */
    public static String DEFAULT_SERVICE = null;

    private ConnectionHandle handle = null;
    private ConnectionCan can = null;

    public ConnectionHandle getConnectionHandle() {
        return handle;
    }

    public boolean handshake(DataInputStream in, DataOutputStream out, ConnectionHandle handle) {
        try {
            this.handle = handle;
            if (in.readInt() != MAGIC) return false;
            lastCommand = in.readInt();
            lastArg3 = in.readInt();
            lastArg2 = in.readInt();
            int authCode = in.readInt();
            in.readInt(); // key id
            can = ConnectionCanManager.getInstance().getCan(lastArg2);
            boolean internal = lastCommand == InternalServerManager.SERVER_TYPE_CODE
                    && InternalServerManager.getInstance().matchesIds(lastCommand, lastArg3, authCode);
            int userId = internal ? 0 : loginUser(authCode);
            if (can == null || userId == -1) {
                out.writeInt(0);
                out.flush();
                return false;
            }
            lastArg1 = userId > 0 ? -1000000 - userId : -1000000;
            out.writeInt(ACCEPTED);
            out.writeInt(lastArg1);
            out.flush();
            ready = true;
            can.handleEvent(1, this);
            if (!handshakeDone) {
                ready = false;
                return false;
            }
            if (!internal) {
                joinInternalServer();
                setNodeRunning(true);
            }
            return true;
        } catch (Throwable t) {
            logDebug("handshake failed: " + t);
            return false;
        }
    }

    /**
     * The user the connection belongs to (0 when it is a node's without an owner), or -1 when no
     * Connection row of this can has this id and auth code.
     */
    private int loginUser(int authCode) {
        int stored = DbQuery.queryIntByInt("select AuthCode from Connection where ConnectionID=?", lastCommand, -1);
        int canId = DbQuery.queryIntByInt("select CanID from Connection where ConnectionID=?", lastCommand, -1);
        if (stored == -1 || stored != authCode || canId != lastArg2) return -1;
        int user = DbQuery.queryIntByInt("select UserItemID from UserItem where ConnectionID=?", lastCommand, 0);
        if (user <= 0) user = DbQuery.queryIntByInt("select OwnerID from Node where ConnectionID=?", lastCommand, 0);
        return user;
    }

    /** The servers' service that the can's type names joins the can (nothing when it names none). */
    private void joinInternalServer() {
        String name = CanManager.getInternalServerClassName(lastArg2);
        InternalServerManager manager = name == null ? null : InternalServerManager.getInstance();
        if (manager != null && manager.addInternalServer(name)) manager.addCanConnection(lastArg2);
    }

    /** Sets or clears flag 2 (running) on the node whose connection this is, if it is a node's. */
    private void setNodeRunning(boolean running) {
        int nodeId = DbQuery.queryIntByInt("select NodeID from Node where ConnectionID=?", lastCommand, -1);
        if (nodeId <= 0) return;
        long[] node = { TaggedId.withTag2(nodeId) };
        TransactionProcessor.getInstance().applyFlagChanges(running ? null : node, running ? node : null);
    }

    public void handleMessage(ByteHeader header) {
        byte[] frame = header.secondary;
        if (frame == null || can == null) return;
        handle.touch();
        readCounter.add(frame.length);
        int[] destinations = getDestinations(frame);
        if (destinations.length == 0) {
            int offset = getPayloadOffset(frame);
            if (getSource(frame) == PRESENCE_CHECK) {
                presenceSourceId = intAt(frame, offset + 4);
                presenceOnlineFlag = intAt(frame, offset + 8);
                can.handleEvent(6, this);
            }
            return;
        }
        Vector list = new Vector(destinations.length);
        for (int i = 0; i < destinations.length; i++) list.addElement(new Integer(destinations[i]));
        entries = list;
        currentPacket = frame;
        packetLength = frame.length;
        can.handleEvent(0, this);
    }

    public boolean sendDataChecked(byte[] data, int offset, int length) {
        ConnectionHandle h = handle;
        if (h == null || !h.send(data, offset, length)) return false;
        writeCounter.add(length);
        return true;
    }

    /** The link is gone: leave the can (a node's is no longer running). */
    public void close() {
        ready = false;
        if (can != null && handshakeDone) {
            can.handleEvent(2, this);
            setNodeRunning(false);
        }
    }
}
