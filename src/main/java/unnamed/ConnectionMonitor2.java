package unnamed;

/**
 * A class for determining when the server is up or down.
 *
 */
public class ConnectionMonitor2 implements Runnable
{

    // Connection status variable
    private boolean connected = false;

    private boolean overridden = false;

    private boolean running = false;

    // Signal object, used to signal the monitor thread about changes
    private Signal sleeper = null;

    // Service availability listener
    private OfflineListener listener = null;

    // Connection failure counter
    private int failCount = 0;

    /**
     * Static, so this state and checkCount are shared by every ConnectionMonitor2 instance.
     */
    private static boolean lastConnected = false;

    private static int checkCount = 0;

    /**
     * Class constructor
     */
    public ConnectionMonitor2()
    {
        // Initialize the connected flag
        connected = false;

        // Set before the thread starts so run sees true on its first check.
        running = true;

        // Create the sleeper object
        sleeper = new Signal();

        // Start the connection monitor thread
        new Thread(this, "ConnectionMonitor").start();
    }

    /**
     * Set the offline listener, to be notified when the server goes offline,
     * or returns from offline status
     */
    public synchronized void setListener(OfflineListener listener)
    {
        this.listener = listener;
    }

    /**
     * Set the connected flag, notifies the listener if the status changed.
     *
     * @param conn boolean
     */
    private synchronized void setConnected(boolean conn)
    {
        // The listener fires only on an actual change of state, never on repeated reports of the
        // same state.
        if(connected == conn) return;

        connected = conn;

        if(listener != null)
            listener.trigger();
    }

    /**
     * Return the connection status
     *
     * @return boolean
     */
    public synchronized boolean isConnected()
    {
        return connected;
    }

    /**
     * Check if the connection is simulating offline status
     */
    private synchronized boolean isOverridden()
    {
        return overridden;
    }

    /**
     * Set a flag to override the server status detection and simulate server
     * offline mode
     */
    public synchronized void setOverridden(boolean val)
    {
        overridden = val;

        // Overriding forces offline at once; clearing it does not restore online, which waits for
        // the next successful check.
        if(overridden)
            setConnected(false);
    }

    /**
     * Stop the detection thread
     */
    public void stop()
    {
        // running is not volatile or synchronized, so the thread may not see the change at once;
        // the signals wake it from its wait.
        running = false;

        sleeper.signal();
        sleeper.signal();
        sleeper.signal();
    }

    /**
     * Thread method that periodically polls for the device availability
     * unless the status is overridden
     */
    public void run()
    {
        System.out.println("CacheConnectionMonitor: Start");
        while(running)
        {

            try
            {
                // The device is polled about every 3.9 seconds; a signal from stop cuts the wait
                // short.
                sleeper.awaitTimeout(3888L);

                // Check if the status is overidden, if not check the status
                if(isOverridden() == false)
                {
                    checkConnection();
                }

                checkCount++;

                boolean current = isConnected();

                // Records the current state whenever it changes or after 100 checks, and resets
                // the counter each time.
                if(checkCount >= 100 || current != lastConnected)
                {
                    checkCount = 0;
                    lastConnected = current;
                }
        }catch(Throwable t)
            {
                System.out.println( "Error ConnectionMonitor for cache: " + t);
                t.printStackTrace();
            }
        }

        System.out.println("CacheConnectionMonitor: End");
    }

    /**
     * Check whether the device is connected, going offline only after
     * repeated failures
     *
     */
    private void checkConnection()
    {
        // Check if the device is still connected        
        if(DeviceManager2.getInstance().isConnected())
        {
            failCount = 0;
            // One success brings the state back online and clears the failure count.
            setConnected(true);
        }
        else if(failCount > 10)
            setConnected(false);
        else failCount++;

    }
}
