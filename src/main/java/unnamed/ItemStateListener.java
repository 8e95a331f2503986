package unnamed;

/**
 * Told when a transfer starts and when it stops.
 */
public interface ItemStateListener {

    public void onItemStarted(TransferItem item);

    public void onItemStopped(TransferItem item);
}
