package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

// protocol to send and receive messages over a connection

public interface ConnectionProtocol {

    /**
     * Called with the stream in blocking mode, before the connection is registered for selection.
     */
    public boolean handshake(DataInputStream dis, DataOutputStream dos, ConnectionHandle d);  // performs the protocol handshake; returns true on success
    public void handleMessage(ByteHeader master_header); // handles a received message
    /**
     * The handler calls this only on abort, not on a plain close.
     */
    public void close(); // Just close the protocol

}
