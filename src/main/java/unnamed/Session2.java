/*
 * Holds per-session state, namely ids, a screen position, timing values and attached LabClient and
 * NodeChannel objects, behind synchronized accessors so several threads can share one instance.
 * moveTo stores a new position and, only when it differs, notifies the optional EventListener3
 * after leaving the lock. The idle flag has its own rules: touch and expireIfIdle set it, markIdle
 * clears it and records the time, and isFresh reports it.
 */
package unnamed;

public class Session2 {
  private int slotId=-1;
  private int groupId=-1;
  private int lastX=-1;
  private int lastY=-1;
  private long timeStamp=-1;
  private int[] primaryIds=null;
  private int[] secondaryIds=null;
  private int[] tertiaryIds=null;
  private LabeledValue[] children=null;
  private long lastUsed=-1;
  private boolean idle=true;
  private LabClient attachment=null;
  private NodeChannel payload=null;
  private long deadline=-1;
  private boolean pinned=false;
  private long startTime=-1;
  private long lastTouch=0;

  /**
   * Three minutes, the gap expireIfIdle allows since the last touch.
   */
  private static final int IDLE_TIMEOUT_MS=180000;

  private EventListener3 listener=null;

  public Session2(int slotId,int groupId){
     this.slotId=slotId;
     this.groupId=groupId;
     listener=null;
  } 

  public Session2(int slotId,int groupId,EventListener3 listener){
     this.slotId=slotId;
     this.groupId=groupId;
     this.listener=listener;
  } 

  /**
   * Returns the value passed as groupId; getGroup below returns the one passed as slotId.
   */
  public int getSlot(){ return groupId;}

  public int getGroup(){ return slotId;}

  public synchronized NodeChannel getPayload(){ return payload;}
  public synchronized void setPayload(NodeChannel v){ payload=v;}

  public synchronized long getStartTime(){ return startTime;}
  public synchronized void setStartTime(long v){ startTime=v;}

  public synchronized boolean isPinned(){ return pinned;}
  public synchronized void setPinned(boolean v){ pinned=v;}

  public synchronized long getDeadline(){ return deadline;}
  public synchronized void setDeadline(long v){ deadline=v;}

  public synchronized boolean hasAttachment(){
     return attachment!=null;
  } 

  public synchronized LabClient getAttachment(){
     return attachment;
  } 

  public synchronized void setAttachment(LabClient channel){
     attachment=channel;
  } 

  public synchronized void setTimeStamp(long t){
    timeStamp=t;
  } 

  public synchronized long getTimeStamp(){
    return timeStamp;
  } 

  public synchronized void setIds(int[] primaryIds,int[] secondaryIds,int[] tertiaryIds,LabeledValue[] children){
    this.primaryIds=primaryIds;
    this.secondaryIds=secondaryIds;
    this.tertiaryIds=tertiaryIds;
    this.children=children;
  } 

  /**
   * Only the first element of each id array is reported; a null or empty array gives -1.
   */
  public synchronized int getPrimaryId(){
     if(primaryIds==null){ return -1;} 
     if(primaryIds.length<=0){ return -1;} 
     return primaryIds[0];
  } 

  public synchronized int getSecondaryId(){
     if(secondaryIds==null){ return -1;} 
     if(secondaryIds.length<=0){ return -1;} 
     return secondaryIds[0];
  } 

  public synchronized int getTertiaryId(){
     if(tertiaryIds==null){ return -1;} 
     if(tertiaryIds.length<=0){ return -1;} 
     return tertiaryIds[0];
  } 

  public synchronized void touch(){
     idle=true;
     lastTouch=System.currentTimeMillis();
  } 
  /**
   * lastTouch starts at 0, so the first call on a session never touched sets the flag and restarts
   * the timer.
   */
  public synchronized void expireIfIdle(){
     if(System.currentTimeMillis()-lastTouch>IDLE_TIMEOUT_MS){
        idle=true;
        lastTouch=System.currentTimeMillis();
     } 
  } 

  public synchronized void markIdle(){
    lastUsed=System.currentTimeMillis();
    idle=false;
  } 

  public synchronized boolean isFresh(){
    return idle;
  } 

  /**
   * Children are found by code, 1 here and 2 below; the first match in array order is returned, or
   * null.
   */
  public LabeledValue getChildOne(){
     return findChild(1);
  } 

  public LabeledValue getChildTwo(){
     return findChild(2);
  } 

  private synchronized LabeledValue findChild(int kind){
    if(children==null){ return null;} 
    for(int i=0;i<children.length;i++){
       if(children[i].getCode()==kind){ return children[i];}
    } 
    return null;
  } 

  /**
   * A new {x, y} array, so callers cannot change the stored position; both stay -1 until the first
   * moveTo.
   */
  public synchronized int[] getPosition(){
    return new int[]{ lastX,lastY };
  } 

  public void moveTo(int px,int py){
     boolean docall=false;
     // The compare-and-set runs under the lock, but onEvent is called after it is released, so the
     // listener can call back into this object.
     synchronized(this) {
       if(lastX!=px || lastY!=py){
         lastX=px;
         lastY=py;
         docall=true;
       } 
     } 
     if(!docall){ return;}
     if(listener!=null){
         listener.onEvent(this);
     } 
  } 
}
