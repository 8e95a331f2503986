/*
 * Persists a Vector of DiskDataInstruction objects to one file per combination of mode, owner,
 * disk and file id under the cache overhead path. save deletes the old file, serializes the list
 * into a byte array and writes it; load reads the whole file back and deserializes it in the same
 * field order. The layout is an int version, an int count and then each instruction's fields.
 * Failures are printed rather than thrown, so callers see null, a partial list or a deleted file
 * instead of an exception. The synchronized methods lock one instance, and two instances built
 * with the same arguments use the same file.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class DiskDataInstructionStorage {

	private static final String INSTRUCTIONS_DIR = "diskdatainstructions";

	private String filePath = null;
	private long ownerId = 0L;
	private long diskId = 0L;
	private long fileId = 0L;
	
	public static final int MODE_NONE = 0;
	public static final int MODE_PRIMARY = 1;
	public static final int MODE_BACKUP = 2;
	
	private int mode = MODE_PRIMARY;

	/**
	 * Upper bound in bytes; load reports an error and returns null for a larger file.
	 */
	private static final int MAX_FILE_SIZE = 10000000;
	
	/**
	 * First int of every saved file; deserialize rejects any other value, so a change to the field
	 * layout needs a new number here.
	 */
	private static final int STORAGE_VERSION = 123001; 
	
	public DiskDataInstructionStorage(long ownerId, long diskId, long fileId, int mode) {
		
		this.ownerId = ownerId;
		this.diskId = diskId;
		this.fileId = fileId;
		
		// Only MODE_PRIMARY and MODE_BACKUP are taken; MODE_NONE or any other value leaves the
		// default MODE_PRIMARY.
		switch (mode) {
		case MODE_PRIMARY:
			this.mode = mode;
			break;
		case MODE_BACKUP:
			this.mode = mode;
			break;
		default:
			break;
		}
		
		// Builds the cached path once; it depends only on the ids and mode stored above.
		getFilePath();
	}

	private String getFilePath() 
	{
		if (filePath == null)
		{
			// For example mode 1, owner 1000, disk 2000 and file 3000 give
			// ddis_1_1000_2000_3000_.ch3 in the diskdatainstructions directory; putting the mode
			// in the name keeps primary and backup files apart.
			filePath = CacheManager.getOverheadPath() + "/" + INSTRUCTIONS_DIR + "/" + "ddis_" + mode + "_" + ownerId + "_" + diskId + "_" + fileId + "_" + ".ch3";
		}

		return filePath;
	}

	/**
	 * Returns null when the file is missing or empty, or when the size check or read fails; a
	 * parse failure part way through returns the instructions decoded before it.
	 */
	public synchronized Vector load() 
	{
		File file = null;	    
		FileInputStream fis = null;
		DataInputStream dis = null;
		Vector data = null;

		try
		{
			file = new File(getFilePath());

			if (file.exists() == false) {
				return null;
			}

			if (file.length() <= 0) {
				return null;
			}

			int fileSize = (int) file.length();

			if (fileSize > MAX_FILE_SIZE) {
				throw new Exception("Reach maximum file size: " + fileSize);
			}

			if (fileSize <= 0) {
				throw new Exception("Invalid file size: " + fileSize);
			}

			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);

			byte[] dataBytes = new byte[fileSize];
			// readFully reads exactly fileSize bytes or throws, which the catch below turns into a
			// null result.
			dis.readFully(dataBytes);

			data = deserialize(dataBytes);
		}
		catch (Throwable e) 
		{	
			System.out.println("Error in DiskDataInstructionStorage read: " + e);
		}

		if (fis != null)
		{
			try { fis.close(); } catch(Throwable t) {}
		}
		if (dis != null)
		{
			try { dis.close(); } catch(Throwable t) {}
		}

		return data;
	}

	/**
	 * The old file is deleted before anything is written, so a null or empty Vector, or a
	 * serialization failure, leaves no file behind and the next load returns null.
	 */
	public synchronized void save(Vector data)
	{
		FileOutputStream fos = null;

		try
		{
			File file = new File(getFilePath());			
			file.delete();

			byte[] dataBytes = serialize(data);

			if (dataBytes != null)
			{
				// Creates the instructions directory on the first save.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				if (!file.exists())	{
					file.createNewFile();
				}

				fos = new FileOutputStream(file);
				fos.write(dataBytes);
			}
		} 
		catch (Throwable e) 
		{			
			System.out.println("Error in DiskDataInstructionStorage write: " + e);
		} 

		if (fos != null)
		{      
			try {fos.close();} catch(Throwable t) {}
		}
	}

	/**
	 * Returns null for empty input, a wrong version or a non-positive count, since these fail
	 * before the result Vector exists; a failure inside the loop returns the entries already read.
	 */
	private Vector deserialize(byte[] data) 
	{
		if (data == null)
			return null;
		if (data.length <= 0)
			return null;

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		Vector resultVector = null;

		try {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			int storageVersionNumber = dis.readInt();
			
			if (storageVersionNumber != STORAGE_VERSION) {
				throw new Exception("Invalid storageVersionNumber: " + storageVersionNumber);
			}

			int size = dis.readInt();

			// serialize never writes a zero count because it returns null for an empty Vector, so
			// zero here means the file is not in this format.
			if (size <= 0) {
				throw new Exception("Invalid size: " + size);
			}

			DiskDataInstruction instruction = null;
			
			resultVector = new Vector(8, 8);

			// Fields are read in exactly the order serialize writes them; reordering one side
			// without the other misreads every later field.
			for (int i = 0; i < size; i++) {

				long fileId = dis.readLong();
				long diskId = dis.readLong();
				int mode = dis.readInt();
				int[] blockIndexes = readIntArray(dis);
				int[] sectorIndexes = readIntArray(dis);
				int sequence = dis.readInt();
				long lastUpdated = dis.readLong();

				String fileName = dis.readUTF();
				String directoryName = dis.readUTF();
				int status = dis.readInt();
				String drmType = dis.readUTF();
				boolean ready = dis.readBoolean();
				boolean encrypted = dis.readBoolean();
				int state = dis.readInt();

				instruction = new DiskDataInstruction(fileId, diskId, mode, blockIndexes, sectorIndexes, sequence);
				
				instruction.setLastUpdated(lastUpdated);
				instruction.setFileName(fileName);
				instruction.setDirectoryName(directoryName);
				instruction.setStatus(status);
				instruction.setDrmType(drmType);
				instruction.setReady(ready);
				instruction.setEncrypted(encrypted);
				instruction.setState(state);
				
				resultVector.addElement(instruction);
			}
		} catch (Throwable e) {
			System.out.println("Error in DiskDataInstructionStorage deserializeData: " + e);
		}

		if (bais != null)
		{ 
			try { bais.close(); } catch (Throwable t) {}
		}
		if (dis != null) 
		{ 
			try { dis.close(); } catch (Throwable t) {}
		}

		return resultVector;
	}

	/**
	 * Returns null for a null or empty Vector and for any failure while writing, such as an
	 * element that is not a DiskDataInstruction.
	 */
	private byte[] serialize(Vector data) {

		if (data == null)
			return null;
		if (data.size() <= 0)
			return null;

		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] resultData = null;

		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// The version comes first so deserialize can reject the file before reading anything
			// else.
			dos.writeInt(STORAGE_VERSION);
			dos.writeInt(data.size());

			DiskDataInstruction instruction = null;
			
			for (int i = 0; i < data.size(); i++) {
				instruction = (DiskDataInstruction) data.elementAt(i);

				dos.writeLong(instruction.getFileId());
				dos.writeLong(instruction.getDiskId());
				dos.writeInt(instruction.getMode());
				writeIntArray(dos, instruction.getBlockIndexes());
				writeIntArray(dos, instruction.getSectorIndexes());
				dos.writeInt(instruction.getSequence());
				dos.writeLong(instruction.getLastUpdated());

				// writeUTF throws on null, so a name or directory never set is written empty; a
				// null DRM type makes serialize return null and the file stays deleted.
				dos.writeUTF(instruction.getFileName() == null ? "" : instruction.getFileName());
				dos.writeUTF(instruction.getDirectoryName() == null ? "" : instruction.getDirectoryName());
				dos.writeInt(instruction.getStatus());
				dos.writeUTF(instruction.getDrmType());
				dos.writeBoolean(instruction.isReady());
				dos.writeBoolean(instruction.isEncrypted());
				dos.writeInt(instruction.getState());
			}
			
			resultData = baos.toByteArray();

		} catch (Throwable e) {
			System.out.println("Error in DiskDataInstructionStorage serializeData: " + e);	
		}

		if (baos != null) {
			try { baos.close();	} catch (Throwable t) {}
		}
		if (dos != null) { 
			try { dos.close();	} catch (Throwable t) {}
		}
		
		return resultData;
	}

	// A length of -1 marks a null array
	private void writeIntArray(DataOutputStream dos, int[] intArray) throws Exception 
	{
		if (intArray == null) {
			dos.writeInt(-1);
			return;
		}

		// Otherwise the length comes before the values: {1, 2, 3} becomes the four ints 3, 1, 2,
		// 3, which is sixteen bytes.
		dos.writeInt(intArray.length);
		for (int i = 0; i < intArray.length; i++) 
		{
			dos.writeInt(intArray[i]);	
		}
	}

	private int[] readIntArray(DataInputStream dis) throws Exception  
	{
		int size = dis.readInt();

		// Any other negative length makes the array allocation throw, and the catch in deserialize
		// then returns the entries read so far.
		if (size == -1) {
			return null;
		}

		int[] intArray = new int[size];

		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = dis.readInt();
		}

		return intArray;
	}

	/**
	 * Saves two instructions to each of a primary and a backup file with the same ids and loads
	 * both back, so each printed size is 2 when the round trip works.
	 */
	public static void runDemo(String[] args) 
	{
		DiskDataInstructionStorage firstStorage = new DiskDataInstructionStorage(1000, 2000, 3000, MODE_PRIMARY);
		DiskDataInstructionStorage secondStorage = new DiskDataInstructionStorage(1000, 2000, 3000, MODE_BACKUP);

		Vector data = new Vector();

		DiskDataInstruction instruction = null;
		
		instruction = new DiskDataInstruction(1000, 8880001, 8880002, new int[]{1, 2, 3}, new int[] { 2, 3, 4 }, 8880003);
		instruction.setLastUpdated(8880004);
		instruction.setFileName("filetest");
		instruction.setDirectoryName("dirtest");
		instruction.setStatus(8880005);
		instruction.setDrmType("drm");
		instruction.setReady(true);
		instruction.setEncrypted(true);
		instruction.setState(8880006);
		data.addElement(instruction);
		
		instruction = new DiskDataInstruction(1000, 8880011, 8880012, new int[]{1, 2, 3}, new int[] { 2, 3, 4 }, 8880013);
		instruction.setLastUpdated(8880014);
		instruction.setFileName("filetest");
		instruction.setDirectoryName("dirtest");
		instruction.setStatus(8880015);
		instruction.setDrmType("drm");
		instruction.setReady(true);
		instruction.setEncrypted(true);
		instruction.setState(8880016);
		data.addElement(instruction);
		
		firstStorage.save(data);

		data = new Vector();
		
		instruction = new DiskDataInstruction(1000, 8880021, 8880022, new int[]{1, 2, 3}, new int[] { 2, 3, 4 }, 8880023);
		instruction.setLastUpdated(8880024);
		instruction.setFileName("filetest");
		instruction.setDirectoryName("dirtest");
		instruction.setStatus(8880025);
		instruction.setDrmType("drm");
		instruction.setReady(true);
		instruction.setEncrypted(true);
		instruction.setState(8880026);
		data.addElement(instruction);
		
		instruction = new DiskDataInstruction(1000, 8880031, 8880032, new int[]{1, 2, 3}, new int[] { 2, 3, 4 }, 8880033);
		instruction.setLastUpdated(8880034);
		instruction.setFileName("filetest");
		instruction.setDirectoryName("dirtest");
		instruction.setStatus(8880035);
		instruction.setDrmType("drm");
		instruction.setReady(true);
		instruction.setEncrypted(true);
		instruction.setState(8880036);
		data.addElement(instruction);
		
		secondStorage.save(data);

		Vector result1 = firstStorage.load();
		Vector result2 = secondStorage.load();

		// Saving an empty Vector removes both files, because save deletes first and serialize
		// returns null for empty input.
		firstStorage.save(new Vector());
		secondStorage.save(new Vector());

		System.out.println("result1: " + result1.size());
		System.out.println("result2: " + result2.size());
	}
}
