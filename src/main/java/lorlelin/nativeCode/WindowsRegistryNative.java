package lorlelin.nativeCode;

import unnamed.StringUtil;
import unnamed.ThreadUtil;

public class WindowsRegistryNative
{
  public static   boolean ignoreErrors          = true;
  public static   boolean forceRename           = false;
  
  private static  boolean registryLibLoaded     = false;
  private static  boolean xpOrLater             = true;
  private static  boolean versionChecked        = false;    // Only need to run getProperties() once.
  
  public static native void setAutoStart(String key, String value);
  public static native void deleteAutoStart(String key);
  
  public static native void deleteRegistryEntry(String key, String entry);

  /* Native methods */
  public static native String getRegistryString(
      String path,
      String name,
      String defaultValue);

  public static native void setRegistryString(
      String path,
      String name,
      String value);

  public static native String getRegistryStringMachine(
      String path,
      String name,
      String defaultValue);

  public static native void setRegistryStringMachine(
      String path,
      String name,
      String value);

  public static native int getRegistryInt(
      String path,
      String name,
      int defaultValue);

  public static native void setRegistryInt(
      String path,
      String name,
      int value);

  public static native byte[] getRegistryBinary(
      String path,
      String name,
      byte defaultValue[]);

  public static native void setRegistryBinary(
      String path,
      String name,
      byte value[]);

  /**
   *  Load the RegistryDll library if needed.
   *  Synchronized so that only one thread can load the library at a time.
   */
  public synchronized static boolean loadLibrary()
  {
    String            libraryName     = "RegistryDll";
    
    if (registryLibLoaded)
      return true;

    try
    {
      System.loadLibrary(libraryName);
      registryLibLoaded = true;
      return true;
    }
    catch (Throwable exc)
    {  
      System.out.println("ERROR: failed to load library " + libraryName);
    }
    return false;
  }
  
  /**
   * Builds a null-terminated UTF-16 little-endian byte array: low byte first, then high byte, then
   * two zero bytes. For "AB" the result is 6 bytes: 0x41,0x00,0x42,0x00,0x00,0x00. An empty string
   * gives just the two-byte terminator.
   */
  private static byte[] toWideBytes(String name)
  {
    int         strLength = name.length();
    byte        out[];
    
    out = new byte[(strLength * 2) + 2];
    
    // Convert to wide string. (by hand)
    for (int ii = 0;  ii < strLength;  ++ii)
    {
      out[ii * 2]       = (byte) (name.charAt(ii) &  0x00ff);
      // Shifting a char right by 8 keeps only its high byte, since a char is 16-bit and unsigned.
      out[(ii * 2) + 1] = (byte) (name.charAt(ii) >> 8);
    }
    // Append NULL to terminate the wide string.
    out[strLength * 2]       = 0;
    out[(strLength * 2) + 1] = 0;
    
    return out;
  }
  
  /**
   * Compares two byte arrays by content; two nulls count as equal, a single null does not. Logs
   * the reason for each outcome.
   */
  public static boolean bytesEqual(byte in1[], byte in2[])
  {
    int iter;
    
    // Check for case where both are null.
    if ((in1 == null)  &&  (in2 == null))
    {
      System.out.println("Equal: Both null");
      return true;
    }

    // Check for case where only 1 is null.
    if ((in1 == null)  ||  (in2 == null))
    {
      System.out.println("Not Equal: only 1 is null");
      return false;
    }

    // Check for case where not same length.
    if (in1.length != in2.length)
    {
      System.out.println("Not Equal: different lengths");
      return false;
    }
    
    // Check for case where any byte is different.
    for (iter = 0;  iter < in1.length;  ++iter)
    {
      if (in1[iter] != in2[iter])
      {
        System.out.println("Not Equal: different data");
        return false;
      }
    }
    
    System.out.println("Equal: same data");
    return true;
  }
  
  public static String getLogonUserName(String defaultValue)
  {
    return WindowsRegistryNative.getRegistryString(
        "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\",
        "Logon User Name",
        defaultValue);
  }
  
    /**
   *  Rename a mounted drive such that it appears to be a local drive.
   */
  public static boolean renameMountedDrive(char drive, String subKey, String newName)
  {
    String        path            = "";
    long          timeStart;
    boolean       timedOut        = false;
    int           versionLast;
    boolean       doModify        = true;
    boolean       versionMatch    = true;
    boolean       binaryMatchA    = true,
                  binaryMatchB    = true;
    
    // Major OS version 5 or later is treated as XP.
    if (!versionChecked)
    {
      versionChecked = true;
      String versionStr = System.getProperties().getProperty("os.version");
      // Takes the major version from text before the first dot, e.g. "5.1" gives 5. If the
      // property has no dot, indexOf returns -1 and substring throws.
      int versionNum = Integer.parseInt(versionStr.substring(0, versionStr.indexOf(".")));
      xpOrLater = (versionNum >= 5);
    }
    
    // The value read here is not used.
    WindowsRegistryNative.getRegistryString("Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\MountPoints2\\C\\", "BaseClass", "");
    
    if (xpOrLater)
    {
      System.out.println("Mounting for XP");
      
      // Mangle the driver name a bit per what the Window's convention
      // seems to be.
      subKey = StringUtil.replaceAll(subKey, "\\", "#");
      path      = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\MountPoints2\\" + subKey + "\\";

      String key       = "BaseClass";
      String valueName = "";
      String defaultValue = "";
    
      timeStart = System.currentTimeMillis();
      // Polls every 100 ms for up to 30 seconds until BaseClass is nonempty. On timeout the label
      // is still written below and the method still returns true.
      while (true)
      {
        long elapsed = System.currentTimeMillis() - timeStart;
        if (elapsed > 30000)
        {
          System.out.println("Mount renaming: Timeout on waiting for nonempty BaseClass");
          break;
        }
        
        valueName = WindowsRegistryNative.getRegistryString(path, key, defaultValue);
        // Relies on the native getter returning a non-null string; a null here would throw.
        if (valueName.length() <= 0)
        {
          ThreadUtil.sleep(100);
        }
        else
        {
          System.out.println("Mount renaming: found nonempty BaseClass of " + valueName +
              " after " + elapsed);
          break;
        }
      }
      
      WindowsRegistryNative.setRegistryString(path,  "_LabelFromReg",  newName);
    }
    else
    {
      System.out.println("Mounting for NON-xp: '" + newName + "', " + drive);
      
      // When you insert a mounted drive, some time is spent populating
      // the registry values at: MountPoint/drive/_LabelFromDesktopIni.
      // That has to be done BEFORE this registry key is created to
      // override the name.  So, wait until the driver is done being
      // setup BEFORE this registry key can be created.
      path  = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\MountPoints\\"
        + drive + "\\" + "_LabelFromDesktopINI\\";
      String valueName = "Version";
      
      timeStart = System.currentTimeMillis();
      // Polls every 500 ms for up to two minutes. -10 is the sentinel default meaning the Version
      // value does not exist yet.
      while (true)
      {
        // Wait up to 2 mins for the drive to be created.
        if ((System.currentTimeMillis() - timeStart) > (2 * 60 * 1000))
        {
          System.out.println("Timed out waiting for drive creation to finish before doing rename of " + drive);
          timedOut = true;
          break;
        }
        
        // Once the version number appears, the drive is finished
        // being created and initialized.
        versionLast = WindowsRegistryNative.getRegistryInt(path, valueName, -10);
        System.out.println("Got mounted drive version number for " + path + " of " + versionLast);
        if (versionLast != -10)
        {
          break;
        }
        
        // Take a quick snooze before checking again.
        ThreadUtil.sleep(500);
      }
 
      // This is the only path that returns false; every other path returns true whatever the
      // verify loop found.
      if (timedOut)
        return false;

      doModify        = true;                                             // Always need to modify registry on first pass.
      versionLast     = -10;
      byte[] driveName      = toWideBytes(newName);        // Used as key's binary.

      // Always runs all 15 passes of about one second each, even after a successful check; a
      // failed check only rewrites on the next pass.
      for (int ii = 0;  ii < 15;  ++ii)
      {
        if (doModify)
        {
          // Assign the label to the drive mount point.
          path  = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\MountPoints\\"
                    + drive + "\\" + "_LabelFromReg" + "\\";
          WindowsRegistryNative.setRegistryBinary(path, "Cache", driveName);
    
          // Increment version for the drive alias.
          valueName = "Version";
          int versionOld = WindowsRegistryNative.getRegistryInt(path, valueName, -1);
          // A missing or non-positive version (read as -1 or 0) restarts at 3; otherwise the
          // stored version is incremented, e.g. 7 becomes 8.
          if (versionOld < 1)
            versionLast = 3;
          else
            versionLast = versionOld + 1;
        
          WindowsRegistryNative.setRegistryInt(path, valueName, versionLast);
          WindowsRegistryNative.setRegistryInt(path, "LastUpdate", 5000);
          doModify = false;
                      
          System.out.println("Modifying registry for rename of drive " + drive);
        }
        
        // Check the drive alias's version number to ensure we got the key
        // listed at the correct time.
        ThreadUtil.sleep(1000);
        int version = WindowsRegistryNative.getRegistryInt(path, "Version", -1);
        versionMatch = (version == versionLast);
        
        // See if everything worked.
        byte infoData[] = WindowsRegistryNative.getRegistryBinary(path, "Cache", null);
        // Only the first two bytes, the first wide character of the label, are compared. An empty
        // newName gives driveName of length 2, so indexes 0 and 1 are the terminator.
        binaryMatchA        = ((infoData != null)  &&  (infoData[0] == driveName[0]));
        binaryMatchB        = ((infoData != null)  &&  (infoData[1] == driveName[1]));
        
        // Just retry the entire process.  Ie, cause the registry data
        // to be removed and recreated.
        if (!versionMatch  ||  !binaryMatchA  ||  !binaryMatchB)
        {
          doModify = true;
          System.out.println("ERROR: WindowsRegistryNative Bad version for drive: " + drive + ", " + newName + " expected: " + versionLast + " actual: " + version);
          // Indexing driveName[2] and [3] throws ArrayIndexOutOfBoundsException when newName is
          // empty, since its array is then only 2 bytes.
          System.out.println("Expected Binary: " + driveName[0] + ", " + driveName[1] + ", " + driveName[2] + ", " + driveName[3]);
          if (infoData == null)
          {
            System.out.println("Actual   Binary: null");
          }
          else
          {
            // Also throws if the stored binary is shorter than 4 bytes.
            System.out.println("Actual   Binary: " + infoData[0] + ", " + infoData[1] + ", " + infoData[2] + ", " + infoData[3]);
          }
        }
      }
    }
    
    return true;
  }
  
  /**
   * Loads the native library before calling a native method; without it the call would throw
   * UnsatisfiedLinkError.
   */
  public static void printInstallFlow(String args[])
  {
    loadLibrary();
  
    String val = getRegistryStringMachine("software\\senvid\\", "installFlow", "Normal");
    System.out.println("Got: " + val);
  }
}
