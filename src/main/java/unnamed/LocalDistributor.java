/*
 * Delivers one ConnectionInfo update to a remote device on a timer thread, and re-queues it on
 * failure. schedule() sets the start delay from update.lastSeen. run() sends a user snapshot
 * message for node updates or a user message otherwise, and waits up to 60000 ms for a reply. The
 * update object is shared with the TransactionProcessor queue: a failure writes lastSeen and state
 * on it before handing it back through addUniqueLocalPendingUpdate.
 */
package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.service.messaging.Message;

public class LocalDistributor implements Runnable
{
	private static Log logger = LogFactory.getLog(loadClass("unnamed.LocalDistributor"));
	private ConnectionInfo update;
	private TransactionProcessor queue;
	
	public LocalDistributor(TransactionProcessor queue, ConnectionInfo update)
	{
		this.queue = queue;
		this.update = update;
	}
	
	public void schedule()
	{
		long RETRY_TIME = 10000;
		long delay = 0;
		// A lastSeen of -1 runs at once. Otherwise the run happens 10 s after the last failure;
		// for example, with lastSeen four seconds ago the delay is 6000 ms, and with lastSeen
		// fifteen seconds ago the negative result is clamped to 0.
		if ( update.lastSeen != -1)
		{
			delay = update.lastSeen + RETRY_TIME - System.currentTimeMillis();
			if ( delay < 0) delay = 0;
		}
		TimerManager.getInstance().scheduleDelayed(this, delay, -1L);
	}
	
	public void run()
	{
		distributeLocal();
	}
	
	private void distributeLocal()
	{
		// update.state counts failures across reschedules. An update that starts at state 0 is
		// re-queued after its first failure and dropped after its second.
		int MAX_NUM_TRIES = 2;
		String strUpdate = update.describe();
		logger.info("distributeLocalUpdate: starting: "+strUpdate+", t="+System.currentTimeMillis());
		if ( update.isNode )
		{
			int id = update.nodeID;
			long deviceID = TaggedId.withTag2(id);
			TaskStats stats = DeviceRegistry.getInstance().findRemoteDevice(deviceID);
			boolean connected = false;
			// A device with no registry entry counts as not connected. Such an update is logged
			// and dropped without being re-queued.
			if ( stats != null ) connected = stats.enabled;
			
			if ( connected)
			{
				logger.info("distributeLocalUpdate: "+strUpdate+": Connected"+", t="+System.currentTimeMillis());
				Message msg = MessageMaker.buildUserSnapshotMessage(id);
				logger.info("distributeLocalUpdate: "+strUpdate+": Got Message");
				Message reply = WebDiskMessages.sendAndAwaitReply(msg, 
					10008L, deviceID,
					-1L, 60000);	
				boolean timeout = false;
				// A null reply and a reply of message type 2 are both handled as failures.
				if ( reply == null || reply.getMessageType() == 2)
				{
					if ( reply == null)
						logger.info("distributeLocalUpdate: "+strUpdate+" NULL response Message");
					else
						logger.info("distributeLocalUpdate: "+strUpdate
							+" Exception message: "+reply.getMessageID());
					timeout = true;
				}
				if ( !timeout )
				{
					logger.info("distributeLocalUpdate: "+strUpdate+": successful");
				}
				else
				{
					// Recording the failure time makes the next schedule() wait the full retry
					// interval.
					update.lastSeen = System.currentTimeMillis();
					boolean tryAgain = true;
					// This reply id stops retries whatever the state is, although state is still
					// incremented below.
					if ( reply != null && reply.getMessageID() == 1100000001L)
						tryAgain = false;
				
					update.state++;
					if (update.state >= MAX_NUM_TRIES)
						tryAgain = false;
				
					logger.info("distributeLocalUpdate: "+strUpdate+": failed (tryAgain="+tryAgain+")");		
					if (tryAgain)
						queue.addUniqueLocalPendingUpdate(update);
				}
			}
			else
			{
				logger.info("distributeLocalUpdate: "+strUpdate+": NOT Connected - ignoring"+", t="+System.currentTimeMillis());
				//ignore
			}
		}
		else
		{
			int id = update.userID;
			int nodeId = update.nodeID;
			long deviceID;
			// The target device comes from the node id when it is 0 or above, otherwise from the
			// connection id when that is 0 or above, and otherwise from the user id. Each source
			// uses its own tag.
			if ( nodeId < 0 )
			{
				if ( update.connectionID >= 0)
					deviceID = TaggedId.withTag4(update.connectionID);
				else
					deviceID = TaggedId.withTag1(update.userID);
			} 
			else
				deviceID = TaggedId.withTag2(nodeId);
			
			
			TaskStats stats = DeviceRegistry.getInstance().findRemoteDevice(deviceID);
			boolean connected = false;
			if ( stats != null ) connected = stats.enabled;
			
			if ( connected)
			{
				logger.info("distributeLocalUpdate: "+strUpdate+": Connected"+", t="+System.currentTimeMillis());
				Message msg = MessageMaker.buildUserMessage(id);
				logger.info("distributeLocalUpdate: "+strUpdate+": Got Message");
			
				boolean timeout = false;
				// This uses the same send and timeout as the node branch but with request code
				// 10010. The failure handling below applies the same retry rules.
				Message reply = WebDiskMessages.sendAndAwaitReply(msg, 
					10010L, deviceID,
					-1L, 60000);	
				if ( reply == null || reply.getMessageType() == 2)
				{
					if ( reply == null)
						logger.info("distributeLocalUpdate: "+strUpdate+" NULL response Message");
					else
						logger.info("distributeLocalUpdate: "+strUpdate
							+" Exception message: "+reply.getMessageID());
					timeout = true;
				}
						
				if ( !timeout )
				{
					logger.info("distributeLocalUpdate: "+strUpdate+": successful");
				}
				else
				{
					update.lastSeen = System.currentTimeMillis();
					boolean tryAgain = true;
					if ( reply != null && reply.getMessageID() == 1100000001L)
						tryAgain = false;
				
					update.state++;
					if (update.state >= MAX_NUM_TRIES)
						tryAgain = false;
				
					logger.info("distributeLocalUpdate: "+strUpdate+": failed (tryAgain="+tryAgain+")");		
					if (tryAgain)
						queue.addUniqueLocalPendingUpdate(update);
				}
			}
			else
			{
				logger.info("distributeLocalUpdate: "+strUpdate+": NOT Connected - ignoring"+", t="+System.currentTimeMillis());
				//ignore
			}
		}
		
	}

	// resolves the logger's class by name
	private static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
