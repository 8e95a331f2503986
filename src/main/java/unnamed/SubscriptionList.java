/*
 * Holds the subscriptions this program currently knows, in a single vector created by init, which
 * must run before any other method. A subscription is identified by its subscription id together
 * with the id of its device: addSubscription skips an id that is already present, and
 * findSubscription needs both values to match. findSubscriptionsForDevice returns every
 * subscription of one device as a new array, and containsSubscription tests membership by hash
 * code.
 */
package unnamed;

import java.util.Vector;

public class SubscriptionList {


	private Vector subscriptions = null;

	public SubscriptionList() { }

	public void init() {
		subscriptions = new Vector(8, 8);
	}

	public void clear() {
		// Safe to call before init, since it checks for the null vector.
		if (subscriptions != null) {
			subscriptions.removeAllElements();
		}
	}

	public synchronized void addSubscription(DeviceCommSubscription subscription) {
		DeviceCommSubscription subscriptionElem = null;

		for(int i=0; i<subscriptions.size(); i++) {
			subscriptionElem = (DeviceCommSubscription)subscriptions.elementAt(i);
			// An entry with the same subscription id keeps its place, and the new object is not
			// stored.
			if(subscriptionElem.getSubscriptionId()== subscription.getSubscriptionId()) return;
		}
		subscriptions.addElement(subscription);

	}

	public synchronized void removeSubscriptionById(int subscriptionId) {
		DeviceCommSubscription subscription = null;

		for(int i=0; i<subscriptions.size(); i++) {
			subscription = (DeviceCommSubscription)subscriptions.elementAt(i);
			if(subscription.getSubscriptionId() == subscriptionId) {
				subscriptions.removeElementAt(i);
				
				// Returns after the first match, so only one entry with that id is removed.
				return;
			}
		}
	}
	
	public synchronized boolean containsSubscription(DeviceCommSubscription subscriptionRequired) {
		if(subscriptionRequired==null) return false;
		
		DeviceCommSubscription subscriptionExisted = null;

		for(int i=0; i<subscriptions.size(); i++) {
			subscriptionExisted = (DeviceCommSubscription)subscriptions.elementAt(i);
			// Membership is decided by equal hash codes, not by equals.
			if(subscriptionExisted.hashCode()== subscriptionRequired.hashCode()) return true;
		}
		
		return false;
		
	}
	
	public synchronized DeviceCommSubscription findSubscription(long subscriptionSourceId, int subscriptionId) {
		DeviceCommSubscription subscription = null;

		for(int i=0; i<subscriptions.size(); i++) {
			subscription = (DeviceCommSubscription)subscriptions.elementAt(i);
			// The second parameter is compared with the subscription id, so callers pass that id
			// in the position named as the source type.
			if(subscription.getDevice().getId() == subscriptionSourceId &&
					subscription.getSubscriptionId()== subscriptionId) return subscription;
		}
		return null;
	}

	public synchronized DeviceCommSubscription[] findSubscriptionsForDevice(long deviceId) {
		Vector sublist = new Vector();
		for (int i=0; i<subscriptions.size(); i++) {
			if (((DeviceCommSubscription)subscriptions.elementAt(i)).getDevice().getId() == deviceId) {
				sublist.addElement(subscriptions.elementAt(i));
			}
		}

		// Copies matches into an array, which has length zero when the device has no
		// subscriptions.
		DeviceCommSubscription[] subs = new DeviceCommSubscription[sublist.size()];
		for (int i=0; i<subs.length; i++) {
			subs[i] = (DeviceCommSubscription)sublist.elementAt(i);
		}

		return subs;
	}
}
