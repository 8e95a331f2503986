/*
 * One tracked file: owner, optional device and file ids, content hash and extension, plus the
 * usages granted so far as RangeKey entries whose start is the requestor id and end is the device
 * id. checkAccess and recordAccess both pass a snapshot of those usages to the attached
 * SourceRule; only recordAccess adds a new pair. The rule is transient, so after reload
 * TrackingManager2 reattaches it with setRule from the stored extension.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class TrackingSource implements Serializable {
    public static final long serialVersionUID = 7316888618747752867L;

    private long ownerId= Long.MIN_VALUE;
    private long deviceId= Long.MIN_VALUE;
    private long fileId = Long.MIN_VALUE;
    
    private byte[] hash= null;
    private String ruleExtension = null;
    /**
     * Not serialized; restored by setRule, and checkAccess, recordAccess and logStatus all read
     * it.
     */
    private transient SourceRule rule= null;

    private Vector usages= null;


    /**
     * Leaves deviceId and fileId at Long.MIN_VALUE, marking a source not yet bound to a device
     * file; setIds binds it later.
     */
    public TrackingSource( long oOwnerID,  byte[] fileHash, String osrce, SourceRule oRule) {
        this.ownerId= oOwnerID;
        this.hash= fileHash;
        this.ruleExtension= osrce;
        this.rule= oRule;
        this.usages= new Vector(5, 5);
    }
    
    public TrackingSource( long oOwnerID,  long oDeviceID, long ofileID, byte[] fileHash, String osrce, SourceRule oRule) {
        this.ownerId= oOwnerID;
        this.deviceId= oDeviceID;
        this.fileId= ofileID;
        
        this.hash= fileHash;
        this.ruleExtension= osrce;
        this.rule= oRule;
        this.usages= new Vector(5, 5);
    }
    
    
    /**
     * Called when an upload record is first matched by content in
     * TrackingManager2.isAccessAllowed, so later lookups by ids find it.
     */
    public synchronized void setIds(long oDeviceID, long ofileID) {
    	this.deviceId= oDeviceID;
    	this.fileId= ofileID;
    }
    
    public synchronized long getOwnerId() {
        return(this.ownerId);
    }
    
    public synchronized long getDeviceId() {
        return(this.deviceId);
    }
    
    public synchronized long getFileId() {
        return(this.fileId);
    }
    
    public String getRuleExtension() {
        return this.ruleExtension;
    }

    public byte[] getHash() {
        return(this.hash);
    }

    public synchronized SourceRule getRule() {
        return(this.rule);
    }

    public synchronized void setRule(SourceRule rule) {
        this.rule= rule;
    }

    public boolean matchesHash(byte[] filehash) {
        return(FileHasher.hashesEqual(this.hash, filehash));
    }

    public synchronized boolean checkAccess(long requestorID, long deviceID) {
        boolean allowed= false;
        // The usages are copied into an array under this object's lock and handed to the rule; an
        // exact requestor-device match only refreshes its time, so browsing never grows the list.
        RangeKey rangekeys[]= new RangeKey[this.usages.size()];

        for(int x=0; x<this.usages.size(); x++) {
            rangekeys[x]= (RangeKey)this.usages.elementAt(x);
        }
        
            allowed= this.rule.isUsageAllowed(this.ownerId, requestorID, deviceID, rangekeys);
        
        logStatus(allowed);

        return(allowed);
    }

    public synchronized boolean recordAccess(long requestorID, long deviceID) {
        boolean allowed= false;
        RangeKey rangekeys[]= new RangeKey[this.usages.size()];

        for(int x=0; x<this.usages.size(); x++) {
            rangekeys[x]= (RangeKey)this.usages.elementAt(x);
        }
        
            allowed= this.rule.isUsageAllowed(this.ownerId, requestorID, deviceID, rangekeys);
            if(allowed) {
                RangeKey usage= null;

                for(int x=0; x<this.usages.size(); x++) {
                    usage= (RangeKey)this.usages.elementAt(x);

                    // isUsageAllowed already allowed an existing pair, so this search keeps the
                    // list free of duplicate pairs; only a new pair gets a RangeKey stamped with
                    // the current time.
                    if(usage.getStart() == requestorID && usage.getEnd() == deviceID) {
                        logStatus(true);
                        return(true);
                    }
                }

                usage= new RangeKey(requestorID, deviceID);
                usage.setLastAccessTime(System.currentTimeMillis());
                this.usages.addElement(usage);
                logStatus(true);
                return(true);
            }
       
        logStatus(false);
        return(false);
    }
    

    /**
     * Prints the source's ids, hash, rule extension and each usage with its last access time on
     * every decision.
     */
    public synchronized void  logStatus(boolean allowed) {
        RangeKey usage= null;

        System.out.println("TrackingSource (status): " + allowed);
        System.out.println("TrackingSource (ownerUserID): " + this.ownerId);
        System.out.println("TrackingSource (deviceID): " + this.deviceId);
        System.out.println("TrackingSource (fileID): " + this.fileId);
        System.out.println("TrackingSource (hash): " + FileHasher.hashToString(this.hash));
        System.out.println("TrackingSource (rule): " + this.rule.getExtension());
	System.out.println("TrackingSource (usages): " + this.usages.size());
	
        for (int x=0; x<this.usages.size(); x++) {
            usage= (RangeKey)this.usages.elementAt(x);
            System.out.println("TrackingSource (usage) " + (x + 1) + ": " + usage.getStart() + " : " + usage.getEnd() + " : " + (new Date(usage.getLastAccessTime())));
        }
    }
}
