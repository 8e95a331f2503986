// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a read-only list of result beans.
package org.resilientefforts.beans;

import java.util.Iterator;

public interface ListBean {
	int size();

	Object getChild(int index);

	Iterator iterator();
}
