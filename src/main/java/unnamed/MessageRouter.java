package unnamed;

public class MessageRouter {

	public static void route(MessageEnvelope messageEnvelope) {
		long timestamp = messageEnvelope.getTimestamp();
		
		if (timestamp == 1070L
				|| timestamp == 1060L
				|| timestamp == 1062L 
				|| timestamp == 1072L) {
			
			ClientCommManager.getInstance().dispatchMessage(
					messageEnvelope.getMessage());
		} else if (timestamp == 1050L
				|| timestamp == 1090L
				|| timestamp == 1080L) {
			
			DeviceCommManager.getInstance().dispatchMessage(
					messageEnvelope.getMessage());
		}
	}

}
