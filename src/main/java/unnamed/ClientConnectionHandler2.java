/*
 * Keeps a worker thread connected to a remote configuration server, receives database and pool
 * settings from it and hands them to a DatabaseSettingsManager. The constructor starts the thread.
 * Its run loop connects with retries and performs a handshake that yields a DbSettings and a
 * PoolSettings array. It then reads commands until one fails, waits two seconds and starts over.
 * Every loop checks the running flag through the synchronized isRunning, so stop() from another
 * thread ends the cycle at the next check, after which run closes the socket and streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class ClientConnectionHandler2 implements Runnable, RunState {

    private String host;

	private int port;

	private int connectionId;

    // Connection to Database Central
	public Socket socket = null;

	public DataInputStream input = null;
	
	public DataOutputStream output = null;

	// Current configuration
	public DbSettings currentDatabaseSettings = null;
	public PoolSettings currentPoolSettings = null;
	
    public ClientConnectionHandler2(String host, int port,
			int connectionId, PoolMonitor poolMonitor) {
		super();
		this.host = host;
		this.port = port;
		this.connectionId = connectionId;

		// Field initializers such as running = true and settingsManager = null run before this
		// constructor body even though they are declared further down, so this assignment is the
		// one that stays.
		settingsManager = new DatabaseSettingsManager(poolMonitor);
		
		// Starting the thread is kept as the last step because run uses settingsManager and the
		// connection fields at once.
		new Thread(this, "ClientConnectionHandler").start();
	}

	/**
	 * Clears the flag first so the loops exit at their next check, then terminates the monitor
	 * through the settings manager; it does not wait for the thread, and the socket is closed by
	 * run on its way out.
	 */
	public void stop() {
		setRunning(false);
		settingsManager.flush();
	}

	// Connection Settings
	private static final int SOCKET_TIMEOUT_MS = 3000;
	
	private boolean running = true;
	
	private DatabaseSettingsManager settingsManager = null;

	/**
	 * Synchronized so a flag change made by stop() on another thread is seen by the worker thread.
	 */
	public synchronized boolean isRunning() {
		return running;
	}

	private synchronized void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Each resource is detached from its field before close, so the field is null even if close
	 * throws. Each close has its own try, so one failure does not skip the others.
	 */
	private void closeStreams() {
		try {
			if (input != null) {
				DataInputStream is = input;
				input = null;
				is.close();
			}
		} catch (Throwable ex) {
		}

		try {
			if (output != null) {
				DataOutputStream os = output;
				output = null;
				os.close();
			}
		} catch (Throwable ex) {
		}

		try {
			if (socket != null) {
				Socket s = socket;
				socket = null;
				s.close();
			}
		} catch (Throwable ex) {
		}
	}

	private void connect() {
		Thread thread = Thread.currentThread();
		while (isRunning()) {
			try {
				// Drops any earlier connection before each attempt; on failure the loop sleeps two
				// seconds and retries, and if the handler is stopped it returns with no socket.
				closeStreams();
				System.out.println("Connecting to Database Central -->> " + host + ":" + port);
				socket = new Socket(host,port);
				// Reads on this socket then block for at most 3000 ms before the stream throws a
				// timeout.
				socket.setSoTimeout(SOCKET_TIMEOUT_MS);
				input = new DataInputStream(socket.getInputStream());
				output = new DataOutputStream(socket.getOutputStream());
				System.out.println("Connecting to Database Central -->> " + host + ":" + port + " Success!!!");
				return;
			} catch (Throwable tex) {
				try {
					Thread.sleep(2000);
				} catch (Throwable ex) {
				}
			}
		}
	}
	
	private void receiveMessages() {
		ProtocolResponse response = null;
		while (isRunning()) {
			try {
				response = MessageProtocol.readCommand(input, output, this);

				// Ids not listed here fall through and the loop reads the next command; 20004 is
				// skipped explicitly.
				if (response.getId() == 20004) {
					continue;
				}
				if (response.getId() == 20002) {
					// A handler returning false ends this method, and run then waits and
					// reconnects.
					if (!performMasterSwitch((DbSettings) response.getValue()))
						return;
					continue;
				}
				if (response.getId() == 20005) {
					if (!applyDatabaseSettings((DbSettings) response.getValue()))
						return;
					continue;
				}
				if (response.getId() == 20006) {
					if (!applyPoolSettings((PoolSettings[]) response.getValue()))
						return;
					continue;
				}
				
			} catch (Throwable ex) {
				System.out.println(ex);
				break;
			}
		}
	}
	
	public static void randomDelay() {
		try {
			// count is 10 to 19 and the loop runs count + 1 times at 200 ms, so count 10 waits 2.2
			// s and count 19 waits 4 s.
			int count = 10 + (int) (10 * Math.random());

			System.out.println("wait for: " + count);
			for (int i = count; i >= 0; i--) {
				System.out.println("wait: " + i);
				Thread.currentThread().sleep(200);
			}
		} catch (Exception ex) {

		}
	}

	private boolean applyPoolSettings(PoolSettings[] poolSettings) {
		try {
			settingsManager.updatePoolSettings(poolSettings);
			return true;
		} catch (Exception ex) {
			System.out.println("Error in performModifyConnectionPoolSetting): "
					+ ex);
			return false;
		}
	}
	
	private boolean applyDatabaseSettings(DbSettings databaseSettings) {
		try {
			settingsManager.updateDatabaseSettings(databaseSettings);
			return true;
		} catch (Exception ex) {
			System.out.println("Error in performModifyDatabaseSetting): "
					+ ex);
			return false;
		}
	}

	/**
	 * Runs a three-step exchange: defer the new settings and send 10001, expect 20003 back, then
	 * commit and send 10003. A failure in the first two steps still calls commitDeferred, so any
	 * change already scheduled is carried out, and returns false.
	 */
	private boolean performMasterSwitch(DbSettings databaseSettings) {
		try {
			System.out.println("Master Switch (GET READY): " + databaseSettings.getMaster());
			
			settingsManager.deferDatabaseUpdate(databaseSettings);
			MessageProtocol.sendCommand(input, output, 10001, null, this);
		} catch (Exception ex) {
			System.out.println("Error in Master Switch (GET READY): " + ex);
			settingsManager.commitDeferred();
			return false;
		}

		try {
			System.out.println("Master Switch (READY TO COMMIT): " + databaseSettings.getMaster());
			ProtocolResponse response = MessageProtocol.readCommand(input, output, this);
			if( response.getId() != 20003) {
				settingsManager.commitDeferred();
				return false;
			}

		} catch (Exception ex) {
			System.out.println("Error int Master Switch (READY TO COMMIT): " + ex);
			settingsManager.commitDeferred();
			return false;
		}
		
		try {
			System.out.println("Master Switch (PERFORM COMMIT): " + databaseSettings.getMaster());
			// The commit happens before 10003 is sent, so if that send fails the switch is already
			// applied even though false is returned.
			settingsManager.commitDeferred();
			MessageProtocol.sendCommand(input, output, 10003, null, this);
			System.out.println("Master Switch (COMMIT): " + databaseSettings.getMaster());
			System.out.println("");
			PoolConfigLoader.printDbSettings(databaseSettings);
			System.out.println("");
			return true;
		} catch (Exception ex) {
			System.out.println("Error in Master Switch (PERFORM COMMIT): " + ex);
			return false;
		}

	}
	
	public void run() {
		System.out.println("ClientConnectionHandler Tread Start");
		while (isRunning()) {
			try {
				connect();

                if(isRunning()){
					// The handshake result holds the DbSettings first and the PoolSettings array
					// second; applySettings decides whether they need a switch, an update or
					// nothing.
					Object[] confArray = MessageProtocol.connectionInit(input, output, connectionId, this);
					DbSettings dbSettings = (DbSettings)confArray[0];
					PoolSettings[] poolsArray = (PoolSettings[])confArray[1];
					PoolConfigLoader.printConfiguration(dbSettings, poolsArray);
					settingsManager.applySettings(dbSettings, poolsArray);
				}
				
				if (isRunning()) {
					receiveMessages();
				}

			} catch (Throwable tex) {
				System.out.println(tex);
			}
            // Pauses two seconds after a lost session or an error before rechecking the flag and
            // reconnecting.
            try {
            	Thread.currentThread().sleep(2 * 1000);
			} catch (Throwable tex) {
			} 
		}
		closeStreams();
		System.out.println("ClientConnectionHandler Tread Done");
	}

}
