package unnamed;

/**
 * The home window's panel of the current user's own shared items (the sharing tab): shows an
 * item again after its drive was mounted or unmounted.
 */
public interface SharedPanelBase {
	public void showItem(ShareItem item);
}
