package unnamed;

// operations on a connection, regardless of implementation

public interface ConnectionHandle {

   // for sending, return true if successful
  public boolean send(byte[] bytes, int offset, int length);
  /**
   * Called on every read readiness, so getLastActivity reflects the last incoming data.
   */
  public void touch();  // mark this handler as "still alive".
  public long getLastActivity(); // return the time of the last usage of the connection.
  public boolean isOpen();
  public boolean isPending();
  /**
   * Also closes the protocol only in implementations that choose to; see the handler's abort.
   */
  public void close();  // close the connection, and underlying socket
}
