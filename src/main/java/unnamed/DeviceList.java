/*
 * Stores registered devices alongside one integer setting per device, as two vectors kept
 * index-aligned so that setting i belongs to device i. addDevice and removeDevice change both
 * vectors together, and the lookups match devices by getCurrentId. init must be called before any
 * other method, since both vectors are null until then.
 */
package unnamed;

import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

public class DeviceList {

	private Vector devices = null;
	private IntVector settings = null;

	public DeviceList() {
	}

	public void init() {
		devices = new Vector(8, 8);
		settings = new IntVector(8, 8);
	}

	/**
	 * Returns a new array snapshot, so callers may remove devices while iterating over it.
	 */
	public synchronized VideoSubscriptionHandler[] getDevices() {
		VideoSubscriptionHandler[] objects =  new VideoSubscriptionHandler[devices.size()];
		for (int i=0; i<objects.length; i++) {
			objects[i] = (VideoSubscriptionHandler)devices.elementAt(i);
		}
		return objects;
	}

	/**
	 * Synchronized like the other methods, so both vectors are cleared together.
	 */
	public synchronized void clearDevices() {
		if (devices != null) {
			devices.removeAllElements();
		}
		if (settings != null) {
			settings.removeAllElements();
		}
	}

	public synchronized VideoSubscriptionHandler findDevice(long deviceId) {
		VideoSubscriptionHandler device = null;

		for (int i=0; i<devices.size(); i++) {
			device = (VideoSubscriptionHandler)devices.elementAt(i);
			if (device.getCurrentId() == deviceId) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Finds the device's index and reads the setting at that index; -1 means no device has that
	 * id.
	 */
	public synchronized int getSetting(long deviceId) {
		VideoSubscriptionHandler device = null;
		for (int i=0; i<devices.size(); i++) {
			device = (VideoSubscriptionHandler)devices.elementAt(i);
			if (device.getCurrentId() == deviceId) {
				return settings.getInt(i);
			}
		}
		return -1;
	}

	public synchronized void addDevice(VideoSubscriptionHandler device) {
		// A device whose current id is already present is ignored, so each id appears at most
		// once.
		if (findDevice(device.getCurrentId()) == null) {
			devices.addElement(device);
			// default setting for a new device
			settings.addElement(new Integer(40));
		}
	}

	public synchronized void removeDevice(long deviceTypeCode) {
		for (int i=0; i<devices.size(); i++ ){
			if (((VideoSubscriptionHandler)devices.elementAt(i)).getCurrentId() == deviceTypeCode) {
				// Both removals use the same index, which keeps the two vectors aligned; an
				// unknown id changes nothing.
				devices.removeElementAt(i);
				settings.removeElementAt(i);
				return;
			}
		}
	}

	public synchronized void setAllEnabled(boolean value) {
		for (int i=0; i<devices.size(); i++) {
			((VideoSubscriptionHandler)devices.elementAt(i)).setEnabled(value);
		}
	}

	public synchronized void setSetting(long deviceTypeCode, int level) {
		for (int i=0; i<devices.size(); i++) {
			if (((VideoSubscriptionHandler)devices.elementAt(i)).getCurrentId() == deviceTypeCode) {
				// Replaces the setting at the matching device's index; an unknown id leaves
				// everything unchanged.
				settings.setElementAt(new Integer(level), i);
				return;
			}
		}
	}

}
