package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * LAN discovery: a request multicast by UdpSocketConnector reaches a node's UdpReceiver, and the
 * node answers by connecting back to the port named in the request, as LanDetection expects.
 * The group and port are the lorlelin.lan.* settings, set here to a scoped group and a test port.
 */
class LanDiscoveryTest {

    /** Whether this machine delivers multicast datagrams to its own group members. */
    static boolean multicastWorks(String group, int port) {
        try (MulticastSocket s = new MulticastSocket(port); DatagramSocket d = new DatagramSocket()) {
            s.setSoTimeout(2000);
            s.joinGroup(InetAddress.getByName(group));
            d.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(group), port));
            s.receive(new DatagramPacket(new byte[1], 1));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void aNodeAnswersALanRequestOnTheSocketTheRequesterOpened() throws Exception {
        Assumptions.assumeTrue(multicastWorks("239.255.42.99", 17695), "this machine has no multicast route");
        System.setProperty("lorlelin.lan.group", "239.255.42.99");
        System.setProperty("lorlelin.lan.port", "17695");
        final int nodeId = 4711;
        UdpReceiver node = new UdpReceiver();
        node.start(new DataMessageListener() {
            public void onCommand(int cmd, byte[] data, int offset, int len, String from) {
                try {
                    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, offset, len));
                    if (cmd != LanProtocol.REQUEST || in.readInt() != nodeId) return;
                    Socket s = new Socket(from, in.readInt());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(LanProtocol.COMMAND_21);
                    out.writeInt(nodeId);
                    out.writeUTF("nas-" + nodeId);
                    LanProtocol.acknowledge(new DataInputStream(s.getInputStream()), out);
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            Thread.sleep(500); // the receiver joins the group
            Socket s = null;
            for (int attempt = 0; attempt < 3 && s == null; attempt++)
                s = new UdpSocketConnector(LanProtocol.REQUEST, nodeId, 16470 + attempt, 3000).connect();
            assertNotNull(s, "the node connected back");
            DataInputStream in = new DataInputStream(s.getInputStream());
            assertEquals(LanProtocol.COMMAND_21, in.readInt());
            assertEquals(nodeId, in.readInt());
            assertEquals("nas-" + nodeId, in.readUTF());
            LanProtocol.closeSession(in, new DataOutputStream(s.getOutputStream()));
            s.close();
        } finally {
            node.stop();
            System.clearProperty("lorlelin.lan.group");
            System.clearProperty("lorlelin.lan.port");
        }
    }
}
