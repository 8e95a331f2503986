package unnamed;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Reads the frames of one NIO connection and hands each whole frame to its receiver as the
 * secondary part of a ByteHeader. A frame starts with its total length as an int, that int
 * included (see CommunicationChannel.frame).
 */
public class MessageReader {

    public static final int MAX_FRAME = 64 * 1024 * 1024;

    private SocketChannel channel;
    private DataReceiver receiver;
    private final String name;
    private ByteBuffer buffer = ByteBuffer.allocate(8192);
    public Throwable lastError = null;

    public MessageReader(SocketChannel channel, DataReceiver receiver, String name) {
        this.channel = channel;
        this.receiver = receiver;
        this.name = name;
    }

    /**
     * Reads what the channel has now and delivers every complete frame; false when the peer
     * closed the connection or reading failed (lastError then tells why).
     */
    public boolean readLoop() {
        try {
            while (true) {
                int n = channel.read(buffer);
                if (n < 0) {
                    lastError = new EOFException("Connection closed by peer: " + name);
                    return false;
                }
                deliver();
                if (n == 0) return true;
            }
        } catch (Throwable t) {
            lastError = t;
            return false;
        }
    }

    private void deliver() throws Exception {
        buffer.flip();
        while (buffer.remaining() >= 4) {
            int total = buffer.getInt(buffer.position());
            if (total < 4 || total > MAX_FRAME) throw new Exception("Invalid frame length: " + total);
            if (buffer.remaining() < total) {
                if (total > buffer.capacity()) {
                    ByteBuffer bigger = ByteBuffer.allocate(total);
                    bigger.put(buffer);
                    buffer = bigger;
                    return;
                }
                break;
            }
            byte[] frame = new byte[total];
            buffer.get(frame);
            receiver.receiveData(new ByteHeader(null, frame));
        }
        buffer.compact();
    }

    public void close() {
        channel = null;
        receiver = null;
    }
}
