/*
 * Holds outgoing data chunks until the peer confirms them, and hands out packets to send or
 * resend. addSegment queues chunks and moves baseSeq. getDataToSend sums packet states over all
 * chunks, asks CongestionControl for a limit, and marks each packet it hands out as sent.
 * onConfirmation marks covered packets confirmed, feeds their timings to CongestionControl, drops
 * finished chunks, and turns repeated confirmations of one number into entries on retransmitQueue
 * for getDataToRetransmit to drain. All public methods but clear are synchronized on the buffer.
 */
package unnamed;

import java.util.Vector;

public class SendBuffer {

    /**
     * Chunks awaiting confirmation, in the order added; onConfirmation removes a chunk once
     * allComplete reports true.
     */
    private Vector segments = null;
    /**
     * Packets chosen for resending; addIfAbsent keeps at most one entry per sequence number and
     * getDataToRetransmit empties it.
     */
    private Vector retransmitQueue = null;

    /**
     * Sequence number stamped on every packet handed out; it stays -1 until a chunk with at least
     * one packet is added.
     */
    private int baseSeq = -1;
    private CongestionControl congestion = null;

    /**
     * Counts packets rather than bytes: it grows by getSize() on add and shrinks by the
     * same on removal.
     */
    private int  bytesInBuffer = 0;

    public static boolean debugConfirm = false;
    public static boolean debugSend = false;
    public static boolean debugRetransmit = false;
    public static boolean debugBuffer = false;

    public SendBuffer() {
        segments = new Vector(256,256);
        retransmitQueue = new Vector(16,16);
        congestion = new CongestionControl();
    }

    public void clear() {
        segments.removeAllElements();
    }

    public synchronized int getBytesInBuffer() {
        return bytesInBuffer;
    }

    public synchronized int getSegmentCount() {
        return segments.size();
    }

    public synchronized int getBaseSeq() {
        return baseSeq;
    }

    public synchronized void addSegment(DataChunk seg) {
        segments.addElement(seg);

        bytesInBuffer += seg.getSize();
        if (debugBuffer) {
            System.out.println("segmentNumbersInBuffer (+++): "+bytesInBuffer);
        }

        // Example: a chunk whose packets carry 7, 8, 9 gives 9. A chunk with no packets gives -1,
        // which leaves an unset baseSeq at -1 so the next chunk sets it.
        int lastSeq = lastSeqOf(seg);

        if (baseSeq == -1) {
            baseSeq  = lastSeq;
        } else {
            if (lastSeq != -1) {
                if (SequenceNumbers.compareSeq(lastSeq, baseSeq) == 1) {
                    baseSeq = lastSeq;
                }
            }
        }

    }

    /**
     * Takes the sequence number of the chunk's last packet, or -1 when the chunk returns a null or
     * empty array.
     */
    private int lastSeqOf(DataChunk seg) {
        Packet [] payloads = seg.getSegments();
        if (payloads == null) {
            return -1;
        }
        if (payloads.length == 0) {
            return -1;
        }
        return payloads[payloads.length - 1].getSeq();
    }

    /**
     * Adds the three per-state counts from countStates of every chunk into one array, index by
     * index.
     */
    private int[] sumStatus(Vector segments) {
        int [] status = {0,0,0};
        int [] tranmissionStatus = null;
        DataChunk dcMessage = null;
        for (int i = 0; i < segments.size(); i++) {
            dcMessage = (DataChunk) segments.elementAt(i);
            tranmissionStatus = dcMessage.countStates();
            if (debugSend) {
                System.out.println("  ==> tranmissionStatus: "
                                   +tranmissionStatus[0]+" : "
                                   +tranmissionStatus[1]+" : "
                                   +tranmissionStatus[2]);
            }
            status[0] += tranmissionStatus[0];
            status[1] += tranmissionStatus[1];
            status[2] += tranmissionStatus[2];
        }
        return status;
    }

    /**
     * Caps the send count at the room left under max. Example: max 10, totalReceived 4 and
     * totalSend 8 give min(8, 6) = 6; totalReceived of 10 or more gives 0.
     */
    private int limitCount(int totalSend, int totalReceived, int max) {
        int remaining = max - totalReceived;
        if (remaining <= 0) {
            return 0;
        }
        int result = 0;
        if (totalSend < remaining) {
            result = totalSend;
        } else {
            result = remaining;
        }
        return result;
    }

    /**
     * Walks the chunks in order, pulling packets with nextSegment until max are collected, and
     * marks each one as state 1 stamped with baseSeq. The array always has length max, so if the
     * chunks run out early its tail holds nulls.
     */
    private Packet[] takeSegments(Vector segments, int max) {
        int count = 0;
        PendingPacket[] toSend = new PendingPacket[max];
        PendingPacket dpMessage = null;
        DataChunk dcMessage = null;
        String msg = "";
        for (int i = 0; i < segments.size(); i++) {
            dcMessage = (DataChunk) segments.elementAt(i);
            dcMessage.reset();
            while (count < max) {
                dpMessage = dcMessage.nextSegment();
                if (dpMessage == null) {
                    break;
                } else {
                    // state 1: sent, waiting for confirmation
                    dpMessage.setState((byte) 1);
                    dpMessage.setBaseSeq(baseSeq);
                    toSend[count] = dpMessage;

                    if (debugSend) {
                        msg += dpMessage.getSeq()+", ";
                    }

                    count++;
                }
            }
            // Stops scanning chunks once the quota is reached; the inner loop by itself only
            // leaves the current chunk.
            if (count >= max) {
                break;
            }
        }
        if (debugSend) {
            System.out.println("getDataTobeSent 60 L("+toSend.length+"): "+msg);
        }
        return toSend;
    }


    /**
     * Returns null when there are no chunks or the congestion limit leaves no room; otherwise
     * returns up to count packets from takeSegments.
     */
    public synchronized Packet[] getDataToSend() {
        if (segments.size() == 0) {
            return null;
        }

        int [] status = sumStatus(segments);
        int max = congestion.getMax(status[0], status[1]);
        int count = limitCount(status[0], status[1], max);
        if (debugSend) {
            System.out.println("getDataTobeSent 10 stat: "
                               +status[0]+" : "
                               +status[1]+" : "
                               +status[2]+" max:"+max+" allow:"+(max - status[1])+" rlt:"+count);
        }
        if (count <= 0) {
            return null;
        }

        return takeSegments(segments, count);
    }

    /**
     * Drains the whole retransmit queue in one call, marking each packet as a retransmission and
     * restamping it with the current baseSeq, so later calls return null until onConfirmation
     * queues more.
     */
    public synchronized Packet[] getDataToRetransmit() {
        int count = retransmitQueue.size();
        if (count == 0) {
            return null;
        }
        PendingPacket[] toRetransmit  = new PendingPacket[retransmitQueue.size()];
        for (int i=0; i < toRetransmit.length; i++) {
            toRetransmit[i] = (PendingPacket) retransmitQueue.elementAt(i);
            toRetransmit[i].markRetransmitted();
            toRetransmit[i].setBaseSeq(baseSeq);
            if (debugRetransmit) {
                System.out.println("getDataTobeRetransmitted length:"+toRetransmit.length+" seg:"+toRetransmit[i].getSeq());
            }
        }
        retransmitQueue.removeAllElements();
        return toRetransmit;
    }

//-------------------------------------------------------------------------

    private void addIfAbsent(Vector v, PendingPacket d) {
        // Linear search by sequence number, so a packet already queued is not added twice.
        PendingPacket dp = null;
        for (int i = 0; i < v.size(); i++) {
            dp = (PendingPacket) v.elementAt(i);
            if (dp.getSeq() == d.getSeq()) {
                return;
            }
        }
        v.addElement(d);
    }


    /**
     * Checks one confirmation number against every packet of each chunk, in chunk order.
     */
    public synchronized void onConfirmation(int seq) {

        if (debugConfirm) {
            System.out.println("receiveConfirmation @@@ receiveConfirmation 10: "+seq
                               +"  -----  ");
        }

        DataChunk segment = null;
        PendingPacket[] ds = null;
        int s = -1;
        boolean ACCEPT = true;
        for (int i=0; i < segments.size(); i++) {
            ACCEPT = true;
            segment = (DataChunk) segments.elementAt(i);
            ds =  (PendingPacket[]) segment.getSegments();
            for (int j=0; j < ds.length ; j++) {
                // A compareSeq result of 1 counts the packet as covered. It moves to state 2 only
                // once, is stopped, and its duration goes to congestion as a sample; the state
                // check keeps a repeated confirmation from adding the sample again.
                s = SequenceNumbers.compareSeq(ds[j].getSeq(), seq);
                if (s == 1) {
                    // state 2: confirmed by the peer
                    if (ds[j].getState() != 2) {
                        ds[j].resetCount();
                        ds[j].setState((byte) 2);
                        ds[j].stop();
                        congestion.addSample(ds[j].getDuration());
                        if (debugConfirm) {
                            System.out.println("receiveConfirmation @@@ receiveConfirmation 12: "
                                               +ds[j].getSeq()+",  time: * "+ds[j].getDuration()+" *");
                        }
                    }
                    ACCEPT = false;
                } else if (ds[j].getSeq() == seq) {
                    if (ds[j].getState() == 1) {
                        ds[j].incrementCount();
                        if (debugConfirm) {
                            System.out.println("receiveConfirmation @@@ receiveConfirmation 15 (retransREQ): "
                                               +seq+" #: "+ds[j].getCount());
                        }
                        if (ds[j].getCount() >= 3) {
                            ds[j].incrementHitCount();
                            if (debugConfirm) {
                                System.out.println(" #$#$#$#$#$#$# Retransmission: "
                                                   +ds[j].getSeq()
                                                   +" : "
                                                   +ds[j].getCount()
                                                   +" n: "+ds[j].getHitCount());
                            }
                            ds[j].resetCount();
                            addIfAbsent(retransmitQueue, ds[j]);
                            congestion.decreaseMaxUnack();
                        }
                    }
                }
            }
            if (debugConfirm) {
                System.out.println("receiveConfirmation @@@ receiveConfirmation 20: "+ACCEPT);
            }
            // If no packet of this chunk was covered, scanning stops here and later chunks are
            // left untouched.
            if (ACCEPT) {
                return;
            } else {
                if (segment.allComplete()) {
                    segments.removeElementAt(i);
                    // Decrementing i keeps the loop on the element that shifted into this slot
                    // after the removal.
                    i--;

                    bytesInBuffer -= segment.getSize();
                    if (debugBuffer) {
                        System.out.println("segmentNumbersInBuffer (---): "+bytesInBuffer);
                    }

                }
            }
        }
    }
}
