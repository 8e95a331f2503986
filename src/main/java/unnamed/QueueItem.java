package unnamed;

/**
 * A value of an UnpickleStream that is read later, at its position in the image; the callback
 * type reads object and collection values.
 */
public class QueueItem {
    public int position;
    public Datum datum;
    public int externalType;
    public AdtType callback;

    public QueueItem(int position, Datum datum, int externalType, AdtType callback) {
        this.position = position;
        this.datum = datum;
        this.externalType = externalType;
        this.callback = callback;
    }
}
