package unnamed;

/**
 * The home window's panel of the items that others own and share with the user (the "their
 * stuff" tab): shows an item again after its drive was mounted or unmounted.
 */
public interface OwnedPanelBase {
	public void showItem(ShareItem item);
}
