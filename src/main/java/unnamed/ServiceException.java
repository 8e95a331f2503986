/*
 * Checked exception with an optional message, separate from the ClientException hierarchy.
 */
package unnamed;

public class ServiceException extends Exception {

    public ServiceException() {
        super();
    }

    public ServiceException(String s) {
        super(s);
    }
}
