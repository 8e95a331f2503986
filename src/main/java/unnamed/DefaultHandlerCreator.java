package unnamed;

/**
 * Gives each connection that the connection server accepts a ProtocolConnection.
 */
public class DefaultHandlerCreator implements HandlerCreator {

    private final boolean threaded;

    public DefaultHandlerCreator(boolean threaded) {
        this.threaded = threaded;
    }

    public ConnectionProtocol create() throws Exception {
        return new ProtocolConnection();
    }
}
