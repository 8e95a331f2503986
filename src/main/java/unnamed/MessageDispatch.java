/*
 * Delivers one XML payload to the IPC listener entries bound to one channel handle, through
 * TimerManager once register schedules it.
 */
package unnamed;

import java.util.Vector;

import lorlelin.nativeCode.WindowsUtil2005;

public class MessageDispatch implements Runnable
{
	public Vector listeners;
	public long targetId;
	public String payload;

	public MessageDispatch(long targetId, Vector listeners, String payload) {
		this.targetId = targetId;
		this.payload = payload;

		// Copies the caller's vector so that later changes to it don't alter who receives this
		// message.
		this.listeners = new Vector(listeners.size(), listeners.size());
		for (int i = 0; i < listeners.size(); i++) {
			this.listeners.add(listeners.elementAt(i));
		}
	}

	public void register() {
		TimerManager.getInstance().schedule(this);
	}

	public void run() {
		for (int i = 0; i < listeners.size(); i++) {
			WindowsUtil2005.IpcListenerEntry entry = (WindowsUtil2005.IpcListenerEntry)
					listeners.elementAt(i);
			// Entries for other handles are skipped, and each matching listener gets its own
			// IpcXmlMessage built from the payload.
			if (entry.channelHandle != targetId) {
				continue;
			}
			entry.listener.onEvent(new IpcXmlMessage(payload));
		}
	}
}
