/*
 * Base checked exception carrying an optional message; ConnectionException extends it.
 */
package unnamed;

public class ClientException extends Exception {

    public ClientException() {
        super();
    }

    public ClientException(String s) {
        super(s);
    }
}
