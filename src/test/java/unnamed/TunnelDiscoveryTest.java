package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** NAT traversal tunnels: two nodes on this machine keep their tunnel alive and learn each other's mapped address. */
class TunnelDiscoveryTest {

    static class Node implements TunnelEndpoint {
        final DatagramSocket socket;
        final TunnelDiscoveryImpl discovery = new TunnelDiscoveryImpl();
        Node(long id) throws Exception {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            discovery.dispatch(id, this);
            new TaskThread(discovery, 2, new Object[] {socket}).start();
        }
        int port() { return socket.getLocalPort(); }
        public void sendPacket(DatagramPacket packet) throws Exception { socket.send(packet); }
        public void updateTunnel(MappedNetworkInfo tunnel) { }
        public void updateSocketBinding(InetSocketAddress address) { }
    }

    @Test
    void aKeepAliveIsAnsweredAndTheAnsweringNodeLearnsTheCallersAddress() throws Exception {
        Node a = new Node(1001), b = new Node(1002);
        try {
            MappedNetworkInfo toB = new MappedNetworkInfo(1002, "127.0.0.1", b.port(), "127.0.0.1", 9);
            toB.setLastSeen(0);
            a.discovery.accept(toB);
            a.discovery.sendKeepAlive(1002);
            assertTrue(toB.getLastSeen() > 0, "the keep-alive answer marks the tunnel as seen");

            ArrayList timing = new ArrayList();
            timing.add(Long.valueOf(System.currentTimeMillis()));
            timing.add(Integer.valueOf(2000));
            SessionRecord toA = b.discovery.requestBindingInfo(1001, "127.0.0.1", 9, timing);
            assertNotNull(toA);
            assertEquals(1001, toA.getEndTime());
            assertEquals("127.0.0.1", toA.getFirstKey());
            assertEquals(a.port(), toA.getFirstValue());
        } finally {
            a.socket.close();
            b.socket.close();
        }
    }
}
