/*
 * Labelled, selectable group of UpdateFile entries whose size fields totalWeight sums.
 */
package unnamed;

import java.util.Vector;

public class ItemGroup {
	public String label;
	public int count;
	public boolean selected;
	public Vector items;
	
	public ItemGroup() {
		items = new Vector(10);
	}
	
	public int totalWeight() {
		int total = 0;
		int sz = items.size();
		for (int i = 0; i < sz; i++) {
			// Every element must be an UpdateFile, or this cast throws ClassCastException.
			UpdateFile uf = (UpdateFile)items.elementAt(i);
			total += uf.size;
		}
		return total;
	}

}
