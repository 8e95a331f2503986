/*
 * Sample record; MIN_VALUE marks an unset type or key, and values and timestamps stay
 * index-aligned.
 */
package unnamed;

public class RemoteCall
{
    public int type = Integer.MIN_VALUE;
    public long key = Long.MIN_VALUE;
    public LongVector values = new LongVector(2, 2);
    public LongVector timestamps = new LongVector(2, 2);

    public RemoteCall()
    {
    }
}
