/*
 * Listens for UDP multicast datagrams on a background thread and hands each one to a
 * DataMessageListener through a DataMessageTask. Every pass of the loop opens a new
 * MulticastSocket, joins the group, waits up to 10 seconds for one datagram and then closes the
 * socket, so the running flag is checked between datagrams or timeouts. The group and port come
 * from system properties unless set explicitly. The packet size must be set before start, because
 * start allocates the shared receive buffer.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * <p>
 * Title: UdpReceiver
 * </p>
 * <p>
 * Description: General purpose Udp receiver
 * </p>
 */
public class UdpReceiver {
    private String groupAddress;

    private int port;

    private DataMessageListener listener;

    /**
     * -1 means not yet set, and start then uses 1024.
     */
    private int packetSize = -1;

    /**
     * A single buffer reused for every datagram. Each DataMessageTask is given this same array
     * along with the offset and the length.
     */
    private byte[] buffer;

    private boolean running = true;

    private boolean debug = false;

    public void setGroupAddress(String addr) {
        groupAddress = addr;
    }

    /** The group and port are the settings lorlelin.lan.group and lorlelin.lan.port (system properties). */
    public UdpReceiver() {
        // Uses the port from the lorlelin.lan.port property, with a fixed default.
        this(Integer.getInteger("lorlelin.lan.port", 17694).intValue());
    }

    public UdpReceiver(int port) {
        this.port = port;

        // Default
        groupAddress = System.getProperty("lorlelin.lan.group", "235.1.1.1");
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
        // Allocates a new buffer to match. Calling this after start changes the size used by the
        // next packets.
        this.buffer = new byte[packetSize];
    }

    /**
     * Each call starts its own thread that runs the listen loop.
     */
    public void start(final DataMessageListener listener) {
        if (this.packetSize == -1) {
            this.setPacketSize(1024);
        }

        this.listener = listener;
        Thread t = new Thread("UDP Receiver") {
            @Override
            public void run() {
                runListenLoop(UdpReceiver.this);
            }
        };

        t.start();
    }

    public void stop() {
        // The loop sees the change only after the current receive returns or hits its 10-second
        // timeout.
        this.running = false;
    }

    private boolean listen() {
        MulticastSocket s = null;
        while (running) {
            try {
                // Create a DatagramSocket
                if (debug) {
                    System.out.println("UDPReceiver: Initializing socket");
                }

                // A new socket is opened for every datagram and closed after it.
                s = new MulticastSocket(port);
                // The 10-second timeout wakes receive regularly so that stop can take effect.
                s.setSoTimeout(10000);
                InetAddress group = InetAddress.getByName(groupAddress);
                s.joinGroup(group);

                // waiting thread on the socket for data msg to receive
                if (debug) {
                    System.out.println("UDPReceiver: Initializing datagram");
                }

                DatagramPacket packet = new DatagramPacket(buffer,
                        this.packetSize);
                if (debug) {
                    System.out.println("UDPReceiver: Waiting for datagram");
                }

                s.receive(packet);
                if (debug) {
                    System.err.println("UDPReceiver: Received "
                            + packet.getLength() + " bytes from "
                            + packet.getAddress());
                }

                // Built only for the effect of its constructor. It gets offset 0 and the received
                // length out of the shared buffer.
                new DataMessageTask(buffer, 0, packet.getLength(),
                        UdpReceiver.addressToString(packet.getAddress()),
                        this.listener);
                // Puts the length back to the full size, since receive shrinks it to the size of
                // the datagram.
                packet.setLength(this.packetSize);
                s.close();
            } catch (Exception e) {
                // Timeouts are normal when no traffic arrives and are skipped quietly. Other
                // errors are logged, followed by a 1-second pause before the next try.
                if (!(e instanceof SocketTimeoutException)) {
                    System.out.println("UDPReceiver.listen warning " + e);
                    ThreadUtil.sleep(1000);
                }

                try {
                    // If s was never created, this throws and is caught just below.
                    s.close();
                } catch (Exception ignored) {
                    System.out
                            .println("UDPReceiver.listen warning closing socket");
                }
            }
        }

        return true;
    }

    public static String addressToString(InetAddress addr) {
        // Assumes a 4-byte IPv4 address. Java bytes are signed, so negative values have 256 added.
        // For example, the byte -21 becomes 235.
        byte[] bytes = addr.getAddress();
        int n0 = bytes[0];
        int n1 = bytes[1];
        int n2 = bytes[2];
        int n3 = bytes[3];
        if (n0 < 0) {
            n0 += 256;
        }
        if (n1 < 0) {
            n1 += 256;
        }
        if (n2 < 0) {
            n2 += 256;
        }
        if (n3 < 0) {
            n3 += 256;
        }
        return "" + n0 + "." + n1 + "." + n2 + "." + n3;
    }

    public static void main(String[] argv) {
        // Listens on port 5432 using the default group address.
        UdpReceiver recv = new UdpReceiver(5432);
        recv.start(new DefaultCallback());
    }

    public static boolean runListenLoop(UdpReceiver r) {
        return r.listen();
    }

}
