/*
 * Holds a base time and offset that are set together, plus an active flag; before setTimeAndOffset
 * runs they hold Long.MIN_VALUE and Integer.MIN_VALUE.
 */
package unnamed;

public class PacketHeader {
	private long baseTime = Long.MIN_VALUE;
	private int baseOffset = Integer.MIN_VALUE;
	private boolean active = false;
	
 public void setTimeAndOffset(long baseTime, int baseOffset){
	 this.baseTime = baseTime;
	 this.baseOffset = baseOffset;
 }
 
 public void setActive(boolean active) {
	this.active = active;
}
 
 public boolean isActive(){
	 return this.active;
 }
 
 public long getBaseTime(){
	 return this.baseTime;
 }
 
 public int getBaseOffset(){
	 return this.baseOffset;
 }
 
}
