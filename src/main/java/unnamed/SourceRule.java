/*
 * Per-extension policy: a suffix match for file names, a replaceable SharedFileDetector, a tracked
 * flag, and limits on how many usage slots the owner and other users may hold, applied by
 * isUsageAllowed.
 */
package unnamed;

public class SourceRule {
    /**
     * Equal to Integer.MAX_VALUE, so the default ownLimit already means no owner limit.
     */
    public static final int NO_LIMIT= 0x7FFFFFFF;

    private String  extension= null;
    
    private int ownLimit= Integer.MAX_VALUE;
    private int sharedLimit= 4;

    private boolean tracked= false;
    
    private SharedFileDetector detector= new SharedFileDetector();

    public SourceRule(String extension) {

        this.extension= extension;
    }

    public String getExtension() {
        return(this.extension);
    }

    public boolean matchesExtension(String fileName) {
        if (this.extension != null) {
            if (fileName.length() < this.extension.length()) return(false);

            return(this.extension.equalsIgnoreCase(fileName.substring(fileName.length() - this.extension.length())));
        } else {
            return(false);
        }
    }

    
    public synchronized SharedFileDetector getDetector() {
        return(this.detector);
    }

    public synchronized void setDetector(SharedFileDetector detector) {
        if(detector == null) return;

        this.detector= detector;
    }

    public synchronized int getSharedLimit() {
        return(this.sharedLimit);
    }

    /**
     * Negative limits clamp to 0; a shared limit of 0 lets no new non-owner usage through, though
     * an existing requestor-device pair still matches.
     */
    public synchronized void setSharedLimit(int limit) {
        if(limit >= 0) {
            this.sharedLimit= limit;
        } else {
            this.sharedLimit= 0;
        }
    }

    public synchronized int getOwnLimit() {
        return(this.ownLimit);
    }

    public synchronized void setOwnLimit(int limit) {
        if(limit >= 0) {
            this.ownLimit= limit;
        } else {
            this.ownLimit= 0;
        }
    }

    public synchronized void setTracked(boolean tracked) {
    	this.tracked= tracked;
    }
    
    public synchronized boolean isTracked() {
    	return(this.tracked);
    }
 
    public synchronized boolean isUsageAllowed(long ownerID, long requestorID, long deviceID, RangeKey[] usages) {
        RangeKey usage=null; 
        int otherCount= 0;

        for(int x=0; x<usages.length; x++) {
        	usage= usages[x];
            	
            // An existing usage for this requestor and device refreshes its time and is allowed
            // regardless of limits; other usages whose start is not the owner are counted as
            // foreign.
            if(usage.getStart() == requestorID && usage.getEnd() == deviceID) {
                usage.setLastAccessTime(System.currentTimeMillis());
            	return(true);
            } else if(usage.getStart() != ownerID) {
            	otherCount++;
            }
        }
            
        if(ownerID == requestorID) {
            if(this.ownLimit == NO_LIMIT) {
                return(true);
            } else {
                // For the owner, owner usages are usages.length minus otherCount; for others, with
                // sharedLimit 4 and three foreign usages a new pair passes, with four it is
                // refused.
                return(usages.length - otherCount < this.ownLimit);
            }
        } else {
            if(this.sharedLimit == NO_LIMIT) {
                return(true);
            } else {
                return(otherCount < this.sharedLimit);
            }
        }
    }

}
