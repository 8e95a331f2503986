/*
 * Turns disk-file and item data into a Message as a flat sequence of typed parameters and reads it
 * back by index. Writers append parameters in a fixed order. Each reader consumes that same order,
 * advances an index and returns the next position, so a change on one side must be mirrored on the
 * other. String marker constants delimit a transmission and the groups inside it. The is-methods
 * test whether the parameter at a given index is one of these markers.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class DiskDataMessages {

    /**
     * Markers are matched with equals against the string parameter at an index, so each must
     * differ from the others and from ordinary string data.
     */
    public static final String START_TRANSMISSION_MARK = 
        "START_DISK_DATA_TRANSMISSION_KORVAN_1232188";
    public static final String END_TRANSMISSION_MARK = 
        "END_DISK_DATA_TRANSMISSION_KORVAN_1232188";
    public static final String START_GROUP_MARK = 
        "START_DISK_DATA_GROUP_KORVAN_1232188";
    public static final String END_GROUP_MARK = 
        "END_DISK_DATA_GROUP_KORVAN_1232188";
    
    public static void writeTransmissionStart(Message m) {
        m.addParameterString(START_TRANSMISSION_MARK);    
    }
        
    public static void writeTransmissionEnd(Message m) {
        m.addParameterString(END_TRANSMISSION_MARK);    
    }

    /**
     * Appends five parameters in the order readGroupStart expects: the marker, then start time,
     * end time, item count and the complete flag.
     */
    public static void writeGroupStart(Message m, DiskGroupInfo group) {
        m.addParameterString(START_GROUP_MARK);
        m.addParameterLong(group.startTime);
        m.addParameterLong(group.endTime);
        m.addParameterInt(group.itemCount);
        m.addParameterBoolean(group.complete);
    }    

    /**
     * Appends seven parameters with no marker, matching readDiskFile. The type is narrowed to a
     * byte, so only values from -128 to 127 survive the round trip.
     */
    public static void writeDiskFile(Message m, DiskFileInfo file) {
        m.addParameterInt(file.fileId);
        m.addParameterByte((byte)file.type);
        m.addParameterInt(file.size);
        m.addParameterLong(file.lastModified);

        m.addParameterBoolean(file.isDirectory);
        m.addParameterBoolean(file.isHidden);
        m.addParameterByteArray(file.hash);
    }

    public static void writeGroupEnd(Message m) {
        m.addParameterString(END_GROUP_MARK);
    }
    
    /**
     * The layout is the item count followed by six parameters per item, so n items take 1 + 6n
     * parameters. Both array slots are always filled: a null array is sent as the one-element
     * array {Integer.MIN_VALUE}.
     */
    public static void writeDiskDataItems(Message m, Vector items) {
        DiskDataItem item = null;
        int count = items.size();
        m.addParameterInt(count);
        
        for (int i=0; i<items.size(); i++) {
            item = (DiskDataItem)items.elementAt(i);
            
            m.addParameterLong(item.startId);
            m.addParameterLong(item.endId);
            m.addParameterInt(item.subId);
            if (item.childIds == null) {
                m.addParameterIntArray(new int[]{Integer.MIN_VALUE});
            } else {
                m.addParameterIntArray(item.childIds);                
            }
            if (item.parentIds == null) {
                m.addParameterIntArray(new int[]{Integer.MIN_VALUE});
            } else {
                m.addParameterIntArray(item.parentIds);                
            }
            m.addParameterInt(item.flags);
        }
    }

    /**
     * Returns false when getParameterString yields null and otherwise true only on an exact match.
     * The other three is-methods follow the same rule.
     */
    public static boolean isTransmissionStart(Message m, int index) {
        String s = m.getParameterString(index);
        if (s == null) {
            return false;
        } else {
            return s.equals(START_TRANSMISSION_MARK);            
        }
    }
    
    public static boolean isTransmissionEnd(Message m, int index) {
        String s = m.getParameterString(index);
        if (s == null) {
            return false;
        } else {
            return s.equals(END_TRANSMISSION_MARK);            
        }
    }
    
    public static boolean isGroupStart(Message m, int index) {
        String s = m.getParameterString(index);
        if (s == null) {
            return false;
        } else {
            return s.equals(START_GROUP_MARK);            
        }
    }
    
    public static boolean isGroupEnd(Message m, int index) {
        String s = m.getParameterString(index);
        if (s == null) {
            return false;
        } else {
            return s.equals(END_GROUP_MARK);            
        }
    }
    
    /*
    return index of parameters after the group header, or -1 if no group start marker
    */
    public static int readGroupStart(Message m, int index, DiskGroupInfo group) {
        if (!isGroupStart(m, index)) {
            return -1;
        }
        // Skips the marker. Example: with the marker at index 3, the four header fields are read
        // from indexes 4 to 7 and 8 is returned.
        index += 1;
        group.startTime = m.getParameterLong(index++);
        group.endTime = m.getParameterLong(index++);
        group.itemCount = m.getParameterInt(index++);
        group.complete = m.getParameterBoolean(index++);    
        return index;
    }

    /**
     * Reads the seven parameters written by writeDiskFile, starting at index, and returns index +
     * 7. The byte is sign-extended, so a type written as 200 reads back as -56.
     */
    public static int readDiskFile(Message m, int index, DiskFileInfo file) {
        file.fileId = m.getParameterInt(index++);
        file.type = (int)m.getParameterByte(index++);
        file.size = m.getParameterInt(index++);
        file.lastModified = m.getParameterLong(index++);

        file.isDirectory = m.getParameterBoolean(index++);
        file.isHidden = m.getParameterBoolean(index++);
        file.hash = m.getParameterByteArray(index++);

        return index;
    }
    
    /*
    read the counted item list starting at the first parameter
    does NOT read any end marker
    */    
    public static Vector readDiskDataItems(Message m) {
        Vector v = new Vector();
        
        DiskDataItem item = null;
        int index = 0;

        int count = m.getParameterInt(index++);

        // The loop bound comes from the count parameter, not from any marker, so all count items
        // must follow in full.
        for (int i=0; i<count; i++) {
            item = new DiskDataItem();
            
            item.startId = m.getParameterLong(index++);
            item.endId = m.getParameterLong(index++);
            item.subId = m.getParameterInt(index++);
            // Below, any array whose first element is Integer.MIN_VALUE is turned back into null,
            // even if it held other values.
            item.childIds = m.getParameterIntArray(index++);
            item.parentIds = m.getParameterIntArray(index++);
            item.flags = m.getParameterInt(index++);
            
            // replace with null
            if (item.childIds[0] == Integer.MIN_VALUE) {
                item.childIds = null;
            }
            if (item.parentIds[0] == Integer.MIN_VALUE) {
                item.parentIds = null;
            }
            
            v.addElement(item);
        }
        return v;
    }
}
