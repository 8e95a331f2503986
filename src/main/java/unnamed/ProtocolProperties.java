package unnamed;

/**
 * Protocol limits set at the connection server's start: how many packets may wait for a link.
 */
public class ProtocolProperties {
	public static int queueCapacity = 100;
}
