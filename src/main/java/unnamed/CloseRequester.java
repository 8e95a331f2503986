package unnamed;

/**
 * An object that can be asked to close.
 */
public interface CloseRequester
{
    /** 
     * Invoked to request closing of this object.
     */
    public abstract void requestClose();   
}
