package unnamed;

/**
 * A drive of the current user: a share of the local disk server, named after the shared item it
 * shows, with the letter it is mounted on and the letter the user had for it before
 * (DriveLetterCache). Level 1 marks a drive stale until an update finds it again (3); a new drive
 * starts at 2, when its depot entry is still to be written.
 */
public abstract class EditableDrive implements DriveStatus {
    public static final String SERVER_HOST = "localhost";

    protected ShareItem item;
    private char letter = DiskNameTracker.NO_DRIVE_LETTER;
    private int level = 2;

    protected EditableDrive(ShareItem item) {
        this.item = item;
    }

    public ShareItem getItem() { return item; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public char getLetter() { return letter; }
    public void setLetter(char letter) { this.letter = letter; }

    /** A drive can take a letter while its item is there to be shown. */
    public boolean isAvailable() { return item != null; }

    /** The letter this drive had last time, or NO_DRIVE_LETTER. */
    public char getDriveLetter() {
        return DriveLetterCache.get(item.getId(), isRoot());
    }

    public void setDriveLetter(char letter) {
        if (letter != DiskNameTracker.NO_DRIVE_LETTER)
            DriveLetterCache.put(letter, item.getId(), isRoot());
    }

    /** True when the drive shows the item itself rather than folders below it. */
    protected boolean isRoot() { return true; }

    /** The share name: the item's safe name and id, unique among the drives. */
    public String getFileName() {
        return item.getSafeName() + "_" + item.getId();
    }

    public String getName() { return getFileName(); }

    public String getPath() { return "\\\\" + SERVER_HOST + "\\" + getFileName(); }
}
