// Example of the SMB server's part (the server itself is not served by any registry; see the
// stand-ins beside this folder): it opens a share of a remote disk through LorlelinDiskInterface
// and lists, reads and writes a file of the peer's real shared folder, as an SMB client's calls
// would reach the plug-in. Run it on a signed in client whose peer device shares the folder:
//   ShareExample DEVICE_ID SHARE_NAME FILE_NAME [CACHE_DIR]
package com.starla.server.example;

import com.starla.server.SrvSession;
import com.starla.server.core.DeviceContext;
import com.starla.server.core.SharedDevice;
import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileOpenParams;
import com.starla.server.filesys.NetworkFile;
import com.starla.server.filesys.SearchContext;
import com.starla.server.filesys.TreeConnection;
import com.starla.util.NameValue;
import com.starla.util.NameValueList;

import java.io.File;

import lorlelin.webTop.device.disksharing.diskClient.smb.LorlelinDiskInterface;
import unnamed.CacheManager;
import unnamed.ItemGroup2;

public class ShareExample {

    public static void main(String[] args) throws Exception {
        long deviceId = Long.parseLong(args[0]);
        String shareName = args[1];
        String fileName = args[2];
        String cache = (args.length > 3) ? args[3] : System.getProperty("java.io.tmpdir") + "/share-example";
        CacheManager.initialize(cache + "/system", cache + "/data");

        // the remote disk, its root folder mounted as the share
        ItemGroup2 disks = new ItemGroup2(1L);
        disks.openEntry(deviceId, "/", deviceId, shareName, null, System.getProperty("user.name"));

        // what the SMB server does when a client connects to the share
        LorlelinDiskInterface disk = new LorlelinDiskInterface();
        NameValueList params = new NameValueList();
        params.addItem(new NameValue("LocalPath", shareName));
        DeviceContext ctx = disk.createContext(params);
        TreeConnection tree = new TreeConnection(new SharedDevice(shareName, ctx));
        SrvSession sess = new SrvSession("example");
        disk.treeOpened(sess, tree);

        // list the share
        SearchContext search = disk.startSearch(sess, tree, File.separator + "*", FileAttribute.Directory);
        FileInfo info = new FileInfo();
        while (search.hasMoreFiles() && search.nextFileInfo(info))
            System.out.println((info.isDirectory() ? "<dir>  " : info.getSize() + "  ") + info.getFileName());

        // read the file, then add a line to it
        String path = File.separator + fileName;
        NetworkFile file = disk.openFile(sess, tree, new FileOpenParams(path, FileOpenParams.READ_WRITE));
        byte[] buf = new byte[64 * 1024];
        int n = disk.readFile(sess, tree, file, buf, 0, buf.length, 0);
        System.out.println("read " + n + " bytes: " + new String(buf, 0, Math.max(n, 0), "UTF-8"));
        byte[] line = ("written by the share example\n").getBytes("UTF-8");
        disk.writeFile(sess, tree, file, line, 0, line.length, Math.max(n, 0));
        disk.closeFile(sess, tree, file);
        System.out.println("wrote " + line.length + " bytes");

        disk.treeClosed(sess, tree);
        disks.close();
        CacheManager.shutdown();
        System.exit(0);
    }
}
