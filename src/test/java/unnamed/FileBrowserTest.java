package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import lorlelin.webTop.client.apps.WebtopClientApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a peer's shared folder (the home window's open: DeviceOpener, FileBrowserFrame) lists
 * its files and folders, served by the peer's device service (run here as in PeerFilesTest).
 * Needs a display (Xvfb).
 */
class FileBrowserTest
{
	static final int PEER = 4712, SHARE = 910;

	@Test
	void aPeersShareIsListedInTheFileBrowser(@TempDir File tmp) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager user = TrayClientSupport.signIn();
		File share = new File(tmp, "share");
		new File(share, "photos").mkdirs();
		Files.write(new File(share, "a.txt").toPath(), "hello".getBytes());
		// the peer's service serves the folder to Ann
		DeviceManager node = DeviceManager.getNodeInstance();
		node.getNodes().ensureNode(PEER).owner = node.getUsers().ensureUser(9);
		ShareItem served = node.getDevices().ensureDevice(SHARE);
		served.key = TaggedText.setString("", "location", share.getPath(), null);
		node.getBindings().grantPermission(node.getLinks().grantAccess(served, node.getUsers().ensureUser(77)), SharePermissions.FOLDER_READ_AND_WRITE);
		int formerNode = DeviceManager.getNodeId();
		DeviceManager.setNodeId(PEER);
		CommManager.setProcessor(new WebtopClientApp());
		CommManager.getInstance().startSession(TaggedId.withTag2(PEER));
		// Ann's view of the peer and its share
		GroupNode peer = user.getNodes().ensureNode(PEER);
		peer.owner = user.getUsers().ensureUser(9);
		ShareItem item = user.getDevices().ensureDevice(SHARE);
		item.parent = peer;
		item.type = 14;
		FileBrowserFrame[] frame = new FileBrowserFrame[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				DeviceOpener.getInstance().open(item);
				frame[0] = FileBrowserFrame.findFrame(item);
			});
			String listed = TrayClientSupport.texts(frame[0]);
			assertTrue(listed.contains("a.txt") && listed.contains("photos"), listed);
		}
		finally
		{
			CommManager.setProcessor(null);
			DeviceManager.setNodeId(formerNode);
			if (frame[0] != null)
				SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
