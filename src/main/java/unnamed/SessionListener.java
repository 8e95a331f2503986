package unnamed;

import lorlelin.service.messaging.Message;

public interface SessionListener {

    public boolean setRemoteInfo(long id, String name, long tag);

    public long getRemoteId();

    public long getRemoteTag();

    public void onMessage(Subscription sub, Message m);

	public void handleMessage(Subscription sub, Message m);

	public void handleRequest(Subscription sub, Message m, Message reply);

	public void onStatus(Subscription sub, int status);

	public void setBusy(boolean busy);
	
}
