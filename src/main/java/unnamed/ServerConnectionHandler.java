package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * The ServerConnectionHandler manages individual client communication and
 * performs the actions requested through its action status.
 */
public class ServerConnectionHandler implements Runnable, RunState {

	private Socket socket = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;

	private boolean finished = false;
	private boolean running = true;

	// STATE_NORMAL by default (see ActionManager)
	private int actionStatus = ActionManager.STATE_NORMAL;

	//-1 = not set, see MessageProtocol handshake for details
	private int appType = -1;

	private SettingsSource settingsSource = null;

	/**
	 * Each 3 s read timeout with no incoming data is the point where the handler acts on its
	 * action status.
	 */
	private static final int socketTimeout = 3000;


    public ServerConnectionHandler(Socket socket, SettingsSource settingsSource) throws Exception {
		super();

		// Set before the streams are wrapped, so every read through input times out.
		socket.setSoTimeout(socketTimeout);
		this.input = new DataInputStream(socket.getInputStream());
		this.output = new DataOutputStream(socket.getOutputStream());
		this.socket = socket;
		this.settingsSource = settingsSource;

		Thread t = new Thread(this, "ServerConnectionHandler");
		t.start();
	}

	public String getAddress() {
		return socket.getInetAddress().getHostAddress() + ":"+ socket.getPort();
	}

	/**
	 * Set the running state to false. The thread will exit its loop and
	 * finish.  A boolean means this request does not interrupt blocking.
	 */
	public void requestStop() {
        // Takes effect only after the current read, sleep or send returns, up to about 3 s for an
        // idle read.
        setRunning(false);
    }

    public synchronized int getAppType() {
        return appType;
    }

    private synchronized void setAppType(int appType) {
        this.appType = appType;
    }

    public synchronized void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public synchronized int getActionStatus() {
        return actionStatus;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    private synchronized void setFinished(boolean finished) {
        this.finished = finished;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private synchronized void setRunning(boolean b) {
        this.running = b;
    }

    /**
     * Attempt to close all streams.
     */
	private void closeStreams() {
		try {
			this.input.close();
		} catch(Throwable t) {
        }

		try {
			this.output.close();
		} catch(Throwable t) {
        }

		try {
			this.socket.close();
		} catch(Throwable t) {
        }
	}

	private void print(String msg) {
		System.out.println(msg);
	}

    /**
     * Process a request for a Master Switch: send the database setting
     * to the client, wait for the commit state, then tell the client
     * to commit.
     */
    private boolean performMasterSwitch() {
        // Steps: START, send 20002 and expect 10001, READY, wait for COMMIT, COMMIT_WAIT, send
        // 20003 and expect 10003, COMMITTED.
        print("performMasterSwitch client: " + getAddress() + " - start");
        DbSettings databaseSetting = settingsSource.getDatabaseSetting();

        //send the database setting to the client
        setActionStatus(ActionManager.STATE_MASTER_SWITCH_START);
        if(!sendCommandAndCheckReply(20002, databaseSetting, 10001)) {
            return false;
        }

        setActionStatus(ActionManager.STATE_MASTER_SWITCH_READY);
        print("performMasterSwitch client: " + getAddress() + " - ready - wait for commit");

        //wait for the central server action/manager to give a commit
        waitForActionStatus(ActionManager.STATE_MASTER_SWITCH_COMMIT);
        // The wait also returns when a stop is requested, so the status is checked again.
        if(getActionStatus() != ActionManager.STATE_MASTER_SWITCH_COMMIT) {
            return false;
        }

        //tell the client to commit
        setActionStatus(ActionManager.STATE_MASTER_SWITCH_COMMIT_WAIT);
        if(!sendCommandAndCheckReply(20003, null, 10003)) {
            return false;
        }

        setActionStatus(ActionManager.STATE_MASTER_SWITCH_COMMITTED);
        print("performMasterSwitch client: " + getAddress() + " - commit - done");

        // A stop requested during the switch returns false, so the loop marks this client
        // STATE_ERROR even after COMMITTED.
        return isRunning();
    }

    /**
     * This method will attempt to use the latest connection pool settings
     * to update the client.
     */
    private boolean performModifyConnectionPoolSetting() {
        try {
			PoolSettings[][] poolSets = settingsSource.getConnectionPoolSettings();

			// appType selects the pool row. A value of -1, an out-of-range value or missing
			// settings throws here and leads to STATE_ERROR.
			PoolSettings[] setting = poolSets[getAppType()];
	        MessageProtocol.sendCommand(input, output, 20006, setting, this);
            // Set only after the send succeeds. The manager counts this state as success.
            setActionStatus(ActionManager.STATE_POOL_MODIFIED);
        } catch(Exception e) {
            System.out.println("Error in performModifyConnectionPoolSetting: " + e);
            return false;
        }

        return isRunning();
    }

    /**
     * This method will attempt to use the latest database settings
     * to update the client.
     */
    private boolean performModifyDatabaseSetting() {
        try {
            MessageProtocol.sendCommand(input, output, 20005, settingsSource.getDatabaseSetting(), this);
            setActionStatus(ActionManager.STATE_DATABASE_MODIFIED);
        } catch(Exception e) {
            System.out.println("Error in performModifyDatabaseSetting: " + e);
            return false;
        }

        return isRunning();
    }

    /**
     * Send the object and command through the protocol.  Then
     * check to see if the response code equals the passed
     * successCode.
     *
     * @return true when the response code and successCode are equal.
     */
    private boolean sendCommandAndCheckReply(int cmdCode, Object cmdObj, int successCode) {
        try {
      		MessageProtocol.sendCommand(input, output, cmdCode, cmdObj, this);

            ProtocolResponse pResp = MessageProtocol.readCommand(input, output, this);

            // A missing reply or any other reply id counts as failure, the same as an exception.
            if(pResp == null || pResp.getId() != successCode) {
                return false;
            }
        } catch(Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Blocking wait until the actionStatus is the requested status.
     */
    private void waitForActionStatus(int requestedStatus) {
        // Polls about every 500 ms and also returns when a stop is requested.
        while(isRunning()) {
            sleep(150);

            if(getActionStatus() != requestedStatus) {
                sleep(350);
            } else {
                break;
            }
        }
    }

    /**
     * Sleep helper.
     *
     * @param msToSleep
     */
    private void sleep(int msToSleep) {
        try {
            Thread.currentThread().sleep(msToSleep);
        } catch(Throwable t) {
        }
    }

    /**
     * Send a heart beat message and ensure we are still able
     * to successfully send data.
     *
     * @return true if data is sent successfully.
     */
    private boolean performHeartBeatCheck() {
        try {
            MessageProtocol.sendCommand(input, output, 20004, null, this);
        } catch(Exception e) {
            System.out.println("Error in performHeartBeatCheck: " + e);
            return false;
        }

        return true;
    }

    /**
     * Run thread that manages an individual connection.  Messages are received
     * to determine basic information from clients.  All communication is
     * treated as blocking for individual client connections.
     */
    public void run() {
        try {
            // If the handshake fails, appType stays -1 and the loop is skipped, so the handler
            // finishes at once.
            setAppType(MessageProtocol.serverConnectionInit(input, output, settingsSource.getDatabaseSetting(), settingsSource.getConnectionPoolSettings(), this));
        }
        catch (Exception e) {
            System.out.println("Error in serveConnectionInit: " + e);
            setRunning(false);
        }

        while (isRunning()) {
            try {
                // Work happens only when this read times out. A header that arrives is read and
                // nothing is done with it.
                MessageProtocol.readCommandHeader(input);
            } catch(InterruptedIOException iioe) {
                if(getActionStatus() == ActionManager.STATE_MASTER_SWITCH_REQUESTED) { //master switch..big job
                    if(!performMasterSwitch()) {
                        setActionStatus(ActionManager.STATE_ERROR);
                    }
                } else if (getActionStatus() == ActionManager.STATE_DATABASE_MODIFY) {
                    if(!performModifyDatabaseSetting()) {
                        setActionStatus(ActionManager.STATE_ERROR);
                    }
                } else if (getActionStatus() == ActionManager.STATE_POOL_MODIFY) {
                    if(!performModifyConnectionPoolSetting()) {
                        setActionStatus(ActionManager.STATE_ERROR);
                    }
                } else if(getActionStatus() == ActionManager.STATE_NORMAL) { //just send a heartbeat
                    if(!performHeartBeatCheck()) { //ensure still working fine
                        setActionStatus(ActionManager.STATE_ERROR);
                    }
                }

                // Any failed action ends this connection; a handler is never reused after
                // STATE_ERROR.
                if(getActionStatus() == ActionManager.STATE_ERROR) {
                    requestStop();
                }
            } catch(Exception e) {
                requestStop();
                setActionStatus(ActionManager.STATE_ERROR);
            }
        }

        // Marked finished before the streams close. ConnectionManager removes finished handlers,
        // and the manager's waits skip them.
        setFinished(true);
        closeStreams();
    }

}
