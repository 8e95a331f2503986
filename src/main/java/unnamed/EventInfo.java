package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Event with a code, a timestamp and a description.
 * Codes from 1000 to 1999, 2000 to 2999 and 3000 to 3999 form groups 1000, 2000 and 3000.
 */

public class EventInfo implements Serializable {
	public static final int EVENT_1000 = 1000;
	public static final int EVENT_1001 = 1001;
	public static final int EVENT_1002 = 1002;
	public static final int EVENT_1003 = 1003;
	public static final int EVENT_1004 = 1004;
	public static final int EVENT_1005 = 1005;
	public static final int EVENT_1006 = 1006;

	public static final int EVENT_2000 = 2000;
	public static final int EVENT_3000 = 3000;
	
	public static final int EVENT_1100 = 1100;
	public static final int EVENT_2100 = 2100;
	public static final int EVENT_3101 = 3101;
	public static final int EVENT_1200 = 1200;
	public static final int EVENT_1201 = 1201;
	public static final int EVENT_1202 = 1202;
	public static final int EVENT_1203 = 1203;
	public static final int EVENT_1204 = 1204;
	public static final int EVENT_2200 = 2200;
	public static final int EVENT_3202 = 3202;
	public static final int EVENT_1300 = 1300;
	public static final int EVENT_1301 = 1301;
	public static final int EVENT_2300 = 2300;
	public static final int EVENT_2301 = 2301;
	public static final int EVENT_3303 = 3303;
	
	/**
	 * These small values are not four-digit codes, so categoryOf returns -1 for them and no
	 * isGroup method accepts them.
	 */
	public static final int EVENT_MINUS_1 = -1;
	public static final int EVENT_ZERO = 0;
	public static final int EVENT_ONE = 1;
	public static final int EVENT_TWO = 2;
	public static final int EVENT_THREE = 3;

	/**
	 * Required by Serializable 
	 */
	public static final long serialVersionUID = 6141055215168338329L;
	

	private int eventCode = -1;
	private long timeStamp = 0;
	private String description = null;
	
	/**
	 * @param eventCode
	 * @param timeStamp
	 * @param description  a description of the event; null is stored as an empty string
	 */
    public EventInfo(int eventCode, long timeStamp, String description) {
    		// Every construction logs its arguments to stdout.
    		System.out.println("eventCode=" + eventCode + ", " +
    				"timeStamp=" + timeStamp + ", " +
    				"description=" + description);
    		this.eventCode = eventCode;
    		this.timeStamp = timeStamp;
    		// Storing "" for null means getDescription does not return null for objects built
    		// here.
    		if (description == null) {
    			this.description = "";
    		} else {
    			this.description = description;
    		}
    	}

    /**
     * @return the category of a four digit code from its last three digits, or -1
     */
    public static int categoryOf(int code ) {
    		// must be four digits			
    		if (code < 1000 ) {
    			return -1; // error
    		}
    		if ( code > 9999) {
    			return -1; // error
    		}
    		// get the last three digits
    		int num =  (code%1000);
    		// -------------------------
    		// x000-x099: category 0
    		if ( (num >= 0) && (num < 100)) {
    			return 0;
    		}
    		// -------------------------
    		// x100-x199: category 1
    		if ( (num >= 100) && (num < 200)) {
    			return 1;
    		}
    		// -------------------------
    		// x200-x299: category 2
    		if ( (num >= 200) && (num < 300)) {
    			return 2;
    		}
    		// -------------------------
    		// x300-x399: category 3
    		if ( (num >= 300) && (num < 400)) {
    			return 3;
    		}
    		// -------------------------
    		return -1; // fall through is error
    }
    
    
    /**
     * @return the category that this event belongs to
     *   Uses the static helper categoryOf(..)
     */
    public int getCategory() {
    		return categoryOf(this.eventCode);
    }
    
	/**
	 * @return int event code as defined in the constants
	 */
	public int getEventCode() {
		return this.eventCode;
	}

    /**
     * @return timeStamp for this event
     */
	public long getTimeStamp() {
		return timeStamp;
	}
	
	/**
	 * @return  the description of this event
	 */
	public String getDescription() {
		return description;
	}
		
    /**
     * @return true if this event is a member of group 1000
     */
    public static boolean isGroup1000(int code) {
    		// Groups use the thousands range and are independent of categoryOf. 1300 is in group
    		// 1000 and has category 3.
    		if ( (code >= 1000) && (code < 2000)) {
    			return true;
    		}
    		return false;
    }
    /**
     * @return true if this event is a member of group 2000
     */
    public static boolean isGroup2000(int code) {
		if ( (code >= 2000) && (code < 3000)) {
			return true;
		}
		return false;
    }
    /**
     * @return true if this event is a member of group 3000
     */
    public static boolean isGroup3000(int code) {
		if ( (code >= 3000) && (code < 4000)) {
			return true;
		}
		return false;
    }

    /**
     * @return an array of eventInfo from the passed vector
     * @param events a Vector of EventInfo objects
     */
	public static EventInfo[] toEventArray( Vector events) {
		// A null vector gives an empty array, never null. A non-EventInfo element throws
		// ClassCastException.
		if (events == null) {
			return new EventInfo[0];
		}
		EventInfo[] result = new EventInfo[events.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = (EventInfo) events.elementAt(i);
		}
		return result;
	}
}
