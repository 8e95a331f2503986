/*
 * Pushes monitor information to subscribers and keeps resending it until each one has acknowledged
 * the current version. subscriberIds and subscriberVersions are parallel lists, both changed only
 * under the instance lock. requestUpdate or forceUpdate raises infoVersion and sends at once. The
 * thread launched by start resends about every 8 seconds to subscribers whose acknowledged version
 * differs. updateVersions records acknowledgements and ends the thread once all match during a
 * pending update, and a 30 minute timeout also ends it. start must run before any update is
 * requested, because sendUpdate reads the monitor and connection source that start assigns.
 */
package unnamed;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/**
 * 
 * Periodically sends monitor information to the subscribers until all of them
 * have acknowledged the current version
 */
public class InfoUpdater implements Runnable {
    /**
     * Both stay null until start assigns them; the run loop's final cleanup and every send depend
     * on them.
     */
    private MonitorReceiver monitor = null;
    private MonitorReceiverManager connectionSource = null;

    /**
     * Entry i of subscriberVersions holds the last version acknowledged by entry i of this list,
     * so every insert and removal must touch both lists at the same index.
     */
    private LongVector subscriberIds = new LongVector(5, 5);
    private LongVector subscriberVersions = new LongVector(5, 5);
    /**
     * Raised by requestUpdate and forceUpdate; sendUpdate targets each subscriber whose stored
     * version differs from it.
     */
    private long infoVersion = 0;
    private long versionUpdater = 0;
    private long lastSendTime = 0;
    private boolean running = false;
    /**
     * Set by requestUpdate and not cleared in this class. While it is true, sendUpdate sends the
     * short message form and updateVersions may stop the thread.
     */
    private boolean updatePending = false;
    /**
     * Compared against PENDING_TIMEOUT_MS in run.
     */
    private long lastUpdateTime = 0; // will be switch off if there is no
    // controller in the next 30 minutes
    private final static int PENDING_TIMEOUT_MS = 1800000;
    private final static int REFRESH_INTERVAL_MS = 8000;

    public InfoUpdater() {

    }

    public void start(MonitorReceiver m) {
        connectionSource = DeviceManager2.getInstance().getEvents();
        monitor = m;
        running = true;
        new Thread(this, "InfoUpdater").start();
    }

    /**
     * Only a call made while no update is pending has any effect. The send happens before
     * lastUpdateTime is stamped.
     */
    public synchronized void requestUpdate(long lastUpdater) {
        if (updatePending == false) {
            versionUpdater = lastUpdater;
            infoVersion++;
            updatePending = true;
            sendUpdate();
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private synchronized void stopRunning() {
        running = false;
    }

    private synchronized boolean isUpdatePending() {
        return updatePending;
    }

    private synchronized long getLastSendTime() {
        return lastSendTime;
    }

    private synchronized long updateLastSendTime() {
        lastSendTime = System.currentTimeMillis();
    	
        return lastSendTime;
    }

    /**
     * Resends the update periodically. A pending update stops the updater
     * after 30 minutes.
     */

    public void run() {
        // Polls once per second and exits when running is cleared, either by the timeout below or
        // by updateVersions.
        while (isRunning()) {
            try {
                Thread.currentThread().sleep(1000);
                if (isUpdatePending()) {
                    if ((System.currentTimeMillis() - lastUpdateTime) > PENDING_TIMEOUT_MS) {
                        // 30 minutes update... stop myself
                        stopRunning();
                    }

                }
                // Example: last send at t=0 and a check at t=9000 gives 9000 > 8000, so it
                // resends. With the 1 s sleep, resends come roughly 8 to 9 s apart.
                if (System.currentTimeMillis() - getLastSendTime() > REFRESH_INTERVAL_MS) {
                    sendUpdate();
                }
            } catch (Exception e) {
                System.out.println("Error in InfoUpdater run method: " + e);
            }

        }
        // Reached only after the loop exits; detaches this monitor's receiver from the connection
        // source.
        connectionSource.removeReceiver(monitor.getMonitorID());
        System.out.println("FINAL MONITOR SHUT DOWN ::::::::::::>>>> "
                + monitor.getMonitorID() + ":" + monitor.getTargetID());
    }

    public synchronized void addSubscriber(long newSubscriberID) {
        // New entries start at version 0. Duplicate IDs are not checked for.
        subscriberIds.addElement(new Long(newSubscriberID));
        subscriberVersions.addElement(new Long(0));
    }

    public synchronized void removeSubscriber(long oldSubscriberID) {
        for (int i = 0; i < subscriberIds.size(); i++) {
            // Removes only the first matching ID, from both lists at the same index, to keep them
            // aligned.
            if (subscriberIds.getLong(i) == oldSubscriberID) {
                subscriberIds.removeElementAt(i);
                subscriberVersions.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * 
     * This method will update the current infoVersion of each controller. If
     * all controllers have the current infoVersion, the updater stops
     * 
     * @param controllerIDs
     *            list of IDs of all controllers
     * @param updaterVersion
     *            update request infoVersion
     */
    public synchronized void updateVersions(long controllerIDs[],
            long updaterVersion) {
        // A null array returns before the all-acknowledged check, so it can never stop the thread.
        if (controllerIDs == null) {
            return;
        }
        // set the version of each subscriber
        for (int i = 0; i < controllerIDs.length; i++) {
            for (int j = 0; j < subscriberIds.size(); j++) {
                // The break means only the first matching subscriber entry is updated for each
                // controller ID.
                if (controllerIDs[i] == subscriberIds.getLong(j)) {
                    // set the new updater version
                    subscriberVersions.setElementAt(new Long(updaterVersion),
                            j);
                    
                    System.out.println("VErsion :" + controllerIDs[i]+":"+updaterVersion);
                    break;
                }

            }
        }
        // Example: infoVersion 2 with versions [2,2] stops the thread, while [2,1] keeps it
        // running. An empty subscriber list leaves allUpdated true and also stops it.
        if (isUpdatePending()) {// still updating
            // check the version of all controller
            boolean allUpdated = true;
            for (int i = 0; i < subscriberIds.size(); i++) {
                long updateVer = subscriberVersions.getLong(i);
                if (infoVersion != updateVer) {
                    allUpdated = false;
                    break;
                }
            }
            if (allUpdated == true) {// no difference
                stopRunning();
            }
        }
    }

    /**
     * Force update by acknowledge all controllables
     * 
     * @param lastUpdater
     */
    public synchronized void forceUpdate(long lastUpdater) {
        // Unlike requestUpdate, this sets neither updatePending nor lastUpdateTime, so sendUpdate
        // builds the full message and no timeout starts.
        if (updatePending == false) {
            infoVersion++;
            versionUpdater = lastUpdater;
            sendUpdate();
        }

    }
    
    private synchronized long getVersionUpdater() {
    	return versionUpdater;
    }

    private synchronized long getInfoVersion() {
    	return infoVersion;
    }

    /**
     * True only for a non-null, ready client whose registry holds at least one of the given device
     * IDs, each cast to int.
     */
    private boolean hasInterestedSubscriber(LabClient mc,
            long controlNumber[]) {
        if (mc == null) {
            return false;
        }
        // make sure that this is an active monitor
        if (mc.isReady() == false) {
            return false;
        }
        boolean gotSomeCalleds = false;

        for (int i = 0; !gotSomeCalleds && (i < controlNumber.length); i++) {
            gotSomeCalleds = mc.registry.contains(
                    (int) controlNumber[i]);
        }

        return (gotSomeCalleds);
    }

    private synchronized void sendUpdate() {
        // The send time is stamped before any early return, so even when nothing is sent the run
        // loop waits a full interval before trying again.
        updateLastSendTime();
        LongVector needToSendIds = new LongVector(2, 2);
        for (int i = 0; i < subscriberIds.size(); i++) {
            long updaterVer = subscriberVersions.getLong(i);
            if (getInfoVersion() != updaterVer) {// update it
                needToSendIds.addElement(subscriberIds.elementAt(i));
            }
        }
        // send the signal to the controllables
        if (needToSendIds.size() == 0) {
            return;
        }
        DeviceManager2 deviceManager = DeviceManager2.getInstance();
        LongVector connectedDeviceIds = new LongVector(needToSendIds.size());
        long tempDeviceId = -1;
        for (int i = 0; i < needToSendIds.size(); i++) {
            long currentCaller = needToSendIds.getLong(i);
            // A result of -1 from getTypeOf drops that subscriber from this send.
            tempDeviceId = deviceManager.getTypeOf(currentCaller);
            if (tempDeviceId != -1) {
                connectedDeviceIds.addElement(new Long(tempDeviceId));
            }
        }
        if (connectedDeviceIds.size() == 0) {
            return;
        }
        long sendDeviceIds[] = connectedDeviceIds.toLongArray();

        LabClient mc = this.connectionSource.getErrorListener();
        if (mc == null) {
            return;
        }
        if (hasInterestedSubscriber(mc, sendDeviceIds) == false) {
            return;
        }
        // An empty service list is replaced by the single value Long.MIN_VALUE, so the array
        // parameter is never empty.
        long serviceIDs[] = monitor.getServiceIDs();
        if (serviceIDs.length == 0) {
            serviceIDs = new long[1];
            serviceIDs[0] = Long.MIN_VALUE;
        }
        try {
            Message message = null;
            // create response message
            long _tag;
            // With an update pending, only version, monitor ID and target ID are sent. Otherwise
            // the whole monitor description is sent, ending with the nested monitor message. The
            // parameters are written in a fixed order, so adding or reordering them changes what
            // every reader of these messages must expect.
            if (isUpdatePending()) {
                message = MessageFactory
                        .createResponseMessage(1300000008L);
                message.addParameterLong(getInfoVersion());
                message.addParameterLong(monitor.getMonitorID());
                message.addParameterLong(monitor.getTargetID());
                _tag = 1400000007L;
            } else { // IF A FULL UPDATE IS REQUIRED
                message = MessageFactory
                        .createResponseMessage(1300000006L);
                message.addParameterLong(getInfoVersion());
                message.addParameterLong(monitor.getMonitorID());
                message.addParameterString(monitor.getName());
                message.addParameterLong(monitor.getServiceID());
                message.addParameterLong(monitor.getTargetID());
                message.addParameterLongArray(serviceIDs);
                message.addParameterInt(monitor.getRefreshInterval());
                message.addParameterLong(monitor.getPendingID());
                message.addParameterBoolean(monitor.isAutoRefresh());
                message.addParameterBoolean(monitor.isTimed());
                message.addParameterLong(monitor.getLastSent());
                message.addParameterLong(monitor.getCount());
                message.addParameterLong(getVersionUpdater());
                NestedMessageCodec.appendMessageParams(message, monitor.getMonitorMessage());
                _tag = 1400000008L;
            }
            // A null packet means nothing is sent and nothing is logged.
            DataPacket2 dp = JobFactory.encode(mc.lastCommand,
                    sendDeviceIds,
                    new long[]{-1001L},
                    monitor.getTargetID(), _tag, (InternalMessage) message,
                    Integer.MIN_VALUE,
                    false, -1, -1,
                    Long.MIN_VALUE,
                    monitor.getMonitorID());
            if (dp != null) {
                mc.sendPacket(dp);
                System.out.println("InfoUpdater.sendUpdateMonitorInfo infoVersion=" + 
                        getInfoVersion() + " versionUpdater=" + getVersionUpdater());
            }
        } catch (Exception e) {
            // The send time was already stamped, so the run loop retries after the next interval.
            System.out.println("Error in sendUpdateMonitorInfo by monitor receiver: " + e);
        }

    }
}
