/*
 * Opens a disk-backed device. initialize builds a DiskDataGroupUserManager for the device and,
 * unless detection is off, resolves a local path, registers a LocalChangeDetector on it and
 * pre-reads its entries, then enqueues the handler with DeviceManager3. handleInfoRequest forwards
 * subscriber requests to that same handler, and closeDevice unregisters the path and releases the
 * handler. The handler, detector and path are state set by initialize, so setDetectionMode must be
 * called before initialize to take effect.
 */
package unnamed;

import java.io.File;

import lorlelin.service.messaging.Message;

public class DiskDevice extends DiskDeviceComm {
    private DiskDataGroupUserManager handler= null;
    private LocalChangeDetector locationDetector= null;
    private String locationPath= null;

    public static final int DETECTION_NONE= 0;
    public static final int DETECTION_DRIVE= 1;
    public static final int DETECTION_FIXED_PATH= 2;
    
    /**
     * Defaults to drive detection; setDetectionMode maps any value other than DETECTION_DRIVE or
     * DETECTION_FIXED_PATH to DETECTION_NONE, so both 7 and DETECTION_NONE itself end as 0.
     */
    private int detectionMode= DETECTION_DRIVE;
    
    public DiskDevice() {
        super();
        // TrackingManager2.getInstance() is null until TrackingManager2.start runs, so
        // constructing before that throws a NullPointerException.
        this.ownerUserID= TrackingManager2.getInstance().getOwnerId();
    }

    public void setDetectionMode(int mode) {
        if(mode != DETECTION_DRIVE && mode != DETECTION_FIXED_PATH) {
            this.detectionMode= DETECTION_NONE;
            return;
        }

        this.detectionMode= mode;
    }

    public int initialize(long deviceID, String parameterStrL) {
        try {
            super.initialize(deviceID, parameterStrL);

            FileLogger.writeLine("DISKMOUNT", "DiskDevice:open() deviceID = ["+deviceID+"] parameterStrL = ["+parameterStrL+"]");

            CacheManager.getInstance().getEntry(deviceID);
            this.handler= new DiskDataGroupUserManager(this.ownerUserID, deviceID, this);
            
            // With DETECTION_NONE no path, detector or scan is set up, but the handler is still
            // enqueued below.
            if( this.detectionMode != DETECTION_NONE) {
                resolveLocation( deviceID, parameterStrL, this.detectionMode);

                if(this.locationDetector != null) {
                    this.locationDetector.unregisterPath(this.locationPath);
                }

                this.locationDetector= new LocalChangeDetector( this.handler);

                // A failed registration releases the handler and reports 12, the same value the
                // exception path returns; success ends with 1.
                if(this.locationDetector.registerPath(this.locationPath) == false) {
                    this.handler.releaseAll();
                    return(12);
                }

                scanLocation( deviceID, this.locationPath);
            } else {
                System.out.println("LocalDetectionLocationInitialization: NONE !!!");
            }

            DeviceManager3.getInstance().enqueue(this.handler);
        } catch (Exception ex) {
            System.out.println("Exception thrown while opening DiskDevice: "+ex);
            ex.printStackTrace();
            return(12);
        }

        return(1);
    }

    public int closeDevice() {
        super.closeDevice();
        FileLogger.writeLine("DISKMOUNT", "DiskDevice:close() deviceID = ["+this.getCurrentId()+"]");

        if (locationDetector != null) {
            locationDetector.unregisterPath(locationPath);
        }

        if(this.handler != null) {
            this.handler.releaseAll();
        }

        return 20;
    }

    public Message handleInfoRequest(KeyPair subscriber, DeviceCommSubscription subscription,
                                            Message request) {
        // The device comm manager hands the subscriber in as a DataRequest.
        DataRequest subscriptionDetails = (DataRequest) subscriber;
        FileLogger.writeLine("DISKMOUNT", "DiskDevice:processSubscriptionService() subscriberID = ["+subscriptionDetails.subscriberId+"] " + "message = [type:"+request.getMessageType()+":id:"+ request.getMessageID()+"]");

        return(this.handler.processIncomingRequest(subscriptionDetails.subscriberId,subscriptionDetails.internalId, request, this));
    }

    private void scanLocation(long fid, String path) {
        // A result other than Long.MIN_VALUE means the path already has a file id, so the scan
        // runs only for a path not yet mapped.
        long rootFID= NameIDMapper.getInstance().lookupFileId(fid, path, null);
        if(rootFID != Long.MIN_VALUE) {
            return;
        }

        File file= new File(path);

        if(file.exists() == false) {
            return;
        }

        // Only a listable directory is walked: getOrCreateFileId assigns the root id, then
        // getInfoFor is called on the root's group and on the group of each id the root entry
        // lists; a null group or null ids array ends the walk quietly.
        if(file.isDirectory() == true && file.list() != null) {
            long ofid= -1;

            try {
                rootFID= NameIDMapper.getInstance().getOrCreateFileId(fid, path, null);
            } catch(Exception pe) {
                pe.printStackTrace();
                return;
            }

            //traverse all folder into the dir
            CacheItem item= this.handler.getGroupUser(rootFID);

            if(item == null) {
                return;
            }

            FileEntry root= item.getGroup().getInfoFor(Long.MIN_VALUE, Long.MIN_VALUE, false);
            if(root.ids == null) {
                return;
            }

            for(int x=0; x<root.ids.length; x++) {
                item= this.handler.getGroupUser(root.ids[x]);

                if(item != null) {
                    item.getGroup().getInfoFor(Long.MIN_VALUE, Long.MIN_VALUE, false);
                }
            }
        }
    }

    private void resolveLocation( long fid, String parameterStrL, int mode) {
        if(mode == DETECTION_DRIVE) {
            // The payload of the tagged id is cast to int, keeping its low 32 bits, and used as an
            // index into the node's device list; that device's name becomes the watched path.
            int eid=(int)TaggedId.getPayload(fid);

            this.locationPath= DeviceManager.getNodeInstance().getDevices().getDeviceAt(eid).getName();

        } else if(mode == DETECTION_FIXED_PATH) {
            this.locationPath= "c:";
            return;
        }
    }
    
}
