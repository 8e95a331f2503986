package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;

/**
 * The NAS daemon's registration server on loopback, before the NAS is registered.
 */
public class RegistrationServerTest
{
	@Test
	void answersAfterTheHandshakeAndIgnoresABadOne() throws Exception
	{
		File dir = Files.createTempDirectory("registration").toFile();
		FileOutputStream conf = new FileOutputStream(new File(dir, "Lorlelin.txt"));
		conf.write("ssUrl = http://127.0.0.1:9/\r\n".getBytes());
		conf.close();
		TheApp.initializeDirectoryInfo(dir.getPath(), dir.getPath());
		WebtopProperties.getInstance().load();
		RegistrationServer.startServer();

		Socket bad = connect();
		bad.getOutputStream().write(RegistrationServer.handshakeByte + 1);
		new DataOutputStream(bad.getOutputStream()).writeInt(40);
		bad.setSoTimeout(1000);
		assertThrows(SocketTimeoutException.class, () -> bad.getInputStream().read());
		bad.close();

		Socket good = connect();
		good.setSoTimeout(10000);
		good.getOutputStream().write(RegistrationServer.handshakeByte);
		DataOutputStream out = new DataOutputStream(good.getOutputStream());
		DataInputStream in = new DataInputStream(good.getInputStream());
		out.writeInt(40);
		assertEquals(41, in.readInt());
		assertTrue(in.readInt() >= 1);
		assertEquals(ExternalNASDriveManager.getInternalRoot(), in.readUTF());
		good.close();
	}

	static Socket connect() throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				return new Socket("127.0.0.1", RegistrationServer.REGISTRATION_PORT);
			}
			catch (java.net.ConnectException e)
			{
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}
}
