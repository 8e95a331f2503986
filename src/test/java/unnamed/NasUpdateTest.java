package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import lorlelin.webTop.client.apps.TheApp;

/**
 * The NAS self-update: version check and download from an update servlet on loopback, with the
 * settings file of the program.
 */
public class NasUpdateTest
{
	static HttpServer server;
	static File dir;
	static final byte[] PAYLOAD = "new daemon build".getBytes();
	static volatile int servedHash;

	@BeforeAll
	static void start() throws Exception
	{
		dir = Files.createTempDirectory("nasupdate").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/servlet/lorlelin.webTop.server.VersionInfo2", ex -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(7);
			out.writeUTF("7.0");
			out.writeInt(1);
			out.writeInt(0);
			out.writeUTF("client.jar");
			out.writeUTF(base + "files");
			out.writeInt(0);
			out.writeUTF("");
			out.writeInt(PAYLOAD.length);
			out.writeInt(servedHash);
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		server.createContext("/files/client.jar", ex -> {
			ex.sendResponseHeaders(200, PAYLOAD.length);
			ex.getResponseBody().write(PAYLOAD);
			ex.close();
		});
		server.start();

		FileOutputStream conf = new FileOutputStream(new File(dir, "Lorlelin.txt"));
		conf.write(("ssUrl = " + base + "\r\nversionID = 6\r\n").getBytes());
		conf.close();
		TheApp.initializeDirectoryInfo(dir.getPath(), dir.getPath());
		final WebtopProperties props = WebtopProperties.getInstance();
		props.load();
		SettingsHolder.setInstance(props);
		TheApp.setTopLevelClass(new ServerSettings() {
			public int getApplicationType() { return TheApp.APPLICATION_TYPE_NAS; }
			public String getInitialAlliance() { return "A1"; }
			public String getSecurityServerURL() { return props.getSecurityServerURL(); }
			public boolean isExitPending() { return false; }
		});
		NasVersionUpdateManager.tempDir = new File(dir, "tempUpdate").getPath();
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
		new File("moveFiles.sh").delete();
	}

	static int md5Head(byte[] data) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		return new DataInputStream(new ByteArrayInputStream(digest)).readInt();
	}

	@Test
	void updateIsDownloadedAndStagedForTheNextStart() throws Exception
	{
		SettingsHolder.getInstance().setBooleanValue(VersionUpdateManager.READY_FOR_UPDATE_KEY, false);
		servedHash = md5Head(PAYLOAD);

		assertTrue(NasVersionUpdateManager.getInstance().performUpdate(null));

		File got = new File(NasVersionUpdateManager.tempDir, "client.jar");
		assertArrayEquals(PAYLOAD, Files.readAllBytes(got.toPath()));
		assertTrue(VersionUpdateManager.isReadyForUpdate());
		assertEquals(7, SettingsHolder.getInstance().getIntValue(VersionUpdateManager.PENDING_VERSION_ID_KEY, -1));
	}

	@Test
	void fileWhoseHashDoesNotMatchIsRefused() throws Exception
	{
		SettingsHolder.getInstance().setBooleanValue(VersionUpdateManager.READY_FOR_UPDATE_KEY, false);
		servedHash = md5Head(PAYLOAD) ^ 1;

		assertFalse(NasVersionUpdateManager.getInstance().performUpdate(null));
		assertFalse(VersionUpdateManager.isReadyForUpdate());
	}
}
