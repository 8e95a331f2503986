package unnamed;

import com.starla.server.SrvSession;
import com.starla.server.core.DeviceContext;
import com.starla.server.core.DeviceContextException;
import com.starla.server.filesys.DiskDeviceContext;
import com.starla.server.filesys.DiskInterface;
import com.starla.server.filesys.DiskSizeInterface;
import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileName;
import com.starla.server.filesys.FileOpenParams;
import com.starla.server.filesys.NetworkFile;
import com.starla.server.filesys.SearchContext;
import com.starla.server.filesys.SrvDiskInfo;
import com.starla.server.filesys.TreeConnection;
import com.starla.util.NameValue;
import com.starla.util.NameValueList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * The SMB disk interface of one remote disk (its AppDiskDataManager). It holds the shares that
 * the disk is mounted as: each maps a share name onto a folder of the remote disk (the base
 * path), with an optional prefix and the id of the mounted item. A path of a tree connection is
 * the base path of its share followed by the path within the share; the files are served through
 * the disk's cached entries.
 */
public class ShareTable implements DiskInterface, DiskSizeInterface {

    public static final int TIMEOUT = 30000;

    private AppDiskDataManager app = null;
    private RateLimiter controls = null;
    private Vector mappings = new Vector();
    private boolean active = true;

    private static class Mapping {
        String basePath;
        String name;
        String prefix;
        long volumeId;
    }

    public ShareTable(AppDiskDataManager app, RateLimiter controls) {
        this.app = app;
        this.controls = controls;
    }

    // ---- the shares

    public synchronized void addMapping(String shareName, String sharePath, String prefix, long volumeId) {
        removeMappingByName(shareName);
        Mapping m = new Mapping();
        m.basePath = NameIDMapper.normalizePath(sharePath);
        m.name = shareName;
        m.prefix = prefix;
        m.volumeId = volumeId;
        mappings.addElement(m);
    }

    public synchronized void removeMappingByName(String shareName) {
        for (int i = mappings.size() - 1; i >= 0; i--) {
            if (((Mapping) mappings.elementAt(i)).name.equalsIgnoreCase(shareName))
                mappings.removeElementAt(i);
        }
    }

    public synchronized void removeMapping(String shareName, String prefix) {
        for (int i = mappings.size() - 1; i >= 0; i--) {
            Mapping m = (Mapping) mappings.elementAt(i);
            if (m.name.equalsIgnoreCase(shareName) && (prefix == null ? m.prefix == null : prefix.equals(m.prefix)))
                mappings.removeElementAt(i);
        }
    }

    private synchronized Mapping findByName(String shareName) {
        if (shareName == null)
            return null;
        for (int i = 0; i < mappings.size(); i++) {
            Mapping m = (Mapping) mappings.elementAt(i);
            if (m.name.equalsIgnoreCase(shareName))
                return m;
        }
        return null;
    }

    public boolean hasName(String shareName) {
        return findByName(shareName) != null;
    }

    public synchronized boolean hasId(long volumeId) {
        for (int i = 0; i < mappings.size(); i++) {
            if (((Mapping) mappings.elementAt(i)).volumeId == volumeId)
                return true;
        }
        return false;
    }

    /** The item is mounted here and the disk can be reached. */
    public boolean isReadyRemoteDisk(long volumeId) {
        return active && hasId(volumeId) && app.isReady();
    }

    /** The shares whose base path holds path (a path of the remote disk). */
    public synchronized Vector findMatchingEntries(String path) {
        Vector found = new Vector();
        if (path == null)
            return found;
        String p = NameIDMapper.normalizePath(path).toLowerCase();
        for (int i = 0; i < mappings.size(); i++) {
            Mapping m = (Mapping) mappings.elementAt(i);
            String b = m.basePath.toLowerCase();
            if (p.equals(b) || p.startsWith(b.endsWith("/") ? b : b + "/"))
                found.addElement(new SearchResult(m.basePath, m.prefix, m.name));
        }
        return found;
    }

    /** One folder entry per share, as a root listing all shares shows them. */
    public synchronized FileEntry[] listDeviceInfos() {
        FileEntry[] infos = new FileEntry[mappings.size()];
        for (int i = 0; i < infos.length; i++) {
            Mapping m = (Mapping) mappings.elementAt(i);
            FileEntry e = new FileEntry();
            e.name = "/" + m.name;
            e.lastId = 0;
            e.itemCount = FileAttribute.Directory;
            e.totalBytes = System.currentTimeMillis();
            e.ids = new long[0];
            infos[i] = e;
        }
        return infos;
    }

    public void shutdown() {
        active = false;
        synchronized (this) {
            mappings.removeAllElements();
        }
    }

    // ---- paths

    /** The path of the remote disk for path of the tree's share. */
    private String remotePath(TreeConnection tree, String path) throws IOException {
        Mapping m = findByName(tree.getSharedDevice().getName());
        if (m == null || !active)
            throw new IOException("The share is not available.");
        String p = (path == null) ? "" : NameIDMapper.normalizePath(path);
        String base = m.basePath;
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        if (!p.startsWith("/"))
            p = "/" + p;
        if (p.endsWith("/") && p.length() > 1)
            p = p.substring(0, p.length() - 1);
        String full = base + p;
        if (full.length() > 1 && full.endsWith("/"))
            full = full.substring(0, full.length() - 1);
        return full.length() == 0 ? "/" : full;
    }

    /** [folder, name] of a remote path. */
    private static String[] split(String remote) {
        int i = remote.lastIndexOf('/');
        String folder = (i <= 0) ? "/" : remote.substring(0, i);
        return new String[] { folder, remote.substring(i + 1) };
    }

    /** The info of a remote path: a folder, or a file of its folder; null when none. */
    private FileEntry infoOf(String remote) {
        FileEntry e = app.getFileOverheadInfo(remote, null);
        if (e != null && e.location == null && e.itemCount == FileAttribute.Directory)
            return e;
        if (remote.equals("/"))
            return e;
        String[] pn = split(remote);
        FileEntry folder = app.getFileOverheadInfo(pn[0], null);
        if (folder == null)
            return null;
        FileEntry file = app.getFileOverheadInfo(pn[0], pn[1]);
        if (file == null)
            return null;
        // a file marked deleted is gone for the share, though its deletion is still pending
        long id = NameIDMapper.getInstance().lookupFileId(app.getId(), pn[0], pn[1]);
        DiskDataHolder holder = (id == Long.MIN_VALUE) ? null : app.lookupFile(id);
        if (holder instanceof DiskDataGroup && ((DiskDataGroup) holder).isDeleted())
            return null;
        return file;
    }

    private long idOf(String remote) {
        FileEntry e = infoOf(remote);
        if (e == null)
            return Long.MIN_VALUE;
        return NameIDMapper.getInstance().lookupFileId(app.getId(), e.name, e.location);
    }

    private static CachedNetworkFile cached(NetworkFile file) throws IOException {
        if (!(file instanceof CachedNetworkFile))
            throw new IOException("Not a file of this disk.");
        return (CachedNetworkFile) file;
    }

    // ---- the disk interface

    public void closeFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException {
        cached(file).closeFile();
    }

    public void createDirectory(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException {
        throw new IOException("Folders can not be made on a remote disk.");
    }

    public NetworkFile createFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException {
        String[] pn = split(remotePath(tree, params.getPath()));
        if (app.getFileOverheadInfo(pn[0], null) == null)
            throw new FileNotFoundException(pn[0]);
        CachedNetworkFile file = app.createNamedEntry(pn[0], pn[1]);
        if (file == null)
            throw new IOException("Can not create " + params.getPath());
        file.setBusy(true);
        return file;
    }

    public void deleteDirectory(SrvSession sess, TreeConnection tree, String dir) throws IOException {
        deleteFile(sess, tree, dir);
    }

    public void deleteFile(SrvSession sess, TreeConnection tree, String name) throws IOException {
        long id = idOf(remotePath(tree, name));
        if (id == Long.MIN_VALUE)
            throw new FileNotFoundException(name);
        if (!app.deleteFile(id))
            throw new IOException("Can not delete " + name);
    }

    public int fileExists(SrvSession sess, TreeConnection tree, String name) {
        try {
            FileEntry e = infoOf(remotePath(tree, name));
            if (e == null)
                return FileNotExist;
            return (e.location == null) ? DirectoryExists : FileExists;
        } catch (IOException ex) {
            return FileNotExist;
        }
    }

    public void flushFile(SrvSession sess, TreeConnection tree, NetworkFile file) throws IOException {
    }

    public FileInfo getFileInformation(SrvSession sess, TreeConnection tree, String name) throws IOException {
        String remote = remotePath(tree, name);
        FileEntry e = infoOf(remote);
        if (e == null)
            return null;
        FileInfo info;
        if (e.location == null)
            info = new FileInfo(split(remote)[1], 0, FileAttribute.Directory);
        else
            info = new FileInfo(e.location, e.lastId < 0 ? 0 : e.lastId, 0);
        info.setModifyDateTime(e.totalBytes);
        return info;
    }

    public boolean isReadOnly(SrvSession sess, DeviceContext ctx) throws IOException {
        return false;
    }

    public NetworkFile openFile(SrvSession sess, TreeConnection tree, FileOpenParams params) throws IOException {
        long id = idOf(remotePath(tree, params.getPath()));
        if (id == Long.MIN_VALUE)
            throw new FileNotFoundException(params.getPath());
        CachedNetworkFile file = app.getEntryForUse(id, TIMEOUT);
        if (file == null)
            throw new FileNotFoundException(params.getPath());
        return file;
    }

    public int readFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufPos, int siz, long filePos) throws IOException {
        return cached(file).readFile(buf, siz, bufPos, filePos);
    }

    public void renameFile(SrvSession sess, TreeConnection tree, String oldName, String newName) throws IOException {
        long id = idOf(remotePath(tree, oldName));
        if (id == Long.MIN_VALUE)
            throw new FileNotFoundException(oldName);
        if (!app.renameFile(id, split(remotePath(tree, newName))))
            throw new IOException("Can not rename " + oldName);
    }

    public long seekFile(SrvSession sess, TreeConnection tree, NetworkFile file, long pos, int typ) throws IOException {
        CachedNetworkFile f = cached(file);
        if (typ == 1)
            pos += f.getCurrentOffset();
        else if (typ == 2)
            pos += f.getFileSize();
        return f.seekFile(pos);
    }

    public void setFileInformation(SrvSession sess, TreeConnection tree, String name, FileInfo info) throws IOException {
    }

    public SearchContext startSearch(SrvSession sess, TreeConnection tree, String searchPath, int attrib) throws FileNotFoundException {
        String remote;
        try {
            remote = remotePath(tree, searchPath);
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.getMessage());
        }
        // a trailing name (or pattern) stays the last part of the path
        if (searchPath != null && (searchPath.endsWith("/") || searchPath.endsWith("\\")) && !remote.equals("/"))
            remote = remote + "/";
        DiskSearchContext ctx = new DiskSearchContext();
        ctx.startSearch(remote, attrib, app);
        return ctx;
    }

    public void truncateFile(SrvSession sess, TreeConnection tree, NetworkFile file, long siz) throws IOException {
        cached(file).truncateFile(siz);
    }

    public int writeFile(SrvSession sess, TreeConnection tree, NetworkFile file, byte[] buf, int bufoff, int siz, long fileoff) throws IOException {
        cached(file).writeFile(buf, siz, bufoff, fileoff);
        return siz;
    }

    public DeviceContext createContext(NameValueList args) throws DeviceContextException {
        NameValue name = args.findItem("LocalPath");
        return new DiskDeviceContext(name == null ? "" : String.valueOf(name.getValue()));
    }

    public void treeOpened(SrvSession sess, TreeConnection tree) {
    }

    public void treeClosed(SrvSession sess, TreeConnection tree) {
    }

    /** The size of the remote disk as its device reports it. */
    public void getDiskInformation(DiskDeviceContext ctx, SrvDiskInfo info) throws IOException {
        DiskClientComm comm = app.getSource();
        if (comm == null)
            return;
        // the device answers the free bytes first, then the total bytes
        long free = comm.getTotalSize();
        long total = comm.getTotalCount();
        if (total < 0 || free < 0)
            return;
        int unit = info.getBlockSize() * info.getBlocksPerAllocationUnit();
        if (unit <= 0)
            unit = 4096;
        info.setTotalUnits(total / unit);
        info.setFreeUnits(free / unit);
    }
}
