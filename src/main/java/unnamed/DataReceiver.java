/*
 * Callback through which a producer hands over one untyped data object.
 */
package unnamed;

public interface DataReceiver {
	void receiveData(Object data);
}
