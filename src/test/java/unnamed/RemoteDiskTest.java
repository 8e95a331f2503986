package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.starla.server.SrvSession;
import com.starla.server.core.SharedDevice;
import com.starla.server.filesys.DiskInterface;
import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileOpenParams;
import com.starla.server.filesys.NetworkFile;
import com.starla.server.filesys.SearchContext;
import com.starla.server.filesys.TreeConnection;
import com.starla.util.NameValue;
import com.starla.util.NameValueList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.device.disksharing.diskClient.smb.LorlelinDiskInterface;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote disk: a peer's shared folder mounted as an SMB share on the client, listed, read and
 * written through the SMB disk interface, the disk's cache and the disk protocol to the device's
 * handler. The one hop the transport would make (the client's subscription to the device) is
 * handed straight to the device's handler, as no connection server runs here.
 */
public class RemoteDiskTest {

    @TempDir
    File tmp;

    /** Hands the client's calls straight to the device's disk handler. */
    static class Loop extends Subscription {
        DiskDataGroupUserManager device;
        Loop(DiskDataGroupUserManager device) {
            super(7L, 2, MessageFactory.createRequestMessage(10000L));
            this.device = device;
        }
        public Message callWithTimeout(Message m, int timeout) {
            return device.processIncomingRequest(1L, 7L, m, null);
        }
    }

    @Test
    public void aShareOfAPeerFolderIsListedReadAndWritten() throws Exception {
        File share = new File(tmp, "share");
        new File(share, "sub").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(share, "a.txt"));
        out.write("hello".getBytes());
        out.close();
        CacheManager.initialize(new File(tmp, "sys").getPath(), new File(tmp, "data").getPath());

        // the device: its share item and its disk handler
        ShareItem item = DeviceManager.getNodeInstance().getDevices().ensureDevice(77);
        item.key = TaggedText.setString("", "location", share.getPath(), null);
        long deviceId = TaggedId.withTag2(77);
        DiskDataGroupUserManager device = new DiskDataGroupUserManager(1L, deviceId, null);

        lorlelin.webTop.client.apps.TheApp.setTopLevelClass(new ServerSettings() {
            public int getApplicationType() { return 5; }
            public String getInitialAlliance() { return "A1"; }
            public String getSecurityServerURL() { return ""; }
            public boolean isExitPending() { return false; }
        });
        // the client: the remote disk mounted as share "peer"
        ItemGroup2 disks = new ItemGroup2(1L);
        disks.openEntry(deviceId, "/", deviceId, "peer", null, "me");
        AppDiskDataManager disk = disks.findByName("peer");
        // the client's subscription, once its connect thread has started
        Thread.sleep(300);
        Field f = DiskClientComm.class.getDeclaredField("subscription");
        f.setAccessible(true);
        Loop loop = new Loop(device);
        f.set(disk.getSource(), loop);

        // the service is on line (as the connection reports it)
        TaskStats service = new TaskStats();
        service.startTime = 42L;
        service.enabled = true;
        DeviceRegistry.initialize();
        DeviceRegistry.getInstance().receiveRemoteDeviceConnectionInfo(new TaskStats[] { service });
        LorlelinDiskInterface smb = new LorlelinDiskInterface();
        NameValueList args = new NameValueList();
        args.addItem(new NameValue("LocalPath", "peer"));
        TreeConnection tree = new TreeConnection(new SharedDevice("peer", smb.createContext(args)));
        SrvSession sess = new SrvSession("test");

        SearchContext search = smb.startSearch(sess, tree, "/*", FileAttribute.Directory);
        Vector names = new Vector();
        FileInfo info = new FileInfo();
        while (search.hasMoreFiles() && search.nextFileInfo(info))
            names.addElement(info.getFileName() + (info.isDirectory() ? "/" : ":" + info.getSize()));
        assertTrue(names.contains("a.txt:5"));
        assertTrue(names.contains("sub/"));

        NetworkFile file = smb.openFile(sess, tree, new FileOpenParams("/a.txt", FileOpenParams.READ_WRITE));
        byte[] buf = new byte[100];
        int n = smb.readFile(sess, tree, file, buf, 0, buf.length, 0);
        assertEquals("hello", new String(buf, 0, n));
        smb.writeFile(sess, tree, file, " world".getBytes(), 0, 6, 5);
        n = smb.readFile(sess, tree, file, buf, 0, buf.length, 0);
        assertEquals("hello world", new String(buf, 0, n));
        smb.closeFile(sess, tree, file);

        NetworkFile created = smb.createFile(sess, tree, new FileOpenParams("/b.txt", FileOpenParams.READ_WRITE));
        smb.writeFile(sess, tree, created, "new".getBytes(), 0, 3, 0);
        smb.closeFile(sess, tree, created);
        assertEquals(DiskInterface.FileExists, smb.fileExists(sess, tree, "/b.txt"));
        smb.deleteFile(sess, tree, "/b.txt");
        assertEquals(DiskInterface.FileNotExist, smb.fileExists(sess, tree, "/b.txt"));
        disks.close();
    }
}
