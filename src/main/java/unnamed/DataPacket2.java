/*
 * Collects data entries bound for a list of destination ids, keeping each entry and its size in
 * two parallel vectors. Every constructor funnels into initialize, which creates the vectors and
 * optionally adds a first destination. Data adds are refused once the entry count reaches
 * MAX_COUNT or destinationId is -1. clear drops all three vectors, after which every add fails.
 */
package unnamed;

import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

public class DataPacket2 {

  public static final int MAX_COUNT = 16384;

  public int destinationId;
  private int initialCapacity = 16;
  private int capacityIncrement = 32;
 
  public IntVector destinationIds = null;
  /** The instruction writers' names for destinationIds and destinationId (the sending connection). */
  public Vector destinations = null;
  public int source;
  
  private static final int MAX_DESTINATIONS = 32768;
  private static final int PAIR_WIDTH = 2;
  
  public Vector instructions = null;
  public Vector dataSizes = null;

  public DataPacket2(int destinationId)
  {
    // Integer.MIN_VALUE means no initial destination, so the destination list starts empty.
    initialize(Integer.MIN_VALUE, destinationId, 1, 1);
  }

  public DataPacket2(int destinationId, int initialCapacity, int capacityIncrement)
  {
    // Either capacity above MAX_COUNT switches to MAX_COUNT with increment 0, which makes Vector
    // double its capacity when full; for example, (100, 20000) becomes (16384, 0).
    if((initialCapacity <= MAX_COUNT) && (capacityIncrement <= MAX_COUNT)){
      initialize(Integer.MIN_VALUE, destinationId, initialCapacity, capacityIncrement);
    }else{
      initialize(Integer.MIN_VALUE, destinationId, MAX_COUNT, 0);
    }
  }

  public DataPacket2(int destination, int destinationId)
  {
    initialize(destination, destinationId, 1, 1);
  }

  public DataPacket2(int destination, int destinationId, int initialCapacity, int capacityIncrement)
  {
    if((initialCapacity <= MAX_COUNT) && (capacityIncrement <= MAX_COUNT)){
      initialize(destination, destinationId, initialCapacity, capacityIncrement);
    }else{
      initialize(destination, destinationId, MAX_COUNT, 0);
    }
  }

  private void initialize(int destination, int destinationId, int initialCapacity, int capacityIncrement)
  {
    destinationIds = new IntVector(PAIR_WIDTH);
    // Both fields point to the same IntVector, so a change made through either one shows in the
    // other.
    destinations = destinationIds;
    // source takes destinationId, the last id argument, not the destination.
    source = destinationId;
    
    if(destination != Integer.MIN_VALUE){
      addDestination(destination);
    }
    
    this.destinationId = destinationId;
    this.initialCapacity = initialCapacity;
    this.capacityIncrement = capacityIncrement;
    instructions = new Vector(this.initialCapacity, this.capacityIncrement);
    dataSizes = new Vector(this.initialCapacity, this.capacityIncrement);
  }

  public boolean addDestination(int destination)
  {
	// Null after clear; capped at MAX_DESTINATIONS entries.
	if(destinationIds == null || destinationIds.size() >= MAX_DESTINATIONS ){
		return false;	
	}
	
	destinationIds.addElement(new Integer(destination));
	return true;
  }
  
  public boolean addData(Object data, int size) {
    if(canAdd(size)){
      // Both vectors grow together, so index i in dataSizes gives the size recorded for the entry
      // at index i in instructions.
      instructions.addElement(data);
      dataSizes.addElement(new Integer(size));
      return true;
    }else{
      return false;
    }
  }

  public boolean addInstruction(byte[] data, int size) {
    return addData(data, size);
  }

  private boolean canAdd(int size)
  {
    if(instructions == null || dataSizes == null){
      return false;
    }else{
      // Only the entry count and destinationId decide, and the size value plays no part; for
      // example, the 16385th add returns false.
      return ((getInstructionCount() < MAX_COUNT) && (destinationId != -1));
    }
  }

  public int getInstructionCount()
  {
    if(instructions != null){
      return instructions.size();
    }else{
      return 0;
    }
  }

  public void clear()
  {
    instructions.removeAllElements();
    dataSizes.removeAllElements();
    destinationIds.removeAllElements();
    // After this, getInstructionCount returns 0 and every add returns false; dump and clear need
    // the vectors, so neither may be called again.
    instructions = null;
    dataSizes = null;
    destinationIds = null;
  }

  public void dump()
  {
    System.out.println("----------- Data Packet ------------");
    System.out.println("Destination ID");
    System.out.println(destinationIds.toString());    
    System.out.println("Data Size");
    System.out.println(dataSizes.toString());
    System.out.println("Data");
    System.out.println(instructions.toString());

    System.out.println("DestinationID Count: " + destinationIds.size());
    System.out.println("Instruction Count: " + instructions.size());
    System.out.println("----------- Data Packet (END) ------------");
  }
  
  public static void main(String[] args)
  {
    // Builds a packet with one destination and prints it.
    DataPacket2 dp = new DataPacket2(8888, 88888889);
    dp.dump();
  }

}
