package unnamed;

/** 
 * A transport exchanging packets. 
 * @see Packet
 */
public interface Transport
{
   /** 
    * @return id of this transport 
    */
   public long getId();  
   
   /** 
    * @return kind of this transport
    */
   public int getKind();
   
   /**
    * Sends a packet over this transport.
    */
   public void send(Packet request) throws Exception;
   
   /**
    * Receives the next packet.
    * @see Packet
    */
   public Packet receive() throws Exception;
   
   /**
    * Receives the next packet, with the wait given.
    */
   public Packet receiveTimeout(int wait) throws Exception;

   /**
    * @return clock time in millis for last successful activity on this transport.
    */
   public long getLastActivity();
}
