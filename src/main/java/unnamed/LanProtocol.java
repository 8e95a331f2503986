/*
 * Holds the shared integer codes and both halves of the closing handshake for the TCP sessions
 * opened after a LAN request. One side writes an acknowledgement and expects a close; the other
 * reads that acknowledgement and answers with the close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LanProtocol {
	public static final int PORT = 1647;

	public static final int REQUEST = 20;
	
	public static final int COMMAND_30 = 30; 
	public static final int COMMAND_21 = 21;

	public static final int COMMAND_40= 40;
	public static final int COMMAND_41= 41;
	public static final int COMMAND_42= 42;
	public static final int COMMAND_43= 43;
	public static final int COMMAND_44= 44;
	
	/**
	 * basic sockets connection commands
	 */
	private static final int ACK = 10;
	private static final int CLOSE = 11;
	
	public static final int COMMAND_50 = 50;
	public static final int COMMAND_51 = 51;
	public static final int COMMAND_52 = 52;
	public static final int COMMAND_53 = 53;
	public static final int COMMAND_54 = 54;

	/**
	 * close the connection with an ack
	 */
	public static void closeSession(DataInputStream dis, DataOutputStream dos)
			throws Exception {
		// Pairs with acknowledge on the peer: ACK goes out first, then this blocks until the peer
		// replies. A reply other than CLOSE is only logged, not thrown.
		dos.writeInt(ACK);
		int val = dis.readInt();
		if (val != CLOSE) {
			System.out.println("Expected close command but got: " + val);
		}
	}

	public static boolean isAck(int val) {
		return (val == ACK);
	}

	/**
	 * acknowledge receipt
	 */
	public static void acknowledge(DataInputStream dis, DataOutputStream dos)
			throws Exception {

		// Any code other than ACK throws before CLOSE is written.
		int command = dis.readInt();
		if (!isAck(command)) {
			throw new Exception("Bad Command");
		}

		writeClose(dos);

	}

	/**
	 * write a close
	 */
	public static void writeClose(DataOutputStream dos)
	throws Exception {
		dos.writeInt(CLOSE);
	}


}
