/*
 * Queues incoming datagram packets in an ObjectDispenser pool. Registered as the pool's
 * DataReceiver, it forwards each packet the pool delivers to the TunnelHandler. shutdown stops the
 * pool.
 */
package unnamed;

import java.net.DatagramPacket;

public class PacketHandler implements DataReceiver {
    private ObjectDispenser pool = null;
    private TunnelHandler dispatcher = null;

    public PacketHandler(TunnelHandler dispatcher) {
        this.dispatcher = dispatcher;
        this.pool = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
        this.pool.addListener(this);
    }

    public void shutdown() {
        this.pool.stop();
    }

    public void submit(DatagramPacket packet) {
        this.pool.addObject(packet);
    }

    public void receiveData(Object packet) {
        // The cast holds because submit only ever queues DatagramPacket objects.
        this.dispatcher.receive((DatagramPacket)packet);
    }
}
