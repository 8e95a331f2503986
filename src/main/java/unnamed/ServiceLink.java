/*
 * Ties a ClipboardSynchronizer to a RemoteWindow. Attaching marks this side as owner and starts
 * polling, and messages go out over the window's connection.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class ServiceLink extends ClipboardSynchronizer {
	public RemoteWindow service = null;
	
	/**
	 * With forceOwner, ownership is also announced right away.
	 */
	public void attach(RemoteWindow service, boolean forceOwner) {
		this.service = service;
		this.owner = true;
		startPolling();
		
		if (forceOwner)
			sendOwnershipUpdate();
	}
	
	/**
	 * Polling stops and the service is cleared.
	 */
	public void detach() {
		stopPolling();
		service = null;
		if (!active)
			clearClipboard();
	}
	
	/**
	 * Returns null on any failure, including when no service is attached.
	 */
	public Message exchange(Message request) {
        try {
            return service.connection.call(request);
        }
        catch(Exception ex) {
            return null;
        }
    }
    
    /**
     * Returns false without sending when there is no service or connection.
     */
    public boolean sendMessage(Message message) {
    	if (service == null || service.connection == null)
    		return false;
    	
        try {
            service.connection.sendUpdate(message);
            return true;
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        	return false;
        }
    }
    
    /**
     * Announces the local clipboard to the other end again, as when this side takes control.
     */
    public void refresh() {
        sendOwnershipUpdate();
    }

    public boolean isFileTransferAllowed() {
    	return service.isLocalSession();
    }

    public boolean shouldResend() {
        return ((service != null) && service.isActiveDevice());
    }
}
