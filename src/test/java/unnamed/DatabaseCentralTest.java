package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class DatabaseCentralTest {

	/**
	 * A server's pool gets its settings from Database Central and follows a pushed master switch
	 * (to a B of its own: the shipped B is A's database).
	 */
	@Test
	void poolsFollowTheMasterSwitch() throws Exception {
		CentralTestSupport.start();
		assertEquals("lorlelin", CentralTestSupport.currentDatabase());
		try {
			CentralTestSupport.pushSettings("MASTER", "B", "DB_B", "lorlelin_b", "DB_URL_B", "jdbc:mariadb://localhost:3306/lorlelin_b");
			assertEquals("lorlelin_b", CentralTestSupport.waitForDatabase("lorlelin_b", 90000));
		} finally {
			CentralTestSupport.restoreSettings();
		}
		assertEquals("lorlelin", CentralTestSupport.waitForDatabase("lorlelin", 90000));
	}

	/** A client whose first message is not the connect request is dropped. */
	@Test
	void messageOutOfOrderClosesTheConnection() throws Exception {
		CentralTestSupport.start();
		CentralTestSupport.currentDatabase();
		try (Socket s = new Socket("localhost", 7300)) {
			s.setSoTimeout(20000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			out.writeShort(MessageProtocol.COMM_VERSION);
			out.writeShort(MessageProtocol.MODE_READ);
			out.writeInt(1);
			out.writeInt(MessageProtocol.DATABASE_SETTING);
			out.writeInt(0);
			out.flush();
			// the command is acknowledged, then the server hangs up
			assertEquals(MessageProtocol.COMM_VERSION, in.readShort());
			assertEquals(MessageProtocol.MODE_WRITE, in.readShort());
			assertEquals(1, in.readInt());
			assertTrue(in.read() < 0);
		}
	}
}
