package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * A DiskActivityProcessor is used to verify the
 * status of subscribed files
 */
public class DiskActivityProcessor implements TransmissionSink, Runnable {
	private ItemSource app = null;
	private DiskCacheManager store = null;
	private TransmissionQueue queue = null;
	private TransmissionWorker verifier = null;
	private Signal sleeper = null;
	private boolean running = false;
	
	/**
	 * Creates a new DiskActivityProcessor with a previously 
	 * existing application and file set
	 *
	 * @param app   the previously existing app
	 * @param store set of files to verify
	 */
	public DiskActivityProcessor(ItemSource app, DiskCacheManager store) {
		this.app = app;
		this.store = store;
		queue = new TransmissionQueue();
		verifier = new TransmissionWorker(queue, this, app.getId(), false);
		sleeper = new Signal();
		running = true;
		// The verification thread starts from the constructor, so the object is live before the
		// caller gets it.
		new Thread(this, "DiskActivityProcessor").start();
	}
	
	/**
	 * stops verifying file status
	 *
	 **********************************************************************/
	public void stop() {
		running = false;
		// Signalled twice to wake the loop even if it is between checks.
		sleeper.signal();
		sleeper.signal();
		queue.dispose();
		verifier.stop();
	}
	
	/**
	 * Tranmit a tranmission to another peer and 
	 * return the tranmission response
	 *
	 * @param        request the tranmission to send
	 * @param        expiration how long to wait before a tranmission times
	 * 			     out
	 * @return       the matching tranmission response, or null if the 
	 *               tranmission timed out
	 **********************************************************************/
	public Message transmit(Message request, long expiration) {
		// The expiration is narrowed to int milliseconds, so values above the int range wrap.
		return app.getSource().sendMessage(request, (int)expiration);
	}
	
	/**
	 * Reports a successfully received transmission and registers it
	 * with the app if its subscription is still known
	 * @param  queueEntry the received transmission
	 **********************************************************************/
	public void addPending(TransmissionQueue2 queueEntry) {
		// Only transmissions whose subscription is still known are registered; others are dropped.
		SubscriptionLease lease = store.findUser(queueEntry.getBlockEnd());
                if (lease != null) {
                  System.out.println("tranmissionProcessReceivedSuccessfully: " + lease.getFirstId());
                  System.out.println("tranmissionProcessReceivedSuccessfully: " + lease.getLastId());
                  System.out.println("tranmissionProcessReceivedSuccessfully: " + queueEntry.getBlockSetId());
                  app.registerHandler(queueEntry);
                }
	}

	/**
	 * Reports a failed transmission and unregisters it from the app
	 * if its subscription is still known
	 * @param  queueEntry the failed transmission
	 **********************************************************************/
	public void removePending(TransmissionQueue2 queueEntry) {
		SubscriptionLease lease = store.findUser(queueEntry.getBlockEnd());
                if (lease != null) {
                  System.out.println("tranmissionProcessReceivedError: " + lease.getFirstId());
                  System.out.println("tranmissionProcessReceivedError: " + lease.getLastId());
                  System.out.println("tranmissionProcessReceivedError: " + queueEntry.getBlockSetId());
                  app.unregisterHandler(queueEntry);
                }
	}
	
	/**
	 * verifies the status of entries in the list -- status should accurately
	 * reflect the condition of a particular entry in the list
	 **********************************************************************/
	public void run() {
          // Active check runs every 30 minutes: two hours of milliseconds divided by four.
          long checkPeriod = SyncConstants.TWO_HOURS_MS / 4; // a quarter of two hours
          long skipCheck = 20 * 1000;
          long nextActiveCheck = System.currentTimeMillis(); 
          long nextMaxCheck = System.currentTimeMillis();
          
          
          while (running) {
            try {
              // Comparing by subtraction keeps the test right across clock value overflow.
              if (nextActiveCheck - System.currentTimeMillis() <= 0) {
                nextActiveCheck = System.currentTimeMillis() + checkPeriod;
                verifyActiveAppDiskDatas();
              }
              
              // Run maximum verification on longer interval
              if (System.currentTimeMillis() - nextMaxCheck > 20 * 60 * 1000) {
                nextMaxCheck = System.currentTimeMillis();
                  verifyMaxAppDiskDatas();
              }
              // Sleeps up to 20 seconds, or less when stop signals.
              sleeper.awaitTimeout(skipCheck);
            } catch (Throwable t) {
              System.out.println("Error in file subscription verification process " + t);
              t.printStackTrace();
            }
          }
	}
	
	/**
	 * Verify maximum number of disk data entries for this app
	 */
	private void verifyMaxAppDiskDatas() {
          System.out.println("  *verifyMaximumNumberOfAppDiskDatas #!#!#!#!#!# 10: ");
          app.getChildren();
	}
	
	/**
	 * verifies the status of all files in the list
	 **********************************************************************/
	private void verifyActiveAppDiskDatas() {
          Vector subs = null;
          long[] activities = null;
          try {
            subs = app.getEntries();
            System.out.println("  *verifyActiveAppDiskDatas 10 ^()^()^()^()^()^(): ");
            if (subs == null) {
              // Nothing to do
              return;
            }
            System.out.println("  *verifyActiveAppDiskDatas 30 ^()^()^()^()^()^(): " + subs.size());
            // wait up to 60 seconds
            activities = app.getSource().requestFileSizes(subs, 60000);
            // A first entry of Long.MIN_VALUE means no usable result, so null is passed on.
            if (activities != null && activities[0]==Long.MIN_VALUE) {
                activities = null;
            }
            System.out.println("  *verifyActiveAppDiskDatas 40 ^()^()^()^()^()^(): ");
            app.setIds(activities);
          } catch (Throwable t) {
            System.out.println("Error in file subscription verification process " + t);
            t.printStackTrace();
          }
	}
	
	/**
	 * requests to transmit disk activities for an existing disk entry
	 *
	 * @param        diskDatas the disk data blocks to transmit
	 * @param        parent the disk entry whose size is set if still unknown
	 * @return       the queued transmission, or null if none was queued
	 **********************************************************************/
	public TransmissionQueue2 requestTransmission(DiskData[] diskDatas, long blockSetId, long spread, int priority, int direction, CacheFileEntry parent) {
            // A size of -1 means unknown and is filled from the total size of the blocks.
            if (parent != null && parent.getSize() == -1) {
              parent.setSize(TransmissionQueue2.getTotalSize(diskDatas));
            }
          TransmissionQueue2 result = queue.getOrCreateItem(diskDatas, blockSetId, spread, priority, direction, parent);
          if (result == null) {
              return null;
          }
          // The worker is woken only when something was queued.
          verifier.wake();
          return result;
	}

	/**
	 * removes a queued transmission
	 *
	 * @param        queueEntry the transmission to remove
	 **********************************************************************/
	public void removeTransmission(TransmissionQueue2 queueEntry) {
            queue.removeItem(queueEntry);
	}

	/**
	 * suspends a range of transmission slaves
	 *
	 *
	 * @param        blockStart the beginning of the range
	 * @param        blockEnd the end of the range
	 **********************************************************************/
	public void suspend(long blockStart, long blockEnd) {
          // Suspend marks the range ready and resume below marks it not ready, as written.
          queue.markReady(blockStart, blockEnd);
	}

	/**
	 * resumes a range of transmission slaves
	 *
	 *
	 * @param        blockStart the beginning of the range to resume
	 * @param        blockEnd the end of the range to resume
	 **********************************************************************/
	public void resume(long blockStart, long blockEnd) {
          queue.markNotReady(blockStart, blockEnd);
	}

}
