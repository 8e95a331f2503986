/*
 * Groups timed samples into one RemoteCall per recipient key, kept in insertion order; getEntries
 * hands callers the live Vector itself, so their changes affect later lookups.
 */
package unnamed;

import java.util.Vector;

public class CallCollector
{
    private Vector entries = new Vector(2, 2);

    public void addSample(long value, long timestamp, long recipientKey, int methodType)
    {
        RemoteCall call = null;

        for (int i = 0; i < entries.size(); i++)
        {
            RemoteCall element = (RemoteCall)entries.elementAt(i);
            // Matching is by key alone: a later sample with a different methodType still joins the
            // existing entry, whose type stays the one set by its first sample.
            if (element.key == recipientKey)
            {
                //found a matching sequence; add sample
                element.values.addElement(new Long(value));
                element.timestamps.addElement(new Long(timestamp));
                return;
            }
        }

        //not found; add a new sequence

        call = new RemoteCall();
        call.type = methodType;
        call.key = recipientKey;
        call.values.addElement(new Long(value));
        call.timestamps.addElement(new Long(timestamp));

        entries.addElement(call);
    }

    public int getCount()
    {
        return entries.size();
    }

    public Vector getEntries()
    {
        return entries;
    }
}
