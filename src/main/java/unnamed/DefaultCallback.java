/*
 * Implements DataMessageListener by printing each received command to standard output.
 */
package unnamed;

public class DefaultCallback implements
    DataMessageListener {

    public void onCommand(int cmdType,
                          byte[] data,
                          int offset,
                          int len,
                          String from) {
        System.out.println("Got Command: " + cmdType + " with size " +
                           len + " from " + from);
        // Prints one line per byte from data[offset] to data[offset+len-1], each as a signed
        // decimal.
        for (int i = 0; i < len; i++) {
            System.out.println("" +
                               data[i + offset]);
        }
    }
}
