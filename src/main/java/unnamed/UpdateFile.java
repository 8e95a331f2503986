package unnamed;

/**
 * One file of a version update, as the update servlet describes it: type 0 replaces a file;
 * destType 0 puts it under the install directory, in destDir when that is given.
 */
public class UpdateFile
{
	public int type;
	public String fileName;
	public String baseUrl;
	public int destType;
	public String destDir;
	public int size;
	public int hash = UpdateDownloader.NO_HASH;
}
