package unnamed;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Checks the disk by creating, writing, reading back and deleting a file in a new randomly
 * numbered directory. Failure codes are 1201 to 1204, and 3202 means success.
 */
public class DiskHealthChecker implements HealthChecker
{
  private int checkerId = -1;

  private static final String TEMP_DIR_PREFIX  = "C:/DiskVerifier_";
  private static final String TEST_FILE_PREFIX = "TestFile_";
  private static final String TEST_PAYLOAD     = "TEST_MESSAGE_1234567890_TEST_MESSAGE_abcdefg_TEST_MESSAGE";
  private static final int    PAYLOAD_COUNT    = 10; 
  
  public void setCheckerId(int id) 
  {
    this.checkerId = id;
  }
  
  public int getCheckerId() 
  {
    return this.checkerId;
  }

  public void release()
  {
  }
 
  
  public EventInfo check() 
  {
    return runDiskTest();
  }

  private EventInfo runDiskTest()
  {
    // The random suffix makes a clash between concurrent runs or leftover directories unlikely.
    // Its range is 0 to Integer.MAX_VALUE - 1.
    int fileIndex = (int)(Math.random() * Integer.MAX_VALUE);
    File testFile = new File(TEMP_DIR_PREFIX + fileIndex, TEST_FILE_PREFIX + fileIndex + ".txt");
    File dir = new File(TEMP_DIR_PREFIX + fileIndex);
    
    // Removes any leftovers first, so mkdirs does not fail just because the directory already
    // exists.
    cleanup(dir, testFile);
    
    if(dir.mkdirs() == false) {
      cleanup(dir, testFile);
      return new EventInfo(1201, System.currentTimeMillis(), "Unable to create directory");
    }
  
    boolean created = false;
    
    try {
      created = testFile.createNewFile();
    } catch(Throwable ex) {
      created = false;
    }
    
    if(created == false) {
      cleanup(dir, testFile);
      return new EventInfo(1202, System.currentTimeMillis(), "Unable to create file");
    }

    if(writeTestData(testFile) == false) {
      cleanup(dir, testFile);
      return new EventInfo(1203, System.currentTimeMillis(), "Unable to write to file");
    }
 
    if(verifyTestData(testFile) == false) {
      cleanup(dir, testFile);
      return new EventInfo(1204, System.currentTimeMillis(), "Unable to read file");
    }
    
    cleanup(dir, testFile);
    
    return new EventInfo(3202, System.currentTimeMillis(), "Disk access is OK.");
  }

  private boolean writeTestData(File f)
  {
    RandomAccessFile db = null;
    
    try {
      db = new RandomAccessFile(f, "rw");
      
      for(int i = 0; i < PAYLOAD_COUNT; ++i) {
        // Writes ten records; for i = 3 the record is "3:-->" followed by the payload, stored with
        // writeUTF's 2-byte length prefix.
        db.writeUTF(i + ":" + "-" + "->" + TEST_PAYLOAD);
      }

      db.close();
      
    } catch(Throwable ex) {
      return false;
    }
    
    return true;
  }
  
  
  private boolean verifyTestData(File f)
  {
    RandomAccessFile db = null;
    boolean verified = false;

    try {
      db = new RandomAccessFile(f, "rw");
      
      for(int i = 0; i < PAYLOAD_COUNT; ++i) {
        // Stops at the first mismatch; a short file makes readUTF throw, which gives false.
        verified = db.readUTF().equals(i + ":" + "-" + "->" + TEST_PAYLOAD);
        if(verified == false) {
          break;
        }
      }

      db.close();
      
    } catch(Throwable ex) {
      return false;
    }

    return verified;
  }
  
  /**
   * The file is deleted before the directory, because File.delete cannot remove a directory that
   * is not empty.
   */
  private void cleanup(File dir, File testFile)
  {
    testFile.delete();
    dir.delete();
  }
  
  public static void main(String[] args)
  {
    DiskHealthChecker c = new DiskHealthChecker();
    System.out.println("v.: " + c.runDiskTest().getDescription());
  }
}
