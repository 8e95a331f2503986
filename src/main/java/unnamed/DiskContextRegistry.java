/*
 * Keeps a synchronized list of disk device contexts and finds them by device name, ignoring case,
 * returning the first registered match or null.
 */
package unnamed;

import com.starla.server.filesys.DiskDeviceContext;

import java.util.Vector;

public class DiskContextRegistry
{
    private Vector contexts = new Vector(32, 32);

    public synchronized void register(DiskDeviceContext context)
    {
        if (context == null)
            return;

        for (int i = 0; i < contexts.size(); i++)
        {
            Object test = contexts.elementAt(i);
            // Contexts with equal hash codes count as the same entry, so a later one is ignored.
            if (test.hashCode() == context.hashCode())
                return;
        }
        contexts.addElement(context);
    }

    public synchronized DiskDeviceContext findByDeviceName(String name)
    {
        if (name == null)
            return null;
        DiskDeviceContext retval = null;
        for (int i = 0; i < contexts.size(); i++)
        {
            DiskDeviceContext test = (DiskDeviceContext) contexts.elementAt(i);
            // Calling equalsIgnoreCase on the given name means a context whose device name is null
            // never matches.
            if (name.equalsIgnoreCase(test.getDeviceName()))
            {
                retval = test;
                break;
            }
        }
        return retval;
    }
}
