/*
 * Callback interface: implementers receive each IpcXmlMessage event through onEvent.
 */
package unnamed;

public interface EventListener2 
{	
	public void onEvent(IpcXmlMessage event);
}
