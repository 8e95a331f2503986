// Example of the SMB server's part (the server itself is not served by any registry; see the
// stand-ins beside this folder): in the tray client's JVM, as the SMB server runs, it opens a share
// of a remote disk that the signed-in client has mounted through LorlelinDiskInterface and lists,
// reads and writes a file of the peer's real shared folder, as an SMB client's calls would reach
// the plug-in. It starts the tray client with the remaining arguments; the user signs in through
// the client's windows:
//   ShareExample SHARE_NAME FILE_NAME [CLIENT_ARGS...]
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
import java.io.PrintStream;
import java.util.Arrays;

import lorlelin.webTop.client.apps.main.MainUserApp;
import lorlelin.webTop.device.disksharing.diskClient.smb.LorlelinDiskInterface;
import unnamed.JlanServerManager;

public class ShareExample {

    public static void main(String[] args) throws Exception {
        String shareName = args[0];
        String fileName = args[1];
        PrintStream out = System.out; // the client sends its own output to its log
        new Thread(() -> MainUserApp.main(Arrays.copyOfRange(args, 2, args.length)), "tray client").start();

        // the signed-in client mounts the remote disks (DiskNameTracker) in the registry it serves
        out.println("waiting for the share " + shareName);
        while (JlanServerManager.getInstance().getDiskInterface(shareName) == null)
            Thread.sleep(1000);

        // what the SMB server does when a client connects to the share
        LorlelinDiskInterface disk = new LorlelinDiskInterface();
        NameValueList params = new NameValueList();
        params.addItem(new NameValue("LocalPath", shareName));
        DeviceContext ctx = disk.createContext(params);
        TreeConnection tree = new TreeConnection(new SharedDevice(shareName, ctx));
        SrvSession sess = new SrvSession("example");
        disk.treeOpened(sess, tree);

        // list the share, once its disk answers: until the disk's subscription to the peer's
        // device is made (a call that may time out and be retried), its root is not found
        SearchContext search = null;
        for (long end = System.currentTimeMillis() + 120000; search == null; ) {
            try {
                search = disk.startSearch(sess, tree, File.separator + "*", FileAttribute.Directory);
            } catch (java.io.FileNotFoundException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(1000);
            }
        }
        FileInfo info = new FileInfo();
        while (search.hasMoreFiles() && search.nextFileInfo(info))
            out.println((info.isDirectory() ? "<dir>  " : info.getSize() + "  ") + info.getFileName());

        // read the file, then add a line to it
        String path = File.separator + fileName;
        NetworkFile file = disk.openFile(sess, tree, new FileOpenParams(path, FileOpenParams.READ_WRITE));
        byte[] buf = new byte[64 * 1024];
        int n = disk.readFile(sess, tree, file, buf, 0, buf.length, 0);
        out.println("read " + n + " bytes: " + new String(buf, 0, Math.max(n, 0), "UTF-8"));
        byte[] line = ("written by the share example\n").getBytes("UTF-8");
        disk.writeFile(sess, tree, file, line, 0, line.length, Math.max(n, 0));
        disk.closeFile(sess, tree, file);
        out.println("wrote " + line.length + " bytes");

        disk.treeClosed(sess, tree);
        // the client stays up: it sends the changed file back once the disk is idle
    }
}
