package unnamed;

/**
 * A thread safe flag that can be set and cleared.
 */
public class ToggleFlag {
    private boolean flag = false;

    public ToggleFlag(){
    }

    /**
     * Setting and clearing are synchronized so other threads see the new value.
     */
    public synchronized void setFlag(){flag = true;}

    public synchronized void clearFlag(){flag = false;}

    public synchronized boolean isSet(){
        return flag;
    }
}
