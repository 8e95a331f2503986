/*
 * Holds one instruction keyed by a file id and a disk id. Its mode, block and sector index arrays
 * and sequence are fixed when it is built, and the rest of its metadata is set afterwards through
 * setters. DiskDataInstructionStorage writes and reads every one of these fields, and
 * DiskInstructionTable matches instructions by the two ids.
 */
package unnamed;

public class DiskDataInstruction {

	private long fileId = -1L;	
	private long diskId = -1L;
	private int mode = -1;
	private int[] blockIndexes = null;
	private int[] sectorIndexes = null;
	private int sequence;

	/**
	 * Long.MIN_VALUE here and Integer.MIN_VALUE for status are the values kept until the setters
	 * run, and the storage writes them unchanged.
	 */
	private long lastUpdated = Long.MIN_VALUE;

	private String fileName = null;
	private String directoryName = null;
	private int status = Integer.MIN_VALUE;
	/**
	 * Starts as an empty string rather than null because the storage passes it straight to
	 * writeUTF, which needs a non-null string.
	 */
	private String drmType = "";
	private boolean ready = false;
	private boolean encrypted = false;

	public final static int MODE_DEFAULT = 0;

	public final static int STATUS_ACTIVE = 100;
	public final static int STATUS_PENDING = 201;
	public final static int STATUS_DONE = 202;

	private int state = 0;

	/**
	 * The two arrays are kept by reference, so later changes the caller makes to them show through
	 * the getters and in the next save.
	 */
	public DiskDataInstruction(long fileId, long diskId, int mode, int[] blockIndexes, int[] sectorIndexes, int sequence) {
		this.fileId = fileId;
		this.diskId = diskId;
		this.mode = mode;
		this.blockIndexes = blockIndexes;	        
		this.sectorIndexes = sectorIndexes;		
		this.sequence = sequence;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Only ready and encrypted are read and written under the object's lock; the other accessors
	 * take no lock.
	 */
	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized boolean isEncrypted() {
		return encrypted;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	public synchronized void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public long getFileId() {
		return fileId;
	}

	public long getDiskId() {
		return diskId;
	}

	public int getMode() {
		return mode;
	}

	public int[] getBlockIndexes() {
		return blockIndexes;
	}
	
	public int[] getSectorIndexes() {
		return sectorIndexes;
	}

	public int getSequence() {
		return sequence;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDrmType() {
		return drmType;		
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}
}
