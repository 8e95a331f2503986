package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import lorlelin.service.messaging.Message;

public class TransmissionQueue2 {

    private long blockStart = -1;
    private long blockEnd = -1;
    private int priority = -1;
    private boolean cancelled = false;

    private DiskData[] disks = null;
    private int[] fileProgress = null;
    private static final int NOT_STARTED = -1;
    private static final int COMPLETED = -2;
    private DiskGroupInfo transferState = null;

    private Vector pendingSegments = null;
    private Vector activeSegments = null;

    private int compressSkip = 0;
    private int compressBackoff = 0;
    private static final int MAX_BACKOFF = 8;
    private static final int BACKOFF_STEP = 2;

    private Signal scheduler = null;
    private boolean running = false;
    
    private int blockSetId = -1;
    
    public static boolean compressionEnabled = true;

    private boolean paused = false;

    private long timeRangeStart = Long.MIN_VALUE;
    private long timeRangeEnd = Long.MIN_VALUE;

    private static final int SMALL_WINDOW = 6000;
    private static final int LARGE_WINDOW = 50000;
    private int requestSize = 0;

    private static final int MAX_PENDING = 15;
    private boolean highSpeed = false;
    private int maxBytes = 250000;

    private CacheFileEntry listener = null;

    private static final int MAX_RATIO_PERCENT = 80;

    private boolean confirmed = false;
    
    private boolean hasDynamic = false;
    
    public TransmissionQueue2(
    		DiskData[] disks, 
    		long blockStart,
    		long blockEnd,
    		int priority,
    		int blockSetId,
    		long timeRangeStart, 
    		long timeRangeEnd,
    		boolean highSpeed,
    		CacheFileEntry listener) {
    	setHighSpeed(highSpeed);
        init(disks, blockStart, blockEnd, 
        		priority, blockSetId, timeRangeStart, timeRangeEnd, listener);
    }
    
    private void init(
    		DiskData[] disks, 
    		long blockStart, 
    		long blockEnd,
    		int priority, 
    		int blockSetId, 
    		long timeRangeStart,
    		long timeRangeEnd,
    		CacheFileEntry listener) {
    	
        this.disks = disks;
        this.blockStart = blockStart;
        this.blockEnd = blockEnd;
        setPriority(priority);
        this.blockSetId = blockSetId;
        this.timeRangeStart = timeRangeStart;
        this.timeRangeEnd = timeRangeEnd;
        
        this.listener = listener;
        if (this.listener != null) {
            ItemStateManager.getInstance().addStateListener(this.listener);
        }
      
        fileProgress = new int[disks.length];
        for (int i = 0; i < fileProgress.length; i++) {
            fileProgress[i] = NOT_STARTED;
        }
    
        transferState = new DiskGroupInfo();
        transferState.startTime = blockStart;
        transferState.endTime = blockEnd;
        
        activeSegments = new Vector(4, 4);
        pendingSegments = new Vector(4, 4);
     
        // A tracker exists only when a time range is set and some disk is active; such transfers
        // start with the small window.
        SegmentTracker tracker = getActiveSegmentMap();
        if (tracker != null) {
        	hasDynamic = true;
        	requestSize = SMALL_WINDOW;
        }
        
        scheduler = new Signal();
        
        // This also signals the scheduler, which is why the Signal is created just before.
        resetProgress();
        
        running = true;
    }

    public synchronized void setHighSpeed(boolean highSpeed) {
    	this.highSpeed = highSpeed;
    	
    	if (this.highSpeed) {
    		// High speed raises the cap on pending bytes from 250000 to 360000.
    		if (maxBytes != 360000)
    			maxBytes = 360000;
    	} else {
    		if (maxBytes != 250000)
    			maxBytes = 250000;
    	}
    }
    
    private synchronized boolean isHighSpeed() {
    	return highSpeed;
    }
    
    public boolean hasDynamicData() {
    	return hasDynamic;
    }
    
    private synchronized int getRequestSize() {
    	return requestSize;
    }
    
    private boolean hasTimeRange() {
    	// Long.MIN_VALUE marks an unset bound; both bounds must be set to track a range.
    	if (timeRangeStart == Long.MIN_VALUE)
    		return false;
    	
    	if (timeRangeEnd == Long.MIN_VALUE)
    		return false;
    	
    	return true;
    }
    
    public void stop() {
        running = false;
        if (activeSegments != null) {
            activeSegments.removeAllElements();
        }
        
        if (pendingSegments != null) {
            pendingSegments.removeAllElements();
        }
        
        ItemStateManager.getInstance().removeStateListener(listener);
        // Three signals are sent, so up to three waiters wake after running is cleared.
        scheduler.signal();
        scheduler.signal();
        scheduler.signal();
    }

    public boolean isPaused() {
    	return paused;
    }
    
    public void setPaused(boolean paused) {
    	this.paused = paused;
    }
    
    public long getBlockStart() {
    	return blockStart;
    }
    
    public long getBlockEnd() {
    	return blockEnd;
    }
    
    /** The device (session) the transfer belongs to: the start of its block pair. */
    public long getSessionId() {
        return blockStart;
    }

    /** The file the transfer carries: the end of its block pair. */
    public long getFileId() {
        return blockEnd;
    }

    public int getBlockSetId() {
    	return blockSetId;
    }
    
    public synchronized DiskData getDynamicDisk() {
    	if (disks == null)
    		return null;
    	
        for (int i = 0; i < disks.length; i++) {
            if (disks[i].isActive()) {
                return disks[i];
            }
        }
        return null;
    }
    
    public synchronized void mergeDiskDatas(
    		DiskData[] disks, 
    		int priority, 
    		int blockSetId) {
    	
    	System.out.println("mergeDiskDatas mergeDiskDatas mergeDiskDatas mergeDiskDatas 1: " + this.disks.length);
    	System.out.println("mergeDiskDatas mergeDiskDatas mergeDiskDatas mergeDiskDatas 2: " + disks.length);
    	
    	Vector newDiskVector = new Vector();
    	for (int i=0; i<disks.length; i++) {
    		boolean loaded = false;
    		for (int j=0; j<this.disks.length; j++) {
    			// Disks are matched by hashCode alone, so two distinct DiskData objects with
    			// equal hash codes count as the same disk.
    			if (this.disks[j].hashCode() == disks[i].hashCode()) {
    				loaded = true;
    				break;
    			}
    		}
    		if (loaded == false) {
    			// new disk has been added
    			newDiskVector.addElement(disks[i]);
    		}
    	}
    	
    	int removingDisks = 0;
    	for (int i=0; i<this.disks.length; i++) {
    		boolean loaded = false;
    		for (int j=0; j<disks.length; j++) {
    			if (this.disks[i].hashCode() == disks[j].hashCode()) {
    				loaded = true;
    				break;
    			}
    		}
    		if (loaded == false) {
    			// disk has been removed
    			this.disks[i] = null;
    			removingDisks++;
    		}
    	}
    	
    	if (newDiskVector.size() > 0 || removingDisks > 0) {
    		DiskData[] newDisks = 
    			new DiskData[this.disks.length + newDiskVector.size() - removingDisks];
        	int[] newFileProgress = new int[newDisks.length];
        	int index = 0;
        	for (int i=0; i<this.disks.length; i++) {
        		if (this.disks[i] != null) {
            		newDisks[index] = this.disks[i];
                	newFileProgress[index] = this.fileProgress[i];
                	index++;
        		}
        	}
        	
        	for (int i=0; i<newDiskVector.size(); i++) {
        		newDisks[index] = (DiskData)newDiskVector.elementAt(i);
            	// This is NOT_STARTED, so the first read from the new disk is segment 0.
            	newFileProgress[index] = -1;		
            	index++;
        	}
        	
        	this.disks = newDisks;
        	this.fileProgress = newFileProgress;
    	}
    	
    	this.setPriority(priority);
    	this.blockSetId = blockSetId;
    	
    	for (int i=0; i<this.disks.length; i++) {
    		System.out.println("mergeDiskDatas mergeDiskDatas mergeDiskDatas mergeDiskDatas 3: " + 
    				this.disks[i].getFileId() + ":" + 
    				this.disks[i].getFileKey() + ":" + 
    				this.disks[i].getStatus() + ":" + 
    				this.disks[i].getMode() + ":" + 
    				this.fileProgress[i]
    				);
    	}
    }
    
    public synchronized void setPriority(int priority) {
       // Out-of-range values fall back to 10 instead of being rejected.
       if (priority < 1 || priority > 10)
           this.priority = 10;
       else
           this.priority = priority;
    }

    public synchronized int getPriority() {
        return priority;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized boolean isComplete() {
        if (activeSegments.size() > 0)
            return false;
        
        if (pendingSegments.size() > 0)
            return false;
        
        SegmentTracker tracker = getActiveSegmentMap();
        if (tracker == null) {
        	for (int i = 0; i < fileProgress.length; i++) {
        		if (fileProgress[i] != COMPLETED)
        			return false;
        	}
        } else {
        	// active file is dynamic, all other files must be completed
        	for (int i = 0; i < fileProgress.length; i++) {
            	// Only the active disk follows its tracker; every other disk must have read to end
            	// of file, so a dynamic transfer is complete only when both hold.
            	if (disks[i].isActive()) {
            		if (tracker.isComplete() == false)
            			return false;
            	} else {
            		if (fileProgress[i] != COMPLETED)
            			return false;
            	}
            }
        }

        return true;
    }

    private synchronized void resetProgress() {
        for (int i = 0; i < fileProgress.length; i++) {
            fileProgress[i] = NOT_STARTED;
        }
        activeSegments.removeAllElements();
        pendingSegments.removeAllElements();
        scheduler.signal();
    }
    
    private void markSegmentsAcked(int[] inRequestedSegments) {
        if (inRequestedSegments == null)
        	return;
        
        SegmentTracker tracker = getActiveSegmentMap();
        if (tracker != null) {
        	tracker.markRequested(inRequestedSegments);
        }
    }

    private void markSegmentsSent(int[] inMissedSegments) {
    	if (inMissedSegments == null)
    		return;
    	
    	SegmentTracker tracker = getActiveSegmentMap();
        if (tracker != null) {
        	// failed segments are left out of the reset
        	int[] failed = tracker.getFailedSegments();
        	if (failed != null) {
        		inMissedSegments = SegmentTracker.subtractIndices(inMissedSegments, failed);
        	}
        	tracker.resetSegments(inMissedSegments);
        }
    }

    private void processPriority(int inInstant_Priority) {
        System.out.println("PPPPPPPPPPPPPP process Transmission Priority )))))))))): " + 
        		this.blockEnd + ":" +
        		inInstant_Priority);
        
        // cancel command
        if (inInstant_Priority == 10000) {
            cancelled = true;
            System.out.println("receive Confirmation: CANCEL CANCEL CANCEL CANCEL CANCEL 2");
            return;
        }
        
        // invalid priority value
        if (inInstant_Priority < 1) {
            return;
        }
        
        // invalid priority value
        if (inInstant_Priority > 10) {
            return;
        }
        
        // Unlike setPriority, this writes the field without clamping and without the lock beyond
        // the caller's.
        priority = inInstant_Priority;
    }

    private synchronized SegmentTracker getActiveSegmentMap() {
    	if (disks == null)
    		return null;
    	
    	if (hasTimeRange() == false)
    		return null;
    	
        SegmentTracker tracker = null;
        for (int i = 0; i < disks.length; i++) {
        	DiskData status = disks[i];
            // Only the first active disk is tracked, matching getDynamicDisk.
            if (status.isActive()) {
            	tracker = status.getTrackingList().trackRange(
            			timeRangeStart, timeRangeEnd);
            	return tracker;
            }
        }
		return null;
    }

    /*
     * Marks sent segments as received, then either queues the requested segments
     * or grows the request window.
     */
    private synchronized void receiveSegmentsDynamic() {
        DiskFileInfo status;
        SegmentTracker tracker = getActiveSegmentMap();
        if (tracker == null)
        	return;
        
        if (tracker.isComplete())
            return;
        
        boolean makeRequest = false;
        int[] missedSegments = null;
        for (int i = 0; i < activeSegments.size(); i++) {
            status = (DiskFileInfo) activeSegments.elementAt(i);
            if (status.isHidden) {
                makeRequest = true;
                tracker.markReceived(status.size);
            }
        }

        missedSegments = tracker.getRequestedSegments();
        // A pending re-request resets the window to its base size and queues those segments at
        // once; otherwise the window grows by one step per reply up to maxBytes.
        if (missedSegments != null) {
        	if (isHighSpeed())
        		requestSize = LARGE_WINDOW;
        	else
        		requestSize = SMALL_WINDOW;
        	
        	System.out.println("receiveSegmentsDynamic MMM MMM  make request >>>> 10: " + requestSize);
        	
            int dataAdded = makeNewData(0);
            if (dataAdded > 0) {
                makeRequest = true;
                System.out.println("receiveSegmentsDynamic MMM MMM  make request >>>> 20");
            }
        } else {
        	if (isHighSpeed())
        		requestSize += LARGE_WINDOW;
        	else
        		requestSize += SMALL_WINDOW;
        	
        	// Example at low speed with maxBytes 250000: the window grows by 6000 per reply and is
        	// capped at 250000 after about 41 replies.
        	if (requestSize > maxBytes)
        		requestSize = maxBytes;
        	
            System.out.println("receiveSegmentsDynamic MMM MMM  make request >>>> 30: " + requestSize);
        }
        
        if (makeRequest) {
        	// getDynamicDisk is non-null here, since a tracker exists only for an active disk.
        	getDynamicDisk().getRequestedSegments();
        }
    }

    public synchronized void handleReply(
    		int commandType,
    		int[] requestedSegments, 
    		int[] missedSegments,
    		int instantPriority
    		) {
    	
    	processPriority(instantPriority);
    	
    	// Command 3 only carries a priority; segment lists in it are ignored.
    	if (commandType == 3) {
    		return;
    	}
    	
    	markSegmentsAcked(requestedSegments);
        markSegmentsSent(missedSegments);
        
        switch (commandType) {
            case 0:
            case 1:
                if (transferState.complete) {
                    transferState.complete = false;
                }
                
                receiveSegmentsDynamic();
                
                if (listener != null) {
                    SegmentTracker tracker = getActiveSegmentMap();
                    if (tracker != null) {
                        long count = ReceivingProcess.countCompletedSegments(tracker);
                        if (count == -1) {
                            listener.setPosition(listener.getCurrentPosition());
                            ItemStateManager.getInstance().removeStateListener(listener);
                        } else {
                            // Progress is reported in bytes at 31250 per segment, so 4 completed
                            // segments give position 125000.
                            listener.setPosition(count * 31250L);
                        }
                    } else {
                    	if (commandType == 1) {
                    		// stop tracking the listener position
                    		listener.setPosition(listener.getCurrentPosition());
                            ItemStateManager.getInstance().removeStateListener(listener);
                    	} else {
	                        if (activeSegments.size() > 0) {
	                            DiskFileInfo status = (DiskFileInfo) activeSegments.lastElement();
	                            // The last sent index plus one gives the byte count through that
	                            // segment: index 3 reports 125000.
	                            listener.setPosition((status.size + 1) * 31250);
	                        }
                    	}
                    }
                }
                // must be at the last, becasue it is used for check position
                activeSegments.removeAllElements();
                break;
            case 2:
                cancelled = true;
                System.out.println("receive Confirmation: CANCEL CANCEL CANCEL CANCEL CANCEL");
                break;
            case 200:
            case 201:
                cancelled = true;
                System.out.println("receive Confirmation: ERROR_CODE_PROCESSING_DISK_DATA_ERROR ");
                break;
            case 250:
                restoreProgress();
                activeSegments.removeAllElements();
                pendingSegments.removeAllElements();
                scheduler.signal();
                System.out.println("receive Confirmation: ERROR_CODE_BLOCK_SET_NOT_EXIST");
                break;
            case 300:
                resetProgress();
                break;
            case 320:
                receiveSegmentsDynamic();
                activeSegments.removeAllElements();
                restoreProgress();
                pendingSegments.removeAllElements();
                scheduler.signal();
                System.out.println("receive Confirmation: ERROR_CODE_DATA_SEQUENTCE_ALREADY_EXIST");
                break;
            default:
                cancelled = true;
                System.out.println("receive Confirmation: UNRECOQNIZED REPLY COMMAND !!!!!@!1 ");
                break;
        }
    }
    
    /*
     * Rollback to before any sent segments
     */
    private synchronized void restoreProgress() {
    	DiskData diskStatus = null;
    	DiskFileInfo status = null;
        SegmentTracker dynamicStatus = getActiveSegmentMap();
  
        // Walking backwards leaves the earliest queued segment's index last in fileProgress, so
        // reading resumes at that segment; the stored value is one less because reads use
        // fileProgress + 1.
        for (int i = pendingSegments.size() - 1; i >= 0; i--) {
            status = (DiskFileInfo) pendingSegments.elementAt(i);
    		for (int k = 0; k < disks.length; k++) {
    			diskStatus = disks[k];
    			// The active disk is skipped when a tracker exists, because its segments are
    			// re-requested through the tracker below instead of fileProgress.
    			if ((dynamicStatus == null || !diskStatus.isActive()) && 
    					(diskStatus.getStatus() == status.type) && 
    					(diskStatus.getMode() == status.fileId)) {
	                if (status.size > -1) {
	                	fileProgress[k] = status.size - 1;
	                }
	                break;
    			}
    		}
        }
        
        // Active segments are rolled back after pending ones, so when both hold a segment of the
        // same disk the earlier active one wins.
        for (int i = activeSegments.size() - 1; i >= 0; i--) {
        	status = (DiskFileInfo) activeSegments.elementAt(i);
    		for (int k = 0; k < disks.length; k++) {
    			diskStatus = disks[k];
    			if ((dynamicStatus == null || !diskStatus.isActive()) && 
    					(diskStatus.getStatus() == status.type) && 
    					(diskStatus.getMode() == status.fileId)) {
	                if (status.size > -1) {
	                    fileProgress[k] = status.size - 1;
	                }
	                break;
    			}
    		}
        }

        if (dynamicStatus != null) {
        	int[] failedSegments = dynamicStatus.getFailedSegments();
        	if (failedSegments == null)
        		return;
        	// Failed segments go back to unsent and then to requested, so the next makeNewData
        	// resends them first.
        	dynamicStatus.resetSegments(failedSegments);
        	dynamicStatus.markRequested(failedSegments);
        }
    }
    
    private synchronized int packActiveSegments(Message message) {
    	int size = 0;
    	if (activeSegments.size() > 0) {
    		DiskDataMessages.writeGroupStart(message, transferState);
            DiskFileInfo status;
            for (int i = 0; i < activeSegments.size(); i++) {
                status = (DiskFileInfo) activeSegments.elementAt(i);
                DiskDataMessages.writeDiskFile(message, status);
                size += status.hash.length;
            }
            
            DiskDataMessages.writeGroupEnd(message);
            
    	}
    	System.out.println("getCurrentDataToTransfer new data new data new data: " + size);
		return size;
    }
    
    public synchronized boolean isConfirmed() {
    	return confirmed;
    }
    
    public synchronized void setConfirmed(boolean confirmed) {
    	this.confirmed = confirmed;
    }
    
    public int prepareData(Message message, int size) {
    	return collectSegments(message, size);
    }
    
    private synchronized int collectSegments(Message message, int size) {
    	// segments already packed and not yet confirmed
    	if (activeSegments.size() > 0) 
    	{
    		return packActiveSegments(message);
    	}
        // need to pack
    	
    	int hashSize = 0;
    	DiskFileInfo status = null;
    	while (pendingSegments.size() != 0) {
    		status = (DiskFileInfo)pendingSegments.elementAt(0);
    		// Segments move in queue order; the one that pushes the total past size is still
    		// moved, so the packed data can exceed size by up to one segment.
    		activeSegments.addElement(pendingSegments.elementAt(0));
    		pendingSegments.removeElementAt(0);
    		hashSize += status.hash.length;
    		if (hashSize > size) {
    			break;
    		}
	}
        
        if (hashSize > 0) {
            // A non-zero move freed room in the pending queue, so the scheduler is woken to refill
            // it.
            scheduler.signal();
        }
        
        if (activeSegments.size() > 0) 
    	{
    		return packActiveSegments(message);
    	}
        
        return 0;
    }

    /*
     * Add up to 'size' number of bytes to data to be sent
     * Data added may be longer than 'size'
     * Returns number of bytes added or -1 on error
     */
    private synchronized int makeNewData(int size) {
        
        int newDataSize = 0;
        DiskData diskStatus = null;
        for (int i = 0; i < disks.length; i++) {
            SegmentTracker tracker = null;
            diskStatus = disks[i];
        
            if (hasTimeRange() && diskStatus.isActive()) {
            	tracker = diskStatus.getTrackingList().trackRange(timeRangeStart, timeRangeEnd);
            }
            
            if (tracker != null) {
            	System.out.println("makeNewDataForTransfer Processs: dynamic ***>: " 
            			+ tracker.getTotalLength());
            	newDataSize = readDynamicSegments(i, size, newDataSize, tracker);
            } else {
            	System.out.println("makeNewDataForTransfer Processs: static ***>");
            	newDataSize = readStaticSegments(i, size, newDataSize);
            }
            
            // -1 means a disk had no file; the queue is already cancelled and the caller must
            // stop.
            if (newDataSize == -1) {
            	return -1;
            }
            
            // Disks are filled in array order; once size is reached the later disks are not read
            // in this pass.
            if (newDataSize >= size) {
            	return newDataSize;
            }
        }
        
        return newDataSize;
    }
    
    private synchronized int readDynamicSegments(
    		int fileIndex,
    		int size,
    		int newDataSize,
    		SegmentTracker tracker) {
    	File targetFile = null;
    	DiskData diskStatus = disks[fileIndex];
        targetFile = diskStatus.getFile();
        if (targetFile == null) {
            cancelled = true;
            System.out.println("ERROR in internalGetDataToTransfe, file is missing (dynamic).");
            return -1;
        }

        // Requested segments are served first and stop only at the byte cap or at MAX_PENDING, not
        // at size; unsent segments are added only while below size.
        if (pendingBytesTotal() >= maxBytes) {
        	return newDataSize;
        }
        
        int[] requestedSegments = tracker.getRequestedSegments();
        if (requestedSegments != null) {
            for (int k = 0; k < requestedSegments.length; k++) {
                // The check is strictly greater, so the queue can hold MAX_PENDING + 1 segments,
                // 16, before reading stops.
                if (pendingSegments.size() > MAX_PENDING) {
                    return newDataSize;
                }
                int tmpSize = buildPacket(targetFile, diskStatus, requestedSegments[k]);
                if (tmpSize > 0) {
                	// A segment is marked failed as soon as it is queued; a later reply clears it
                	// through markReceived, and markSegmentsSent keeps it out of the reset.
                	tracker.markFailed(requestedSegments[k]);
                    newDataSize += tmpSize;
                    System.out.println("*** REQ * DATA SEGMENTS ()()()(): + "
                            + requestedSegments[k] + ":" + tmpSize + ":" + newDataSize);
                }
                if (pendingBytesTotal() >= maxBytes) {
                	return newDataSize;
                }
            }
        }

        if (newDataSize >= size) {
        	return newDataSize;
        }
        
        int[] nullSegments = tracker.getNullSegmentIndices();
        if (nullSegments != null) {
            for (int k = 0; k < nullSegments.length; k++) {
                if (pendingSegments.size() > MAX_PENDING) {
                    return newDataSize;
                }
                int tmpSize = buildPacket(targetFile, diskStatus, nullSegments[k]);
                if (tmpSize > 0) {
                	tracker.markFailed(nullSegments[k]);
                	newDataSize += tmpSize;
                    System.out.println("UNENCODED DATA SEGMENTS ()()()(): + "
                            + nullSegments[k] + ":" + tmpSize + ":" + newDataSize);
                }
                if (newDataSize >= size) {
                	return newDataSize;
                }
            }
        }

        return newDataSize;
    }
 
    /*
     * Adds one segment to the queue of data to be sent
     * Returns number of bytes added or 0 if the segment could not be read
     */
    private int buildPacket(File diskFile, DiskData diskStatus, int segment) {
        byte [] data = null;
        byte [] compressedData = null;
        DiskFileInfo status = null; 
        data = readSegment(diskFile, segment);
        if (data == null)
        	return 0;
        
        compressedData = compressSegment(data);
        status = new DiskFileInfo();
        status.fileId = diskStatus.getMode();
        status.type = diskStatus.getStatus();
        // lastModified holds the current file length, not a time.
        status.lastModified = diskFile.length();
        status.size = segment;
        if (compressedData != null) {
            status.isDirectory = true;
            status.hash = compressedData;
        } else {
            status.isDirectory = false;
            status.hash = data;
        }
        // isHidden marks a segment as taken from the tracker, so receiveSegmentsDynamic marks it
        // received on reply; static segments leave it false.
        status.isHidden = true;
        pendingSegments.addElement(status);
        return status.hash.length;
    }

    private synchronized int readStaticSegments(
    		int fileIndex, 
    		int size, 
    		int newDataSize) {
    	File targetFile = null;
        DiskFileInfo status = null;
    	DiskData diskStatus = disks[fileIndex];
        targetFile = diskStatus.getFile();
        if (targetFile == null) {
            cancelled = true;
            System.out.println("ERROR in internalGetDataToTransfe, file is missing: " + 
            		targetFile);
            return -1;
        }

        while (true) {
            if (fileProgress[fileIndex] == COMPLETED) {
                break;
            }
            if (pendingSegments.size() > MAX_PENDING) {
                break;
            }
            byte[] data = readSegment(targetFile, fileProgress[fileIndex] + 1);
            if (data == null) {
            	// A missing read ends this disk for good; a read error mid-file therefore also
            	// marks the disk completed.
            	fileProgress[fileIndex] = COMPLETED;
            	break;
            }
            byte[] compressedData = compressSegment(data);
            // The index advances only after a successful read, so fileProgress always names the
            // last segment queued.
            fileProgress[fileIndex] = fileProgress[fileIndex] + 1;
            status = new DiskFileInfo();
            status.fileId = diskStatus.getMode();
            status.type = diskStatus.getStatus();
            status.lastModified = targetFile.length();
            status.size = fileProgress[fileIndex];
            if (compressedData != null) {
                status.isDirectory = true;
                status.hash = compressedData;
            } else {
                status.isDirectory = false;
                status.hash = data;
            }
            pendingSegments.addElement(status);
            newDataSize += status.hash.length;
            if (newDataSize >= size) {
                break;
            }
        }
        return newDataSize;
    }
    
    /*
     * Reads one segment (31250 bytes, the last one may be shorter) from disk
     * Returns segment as byte array or NULL on error
     */
    private byte[] readSegment(
    		File diskFile, 
    		int segment) {
        RandomAccessFile rAccess = null;
        byte[] data = null;
        try {
        	if (segment < 0)
        		return null;
        	
        	// The product is computed in int before widening to long, so a segment index above
        	// 68718 overflows; segment 2 starts at byte 62500 and ends at 93749.
        	long startPosition = segment * 31250;
            long endPosition = startPosition + 31250L - 1L;
    		long fileLength = diskFile.length();
            // A start at or past the end returns null, which readStaticSegments treats as end of
            // file and marks COMPLETED.
            if (startPosition >= fileLength)
            	return null;
            if (endPosition < fileLength) 
            {
            	data = new byte[31250];
            } 
            else 
            {
            	endPosition = fileLength - 1;
            	// Tail segment: for a 70000-byte file, segment 2 covers bytes 62500 to 69999, a
            	// 7500-byte array.
            	data = new byte[(int) (endPosition - startPosition + 1)];
            }
            
            rAccess = new RandomAccessFile(diskFile, "r");
            rAccess.seek(startPosition);
            rAccess.readFully(data);
            rAccess.close();

            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private synchronized int pendingBytesTotal() {
        int total = 0;
        DiskFileInfo status = null;
        for (int i = 0; i < pendingSegments.size(); i++) {
            status = (DiskFileInfo) pendingSegments.elementAt(i);
            total += status.hash.length;
        }
        return total;
    }

    /*
     * Returns compressed data if it is at most 80% of the input length,
     * otherwise NULL. After a poor result compression is skipped for a
     * growing number of segments.
     */
    private byte[] compressSegment(byte[] data) {
    	if (compressionEnabled == false)
    		return null;
    	
    	// High-speed mode never compresses, so the segments it sends are raw data.
    	if (isHighSpeed())
    		return null;
    	
        try {
            if (compressSkip > 0) {
                compressSkip--;
                return null;
            }
            byte[] compressedData = Compression.deflate(data);
            // Example: 31250 bytes deflating to 25000 is exactly 80 percent and is kept; 25001
            // gives 80 after integer division and is also kept, while 25313 gives 81 and is
            // rejected.
            if (compressedData == null || ((100 * compressedData.length) / data.length) > MAX_RATIO_PERCENT) {
                // Each poor result adds 2 to the backoff, capped at 8, so the next 2, 4, 6, then 8
                // segments skip compression; one good result resets both counters.
                compressBackoff += BACKOFF_STEP;
                if (compressBackoff > MAX_BACKOFF) {
                    compressBackoff = MAX_BACKOFF;
                }
                compressSkip = compressBackoff;
                return null;
            } else {
                compressSkip = 0;
                compressBackoff = 0;
                return compressedData;
            }
        } catch (Throwable t) {
            System.out.println("Error in spatialCompress: " + t);
            t.printStackTrace();
            return null;
        }
    }

    public void run() {
        while (running) {
            try {
            	int amount = getRequestSize();
            	// A window set for dynamic data limits each pass; otherwise the queue is filled up
            	// to maxBytes, and in both cases bytes already pending are deducted.
            	if (amount > 0)
            		amount = amount - pendingBytesTotal();
            	else
            		amount = maxBytes - pendingBytesTotal();
            	
            	// The loop ends once the queue is full or no data was added; run must be called
            	// again to resume filling.
            	if (amount <= 0)
            		return;
            	int dataAdded = makeNewData(amount);
                if (dataAdded <= 0) {
                    return;
                }
            } catch (Throwable t) {
            	System.out.println("Error ubt TranmissionProcess RUN: " + t);
            	t.printStackTrace();
            }
        }
        System.out.println("Tranmission Process DONE !: " + blockStart + ":" + blockEnd);
    }
    
    public static long getTotalSize(DiskData[] disks) {
    	if (disks == null)
    		return 0;
    	
    	long total = 0;
    	for (int i=0; i<disks.length; i++) {
    		total += disks[i].getTotalLength(); 
    	}
       return total;
    }
}
