/*
 * Serves remote file requests against configured shares. handleRequest accepts five message IDs,
 * builds a Token from the message to learn the requester's identity type and a version, and
 * dispatches to a handler that reads its parameters in order from the message. Each handler
 * resolves client paths through getPath, which confines them to the share's root directory, and
 * checks rights through checkAccess. Chunked reads and writes keep RandomAccessFile handles open
 * across messages in the shared openFiles cache, keyed by a client-supplied file ID and dropped
 * after a minute idle. Denied access returns null rather than an error reply.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.util.typeSpecificVector.IntVector;

/**
 *  In this class, incoming file operation requests are handled. The <br>
 *  operations include read/write file access, for instance. This can <br>
 *  apply transparent compression.
 *
 */

public class FileRequestHandler {

    public static final boolean ENABLED = true;

    /**
     * Cache of OpenFileEntry records for in-progress chunked transfers; it is only touched by the
     * three synchronized static methods below, so all access holds the class lock.
     */
    private static Vector openFiles = new Vector(5);


    /**
     * Returns null for any message ID outside the five file operations, so the caller can try
     * other handlers; otherwise returns whatever the chosen handler built, which may also be null.
     */
    public static Message handleRequest(Message msg, int offset) {
        long id = msg.getMessageID();

        if (id != FileProtocol.MSG_READ_LIST && id != FileProtocol.MSG_WRITE_CHUNK
                && id != FileProtocol.MSG_DELETE_FILE
                && id != FileProtocol.MSG_CREATE_FOLDER
                && id != FileProtocol.MSG_RENAME_FILE) {
            return null;
        }

        Token token = null;
        int base = 0;
        int version = 0;

        try {
            // The Token is parsed from index 0 up to the caller's offset; any exception while
            // parsing it or reading the version rejects the whole request.
            token = new Token(msg, base, offset);
            version = Token.getVersion();
        } catch (Exception ex) {
            return null;
        }

        // The version value is passed as each handler's base, so handlers read their parameters
        // starting at that index.
        if (id == FileProtocol.MSG_READ_LIST) {
            return readFileList(msg, version, token);
        } else if (id == FileProtocol.MSG_WRITE_CHUNK) {
            return writeFileChunk(msg, version, token);
        } else if (id == FileProtocol.MSG_DELETE_FILE) {
            return deleteFile(msg, version, token);
        } else if (id == FileProtocol.MSG_RENAME_FILE) {
            return renameFile(msg, version, token);
        } else if (id == FileProtocol.MSG_CREATE_FOLDER) {
            return createFolder(msg, version, token);
        }

        return null;
    }


    /**
     * Resolves the requester's identity from the configuration by the token's type and delegates
     * the decision to SharePermissions for the given share and right code.
     */
    public static boolean checkAccess(ShareItem idata, Token token, int right) {
        int type = token.getType();

        return SharePermissions.hasRight(ServiceContext.getConfiguration().getIdentities().getIdentity(type),
                idata, right, ServiceContext.getConfiguration());
    }

    /**
     * Parameters are read in a fixed order: volume, path, file ID, last flag, total size, offset,
     * length, mode, payload, and on the final chunk a trailing checksum.
     */
    private static Message writeFileChunk(Message msg, int base, Token token) {
        int volumeId = msg.getParameterInt(base++);
        String path = msg.getParameterString(base++);

        long fileId = msg.getParameterLong(base++);
        boolean last = msg.getParameterBoolean(base++);
        long fileSize = msg.getParameterLong(base++);
        long offset = msg.getParameterLong(base++);
        int length = msg.getParameterInt(base++);
        byte mode = msg.getParameterByte(base++);
        byte[] payload = msg.getParameterByteArray(base++);

        // Compressed payloads are inflated before writing, so offset refers to positions in the
        // uncompressed file.
        if (mode == FileProtocol.BYTE_MODE_COMPRESSED) {
            payload = Compression.inflate(payload);
        }

        // The temporary path is built before path is overwritten with its resolved form; both must
        // resolve inside the share or the chunk is rejected.
        String tempPath = getPath(volumeId, path + ".tmp");

        path = getPath(volumeId, path);

        if (path == null || tempPath == null) {
            return null;
        }

        // check rights for share (dependant on source identity)

        ShareItem idata = getVolume(volumeId);

        // Right code 11 is the one shared by all modifying handlers; readFileList checks 10
        // instead.
        if (!checkAccess(idata, token, 11)) {
            return null;
        }

        // open or reuse local temporary file and write block

        try {
            // Later chunks with the same file ID reuse the handle opened by the first chunk, so
            // the .tmp file is opened only once per transfer while the entry stays cached.
            RandomAccessFile raf = findCachedFile(fileId);

            if (raf == null) {
                raf = new RandomAccessFile(tempPath, "rw");
                cacheOpenFile(fileId, raf);
            }
            raf.seek(offset);
            raf.write(payload, 0, payload.length);
            // closeCachedFile only removes the matching entry without closing it, so the handle is
            // closed here first.
            if (last) {
                raf.close();
                closeCachedFile(fileId);
            }
        } catch (Exception ex) {
            return null;
        }

        Message reply = MessageFactory.createResponseMessage(FileProtocol.MSG_WRITE_CHUNK_REPLY);

        // Completion is decided by position, not by the last flag: with fileSize 1000, a chunk at
        // offset 800 with length 200 gives 1000 and triggers verification.
        if (offset + length == fileSize) {
            // finished upload (last block) - verify checksum

            long checksum = msg.getParameterLong(base++);

            // only the lower 28 bits of the checksums are compared
            int temp = 0xfffffff;

            // compute checksum for file

            File file = new File(tempPath);

            long computed = FileProtocol.computeChecksum(file);
            // Only 28 bits are compared: a computed value of 0x123456789 masks to 0x3456789, which
            // matches any received checksum with the same low 28 bits.
            boolean ok = ((computed & (long) temp) == (checksum & (long) temp));

            reply.addParameterLong(checksum);

            if (!ok) {
                System.out.println("Error: Wrong hash code");
                return null;
            }

            // replace the target file only after successful verification

            File old = new File(path);

            // The target is deleted and replaced by the verified temp file only after the checksum
            // matched; on mismatch the .tmp file is left in place.
            old.delete();
            file.renameTo(old);

            int eventID = 123;
            // The logged action type is 100 when the requester's identity type equals the local
            // identity's type, otherwise 101.
            int actionType = ((token.getType() == ServiceContext.getInstance().getLocalIdentity().getType()) ? 100 : 101);

            ActionLoggingManager.getInstance().logEvent(eventID, actionType, fileSize);
        }
        return reply;
    }

    /**
     * File.mkdir creates only the last path component, so it fails when the parent is missing or
     * the folder already exists, and either case returns null.
     */
    private static Message createFolder(Message msg, int base, Token token) {
        System.out.println("Handling New Folder");
        // The sequence number is read only to advance base to the volume parameter.
        int seq = msg.getParameterInt(base++);
        int volumeId = msg.getParameterInt(base++);
        String path = msg.getParameterString(base++);
        ShareItem idata = getVolume(volumeId);

        if (!checkAccess(idata, token, 11)) {
            return null;
        }

        // create folder

        path = getPath(volumeId, path);

        if (path == null) {
            return null;
        }

        File folder = new File(path);

        System.out.println("Trying to create " + path);

        boolean success = folder.mkdir();

        if (!success) {
            return null;
        }

        return MessageFactory.createResponseMessage(FileProtocol.MSG_CREATE_FOLDER_REPLY);
    }


    /**
     * File.delete removes a file or an empty directory; any failure returns null instead of a
     * reply.
     */
    private static Message deleteFile(Message msg, int base, Token token) {
        int seq = msg.getParameterInt(base++);
        int volumeId = msg.getParameterInt(base++);
        String path = msg.getParameterString(base++);
        ShareItem idata = getVolume(volumeId);

        if (!checkAccess(idata, token, 11)) {
            return null;
        }

        // delete file

        path = getPath(volumeId, path);

        if (path == null) {
            return null;
        }

        File file = new File(path);

        if (!file.delete()) {
            return null;
        }

        return MessageFactory.createResponseMessage(FileProtocol.MSG_DELETE_FILE_REPLY);
    }


     /**
      * Both paths are resolved before the access check; either one escaping the share root makes
      * the request return null.
      */
     private static Message renameFile(Message msg, int base, Token token) {
        int seq = msg.getParameterInt(base++);
        int volumeId = msg.getParameterInt(base++);
        String pathFrom = getPath(volumeId, msg.getParameterString(base++));
        String pathTo = getPath(volumeId, msg.getParameterString(base++));
        ShareItem idata = getVolume(volumeId);

        if (!checkAccess(idata, token, 11)) {
            return null;
        }

        if (pathFrom == null || pathTo == null) {
            return null;
        }

        // rename file

        File file = new File(pathFrom);
        File fileNew = new File(pathTo);

        file.renameTo(fileNew);

        return MessageFactory.createResponseMessage(FileProtocol.MSG_RENAME_FILE_REPLY);
    }

    /**
     *  Handles a batch of read requests (file chunks, thumbnails and <br>
     *  directory listings) and builds the reply for the originator.
     *
     *  @param msg  the incoming message
     *  @param base  the message offset for parameter extraction
     *  @param token the requester identify token
     *
     *  @return  the message to send back
     */

    private static Message readFileList(Message msg, int base, Token token) {
        // The reply starts with the item count and then, per item, echoes volume, path and type
        // before the type-specific fields, in request order.
        Message reply = MessageFactory.createResponseMessage(FileProtocol.MSG_READ_LIST_REPLY);
        int count = msg.getParameterInt(base++);

        reply.addParameterInt(count);

        for (int i = 0; i < count; i++) {
            int volumeId = msg.getParameterInt(base++);
            String path = msg.getParameterString(base++);
            int type = msg.getParameterInt(base++);

            reply.addParameterInt(volumeId);
            reply.addParameterString(path);
            reply.addParameterInt(type);

            // check whether sharing item is permitted for identity

            ShareItem idata = getVolume(volumeId);

            // A single denied item discards the partially built reply and returns null for the
            // whole batch.
            if (!checkAccess(idata, token, 10)) {
                return null;
            }

            switch (type) {
                case FileProtocol.TYPE_FILE: {
                        long fid = msg.getParameterLong(base++);
                        boolean last = msg.getParameterBoolean(base++);
                        long offset = msg.getParameterLong(base++);
                        int size = msg.getParameterInt(base++);
                        byte mode = msg.getParameterByte(base++);

                        // Auto mode becomes compressed for paths MimeType reports as non-media and
                        // plain otherwise; the resolved mode is echoed so the receiver knows
                        // whether to inflate.
                        if (mode == FileProtocol.BYTE_MODE_AUTO) {
                            mode = (MimeType.isNotMedia(path) ? FileProtocol.BYTE_MODE_COMPRESSED
                                    : FileProtocol.BYTE_MODE_PLAIN);
                        }

                        // bytes is null if the path escapes the share, the read fails, or the mode
                        // is neither plain nor compressed.
                        byte[] bytes = readFileChunk(volumeId, path, fid, last, offset, size, mode);

                        reply.addParameterLong(offset);
                        reply.addParameterInt(size);
                        reply.addParameterByte(mode);
                        reply.addParameterByteArray(bytes);

                        // On the last chunk the transfer is logged with offset plus size as the
                        // byte count.
                        if (last) {
                            int eventID = 121;
                            int actionType = ((token.getType() == ServiceContext.getInstance().getLocalIdentity().getType()) ? 100 : 101);

                            ActionLoggingManager.getInstance().logEvent(eventID, actionType, offset + size);
                        }
                    }
                    break;

                case FileProtocol.TYPE_DIRECTORY: {
                        // Thumbnail dimensions arrive as shorts and are widened to int.
                        int thumbW = msg.getParameterShort(base++);
                        int thumbH = msg.getParameterShort(base++);

                        // render a JPEG thumbnail

                        String thumbPath = getPath(volumeId, path);
                        byte[] thumb = (thumbPath == null ? null
                                : ThumbnailGenerator.renderThumbnail(thumbW, thumbH, thumbPath));

                        // A short 0 or 1 tells the receiver whether a thumbnail byte array
                        // follows.
                        if (thumb == null) {
                            reply.addParameterShort((short) 0);
                        } else {
                            reply.addParameterShort((short) 1);
                            reply.addParameterByteArray(thumb);
                        }
                    }
                    break;

                case FileProtocol.TYPE_LINK: {
                        int start = msg.getParameterInt(base++);

                        reply.addParameterInt(start);
                        // Requesters with the local identity type get an unfiltered listing; all
                        // others have entries with known extensions hidden.
                        addDirectoryListing(volumeId, path, (token.getType() == ServiceContext.getInstance().getLocalIdentity().getType()), reply);
                    }
                    break;
            }
        }
        return reply;
    }

    /**
     * Shares the openFiles cache with writeFileChunk, so one file ID keys one handle whether it
     * was opened for reading or writing.
     */
    private static byte[] readFileChunk(int volumeId, String name,
            long fileId, boolean last, long offset, int length, byte mode) {
        byte[] result = new byte[ length];
        String path = getPath(volumeId, name);

        if (path == null) {
            return null;
        }

        try {
            RandomAccessFile raf = findCachedFile(fileId);

            if (raf == null) {
                raf = new RandomAccessFile(path, "r");
                cacheOpenFile(fileId, raf);
            }
            raf.seek(offset);
            raf.read(result, 0, length);
            if (last) {
                raf.close();
                closeCachedFile(fileId);
            }
            // Compression happens after the read, so length counts raw file bytes, not reply
            // bytes.
            if (mode == FileProtocol.BYTE_MODE_PLAIN) {
                return result;
            } else if (mode == FileProtocol.BYTE_MODE_COMPRESSED) {
                return Compression.deflate(result);
            }
        } catch (Exception ex) {
        }

        return null;
    }

    private static void addDirectoryListing(int volumeId, String dir,
            boolean all, Message reply) {
        dir = getPath(volumeId, dir);

        // A trailing slash is appended so the listed directory path ends with a separator.
        if (dir != null && dir.charAt(dir.length() - 1) != '/') {
            dir = dir + "/";
        }

        // An unresolvable path or a failed listFiles gives count 0, so four empty arrays are still
        // added to the reply.
        File[] elements = (dir == null ? null : new File(dir).listFiles());
        int count = (elements == null ? 0 : elements.length);
        StringVector fileNames = new StringVector(count);
        LongVector fileSizes = new LongVector(count);
        BooleanVector dirFlags = new BooleanVector(count);
        IntVector fileProps = new IntVector (count);

        for (int j = 0; j < count; j++) {
            File file = elements[ j];
            // Entries pass when allowed by the extension rule, not hidden, and accepted by
            // SyncConstants.isUserDataPath on their absolute path.
            boolean ok = all || (!PathUtils.hasKnownExtension(file.toString()));
            boolean hidden = ok && file.isHidden();

            ok = ok && !hidden && SyncConstants.isUserDataPath(file.getAbsolutePath());
            if (ok) {
                boolean readOnly = !file.canWrite();
                boolean lock = isFileLocked(file);
                boolean isDir = file.isDirectory();

                fileNames.addString(file.getName());
                dirFlags.appendValue(isDir);
                // Directories report size -1 so the receiver can tell them apart from empty files.
                fileSizes.addLong((isDir ? -1 : file.length()));
                // Property bits are summed: a locked, read-only file gets FLAG_TWO + FLAG_ONE.
                fileProps.add((lock ? FileProtocol.FLAG_TWO :  0) + (readOnly ? FileProtocol.FLAG_ONE :  0) + 
                    (hidden ? FileProtocol.FLAG_FOUR :  0));
            }
        }

        String[] fileNamesArray = fileNames.toArray();
        boolean[] dirFlagsArray = dirFlags.toBooleanArray();
        long[] fileSizesArray = fileSizes.toLongArray();
        int[] factProp = fileProps.getArray();
        
        // The four arrays are parallel: index i in each describes the same accepted entry.
        reply.addParameterStringArray(fileNamesArray);
        reply.addParameterBooleanArray(dirFlagsArray);
        reply.addParameterLongArray(fileSizesArray);
        reply.addParameterIntArray(factProp);

    }

    /**
     *  Computes whether or not a file is locked by another app.
     *
     *  @param file the file to test
     *
     */

    private static boolean isFileLocked(File file) {
        // Directories are never reported locked because they cannot be opened as a
        // RandomAccessFile.
        boolean lock = false;

        if (file.isDirectory()) {
            return false;
        }

        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            FileChannel channel = raf.getChannel();

            // tryLock returns null when another program holds an overlapping lock; a lock acquired
            // here is released when raf is closed.
            lock = (channel.tryLock() == null);
            raf.close();
        } catch (Throwable ex) {
            // Any failure, such as a read-only file that cannot be opened in rw mode, is reported
            // as not locked.
            lock = false;
        }
        return lock;
    }

    /**
     * Returns the platform path for fileName within the share, or null if its canonical form lies
     * outside the share's canonical root or canonicalization fails.
     */
    private static String getPath(int volumeId, String fileName) {
        String volumePath = getVolume(volumeId).getLocation();
        // The volume location and file name are joined without inserting a separator, so fileName
        // is expected to begin with one.
        String path = PathUtils.toPlatformPath(volumePath + fileName);

        try {
            String root = new File(PathUtils.toPlatformPath(volumePath)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix keeps a sibling such as /data/share2 from passing as a child of
            // /data/share.
            String rootPrefix = (root.endsWith(File.separator) ? root : root + File.separator);

            // For a root of /data/share, a name of /../etc canonicalizes to /etc, which neither
            // equals the root nor starts with /data/share/, so null is returned.
            if (!target.equals(root) && !target.startsWith(rootPrefix)) {
                return null;
            }
        } catch (IOException ex) {
            return null;
        }
        // The returned path is the joined platform path, not the canonical one used for the check.
        return path;
    }


    /**
     * Looks up the share by index from the current service configuration.
     */
    private static ShareItem getVolume(int idx) {
        return ServiceContext.getConfiguration().getShares().getShare(idx);
    }


    /**
     * Appends without checking for an existing entry with the same ID; callers look one up through
     * findCachedFile first.
     */
    private static synchronized void cacheOpenFile(long id, RandomAccessFile file) {
        openFiles.addElement(new OpenFileEntry(id, file, System.currentTimeMillis()));
    }


    /**
     * Removes the entry for id without closing it, and closes and drops every other entry idle for
     * more than a minute.
     */
    private static synchronized void closeCachedFile(long id) {
        final long time = System.currentTimeMillis();

        // Iterating from the end keeps indices of unvisited elements stable when removeElementAt
        // shifts later entries.
        for (int i = openFiles.size() - 1; i >= 0; i--) {
            OpenFileEntry entry = (OpenFileEntry) openFiles.elementAt(i);

            // if file not used for the last minute, also remove them

            if (time - entry.lastAccessTime > 1 * 60 * 1000) {
                // The idle limit is 60,000 ms since the entry's last lookup or its creation.
                openFiles.removeElementAt(i);
                closeQuietly(entry.file);
            } else if (entry.fileId == id) {
                // remove the entry of the given file
                openFiles.removeElementAt(i);
            }
        }
    }

    /**
     * Returns the handle for id and refreshes its access time, or null if none is cached; expired
     * entries are closed and dropped on the way.
     */
    private static synchronized RandomAccessFile findCachedFile(long id) {
        final long time = System.currentTimeMillis();
        RandomAccessFile result = null;

        for (int i = openFiles.size() - 1; i >= 0; i--) {
            OpenFileEntry entry = (OpenFileEntry) openFiles.elementAt(i);

            // if file not used for the last minute, also remove them

            if (time - entry.lastAccessTime > 1 * 60 * 1000) {
                openFiles.removeElementAt(i);
                closeQuietly(entry.file);
                continue;
            }

            // reuse the entry of the given file

            if (entry.fileId == id) {
                // mark as still alive
                entry.lastAccessTime = System.currentTimeMillis();
                // If duplicates exist, the backward loop ends on the lowest-index match, so the
                // earliest added entry is returned.
                result = entry.file;
            }
        }
        return result;
    }

    /**
     * Close failures are ignored so one bad handle cannot stop cache cleanup.
     */
    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException ex) {
        }
    }
}
