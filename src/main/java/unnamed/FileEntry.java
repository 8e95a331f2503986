package unnamed;

import java.io.Serializable;

/*
 * System Object used to store a file entry
 */
public class FileEntry implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized entries readable after compatible
     * changes.
     */
    public static final long serialVersionUID = -2203225229121307641L;
	
	public String name = null;
	public String location = null;
	/**
	 * -1 in the numeric fields and null in the others mean not set.
	 */
	public long firstId = -1;
	public long lastId = -1;
	public int itemCount = -1;
	public long totalBytes = -1;
    public long[] ids = null;
}
