package unnamed;

/** This class receives data and other information from a Transport object.
  * The class uses its own thread to process this information and also interacts
  * with the Transport class to acknowledge data reception.  A client can receive
  * information by invoking the receive() method, which will be returned with
  * an array of bytes received from the other peer.
  */
public class ReceiveProcess implements Runnable {

    /** The sequence number expected to receive from the peer.
      */
    private int nextSeq = 1;

    /** A buffer that holds all the packets received and that have not
      * yet been delivered to the client.
      */
    private ReceiveBuffer receiveBuffer = null;

    /** A <code>Signal</code> object that is used to temporarily suspend a
      * receiving client while there is no data to deliver.
      */
    private Signal sleeper = null;

    /** A flag to indicate whether the receive thread should continue to run.
      */
    private boolean running = false;

    /** Notified of the sequence numbers acknowledged by the other peer.
      */
    private AckListener ackListener = null;

    /** An underlay network used to received information from the other peer.
      */
    private Transport channel = null;

    /** Asked to close the connection when the transmission fails.
      */
    private CloseRequester session = null;

    /** The connection id of the remote peer.
      */
    private int remoteId = -1;

    //------------------------------------------------------------------------
    /** Used to decide when the firs acknowledge packet will be send after
      * receiving a DATA-packet.
      */
    private IntervalSelector rtoTimer = null;

    /** Used to determine the interval between to "subsequent" DATA packets
      * received from the other peer.
      */
    private TimeSource clock = null;

    //--- build record of file ---------------------------------------------

    /** This is used to assemble the received data packets into a message.
      */
    private MessageAssembler assembler = null;


    //------------------------------------------------------------------------
    /** The time of the last check to determine whether the other peer is still
      * responding.
      */
    private long lastCheckTime   = 0;

    /** Time between the checks to determine whether the other peer is still
      * alive.
      */
    private static final int CHECK_INTERVAL_MS    = 10000;

    /** The maximal time the other peer is allowed to stay silent.
      */
    private static final int INACTIVITY_TIMEOUT_MS  = 30000;

    //------------------------------------------------------------------------

    public static boolean debugReceive = false;
    /**
     * Debug switches print trace lines to standard output when set.
     */
    public static boolean debugWait = false;
    public static boolean debugData = false;
    public static boolean debugControl = false;


    /** Constructs a <code>ReceiveProcess</code> for a given <code>Transport</code> and
      * immediately starts the thread to process the received data.
      */
    public ReceiveProcess(Transport channel, AckListener ackListener, CloseRequester session, int remoteId) {
        this.channel = channel;
        this.ackListener = ackListener;
        this.session = session;
        this.remoteId = remoteId;

        // Ack-timer steps in milliseconds; slot 0 is replaced by the measured data period on each
        // data packet and on each timeout.
        rtoTimer =
              new IntervalSelector(new int [] {2500, 50, 100, 100, 200, 400, 800, 1600});

        clock = new TimeSource();

        receiveBuffer = new ReceiveBuffer();


        sleeper = new Signal();
        running = true;
        // The receive thread starts inside the constructor, before the caller holds the finished
        // object.
        new Thread(this).start();
    }

    /**
     * Signals three times to wake waiting receivers, which then see running false and throw.
     */
    public void shutdown() {
        receiveBuffer.clear();
        setRunning(false);
        sleeper.signal();
        sleeper.signal();
        sleeper.signal();
    }

    public synchronized int getRemoteId() {
        return remoteId;
    }
    private synchronized void setRemoteId(int appId) {
        this.remoteId = appId;
    }

    private synchronized boolean isRunning() {
        return running;
    }
    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private synchronized int getNextSeq() {
        return nextSeq;
    }

    public byte [] receive()
           throws Exception {
        return receiveMessage(-1);
    }

    /**
     * The first fragment of a message creates the assembler from its first and last sequence; a
     * false result is treated as a broken transmission.
     */
    private synchronized boolean feedAssembler(Packet p) {
        if (assembler == null) {
            assembler = new MessageAssembler(p.getFirstSeq(), p.getLastSeq());
        }
        return assembler.addFragment(p);
    }

    /**
     * The assembler is dropped only after a whole message came out, so a null result keeps the
     * partial state.
     */
    private synchronized byte[] takeAssembled() {
        byte[] message = assembler.assemble();
        if (message != null) {
            //--- message has been delivered by assembler, so reset ---
            assembler = null;
        }
        return message;
    }

    /** Retrieves a byte array from the <code>ReceiveProcess</code>.  The method
      * will return null when a timeout occurs.
      */
    public byte [] receiveMessage(int timeoutMillis)
           throws Exception {
        // start is reset on every delivered packet, so the timeout measures idle time, not total
        // time.
        long start = System.currentTimeMillis();
        long wait = 0;
        byte[] theMessage = null;
        Packet p = null;

        while(true) {
            if (isRunning()) {
                while(isRunning()) {
                    p = nextBufferedPacket();
                    if (p == null) {
                        break;
                    } else {
                        start = System.currentTimeMillis();
                        if (debugData) {
                            System.out.println("ReceiverApp Data: "+p.getSeq()
                                            +" : "+p.getFirstSeq()
                                            +" : "+p.getLastSeq());
                        }
                        if (feedAssembler(p) == false) {
                            session.requestClose();
                            throw new Exception("Closed Transmission in ReceiveProcess 2*");
                        }

                        if (p.getSeq() == p.getLastSeq()) {
                            //--- a (final) message has been delivered by assembler, so retrieve ---
                            theMessage = takeAssembled();
                            if (theMessage == null) {
                                session.requestClose();
                                throw new Exception("Closed Transmission in ReceiveProcess 3*");
                            } else {
                                return theMessage;
                            }
                        }
                    }
                }
                // -1 means wait without limit; otherwise the wait is the remaining time, and under
                // 2 ms left returns null.
                if (timeoutMillis != -1) {
                    wait = timeoutMillis - (System.currentTimeMillis() - start);
                    if (wait > 1) {
                        sleeper.awaitTimeout(wait + 1);
                    } else {
                        return null;
                    }
                } else {
                    sleeper.await();
                }
            } else {
                throw new Exception("Closed Transmission in ReceiveProcess 1*");
            }
        }
    }

    /**
     * Only the packet matching the expected sequence is taken, so delivery is strictly in order.
     */
    private synchronized Packet nextBufferedPacket() {
        return receiveBuffer.takeNext( getNextSeq() );
    }

    private synchronized boolean acceptPacket(Packet p) {
        boolean inserted = false;
        if (debugReceive) {
            System.out.println("      ReceiveProcess rec 10: l: "+p.getData().length
                            +": h: "+p.getBaseSeq()
                            +": g: "+p.getSeq()
                            +": e: "+nextSeq);
        }
        inserted = receiveBuffer.addPacket(p);
        // nextSeq moves past every contiguous packet now buffered; this is the value later acked.
        nextSeq = receiveBuffer.advanceSeq(nextSeq);
        return inserted;
    }

    /**
     * Runs at most once per CHECK_INTERVAL_MS; a last-activity time of -1 or silence longer than
     * INACTIVITY_TIMEOUT_MS asks the session to close.
     */
    private void checkTimeouts() {
        if ((System.currentTimeMillis() - lastCheckTime) > CHECK_INTERVAL_MS) {
            lastCheckTime = System.currentTimeMillis();
            long receiveTime = channel.getLastActivity();
            if (receiveTime == -1) {
                System.out.println("ERROR, CONNECTION IS CLOSED DUE TO MISSING TUNNEL INFORMATION !!!)");
                try {
                    session.requestClose();
                } catch (Throwable e) {}
                return;
            } else {
                if ((System.currentTimeMillis() - receiveTime) > INACTIVITY_TIMEOUT_MS) {
                    System.out.println("ERROR, CONNECTION IS CLOSED DUE TO INACTIVITY !!!)");
                    try {
                        session.requestClose();
                    } catch (Throwable e) {}
                    return;
                }
            }
        }
    }

    /**
     * Keeps the earlier of the two sequences; -1 in first means none is known yet, so candidate
     * wins.
     */
    private int earlierSeq(int first, int candidate) {
        return first != -1 && SequenceNumbers.compareSeq(first,candidate) != 1
               ? first : candidate;
    }

    private boolean isDataType(short t) {
        switch (t) {
            case Packet.TYPE_DATA:
            case Packet.TYPE_RETRANSMISSION:
            case Packet.TYPE_CHECK_END:
            case Packet.TYPE_NO_INTERACTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Acks go to the listener; an init request fixes the remote id on first sight, answers when it
     * matches and asks to close otherwise.
     */
    private void handleControl(Packet p) {
        switch (p.getType()) {
            case Packet.TYPE_ACK:
                ackListener.acknowledge(p.getSeq());
                break;
            case Packet.TYPE_POST_INIT_REQ:
                if (getRemoteId() == -1) {
                    setRemoteId(p.getSeq());
                }
                if (getRemoteId() == p.getSeq()) {
                    if (debugControl) {
                        System.out.println("     ===> POST_TRANSMISSION_INIT_REQ 1 <=== : "+getRemoteId());
                    }
                    try {
                        channel.send( new Packet(new byte[0], getRemoteId(), -1, Packet.TYPE_POST_INIT_ACK));
                    } catch (Throwable t) {}
                } else {
                    if (debugControl) {
                        System.out.println("     ===> POST_TRANSMISSION_INIT_REQ 2 <=== : "+getRemoteId()+" : "+p.getSeq());
                    }
                    try {
                        session.requestClose();
                    } catch (Throwable t2) {}
                }
            // The POST_INIT_REQ case falls through into default, which does nothing.
            default:
        }
    }
    /** The main method in this class, which is run by its own thread.  This
      * method operates in the following way:
      *
      * while not shutting down
      *  check the connection to determine if the other peer is still responding.
      *  do
      *    wait for incoming packet or timeout (whever occurs first)
      *    if packet arrives
      *      if packet is acknowledgement
      *        process the acknowledgement by interacting with the <code>AckListener</code>.
      *      else
      *        store the packet in the <code>ReceiveBuffer</code>
      *        send an ack to the other peer
      *  while not timeout
      *
      *
      */
    public void run() {

        Packet p = null;
        int lowestSeq = -1;
        boolean done = false;
        /** Time-out determined from the IntervalSelector */
        int timeout = 0;

        /** Time in milliseconds spent in the thread */
        long duration = 0;
        /** Set to false if subsequent invocations of "recieve" is a
          * continuation of the first.
          */
        boolean isFreshInvocation = true;
        // True when lowestSeq is still before the next expected sequence, that is data is still
        // missing.
        boolean notEnded = false;

        while (isRunning()) {

            checkTimeouts();

            try {
                //------------------------------------------------------------
                // Obtain next packet and set the timeout value for the call
                //------------------------------------------------------------
                if (isFreshInvocation) {
                    timeout = rtoTimer.current();
                    duration = System.currentTimeMillis();
                    // The timeout comes from the current step of the ack timer.
                    p = channel.receiveTimeout(timeout);
                } else {
                    isFreshInvocation = true;
                    // After a control packet only the rest of the earlier timeout is waited; none
                    // left is handled as a timeout.
                    if (timeout > 0) {
                        duration = System.currentTimeMillis();
                        p = channel.receiveTimeout(timeout);
                    } else {
                        p = null;
                    }
                }

                //------------------------------------------------------------
                // If packet has arrived, process the paket according to its type.
                //------------------------------------------------------------
                if (p != null) {
                    if (isDataType(p.getType())) {
                        rtoTimer.setFirstSlot(clock.nextAvePeriod());
                        switch(p.getType()) {
                            case Packet.TYPE_DATA:
                            case Packet.TYPE_RETRANSMISSION:
                                // Above 4000 buffered packets, data is dropped without an ack, so
                                // the sender will have to resend it.
                                if (receiveBuffer.getCount() < 4000) {
                                    if ( !done ) {
                                        done = true;
                                    }

                                    boolean accepted = acceptPacket(p);
                                    lowestSeq = earlierSeq(lowestSeq, p.getBaseSeq());
                                    sleeper.signal();
                                    //--- SEND ACKNOWLEDGEMENT -------------
                                    channel.send( new Packet(new byte[0], getNextSeq(), -1, Packet.TYPE_ACK));
                                    // A new data packet restarts the timer ladder; an accepted
                                    // retransmission jumps to step 2 for a longer wait.
                                    rtoTimer.setIndex(0);
                                    if (p.getType() == Packet.TYPE_RETRANSMISSION) {
                                        if (accepted) {
                                            if (debugReceive) {
                                                System.out.println("DATA_TYPE_PAYLOAD_RETRANSMISSION !!!!!: "+p.getSeq()+":"+rtoTimer.current());
                                            }
                                            rtoTimer.setIndex(2);
                                        }
                                    }
                                }
                                break;
                            case Packet.TYPE_CHECK_END:
                                // The sender's oldest sequence matches ours, so no further ack is
                                // sent while waiting.
                                if (lowestSeq == p.getBaseSeq()) {
                                    done = false;
                                    if (debugReceive) {
                                        System.out.println("DATA_TYPE_CHECK_END_DONE !!!!!: "+lowestSeq);
                                    }
                                }
                                break;
                            case Packet.TYPE_NO_INTERACTION:
                                rtoTimer.setIndex(1);
                                if ( !done ) {
                                    done = true;
                                }
                                lowestSeq = earlierSeq(lowestSeq, p.getBaseSeq());
                                if (debugReceive) {
                                    System.out.println("DATA_TYPE_NO_INTERACTION !!!!!: "+lowestSeq);
                                }
                                break;
                            default:
                        }
                    } else {
                        handleControl(p);
                        // Control packets do not restart the wait; the time already spent is
                        // subtracted from the timeout.
                        timeout -= (int) (System.currentTimeMillis() - duration);
                        isFreshInvocation = false;
                        continue;  // no timer reset
                    }

                //------------------------------------------------------------
                // No packet has arrived during timeout.  Send ack packet if
                // necessary and adjust the RTO timer.
                //------------------------------------------------------------
                } else {
                    rtoTimer.setFirstSlot(clock.computeAvePeriod());

                    // With no data seen yet nothing is acked on a timeout.
                    if (lowestSeq != -1) {
                        notEnded = SequenceNumbers.compareSeq(lowestSeq, getNextSeq()) == 1;

                        if (notEnded) {
                            if (done) {
                                if (debugWait) {
                                    System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww send 1: "
                                                    + rtoTimer.current()
                                                    +" : "+getNextSeq()+" : "+lowestSeq);
                                }
                                channel.send( new Packet(new byte[0], getNextSeq(), -1, Packet.TYPE_ACK));
                            } else {
                                if (debugWait) {
                                    System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww wait: "
                                                    +rtoTimer.current()
                                                    +" : "+getNextSeq()+" : "+lowestSeq);
                                }
                            }
                        } else {
                            if (debugWait) {
                                System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww send 2: "
                                                +rtoTimer.current()
                                                +" : "+getNextSeq()+" : "+lowestSeq);
                            }
                            channel.send( new Packet(new byte[0], getNextSeq(), -1, Packet.TYPE_ACK));
                        }
                    }
                    // Each quiet period moves to the next, longer step of the ladder.
                    rtoTimer.advance();
                }
            } catch (Throwable ioe) {
                // Any error is logged and the loop goes on while running is true.
                System.out.println("Transmission ReceiveProcess is closed (intrl error): "+ioe);
            }
        }
    }
}
