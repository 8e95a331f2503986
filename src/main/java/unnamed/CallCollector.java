package unnamed;

import java.util.Vector;

public class CallCollector
{
    private Vector entries = new Vector(2, 2);

    public void addSample(long otherData, long data, long recipientKey, int methodType)
    {
        RemoteCall call = null;

        for (int i = 0; i < entries.size(); i++)
        {
            RemoteCall element = (RemoteCall)entries.elementAt(i);
            if (element.key == recipientKey)
            {
                //found a matching sequence; add sample
                element.values.addElement(new Long(otherData));
                element.timestamps.addElement(new Long(data));
                return;
            }
        }

        //not found; add a new sequence

        call = new RemoteCall();
        call.type = methodType;
        call.key = recipientKey;
        call.values.addElement(new Long(otherData));
        call.timestamps.addElement(new Long(data));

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
