/*
 * Holds queued items in insertion order for later processing.
 */
package unnamed;

import java.util.Vector;

public class PendingQueue  {

	
	public Vector items = new Vector();
	
	public int index = 0;
	
	
	public void add(QueueItem item)
	{
		items.addElement(item);
	}
	
}
