package unnamed;

/**
 * Tells whether a shared folder lies inside the location of another shared item.
 */
public class FolderParentLookup
{
	/**
	 * True when the folder's location is below the item's location; locations compare without
	 * case and with either separator.
	 */
	public static boolean isRelated(ShareItem folder, ShareItem item)
	{
		String folderPath = normalize(folder.getLocation());
		String itemPath = normalize(item.getLocation());
		if (folderPath == null || itemPath == null || folderPath.equals(itemPath))
		{
			return false;
		}
		return folderPath.startsWith(itemPath.endsWith("/") ? itemPath : itemPath + "/");
	}

	private static String normalize(String path)
	{
		return path == null ? null : path.replace('\\', '/').toLowerCase();
	}
}
