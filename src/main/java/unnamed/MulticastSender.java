/*
 * Sends one UDP datagram per call to a group address and port, which come from system properties
 * unless given. Each datagram is a fixed 4-byte marker, a 4-byte command and the payload bytes.
 * The static encoders build big-endian int payloads for that framing. Failures are printed and
 * reported as false rather than thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MulticastSender {
	private int port;
	private String address;

	/** The group and port are the settings lorlelin.lan.group and lorlelin.lan.port (system properties). */
	public MulticastSender() {
		this(Integer.getInteger("lorlelin.lan.port", 17694).intValue());
	}

	public MulticastSender(int port) {
		this.port = port;
		address = System.getProperty("lorlelin.lan.group", "235.1.1.1");
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean send(int command, byte[] payload) {
		// Sends the whole array; a null payload throws NullPointerException here, outside the
		// catch in the four-argument send.
		return send(command, payload, 0, payload.length);
	}

	public boolean send(int command, byte[] payload, int offset, int length) {
		try {
			byte[] data = buildPacket(command, payload, offset, length);
			// A fresh socket per send, closed by try-with-resources even if sending fails. The
			// address is resolved on every call, so an unknown host also yields false.
			try (DatagramSocket socket = new DatagramSocket()) {
				DatagramPacket packet = new DatagramPacket(data, data.length,
						InetAddress.getByName(address), port);
				System.err.println("Sending " + data.length + " bytes to "
						+ packet.getAddress() + ':' + packet.getPort());
				socket.send(packet);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private byte[] buildPacket(int command, byte[] payload, int offset,
			int length) throws Exception {
		ByteArrayOutputStream bao = new ByteArrayOutputStream(8 + length);
		DataOutputStream out = new DataOutputStream(bao);
		// The header takes 8 bytes, so a 10-byte payload slice gives an 18-byte datagram.
		out.writeInt(361005954);
		out.writeInt(command);
		out.write(payload, offset, length);
		out.flush();
		return bao.toByteArray();
	}

	public static byte[] encodeInt(int msg) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream(4);
			DataOutputStream out = new DataOutputStream(bao);
			out.writeInt(msg);
			out.flush();
			return bao.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns 8 bytes: a, then b, each big-endian.
	 */
	public static byte[] encodeInts(int a, int b) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream(4);
			DataOutputStream out = new DataOutputStream(bao);
			out.writeInt(a);
			out.writeInt(b);
			out.flush();
			return bao.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends command 42 with payload bytes 0 through 7, a 16-byte datagram, to port 5432 on the
	 * configured group.
	 */
	public static void sendTestPacket(String[] args) {

		MulticastSender sender = new MulticastSender(5432);
		byte[] payload = new byte[8];
		for (int t = 0; t < payload.length; t++) {
			payload[t] = (byte) t;
		}
		sender.send(42, payload);

	}

}
