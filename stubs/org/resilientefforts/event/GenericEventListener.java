// Stand-in for the in-house org.resilientefforts library (not served by any registry).
package org.resilientefforts.event;

public interface GenericEventListener {
	void eventGenerated(GenericEvent event);
}
