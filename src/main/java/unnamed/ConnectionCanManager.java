/*
 * Keeps a process-wide list of ConnectionCan objects keyed by id, plus a background thread that
 * reports traffic and discards cans that stay empty. Callers obtain a can through getOrCreateCan
 * or getCan, which search the list and create and configure a new can on a miss. The monitor
 * thread wakes about every 888 ms, prints a report at most every two minutes, checks for idle cans
 * every six seconds, and removes any can empty for more than 18 seconds. Methods that read or
 * change the list synchronize on the manager and then call into cans, which take their own locks.
 */
package unnamed;

import java.util.Vector;

/*
    ConnectionCanManager --> ConnectionCan



                            +-------------------------------------+
                            | ConnectionCanManager                |
                            |-------------------------------------|
   HandlerHandler---------->| ConnectionCan --> ConnectionCan     |  (CanID's of same value share the same object - belong to same CAN pool)
   HandlerHandler-------+   | ConnectionCan                       |  (CanID's are unique)
                        |   | ConnectionCan                       |
                        |   +-------------------------------------+
                        |
   HandlerHandler---+---+
                    |   |
                    |   |
   HandlerHandler---+   |       +------------------------------------Vectors -- registered active Handlers
                        |       |    ConnectionHandler      ConnectionHandler ConnectionHandler
                        |       |    =============================================================

*/


public class ConnectionCanManager implements Runnable
{
    /**
     * Created by start10 and set to null by stop, so lookups work only between the two calls.
     */
    private Vector           connections = null;

    private final static int DEFAULT_MAX_CONNECTIONS = 1024;

    /**
     * Milliseconds between idle checks.
     */
    private static final int CHECK_INTERVAL = 6000;
    private static final int REPORT_INTERVAL = 2 * 60 * 1000;
    /**
     * Public static switch, read by the monitor thread each time a report is due.
     */
    public  static boolean   reportEnabled = true;

    private boolean          running = false;


    private static ConnectionCanManager instance = null;

    /**
     * When false, getOrCreateCan returns null for any negative id instead of a can.
     */
    private boolean  allowNegativeIds = false;
    

    /**
     * The first call creates the instance and starts its monitor thread and list; later calls
     * return the same object.
     */
    public static ConnectionCanManager getInstance(){

        if (instance == null){
            instance = new ConnectionCanManager();
            instance.start10();
        }        
        return instance;
    }


    public synchronized Vector getConnections()
    {
        // Shallow copy taken under the lock. Callers can iterate it while cans are added or
        // removed, but the can objects themselves are shared.
        Vector copy = new Vector(connections.size());
        for (int i=0; i< connections.size(); i++)
        {
            copy.addElement(connections.elementAt(i));
        }
        return copy;
    }

    public void setAllowNegativeIds(boolean allowNegativeIds)
    {
        this.allowNegativeIds = allowNegativeIds;
    }




    /**
     * Calls stop first, which empties and drops any existing list, then starts a monitor thread
     * and allocates an empty list.
     */
    public void start10()
    {
        stop();
        running = true;

        Thread monitor = new Thread(this, "ConnectionCanManager");
        monitor.start();

        // poll is the assumption that less cans are needed
        this.connections = new Vector(8, 8);
    }


    public void stop()
    {
        // Clearing running ends the monitor loop after its current sleep. Each can has its
        // connections removed before the list is dropped.
        running = false;

        if (connections != null)
        {
            for (int i=0; i< connections.size(); i++)
            {
                ((ConnectionCan)connections.elementAt(i)).removeAllConnections();
            }
            connections.removeAllElements();
            connections = null;
        }
    }


    public ConnectionCan getCan(int canId) throws Exception
    {
        // The capacity of 1024 matters only when the can does not exist yet.
        return getOrCreateCan(canId, DEFAULT_MAX_CONNECTIONS);
    }


    /**
     * An existing can is returned as found, whatever capacity is passed now. If configure throws,
     * the exception propagates and nothing is added to the list.
     */
    public synchronized ConnectionCan getOrCreateCan(int canId, int maxConnectionNumber) throws Exception
    {
        ConnectionCan can = null;
        
        // Example: with the default setting, id -5 gives null; after setAllowNegativeIds(true),
        // the same id gets its own can.
        if(!allowNegativeIds && canId < 0) {
            return null;
        }

        for (int i=0; i< connections.size(); i++)
        {
            ConnectionCan one = (ConnectionCan)connections.elementAt(i);
            if(one.getCanId() == canId)
            {
                can =  one;
                break;
            }
        }

        if (can == null)
        {
            can = new ConnectionCan();
            can.configure(canId, maxConnectionNumber);

            connections.addElement(can);
        }

        return can;
    }


    public void run()
    {
        long timestamp1 = System.currentTimeMillis();
        long timestamp2 = timestamp1;
        
        // Each timer is reset only when its action ran, so the report runs roughly every 120 s and
        // the idle check roughly every 6 s. Each can start up to one sleep late.
        while (running)
        {
            try
            {
                // check and see if we have received any information for our display
                if (System.currentTimeMillis() -  timestamp1 > REPORT_INTERVAL)
                {
                    if (reportEnabled) printReport();
                    timestamp1 = System.currentTimeMillis();
                }


                if (System.currentTimeMillis() - timestamp2 > CHECK_INTERVAL)
                {
                    removeStaleCans();
                    timestamp2 = System.currentTimeMillis();
                }

                // set the time before we check again
                Thread.sleep(888);
            }
            catch(Exception ex)
            {
                // The exception is printed and the loop continues, so a failure does not stop
                // later reports or cleanup.
                System.out.println("Error in ConnectionCanManager monitor thread: " + ex);
                ex.printStackTrace();
            }
        } //while
    }



    /**
     * Gathers lifetime stats for every can first, and prints nothing when every connection shows
     * zero bytes in both directions. Each element of canList is a vector whose first entry is the
     * can and whose remaining entries are its ChannelState2 records, so one.size()-1 is the
     * connection count.
     */
    private synchronized void printReport()
    {
        String report = null;

        Vector canList = null;
        Vector one = null;
        ChannelState2 c = null;
        ConnectionCan can = null;

        long totalSent = 0;
        long totalReceived = 0;

        boolean hasContent = false;

        long bytesSentPerPacket = 0;
        long bytesReceivedPerPacket = 0;

        // -- code to check the number of connections and make sure there is activity
        for (int i=0; i< connections.size(); i++)
        {
            can = ConnectionCan.class.cast(connections.elementAt(i));
            Vector stats = can.getReceiveStats();

            one = new Vector(stats.size() + 1);
            one.addElement(can);

            for (int j=0; j< stats.size(); j++)
            {
                // check to see if there is anything to report
                c = ChannelState2.class.cast(stats.elementAt(j));
                one.addElement(c);

                if (!hasContent &&
                    (c.bytesSent > 0 || c.bytesReceived > 0))
                {
                    hasContent = true;
                }
            }

            if (canList == null)
            {
                canList = new Vector();
            }

            canList.addElement(one);
        } //for

        // Also covers an empty list: canList then stays null and is never read.
        if (!hasContent) return;


        report = "Can Manager Connection Display";
        System.out.println(report);
        report = "Total Number of Cans: " + connections.size();
        System.out.println(report);

        one = null;
        c = null;
        can = null;

        for (int i=0; i< canList.size(); i++)
        {
            one = Vector.class.cast(canList.elementAt(i));
            for (int j=0; j< one.size(); j++)
            {
                if (j==0)
                {
                    can = ConnectionCan.class.cast(one.elementAt(j));
                     report = "  -- CanID: "     + can.getCanId() +
                              "    num of Conns: " + Integer.toString(one.size()-1);
                    System.out.println(report);
                }
                else
                {
                    c = ChannelState2.class.cast(one.elementAt(j));
                    // Per-packet rates divide bytes by the packet count that getStatistics scaled
                    // down by 1000, and show 0 when that count is 0; e.g. 5000 bytes over a count
                    // of 2 prints 2500.
                    bytesSentPerPacket = (c.packetsSent <= 0 ? 0 : c.bytesSent/c.packetsSent);

                    bytesReceivedPerPacket = (c.packetsReceived <= 0 ? 0 : c.bytesReceived/c.packetsReceived);

                    /* Received(bytesSent) -> Sent(bytesReceived)*/
                    report = "      -- ConnIDs: "  + c.recvWindow + " rTot:" + c.bytesSent +    " rRte:" + bytesSentPerPacket +
                                                   " sTot:" + c.bytesReceived + " sRte:" + bytesReceivedPerPacket +
                                                   (c.sendWindow == 4?" - O":""); // Over Subscribed
                    System.out.println(report);

                    // rTot comes from the read counter and sTot from the write counter, so
                    // bytesSent adds to the received total and bytesReceived adds to the sent
                    // total.
                    totalReceived += c.bytesSent;
                    totalSent += c.bytesReceived;
                }
            } //for
        } // for

        report = "  Tot Rec:" + totalReceived + "  TotSend:" + totalSent;
        System.out.println(report);        
    } // printReport


    /**
     * A can with any handler has its idle mark cleared. An empty can is stamped the first time it
     * is seen empty and removed once more than 18000 ms have passed since then. With checks just
     * over six seconds apart, an empty can is normally dropped on the third check after it was
     * stamped.
     */
    private synchronized void removeStaleCans()
    {
        ConnectionCan one = null;

        // remove the one that has no roots       
        for (int i=0; i< connections.size(); i++)
        {
            one = ConnectionCan.class.cast(connections.elementAt(i));
            if (one.countConnections() > 0)
            {
                // set it to -1
                one.idleSince = -1;
            }
            else if (one.idleSince == -1)
            {
                // only set if not set
                one.idleSince = System.currentTimeMillis();
            }

            // a can idle for more than 18 seconds is removed
            if (one.idleSince != -1 &&
                System.currentTimeMillis() - one.idleSince > 18000)
            {
                one.removeAllConnections();

                // remove the one
                connections.removeElementAt(i);
                // Stepping back one compensates for removeElementAt shifting later cans down, so
                // the can now at index i is still checked.
                i -= 1;

                System.out.println("REMOVE REMOVE REMOVE ()()()() ==> CONNECTION CAN: " + one.getCanId());
            }
        }        
    }

}
