package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lorlelin.webTop.client.apps.WebtopClientApp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a peer's shared folder (the home window's open: DeviceOpener, FileBrowserFrame) lists
 * its files and folders, served by the peer's device service (run here as in PeerFilesTest); a
 * folder of pictures plays as a slide show (F8 shows its button: SlideShowFrame); a file dropped
 * on the browser is uploaded to the peer's folder; a file opened from the browser's menu is fetched
 * (and its edited copy saved back), renamed or deleted in the peer's folder.
 * Needs a display (Xvfb).
 */
class FileBrowserTest
{
	static {
		// the JVM's first MouseEvent before any window shows (see PortableClientTest)
		MouseEvent.getMouseModifiersText(0);
	}

	static final int PEER = 4712, SHARE = 910;
	private int formerNode;
	private FileBrowserFrame frame;

	@Test
	void aPeersShareIsListedInTheFileBrowser(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		new File(share, "photos").mkdirs();
		Files.write(new File(share, "a.txt").toPath(), "hello".getBytes());
		open(share);
		String listed = TrayClientSupport.texts(frame);
		assertTrue(listed.contains("a.txt") && listed.contains("photos"), listed);
	}

	@Test
	void aFolderOfPicturesPlaysAsASlideShow(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		share.mkdirs();
		for (String name : new String[] { "one.png", "two.png" })
			ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(share, name));
		Files.write(new File(share, "notes.txt").toPath(), "not a picture".getBytes());
		open(share);
		SwingUtilities.invokeAndWait(() -> frame.keyReleased(new java.awt.event.KeyEvent(frame, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_F8, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
		CustomButton slideShow = TrayClientSupport.button(frame, CustomButton.class, UiStrings.slideShow);
		assertTrue(slideShow.isShowing() && slideShow.isEnabled());
		TrayClientSupport.click(slideShow);
		SlideShowFrame show = null;
		for (int i = 0; i < 200 && show == null; i++, Thread.sleep(100))
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof SlideShowFrame && w.isShowing())
					show = (SlideShowFrame) w;
		assertNotNull(show, "the slide show opens");
		try
		{
			// the peer's thumbnail of the first picture, at the show's size
			assertEquals(440, ((ImageIcon) show.imageLabel.getIcon()).getIconWidth());
			SlideShowFrame playing = show;
			SwingUtilities.invokeAndWait(() -> playing.playButton.doClick()); // stops the show's own advance
			int first = show.currentIndex;
			SwingUtilities.invokeAndWait(() -> playing.nextButton.doClick());
			assertEquals(1 - first, show.currentIndex);
			assertEquals(SlideShowFrame.TITLE + " " + UiStrings.formatString(UiStrings.slideShowPageInfo, "CURRENT", Integer.toString(2 - first), "TOTAL", "2"), show.getTitle());
			SwingUtilities.invokeAndWait(() -> playing.nextButton.doClick());
			assertEquals(first, show.currentIndex, "two slides: the text file is none");
		}
		finally
		{
			SlideShowFrame playing = show;
			SwingUtilities.invokeAndWait(() -> playing.closeButton.doClick());
		}
	}

	@Test
	void noSlideShowIsOfferedOnceTheLastPictureIsDeleted(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		File picture = new File(share, "one.png");
		share.mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		open(share);
		mayWrite();
		SwingUtilities.invokeAndWait(() -> frame.keyReleased(new java.awt.event.KeyEvent(frame, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_F8, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
		CustomButton slideShow = TrayClientSupport.button(frame, CustomButton.class, UiStrings.slideShow);
		assertTrue(slideShow.isEnabled());
		delete(picture);
		assertFalse(listed().contains("one.png"));
		assertFalse(slideShow.isEnabled(), "no picture left to show");
	}

	@Test
	void aFileDroppedOnTheBrowserIsUploadedToThePeer(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		share.mkdirs();
		File local = new File(tmp, "report.txt");
		Files.write(local.toPath(), "quarterly".getBytes());
		open(share);
		mayWrite();
		SwingUtilities.invokeAndWait(() -> frame.drop(new FileTransferable(local), null, 0));
		File arrived = new File(share, "report.txt");
		for (int i = 0; i < 100 && !(arrived.exists() && arrived.length() == 9); i++)
			Thread.sleep(100);
		assertEquals("quarterly", new String(Files.readAllBytes(arrived.toPath())));
		for (int i = 0; i < 50 && !listed().contains("report.txt"); i++)
			Thread.sleep(100);
		assertTrue(listed().contains("report.txt"), "listed after the upload");
	}

	@Test
	void aFileOfThePeerIsOpenedAndItsChangeSavedBack(@TempDir File tmp) throws Exception
	{
		File onPeer = new File(tmp, "share/plan.txt");
		onPeer.getParentFile().mkdirs();
		Files.write(onPeer.toPath(), "draft".getBytes());
		open(onPeer.getParentFile());
		mayWrite();
		choose("plan.txt", UiStrings.webDiskFrameOpen);
		// the fetched copy, handed to the system's program on Windows and Mac (none here), is watched
		WebDiskFileInfo plan = WebDiskFileInfo.find(DeviceManager.getUserInstance().getDevices().findDevice(SHARE), "/plan.txt");
		String copy = null;
		for (int i = 0; i < 100 && (copy = FileChangeWatcher.getInstance().getWatchedPath(plan)) == null; i++)
			Thread.sleep(100);
		assertEquals("draft", new String(Files.readAllBytes(new File(copy).toPath())));
		Files.write(new File(copy).toPath(), "final".getBytes());
		for (int i = 0; i < 100 && !"final".equals(new String(Files.readAllBytes(onPeer.toPath()))); i++)
			Thread.sleep(100);
		assertEquals("final", new String(Files.readAllBytes(onPeer.toPath())), "the edited copy is saved back");
	}

	@Test
	void aFileIsRenamedFromTheBrowsersMenu(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		share.mkdirs();
		Files.write(new File(share, "draft.txt").toPath(), "text".getBytes());
		open(share);
		mayWrite();
		choose("draft.txt", UiStrings.webDiskFrameRename);
		JDialog ask = TrayClientSupport.dialog(UiStrings.getString(UiStrings.webDiskFrameRenameTitle).toString());
		SwingUtilities.invokeAndWait(() -> {
			TrayClientSupport.first(ask, JTextField.class).setText("final.txt");
			TrayClientSupport.first(ask, JButton.class).doClick(); // OK
		});
		File renamed = new File(share, "final.txt");
		for (int i = 0; i < 100 && !(renamed.exists() && listed().contains("final.txt")); i++)
			Thread.sleep(100);
		assertArrayEquals(new String[] { "final.txt" }, share.list());
		assertFalse(listed().contains("draft.txt"));
	}

	@Test
	void aFileIsDeletedFromTheBrowsersMenu(@TempDir File tmp) throws Exception
	{
		File share = new File(tmp, "share");
		File old = new File(share, "old.txt");
		share.mkdirs();
		Files.write(old.toPath(), "text".getBytes());
		open(share);
		mayWrite();
		delete(old);
		assertFalse(old.exists());
		assertFalse(listed().contains("old.txt"));
	}

	/** The browser's texts, read on the event thread, which rebuilds its list after a rename, delete or upload. */
	private String listed() throws Exception
	{
		String[] texts = new String[1];
		SwingUtilities.invokeAndWait(() -> texts[0] = TrayClientSupport.texts(frame));
		return texts[0];
	}

	/** Ann may write there (her grant as the user message brings it). */
	private void mayWrite()
	{
		DeviceManager user = DeviceManager.getUserInstance();
		user.getBindings().grantPermission(user.getLinks().grantAccess(user.getDevices().findDevice(SHARE), user.getUsers().getUser(77)), SharePermissions.FOLDER_READ_AND_WRITE);
	}

	/** Right-clicks the file in the browser's list and picks that entry of its menu. */
	private void choose(String name, RawName entry) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DraggableList list = FileBrowserFrame.getFileList(frame);
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (((WebDiskFileInfo) list.getModel().getElementAt(i)).getName().equals(name))
				{
					java.awt.Point at = list.indexToLocation(i);
					list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, at.x + 2, at.y + 2, 1, true, MouseEvent.BUTTON3));
				}
			for (java.awt.Component item : list.popupMenu.getComponents())
				if (((JMenuItem) item).getText().contains(">" + UiStrings.getString(entry) + "<"))
					((JMenuItem) item).doClick();
		});
	}

	/** Deletes the file through the list's menu, says yes, and waits until it is gone and unlisted. */
	private void delete(File file) throws Exception
	{
		choose(file.getName(), UiStrings.webDiskFrameDelete);
		JDialog ask = TrayClientSupport.dialog(UiStrings.getString(UiStrings.webDiskFrameConfirmDeleteTitle).toString());
		Dialogs.OptionButton yes = TrayClientSupport.button(ask, Dialogs.OptionButton.class, UiStrings.yes);
		SwingUtilities.invokeAndWait(() -> yes.dispatchEvent(new MouseEvent(yes, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		for (int i = 0; i < 100 && (file.exists() || listed().contains(file.getName())); i++)
			Thread.sleep(100);
	}

	/** The peer's service serves the folder to Ann; Ann opens it from her home window. */
	private void open(File share) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		TrayClientSupport.start();
		DeviceManager user = TrayClientSupport.signIn();
		DeviceManager node = DeviceManager.getNodeInstance();
		node.getNodes().ensureNode(PEER).owner = node.getUsers().ensureUser(9);
		ShareItem served = node.getDevices().ensureDevice(SHARE);
		served.key = TaggedText.setString("", "location", share.getPath(), null);
		node.getBindings().grantPermission(node.getLinks().grantAccess(served, node.getUsers().ensureUser(77)), SharePermissions.FOLDER_READ_AND_WRITE);
		formerNode = DeviceManager.getNodeId();
		DeviceManager.setNodeId(PEER);
		CommManager.setProcessor(new WebtopClientApp());
		CommManager.getInstance().startSession(TaggedId.withTag2(PEER));
		// Ann's view of the peer and its share
		GroupNode peer = user.getNodes().ensureNode(PEER);
		peer.owner = user.getUsers().ensureUser(9);
		ShareItem item = user.getDevices().ensureDevice(SHARE);
		item.parent = peer;
		item.type = 14;
		SwingUtilities.invokeAndWait(() -> {
			DeviceOpener.getInstance().open(item);
			frame = FileBrowserFrame.findFrame(item);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		CommManager.setProcessor(null);
		DeviceManager.setNodeId(formerNode);
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.dispose());
	}
}
