package unnamed;

/**
 * Makes the protocol object for each connection that a NioServer accepts.
 */
public interface HandlerCreator {
    public ConnectionProtocol create() throws Exception;
}
