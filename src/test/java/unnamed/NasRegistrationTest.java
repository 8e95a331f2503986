package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;

/**
 * Finding an unregistered storage device: the client's connection to the NAS daemon's
 * registration server on loopback asks for its status. Without a connection to the internet the
 * device answers 54 (not ready to register) with its network report.
 */
public class NasRegistrationTest
{
	@Test
	void findsTheNasAndReadsItsStatus() throws Exception
	{
		File dir = Files.createTempDirectory("nas").toFile();
		FileOutputStream conf = new FileOutputStream(new File(dir, "Lorlelin.txt"));
		conf.write("ssUrl = http://127.0.0.1:9/\r\n".getBytes());
		conf.close();
		TheApp.initializeDirectoryInfo(dir.getPath(), dir.getPath());
		WebtopProperties.getInstance().load();
		RegistrationServer.startServer();
		System.setProperty("nas.host", "127.0.0.1");

		UnregisteredNasConnection nas = null;
		for (int i = 0; i < 50 && nas == null; i++)
		{
			nas = UnregisteredNasConnection.connect();
			if (nas == null) Thread.sleep(100);
		}
		assertNotNull(nas);
		nas.refreshStatus();
		assertTrue(nas.isStatus54());
		assertFalse(nas.isStatus51());
		assertNotNull(nas.getStatusMessage());
		nas.close();
	}
}
