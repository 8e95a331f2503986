/*
 * Hands an envelope's message to one of two dispatch managers, chosen by its service id.
 */
package unnamed;

public class MessageRouter {

	public static void route(MessageEnvelope messageEnvelope) {
		long serviceId = messageEnvelope.getServiceId();
		
		// Ids in neither list are ignored.
		if (serviceId == 1070L
				|| serviceId == 1060L
				|| serviceId == 1062L 
				|| serviceId == 1072L) {
			
			ClientCommManager.getInstance().dispatchMessage(
					messageEnvelope.getMessage());
		} else if (serviceId == 1050L
				|| serviceId == 1090L
				|| serviceId == 1080L) {
			
			DeviceCommManager.getInstance().dispatchMessage(
					messageEnvelope.getMessage());
		}
	}

}
