/*
 * Relays each message back to the peer over the session kept by a successful handshake. handshake
 * writes and flushes five ints, then reads and prints five ints from the peer; only after all ten
 * steps succeed does it store the session and return true. handleMessage sends the secondary bytes
 * when the header has no primary part, and otherwise sends the primary bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

public class ClientConnectionHandler implements ConnectionProtocol {

	private ConnectionHandle socketSession = null;

	public ClientConnectionHandler() {
	
	}

	public boolean handshake(DataInputStream in, DataOutputStream out, ConnectionHandle socketSession) {
		try {
			System.out.println("Write Handshake");
			out.writeInt(-1);
			out.writeInt(-2);
			out.writeInt(-3);
			out.writeInt(-4);
			out.writeInt(-5);
			out.flush();
			System.out.println("Read Handshake");
			System.out.println("Handshake 1: " + in.readInt());
			System.out.println("Handshake 2: " + in.readInt());
			System.out.println("Handshake 3: " + in.readInt());
			System.out.println("Handshake 4: " + in.readInt());
			System.out.println("Handshake 5: " + in.readInt());
			this.socketSession = socketSession;
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public void handleMessage(ByteHeader header) {
		socketSession.touch();
 		if (header.primary == null) {
			byte[] data = header.secondary;
			int length = header.getTotalLength();
			System.out.println("Got data: " + header.getHeaderValue() + " : " + data.length + " : " + length + " - " + data[8] + "..." + data[length-2] + "." + data[length-1] + "." + data[length] + "." + data[length+1]+ "..."+ data[data.length-1]);
			if(this.socketSession!=null){
				socketSession.send(data,0,data.length);
			}
			System.out.println("Send...2");
 		} else {
			// The bytes are copied into a big-endian buffer so five ints at offsets 0 to 16 can be
			// logged, which needs at least 20 bytes.
			ByteBuffer bbg = ByteBuffer.allocate(header.primary.length);
			bbg.put(header.primary);
			System.out.println("Got command: " + bbg.getInt(0) + ":" + bbg.getInt(4) + ":" + bbg.getInt(8)+ ":" + bbg.getInt(12)+ ":" + bbg.getInt(16));
			if(this.socketSession!=null){
				socketSession.send(header.primary,0,header.primary.length);
			}
			System.out.println("Send...1");
		}
	}

	public void close() {
		 System.out.println("Prepare to Terminate Connection....");
	}
}
