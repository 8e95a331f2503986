/*
 * Declares statistics collection for one server plus a flag that enables or disables it.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public interface ConnectionServerInterface {
    
    public Vector collectStatistics(boolean detailed, Date now, int serverId);
    public boolean getEnabled();
    public void setEnabled(boolean enabled);
    
}
