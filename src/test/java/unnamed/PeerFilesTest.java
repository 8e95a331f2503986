package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.WebtopClientApp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A peer's shared folder used through its device service (WebtopClientApp serving the file
 * protocol with FileRequestHandler and the folder requests with NodeDirectoryCache): the client
 * (the user's view, DeviceManager's user instance) and the peer (its node instance) run here,
 * the client's calls reach the peer as calls to the peer's node id.
 */
class PeerFilesTest {

    static final int NODE = 4711, SHARE = 81, READ_ONLY_SHARE = 82, READER = 301;

    @TempDir
    static File tmp;
    static File share;
    static GroupNode peer;
    static int formerNode;

    static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
    }

    @BeforeAll
    static void peerAndClient() throws Exception {
        share = new File(tmp, "share");
        new File(share, "photos/2019").mkdirs();
        new File(share, "photos/2020").mkdirs();
        new File(share, "music").mkdirs();
        write(new File(share, "a.txt"), "hello");
        // the peer's service: the reader may read and write SHARE, only read READ_ONLY_SHARE
        DeviceManager node = DeviceManager.getNodeInstance();
        Person reader = node.getUsers().ensureUser(READER);
        node.getNodes().ensureNode(NODE).owner = node.getUsers().ensureUser(9);
        formerNode = DeviceManager.getNodeId();
        DeviceManager.setNodeId(NODE);
        int[][] rights = { { SHARE, SharePermissions.FOLDER_READ_AND_WRITE }, { READ_ONLY_SHARE, SharePermissions.FOLDER_READ } };
        for (int i = 0; i < rights.length; i++) {
            ShareItem served = node.getDevices().ensureDevice(rights[i][0]);
            served.key = TaggedText.setString("", "location", share.getPath(), null);
            node.getBindings().grantPermission(node.getLinks().grantAccess(served, reader), rights[i][1]);
        }
        WebtopClientApp service = new WebtopClientApp();
        TheApp.setTheApp(service);
        CommManager.setProcessor(service);
        CommManager.getInstance().startSession(TaggedId.withTag2(NODE));
        // the client: the reader signed in, the peer and its share as the user's view holds them
        UiTheme.setLocale(java.util.Locale.ENGLISH);
        UiTheme.initFonts();
        UiTheme.missingFontName = null;
        AppStrings.init();
        Authentication.markAuthenticated("reader", "pw", READER, true);
        DeviceManager user = DeviceManager.getUserInstance();
        peer = user.getNodes().ensureNode(NODE);
        peer.owner = user.getUsers().ensureUser(9);
        user.getDevices().ensureDevice(SHARE).parent = peer;
    }

    @AfterAll
    static void stop() {
        CommManager.setProcessor(null);
        DeviceManager.setNodeId(formerNode);
        Authentication.clearAuthentication();
    }

    @Test
    void aPeersFilesAreListedReadUploadedAndDeleted() throws Exception {
        ShareItem item = DeviceManager.getUserInstance().getDevices().getDeviceById(SHARE);
        WebDiskFileInfo root = WebDiskFileInfo.open(item, "");
        assertTrue(root.fetchChildren());
        Vector names = new Vector();
        for (int i = 0; i < root.getChildren().length; i++)
            names.addElement(root.getChildren()[i].getName());
        assertTrue(names.containsAll(Arrays.asList("a.txt", "photos", "music")), "listed: " + names);

        WebDiskFileInfo a = WebDiskFileInfo.find(item, "/a.txt");
        a.requestChunk(0);
        assertEquals("hello", new String(a.readCache(0, 5)));

        File local = new File(tmp, "notes.txt");
        write(local, "uploaded notes");
        WebDiskFileInfo up = root.getOrAddChild(local);
        File onPeer = new File(share, "notes.txt");
        assertEquals("uploaded notes", new String(Files.readAllBytes(onPeer.toPath())));
        assertTrue(up.delete());
        assertFalse(onPeer.exists());
    }

    /** Reading a fetched file's cached copy, as a download does chunk by chunk, leaves no file open. */
    @Test
    void readingTheCachedCopyLeavesNoFileOpen() {
        ShareItem item = DeviceManager.getUserInstance().getDevices().getDeviceById(SHARE);
        WebDiskFileInfo root = WebDiskFileInfo.open(item, "");
        assertTrue(root.fetchChildren());
        WebDiskFileInfo a = WebDiskFileInfo.find(item, "/a.txt");
        a.resetBytesTransferred();
        assertTrue(a.requestChunk(0));
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 300; i++)
            assertEquals("hello", new String(a.readCache(0, 5)));
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    /** A file uploaded into a folder not listed yet is deleted (its folder has no child list). */
    @Test
    void aFileInAnUnlistedFolderIsDeleted() throws Exception {
        ShareItem item = DeviceManager.getUserInstance().getDevices().getDeviceById(SHARE);
        File local = new File(tmp, "song.txt");
        write(local, "la la");
        WebDiskFileInfo up = WebDiskFileInfo.open(item, "/music").getOrAddChild(local);
        assertTrue(new File(share, "music/song.txt").exists());
        assertTrue(up.delete());
        assertFalse(new File(share, "music/song.txt").exists());
    }

    /** The delete of a folder that still holds a file is not answered as done. */
    @Test
    void aFolderThatHoldsAFileIsNotAnsweredAsDeleted() throws Exception {
        new File(share, "full").mkdir();
        write(new File(share, "full/x.txt"), "x");
        Message request = MessageFactory.createRequestMessage(FileProtocol.MSG_DELETE_FILE);
        new Token(NODE).writeTo(request);
        request.addParameterInt(1);
        request.addParameterInt(SHARE);
        request.addParameterString("/full");
        assertNull(CommManager.getInstance().routeMessage(TaggedId.withTag2(READER), FileProtocol.MSG_DELETE_FILE, request, null));
        assertTrue(new File(share, "full/x.txt").exists());
    }

    /** A file over 2 GiB is read from its start in chunks of CHUNK_SIZE. */
    @Test
    void aFileOverTwoGigabytesIsRead() throws Exception {
        RandomAccessFile big = new RandomAccessFile(new File(share, "big.bin"), "rw");
        big.setLength(3L << 30);
        big.close();
        ShareItem item = DeviceManager.getUserInstance().getDevices().getDeviceById(SHARE);
        WebDiskFileInfo root = WebDiskFileInfo.open(item, "");
        assertTrue(root.fetchChildren());
        WebDiskFileInfo file = WebDiskFileInfo.find(item, "/big.bin");
        assertTrue(file.requestChunk(0));
        assertEquals(WebDiskFileInfo.CHUNK_SIZE, file.getBytesTransferred());
    }

    /** A folder request of a user whose grant lacks the right is not served. */
    @Test
    void aRequestBeyondTheGrantedRightIsRefused() {
        assertNotNull(createFolder(SHARE, "/made"));
        assertTrue(new File(share, "made").isDirectory());
        assertNull(createFolder(READ_ONLY_SHARE, "/refused"));
        assertFalse(new File(share, "refused").exists());
    }

    private static Message createFolder(int shareId, String path) {
        Message request = MessageFactory.createRequestMessage(FileProtocol.MSG_CREATE_FOLDER);
        new Token(NODE).writeTo(request);
        request.addParameterInt(1);
        request.addParameterInt(shareId);
        request.addParameterString(path);
        return CommManager.getInstance().routeMessage(TaggedId.withTag2(READER), FileProtocol.MSG_CREATE_FOLDER, request, null);
    }

    @Test
    void aPeersFoldersAreBrowsed() {
        TreeNode2[] children = NodeDirectoryCache.getInstance().getChildren(
                new TreeNode2(peer, TreeNode2.SUBFOLDER, new File(share, "photos").getPath(), "photos"));
        String[] paths = new String[children.length];
        for (int i = 0; i < paths.length; i++)
            paths[i] = children[i].getPath();
        Arrays.sort(paths);
        assertArrayEquals(new String[] { new File(share, "photos/2019").getPath(), new File(share, "photos/2020").getPath() }, paths);
    }
}
