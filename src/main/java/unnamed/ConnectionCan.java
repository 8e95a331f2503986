/*
 * Keeps a fixed-size table of connection handlers for one id and routes traffic among them under
 * the object's lock. Callers drive everything through handleEvent with an integer code.
 * Registering places a handler in the first free slot and exchanges presence packets with peers
 * that share its lastArg2 value. Removal clears slots. Relaying turns the sender's destination
 * list into a deduplicated list of slot indexes in rCan, then pushes the packet to each of them.
 * configure must run before any other call, since it allocates both arrays.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ConnectionCan
{
    /**
     * Stays -1 until configure assigns it.
     */
    private int  canId = -1;
    private int maxConnections = -1;
    /**
     * configure accepts only counts strictly greater than this value, so a count of 16 itself is
     * rejected.
     */
    private static final int MIN_MAX_CONNECTIONS = 16;
    /**
     * Inclusive upper bound: 2048 is accepted and 2049 is not.
     */
    private static final int MAX_MAX_CONNECTIONS = 2048;
    /**
     * A null entry is a free slot; on registration the handler's index here is written to its mode
     * field.
     */
    private ConnectionHandler[] handlers = null;

    // temporary relay list, used for relay
    private int[] rCan = null;
    /**
     * Number of filled entries at the front of rCan. Entries from rIndex on hold EMPTY_SLOT, which
     * lets relayData and broadcastLimitedData stop at the first sentinel.
     */
    private int  rIndex = 0;
    /**
     * Marks an unused rCan entry. It cannot equal a slot index, because indexes run from 0 to
     * maxConnections-1.
     */
    private static final int EMPTY_SLOT = -1010101010;

    /**
     * Set and cleared only by the manager's idle check: -1 while the can has connections,
     * otherwise the time in milliseconds when it was first seen empty.
     */
    public long idleSince = -1;

    /**
     * Validates the capacity before touching any field, so a rejected call leaves the object
     * unconfigured. Example: 16 throws the too-small error, 17 and 2048 succeed, and 2049 throws
     * the too-large one. A repeat call replaces both arrays, so previously registered handlers
     * drop out of the table without any leave message.
     */
    public void configure( int canId, int maxConnectionNumber) throws Exception
    {
        if(maxConnectionNumber <= MIN_MAX_CONNECTIONS)
        {
            throw new Exception("Invalid maxConnectionNumber is too small - > smaller than: " + MIN_MAX_CONNECTIONS);
        }
        else if (maxConnectionNumber > MAX_MAX_CONNECTIONS)
        {
            throw new Exception("Invalid maxConnectionNumber is too large -> larger than: " + MAX_MAX_CONNECTIONS);
        }

        this.canId = canId;
        this.maxConnections = maxConnectionNumber;
        this.handlers = new ConnectionHandler[maxConnectionNumber];

        for (int i=0; i< maxConnections; i++)
        {
            handlers[i] = null;
        }
        rCan = new int[maxConnectionNumber];
        // A new int array is all zeros, which would read as relay targets at slot 0. resetCan
        // overwrites every entry with EMPTY_SLOT, because none of them equals the sentinel yet.
        resetCan();
    }


    public void removeAllConnections()
    {
        // Case 3 never reads the handler, so passing null is accepted here.
        handleEvent(3, null);
    }


    public int getId()
    {
        return canId;
    }

    /**
     * Lifetime totals from each handler's counters.
     */
    public Vector getReceiveStats()
    {
        return getStatistics(true);
    }


    /**
     * Interval totals instead of lifetime totals.
     */
    public Vector getSendStats()
    {
        return getStatistics(false);
    }


    /**
     * Builds one ChannelState2 per occupied slot, in slot order. The handler's read counter fills
     * the sent fields and its write counter fills the received fields, and the manager's report
     * relies on this pairing. recvWindow carries the handler's lastCommand, lastSeq its slot index
     * and sendWindow the value of getLog().
     */
    private synchronized Vector getStatistics(boolean forReceive)
    {
        Vector result = new Vector();
        ChannelState2 channel = null;
        long[] counters = null;

        for (int i=0; i< maxConnections; i++)
        {
            if (handlers[i] != null)
            {

                channel = new ChannelState2();
                channel.recvWindow = ((CommunicationChannel)handlers[i]).lastCommand;
                channel.transport = handlers[i];
                channel.lastSeq = i;

                if (forReceive)
                {
                    counters = handlers[i].readCounter.getTotals();
                }
                else
                {
                    counters = handlers[i].readCounter.getIntervalTotals();
                }

                channel.bytesSent = counters[0];
                // Division after the double cast is truncated by the int cast: a counter of 2500
                // gives 2, and anything under 1000 gives 0.
                channel.packetsSent = (int)((double)counters[1]/(double)1000);
                counters = null;

                // writers
                if (forReceive)
                {
                    counters = handlers[i].writeCounter.getTotals();
                }
                else
                {
                    counters = handlers[i].writeCounter.getIntervalTotals();
                }

                channel.bytesReceived = counters[0];
                channel.packetsReceived = (int)((double)counters[1]/(double)1000);

                // The manager's report flags a connection when this value is 4.
                channel.sendWindow = handlers[i].getLog();

                result.addElement(channel);
            }
        }

        return result;
    }



    /**
     * Counts occupied slots whether or not they are ready; the manager treats zero as idle.
     */
    public synchronized int countConnections()
    {
        int total = 0;
        for (int i=0; i< maxConnections; i++)
        {
            if (handlers[i] != null)
            {
               total += 1;
            }
        }
        return total;
    }


    /**
     * Single entry point. Because it is synchronized, each event sees a stable slot table, and
     * rCan and rIndex are never rebuilt by two events at once. Codes: 0 relay a data packet, 1
     * register, 2 remove one handler, 3 remove all, 5 relay limited data, 6 presence sync. Code 4
     * and any other value are ignored. h must be non-null for every code except 3.
     */
    public synchronized void handleEvent(int event, ConnectionHandler h)
    {
        switch(event)
        {
            case 0: // relay data

                // check the destination and see where do we need to send
                relay(h.entries, h);

                // rIndex at this point is the number of targets relay just found.
                if (GlobalFlag.isEnabled())
                {
                    ManageDiagAgent.getInstance().onDebugMessage(canId,
                        "ConnectionCan attempting to relay data : canID [" + canId + "], sourceID [" + ((CommunicationChannel)h).lastCommand + "], destinationIDList [" + h.entries + "], handlers found [" + rIndex + "]");
                }

                // Targets receive the sender's packet through readHeader; the packet is cleared
                // from the sender once every target has it.
                relayData(((CommunicationChannel)h).currentPacket, ((CommunicationChannel)h).packetLength);
                ((CommunicationChannel)h).currentPacket = null;
                break;

            case 1: // register connection
                // Registration decides handshakeDone: it is true only when a slot was found, so
                // peers are told about h only on success.
                registerConnection(h);

                // send remote the current users
                if (h.handshakeDone)
                {
                    // h first receives the list of peers already present, then those peers learn
                    // about h.
                    sendGroupUserInfo(h);
                    broadcastJoin(h);

                }

                break;

            case 2: // remove connection
                // retryOnClose is set when registerConnection replaced this handler with a newer
                // one for the same user. That path already sent the leave message, so it is not
                // repeated here.
                if (!h.retryOnClose) {
                    broadcastLeave(h);
                }
                // Removal is by reference, so a replaced handler that is no longer in the table
                // removes nothing.
                removeConnections(false, h);
                break;

            case 3: // remove all connections
                // h is not used here and may be null.
                removeConnections(true, h);
                break;

            case 5: // limited data
                // Builds the same target list as case 0, but the payload goes out through
                // sendDataChecked instead of being handed to readHeader.
                relay(h.entries, h);

                broadcastLimitedData(((CommunicationChannel)h).readBuffer);
                ((CommunicationChannel)h).readBuffer = null;
                break;


            case 6: // sync presence
                // Compares the presence state that h reports with the table, and corrects peers
                // only when the two differ.
                syncPresence(h);
                break;


            default:
                // ignore
        }

    }


    /**
     * Prints the destination ids followed by a comma and a space each, e.g. ids 3 and 7 give "3,
     * 7, ". The Vector must hold Integer objects.
     */
    private void relayDebugMessage(String msg, Vector vClients, int lastCommand)
    {
        String out = "";
        for (int i=0; i< vClients.size(); i++)
        {
            out += ((Integer)vClients.elementAt(i)).intValue() + ", ";
        }
        System.out.println(msg + ", dest: " + out + ", h: " + (lastCommand));
    }    




    /** Tells the other users of the same group whether the given user is online,
     * if the reported state differs from the actual one.
     */
    private void syncPresence(ConnectionHandler h)
    {
        // The claimed state comes from the handler's presence fields; a positive
        // presenceOnlineFlag means online.
        int sourceID = h.presenceSourceId;
        boolean onlineFlag = h.presenceOnlineFlag > 0;

        int statsCode = -12;
        byte[] statPacket = null;
        boolean actualOnlineFlag = false;


        // check for the supplied userid to see if it's already online
        for (int i=0; i<this.maxConnections; i++)
        {
            // Only the first slot matching both the user id and h's lastArg2 is consulted. If no
            // slot matches, the user counts as offline.
            if (handlers[i] != null
                    && ((CommunicationChannel)handlers[i]).lastCommand == sourceID
                    && ((CommunicationChannel)handlers[i]).lastArg2 == ((CommunicationChannel)h).lastArg2)
            {
                actualOnlineFlag = handlers[i].isReady();
                break;
            }
        }

        // Example: if h claims online (flag 1) but no slot matches, the actual state is false and
        // a -14 message follows. If the claim were 0, nothing would be sent.
        if (actualOnlineFlag == onlineFlag) {
            return;  // ==================================================> EARLY OUT!!!
        }

        // -13 and -14 are the same codes broadcastJoin and broadcastLeave use, so peers get a
        // correction in the form of a normal join or leave.
        statsCode = (actualOnlineFlag ?  -13 : -14);
        // create list of packets
        statPacket = h.encodeMessage(statsCode, -1, sourceID, ((CommunicationChannel)h).lastArg1, ((CommunicationChannel)h).lastArg2);


        // blast message out
        for (int i=0; i<this.maxConnections; i++)
        {
            // Recipients must be ready, keep-alive, in h's lastArg2 group, and not the user whose
            // state is being corrected.
            if(!this.isActiveSlot(i)) {
                continue;
            }
            else if (handlers[i].keepAlive
                    && ((CommunicationChannel)handlers[i]).lastArg2 == ((CommunicationChannel)h).lastArg2
                    && ((CommunicationChannel)handlers[i]).lastCommand != sourceID) { // no confirmation msg
                handlers[i].sendDataChecked(statPacket, 0, statPacket.length);
            }
        }

    } // syncPresence


    /**
     * A handler already registered with the same lastCommand and lastArg2 is evicted first: its
     * peers get a leave message, its flags are cleared and its slot is freed before h is placed.
     * users counts every slot that was occupied when the pass began, including any slot evicted
     * during it.
     */
    private void registerConnection(ConnectionHandler h)
    {
        int users = 0;

        for (int i=0; i< maxConnections; i++)
        {
            if (handlers[i] != null)
            {
                users += 1;

                if (((CommunicationChannel)handlers[i]).lastCommand == ((CommunicationChannel)h).lastCommand
                    &&  ((CommunicationChannel)handlers[i]).lastArg2 == ((CommunicationChannel)h).lastArg2 )
                {
                    // already exist, then only send broadcast message
                    broadcastLeave(handlers[i]);

                    // so won't report that the broadcast leave did not send to the client
                    handlers[i].retryOnClose = true;

                    // remove that handler so we can add new one
                    handlers[i].keepAlive = false;
                    handlers[i].handshakeDone = false;
                    handlers[i] = null;

                    CommunicationChannel.logDebug("!!!!!!!!!!!!!!!! Found the same userID: " + ((CommunicationChannel)h).lastCommand);
                }
            }
        }
        CommunicationChannel.logDebug("Total # of Connections: " + users);

        // h goes into the lowest free slot. Its index is stored in h.mode, and handshakeDone tells
        // handleEvent whether to announce it.
        if (users < maxConnections)
        {
            // set the status of this connection handler
            for (int i=0; i< maxConnections; i++)
            {
                if (handlers[i] == null)
                {
                    handlers[i] = h;
                    h.mode = i;
                    CommunicationChannel.logDebug("Added connection handler to pool. index: " + i);

                    // set the status
                    h.handshakeDone = true;
                    break;
                }
            }
        }
        else
        {
            // table full, cannot handle
            CommunicationChannel.logDebug("Connection table is full, no connection can be accepted at this time!");
            // A rejected handler keeps handshakeDone false, which makes handleEvent skip the join
            // messages.
            h.handshakeDone = false;
        }
    }


    // remove connection
    private void removeConnections(boolean removeAll, ConnectionHandler h)
    {
        // Single removal matches by identity. The handler's flags are cleared before its slot is
        // nulled.
        if (!removeAll)
        {
            for (int i=0; i< maxConnections; i++)
            {
                if (handlers[i] != null &&
                    handlers[i] == h)
                {

                    if (GlobalFlag.isEnabled())
                    {
                        ManageDiagAgent.getInstance().reportCanEvent( (h) );
                    }

                    // for our own debug purposes
                    if (GlobalFlag.isEnabled())
                    {
                        ManageDiagAgent.getInstance().onDebugMessage(((CommunicationChannel)h).lastArg2,
                            "ConnectionCan::removeConnection(): canId [" + ((CommunicationChannel)h).lastArg2 + "], connId [" + ((CommunicationChannel)h).lastCommand + "]");
                    }

                    handlers[i].keepAlive = false;
                    handlers[i].handshakeDone = false;
                    handlers[i] = null;

                    CommunicationChannel.logDebug("Remove connection handler in array: " + i);
                }
            }
        }
        else
        {
            // we need to remove it since it's called from the can manager remove
            for (int i=0; i< maxConnections; i++)
            {
                // Remove-all keeps handlers whose lastArg1 equals -1000000. Every other handler
                // loses its slot without any leave message.
                if (handlers[i] != null && ((CommunicationChannel)handlers[i]).lastArg1 != -1000000)
                {
                    handlers[i].keepAlive = false;
                    handlers[i].handshakeDone = false;
                    handlers[i] = null;

                    CommunicationChannel.logDebug("Remove (ALL) connection handler in array: " + i);
                }
            }
        }
    } // removeConnections


    // send all the group info to the current user
    private void sendGroupUserInfo(ConnectionHandler h)
    {
        int statsCode = -12;
        byte[] statPacket = null;
        Vector vPacked = null;


        int currPacked = 0;
        int packetIter = 0;
        ByteArrayOutputStream packer = null;

        // create list of packets
        vPacked = new Vector(8);

        // Collects one -12 record for each ready peer in h's lastArg2 group, skipping h's own user
        // id. Each record describes that peer's lastCommand, lastArg1 and lastArg2.
        for (int i=0; i<maxConnections; i++)
        {
            if(!this.isActiveSlot(i)) {
                continue; // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastCommand == ((CommunicationChannel)h).lastCommand) {
                continue;  // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastArg2 != ((CommunicationChannel)h).lastArg2) {
                continue; // no iteration
            }

            // encode the message
            statPacket = h.encodeMessage(statsCode,
                                            ((CommunicationChannel)h).lastCommand,
                                            ((CommunicationChannel)handlers[i]).lastCommand,
                                            ((CommunicationChannel)handlers[i]).lastArg1,
                                            ((CommunicationChannel)handlers[i]).lastArg2);
            // encodeMessage may return null; such peers are skipped and add nothing to the size.
            if (statPacket != null)
            {
                vPacked.addElement(statPacket);
                currPacked += statPacket.length;
            }
            statPacket = null; //  not needed anymore
        }

        // nobody online here, return
        if (currPacked <= 0) {
            // If there are no peers, or only empty records, no packet is sent.
            return;
        }

        // Sized to the exact total so the records are concatenated into one buffer and reach h in
        // a single send; e.g. three 20-byte records become one 60-byte send.
        packer = new ByteArrayOutputStream(currPacked);
        try
        {
            // collapse all the packets into one and send
            for (packetIter=0; packetIter<vPacked.size(); packetIter++)
            {
                packer.write((byte[])vPacked.elementAt(packetIter));
            }

            statPacket = packer.toByteArray();

            // SEND this packet
            h.sendDataChecked(statPacket, 0, statPacket.length);

            packer.close();
            packer = null;
        }
        catch(Exception ex)
        {
            // A failure while writing or sending is only logged, and h then gets no peer list.
            CommunicationChannel.logDebug("Error in sending group user info: " + ex);
        }
    }


    // new user has joined, inform the rest
    private void broadcastJoin(ConnectionHandler h)
    {
        // Announces h with code -13 to every ready, keep-alive handler in its lastArg2 group,
        // except handlers with the same user id. The packet is encoded once and shared by all
        // recipients.
        int statsCode = -13;
        byte[] statPacket = null;

        // create list of packets
        statPacket = h.encodeMessage(statsCode, -1, ((CommunicationChannel)h).lastCommand, ((CommunicationChannel)h).lastArg1, ((CommunicationChannel)h).lastArg2);

        // blast message out
        for (int i=0; i<this.maxConnections; i++)
        {
            if(!this.isActiveSlot(i)) {
                continue; // no iteration
            }
            else if (handlers[i].keepAlive == false) {
                continue;  // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastCommand == ((CommunicationChannel)h).lastCommand) {
                continue;  // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastArg2 != ((CommunicationChannel)h).lastArg2) {
                continue; // no iteration
            }

            // send message
            handlers[i].sendDataChecked(statPacket, 0, statPacket.length);
        }
    }


    // someone leaves
    private void broadcastLeave(ConnectionHandler h)
    {
        // Works like broadcastJoin with code -14, except that recipients need not be keep-alive.
        int statsCode = -14;
        byte[] statPacket = null;

        // create list of packets
        statPacket = h.encodeMessage(statsCode, -1, ((CommunicationChannel)h).lastCommand, ((CommunicationChannel)h).lastArg1, ((CommunicationChannel)h).lastArg2);

        // blast message out
        for (int i=0; i<this.maxConnections; i++)
        {
            if(!this.isActiveSlot(i)) {
                continue; // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastCommand == ((CommunicationChannel)h).lastCommand) {
                continue;  // no iteration
            }
            else if (((CommunicationChannel)handlers[i]).lastArg2 != ((CommunicationChannel)h).lastArg2) {
                continue; // no iteration
            }

            // send message
            handlers[i].sendDataChecked(statPacket, 0, statPacket.length);
        }
    }


    // clears the relay list
    private void resetCan()
    {
        // Only the filled prefix needs clearing. addARelay fills rCan contiguously from index 0,
        // so the first sentinel marks the end of the used entries.
        rIndex = 0;
        for (int i=0; i< maxConnections; i++)
        {
            if (rCan[i] != EMPTY_SLOT)
            {
                rCan[i] = EMPTY_SLOT;
            }
            else
            {
                break;
            }
        }
    }


    /* relay the data to the right channels and
    we do not need for the channels to be ready
    */
    private void relay(Vector destinations, ConnectionHandler h)
    {
        // Rebuilds the target list from scratch for every event. destinations must hold Integer
        // values, and an empty vector leaves no targets.
        int dest = 0;

        resetCan();

        // make list of channels
        for (int i=0; i< destinations.size(); i++)
        {
            dest = ((Integer)destinations.elementAt(i)).intValue();
            addLinks(dest, h);
        }
    }


    /* make sure the link is uniquely created for relaying
    we do not need for the channels to be ready
    */
    private void addLinks(int dest, ConnectionHandler h)
    {
        // The value selects one of three cases. From -999999 to -1 the entry is ignored. At
        // -1000000 and below, every ready slot whose lastArg1 equals it is selected, except slots
        // with the sender's user id. At 0 and above, the first ready slot whose lastCommand equals
        // it is selected, regardless of its lastArg2. Example: -1000005 matches all such peers,
        // while 42 matches at most one slot.
        if (dest < 0)
        {
            if (dest > -1000000)
            {
                // ignore here
                return;
            }

            // defined as negative username in table
            for (int i=0; i<this.maxConnections; i++)
            {
                if(!this.isActiveSlot(i)) {
                    continue;  // no iteration
                }
                else if (((CommunicationChannel)handlers[i]).lastArg1 == dest) {
                    if (((CommunicationChannel)handlers[i]).lastCommand != ((CommunicationChannel)h).lastCommand) {
                        addARelay(i);
                    }
                }
            }
        }
        else
        {
            // check for the supplied userid
            for (int i=0; i<this.maxConnections; i++)
            {
                if (!this.isActiveSlot(i)) {
                    continue;  // no iteration
                }
                else {
                    if (((CommunicationChannel)handlers[i]).lastCommand == dest) {
                        // got it!
                        addARelay(i);
                        // Only the first matching slot is added, even if a later slot has the same
                        // lastCommand.
                        break;  // done
                    }
                }
            }
        }
    } // addLinks


    /* relay the packets
    */
    private void relayData(byte[] packet, int packetLen)
    {
        // Walks rCan until the first sentinel, or to the end of the array, which is reached only
        // when every slot became a target.
        int currhandler = -1;
        for (int i=0; i< maxConnections; i++)
        {
            currhandler = rCan[i];
            if (currhandler != EMPTY_SLOT)
            {
                handlers[currhandler].readHeader(packet, packetLen);
            }
            else
            {
                break;
            }
        }
    }


    /* all limited data will be sent to here
    */
    private void broadcastLimitedData(byte[] s2cPacket)
    {
        // Same walk as relayData, but each target sends the packet out instead of parsing it.
        int currhandler = -1;
        for (int i=0; i< maxConnections; i++)
        {
            currhandler = rCan[i];
            if (currhandler != EMPTY_SLOT)
            {
                // ask handler to broadcast the response
                handlers[currhandler].sendDataChecked(s2cPacket, 0, s2cPacket.length);
            }
            else
            {
                break;
            }
        }
    }


    /* add the link of channels and avoid duplicate
    we do not need for the channels to be ready
    */
    private void addARelay(int nChanIndx)
    {
        // normal relay
        boolean exist = false;
        // A linear check over the filled prefix keeps each slot index at most once, so a target
        // named twice in destinations gets the packet once.
        for (int j=0; j< rIndex; j++)
        {
            if (rCan[j] == nChanIndx)
            {
                exist = true;
                break;
            }
        }
        // Because indexes are deduplicated, rIndex can reach maxConnections only after every slot
        // has been added.
        if (!exist && rIndex < maxConnections)
        {
            rCan[rIndex] = nChanIndx;
            rIndex += 1;
        }
    }


    /**
     * A slot counts only when it is occupied and its ready flag is set. Registered handlers that
     * are not ready get no peer, presence or relay traffic.
     */
    private boolean isActiveSlot(int position)
    {
        // not the best, but will do the trick
        return  (handlers[position] != null
                 && ((CommunicationChannel)handlers[position]).ready == true);
    }


    public int getCanId()
    {
        return canId;
    }
    
}
