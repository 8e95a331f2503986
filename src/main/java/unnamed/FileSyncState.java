/*
 * Holds four ids fixed at construction plus a last-update timestamp that starts at creation time
 * and can be refreshed.
 */
package unnamed;

public class FileSyncState {
    private long deviceId = Long.MIN_VALUE;
    private long fileId = Long.MIN_VALUE;
    private long subId = Long.MIN_VALUE;
    private long subInternalId = Long.MIN_VALUE;
    /**
     * The constructor always replaces this 0 with the current time.
     */
    private long lastUpdateTime = 0;    
    
    public FileSyncState(long dID, long fID, long sID, long sIID) {
        deviceId = dID;
        fileId = fID;
        subId = sID;
        subInternalId = sIID;
        lastUpdateTime = System.currentTimeMillis();
    }
    
    public long getDeviceId() {
        return deviceId;
    }
    
    public long getFileId() {
        return fileId;
    }
    
    public long getSubId() {
        return subId;
    }
    
    public long getSubInternalId() {
        return subInternalId;
    }
    
    /**
     * Sets the timestamp to now and prints the ids with the new value. It is synchronized with the
     * getter, so readers on other threads see the latest time.
     */
    public synchronized void resetLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
        System.out.println("ActiveSyncer.resetLastUpdateTime deviceID=" + deviceId 
                + " fileID=" + fileId 
                + " subID=" + subId 
                + " subInternalID" + subInternalId + ":" + lastUpdateTime);
    }    
    
    public synchronized long getLastUpdateTime() {
        return lastUpdateTime; 
    }
}
