package unnamed;

/** A channel transport that runs over a connection handle. */
public interface ChannelHolder {
	ConnectionHandle getConnectionHandle();
}
