package unnamed;

/** A drive that shows one shared drive (item type 14) of a remote device. */
public class SingleDeviceDrive extends EditableDrive {
    private ItemGroup2 depot;

    public SingleDeviceDrive(ShareItem driveRoot, ItemGroup2 depot) {
        super(driveRoot);
        this.depot = depot;
    }

    public ItemGroup2 getDepot() { return depot; }
}
