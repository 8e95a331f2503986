/*
 * Asks listeners for a TCP connection back. connect opens a ThreadedServerSocket on port,
 * multicasts the command with nodeId and port, then polls until onSocket delivers a socket or the
 * timeout passes.
 */
package unnamed;

import java.net.Socket;

public class UdpSocketConnector implements SocketCallback {
	private int command;
	private int nodeId;
	private int port;
	private int timeout;
	private Socket socket = null;
	private static final int POLL_MS = 10;

	public UdpSocketConnector(int command, int nodeId, int port, int timeout) {
		this.command = command;
		this.nodeId = nodeId;
		this.port = port;
		this.timeout = timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Socket connect() {
		try {
			MulticastSender sender = new MulticastSender();
			ThreadedServerSocket socketListener = new ThreadedServerSocket(
					port, this);
			byte[] pkt = MulticastSender.encodeInts(nodeId, port);
			sender.send(command, pkt);
			// The timeout is in ms, so 7000 gives 700 polls of 10 ms; a timeout below 10 gives
			// none.
			int loopCount = timeout / POLL_MS;
			int loop = 0;
			while ((loop < loopCount) && (socket == null)) {
				ThreadUtil.sleep(POLL_MS);
				loop++;
			}
			socketListener.stop();
		} catch (Exception e) {
			System.out.println("ERROR: UDPSocketConnector.getSocket " + e);
		}

		// Null when nobody connected. socket is never cleared, so a later call returns an earlier
		// socket without polling.
		return socket;
	}

	public void onSocket(Socket socket) {
		this.socket = socket;
	}

}
