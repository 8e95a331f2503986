// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a hash map whose entries are also reachable by insertion index.
package org.resilientefforts.datastructures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IndexedHashMap extends LinkedHashMap {

	public Object getKey(int index) {
		return new ArrayList(keySet()).get(index);
	}

	public Object getValue(int index) {
		return new ArrayList(values()).get(index);
	}

	public List getOrderedValues() {
		return new ArrayList(values());
	}
}
