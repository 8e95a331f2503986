/*
 * Builds a new ClientConnectionHandler on every call and returns it as a ConnectionProtocol.
 */
package unnamed;

public class AdapterFactory implements HandlerCreator {
    public ConnectionProtocol create()
    throws Exception {
        return new ClientConnectionHandler();
    }
}
