/*
 * Client side of a disk-sharing session with one provider device: it keeps one live Subscription,
 * rebuilt by a background thread, turns file requests into numbered request messages, and unpacks
 * the replies into arrays. subscribe or setRemoteInfo must come first, since they set the provider
 * id most requests carry and start the run loop that establishes the subscription. Most requests
 * go through sendRequest, which on failure drops the subscription, starts the loop again and waits
 * inside the caller's timeout for a new one before a single retry. The subscription, range and
 * thread flag are shared between that loop and calling threads through synchronized accessors, and
 * stop ends the loop.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class DiskClientComm implements SessionListener, Runnable {
    /**
     * Both ends stay at Long.MIN_VALUE until run gets a subscription whose reply carries a start
     * and end other than -1.
     */
    private long rangeStart = Long.MIN_VALUE;
    private long rangeEnd = Long.MIN_VALUE;
    /**
     * -1 until setRemoteInfo; sent as the first parameter of most requests.
     */
    private long providerDeviceID = -1;
    private long subscriberID = -1;
    /**
     * Set by setRemoteInfo and cleared by stop; the run loop keeps retrying only while it is true.
     */
    private boolean active = false;
    /**
     * isSubscribed reports whether this is non-null; run sets it, while stop or a failed
     * sendRequest clears it.
     */
    private Subscription subscription = null;
    /**
     * Target of every request forwarded by handleRequest; set only by subscribe.
     */
    private DiskCacheManager listener = null;
	/**
	 * Lets startThread skip launching a second run thread while one is running; run clears it when
	 * it returns.
	 */
	private boolean threadStarted = false;
    public static final long UNSET_VALUE = -2;
    /**
     * Cached totals; they stay at UNSET_VALUE (-2) until fetchTotals gets a 10111 reply.
     */
    public long totalSize = UNSET_VALUE;
    public long totalCount = UNSET_VALUE;


    /**
     * Stores the listener before setRemoteInfo starts the run thread, so handleRequest has a
     * target once the subscription exists. Returns true in every case.
     */
    public boolean subscribe(long providerDeviceID, String name, long guid, DiskCacheManager listener) {
        this.listener = listener;
        return setRemoteInfo(providerDeviceID, name, guid);
    }
    
    /**
     * Probes the current subscription with request 10084 and a 45-second timeout. It returns true
     * only for a type-2 reply with id 1103 or 1104, the same reply that makes sendRequest drop its
     * subscription, and then starts the run thread to build a new one. No subscription, any other
     * reply, null or an exception all give false.
     */
    public boolean ensureSubscription() {

		if (DebugFlags.isFileSystemLogging()) System.out.println(" ZZZ checkForRecreatingCommSubscription 10 ");
		
		if (!isSubscribed()) {
			
			if (DebugFlags.isFileSystemLogging()) System.out.println(" ZZZ checkForRecreatingCommSubscription 20 ");
			
			return false;
		}

            try {

            	if (DebugFlags.isFileSystemLogging()) System.out.println(" ZZZ checkForRecreatingCommSubscription 30 ");
            	

				Message message = MessageFactory.createRequestMessage(10084L);
				int TIME_OUT = 45000;
				Message reply = subscription.callWithTimeout(message, TIME_OUT);
				
				if (reply != null && reply.getMessageType() == 2 && (reply.getMessageID() == 1103L || reply.getMessageID() == 1104L)) {
					
					if (DebugFlags.isFileSystemLogging()) System.out.println("DiskClientComm Create subcription ==============>>> *** 222");
					
					// startThread does nothing if a run thread is already going.
					startThread();

	            	if (DebugFlags.isFileSystemLogging()) System.out.println(" ZZZ checkForRecreatingCommSubscription 40 ");
					
					return true;
				}
				
            } catch (Throwable e) {
                System.out.println("Error in callSubscriptionService vvv: " + e);
                e.printStackTrace();
            }

        	if (DebugFlags.isFileSystemLogging()) System.out.println(" ZZZ checkForRecreatingCommSubscription 50 ");
        	
			return false;
    }

	/**
	 * Sets the ids and active before startThread, so the new run thread reads them; always returns
	 * true.
	 */
	public boolean setRemoteInfo(long providerDeviceID, String name, long guid) {
		this.providerDeviceID = providerDeviceID;
		this.subscriberID = guid;

		active = true;
		startThread();
		return true;
	}

	public long getRemoteId() {
		return providerDeviceID;
	}

	public long getRemoteTag() {
		return subscriberID;
	}

	public void onMessage(Subscription subscription, Message message) {
	}

	public void handleMessage(Subscription subscription, Message message) {
	}

	/**
	 * Incoming requests go straight to the DiskCacheManager, which is handed both the request and
	 * the response message.
	 */
	public void handleRequest(Subscription subscription, Message request, Message response) {
		listener.handleMessage(request, response);
	}

	public void onStatus(Subscription subscription, int status) {
	}

    public void setBusy(boolean isBusy) {
    }
    
    /**
     * Asks the provider for totals with request 10110 through WebDiskMessages rather than the
     * subscription, and accepts only a 10111 reply, whose parameters 0 and 1 are size and count.
     * On any other result the cached values stay as they were and false is returned.
     */
    public boolean fetchTotals() {
        Message request = WebDiskMessages.sendMessageWithReplyId(
                MessageFactory.createRequestMessage(10110L),
                10110L, providerDeviceID, 10111L);
        if (request != null && request.getMessageID() == 10111L) {
            totalSize = request.getParameterLong(0);
            totalCount = request.getParameterLong(1);
            return true;
        }
        return false;
    }
    
    /**
     * Fetches lazily: while the value is still -2 each call tries fetchTotals again, so a failed
     * fetch returns -2 and the next call makes another round trip.
     */
    public long getTotalSize() {
        if (totalSize == UNSET_VALUE) {
            fetchTotals();
        }
        return totalSize;
    }
    
    /**
     * Same lazy fetch as getTotalSize; one reply fills both totals.
     */
    public long getTotalCount() {
        if (totalCount == UNSET_VALUE) {
            fetchTotals();
        }
        return totalCount;
    }

	/**
	 * Reconnect loop. It first drops any old subscription so isSubscribed reads false while this
	 * runs. Then it retries every 5 seconds, after a failed try too, until the server reports
	 * status 2 or stop() clears active.
	 */
	public void run() {
	    Subscription oldSubscription = getSubscription();
	    setSubscription(null);
	    if (oldSubscription != null) {
	        oldSubscription.unregister(this);
	    }
	    
	    // re-establish subscription if it was closed at serverside.
	    Subscription subscription = null;
		while (active) {
			try {
				subscription = establishSubscription();

				if (subscription != null && active) {
					// The reply read from the subscription's last message holds the range at
					// parameters 2 and 3 and the status at 4.
					long start = subscription.getLastMessage().getParameterLong(2);
					long end = subscription.getLastMessage().getParameterLong(3);
					int status = subscription.getLastMessage().getParameterInt(4);

					System.out.println(" ***() diskClient - establishSubsription - a: " + start + " : " + end + " : " + status);
					
					System.out.println(" ***() diskClient - establishSubsription - b: 2");
					
					// Only status 2 is accepted; the subscription is stored, and setStarted(false)
					// lets a later startThread launch a new loop.
					if (status == 2) {
						
						System.out.println(" ***() diskClient - establishSubsription - c: 2");
						
						setSubscription(subscription);
						FileLogger.writeLine("DISKMOUNT", "DiskClientComm:run(), File Subscription established: " + start + " : " + end);
						// -1 at either end means no range, so rangeStart and rangeEnd keep their
						// previous values.
						if (start != -1 && end != -1) {
							setRange(start, end);
						}
						setStarted(false);
						return;
					} else {
						// Any other status drops this attempt's subscriptions before the next try.
						subscription.unsubscribeAll();
					}
				}

				// A null result, as when ClientCommManager is not connected, also falls through to
				// this wait.
				if (active) {
					Thread.sleep(1000 * 5);
				}

			} catch (Exception e) {
				System.out.println("Error in Run method od DiskClientComm: " + e);
				e.printStackTrace();
				// a failed try waits as long as an unanswered one before the next
				ThreadUtil.sleep(1000 * 5);
			}
		}
		// Also clears the flag when the loop ends because stop cleared active.
		setStarted(false);
	}

	public synchronized long getRangeStart() {
		return rangeStart;
	}

	public synchronized long getRangeEnd() {
		return rangeEnd;
	}

	private synchronized void setRange(long rangeStart, long rangeEnd) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}
	
	private synchronized void setStarted(boolean threadStarted) {
		this.threadStarted = threadStarted;
	}
	
	/**
	 * The check and the set run under the lock, so two callers cannot both start a thread.
	 */
	private synchronized void startThread() {
		if (!threadStarted) {
			threadStarted = true;
			new Thread(this, "DiskClientComm").start();
		}
	}


    public synchronized boolean isSubscribed() {
        return subscription != null;
    }

    private synchronized void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    private synchronized Subscription getSubscription() {
        return subscription;
    }

    /**
     * Returns null without a network connection. Otherwise it sends request 10000 with the
     * provider id and the value 2, passing the same message as both request arguments of
     * findOrCreateSubscription; run then reads the reply fields from the subscription's last
     * message.
     */
    private Subscription establishSubscription() {

        boolean isConnected = ClientCommManager.getInstance().isConnected();
        FileLogger.writeLine("DISKMOUNT", "DiskClientComm:establishSubsription() providerDeviceID = [" + providerDeviceID + "], subscriberID = [" + this.subscriberID + "] isConnected = [" + isConnected + "]");
        if (!isConnected) return null;

        Message request = MessageFactory.createRequestMessage(10000L);
        request.addParameterLong(providerDeviceID);
        request.addParameterInt(2);

        Subscription subscription = ClientCommManager.getInstance().findOrCreateSubscription(this, request, request);

        FileLogger.writeLine("DISKMOUNT", "DiskClientComm:establishSubsription() providerDeviceID = [" + providerDeviceID + "], subscriberID = [" + this.subscriberID + "] subscriptionID = [" + subscription.getKind() + "]");
        
        return subscription;
    }

	/**
	 * Clearing active ends the run loop after its current attempt; dropping the subscription here
	 * makes isSubscribed false at once.
	 */
	public synchronized void stop() {
	    active = false;
	    if (subscription != null) {
	        subscription.unregister(this);
	        subscription = null;
	    }
	}

    /**
     * Polls once a second and swallows interruptions. The first poll always follows a one-second
     * sleep, so a timeout of 0 or below still waits about a second: at 1000 ms elapsed the loop
     * test 1000 <= 0 fails and false is returned.
     */
    private boolean waitForSubscription(int timeout) {
        if (isSubscribed()) return true;
        long startTime = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (isSubscribed()) return true;
        } while (System.currentTimeMillis() - startTime <= timeout);
        return false;
    }
    
    /**
     * Sends on the current subscription and returns any reply except null or the type-2 1103/1104
     * reply. Those, or a thrown error, lead to one retry: the subscription is dropped, the run
     * thread is started and a new subscription is awaited within the caller's timeout. Exceptions
     * from the retry call reach the caller.
     */
    private Message sendRequest(Message request, int timeout) throws Exception {
        long timeStarted = System.currentTimeMillis();
        Message reply = null;
        
        Subscription sub = getSubscription();
        if (sub != null) {
    		try {
    			reply = sub.callWithTimeout(request, timeout);
                
                if (reply != null) {
                	
                	if (reply.getMessageType() == 2 && (reply.getMessageID() == 1103L || reply.getMessageID() == 1104L)) {
            			
            			System.out.println("DiskClientComm May Need To Create subcription ==============>>> ***");
                	
            		} else {
            			
            			return reply;
            		}
                }
    		} catch (Throwable e) {
                System.out.println("Error in callSubscriptionService vvv: " + e);
                e.printStackTrace();
    		}
        	
            // drop the subscription only if it has not been replaced in the meantime
        	Subscription current = getSubscription();
        	if (current != null && current.getKind() == sub.getKind()) {
                setSubscription(null);
                sub = null;
        	}
        }
        // When sub stays non-null because the current subscription is null or has another kind, no
        // thread is started here.
        if (sub == null) {
        	
        	// the subscription is gone, so a new one is established in the background
            startThread();
			System.out.println("DiskClientComm create a new subxription ==============>>> ***");
        }
        // Waiting keeps 5000 ms of the budget back for the retry. Example: timeout 30000 with
        // 10000 spent on the failed call waits at most 15000; if the subscription appears at 26000
        // the retry gets 4000, and at 30000 or later the retry is skipped.
        if (!waitForSubscription(timeout - (int)(System.currentTimeMillis() - timeStarted) - 5000)) {
            return null;
        } else {
        	sub = getSubscription();
        	int left = timeout - (int)(System.currentTimeMillis() - timeStarted);
        	if (sub != null && left > 0) {
        		// The retry timeout here is the time remaining of the caller's budget.
        		return sub.callWithTimeout(request, left);
        	} else {
        		return null;
        	}
        }
    }
    
    /**
     * Lists file entries under a tag and directory with request 10031. A null directory is sent as
     * the same marker string that getFileOverheadInfoFromReply turns back into a null location.
     * The parser checks the reply type and id itself and returns null for anything but a 10032
     * reply.
     */
    public FileEntry[] getFileOverheadInfo(String tag, String directoryName, int timeout) {
        try {
            if (directoryName == null) {
                directoryName = "PDG21pyk93bkt02";
            }
            Message request = MessageFactory.createRequestMessage(10031L);
            request.addParameterLong(providerDeviceID);
            request.addParameterString(tag);
            request.addParameterString(directoryName);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else return getFileOverheadInfoFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendObtainFileOverheadInfoRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Request 10081 with the provider id and tag array; only a type-1 10082 reply is read, as the
     * long array at parameter 0. Null stands for no reply, a wrong reply or an exception alike.
     */
    public long[] requestFileSubscriptionIds(String[] tags, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10081L);
            request.addParameterLong(providerDeviceID);
            request.addParameterStringArray(tags);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10082L) {
                return null;
            } else return getFileSubscriptionIdsFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Each Vector element must be a String[] and is added as its own parameter after the id array;
     * a null second element is replaced with the directory marker inside the caller's own array.
     * Expects a 10072 reply of booleans.
     */
    public boolean[] requestFileSubscriptionsByVector(long[] fileIds, Vector tags, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10071L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            for (int i = 0; i < tags.size(); i++) {
                String[] pair = ((String[]) tags.elementAt(i));
                if (pair[1] == null) {
                    pair[1] = "PDG21pyk93bkt02";
                }
                request.addParameterStringArray(pair);
            }
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10072L) {
                return null;
            } else return getFileSubscriptionsFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Request 10061, answered by a 10062 reply read as a boolean array at parameter 0.
     */
    public boolean[] requestFileSubscriptionStatus(long[] fileIds, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10061L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10062L) {
                return null;
            } else return getFileSubscriptionsFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Sends the six parallel arrays in this order after the provider id with request 10051; a
     * 10052 reply is parsed by getSyncRecordsFromReply, timestamps included.
     */
    public SyncRecord[] requestFileInfos(long[] fileIds, int[] startIndexes, String[] tags, String[] titles, long[] fileSizes, String[] contentTypes, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10051L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            request.addParameterIntArray(startIndexes);
            request.addParameterStringArray(tags);
            request.addParameterStringArray(titles);
            request.addParameterLongArray(fileSizes);
            request.addParameterStringArray(contentTypes);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10052L) {
                return null;
            } else return getSyncRecordsFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Request 10041; the byte array at parameter 0 of a 10042 reply is returned.
     */
    public byte[] requestFileSubscriptionInit(long[] fileIds, int[] usageHints, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10041L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            request.addParameterIntArray(usageHints);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10042L) {
                return null;
            } else return (byte[]) reply.getParameterByteArray(0);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionInitRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Request 10044; the reply is not checked, so success and failure look the same to the caller.
     */
    public void releaseFileSubscriptions(long[] fileIds, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10044L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            sendRequest(request, timeout);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionInitRequest: " + e);
            e.printStackTrace();
        }
    }
    
    /**
     * segmentIds must hold one int[] per file id, in the same order; a shorter Vector makes
     * elementAt throw, which the catch turns into null. A 10048 reply is parsed without
     * timestamps.
     */
    public SyncRecord[] requestFileInfosWithIndexes(long[] fileIds, int[] usageHints, int[] indexes, Vector segmentIds, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10047L);
            request.addParameterLong(providerDeviceID);
            request.addParameterLongArray(fileIds);
            request.addParameterIntArray(usageHints);
            request.addParameterIntArray(indexes);
            for (int i = 0; i < fileIds.length; i++) {
                request.addParameterIntArray((int[]) segmentIds.elementAt(i));
            }
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10048L) {
                return null;
            } else return getSyncRecordsWithIndexesFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request with wantSegmentStatus false, so no tracker array is read and null is enough.
     */
    public DiskDataInstruction[] requestFileLocations(long[] fileIds, int[] usageHints, int[] startIndexes, Vector segmentIds, int timeout) {
        return requestFileLocationsFull(fileIds, usageHints, startIndexes, segmentIds, timeout, false, null);
    }

    /**
     * Request 10011 carries the provider id, the three arrays, the flag, one int[] of segment ids
     * per file and, only when the flag is set, one status byte array per file. A 10012 reply
     * becomes one DiskDataInstruction per entry.
     */
    public DiskDataInstruction[] requestFileLocationsFull(long[] fileIds, int[] usageHints, int[] startIndexes, Vector segmentIds, int timeout, boolean wantSegmentStatus, SegmentTracker[] segmentTrackers) {
        try {
            Message request = MessageFactory.createRequestMessage(10011L);
            request.addParameterLong(providerDeviceID);

            request.addParameterLongArray(fileIds);
            request.addParameterIntArray(usageHints);
            request.addParameterIntArray(startIndexes);
            request.addParameterBoolean(wantSegmentStatus);
            for (int i = 0; i < fileIds.length; i++) {
                request.addParameterIntArray((int[]) segmentIds.elementAt(i));
            }
            // segmentTrackers needs at least fileIds.length entries here. Each file gets the
            // single byte 81 when it has no tracker or its tracker gives no statuses, the single
            // byte 80 when its tracker is complete, and otherwise the copied statuses.
            if (wantSegmentStatus) {
                for (int i = 0; i < fileIds.length; i++) {
                    if (segmentTrackers[i] == null) {
                        request.addParameterByteArray(new byte[]{81});
                        continue;
                    }
                    if (segmentTrackers[i].isComplete()) {
                        request.addParameterByteArray(new byte[]{80});
                        continue;
                    }
                    byte[] res = segmentTrackers[i].copyStatuses();
                    if (res != null) {
                        request.addParameterByteArray(res);
                        continue;
                    }
                    request.addParameterByteArray(new byte[]{81});
                }
            }
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10012L) {
                return null;
            } else {
                return getFileLocationsFromReply(reply);
            }
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Request 10014 with only the provider id and the flags; the boolean array at parameter 0 of a
     * 10015 reply is returned.
     */
    public boolean[] requestFileFlags(int[] fileFlags, int timeout) {
        try {
            Message request = MessageFactory.createRequestMessage(10014L);
            request.addParameterLong(providerDeviceID);
            request.addParameterIntArray(fileFlags);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10015L) {
                return null;
            } else return ((boolean[]) reply.getParameterBooleanArray(0));
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other requests, 10021 carries no provider id, only file ids taken from the
     * Vector, whose elements must be CachedNetworkFile. Example: three files give a three-element
     * id array; the long array of a 10022 reply is returned.
     */
    public long[] requestFileSizes(Vector fileInfoRequests, int timeout) {
        try {
            long[] ids = null;
            if (fileInfoRequests.size() == 0) {
                // an empty request is sent as the single value [MIN_VALUE]
                ids = new long[]{ Long.MIN_VALUE };
            } else {
                ids = new long[fileInfoRequests.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((CachedNetworkFile) fileInfoRequests.elementAt(i)).getFileId();
                }
            }
            Message request = MessageFactory.createRequestMessage(10021L);
            request.addParameterLongArray(ids);
            Message reply = sendRequest(request, timeout);
            if (reply == null) {
                return null;
            } else if (reply.getMessageType() != 1 || reply.getMessageID() != 10022L) {
                return null;
            } else return getFileSizesFromReply(reply);
        } catch (Exception e) {
            System.out.println("Error in sendOpenFileSubsriptionRequest: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Entry point for prebuilt messages: the same single retry as other requests, with every
     * Throwable turned into null.
     */
    public Message sendMessage(Message message, int timeout)  {
        try {
            return sendRequest(message, timeout);
        } catch (Throwable e) {
            System.out.println("Error in sendDiskDataUpdate: " + e);
            e.printStackTrace();
        }
        return null;
    }
    
    // ===========================================================================================
    // message unpacker routines
    
    private long[] getFileSizesFromReply(Message reply) {
	    return reply.getParameterLongArray(0);
	}

	private boolean[] getFileSubscriptionsFromReply(Message reply) {
	    return reply.getParameterBooleanArray(0);
	}

	private long[] getFileSubscriptionIdsFromReply(Message reply) {
	    return reply.getParameterLongArray(0);
	}
	
	/**
	 * Layout: parameter 0 is the entry count, each entry takes seven parameters, and one
	 * capability string follows. Example: count 2 puts the entries at 1–7 and 8–14 and the string
	 * at 15. A reply not of type 1 with id 10032 gives null; a missing or different capability
	 * string gives an empty array.
	 */
	private FileEntry[] getFileOverheadInfoFromReply(Message reply) {
	    if (reply.getMessageType() == 1 && reply.getMessageID() == 10032L) {
	        int count = 0;
	        FileEntry[] fileOverheadInfo = new FileEntry[reply.getParameterInt(count++)];
	        FileEntry fileOverhead = null;
	        int ii = 0;
	        for ( ; ii < fileOverheadInfo.length; ++ii) {
	            fileOverhead = new FileEntry();
	            fileOverhead.name = reply.getParameterString(count++);
	            fileOverhead.location = reply.getParameterString(count++);
	            // The directory marker is turned back into a null location.
	            if ("PDG21pyk93bkt02".equals(fileOverhead.location)) {
	                fileOverhead.location = null;
	            }
	            fileOverhead.firstId = reply.getParameterLong(count++);
	            fileOverhead.lastId = reply.getParameterLong(count++);
	            fileOverhead.itemCount = reply.getParameterInt(count++);
	            fileOverhead.totalBytes = reply.getParameterLong(count++);
	            long[] ids = reply.getParameterLongArray(count++);
	            // An id array led by Long.MIN_VALUE, the same form requestFileSizes uses for an
	            // empty list, becomes an empty array.
	            if (ids[0] == Long.MIN_VALUE) {
	                fileOverhead.ids = new long[0];
	            } else {
	                fileOverhead.ids = ids;
	            }
	            fileOverheadInfo[ii] = fileOverhead;
	        }
	        String setup = reply.getParameterString(count);
	        if (setup != null && setup.equalsIgnoreCase("SUPPORT_DYNAMIC_LOADING")) {
	            return  fileOverheadInfo;
	        }
	        System.out.println("Incompatible version, dynamic loading is not supported.");
	        return new FileEntry[0];
	    }
	    return null;
	}
	
	private SyncRecord[] getSyncRecordsFromReply(Message reply) {
	    int count = 0;
	    // Five parameters per record after the count: with count 2 the records read 1–5 and 6–10.
	    SyncRecord[] syncRecords = new SyncRecord[reply.getParameterInt(count++)];
	    for (int i = 0; i < syncRecords.length; i++) {
	        SyncRecord syncRecord = syncRecords[i] = new SyncRecord();
	        syncRecord.firstFileId = reply.getParameterLong(count++);
	        syncRecord.lastFileId = reply.getParameterLong(count++);
	        syncRecord.kind = reply.getParameterByte(count++);
	        syncRecord.count = reply.getParameterInt(count++);
	        syncRecord.timestamp = reply.getParameterLong(count++);
	    }
	    return syncRecords;
	}

	// same layout as getSyncRecordsFromReply, without the timestamp
	private SyncRecord[] getSyncRecordsWithIndexesFromReply(Message reply) {
	    int count = 0;
	    // Four per record here: count 2 reads 1–4 and 5–8.
	    SyncRecord[] syncRecords = new SyncRecord[reply.getParameterInt(count++)];
	    for (int i = 0; i < syncRecords.length; i++) {
	        SyncRecord syncRecord = syncRecords[i] = new SyncRecord();
	        syncRecord.firstFileId = reply.getParameterLong(count++);
	        syncRecord.lastFileId = reply.getParameterLong(count++);
	        syncRecord.kind = reply.getParameterByte(count++);
	        syncRecord.count = reply.getParameterInt(count++);
	    }
	    return syncRecords;
	}

	/**
	 * Each instruction takes eight parameters after the count: six for the constructor, then the
	 * status and the setDrmType string. Example: instruction 0 reads 1–8 and instruction 1 reads
	 * 9–16.
	 */
	private DiskDataInstruction[] getFileLocationsFromReply(Message reply) {
		DiskDataInstruction[] instructions;
	    int next = 0;
	    int count = reply.getParameterInt(next++);
	    instructions = new DiskDataInstruction[count];
	    for (int i = 0; i < instructions.length; i++) {
	        instructions[i] = new DiskDataInstruction( reply.getParameterLong(next + 0), reply.getParameterLong(next + 1),
						reply.getParameterInt(next + 2),  reply.getParameterIntArray(next + 3), reply.getParameterIntArray(next + 4),
						reply.getParameterInt(next + 5) );

	        
        	instructions[i].setStatus(reply.getParameterInt(next + 6));

        	// Get DrmType
        	instructions[i].setDrmType(reply.getParameterString(next + 7));
        	next += 8;
	    }
	    return instructions;
	}

}
