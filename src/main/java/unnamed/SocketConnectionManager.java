/*
 * Callbacks a SocketHandler makes to its owner: on connect, per received message, and on
 * disconnect.
 */
package unnamed;

public interface SocketConnectionManager
{

	public void addSocketHandler(SocketHandler readSocketThread);
	

	public void removeSocketHandler(SocketHandler socketHandler);
	
	
	public void handleSocketMessage(SocketHandler socketHandler, SocketMessage socketMessage);

	
}
