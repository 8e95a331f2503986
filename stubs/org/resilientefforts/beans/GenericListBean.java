// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a ListBean over a java.util.List (a bean, so it can travel in GenericObjectBean XML).
package org.resilientefforts.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GenericListBean implements ListBean, Serializable {
	private List list;

	public GenericListBean() {
		this(new ArrayList());
	}

	public GenericListBean(Collection items) {
		list = items == null ? new ArrayList() : new ArrayList(items);
	}

	public int size() {
		return list.size();
	}

	public Object getChild(int index) {
		return list.get(index);
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}
