package lorlelin.nativeCode;

import java.awt.Component;

import unnamed.ThreadUtil;

/**
 * This class defines the interface to a couple of windows-specific
 * features, as implemented by native methods (i.e., functions implemented
 * directly in C/C++).
 **/
public class WindowsUtil {

  private static boolean libraryLoaded = false;

  /**
   *  Load the WindowsUtil library if needed.
   */
  public static synchronized boolean loadLibrary()
  {
    String            libraryName     = "WindowsUtil";

    if (libraryLoaded)
      return true;

    try
    {
      System.loadLibrary(libraryName);
      libraryLoaded = true;
      return true;
    }
    catch (Throwable exc)
    {
      System.out.println("ERROR: failed to load library " + libraryName);
    }
    return false;
  }

public static native int getProcessID(String user);

/**
* @param drive the letter of remote drive to create mount point for and rename
* @param newName the name to give the drive
* @param info the network path to mount
*/
public static boolean mountAndRenameDrive(char drive, String newName, String info)
{
  boolean         mountedSuccess        = false;
  int             mountAttempts         = 8;

  for (int ii = 0;  ii < mountAttempts;  ++ii)  
  {
    System.out.println("Mounting Drive (start  iter=" + ii + "): " + drive + ", " + info);
    mountedSuccess = mountLabeledDrive(drive, info);
    System.out.println("Mounting Drive (finish iter=" + ii + "): " + drive + ", " + info + (mountedSuccess ? " Success" : " Failure"));

    if (mountedSuccess)
      break;
    // The sleep follows only a failed attempt; a success breaks out first.
    ThreadUtil.sleep(1000);
  }
  if (!mountedSuccess)
  {
	  System.out.println("Mounting Drive: Aborting after " + mountAttempts + " failures.");
    return false;
  }
    
  System.out.println("Started renaming drive " + drive + " to have name '" + newName + "'");

  // The return value of renameMountedDrive is ignored, so a rename timeout still yields true here
  // once the mount succeeded.
  WindowsRegistryNative.renameMountedDrive(drive, info, newName);

  System.out.println("Finished renaming drive " + drive + " to have name '" + newName + "'");

  // Short pause before notifying Explorer.
  ThreadUtil.sleep(100);

  // Let Explorer pick up the drive change.
  notifyDriveUpdate(drive);
  
  return true;
}

/*
 *  Mount the drive described by info.
 */
public static boolean mountLabeledDrive(char drive, String info)
{
  return mountDrive(drive, info);
}

public static boolean detachDrive(char driveLetter)
{
    return unmountDrive(driveLetter);
}

  /**
   * Connects to the specified pipe, waiting at most timeoutMS milliseconds.
   * The return value is an integer handle identifying the pipe.
   **/
  public static native int connectPipe (String pipeName, int timeoutMS);

  /**
   * Creates the specified pipe, waiting at most timeoutMS milliseconds.
   * The return value is an integer handle identifying the pipe.
   **/
  public static native int makePipe (String pipeName, int timeoutMS);

  /**
   * Sets the volume label for the specified drive.
   *
   **/
  public static native boolean setVolumeLabel (String drive, String label);
  
  private static native String  getFolder (String parentWindow, String title);
  private static native String getSaveFilename (String parentWindow, String title, String filter,
                                                int initialIndex, String defaultFilename,
                                                String defaultFileExt);

  /**
   * Tells Explorer that the specified drive has been changed.
   *
   **/
  public static native boolean notifyDriveUpdate(char driveLetter);

  public static native String getComputerName();
  public static native String getWorkgroupName();

  public static native boolean fadeWindow (java.awt.Component window, String color);

  /**
   * Specifies that the underlying window should have the shape of the image specified in filename.
   *
   **/
  public static native boolean shapeWindow (java.awt.Component window, String filename);

  // Routines for checking OS type, ie windows or non, windows with ICS running or not.
  public static final int OS_NOT_WINDOWS      = 0;
  public static final int OS_ICS_ACTIVE       = 1;
  public static final int OS_NO_ICS           = 2;
  /**
   * Returns OS_NOT_WINDOWS, OS_ICS_ACTIVE or OS_NO_ICS. Any os.name containing "win" in any case
   * counts as Windows.
   */
  public static int getOsType()
  {
    int       osType = OS_NOT_WINDOWS;
    String    osName = System.getProperty("os.name");
    
    boolean   isWindows = (osName.toUpperCase().indexOf("Win".toUpperCase()) != -1);
    // The "2000" test is case-sensitive and only matters when isWindows is true.
    boolean   isWindows2000 = (osName.indexOf("2000")  != -1);
    
    if (isWindows)
    {
      if (isWindows2000)
      {
        // The default "notfound" marks an absent value; any value present, even an empty one, is
        // read as ICS active.
        String icsInfo = WindowsRegistryNative.getRegistryStringMachine("SYSTEM\\CurrentControlSet\\Services\\SharedAccess\\Parameters\\", "SharedPrivateLan", "notfound");
        if (icsInfo.equals("notfound"))
          osType = OS_NO_ICS;
        else
          osType = OS_ICS_ACTIVE;
      }
      else
      {
        // Needs the WindowsUtil native library loaded, or this native call throws
        // UnsatisfiedLinkError.
        if (WindowsUtil.isICSBeingUsedOnAnyPort())
          osType = OS_ICS_ACTIVE;
        else
          osType = OS_NO_ICS;
      }
    }
    
    return osType;
  }
  
  public static native boolean isICSBeingUsedOnAnyPort();
  public static native boolean userHasFirewallEnabled();
  public static native boolean lorlelinPortExists();
  public static native boolean lorlelinPortOpen();

  /**
   * Sets the underlying window's always-on-top state. Returns true if
   * this operation succeeded; returns false otherwise.
   *
   **/
  public static native boolean setAlwaysOnTop (java.awt.Component window,
                                               String windowTitle, boolean setting);

  /**
   * Determines whether the currently active window is on the current
   * or a different desktop.
   *
   **/
  public static native boolean isActiveWindowOnOtherDesktop();

  public static native boolean isDriveUsed (char driveLetter);
  public static native boolean isVirtualDrive (char driveLetter);
  public static native boolean isDriveFixed (char driveLetter);
  public static native boolean mountDrive (char driveLetter, String networkPath);
  public static native boolean mountAuthenticatedDrive (char driveLetter, String username, String password, String netpath);
  public static native boolean unmountDrive (char drive);
  public static native boolean unmountDriveByName (String drive);

  /**
   * Returns the size, in bytes, of the specified drive (e.g., 'h').
   *
   **/
  public static native long getTotalDiskSize (char driveLetter);

  /**
   * Returns the number of free bytes on the specified drive (e.g., 'h').
   *
   **/
  public static native long getFreeDiskSize (char driveLetter);

  private static native boolean executeSystem2 (String cwd, String command, String arg);
  private static native boolean executeSystem (String command);

  /**
   * Sets the current directory (i.e., PWD equivalent).
   *
   **/
  public static native boolean setCurrentDir (String directory);

}
