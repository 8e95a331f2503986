package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * Monitors are keyed by receiver ID plus monitor ID. Incoming envelopes go through the named
 * thread pool and come back in receiveData, so message handling runs on pool threads and not on
 * the caller's thread.
 */
public class MonitorCallerManager implements Runnable, DataReceiver {

	private Vector monitors = null;
	private LabClient client = null;
	private Vector pendingCalls = new Vector(5, 5);
	private Vector pendingArgs = new Vector(5, 5);
	private boolean running = false;
	private LongListener listener = null;
	private ObjectDispenser threadPool = null;

	/**
	 * Must be called before any other method, because monitors stays null until then and every
	 * lookup would throw.
	 */
	public void initialize() {
		monitors = new Vector(5, 5);
		threadPool = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
		threadPool.addListener(this);
	}

	// imposta il listener notificato per ogni messaggio di monitor
	public synchronized void setListener(LongListener listener) {
		this.listener = listener;
	}

	// notifica il listener con il receiver ID
	private synchronized void notifyListener(long eventValue) {
		if (listener != null) {
			listener.onValue(eventValue);
		}
	}

	/**
	 * Returns null rather than an empty array when no monitor has this receiver ID, so callers
	 * must check for null.
	 */
	public synchronized Monitor[] getMonitors(long receiverID) {
		Vector temp_monitors = new Vector();
		for (int i = 0; i < monitors.size(); ++i) {
			if (((Monitor) monitors.elementAt(i)).getReceiverId() == receiverID) {
				temp_monitors.addElement(monitors.elementAt(i));
			}
		}

		if (temp_monitors.size() == 0) {
			return null;
		}

		Monitor[] returnMonitors = new Monitor[temp_monitors.size()];
		for (int i = 0; i < temp_monitors.size(); ++i) {
			returnMonitors[i] = (Monitor) temp_monitors.elementAt(i);
		}
		return returnMonitors;

	}// EO getMonitors(long receiverID)

	/**
	 * Branches on the envelope service ID, and data must be a MessageEnvelope or the cast
	 * throws. The first branch does not return, so a 1400000007 envelope is still tested against
	 * the later branches.
	 */
	public void receiveData(Object data) {
		MessageEnvelope envelope = null;
		envelope = (MessageEnvelope) data;

		if (envelope.getServiceId() == 1400000007) {
			Message msg = envelope.getMessage();

			if (1300000008 == msg.getMessageID()) {
				// Parameters 0, 1 and 2 are the ID, service ID and receiver ID. The lookup uses
				// the service ID in the monitor-ID slot of findMonitor.
				long id = msg.getParameterLong(0);
				long serviceid = msg.getParameterLong(1);
				long receiverId = msg.getParameterLong(2);

				MonitorCaller mc = null;

				mc = findMonitor(receiverId, serviceid);

				if (mc != null) {
					mc.reset();
					removeMonitor(mc);
					notifyListener(receiverId);
				} // EO if mc != null

				// Sent whether or not a matching monitor was found and removed.
				MonitorCaller.sendUpdateMonitorInfo(id, serviceid, receiverId);

			} // EO if 1300000008
		} // EO if 1400000007

		// These two branches are exclusive of each other. Any other service ID only reaches the
		// earlier 1400000007 check.
		if (envelope.getServiceId() == 1400000008) {
			onMonitorMessage(envelope.getMessageType(), envelope
					.getServiceId(), envelope.getMessage());
		} else if (envelope.getServiceId() == 1400000006) {
			onCallerMessage(envelope.getMessageType(),
					envelope.getServiceId(), envelope.getMessage());
		}
	}// EO receiveData(Object data)

	/**
	 * Queues the envelope and returns at once, and receiveData later handles it on a pool thread.
	 */
	public void forwardEvent(MessageEnvelope envelope) {
		threadPool.addObject(envelope);
	}

	public synchronized LabClient getClient() {
		return client;
	}

	public synchronized void setClient(LabClient client) {
		this.client = client;
	}

	/**
	 * Parameters 1, 3, 4, 10 and 11 are read by fixed position. A message with fewer parameters
	 * fails inside Message and is not caught here.
	 */
	public void onMonitorMessage(long srcId, long ts, Message message) {

		long mid = message.getParameterLong(1); // Monitor ID 
		long sid = message.getParameterLong(3); // Service ID 
		long rid = message.getParameterLong(4); // Receiver ID
                
		long call_id = message.getParameterLong(10); // Call ID
		long omid_id = message.getParameterLong(11); // OMID
                
		MonitorCaller mc = null;
		// The first lookup is by receiver and monitor ID. If it misses, a monitor that was created
		// before its monitor ID was known can still match on caller ID and own ID.
		mc = findMonitor(rid, mid);
		if (mc == null){
                    
                  // se non lo trovo, cerco in base a call_id e omid
			MonitorCaller match = findMonitorByCallerAndOwn(call_id,
					omid_id);

			if (match != null) {
                  // assegna il monitor ID, poi dispatch
				match.assignMonitorId(mid);
				match.dispatch(ts, message);

                  // poi notifica il listener
				notifyListener(rid);
			}
                  // la prima volta crea il monitor
			else {
				// Any failure while building the monitor is printed and dropped, and the monitor
				// is then not added to the list.
				try {
					mc = new MonitorCaller();
					mc.assignMonitorId(mid);
					mc.setReceiverId(rid);
					mc.setServiceId(sid);
                        	mc.dispatch(ts, message);
					// Added only after a successful dispatch, so a monitor whose first dispatch
					// throws is never registered.
					addMonitor(mc);
					notifyListener(rid);
				}
				catch (Exception e) {
					System.out
							.println("Error in creatng a monitor from monitor caller manager 12211: "
									+ e);
				}
			}

		} else {

		    mc.dispatch(ts, message);
		    notifyListener(rid);

		}
	}// end onMonitorMessage

    // cerca in base a call_id e omid_id
	private synchronized MonitorCaller findMonitorByCallerAndOwn(long call_id,
			long omid_id) {
		for (int i = 0; i < monitors.size(); ++i) {
			MonitorCaller val = (MonitorCaller) monitors.elementAt(i);
			if (val.getCallerId() == call_id && val.getOwnId() == omid_id) {
				return val;
			}
		}
		return null;
	}// end findMonitorByCallerAndOwn

	/**
	 * The source ID acts as the receiver ID, and parameter 0 acts as the monitor ID.
	 */
	public void onCallerMessage(long srcId, long ts, Message message) {
 		MonitorCaller mc = findMonitor(srcId, message.getParameterLong(0));
		
		// An unknown monitor, one with no caller ID (Long.MIN_VALUE) or one with no subscribers
		// triggers a remove-subscriber request instead of a dispatch.
		if (mc == null || mc.getCallerId() == Long.MIN_VALUE || mc.getSubscriberCount() == 0) {
			long[] ids = null;
			// Nothing is queued when there are no device IDs.
			ids = DeviceManager2.getInstance().getDeviceIds();
			
			if (ids != null) {
				PendingCall pc = null;
				pc = MonitorCaller.createRemoveSubscriberRequest(
						message.getParameterLong(0), srcId, ids);

				if (pc != null) {
					long[] rcv = new long[1];
					rcv[0] = srcId;
					addPendingCall(pc, rcv);
					
					// Starts one worker if none is running. The check and the later
					// setRunning(true) are separate locked calls, so two threads can both start a
					// worker here.
					if (isRunning() == false) {
						(new Thread(this, "MonitorCallerManager")).start();
					}
				}
			}
		} else {
			mc.dispatch(ts, message);
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean enabled) {
		running = enabled;
	}

	/**
	 * Both vectors are appended together so that index i in each always refers to the same call.
	 * removePendingCall relies on that pairing.
	 */
	public synchronized void addPendingCall(PendingCall call, long[] ids) {
		pendingCalls.addElement(call);
		pendingArgs.addElement(ids);
	}

	/**
	 * Peeks at the head without removing it, and run removes it only after the call finishes.
	 */
	public synchronized MonitorRequest nextPendingCall() {
		if (pendingCalls.size() == 0) {
			return null;
		}
		MonitorRequest m_req = new MonitorRequest();
		m_req.request = (PendingCall) pendingCalls.elementAt(0);
		m_req.ids = (long[]) pendingArgs.elementAt(0);
		return m_req;

	}

	/**
	 * Matches by hashCode instead of equals, then removes the first match from both parallel
	 * vectors.
	 */
	public synchronized void removePendingCall(PendingCall call) {
		for (int i = 0; i < pendingCalls.size(); ++i) {
			if (pendingCalls.elementAt(i).hashCode() == ((Object) call)
					.hashCode()) {
				pendingCalls.removeElementAt(i);
				pendingArgs.removeElementAt(i);
				return;
			}
		}// EO for ( int i = 0 ; i < pendingCalls.size (); ++i )
	}// EO public synchronized void removePendingCall ( PendingCall call )

	/**
	 * Drains the pending queue one call at a time, each with a 15000 ms limit and a 100 ms pause
	 * afterwards. It exits when the queue is empty.
	 */
	public void run() {

	    System.out.println("RUN Start ----------------------------- 10");
		CallRunner runner = null;

		setRunning(true);
		// fintanto che ci sono chiamate in sospeso
		while (true) {

			MonitorRequest pending = nextPendingCall();
			try {
				if (pending == null) {
					break;
				}

				runner = new CallRunner();

				runner.call(pending.request,
						pending.ids, 15000);

				Thread.currentThread();
				Thread.sleep(100);
			} catch (Exception e) {
				System.out
						.println("Error in runing service to call: " + e);
			}

			// Runs even when the call threw, so a failing request is not retried forever.
			removePendingCall(pending.request);
		}
		setRunning(false);
		System.out.println("RUN Start ----------------------------- 20");
	}// EO run()

	/**
	 * Duplicates are detected by hashCode, so a distinct monitor with an equal hash is silently
	 * not added.
	 */
	public synchronized void addMonitor(MonitorCaller adder) {
		for (int i = 0; i < monitors.size(); ++i) {
			if (monitors.elementAt(i).hashCode() == ((Object) adder)
					.hashCode())
				return;
		}
		monitors.addElement(adder);
	}// end addMonitor(MonitorCaller adder)

	public synchronized void removeMonitor(MonitorCaller remover) {
		for (int i = 0; i < monitors.size(); ++i) {
			// After removing an element the index is not stepped back, so the element that moves
			// into slot i is skipped.
			if (monitors.elementAt(i).hashCode() == ((Object) remover)
					.hashCode())
				monitors.removeElementAt(i);
		}
	}// EO public synchronized void removeMonitor ( MonitorCaller remover ) {

	private synchronized MonitorCaller findMonitor(long rid, long mid) {
		for (int i = 0; i < monitors.size(); ++i) {
			MonitorCaller val = (MonitorCaller) monitors.elementAt(i);
			if (val.getReceiverId() == rid && val.getMonitorId() == mid) {
				return val;
			}

		}// EO for i
		return null;
	}// EO private synchronized MonitorCaller findMonitor ( long rid,long mid )

	/**
	 * Returns -1 when no monitor matches.
	 */
	private synchronized int indexOfMonitor(long rid, long mid) {
		for (int i = 0; i < monitors.size(); ++i) {
			MonitorCaller val = (MonitorCaller) monitors.elementAt(i);
			if (val.getReceiverId() == rid && val.getMonitorId() == mid) {
				return i;
			}

		}// EO for i
		return -1;
	}//EO private synchronized int indexOfMonitor ( long rid, long mid )

} // EO MonitorCallerManager
