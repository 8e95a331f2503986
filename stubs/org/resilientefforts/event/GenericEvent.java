// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// an event carrying named attributes.
package org.resilientefforts.event;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class GenericEvent extends EventObject {
	private final Map attributes = new HashMap();

	public GenericEvent(Object source) {
		super(source);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Map getAttributesMap() {
		return attributes;
	}
}
