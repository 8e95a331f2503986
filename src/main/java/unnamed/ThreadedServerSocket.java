/*
 * Accepts TCP connections on one port in a background thread that the constructor starts. Each
 * accepted socket is passed to the callback on a task scheduled through TimerManager, using the
 * single pendingSocket field. stop unblocks accept with a loopback connection so the loop can see
 * the stopped flag.
 */
package unnamed;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ThreadedServerSocket implements Runnable {
	private static final boolean VERBOSE = false;
	private int port;
	private SocketCallback callback;
	private boolean stopped = false;

	/**
	 * create a threaded server socket
	 */
	public ThreadedServerSocket(int port, SocketCallback callback) {
		this.port = port;
		this.callback = callback;
		Thread t = new Thread(this, "ThreadedServerSocket");
		t.start();
	}

	/**
	 * stop and cleanup
	 */
	public void stop() {
		try {
			stopped = true;
			// connect once so the blocking accept returns
			if (VERBOSE)
				System.out.println("closing ServerSocket :" + port);
			// Connecting to this port makes accept return; run then closes the server socket
			// without dispatching this connection.
			Socket s = new Socket("127.0.0.1", port);
			InputStream in = s.getInputStream();
			s.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * background socket listener
	 */
	public void run() {
		try {
			int index = 0;
			ServerSocket ss = new ServerSocket(port);
			while (true) {
				if (VERBOSE)
					System.out.println("Awaiting connection : " + port + "#"
							+ (index++));

				// blocker
				Socket socket = ss.accept();

				if (VERBOSE)
					System.out.println("out of accept");

				// if notified to stop
				if (stopped) {
					ss.close();
					break;
				}

				dispatch(socket);
			}
		} catch (Exception e) {
			// A bind failure, such as the port already being in use, ends the thread here after
			// printing.
			e.printStackTrace();
		}

	}

	public Socket pendingSocket = null;

	/**
	 * hand the accepted socket to the callback
	 */
	private void dispatch(Socket socket) {
		if (callback == null)
			return;
		// WARNING: non atomic.
		while (pendingSocket != null)
			ThreadUtil.sleep(100);
		// Reached only after the previous task has taken its socket, because the loop above polls
		// every 100 ms until then. At most one socket is pending at a time.
		pendingSocket = socket;
		Runnable r = new Runnable() {
			public void run() {
				final Socket fs = pendingSocket;
				pendingSocket = null;
				getCallback(ThreadedServerSocket.this).onSocket(fs);
			}
		};
		TimerManager.getInstance().schedule(r);
	}

	public static SocketCallback getCallback(ThreadedServerSocket tss) {
		return tss.callback;
	}

}
