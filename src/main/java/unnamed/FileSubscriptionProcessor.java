package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * The device end of the disk protocol for one subscriber of a shared folder (DiskDeviceComm): it
 * answers the subscriber's requests about the folder, which DiskClientComm sends -
 * 10031 a listing (a path, or a file of a folder, and a folder's children), 10081 the ids of
 * paths, 10041 the content of a file, 10084 whether the subscription stands, 10931 the changed
 * blocks of a file (TransmissionWorker), written into the file here - and tells the
 * subscriber about changed files (10091, the file's id). Paths of the subscriber are paths within
 * the shared folder, with '/' between parts; ids are the device's name map ids.
 */
public class FileSubscriptionProcessor {

    /** A null file name on the wire. */
    public static final String NO_NAME = "PDG21pyk93bkt02";

    public static final int DIRECTORY = 16;
    public static final int TIMEOUT = 60000;

    private long subscriberId;
    private long subscriptionId;
    private DiskDataGroupUserManager owner = null;
    private DiskDeviceComm config = null;
    private DiskGroupRegistry registry = null;
    private boolean running = true;
    private DiskDataReceiver receiver = new DiskDataReceiver();
    private DiskInstructionTable instructions = new DiskInstructionTable();

    public FileSubscriptionProcessor(long subId, long subInternalId, DiskDataGroupUserManager owner,
            DiskDeviceComm config, DiskGroupRegistry registry) {
        this.subscriberId = subId;
        this.subscriptionId = subInternalId;
        this.owner = owner;
        this.config = config;
        this.registry = registry;
    }

    public long getSubscriberId() {
        return subscriberId;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    /** Ends this subscriber's service; no more changes are reported. */
    public void start() {
        running = false;
    }

    /** A sync of the file for this subscriber was cancelled: its group is let go. */
    public void onSyncCancelled(long deviceId, long fileId) {
        if (owner.canReleaseGroupUser(fileId))
            owner.releaseGroupUser(fileId);
    }

    public FileSubscriptionProcessor getStatusReporter() {
        return this;
    }

    /** Reports every file id (Long) of batch as changed. */
    public void reportAll(Vector batch) {
        if (batch == null)
            return;
        for (int i = 0; i < batch.size(); i++) {
            Object o = batch.elementAt(i);
            if (o instanceof Long)
                report(((Long) o).longValue());
        }
    }

    /** Tells the subscriber that the file fileId changed. */
    public void report(long fileId) {
        if (!running || config == null)
            return;
        Message msg = MessageFactory.createRequestMessage(10091L);
        msg.addParameterLong(fileId);
        config.sendDiskDataUpdate(new KeyPair(subscriberId, subscriptionId), msg, TIMEOUT);
    }

    /** The shared folder on this device. */
    private File root() {
        int item = (int) TaggedId.getPayload(owner.getInternalId());
        ShareItem share = DeviceManager.getNodeInstance().getDevices().getItem(item);
        if (share == null || share.getLocation() == null)
            return null;
        return new File(share.getLocation());
    }

    /** The file of a subscriber's path, only inside the shared folder. */
    private File fileOf(String path, String name) throws IOException {
        File root = root();
        if (root == null)
            return null;
        File f = new File(root, path == null ? "" : path);
        if (name != null)
            f = new File(f, name);
        String r = root.getCanonicalPath();
        String c = f.getCanonicalPath();
        if (!c.equals(r) && !c.startsWith(r + File.separator))
            return null;
        return f;
    }

    private long idOf(File f) throws Exception {
        if (f.isDirectory())
            return NameIDMapper.getInstance().getOrCreateFileId(owner.getInternalId(), f.getPath(), null);
        return NameIDMapper.getInstance().getOrCreateFileId(owner.getInternalId(), f.getParent(), f.getName());
    }

    private static String join(String path, String name) {
        if (path == null || path.length() == 0 || path.equals("/"))
            return "/" + name;
        return (path.endsWith("/") ? path : path + "/") + name;
    }

    /** One listing entry: the fields as DiskClientComm reads them. */
    private void addEntry(Message reply, File f, String path, String name) throws Exception {
        reply.addParameterString(path);
        reply.addParameterString(name == null ? NO_NAME : name);
        reply.addParameterLong(idOf(f));
        reply.addParameterLong(f.isDirectory() ? 0 : f.length());
        reply.addParameterInt(f.isDirectory() ? DIRECTORY : 0);
        reply.addParameterLong(f.lastModified());
        reply.addParameterLongArray(new long[] { Long.MIN_VALUE });
    }

    private Message listing(Message request) throws Exception {
        String path = NameIDMapper.normalizePath(request.getParameterString(1));
        String name = request.getParameterString(2);
        if (NO_NAME.equals(name))
            name = null;
        Message reply = MessageFactory.createResponseMessage(10032L);
        File f = fileOf(path, name);
        if (f == null || !f.exists()) {
            reply.addParameterInt(0);
        } else if (name == null && f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null)
                children = new File[0];
            reply.addParameterInt(children.length + 1);
            addEntry(reply, f, path, null);
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    addEntry(reply, children[i], join(path, children[i].getName()), null);
                else
                    addEntry(reply, children[i], path, children[i].getName());
            }
        } else {
            reply.addParameterInt(1);
            addEntry(reply, f, path, name);
        }
        reply.addParameterString("SUPPORT_DYNAMIC_LOADING");
        return reply;
    }

    private Message ids(Message request) throws Exception {
        String[] tags = request.getParameterStringArray(1);
        long[] ids = new long[tags.length];
        for (int i = 0; i < tags.length; i++) {
            String p = NameIDMapper.normalizePath(tags[i]);
            int cut = p.lastIndexOf('/');
            File f = fileOf(cut <= 0 ? "/" : p.substring(0, cut), p.substring(cut + 1));
            ids[i] = (f == null || !f.exists()) ? Long.MIN_VALUE : idOf(f);
        }
        Message reply = MessageFactory.createResponseMessage(10082L);
        reply.addParameterLongArray(ids);
        return reply;
    }

    private Message content(Message request) throws Exception {
        long[] fileIds = request.getParameterLongArray(1);
        String[] pn = NameIDMapper.getInstance().getPathAndName(owner.getInternalId(), fileIds[0]);
        if (pn == null || pn[1] == null)
            return null;
        File f = new File(pn[0], pn[1]);
        if (!f.isFile())
            return null;
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0)
                    break;
                off += n;
            }
        } finally {
            in.close();
        }
        Message reply = MessageFactory.createResponseMessage(10042L);
        reply.addParameterByteArray(data);
        return reply;
    }

    /** The answer to a request of the subscriber; null for one not served here. */
    public Message handleMessage(Message request) {
        try {
            long id = request.getMessageID();
            if (id == 10031L)
                return listing(request);
            if (id == 10081L)
                return ids(request);
            if (id == 10041L)
                return content(request);
            if (id == 10084L)
                return MessageFactory.createResponseMessage(10085L);
            if (id == 10931L) {
                Message reply = MessageFactory.createResponseMessage(10932L);
                receiver.receiveDiskDataUpdate(request, reply, owner, instructions, -1, -1, -1, 0);
                return reply;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
