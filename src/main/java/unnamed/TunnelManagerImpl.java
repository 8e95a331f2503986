package unnamed;

/**
 * The tunnels of a node by id (a TunnelRegistry) and the handler that carries them: disconnect
 * closes a tunnel through its handler and forgets it, as ActivityTracker does with an idle one.
 */
public class TunnelManagerImpl {

	private final TunnelRegistry registry;
	private final TunnelHandler handler;

	public TunnelManagerImpl(TunnelRegistry registry, TunnelHandler handler) {
		this.registry = registry;
		this.handler = handler;
	}

	public void disconnect(long tunnelId) {
		MappedNetworkInfo tunnel = registry.find(tunnelId);
		if (tunnel == null) return;
		handler.close(tunnel);
		registry.unregister(tunnelId);
	}
}
