/*
 * Keeps the persistent list of TrackingSource records and decides browse, access and upload
 * requests against them. start loads the serialized instance from storagePath or creates a new
 * store, then reattaches SourceRule objects from RuleManager; getInstance returns null until then
 * and again after shutdown. Each decision method checks ownership and the rule for the extension,
 * finds or creates a TrackingSource by ids or file hash, and records the usage; changes call
 * scheduleStore, which starts one background thread that writes the instance once eight seconds
 * pass without further access.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class TrackingManager2 implements Serializable, Runnable {
    public static final long serialVersionUID = 5833354056672963620L;

    private static transient String storagePath= "C:/ExampleApp/DiskDataCache1";
    private static final transient String storeFileName= "zdtrkm.ch";

    /**
     * sources is the only non-transient instance field, so it is all the store file keeps.
     */
    private Vector sources= null;
    private transient RuleManager ruleManager= null;

    private static transient TrackingManager2 instance= null;
    private static transient boolean started= false;

    private transient long lastAccessTime= 0;
    /**
     * Set while a writer thread is alive; store clears it, which also ends that thread's loop.
     */
    private transient boolean storePending= false;

    private transient long ownerId= Long.MIN_VALUE;

    public static final transient int DENY= 0;
    public static final transient int ALLOW= 1;
    public static final transient int ALLOW_TRACKED= 2;

    public TrackingManager2() {
        this.sources= new Vector(256, 256);
        this.ruleManager= RuleManager.getInstance();
    }

    public static void shutdown() {
        started= false;

        // instance is cleared before storing, so getInstance returns null from here on while the
        // old object is written.
        if(instance != null) {
            TrackingManager2 eInst= instance;
            instance= null;
            eInst.store();
        }
    }

    public static void start(String path, long oOwnerId) throws Exception {
        start13(path, oOwnerId);
    }

    public static void start13(String path, long oOwnerId) throws Exception {
        // Only the first call does work; started stays true until shutdown.
        if(started)
            return;

        started= true;
        storagePath= path;

        File fpf= new File(storagePath);
        // mkdirs creates the folder if needed; the exists check afterwards is what decides whether
        // the path is usable.
        fpf.mkdirs();

        if(!fpf.exists())
            throw(new Exception("The path for TrackingManager Location is invalid: " + storagePath));

        if((new File(storagePath, storeFileName)).exists()) {
            Object obj= ChunkFileUtils.fetchObject(storagePath + "/" + storeFileName);

            // An unreadable store is replaced by an empty one rather than failing start; only a
            // failed write of the new store throws.
            if (obj == null) {
                System.out.println("Error in starting TrackingManager: can not load file from the disk");

                if(createNewStore() == false) {
                    throw(new Exception("Error in creating TrackingManager 1"));
                }
            } else {
                instance= (TrackingManager2)obj;
            }
        } else {
            if(createNewStore() == false) {
                throw(new Exception("Error in creating TrackingManager 2"));
            }
        }

        // Deserialization skips field initializers and the constructor, so the transient fields
        // come back as 0, false and null; these lines and reapplyRules restore them for both
        // loaded and new instances.
        instance.ownerId= oOwnerId;
        instance.lastAccessTime= 0;
        instance.storePending= false;
        instance.reapplyRules();

        System.out.println("TrackingManager started ()()()()()(): " + instance.sources.size());

        System.out.println("TrackingManager started ()()()()()()");

        System.out.println("TrackingManager started ()()()()()()");
    }

    private synchronized void reapplyRules() {
        this.ruleManager= RuleManager.getInstance();
        SourceRule rule= null;
        TrackingSource source= null;

        // A source whose extension no longer has a rule is dropped; x-- revisits the index the
        // next element shifted into, so removing b from [a, b, c] at 1 leaves c at 1, which the
        // next pass checks.
        for(int x=0; x<sources.size(); x++) {
            source= (TrackingSource)sources.elementAt(x);
            rule= this.ruleManager.findRule(source.getRuleExtension());

            if(rule != null) {
                System.out.println("TrackingManager reapplyRule - set: " + source.getRuleExtension());
                source.setRule(rule);
            } else {
                System.out.println("TrackingManager reapplyRule - remove: " + source.getRuleExtension());
                sources.removeElementAt(x);
                x--;
            }
        }
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    private static boolean createNewStore() {
        File file= new File(storagePath, storeFileName);
        // Any old store file is deleted first, and the new empty instance is written at once so
        // start fails if the folder cannot be written.
        System.out.println("createTrackingManager createTrackingManager createTrackingManager 10: " + file.delete());

        instance= new TrackingManager2();

        return(instance.store());
    }

    private synchronized boolean store() {
        // Cleared before writing so the writer thread's loop can end; a failed write deletes the
        // file and tries once more, returning that second result.
        this.storePending= false;

        System.out.println("TrackingManager store store store 10");

        if(ChunkFileUtils.storeObject(this, storagePath + "/" + storeFileName) == false) {
            System.out.println("TrackingManager store store store 20");
            File file= new File(storagePath, storeFileName);
            System.out.println("TrackingManager store store store 25: " + file.delete());

            return(ChunkFileUtils.storeObject(this, storagePath + "/" + storeFileName));
        }

        System.out.println("TrackingManager store store store 30");
        return(true);
    }

    public RuleManager getRuleManager() {
        return(this.ruleManager);
    }

    public static TrackingManager2 getInstance() {
        return(instance);
    }

    public synchronized boolean isBrowseAllowed(String fileLocalPathVal, String ownerPathVal, long ownerOwnerID, long ownerDeviceID, long fileID, long userID, long deviceID) {

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isBrowseAllow 10: " + ownerPathVal + " : " + ownerOwnerID);
        }

        // Checks run in order: no local path denies, no owner path or the owner browsing allows, a
        // shared mark found by RuleManager denies, and an extension without a rule allows.
        if ( fileLocalPathVal == null) return(false);

        if ( ownerPathVal == null) return(true);

        if ( ownerOwnerID == userID ) return(true);

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isBrowseAllow 20");
        }

        if ( ! this.ruleManager.isFileAllowed(fileLocalPathVal, ownerPathVal)) return(false);

        SourceRule rule= this.ruleManager.findRule(ownerPathVal);
        if (rule == null) return(true);

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isBrowseAllow 30");
        }

        // Every rule RuleManager builds starts tracked, so for those extensions browsing by others
        // stops here with false unless setTracked(false) has been called.
        if(rule.isTracked())
        	return(false);

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isBrowseAllow 40");
        }

        TrackingSource source = findSourceByIds(ownerOwnerID,ownerDeviceID, fileID);

        if( source != null ) {
            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isBrowseAllow 50");
            }

            // Browsing only asks checkAccess, which does not add a usage; a file with no source
            // yet is allowed.
            return(source.checkAccess( userID, deviceID));
        }
        
        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isBrowseAllow 60: " + this.sources.size());
        }

        return true;
    }

    public synchronized int isAccessAllowed(String fileLocalPathVal, String ownerPathVal, long ownerOwnerID, long ownerDeviceID, long fileID, long userID, long deviceID) {

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isAccessAllow 10: " + sources.size());
        }

        if ( ownerPathVal == null) return(ALLOW);

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isAccessAllow 11: ");
        }

        // ALLOW means no tracking record was touched; ALLOW_TRACKED means recordAccess accepted
        // the usage and a store was scheduled.
        if ( ownerOwnerID == userID ) return(ALLOW);

        if(DebugFlags.isFileSystemLogging()) {
            System.out.println(" (---) isAccessAllow 12: ");
        }


        int fileDescriptor = 0;
        
            // A source already bound to this owner, device and file id decides alone, before the
            // rule and hash are looked at.
            TrackingSource source = findSourceByIds(ownerOwnerID, ownerDeviceID, fileID);

            if( source != null ) {


                if(DebugFlags.isFileSystemLogging()) {
                    System.out.println(" (---) isAccessAllow 20: ");
                }

                if(source.recordAccess(userID, deviceID)) {
                    scheduleStore();
                    return(ALLOW_TRACKED);
                } else {
                    return(DENY);
                }
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 30: ");
            }

            SourceRule rule= this.ruleManager.findRule(ownerPathVal);
            if ( rule == null )	return(ALLOW);

            if(rule.isTracked())
            	return(DENY);

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 31: ");
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 40: ");
            }

            // The file is read only when no source matches the ids; a null hash denies.
            byte[] fileHash = FileHasher.computeSha256ForPath(fileLocalPathVal, ownerPathVal);

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 41: ");
            }

            if(fileHash == null) {
                return(DENY);
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 42: ");
            }

            // Sources made by isUploadAllowed carry Long.MIN_VALUE for device and file id, so this
            // finds an upload record of the same owner and content and binds it to these ids;
            // later calls then hit findSourceByIds above. With no such record a new bound source
            // is added.
            TrackingSource hashedSource =findSourceByIdsAndHash( ownerOwnerID,  Long.MIN_VALUE, Long.MIN_VALUE, fileHash);

            if( hashedSource != null ) {
            	hashedSource.setIds(ownerDeviceID, fileID);
            } else {
	            if(DebugFlags.isFileSystemLogging()) {
	                System.out.println(" (---) isAccessAllow 50: ");
	            }
	
	            hashedSource= new TrackingSource( ownerOwnerID, ownerDeviceID, fileID, fileHash, ownerPathVal, rule);
	            this.sources.addElement(hashedSource);
            }
            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isAccessAllow 80: " + this.sources.size());
            }

            boolean allowed= false;
            allowed= hashedSource.recordAccess(userID, deviceID);
            
            // A store is scheduled even when the usage is refused, since a new or rebound source
            // has already changed the list.
            scheduleStore();

            return allowed ? ALLOW_TRACKED : DENY;
    }

    public synchronized int isUploadAllowed(File file, String extension, long ownerOwnerID, long userID, long deviceID) {

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 a: " + sources.size());
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 b: " + file.getPath());
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 c: " + extension);
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 d: " + ownerOwnerID);
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 e: " + userID);
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 10 f: " + deviceID);
            }

            // Same order as isAccessAllowed, except the file's shared mark is checked before the
            // rule and the source is found by owner and hash alone, whatever ids it carries.
            if ( extension == null) return(ALLOW);

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 11: ");
            }

            if ( ownerOwnerID == userID ) return(ALLOW);

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 12 *: ");
            }

            // isSharedFileAllowed is handed the File itself, unlike isBrowseAllowed, which builds
            // it from a path and a child name.
            if ( ! this.ruleManager.isSharedFileAllowed( file)) return(DENY);

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 20 *: ");
            }

            SourceRule rule= this.ruleManager.findRule(extension);
            if ( rule == null )	return(ALLOW);

            if(rule.isTracked())
            	return(DENY);
            
            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 21: ");
            }

            boolean allowed = false;
        
            byte[] fileHash = FileHasher.computeSha256(file);

            if(fileHash == null) {
                return(DENY);
            }

            TrackingSource source = findSourceByOwnerAndHash(ownerOwnerID, fileHash);

            if( source != null ) {
                if(DebugFlags.isFileSystemLogging()) {
                    System.out.println(" (---) isUploadAllow 30: ");
                }

                if(source.recordAccess(userID, deviceID)) {
                    scheduleStore();
                    return(ALLOW_TRACKED);
                } else {
                    return(DENY);
                }
            }

            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 40: ");
            }
            
            // The id-less constructor leaves device and file id at Long.MIN_VALUE, which is what
            // isAccessAllowed looks for when it later binds this record to ids.
            TrackingSource sharedSource= new TrackingSource( ownerOwnerID, fileHash, extension, rule);

            this.sources.addElement(sharedSource);
            if(DebugFlags.isFileSystemLogging()) {
                System.out.println(" (---) isUploadAllow 80: " + this.sources.size());
            }

            allowed= sharedSource.recordAccess( userID,  deviceID);
            
            scheduleStore();

            return allowed ? ALLOW_TRACKED : DENY;
    }

    private synchronized void scheduleStore() {
        this.lastAccessTime= System.currentTimeMillis();

        // Every call refreshes lastAccessTime, but only one writer thread is started while a store
        // is pending.
        if(this.storePending) {
            return;
        }

        this.storePending= true;
        (new Thread(this)).start();
    }

    private synchronized TrackingSource findSourceByIdsAndHash(long oOwnerID, 
            long oDeviceID, 
            long fileID, 

            byte[] fileHash) {
        TrackingSource source= null;

        for(int x=0; x<this.sources.size(); x++) {
            source= (TrackingSource)sources.elementAt(x);

            // Device and file id must match exactly as well as the hash; callers pass
            // Long.MIN_VALUE for both to find unbound sources.
            if(source.getOwnerId() == oOwnerID && source.getDeviceId() == oDeviceID 
            		&& source.getFileId() == fileID) {
                if(source.matchesHash(fileHash)) {
                    return(source);
                }
            }
        }

        return(null);
    }

    private synchronized TrackingSource findSourceByOwnerAndHash(long oOwnerID, byte[] fileHash) {
        TrackingSource source= null;

        // Ids are ignored, so a bound or unbound source with this owner and hash is returned,
        // whichever comes first in the list.
        for (int x=0; x<this.sources.size(); x++) {
            source= (TrackingSource)sources.elementAt(x);

            if(source.getOwnerId() == oOwnerID) {
                if(source.matchesHash(fileHash))
                    return(source);
            }
        }

        return(null);
    }
    
    public synchronized TrackingSource findSourceByIds(long oOwnerID,  long oDeviceID, long fileID) {
        TrackingSource source= null;

        for(int x=0; x<this.sources.size(); x++) {
            source= (TrackingSource)sources.elementAt(x);

            // No hash comparison; the first source with all three ids wins.
            if(source.getOwnerId() == oOwnerID && source.getDeviceId() == oDeviceID && source.getFileId() == fileID)
                return(source);
        }

        return(null);
    }
    
    public synchronized boolean isStorePending() {
        return this.storePending;
    }

    public synchronized long getLastAccessTime() {
        return this.lastAccessTime;
    }

    public void run() {
        // Polls every 2 s and writes after more than 8 s idle: accesses at 0 s and 5 s with the
        // thread started at 0 s give checks at 2, 4, ... 14 s, and the write happens at 14 s,
        // where 14 - 5 > 8.
        while(isStorePending()) {
            try { Thread.sleep(2000); } catch(Throwable th) { }

            if((System.currentTimeMillis() - this.getLastAccessTime()) > 8000) {
                this.store();
            }
        }

        System.out.println("TrackingManager Store Thread Done");
    }
}
