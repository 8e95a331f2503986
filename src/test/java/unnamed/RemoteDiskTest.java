package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.starla.server.SrvSession;
import com.starla.server.core.SharedDevice;
import com.starla.server.filesys.DiskDeviceContext;
import com.starla.server.filesys.DiskInterface;
import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileOpenParams;
import com.starla.server.filesys.NetworkFile;
import com.starla.server.filesys.SearchContext;
import com.starla.server.filesys.SrvDiskInfo;
import com.starla.server.filesys.TreeConnection;
import com.starla.util.NameValue;
import com.starla.util.NameValueList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import lorlelin.webTop.device.disksharing.diskClient.smb.LorlelinDiskInterface;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote disk: a peer's shared folder mounted as an SMB share on the client, listed, read and
 * written through the SMB disk interface, the disk's cache and the disk protocol. Both ends run
 * here: the device's folder share registered as the service registers it, and the client's
 * subscription made by the remote disk itself through the client's calls; the client's link to
 * the connection server logs in to a stand-in acceptor on loopback, as no connection server runs.
 */
public class RemoteDiskTest {

    @TempDir
    File tmp;

    /** Accepts one connection-server login and keeps the link open. */
    static LabClient loggedInLink() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                Socket s = server.accept();
                server.close();
                DataInputStream in = new DataInputStream(s.getInputStream());
                for (int i = 0; i < 6; i++)
                    in.readInt();
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(CommunicationChannel.ACCEPTED);
                out.writeInt(1);
                out.flush();
                in.read();
            } catch (Exception e) {
            }
        }).start();
        LabClient link = new LabClient(null, "127.0.0.1", server.getLocalPort(), 9001, 1, 9002, 1, 1);
        ClientCommManager.getInstance().registerConnection(link);
        for (int i = 0; i < 100 && !link.isEnabled(); i++)
            Thread.sleep(50);
        return link;
    }

    DiskDevice device;
    LabClient link;
    ItemGroup2 disks;

    /**
     * The device: its folder share (device id), registered as the device service registers it; the
     * client: the remote disk mounted as that share name (as DiskNameTracker mounts a drive), which
     * subscribes to the device.
     */
    void mount(File share, int id, String name) throws Exception {
        CacheManager.initialize(new File(tmp, "sys").getPath(), new File(tmp, "data").getPath());
        lorlelin.webTop.client.apps.TheApp.setTopLevelClass(new ServerSettings() {
            public int getApplicationType() { return 5; }
            public String getInitialAlliance() { return "A1"; }
            public String getSecurityServerURL() { return ""; }
            public boolean isExitPending() { return false; }
        });
        ShareItem item = DeviceManager.getNodeInstance().getDevices().ensureDevice(id);
        item.key = TaggedText.setString("", "location", share.getPath(), null);
        item.name = share.getPath();
        long deviceId = TaggedId.withTag3(id);
        TrackingManager2.start(new File(tmp, "tracking").getPath(), 5);
        device = new DiskDevice();
        CommManager.getDeviceComm().registerDevice(device, deviceId, item.getKey());
        link = loggedInLink();
        disks = new ItemGroup2(1L);
        disks.openEntry(deviceId, name, deviceId, "", share.getPath(), "me");
        AppDiskDataManager disk = disks.findByName(name);
        for (int i = 0; i < 100 && !disk.getSource().isSubscribed(); i++)
            Thread.sleep(100);
        assertTrue(disk.getSource().isSubscribed());
    }

    @Test
    public void aShareOfAPeerFolderIsListedReadAndWritten() throws Exception {
        File share = new File(tmp, "share");
        new File(share, "sub").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(share, "a.txt"));
        out.write("hello".getBytes());
        out.close();
        mount(share, 77, "peer");

        // the service is on line (as the connection reports it)
        TaskStats service = new TaskStats();
        service.startTime = 42L;
        service.enabled = true;
        DeviceRegistry.initialize();
        for (int i = 0; i < 50 && DeviceRegistry.getInstance().getLastUpdateTime() == -1; i++)
            Thread.sleep(20);    // the registry's first report of the connection's devices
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

        // once the disk is idle, the changed file is sent to the peer's folder
        File peerFile = new File(share, "a.txt");
        for (int i = 0; i < 600 && peerFile.length() != 11; i++)
            Thread.sleep(100);
        assertEquals("hello world", new String(Files.readAllBytes(peerFile.toPath())));
        disks.close();
        CommManager.getDeviceComm().terminateDevice(device);
        link.close();
        CacheManager.shutdown();
    }

    /** The SMB server asks the size of a share before any file operation has looked it up. */
    @Test
    public void aSharesDiskSizeIsThatOfThePeersDisk() throws Exception {
        File share = new File(tmp, "sized");
        share.mkdirs();
        mount(share, 78, "sized");

        LorlelinDiskInterface smb = new LorlelinDiskInterface();
        NameValueList args = new NameValueList();
        args.addItem(new NameValue("LocalPath", "sized"));
        SrvDiskInfo info = new SrvDiskInfo();
        smb.getDiskInformation((DiskDeviceContext) smb.createContext(args), info);
        assertEquals(share.getTotalSpace() / 4096, info.getTotalUnits());
        disks.close();
        CommManager.getDeviceComm().terminateDevice(device);
        link.close();
        CacheManager.shutdown();
    }

    @Test
    public void aDiskTransferIsListedAmongTheTransfersUntilShortlyAfterItEnds() throws Exception {
        TransferQueue transfers = TransferQueue.getInstance();
        CacheFileEntry upload = new CacheFileEntry(0L, "a.txt", "/docs", 7L, 8L, 0L, 0L, false, true);
        TransmissionQueue2 transfer = new TransmissionQueue2(new DiskData[0], 7L, 8L, 1, 0, Long.MIN_VALUE, Long.MIN_VALUE, false, upload);
        assertTrue(Arrays.asList(transfers.getItems()).contains(upload));
        assertTrue(TransferIndicator.getInstance().isRunning());

        transfer.stop();
        assertTrue(upload.isFinished());
        for (int i = 0; i < 50 && Arrays.asList(transfers.getItems()).contains(upload); i++)
            Thread.sleep(100);
        assertFalse(Arrays.asList(transfers.getItems()).contains(upload));
    }

    @Test
    public void aBatchOfWaitingBlocksHoldsOnlyThoseThatMayBeSentWhileTheDiskIsBusy() throws Exception {
        CacheManager.initialize(new File(tmp, "sys").getPath(), new File(tmp, "data").getPath());
        // a queue of the subscription's time range: one block of a file still being written
        // (active, so sent while the disk is busy) and one of a finished file, at one priority
        TransmissionQueue queue = new TransmissionQueue(5L, 6L);
        DiskData[] blocks = new DiskData[2];
        for (int i = 0; i < 2; i++) {
            blocks[i] = new DiskData();
            blocks[i].initialize(i + 1, 1L, 0, i == 0 ? 1 : 4, 5L);
            blocks[i].setFileStamp(1L);
            new FileOutputStream(CacheManager.getDataPath() + "/" + ChunkFileUtils.buildChunk2Name(i + 1, 1L, 1L)).close();
        }
        TransmissionQueue2 growing = queue.getOrCreateItem(new DiskData[] { blocks[0] }, 1L, 2L, 1, 0, null);
        queue.getOrCreateItem(new DiskData[] { blocks[1] }, 3L, 4L, 1, 0, null);
        IdleTimer.getInstance().touch();
        assertArrayEquals(new TransmissionQueue2[] { growing }, queue.getPendingBatch());
        queue.dispose();
        CacheManager.shutdown();
    }
}
