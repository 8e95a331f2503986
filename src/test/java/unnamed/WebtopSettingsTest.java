package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.portable.PortableLauncher;

/**
 * The device service's settings file (Lorlelin.txt in the install directory).
 */
public class WebtopSettingsTest
{
	@Test
	void registrationValuesAreReadBackAfterASave() throws Exception
	{
		File dir = Files.createTempDirectory("settings").toFile();
		FileOutputStream conf = new FileOutputStream(new File(dir, "Lorlelin.txt"));
		conf.write("# device service\r\nssUrl = http://127.0.0.1:8080/\r\n".getBytes());
		conf.close();
		TheApp.initializeDirectoryInfo(dir.getPath(), dir.getPath());
		WebtopProperties props = WebtopProperties.getInstance();
		props.load();

		props.setNodeID(4711);
		props.setCsName("127.0.0.1");
		props.setCsPort(7009);
		props.setAlliance("A1");
		assertTrue(props.commit());
		props.setNodeID(1);
		props.load();

		assertEquals(4711, props.getNodeID(-1));
		assertEquals(TaggedId.withTag2(4711), props.getGlobalDeviceID());
		assertEquals("127.0.0.1", props.getCsName(null));
		assertEquals(7009, props.getCsPort(-1));
		assertEquals("A1", props.getAlliance(null));
		assertEquals("http://127.0.0.1:8080/", props.getSecurityServerURL());
		assertTrue(new String(Files.readAllBytes(new File(dir, "Lorlelin.txt").toPath())).startsWith("# device service"));
	}

	@Test
	void theHostNamesTheUserThatThePortableClientStored() throws Exception
	{
		File dir = Files.createTempDirectory("usb").toFile();
		Files.write(new File(dir, "Lorlelin.txt").toPath(), "ssUrl = http://127.0.0.1:8080/\r\nmktUrl = http://127.0.0.1:8080/shop\r\n".getBytes());
		PortableLauncher.workingDirectory = dir.getPath();
		PortableLauncher.storeUsername("ann");
		TheApp.initializeDirectoryInfo(dir.getPath(), dir.getPath());
		WebtopProperties.getInstance().load();

		assertEquals("ann", new ApplicationHost().getUserName());
	}
}
