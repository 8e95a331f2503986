package unnamed;

import java.net.DatagramPacket;

/**
 * This interface defines the handling of packets for tunnels.
 */
public interface TunnelHandler {

  /**
   * Receive a <code>DatagramPacket</code>.
   */
  public void receive(DatagramPacket packet);

  /**
   * Dispatch data from a <code>TunnelEndpoint</code> with the
   * specified tunnel identifier.
   */
  public void dispatch(long tunnelID, TunnelEndpoint endpoint);

  /**
   * Open a tunnel to the target address.
   *
   * @param tunnelID the tunnel identifier.
   * @param addr the string address.
   * @param port the port number.
   * @param orderQuality the order quality.
   * @return the tunnel instance.
   */
  public MappedNetworkInfo open(long tunnelID, String addr, int port, int orderQuality);

  /**
   * The tunnel has been delivered.
   */
  public void accept(MappedNetworkInfo tunnel);

  /**
   * The tunnel has been closed.
   */
  public void close(MappedNetworkInfo tunnel);

  /**
   * Shutdown the handler.
   */
  public void shutdown();

}

/* end of source file */
