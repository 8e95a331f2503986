package unnamed;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

/**
 * The datagram socket a node's tunnels use: it sends the discovery datagrams and learns of new
 * tunnel mappings and of the best local address to bind.
 */
public interface TunnelEndpoint
{
	public void sendPacket(DatagramPacket packet) throws Exception;

	public void updateTunnel(MappedNetworkInfo tunnel);

	public void updateSocketBinding(InetSocketAddress address);
}
