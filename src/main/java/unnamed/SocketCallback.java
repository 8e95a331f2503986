package unnamed;

import java.net.Socket;

/**
 * Receives each socket accepted by ThreadedServerSocket, called from a TimerManager task.
 */
public interface SocketCallback {
	/**
	 * a new socket has been opened
	 */
	public void onSocket(Socket socket);
}
