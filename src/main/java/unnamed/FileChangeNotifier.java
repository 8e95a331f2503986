/*
 * Turns local file-system changes into change notifications for the disk device contexts that
 * expose the affected folder. Each public method passes an action code to dispatchChange. That
 * method asks the host's ShareTable for the entries covering the folder and makes the path
 * relative to each entry's base. It then looks up the entry's context in the shared registry by
 * device name and calls one notify helper on that context's change handler. A shared instance is
 * created on demand by getInstance.
 */
package unnamed;

import com.starla.server.filesys.DiskDeviceContext;
import com.starla.smb.server.notify.NotifyChangeHandler;

import java.io.File;
import java.util.Vector;

public class FileChangeNotifier
{
    /**
     * Callers register contexts here through getContextRegistry; a match whose device has no
     * registered context is skipped.
     */
    private DiskContextRegistry     contextRegistry         = null;

    private static final int        ACTION_ADDED            = 1;
    private static final int        ACTION_REMOVED          = 2;
    private static final int        ACTION_RENAMED          = 3;
    private static final int        ACTION_MODIFIED         = 4;
    private static final int        ACTION_ATTRIBUTES       = 5;

    private static FileChangeNotifier instance = null;

    public static FileChangeNotifier getInstance()
    {
        if (instance == null)
            instance = new FileChangeNotifier();
        return instance;
    }

    public FileChangeNotifier()
    {
        contextRegistry = new DiskContextRegistry();
    }

    public DiskContextRegistry getContextRegistry()
    {
        return this.contextRegistry;
    }

    public void addFile(AppDiskDataManager host, String path, String filename)
    {
        dispatchChange(ACTION_ADDED, host, path, filename);
    }

    /**
     * Sends the action code that the dispatch switch routes to notifyDirectoryAdded, with no file
     * name, so the path itself names the directory.
     */
    public void addDirectory(AppDiskDataManager host, String path)
    {
        dispatchChange(ACTION_REMOVED, host, path, null);
    }

    /**
     * Routes through the switch to notifyRenamed, which refreshes the containing folder's listing.
     */
    public void removeFile(AppDiskDataManager host, String path, String filename)
    {
        dispatchChange(ACTION_RENAMED, host, path, filename);
    }

    /**
     * Routes through the switch to notifyModified, which reports attribute, size and time changes
     * for the file.
     */
    public void renameFile(AppDiskDataManager host, String path, String filename)
    {
        dispatchChange(ACTION_MODIFIED, host, path, filename);
    }

    /**
     * Each array holds the folder at index 0 and the file name at index 1; the old location is
     * reported before the new one, both as attribute updates.
     */
    public void renameFiles(AppDiskDataManager host, String[] oldPathAndFileName, String[] newPathAndFileName)
    {
        dispatchChange(ACTION_ATTRIBUTES, host, oldPathAndFileName[0], oldPathAndFileName[1]);
        dispatchChange(ACTION_ATTRIBUTES, host, newPathAndFileName[0], newPathAndFileName[1]);
    }

    /**
     * Null host or path makes this a no-op; the host must be a AppDiskDataManager whose disk interface
     * is a ShareTable, or the casts throw.
     */
    private void dispatchChange(int actionType, AppDiskDataManager host, String path, String filename)
    {
        if (host == null)
            return;
        if (path == null)
            return;

        String fullPath = path;
        if (filename != null)
            fullPath = fullPath + File.separatorChar + filename;
        // The full path is built only for this test, and File.isDirectory returns false for a path
        // that no longer exists.
        boolean isDirectory = new File(fullPath).isDirectory();
        String relativePath = null;
        AppDiskDataManager deviceHandle = null;
        ShareTable shareTable;
        deviceHandle = host;
        shareTable = ((ShareTable) deviceHandle.getDiskInterface());
        Vector matches = shareTable.findMatchingEntries(path);
        SearchResult match;
        String deviceName;
        for (int i = 0; i < matches.size(); i++)
        {
            match = (SearchResult) matches.elementAt(i);
            relativePath = relativePath(match.getBasePath(), path);
            if (match.getPrefix() != null && match.getPrefix() != "")
            {
                // A share prefix goes in front behind a backslash, e.g. prefix Docs and relative
                // path \a become \Docs\a.
                relativePath = "\\" + match.getPrefix() + relativePath;
            }
            if (relativePath == null)
                continue;
            deviceName = match.getDeviceName();
            DiskDeviceContext context = contextRegistry.findByDeviceName(deviceName);
            if (context == null)
                continue;
            switch (actionType)
            {
                case ACTION_ADDED:
                    notifyFileAdded(context, relativePath, filename, isDirectory);
                    break;
                case ACTION_REMOVED:
                    notifyDirectoryAdded(context, relativePath, isDirectory);
                    break;
                case ACTION_RENAMED:
                    notifyRenamed(context, relativePath, filename, isDirectory);
                    break;
                case ACTION_MODIFIED:
                    notifyModified(context, relativePath, filename, isDirectory);
                    break;
                case ACTION_ATTRIBUTES:
                    notifyAttributesUpdated(context, relativePath, filename, isDirectory);
                    break;
            }
        }
    }

    /**
     * Both paths have slashes mapped to backslashes, then the base must be a case-insensitive
     * prefix of the full path or null is returned. Example: base C:/share with full
     * C:\share\docs\a gives \docs\a. A full path equal to the base, or the base plus one
     * backslash, gives the empty string.
     */
    private String relativePath(String basePath, String fullPath)
    {
        String normalizedBasePath = normalizePath(basePath, '\\');
        String normalizedFullPath = normalizePath(fullPath, '\\');
        if (!normalizedFullPath.toLowerCase().startsWith(normalizedBasePath.toLowerCase()))
            return null;

        String relativePath = normalizedFullPath.substring(normalizedBasePath.length(), normalizedFullPath.length());
        if (relativePath.equalsIgnoreCase("\\"))
            relativePath = "";
        return relativePath;
    }

    /**
     * Cuts the path at its last backslash: \docs\a gives \docs, while \docs or a path without any
     * backslash gives the empty string. A result that is a single backslash is also turned into
     * the empty string.
     */
    private String parentPath(String path)
    {
        String retval = path;
        int lastOffset = -1;
        int offset = 0;

        while ((offset = path.indexOf("\\", offset)) != -1)
        {
            lastOffset = offset;
            offset++;
        }
        if (lastOffset == -1)
            retval = "";
        else retval = path.substring(0, lastOffset);

        if (retval.equalsIgnoreCase("\\"))
            retval = "";
        return retval;
    }

    /**
     * With a file name, the folder listing and the file's attributes are reported. Without one,
     * the path is the item itself, so its parent's listing and its own attributes are reported.
     * Each notify helper returns quietly when the context has no change handler.
     */
    private void notifyAttributesUpdated(DiskDeviceContext context, String path, String filename, boolean isDirectory)
    {
        NotifyChangeHandler handler = context.getChangeHandler();
        if (handler == null)
            return;
        if (filename != null)
        {
            handler.notifyDirectoryChanged(3, path);
            // A backslash is added only when the folder lacks a trailing one: \docs and a.txt give
            // \docs\a.txt, and an empty root path gives \a.txt.
            handler.notifyAttributesChanged(path + (path.endsWith("\\") ? "" : "\\") + filename, isDirectory);
        }
        else
        {
            handler.notifyDirectoryChanged(3, parentPath(path));
            handler.notifyAttributesChanged(path, isDirectory);
        }
    }

    private void notifyModified(DiskDeviceContext context, String path, String filename, boolean isDirectory)
    {
        NotifyChangeHandler handler = context.getChangeHandler();
        if (handler == null)
            return;
        // The folder listing is reported even without a file name; the per-file attribute, size
        // and time events follow only when one is given.
        handler.notifyDirectoryChanged(3, path);
        if (filename != null)
        {
            String fullPath = path + (path.endsWith("\\") ? "" : "\\") + filename;
            handler.notifyAttributesChanged(fullPath, isDirectory);
            handler.notifyFileSizeChanged(fullPath);
            handler.notifyLastAccessTimeChanged(fullPath, isDirectory);
            handler.notifyLastWriteTimeChanged(fullPath, isDirectory);
        }
    }

    private void notifyRenamed(DiskDeviceContext context, String path, String filename, boolean isDirectory)
    {
        NotifyChangeHandler handler = context.getChangeHandler();
        if (handler == null)
            return;
        if (filename != null)
        {
            // A file refreshes only its folder; a directory refreshes its parent's listing and its
            // own.
            handler.notifyDirectoryChanged(3, path);
        }
        else
        {
            handler.notifyDirectoryChanged(3, parentPath(path));
            handler.notifyDirectoryChanged(3, path);
        }
    }

    private void notifyDirectoryAdded(DiskDeviceContext context, String path, boolean isDirectory)
    {
        NotifyChangeHandler handler = context.getChangeHandler();
        if (handler == null)
            return;
        handler.notifyDirectoryChanged(3, parentPath(path));
        handler.notifyDirectoryChanged(3, path);
    }

    private void notifyFileAdded(DiskDeviceContext context, String path, String filename, boolean isDirectory)
    {
        NotifyChangeHandler handler = context.getChangeHandler();
        if (handler == null)
            return;
        handler.notifyDirectoryChanged(3, path);
        if (filename != null)
        {
            String fullPath = path + (path.endsWith("\\") ? "" : "\\") + filename;
            // The new item is reported through file-change and directory-change calls, then
            // attribute, size and time calls, all on the same full path.
            handler.notifyFileChanged(1, fullPath);
            handler.notifyFileChanged(3, fullPath);
            handler.notifyDirectoryChanged(1, fullPath);
            handler.notifyAttributesChanged(fullPath, isDirectory);
            handler.notifyFileSizeChanged(fullPath);
            handler.notifyLastAccessTimeChanged(fullPath, isDirectory);
            handler.notifyLastWriteTimeChanged(fullPath, isDirectory);
        }
    }

    /**
     * Maps both slash kinds to the given separator and copies every other character, so paths
     * written either way compare equal afterwards.
     */
    private String normalizePath(String path, char separator)
    {
        StringBuffer buf = new StringBuffer();
        int index = 0;
        char ch = 0;
        while (index < path.length())
        {
            ch = path.charAt(index++);
            if (ch == '\\' || ch == '/')
                buf.append(separator);
            else
                buf.append(ch);
        }
        return buf.toString();
    }
}
