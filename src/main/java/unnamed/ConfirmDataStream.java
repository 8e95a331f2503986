/*
 * Tracks delivery of one payload, cut into CHUNK_SIZE chunks, to a set of destinations, and builds
 * the DataPacket2 messages that carry chunks, lost-notices and acknowledgements. init validates
 * the incoming packet, then parses it into the payload bytes, a deduplicated destination list and
 * one ConfirmTracking slot per destination. collectConfirms pulls pending segment numbers from the
 * slots in round-robin order and groups destinations that need the same segment. buildPackets
 * turns each group into one packet. recordReceived and recordError update a slot and force
 * sendPending's completion scan, which ends the stream with one final acknowledgement once no slot
 * is active.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Public methods that touch slots or the pending lists are synchronized on this instance;
 * isFinished, isAborted and the plain getters read fields without locking.
 */
public class ConfirmDataStream{

  /**
   * Taken from the packet's destinationId field in parseDataPacket.
   */
  private int sourceId;
  /**
   * Distinct negative IDs from the packet's destination list, or null when there are none;
   * collectDestIds expands each through the session lookup.
   */
  private int[] relatedIds = null;
  /**
   * Payload bytes built from the incoming packet; chunks are copied out of it by offset and
   * length.
   */
  private byte[] dataPacket = null;


  /**
   * Positive destination IDs plus expanded related IDs, without duplicates, in first-seen order;
   * slots is built in the same order.
   */
  private IntVector destIds = null;
  private List slots = null;
  /**
   * Index of the slot last returned by nextSlot; -1 makes the first call yield slot 0, and it
   * persists across collectConfirms calls so the rotation resumes where it stopped.
   */
  private int cursor = -1;

  private LabClient session = null;
  private boolean finished = false;
  private boolean aborted = false;
  /**
   * Payload length divided by CHUNK_SIZE, rounded up; every slot is sized with it.
   */
  private int chunkCount = 0;

  public static final int CHUNK_SIZE = 8192;
  public static final int STATUS_ACK = 1;
  /**
   * collectConfirms handles the negative codes below; any other return value is used as a segment
   * number.
   */
  public static final int STATUS_NONE = -1;
  public static final int STATUS_SKIP = -2;
  public static final int STATUS_NACK = -3;
  public static final int STATUS_ABORT = -4;
  public static final int STATUS_DONE = -5;

  /**
   * Window starts of slots that reported STATUS_NACK (here) or STATUS_ABORT (failedIds); both fill
   * during collectConfirms and are emptied when buildPackets packs them.
   */
  private List lostIds = null;
  private Vector failedIds = null;
  /**
   * Refreshed by every confirmation or error; getIdleTime measures from it.
   */
  private long lastProgressTime;
  /**
   * Time of the last completion scan, used to limit unforced scans to one per POLL_INTERVAL.
   */
  private long lastPollTime;
  /**
   * Once EXPIRE_MS (one hour) has passed since this, sendPending disposes the stream.
   */
  private long createTime;

  private static final int POLL_INTERVAL = 15000;
  public static final long EXPIRE_MS = 3600000L;

  // ID inside session
  private int dataStreamId = -1;

  /**
   * Stays -1 until init gets past parsing, then holds the payload length in bytes.
   */
  private long totalSize = -1L;

  // ========== BEGIN: Init ========== //

  public void init(DataPacket2 sourcePacket, LabClient labsession, int streamid) throws Exception{
    createTime = System.currentTimeMillis();
    dataStreamId = streamid;
    // session must be set before parsing, because collectDestIds resolves related IDs through
    // session.lookup and each slot's security flag comes from session.isEnabled().
    session = labsession;
    // An empty instruction, size or destination list rejects the packet before anything is
    // allocated.
    if( sourcePacket==null
      || sourcePacket.instructions.size()<=0
      || sourcePacket.dataSizes.size()<=0
      || sourcePacket.destinationIds.size()<=0 )
      throw new Exception("Error in init of ConfirmDataStream: dataPacket is invalid");

    destIds = new IntVector(8);
    slots = new ArrayList(8);

    parseDataPacket(sourcePacket, session.isEnabled());
    totalSize = dataPacket.length;
    if(slots.size()<=0) throw new Exception("Error in init of ConfirmDataStream: dataPacket is invalid");

    lostIds = new Vector(slots.size());
    failedIds = new Vector(slots.size());

    // Both timers start here, so the first unforced scan in sendPending waits a full
    // POLL_INTERVAL.
    lastProgressTime = System.currentTimeMillis();
    lastPollTime = System.currentTimeMillis();
  }

  // ========== END: Init ========== //
  public synchronized int[] toIntArray(){
    // Null before init or after dispose; vectorToIntArray also gives null for an empty list.
    if(destIds==null) return null;
    return vectorToIntArray(destIds);
  }

  /**
   * Returns the field itself, so callers see later changes and the clearing done by dispose.
   */
  public synchronized List getDestIds(){ return destIds; }

  public long getTotalSize(){ return totalSize; }

  // ========== BEGIN ========== //
  public synchronized DetailedRecord createReport(){
    try{
      // After dispose, slots is null, so this throws and the catch below returns null.
      int len = slots.size();
      if(len<=0) return null;

      DetailedRecord dr = new DetailedRecord(dataStreamId, dataPacket.length, aborted);

      int[] startlist = new int[len];
      byte[] bitstream = null;
      boolean[] isfinished = new boolean[len];
      boolean[] iscanceled = new boolean[len];
      boolean[] iscompleted = new boolean[len];

      // The arrays are index-aligned with slots, so entry i describes the destination at destIds
      // index i.
      for(int i=0; i<len; i++){
        ConfirmTracking slt = (ConfirmTracking)slots.get(i);
        startlist[i] = slt.getWindowStart();
        isfinished[i] = slt.isEndReached();
        iscanceled[i] = slt.isCancelled();
        iscompleted[i] = slt.isComplete();
      }

      dr.setArrays(startlist, bitstream, isfinished, iscanceled, iscompleted);

      return dr;

    }catch(Exception e){
      System.out.println("ConfirmDataStream.ConfirmDataReportSend create ConfirmDataReport interrupted. Maybe be due to timeout: "+e);
    }
    return null;
  }

  public long getIdleTime(){
    return System.currentTimeMillis()-lastProgressTime;
  }

  /**
   * Applies the confirmation to the first slot with a matching window start; an unmatched value
   * changes no slot but still refreshes the idle timer and forces a completion scan.
   */
  public synchronized void recordReceived(int windowstart, int sizeMetadata, int[] mappedBits){
    lastProgressTime = System.currentTimeMillis();
    int len = slots.size();
    for(int i=0; i<len; i++){
      ConfirmTracking cts = (ConfirmTracking)slots.get(i);
      if(cts.getWindowStart()==windowstart){
        cts.applyConfirmation( sizeMetadata, mappedBits);
        break;
      }
    }
    sendPending(true);
  }

  /**
   * Same lookup as recordReceived, passing the error code to processAck.
   */
  public synchronized void recordError(int windowstart, int errorCode){
    lastProgressTime = System.currentTimeMillis();
    int len = slots.size();
    for(int i=0; i<len; i++){
      ConfirmTracking cts = (ConfirmTracking)slots.get(i);
      if(cts.getWindowStart()==windowstart){
        cts.processAck( errorCode );
        break;
      }
    }
    sendPending(true);
  }

  /**
   * Marks every slot complete and sets aborted, so collectConfirms returns null afterwards and the
   * next scan acknowledges every slot that is not cancelled.
   */
  public synchronized void abortAll(){
    ConfirmTracking slt = null;
    int len = slots.size();
    for(int i=0; i<len; i++){
      slt = (ConfirmTracking)slots.get(i);
      slt.markComplete();
    }
    aborted = true;
  }

  /**
   * Completes only the first slot with this window start; it neither refreshes the idle timer nor
   * triggers a scan.
   */
  public synchronized void markSent(int windowstart){
    int len = slots.size();
    for(int i=0; i<len; i++){
      ConfirmTracking cts = (ConfirmTracking)slots.get(i);
      if(cts.getWindowStart()==windowstart){
        cts.markComplete();
        break;
      }
    }
  }

  /**
   * Setting aborted stops collectConfirms; only slots that have not reached their end are aborted.
   */
  public synchronized void retryPending(){
    aborted = true;
    ConfirmTracking slt = null;
    int len = slots.size();
    for(int i=0; slots!=null && i<len; i++){
      slt = (ConfirmTracking)slots.get(i);
      if(!slt.isEndReached()) slt.abort();
    }
  }

  public boolean isAborted(){
    return aborted;
  }

  private boolean isExpired(){
    return (System.currentTimeMillis()-createTime) > EXPIRE_MS;
  }

  public boolean isFinished(){ return finished; }

  /**
   * Returns true once finished; without forceCheck it scans at most once per POLL_INTERVAL (15 s)
   * and returns false in between.
   */
  public synchronized boolean sendPending( boolean forceCheck ){

    // dispose sets finished, so an expired stream returns true just below.
    if( isExpired() ){
      dispose();
    }

    if(finished) return true;

    // remaining cases means "isFinished()==false"

    if( !forceCheck && (System.currentTimeMillis()-lastPollTime < POLL_INTERVAL) )
      return false;

    lastPollTime = System.currentTimeMillis();

    int slotlen = (slots==null)?0:slots.size();
    for(int i=0; i<slotlen; i++){
      ConfirmTracking slt = (ConfirmTracking)slots.get(i);
      // One slot that is neither at its end, cancelled nor complete keeps the stream open.
      if( !slt.isEndReached()
        && !slt.isCancelled()
        && !slt.isComplete() ) return false;
    }

      // remaining cases means "isFinished()==true"

      Vector allIdsSent = null;
      // Only slots that completed without being cancelled are acknowledged, in slot order.
      for(int i=0; i<slotlen; i++){
        ConfirmTracking slt = (ConfirmTracking)slots.get(i);
        if( !slt.isCancelled()
          &&  slt.isComplete() ) {
          if(allIdsSent==null) allIdsSent = new Vector(1,3);
          allIdsSent.addElement(new Integer(slt.getWindowStart()));
        }
      }

      if(allIdsSent!=null){
        try{ // manually send confirm

          DataPacket2 packet = buildAckPacket(allIdsSent, this.dataStreamId, session);

          if(packet!=null){
            session.sendPacket(packet);
            allIdsSent.removeAllElements(); allIdsSent = null;
          }
        }catch(Exception e){
          e.printStackTrace();
        }
      }

      // Set even when building or sending the acknowledgement throws, so the final acknowledgement
      // is attempted only once.
      finished = true;
      return true;
  }

  /**
   * Expects Integer elements; returns null rather than an empty array for an empty vector.
   */
  private int[] vectorToIntArray(Vector inputvec) {
    if(inputvec.size()<=0) return null;
    int[] output = new int[inputvec.size()];
    for (int i = 0; i < inputvec.size(); i++) {
      output[i] = ((Integer)inputvec.elementAt(i)).intValue();
    }
    return output;
  }

  /**
   * Returns the packets for one send round, with an estimated size within sizelimit, or null when
   * finished, aborted or nothing is pending.
   */
  public synchronized Vector collectConfirms(int sizelimit){

    if(finished) return null;
    if(aborted) return null;
    ConfirmTracking slt = null;
    Vector tempbytes = null;
    int returncode = -1;
    int[] range = new int[2];
    Vector listInts = new Vector(4,4);
    int calculatedSize = 0;
    int lastCalculatedSize = -1;
    int sizeRepeated = 0;
    do{

      slt = nextSlot();
      returncode = slt.getNextSendingSegmentNumber();

      switch(returncode){
        case STATUS_NONE: // nothing to send for this slot
        case STATUS_SKIP:
        case STATUS_DONE:
          break;
        case STATUS_ABORT:
          failedIds.addElement(new Integer(slt.getWindowStart()));
          break;
        case STATUS_NACK:
          lostIds.add(new Integer(slt.getWindowStart()));

          break;
        default:

          // A segment already picked for another destination costs only 4 more bytes: the
          // destination joins that entry and the chunk is sent once to all of them.
          if(containsEntry(listInts, returncode)){ // an entry for this segment already exists
            // If the limit is reached, this slot's segment is not marked sent.
            if(calculatedSize+4 <= sizelimit){
              updateEntry(listInts, returncode, slt.getWindowStart());
              slt.markSent(returncode); // PUT IT INTO SEND QUEUES ALREADY
            }
          }else{

            computeRange(range, returncode);

            // A new entry costs the chunk length plus 4; e.g. with calculatedSize 8196 and
            // sizelimit 16384, a full chunk needs 16392 and is skipped.
            if(calculatedSize+range[1]+4 <= sizelimit){

              // Beta holds the segment number, which containsEntry and updateEntry match on; alpha
              // holds the slot's window end.
              IntSampleLog nePacket = new IntSampleLog(slt.getWindowEnd(), returncode, range[0], range[1]); // note. Gamma = range[0], Delta = range[1]
              nePacket.add(slt.getWindowStart());
              listInts.addElement(nePacket);

              slt.markSent(returncode); // PUT IT INTO SEND QUEUES ALREADY
            }
          }

          // Recomputed over all entries, so it always equals the totalBytes estimate.
          calculatedSize = totalBytes(listInts);

          break;
      };

      // stop once the size has stopped growing for a while
      if(lastCalculatedSize==calculatedSize) ++sizeRepeated;
      else sizeRepeated = 0;
      // The loop stops after 2n+1 consecutive pulls that leave the estimate unchanged, n being the
      // slot count; e.g. seven such pulls with 3 slots. A pull that only records a NACK or abort
      // counts as no growth.
      lastCalculatedSize = calculatedSize;

    }while(sizeRepeated<=(2*slots.size()));

    // BEGIN PACK UP //
    Vector packedResult = buildPackets(listInts);
    // buildPackets has already removed every entry through removeLowest; this clears whatever
    // remains.
    releaseAll(listInts);
    // END PACK UP //

    return packedResult;
  }

  private void releaseAll(Vector listInts){
    try{
      int len = listInts.size();
      for(int i=0; i<len; i++) {
        ((IntSampleLog)listInts.elementAt(i)).clear();
      }
      listInts.removeAllElements();
      listInts = null;
    }catch(Exception e){
      listInts.removeAllElements();
      listInts = null;
    }
  }

  /**
   * Requires a non-empty vector. Removes the entry with the smallest beta, earliest on ties, so
   * chunk packets come out in ascending segment order.
   */
  private IntSampleLog removeLowest(Vector fl){
    IntSampleLog lowest = null;
    IntSampleLog temp = null;
    int ti = 0;
    lowest = (IntSampleLog)fl.elementAt(0);
    for(int i=1, resf=fl.size(); i<resf; i++){
      temp = (IntSampleLog)fl.elementAt(i);
      if( lowest.getBeta() > temp.getBeta() ){
        ti = i;
        lowest = temp;
      }
    }
    fl.removeElementAt(ti);
    return lowest;
  }

  private Vector buildPackets(Vector listInts){

    Vector listPackets = null;
    DataPacket2 dp = null;
    IntSampleLog entry = null;
    int[] ids = null;
    // Stays null with no entries until failed or lost IDs need a packet.
    if( listInts.size()>0 ) listPackets = new Vector(listInts.size());
    while( listInts.size()>0 ){ // listInts holds the entries to pack

      entry = removeLowest(listInts);
      // The first collected window start becomes the primary destination; the rest are added as
      // extra destinations.
      ids = entry.toArray();

      if(ids!=null) {
        try{
          dp = new DataPacket2( ids[0], ((CommunicationChannel)session).lastCommand, 4, 0);
          for(int j=1, dpf=ids.length; j<dpf; j++) dp.addDestination( ids[j] );
          // Fields 1 to 4 carry the stream ID, window end, segment number, and the chunk bytes at
          // offset gamma with length delta.
          InstructionReaders.writeIntCompact( dp, -2052638888, 1, dataStreamId);
          InstructionReaders.writeIntCompact( dp, -2052638888, 2, entry.getAlpha());
          InstructionReaders.writeIntCompact( dp, -2052638888, 3, entry.getBeta());
          InstructionReaders.writeByteArrayRange( dp, -2052638888, 4, dataPacket, entry.getGamma(), entry.getDelta());
          listPackets.addElement(dp);
        }catch(Exception e){ System.out.println("Error in making confirm packet: "+e); e.printStackTrace(); }
      }
      // Cleared even when building the packet failed, so that entry is not packed again here.
      entry.clear();
    }

    // The list is emptied even when buildAckPacket returns null.
    if(failedIds.size()>0){
      try{
        if(listPackets==null) listPackets = new Vector(failedIds.size());
        DataPacket2 packet = buildAckPacket(failedIds, this.dataStreamId, session);
        failedIds.removeAllElements();
        if(packet!=null) listPackets.addElement(packet);
      }catch(Exception e){ }
    }

    // Field 6 carries the stream ID; unlike failedIds, the list is cleared only after the packet
    // is built without an exception.
    if(lostIds.size()>0){
      try{
        if(listPackets==null) listPackets = new Vector(lostIds.size());
        DataPacket2 packet = new DataPacket2( ((Integer)lostIds.get(0)).intValue(), ((CommunicationChannel)session).lastCommand, 1, 0);
        int len = lostIds.size();
        for(int i=1; i<len; i++) packet.addDestination( ((Integer)lostIds.get(i)).intValue());
        InstructionReaders.writeIntCompact( packet, -2052638888, 6, this.dataStreamId);
        lostIds.clear();
        listPackets.addElement(packet);
      }catch(Exception e){ }
    }


    // Null rather than an empty vector means there is nothing to send.
    if(listPackets==null) return null;

    if(listPackets.size()<=0) {
      listPackets = null;
    }

    return listPackets;
  }

  /**
   * Addresses the first ID as primary destination and the rest as extra ones, with field 8 holding
   * the stream ID; returns null for an empty list or when any step throws.
   */
  public static DataPacket2 buildAckPacket( Vector packIds, int dataStreamId, CommunicationChannel session){
    if(packIds.size()<=0) return null;
    DataPacket2 packet = null;
    try{
      packet = new DataPacket2( ((Integer)packIds.elementAt(0)).intValue(), session.lastCommand, 1, 0);
      for(int i=1, len2=packIds.size(); i<len2; i++) packet.addDestination( ((Integer)packIds.elementAt(i)).intValue());
      InstructionReaders.writeIntCompact( packet, -2052638888, 8, dataStreamId);
    }catch(Exception e){
      return null;
    }
    return packet;
  }

  /**
   * Adds the window start to the first entry whose beta equals the segment number; false if none
   * exists.
   */
  private boolean updateEntry(Vector listInts, int confCorrectCode, int specificWindowStart){

    IntSampleLog entry = null;
    for(int i=0, totalen=listInts.size(); i<totalen; i++){
      entry = (IntSampleLog)listInts.elementAt(i);
      if(entry.getBeta()==confCorrectCode){
        entry.add(specificWindowStart);
        return true;
      }
    }
    return false;
  }

  private boolean containsEntry(Vector listInts, int conftype){
    IntSampleLog entry = null;
    for(int i=0, resf=listInts.size(); i<resf; i++){
      entry = (IntSampleLog)listInts.elementAt(i);
      if(entry.getBeta()==conftype) return true;
    }
    return false;
  }

  /**
   * Per entry: chunk length plus 4 bytes per destination; e.g. a full chunk for 3 destinations
   * counts 8192 + 12 = 8204.
   */
  private int totalBytes(Vector packedInts){

    int result = 0;
    IntSampleLog entry = null;
    for(int i=0, resf=packedInts.size(); i<resf; i++){
      entry = (IntSampleLog)packedInts.elementAt(i);
      result += entry.getDelta() + (4*(entry.toArray()).length ); // computes an ample estimation of actual packet size
    }
    return result;
  }

  /**
   * Wraps to 0 past the end; requires a non-empty slots list.
   */
  private ConfirmTracking nextSlot(){
    cursor = cursor + 1;
    if(cursor>=slots.size()) cursor = 0;
    return (ConfirmTracking)slots.get(cursor);
  }


  // ========== BEGIN: DataPacket parsing and processing methods ========== //
  public int getDataStreamId(){ return dataStreamId; }

  public int getSourceId(){ return sourceId; }
  private void parseDataPacket( DataPacket2 thispacket, boolean security ) throws Exception{

    sourceId = thispacket.destinationId;

    // Must run before collectDestIds, which expands relatedIds.
    relatedIds = collectNegativeIds(thispacket);

    collectDestIds(thispacket);

    if(destIds.size()<=0) throw new Exception("Error in parseDataPacket of ConfirmDataStream: empty destination ID list confDataStreamID: "+dataStreamId);

    // prepare dataPacket byte stream for reading
    dataPacket = InstructionReaders.buildPayload(thispacket);
    if(dataPacket==null || dataPacket.length<1) throw new Exception("Error in parseDataPacket of ConfirmDataStream: empty dataPacket confDataStreamID: "+dataStreamId);
    // END data stream preparation

    chunkCount = countChunks(dataPacket, CHUNK_SIZE);

    ConfirmTracking slot = null;
    for(int i=0, destiLen=destIds.size(); i<destiLen; i++){
      int destID = ((Integer)destIds.elementAt(i)).intValue();
      slot = new ConfirmTracking(destID, chunkCount, security);
      slots.add(slot);
    }
  }

  // PRIVATE
  private void collectDestIds(DataPacket2 thispacket){
    int destlen = thispacket.destinationIds.size();
    int val = 0;
    for(int i=0; i<destlen; i++){
      val = thispacket.destinationIds.getInt(i);

      // Zero and negative IDs are skipped; negative ones were already gathered into relatedIds.
      if( (val > 0) && isNewId(destIds, val)) {
        destIds.add(val);
      }
    }

    if(relatedIds!=null){
      int[] expandedIds = null;
      int count = 0;
      for(int i=0; i<relatedIds.length; i++){
        // Looked-up IDs are only deduplicated, not checked for sign; a null result adds nothing.
        expandedIds = session.lookup.getRelatedIds(relatedIds[i]);
        count = (expandedIds==null)?0:expandedIds.length;
        for(int j=0; j<count; j++){
          if( isNewId(destIds, expandedIds[j]) ) destIds.add(expandedIds[j]);
        }
      }
    }
  }

  // PRIVATE
  private int[] collectNegativeIds(DataPacket2 thispacket){
    Vector temp = thispacket.destinationIds;
    Vector roles = new Vector();
    for(int i=0, destlen=temp.size(); i<destlen; i++){
      // Duplicates are dropped, so each negative ID is looked up once.
      if(((Integer)temp.elementAt(i)).intValue()<0 && isNewId(roles, ((Integer)temp.elementAt(i)).intValue()) )
      roles.addElement(temp.elementAt(i));
    }

    if(roles.size()>0){
      int[] ids = new int[roles.size()];
      for(int i=0, len2=roles.size(); i<len2; i++) ids[i] = ((Integer)roles.elementAt(i)).intValue();
      return ids;
    }

    return null;

  }

  // PRIVATE
  private boolean isNewId(Vector vec, int id){
    // Linear scan over Integer elements, so filling a list is quadratic in its size.
    for(int i=0, destlen=vec.size(); i<destlen; i++){
      if(((Integer)vec.elementAt(i)).intValue()==id) return false;
    }
    return true; // id is not in vec
  }

  private void computeRange(int[] range, int returncode){
    // Every chunk but the last is CHUNK_SIZE bytes; with 20000 bytes, segment 2 starts at 16384
    // and gets the remaining 3616.
    if(returncode<chunkCount-1){
      range[0] = returncode*CHUNK_SIZE; // gamma
      range[1] = CHUNK_SIZE; // delta
    }else{
      range[0] = returncode*CHUNK_SIZE; // gamma
      range[1] = dataPacket.length - (returncode*CHUNK_SIZE); // delta
    }
  }

  private int countChunks(byte[] dataPacket, int chunksize){
    int length = dataPacket.length;
    // Exact multiples need no extra chunk: 16384 bytes gives 2, 16385 gives 3.
    if(length%chunksize==0) return length/chunksize;
    return length/chunksize + 1;
  }

  /**
   * finished is set first, so sendPending then returns true and collectConfirms null; each slot is
   * terminated before the list is dropped.
   */
  public synchronized void dispose(){
    try{
      finished = true;
      dataPacket = null;
      session = null;
      relatedIds = null;
      if(destIds!=null)
      destIds.removeAllElements(); destIds = null;
    }catch(Exception e){e.printStackTrace();}

    try{
      if(slots!=null){
        ConfirmTracking cts = null;
        for(int i=0, lent=slots.size(); i<lent; i++){
          cts = (ConfirmTracking)slots.get(i);
          cts.terminate();
        }
        slots.clear();
      }
      slots = null;

      if(lostIds!=null) lostIds.clear();
      lostIds = null;
      if(failedIds!=null) failedIds.removeAllElements();
      failedIds = null;
    }catch(Exception e){ e.printStackTrace(); }
  }

  public int getChunkCount(){ return chunkCount; }

    /**
     * Returns the lastProgressTime.
     * @return long
     */
    public long getLastProgressTime() {
        return lastProgressTime;
    }

    /**
     * Returns the lastPollTime.
     * @return long
     */
    public long getLastPollTime() {
        return lastPollTime;
    }

    /**
     * Returns the createTime.
     * @return long
     */
    public long getCreateTime() {
        return createTime;
    }

}
