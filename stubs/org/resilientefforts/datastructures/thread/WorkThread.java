// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a thread that runs a public no-argument method of its target, found by name, and tells its
// listeners how it ended: attribute "EventType" is "FinishedEvent" or "ExceptionEvent", and an
// exception event carries the failure under "Inner Throwable".
package org.resilientefforts.datastructures.thread;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.resilientefforts.event.GenericEvent;
import org.resilientefforts.event.GenericEventListener;

public class WorkThread extends Thread {
	private final Object target;
	private final String methodName;
	private final List listeners = new CopyOnWriteArrayList();

	public WorkThread(Object target, String methodName) {
		super(target.getClass().getSimpleName() + "." + methodName);
		this.target = target;
		this.methodName = methodName;
	}

	public void addThreadListener(GenericEventListener listener) {
		listeners.add(listener);
	}

	public void run() {
		GenericEvent event = new GenericEvent(this);
		try {
			target.getClass().getMethod(methodName).invoke(target);
			event.setAttribute("EventType", "FinishedEvent");
		} catch (Throwable t) {
			Throwable inner = t instanceof InvocationTargetException ? t.getCause() : t;
			event.setAttribute("EventType", "ExceptionEvent");
			event.setAttribute("Inner Throwable", inner);
		}
		for (Object l : listeners) {
			((GenericEventListener) l).eventGenerated(event);
		}
	}
}
