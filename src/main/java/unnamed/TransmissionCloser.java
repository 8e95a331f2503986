package unnamed;

import java.util.Vector;

/** 
 * Transmission Closer coordinates the shutdown of individual transmissions.
 * Registered transmissions that are marked closed are sent a close request 
 * at regular intervals until they are deregistered. If their transport shows 
 * no activity for CLOSE_TIMEOUT_MS they are closed directly.
 */
public class TransmissionCloser implements Runnable
{
    private Vector entries = null;
    private static TransmissionCloser instance = null;
    /**
     * 300000 ms is five minutes without transport activity before a closing transmission is forced
     * closed.
     */
    public static final int CLOSE_TIMEOUT_MS = 300000; // 5 Min Timeout to shut this puppie down
    private boolean running = false;
    private Signal waiter = null;
    public static boolean debug = false;

    public TransmissionCloser()
    {
        entries = new Vector(32, 32);
        waiter = new Signal();

        running = true;
        // The worker thread starts in the constructor, so each instance runs its own loop until
        // shutdown.
        new Thread(this).start();
    }

    /**
     * Not synchronized; two threads calling it at once can create two closers.
     */
    public static void start()
    {
        if(instance==null)
            instance = new TransmissionCloser();
    }

    public static void stop()
    {
        if(instance==null)
            return;
        instance.shutdown();
        // Cleared after shutdown, so a later start builds a new instance and thread.
        instance = null;
    }

    /** 
     * Gets the running closer instance, or null if none is started.  
     */
    public static TransmissionCloser getInstance() 
    {
        return instance;
    }

    /**
     * Stops the closer thread. 
     */
    public void shutdown() 
    {
        setRunning(false);
        // Repeated signals make sure a waiter already blocked in awaitTimeout wakes and sees
        // running false.
        waiter.signal();
        waiter.signal();
        waiter.signal();
    }

    private synchronized boolean isRunning() {return running;}
    private synchronized void setRunning(boolean val)
    {
        running = val;
    }
    
    /**
     * Adds a transmission unless one with the same id and kind 
     * is already registered.
     */
    public synchronized void addTransmission(Transmission val)
    {
        // don't add the same entry twice
        Transmission se = null;
        for(int i=0;i<entries.size();i++)
        {
            se = (Transmission)entries.elementAt(i);
            // Transmissions count as equal when transport id and kind match; the first one
            // registered wins.
            if( (se.getTransportId()==val.getTransportId())
                    &&(se.getTransportKind()==val.getTransportKind()) )
                return;
        }
        
        entries.addElement(val);
    }

    /**
     * Removes the transmission with this id and kind.
     */
    public synchronized void removeTransmission(long id, int kind)
    {
        Transmission se = null;
        for(int i=0; i < entries.size(); i++)
        {
            se = (Transmission)entries.elementAt(i);
            if( (se.getTransportId()==id)
             && (se.getTransportKind()==kind) )
            {
                entries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Deregisters and removes all closed transmissions with this id and kind. 
     */
    public synchronized void closePending(long id, int kind)
    {
        Transmission se = null;
        for(int index=0;index<entries.size();index++)
        {
            se = (Transmission)entries.elementAt(index);
            if((se.getTransportId()==id)&&(se.getTransportKind()==kind))
            {
                if(se.isClosed()) 
                {
                    // found a transmission that was pending close - deregister 
                    System.out.println("closeInternalAllPendingCloseProcess !!!: " 
                        + id + ":" + kind);
                    se.deregister();
                    entries.removeElementAt(index);
                    // Steps back one because removeElementAt shifts the next entry into this slot.
                    index--; // entry gone - catch next
                }
            }
        }
    }
    
    /**
     * Deregisters and removes the first transmission with this id and kind 
     * whose pending id (markedOnly) or close sequence matches pseudoId.
     */
    public synchronized void closeTransmission(long id, int kind, int pseudoId, boolean markedOnly)
    {
        System.out.println("closeInternal: " + id + ":" + kind + ":" + pseudoId + ":" + markedOnly);
        Transmission se = null;
        for(int index=0;index<entries.size();index++)
        {
            se = (Transmission)entries.elementAt(index);
            if((se.getTransportId()==id)&&(se.getTransportKind()==kind))
            {
                if(markedOnly)
                { 
                    // markedOnly matches on the receive side's pending id, otherwise on the close
                    // sequence.
                    if(se.getPending()!=pseudoId) 
                        continue;
                }
                else
                {
                    if(se.getSequence()!=pseudoId) 
                        continue;
                }

                // this is the correct tx, deregister               
                se.deregister();
                entries.removeElementAt(index);
                return;
            }
        }
    }

    private synchronized void logAll()
    {
        if(debug==false)
            return;
        Transmission te = null;
        for(int i=0;i<entries.size();i++)
        {
            te = (Transmission)entries.elementAt(i);
            System.out.println("TransmissionCloserManager, tx: " 
                + te.getTransportId() + ":"
                + te.getTransportKind() + ":"
                + te.getPending() + ":"
                + te.getTransport().getLastActivity() + ":"
                + te.isClosed());
        }        
    }
    
    /**
     * Copies closed entries under the lock so processClosing can send packets without holding it.
     */
    private synchronized Transmission[] getClosing()
    {
        Transmission te = null;
        Vector transmissions = null;
        for(int i=0;i<entries.size();i++)
        {
            te = (Transmission)entries.elementAt(i);
            if(te.isClosed())
            {
                if(transmissions==null)
                    transmissions = new Vector();
                transmissions.addElement(te);
            }
        }
        // Null, not an empty array, means nothing is closing.
        if(transmissions==null)
            return null;
        Transmission[] txlist = new Transmission[transmissions.size()];
        for(int i=0;i<txlist.length;i++)
            txlist[i] = (Transmission)transmissions.elementAt(i);
        return txlist;
    }
    
    private void processClosing()
    {
        // get transmissions marked closed
        Transmission[] transmissions = getClosing();
        if(transmissions==null)
            return;

        // loop and send close requests
        Packet pkt = null;
        for(int i=0;i<transmissions.length;i++)
        {
            // Inactivity is measured from the transport's last activity, not from when the close
            // was marked.
            if((System.currentTimeMillis()
            - transmissions[i].getTransport().getLastActivity())
            > CLOSE_TIMEOUT_MS)
            {
                // no activity for too long, just close
                closeTransmission(transmissions[i].getTransportId(), 
                    transmissions[i].getTransportKind(), 
                    transmissions[i].getSequence(), false); // full close
            }
            else
            {
                // send request to close
                pkt = new Packet(new byte[0], 
                    transmissions[i].getSequence(),-1,-1,-1,
                    Packet.TYPE_CONTROL_A);
                try
                {
                    transmissions[i].getTransport().send(pkt);
                }
                catch(Throwable t)
                {
                    // just in case transport is dead.. 
                    // will be closed shortly anyway..
                }
                System.out.println("tx close process, send close request: "
                + transmissions[i].getTransportId() + ":"
                + transmissions[i].getPending());
            }
        }
    }

    /** 
     * Transmission closer has work to do - trigger its processing immediately! 
     */
    public void wake() 
    {
        waiter.signal();
    }
    
    /** 
     * Processes closing transmissions every two seconds or when woken. 
     */
    public void run()
    {
        while(isRunning())
        {
            try
            {
                // Wakes every 2000 ms or sooner on wake(); a spurious or shutdown signal just runs
                // one more pass.
                waiter.awaitTimeout(2000L);
                processClosing(); 
                logAll();
            }
            catch(Throwable t)
            {
                // Errors are only logged so the loop keeps running until shutdown.
                t.printStackTrace(); // don't die..
            }
        }
    }
}
