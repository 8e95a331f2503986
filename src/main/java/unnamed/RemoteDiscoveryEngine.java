/*
 * Keeps a list of per-connection device records and periodically sends this side's device list to
 * connections whose records are out of date. Work arrives on two paths: timed run() ticks, paced
 * by an IntervalSelector whose waits grow while nothing changes, and values queued on an
 * ObjectDispenser that reach receiveData through the listener registered in init. init must run
 * before the other methods because it creates the connection list, the pool and the scheduler. The
 * connection list is guarded by the engine's monitor, and sendState carries each send's outcome
 * from sendDeviceInfo back to run.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

public class RemoteDiscoveryEngine implements Runnable, RemoteServiceHandler, DataReceiver {

    /**
     * Holds MonitorRecord entries, one per pair of connection id (pendingId) and device id
     * (startTime); a startTime of Long.MIN_VALUE marks a connection known only from the registry.
     */
    private Vector connections = null;
    /**
     * Compared with each record's count2 to pick the connections that need an update; init raises
     * it to 1.
     */
    private long generation = 0;
    private LabClient client = null;
    private boolean enabled = false;
    private PoolTask task = null;
    /**
     * Supplies the current wait; its final slot, -1, makes run() finish the timed task.
     */
    private IntervalSelector scheduler = null;
    private ObjectDispenser threadPool = null;
    /**
     * Fifty minutes, 3,000,000 ms, after which the records of a deactivated connection are
     * dropped.
     */
    private static final int OFFLINE_TIMEOUT_MS = (50 * 60 * 1000);
    private long instanceId = -1;
    private long startTime = System.currentTimeMillis();
    private long runCount = 0;
    /**
     * Remembers the arguments, time and outcome of the last sendDeviceInfo so run() can choose
     * whether to reset or advance the scheduler.
     */
    private DeviceInfoState sendState = new DeviceInfoState();

    public RemoteDiscoveryEngine() {
    }

    public void setClient(LabClient client) {
        this.client = client;
        this.client.addInstructionListener(this);
    }

    public boolean isClientReady() {
        if (client == null) {
            return false;
        } else {
            return client.isEnabled();
        }
    }

    public boolean isConfirmation(DataPacket3 packet) {
        return false;
    }

    public boolean executeInstruction(DataPacket3 packet) {
        System.out.println("No instructions should ever get here...");
        return true;
    }

    /**
     * The commport value is used as a connection id: levels -13 and -12 mark that connection's
     * records active and restart or refresh the timed task, -14 marks them inactive, and 1 marks
     * every record inactive; other levels are ignored.
     */
    public void onEvent(int level, int commport, int baudrate, int databits) {

        if (level == -13 || level == -12) {
            setConnectionActive(commport, true);
            refreshTask();
        } else if (level == -14) {
            setConnectionActive(commport, false);
        } else if (level == 1) {
            setAllActive(false);
        }
    }

    private synchronized PoolTask getTask() {
        return task;
    }

    private synchronized void setTask(PoolTask task) {
        this.task = task;
    }

    /**
     * A missing or finished task is replaced by a new one that starts at the first slot, 2500,
     * after a reset; a running task that is not paused is refreshed, and a paused one is left
     * alone. Needs init to have created scheduler.
     */
    public void refreshTask() {
        PoolTask task = getTask();
        if (task != null) {
            if (task.isDone()) {
                scheduler.reset();
                setTask(TimedBuffer.getInstance().add("GENERAL_SERVICE_THREAD_POOL_M100", this, scheduler.current()));
            } else {
                if (task.isPaused() == false) {
                    task.refresh();
                }
            }

        } else {
            scheduler.reset();
            setTask(TimedBuffer.getInstance().add("GENERAL_SERVICE_THREAD_POOL_M100", this, scheduler.current()));
        }
    }

    /**
     * Without a client, this getter and getUnitId report -1 and getRegistry reports null.
     */
    public int getServerPort() {
        if (client != null) {
            return client.lastArg2;
        } else {
            return -1;
        }
    }

    public RegistryType getRegistry() {
        if (client == null) {
            return null;
        } else {
            return client.registry;
        }
    }

    public int getUnitId() {
        if (client != null) {
            return client.lastCommand;
        } else {
            return -1;
        }
    }//EO public int getUnitId ()

    /**
     * Any failure is logged and rethrown as a plain Exception that drops the cause.
     */
    public void init(long instanceId) throws Exception {

        try {
            this.instanceId = instanceId;
            threadPool = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
            threadPool.addListener(this);
            this.connections = new Vector(5, 5);
            incrementGeneration();

            if (isEnabled() == false) {
                setEnabled(true);
            }

            // Slots step up from 2500 to 8001; advancing past 8001 reaches -1, where advance
            // stays, so run() finishes the task until refreshTask starts a new one.
            scheduler = new IntervalSelector(new int[] {
                    2500, 2501, 2502, 2503, 4000, 4001, 4002, 4003, 8000, 8001, -1
                }
            );
            refreshTask();

        } catch (Exception e) {
            System.out.println("Error in init of RemoteDiscoveryEngine");
            throw new Exception("Error in init of RemoteDiscoveryEngine");
        }

    }//EO public void init ( long instanceId ) throws Exception


    public long getInstanceId() {
        return instanceId;
    }

    /**
     * Sets count2 on every record of connection id; a value equal to the current generation takes
     * that connection out of getConnectionIdsToUpdate.
     */
    public synchronized void setDeviceValue(long id, long value) {

        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);
            if (ct.pendingId == id) {
                ct.count2 = value;
            }
        }

    }

    public void postRequest(long id) {
        threadPool.addObject(new Long(id));
    }

    /**
     * Fetches the device entries held for connection id under this instanceId, rewrites that
     * connection's records to match, then queues a remote device refresh. With no entries, a
     * single marker id, one above Long.MIN_VALUE, stands for no devices, with null end times and
     * labels.
     */
    private void processRequest(long id) {

        DeviceManager2 devManager = DeviceManager2.getInstance();
        long[] deviceIds = devManager.getEntryIdsFor(id, instanceId);

        if (deviceIds == null) {
            applyDeviceStates(id, new long[] {
                    -9223372036854775807L
                }
                    , null, null);
        } else {
            applyDeviceStates(id, deviceIds, devManager.resetIds(deviceIds), devManager.describeDevices(deviceIds));
        }

        postUpdate();
    }

    /**
     * The first pass drops records of this id whose device id is not in deviceIds, and cnt steps
     * back after a removal so the element shifted into that slot is still checked. Example:
     * records (5, 7) and (5, 9) with deviceIds {9, 11} leave (5, 9); the second pass then adds (5,
     * 11) and sets label, end time and enabled on both. endTimes and labels must be at least as
     * long as deviceIds unless the marker is passed.
     */
    private synchronized void applyDeviceStates(long id, long[] deviceIds, long[] endTimes, String[] labels) {

        int c = 0;
        boolean matched = false;

        for (int cnt = 0; cnt < connections.size(); ++cnt) {
            matched = false;

            MonitorRecord ct = ((MonitorRecord) connections.elementAt(cnt));
            if (ct.pendingId == id) {
                for (c = 0; c < deviceIds.length; ++c) {
                    if (ct.startTime == deviceIds[c]) {
                        matched = true;
                        break;
                    }
                }
            } else {
                // entries of other connections are kept
                matched = true;
            }

            if (matched == false) {
                connections.removeElementAt(cnt);
                --cnt;
            }

        }

        // The marker list yields one record labelled NONE, which getConnections leaves out.
        if (deviceIds[0] == -9223372036854775807L) {
            addConnection(id, -9223372036854775807L);
            TaskStats ct = findConnection(id, -9223372036854775807L);
            ct.label = "NONE";
            ct.endTime = -9223372036854775807L;
            ct.enabled = true;

        } else {
            for (c = 0; c < deviceIds.length; ++c) {
                addConnection(id, deviceIds[c]);
                TaskStats ct = findConnection(id, deviceIds[c]);
                ct.label = labels[c];
                ct.endTime = endTimes[c];
                ct.enabled = true;

            }
        }

    }//EO private synchronized void applyDeviceStates ( ... )

    /**
     * A count2 of 0 differs from any generation, which stays at 1 or above, so the next run()
     * sends to this connection again; refreshTask makes sure a task exists to run it.
     */
    public synchronized void resetDeviceValue(long id) {

        boolean anyReset = false;
        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);
            if (ct.pendingId == id) {
                ct.count2 = 0;
                anyReset = true;
            }//EO if

        }//EO for i

        if (anyReset) {
            refreshTask();
        }

    }//EO public synchronized void resetDeviceValue(long id)

    /**
     * Restarts the scan after each removal until a full pass finds no record for id.
     */
    private synchronized void removeConnection(long id) {
        boolean found = true;

        while (found) {
            found = false;

            for (int i = 0; i < connections.size(); ++i) {
                if (((MonitorRecord) connections.elementAt(i)).pendingId == id) {
                    found = true;
                    connections.removeElementAt(i);
                    break;
                }//EO if
            }//EO for i
        }//EO while
    }//EO private synchronized void removeConnection(long id)

    private synchronized boolean hasConnection(long id) {

        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);

            if (ct.pendingId == id) {
                return true;
            }
        }

        return false;

    }

    /**
     * Does nothing when the (id, deviceId) pair exists, so callers can follow it with
     * findConnection and get a record. New records take limit from client.lastArg2, so client must
     * be set.
     */
    private synchronized void addConnection(long id, long deviceId) {

        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);
            if (ct.startTime == deviceId && ct.pendingId == id) {
                return;
            }
        }

        MonitorRecord ct = new MonitorRecord();
        ct.startTime = deviceId;
        ct.pendingId = id;
        ct.limit = client.lastArg2;
        connections.addElement(ct);

    }

    /**
     * Copies records into new TaskStats, skipping registry placeholders (Long.MIN_VALUE) and the
     * no-device marker; count carries the connection id cut to an int. Returns null rather than an
     * empty array.
     */
    public synchronized TaskStats[] getConnections() {
        if (connections == null) {
            return null;
        }

        if (connections.size() <= 0) {
            return null;
        }

        TaskStats record = null;
        MonitorRecord ct = null;

        Vector temp = new Vector(5, 5);

        for (int i = 0; i < connections.size(); ++i) {
            ct = (MonitorRecord) connections.elementAt(i);

            if (ct.startTime != Long.MIN_VALUE && ct.startTime != -9223372036854775807L) {
                record = new TaskStats();
                record.startTime = ct.startTime;
                record.endTime = ct.endTime;
                record.label = ct.label;
                record.enabled = ct.enabled;
                record.count = (int) ct.pendingId;
                record.limit = ct.limit;
                temp.addElement(record);
            }

        }

        if (temp.size() > 0) {
            TaskStats[] deviceRecords = null;
            deviceRecords = new TaskStats[temp.size()];
            for (int i = 0; i < deviceRecords.length; ++i) {
                deviceRecords[i] = (TaskStats) temp.elementAt(i);
            }
            return deviceRecords;

        } else {
            return null;
        }

    }//EO public synchronized TaskStats[] getConnections()        

    /**
     * Matches the given id against device ids (startTime), not connection ids, and needs at least
     * one enabled record.
     */
    public synchronized boolean isActive(long id) {
        for (int i = 0; i < connections.size(); ++i) {
            TaskStats ct = (MonitorRecord) connections.elementAt(i);
            if (ct.startTime == id && ct.enabled) {
                return true;
            }
        }

        return false;
    }

    private synchronized MonitorRecord findConnection(long id, long deviceId) {

        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = ((MonitorRecord) connections.elementAt(i));
            if (ct.pendingId == id && ct.startTime == deviceId) {
                return ct;
            }//EO if
        }//EO for i

        return null;
    }//EO private synchronized MonitorRecord findConnection ( long id, long deviceId )

    /**
     * Wraps back to 1, not 0, so generation stays above the 0 that resetDeviceValue writes into
     * count2.
     */
    public synchronized void incrementGeneration() {

        ++generation;

        if (generation > 9223372036853775807L) {
            generation = 1;
        }

    }

    private synchronized long getGeneration() {
        return generation;
    }

    /**
     * Disabling first makes any later run() return at once; the task and pool are then finished if
     * they exist.
     */
    public void stop() {
        setEnabled(false);
        PoolTask task = getTask();
        if (task != null) {
            task.finish();
        }

        if (threadPool != null) {
            threadPool.stop();
        }
    }

    private boolean isEnabled() {
        return enabled;
    }

   private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Adds a placeholder record, device id Long.MIN_VALUE, for each registry connection id that
     * has no record yet, so getConnectionIdsToUpdate and getUndefinedConnections can see it. Uses
     * the first column of each pair from toPairArray, and errors are only logged.
     */
    private void checkRegistry() {
        
        try {
            if (client == null) {
                 return;
            }
           
            int c = client.registry.size();
 
            int[][] regs = client.registry.toPairArray();
            
            for (int i = 0 ; i < c ; ++i){
                if (hasConnection (regs[i][0]) == false){
                    addConnection (regs[i][0], Long.MIN_VALUE);
                }
            }
             
        } catch (Exception e){
            System.out.println("Error in checkRegistryForNewConnectionIDs (RemoteDiscoveryEngine): "+e);
        }
        
          
    }//EO private void checkRegistry()
      
    /**
     * Walks the registry ids in order and lists each id once if any of its records has a count2
     * different from generation. Example: with generation 1 and records (4, count2 0) and (4,
     * count2 1), id 4 is listed once; if both records had count2 1 the result would be null. Also
     * returns null for no client, an empty registry or an error.
     */
    private synchronized long[] getConnectionIdsToUpdate (long generation) {
     
        try {
            if (client == null) return null;

            int c = client.registry.size();
            int[][] regs = client.registry.toPairArray();
            if (c == 0) return null;

            LongVector vc = new LongVector(5,5);
            for (int i = 0 ; i < c ; ++i) {
                for (int j = 0 ; j < connections.size () ; ++j){

                    MonitorRecord ct = ((MonitorRecord) connections.elementAt (j));
                    if (ct.pendingId == regs[i][0] && ct.count2 != generation) {
                        vc.addElement(new Long (ct.pendingId));
                        break;
                    }//EO if matched

                }//EO for j

            }//EO for i

            if (vc.size () == 0) {
                return null;
            } else {
                return vc.toLongArray();
            }
        }//EO try
        catch (Exception e){
           System.out.println("Error in getConnectionIDsToUpdate (RemoteDiscoveryEngine): "+e);
       }

       return null;
    }//EO private synchronized long[] getConnectionIdsToUpdate (long generation)
    
    /**
     * Keeps, in input order, the ids that still have a registry placeholder record; returns null
     * when there are none or on an error.
     */
    private synchronized long[] getUndefinedConnections (long[] connectionIds) {

        try {
            LongVector vc = new LongVector(5, 5);
            for (int i = 0; i < connectionIds.length; ++i) {

                for (int j = 0; j < connections.size(); ++j) {
                    MonitorRecord ct = ((MonitorRecord) connections.elementAt(j));
                    if (ct.pendingId == connectionIds[i]
                            && ct.startTime == Long.MIN_VALUE) {

                        vc.addElement(new Long(ct.pendingId));

                        break;
                    }//EO if matched
                }//EO for j
            }//EO for i
            if (vc.size() == 0) {
                return null;
            } else {
                return vc.toLongArray();
            }

        }//EO try
        catch (Exception e){
           System.out.println("Error in getUndefinedConnectionInfo (RemoteDiscoveryEngine): "+e);
       }

       return null;
    }//EO private synchronized long[] getUndefinedConnections (long[] connectionIds)    

    /**
     * Builds one request carrying generation, client.lastCommand, the local device ids, their
     * reset ids, their labels and the placeholder connection ids, and sends it as a packet
     * addressed to connectionIds. With no local devices, each array is the single marker or NONE.
     */
    private void sendDeviceInfo(long[] connectionIds, long generation) {

        try {

            if (client == null) {
                 return;
            }

            DeviceManager2 devManager = DeviceManager2.getInstance();

            long[] deviceIds = devManager.getDeviceIds();
            long[] deviceIds2 = null;

            String[] labels = null;
            if (deviceIds == null) {
                deviceIds = new long[] {
                        -9223372036854775807L
                    }
                        ;
                deviceIds2 = new long[] {
                        -9223372036854775807L
                    }
                        ;

                labels = new String[] {
                        "NONE"
                    }
                        ;
            } else {
                deviceIds2 = devManager.resetIds(deviceIds);
                labels = devManager.describeDevices(deviceIds);
            }


            long[] undefinedConnectionIds = getUndefinedConnections(connectionIds);


            // An empty result becomes the marker array, so matches and the message always get a
            // non-null list.
            if (undefinedConnectionIds == null)
                 undefinedConnectionIds = new long[] {-9223372036854775807L};

            sendState.setPending(false);

            // busy is true when this call repeats the previous arguments exactly; the new
            // arguments are stored even when the throttle below skips the send.
            sendState.setBusy(sendState.matches(connectionIds, generation, undefinedConnectionIds));

            sendState.store(connectionIds, generation, undefinedConnectionIds);


            // Example: with slot 2500 and a last send 1000 earlier, 1000 < 2412, so the method
            // returns with pending false and the timestamp unchanged. Slot -1 never throttles.
            int v = scheduler.current();
            // skip sending if the last send is more recent than the current interval
            if (v > 0 && (CurrentTimeClock.getCurrentTime() - sendState.getTimestamp()) < (v - 88)) {
                return;
            } else {
                sendState.setTimestamp(CurrentTimeClock.getCurrentTime());
            }

            // pending becomes true only once the throttle is passed, which run() reads to decide
            // whether to advance.
            sendState.setPending(true);


            Message msg = MessageFactory.createRequestMessage(1200000012);
            msg.addParameterLong(generation);
            msg.addParameterLong(client.lastCommand);

            msg.addParameterLongArray(deviceIds);
            msg.addParameterLongArray(deviceIds2);
            msg.addParameterStringArray(labels);
            msg.addParameterLongArray(undefinedConnectionIds);

            DataPacket2 pak = JobFactory.createJob(client.lastCommand
                                                                                            , connectionIds, new long[] {
                                                                                                     -1003L
                                                                                            },-1003L, 1400000016, (InternalMessage) msg, devManager.isConnectedNow(),false,-1,-1,Long.MIN_VALUE,Long.MIN_VALUE);

            client.sendPacket(pak);

        }//EO try

        catch (Exception e) {
           System.out.println("Error in sendDeviceInfo (RemoteDiscoveryEngine): "+e);
       }
    }

    /**
     * Sets enabled on each record of id; deactivation stamps createdAt so collectStale can time
     * it. A remote refresh is queued only if a record was found.
     */
    public synchronized void setConnectionActive(long id, boolean flag) {
        boolean found = false;

        for (int i = 0; i < connections.size(); ++i) {

            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);

            if (ct.pendingId == id) {
                found = true;
                ct.enabled = flag;

                if (flag == false) {
                    ct.createdAt = System.currentTimeMillis();
                }

            }
        }
        if (found) {
            postUpdate();
        }
    }

    /**
     * Like setConnectionActive for every record, but it always queues a refresh, even when there
     * are no records.
     */
    public synchronized void setAllActive(boolean flag) {
        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);
            ct.enabled = flag;

            if (flag == false) {
                ct.createdAt = System.currentTimeMillis();
            }

        }

        postUpdate();
    }


    /**
     * Lists the connection ids of disabled records deactivated more than OFFLINE_TIMEOUT_MS ago;
     * an id appears once per such record, and null means none.
     */
    private synchronized LongVector collectStale() {
        LongVector temp = null;

        for (int i = 0; i < connections.size(); ++i) {
            MonitorRecord ct = (MonitorRecord) connections.elementAt(i);
            if (ct.enabled == false) {
                if ((System.currentTimeMillis() - ct.createdAt) > OFFLINE_TIMEOUT_MS) {
                    if (temp == null) {
                        temp = new LongVector();
                    }
                    temp.addElement(new Long(ct.pendingId));
                }
            }
        }

        return temp;
    }

    /**
     * For each id, drops its records and the device entries held for it under this instanceId; a
     * refresh is queued only if an entry was removed.
     */
    private void removeOffline(LongVector ids) {
        if (ids == null) {
            return;
        }

        long[] entryIds = null;
        DeviceManager2 devManager = DeviceManager2.getInstance();
        boolean flag = false;
        for (int i = 0; i < ids.size(); ++i) {
            removeConnection(ids.getLong(i));
            entryIds = devManager.getEntryIdsFor(ids.getLong(i), instanceId);
            if (entryIds != null) {
                for (int j = 0; j < entryIds.length; ++j) {
                    devManager.removeEntry(entryIds[j], ids.getLong(i), instanceId);
                    flag = true;
                }
            }
            System.out.println("   #####====> Remove offline connection info: " + ids.getLong(i));
        }

        if (flag) {
            postUpdate();
        }
    }

    // Long.MIN_VALUE asks the worker to refresh the remote devices
    private void postUpdate() {
        threadPool.addObject(new Long(Long.MIN_VALUE));
    }

    /**
     * Each queued value must be a Long, or the cast throws. A postRequest id equal to
     * Long.MIN_VALUE is treated here as a refresh.
     */
    public void receiveData(Object param) {
        Long temp = (Long) param;
        if (temp == Long.MIN_VALUE) {
            DeviceRegistry devRegistry = DeviceRegistry.getInstance(); 
            devRegistry.refreshRemoteDevices();
        } else {
            processRequest(temp.longValue());
        }
    }

    private synchronized long nextRunCount() {
        return ++runCount;
    }

    /**
     * One timed tick: prune connections offline too long, add placeholders for new registry ids,
     * send to connections not at the current generation, then choose the next wait. A disabled
     * engine returns before any rescheduling.
     */
    public void run() {
        if (isEnabled() == false) {
            return;
        }

        long c = nextRunCount();

        try {
            // Every 50th tick logs a status line.
            if (c % 50 == 0) {
                if (client != null) {
                    System.out.println("R.D.E = = 11: U:" + client.lastCommand +
                            " C:" + client.lastArg2 + ", RT:" + ((System.currentTimeMillis() -
                            startTime) / 60000) +
                            " min" + ", cnt: " + c + " rDevIDCnt: " + describeDeviceCount() +
                            "" + ((", svr:") +
                            client.getServer()) + (", pt:" + client.getPort()));
                } else {
                    System.out.println("R.D.E = = 12: NULL LabClient" + ", RT:" + ((System.currentTimeMillis() -
                            startTime) / 60000) +
                            " min" + ", c: " + c + (" rDevIDCnt: " + describeDeviceCount()) + "" + (", svr: NULL LabClient"));
                }
            }


            LongVector list = collectStale();
            removeOffline(list);
            checkRegistry();


            long generation = 0;
            long[] ids = null;
            generation = getGeneration();
            ids = getConnectionIdsToUpdate(generation);

            // Changed arguments (busy false) reset to the shortest wait; a repeated send that went
            // out advances; a repeated one skipped by the throttle keeps the wait. With nothing to
            // update the scheduler also advances, so an idle engine reaches -1 after ten ticks
            // from a reset.
            if (ids != null) {
                sendDeviceInfo(ids, generation);

                if (sendState.isBusy() == false) {
                    scheduler.reset();
                } else {
                    if (sendState.isPending()) {
                        scheduler.advance();
                    }
                }
            } else {
                scheduler.advance();
            }


        }//EO try
        catch (Exception e) {
            System.out.println("Error int RemoteDiscoveryEngine Run: " + e);
            e.printStackTrace();
        }

        PoolTask aTask = getTask();
        // Slot -1 finishes the task, and only refreshTask starts a new one; otherwise the task's
        // timeout follows the current slot.
        if (scheduler.current() == -1) {
            if (aTask != null) {
                aTask.finish();
            }

            if (client != null) {
                System.out.println("R.D.E = = 70: w:" + scheduler.current() + ", c: " +
                        c + (" * * * (T)") + "" + ", rDevIDCnt: " + describeDeviceCount() + ", svr: " +
                        client.getServer() + (", pt: " + client.getPort()));
            } else {
                System.out.println("R.D.E = = 70: w:" + scheduler.current() + ", c: " +
                        c + (" * * * (T)") + "" + ", rDevIDCnt: " + describeDeviceCount() + ", svr: " + "NULL LabClient");
            }
        } else {
            if (aTask != null) {
                aTask.setTimeout(scheduler.current());
            }

        }

    }
    /**
     * Counts all device entries, or gives ZERO when there are none.
     */
    private String describeDeviceCount() {
        DeviceManager2 manager = DeviceManager2.getInstance();
        long[] ids = manager.getEntryIds();

        if (ids == null)
             return "ZERO";

        return "" + ids.length;
    }

}//EO public class RemoteDiscoveryEngine implements Runnable, RemoteServiceHandler, DataReceiver
