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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import lorlelin.webTop.client.apps.TheApp;

/**
 * The NAS self-update: version check against the web tier's update servlet on loopback and
 * download from the version's download folder, with the settings file of the program.
 */
public class NasUpdateTest
{
	static HttpServer server;
	static WebServer web;
	static File dir;
	static final byte[] PAYLOAD = "new daemon build".getBytes();
	static String files;
	static int version;

	@BeforeAll
	static void start() throws Exception
	{
		WebTestSupport.startDatabase();
		dir = Files.createTempDirectory("nasupdate").toFile();
		web = new WebServer("127.0.0.1", 0);
		final String base = "http://127.0.0.1:" + web.start() + "/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files";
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
	static void stop() throws Exception
	{
		server.stop(0);
		web.stop();
		new File("moveFiles.sh").delete();
	}

	/** The update servlet's newest version of the NAS daemon (application 20): one file with this hash. */
	static void serve(int hash) throws Exception
	{
		version = IdGenerator.nextId();
		WebTestSupport.sql("insert into VersionInfo (VersionInfoID, ApplicationID, Label, DownloadDir) values (?, 20, '7.0', ?)", version, files);
		WebTestSupport.sql("insert into VersionUpdateInfo (VersionInfoID, FileName, Size, Hash) values (?, 'client.jar', ?, ?)", version, PAYLOAD.length, hash);
	}

	@AfterEach
	void unserve() throws Exception
	{
		WebTestSupport.sql("delete from VersionUpdateInfo where VersionInfoID=?", version);
		WebTestSupport.sql("delete from VersionInfo where VersionInfoID=?", version);
	}

	static int md5Head(byte[] data) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		return new DataInputStream(new ByteArrayInputStream(digest)).readInt();
	}

	@Test
	void daemonWithoutANewerVersionGoesOn() throws Exception
	{
		assertTrue(NasVersionUpdateManager.getInstance().checkForUpdate());
	}

	@Test
	void checkKeepsTheCurrentVersionOnTheNodesRow() throws Exception
	{
		int node = IdGenerator.nextId();
		WebTestSupport.sql("insert into Node (NodeID, Name) values (?, 'nas')", node);
		WebtopProperties.getInstance().setNodeID(node);

		assertTrue(new UpdateDownloader(NasVersionUpdateManager.getInstance()).isUpToDate());
		assertEquals(6, DbQuery.queryIntByInt("select VersionInfoID from Node where NodeID=?", node, -1));
	}

	@Test
	void updateIsDownloadedAndStagedForTheNextStart() throws Exception
	{
		SettingsHolder.getInstance().setBooleanValue(VersionUpdateManager.READY_FOR_UPDATE_KEY, false);
		serve(md5Head(PAYLOAD));

		assertFalse(NasVersionUpdateManager.getInstance().checkForUpdate());
		assertTrue(NasVersionUpdateManager.getInstance().performUpdate(null));

		File got = new File(NasVersionUpdateManager.tempDir, "client.jar");
		assertArrayEquals(PAYLOAD, Files.readAllBytes(got.toPath()));
		assertTrue(VersionUpdateManager.isReadyForUpdate());
		assertEquals(version, SettingsHolder.getInstance().getIntValue(VersionUpdateManager.PENDING_VERSION_ID_KEY, -1));
	}

	@Test
	void fileWhoseHashDoesNotMatchIsRefused() throws Exception
	{
		SettingsHolder.getInstance().setBooleanValue(VersionUpdateManager.READY_FOR_UPDATE_KEY, false);
		serve(md5Head(PAYLOAD) ^ 1);

		assertFalse(NasVersionUpdateManager.getInstance().performUpdate(null));
		assertFalse(VersionUpdateManager.isReadyForUpdate());
	}
}
