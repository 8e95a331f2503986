package unnamed;

/**
 * Ports of the tunnel discovery: local sockets are opened above BASE_PORT.
 */
public class PortConstants
{
	public static final int BASE_PORT = Integer.getInteger("lorlelin.tunnel.baseport", 20000).intValue();
}
