package unnamed;

/** A drive that shows a collection folder, with its sub-folders, of a remote device. */
public class FileDrive extends EditableDrive {
    public FileDrive(ShareItem folder) {
        super(folder);
    }
}
