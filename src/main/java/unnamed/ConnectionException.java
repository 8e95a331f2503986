/*
 * Checked subclass of ClientException with an optional message and no added state.
 */
package unnamed;

public class ConnectionException extends ClientException {

    public ConnectionException() {
        super();
    }

    public ConnectionException(String s) {
        super(s);
    }
}
