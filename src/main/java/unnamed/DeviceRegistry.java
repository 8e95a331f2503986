/*
 * A singleton that passes connection and device calls on to DeviceManager2 and keeps a cache of
 * remote device reports. refreshRemoteDevices gives the items from DeviceManager2 to an
 * ObjectDispenser, which has this object as its listener. receiveData then sends the TaskStats
 * array to every registered DeviceConnectionListener. The registry is one of those listeners, so
 * its receiveRemoteDeviceConnectionInfo stores the array and the time it arrived. initialize must
 * run before getInstance returns non-null, and the lookup methods search the cached array under
 * the object's lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeviceRegistry implements DataReceiver, DeviceConnectionListener {
	
    /**
     * Created in startUp; terminate stops it and sets it to null.
     */
    private ObjectDispenser table = null;
    /**
     * A raw Vector of DeviceConnectionListener, read and changed only inside synchronized methods.
     */
    private Vector listeners = null;    
    /**
     * Replaced as a whole on each report; the getters hand out this same array reference.
     */
    private TaskStats[] remoteDevices = null;
    /**
     * -1 means no report has arrived yet; terminate resets it.
     */
    private long lastUpdateTime = -1L;
    /**
     * This starting value stays until setPrimaryConnection replaces it, and findRemoteDevice
     * compares it with TaskStats.limit.
     */
    private int primaryConnectionId = -2147471336;
    private static DeviceRegistry instance = null;

    /**
     * DeviceManager2.getInstance() runs on every call, but only the first call, while instance is
     * null, creates and starts the registry.
     */
    public static void initialize() {
		DeviceManager2.getInstance();
    	if ( instance == null ) {
			instance = new DeviceRegistry();
			instance.startUp();
    	}
    }
    
    public static DeviceRegistry getInstance() {
    	return instance;
    }
    
    public void setConnectionObtainer(ConnectionObtainer obtainer){
    	if(obtainer!=null){
    		DeviceManager2.getInstance().setListener(obtainer);
    	}else{
    		// The cast gives the null argument the ConnectionObtainer type for overload
    		// resolution.
    		DeviceManager2.getInstance().setListener( (ConnectionObtainer) null);
    	}
    }

    /**
     * Returns whether DeviceManager2 holds the connection after the add, so false means the add
     * did not take.
     */
    public boolean addConnection(LabClient labClient) {
    	
    	DeviceManager2.getInstance().addConnection(labClient);
    	return DeviceManager2.getInstance().containsConnection(labClient);

    }
    
	/***
	 * Passes the connection to the device manager and the tracking manager.
	 * @param labClient
	 * @throws Exception
	 */
    public void removeConnection(LabClient labClient) throws Exception{
    	
    	DeviceManager2.getInstance().addConnection(labClient);
    	
    	TrackingManager.getInstance().enqueue(labClient);

    }
    
	/***
	 * Returns true if the specified device is available.
	 */
    public boolean isDeviceRegistered(long taggedDeviceId){
    	
    	return DeviceManager2.getInstance().isAvailable(taggedDeviceId);
    }
        
	/***
	 * Indicate that the connection is no longer needed.
	 * @param nodeId
	 * @param connectionId
	 */
	public void removeSecondaryConnection(int nodeId, int connectionId) {
		// Failures are logged and not rethrown, so the caller gets no failure signal.
		try{
			DeviceManager2.getInstance().removeSecondaryConnection(nodeId, connectionId);
		}catch(Exception e){
			System.out.println("Error in DeviceRegistry.removeSecondaryConnection: "+e);
			e.printStackTrace();
		}
	}
    
	/***
	 * Returns true if the specified node has a connection available.
	 * @param nodeId
	 * @return
	 */
	public boolean isConnected(int nodeId) {
		return DeviceManager2.getInstance().hasConnection(nodeId);
	}
	
    public boolean isRegistryReady(){
    	return DeviceManager2.getInstance().isConnectedNow();
    }
    
    /**
     * instance is cleared before teardown, so getInstance returns null during it and a second
     * shutdown does nothing.
     */
    public static void shutdown(){
    	DeviceRegistry obj = instance;
    	instance = null;
    	if(obj!=null)obj.terminate();
    }
    
    private void terminate(){
    	System.out.println("DeviceRegistry.terminate - begin");
    	DeviceManager2.getInstance().terminate();
    	
    	// Each cleanup step has its own try, so one failure does not skip the rest; afterward
    	// table and listeners are null.
    	try{table.stop(); table = null;}catch(Exception e){ }
    	try{listeners.removeAllElements(); listeners = null;}catch(Exception e){  }
    	instance = null;
    	// An empty array rather than null makes findRemoteDevice return null and
    	// findRemoteDevicesByGroup return an empty list.
    	remoteDevices = new TaskStats[0]; // Clear out the data cache
    	lastUpdateTime = -1;
    	System.out.println("DeviceRegistry.terminate - complete");
    }
    
    /**
     * Order matters: table and listeners must exist before the self-registration, because
     * addRemoteListener uses listeners and then calls refreshRemoteDevices, which uses table.
     */
    private void startUp(){
        table = new ObjectDispenser();        
        table.setKeepLatest(true);
        table.addListener(this);
        listeners = new Vector(15);
        remoteDevices = new TaskStats[0];
        lastUpdateTime = -1;
        // The registry listens to itself so that reports are cached
        this.addRemoteListener(this);
    }
    
    public void setTimeout(int lifetime){
        table.setPriority(lifetime);
    }
    
    public ServiceHandler getDevice(long taggedId){
    	return DeviceManager2.getInstance().getDevice(taggedId);
	}
    
    public void addDevice(ServiceHandler device){
    	DeviceManager2.getInstance().addDevice(device);
    }

    public void removeDevice(ServiceHandler device){
    	DeviceManager2.getInstance().removeDevice(device);
    }
      
	/**
	 * labClient must be a CommunicationChannel, or the casts throw ClassCastException. Its
	 * lastArg2 becomes the id that findRemoteDevice prefers.
	 */
	public void setPrimaryConnection(LabClient labClient){		
		DeviceManager2.getInstance().notifyConnectionChanged(labClient);
		primaryConnectionId = ((CommunicationChannel) labClient).lastArg2;
		((CommunicationChannel) labClient).connected = true;
		
		TrackingManager.getInstance().enqueue(labClient);
		
		}
    
    public int getPrimaryConnectionId(){
    	return primaryConnectionId;
    }
    
    /**
     * A null listener is logged with a stack trace and a duplicate is ignored. After a new
     * listener is added, every registered listener, not only the new one, gets the current array
     * through the dispenser.
     */
    public synchronized void addRemoteListener(DeviceConnectionListener listener){
    	if(listener==null){
    		System.out.println("DeviceRegistry.addRemoteDeviceConnectionListener ERROR null listener being added");
    		System.out.println("Trace: "+ThreadUtil.captureStackTrace());
    		return;
    	}
    	if(listeners.contains(listener)){
    		// quietly return
    		return;
    	}
    	listeners.addElement(listener);
    	// Push the current connection info to the listeners
    	refreshRemoteDevices();
    }
    public synchronized void removeRemoteListener(DeviceConnectionListener listener){
    	listeners.removeElement(listener);
    }

    /**
     * Copies the listeners into an array so notifyListeners can call out without holding the lock;
     * it returns null when there are none or after terminate.
     */
    private synchronized DeviceConnectionListener[] getListenersArray(){
    	if(listeners==null)
    		return null;
    	if(listeners.size()<=0)
    		return null;
    	
    	DeviceConnectionListener[] listen = new DeviceConnectionListener[listeners.size()];    	
    	for(int i=0;i<listeners.size();i++){
    		listen[i] = (DeviceConnectionListener)listeners.elementAt(i);
    	}
    	return listen;    	
    }
    
    /**
     * An exception from one listener is logged and the remaining listeners are still called.
     */
    private void notifyListeners(TaskStats[] devices){
    	DeviceConnectionListener[] listeners = getListenersArray();
    	if(listeners==null) return;
    	for(int i=0;i<listeners.length;i++){
    		try {
    			listeners[i].receiveRemoteDeviceConnectionInfo(devices);
    		}catch(Exception e){
    			System.out.println("Error in distributeRemoteDeviceConnection (DeviceRegistry): "+e);
    			e.printStackTrace();
    		}
    	}
    }
    
    /***
     * Collects the current items from the device manager and passes them into the object
     * dispenser, which hands them back through receiveData.
     */    
    public void refreshRemoteDevices(){
        table.addObject(DeviceManager2.getInstance().collectItems());
    }
    
    /***
     * Receives the array of TaskStats entries from the object dispenser
     * and passes it to the listeners.
     */
    public void receiveData(Object data){
    	// data must be a TaskStats[], or the cast throws ClassCastException.
    	notifyListeners((TaskStats[])data);
     }
    
    /***
     * Stores the latest remote device info and the time it arrived.
     */
    public synchronized void receiveRemoteDeviceConnectionInfo(TaskStats[] devices){
    	// Stores the reference as received, with no copy.
    	remoteDevices = devices;
    	lastUpdateTime = System.currentTimeMillis();
    }
   
    public synchronized TaskStats[] getRemoteDevices(){
    	return remoteDevices;
    }

    public synchronized long getLastUpdateTime(){
    	return lastUpdateTime;
    }
    
    /**
     * Among entries whose startTime equals deviceId, the first enabled one whose limit equals
     * primaryConnectionId wins and stops the loop. Otherwise the last enabled match wins, and
     * otherwise the last match of any kind. For A (enabled, limit 5) then B (disabled) with
     * primary 5, the result is A; with primary 9 it is still A; if A were disabled too, it is B.
     */
    public synchronized TaskStats findRemoteDevice(long deviceId){
    	if(remoteDevices==null) return null;
    	TaskStats match = null;
    	TaskStats disabledMatch = null;
    	TaskStats matchConnectedPrimary = null;
    	for(int i=0;i<remoteDevices.length;i++){
    		if(remoteDevices[i].startTime==deviceId){
    			match = remoteDevices[i];
    			if(remoteDevices[i].enabled){
    				disabledMatch = remoteDevices[i];    			
	    			if(remoteDevices[i].limit==primaryConnectionId){
	    				matchConnectedPrimary = remoteDevices[i]; // It's on the primary connection, so it's the best match
	    				break;
	    			}
    			}
    		}
    	}
    		
    	if(matchConnectedPrimary!=null){
    		return matchConnectedPrimary;
    	}
    	if(disabledMatch!=null){
    		return disabledMatch;
    	}
    	if(match!=null){
    		return match;
    	}

    	return null;
    }

    
    /**
     * Matches limit against groupId and returns null only when the cache is null, otherwise a list
     * that may be empty.
     */
    public synchronized List findRemoteDevicesByGroup(long groupId){
    	if(remoteDevices==null) return null;
    	List matches = new ArrayList();
    	for(int i=0;i<remoteDevices.length;i++){
    		TaskStats stats = remoteDevices[i];
    		if(stats.limit==groupId)
    			matches.add(stats);
    	}
    	return matches;
    	
    }
    
    /**
     * Returns the cached array itself, just as getRemoteDevices does.
     */
    public synchronized TaskStats[] snapshotRemoteDevices(){
    	return this.remoteDevices;
    }
    
    
}
