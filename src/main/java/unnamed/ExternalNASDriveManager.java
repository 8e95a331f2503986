package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * This class manages the external NAS drives.
 * 
 * Any drive that is added to the OS under the 
 * /shares/external/<VendorID>/<Partition ID> path is automatically
 * added to the device manager if not already configured.
 */

public class ExternalNASDriveManager
{
  private static final int SCAN_FLAG = 1;
  public static final String EXTERNAL_WIN_ROOT = "C:\\TEMP\\VirtualNAS\\external";
  public static final String EXTERNAL_UNIX_ROOT = "/shares/external";
  public static final String INTERNAL_WIN_ROOT = "C:\\TEMP\\VirtualNAS\\internal";
  public static final String INTERNAL_UNIX_ROOT = "/shares/internal";
  
  
  /**
   * Holds partition path strings added by this class, used together with the device manager check
   * to avoid adding a drive twice.
   */
  private static Vector registeredPaths = new Vector(3);  //so that we can remember which paths already have been scanned
  
  private static String getExternalRoot()
    {
	if (isWindows())
		return (EXTERNAL_WIN_ROOT);
	
	return (EXTERNAL_UNIX_ROOT);
    }

	public static String getInternalRoot()
		{
		if (isWindows())
			return (INTERNAL_WIN_ROOT);
		
		return (INTERNAL_UNIX_ROOT);
		}

	/**
	 * Both roots are checked whatever the current OS is.
	 */
	public static boolean isExternalPath(String location)
    {
		if (StringUtil.startsWithPath(ExternalNASDriveManager.EXTERNAL_UNIX_ROOT, location) == true)
			return (true);
		else if (StringUtil.startsWithPath(ExternalNASDriveManager.EXTERNAL_WIN_ROOT, location) == true)
			return (true);
		else
			return (false);
    }

	public static boolean isInternalPath(String location)
    {
		//first check unices
		if (StringUtil.startsWithPath(ExternalNASDriveManager.INTERNAL_UNIX_ROOT,location) == true)
			return (true);
		else if (StringUtil.startsWithPath(ExternalNASDriveManager.INTERNAL_WIN_ROOT,location) == true)
			return (true);
		else
			return (false);
    }
  
	
		
		static public String getDriveTypeName(String fullpath)
			{
			      return ("Storage Drive");
			}
  
	static public String getDriveName(String fullpath)
		{
		//get the pieces
		String[] pieces = StringUtil.splitOnChar(StringUtil.swapFileSeparators(fullpath), File.separatorChar);

		//compute the name based on the reduced format
		return(makeDriveName(pieces[2], pieces[3]));
		}

	private static boolean isWindows() 
		{
        return System.getProperties().getProperty("os.name").toUpperCase().indexOf("WIN") != -1;
		}
	
  private static String makeDriveName(String deviceID, String partitionID)
    {
    return(deviceID + '_' + parseDriveIndex(partitionID));
    }
  
  /**
   * Takes the number after the last '-', so "part-3" gives 3. It falls back to 1 when there is no
   * '-' or the suffix is not an int.
   */
  private static int parseDriveIndex(String partitionID)
    {
    int index = partitionID.lastIndexOf('-');
    
    if (index == -1)
      return(1);
    
    try
      {
      return(Integer.parseInt(partitionID.substring(index + 1)));
      }
    catch(Exception e)
      {
      return(1);
      }
    }
  
  
  //get all drives
  public static String[] getDriveList()
    {
    System.out.println("getDriveList: starting");
    // The internal root always comes first, followed by each vendor's partition directories.
    StringVector list = new StringVector(10);
    list.addElement(getInternalRoot());
    
    //get list of vendors
    File[] vendors = new File(getExternalRoot()).listFiles();
    File[] partitions;
    int vendorCount = (vendors == null ? 0 : vendors.length);
    
    for (int i = 0; i < vendorCount; i++)
      {
      // listFiles returns null if a vendor entry is not a directory, so such entries are skipped.
      partitions = vendors[i].listFiles();
      
      for (int j = 0; partitions != null && j < partitions.length; j++)
        {
        String location = partitions[j].getAbsolutePath();
  
        System.out.println("getDriveList: adding element: " + location);
        list.addElement(location);
        }
      }
    
    System.out.println("getDriveList: finishing");
    return(list.toStringArray());
    }
  
  
  //walk the list of drives
  //if any new drives have not already been scanned, then make sure that they are added to the device manager
  //and remove registered drives that no longer exist
  public static void scanForChanges()
    {
    // Additions are scanned before removals, and an exception from either is only logged.
    try
      {
	  scanOSDrivesForAdditions();
      scanRegisteredDrivesForRemovals();
      }
    catch (Exception err)
      {
      System.out.println("Warning: ExternalNASDriveManager Unable to scan for changes in external devices.");
      }
    }
  
  private static int scanOSDrivesForAdditions()
    {
    System.out.println("scanOSDrivesForAdditions: starting");
    int addCount = 0;
    //get list of vendors - first test for folders
    File[] vendors = new File(getExternalRoot()).listFiles();
    File[] partitions;
    File partition; //individual drive root
    File vendor;
    String name;
    
    for (int i = 0; vendors != null && i < vendors.length; i++)
      {
      vendor = vendors[i];
      System.out.println("scanOSDrivesForAdditions: vendor name="+vendor.getName());
      partitions = vendor.listFiles();
      
      for (int j = 0; partitions != null && j < partitions.length; j++)
        {
        partition = partitions[j];
        System.out.println("scanOSDrivesForAdditions: partition name="+partition.getName());
        
        //see if the current path exists in the registered paths table
        if (isRegistered(partition) == true)
          continue;
        
        //create the name for this drive path
        name = makeDriveName(vendor.getName(), partition.getName());
        
        //now see if we have this path in our cache
        if (registeredPaths.indexOf(partition.toString()) == -1)
          {
          System.out.println("scanOSDrivesForAdditions: adding path="+partition);
          // Drive doesn't exist - add it now
          addDrive(partition,name);
          registeredPaths.addElement(partition.toString());
          addCount++;
          }
        }
      }
    
    System.out.println("scanOSDrivesForAdditions: finished");
    return(addCount);
    }

  private static int scanRegisteredDrivesForRemovals()
    {
    int removeCount = 0;
    	
    //now check to see if any of the registered drive paths have subsequently disappeared
    ShareItem item;
    // Every registered device is checked, including the internal root, and is removed whenever its
    // location no longer exists on disk.
    Vector currentDevices = DeviceManager.getCurrentNode().getChildNodes();
    
    //for each currently registered path, ensure that it exists in the OS, if not then unregister it
    for (int i = 0; i < currentDevices.size(); i++)
      {
      item = (ShareItem)currentDevices.elementAt(i);

      if (pathExists(item.getLocation()) == false)
        {
        System.out.println("scanRegisteredDrivesForRemovals: removing path="+item.getLocation());
        //registered path cannot be found in the OS - must have disappeared, unregister it
        registeredPaths.removeElement(item.getLocation());
        
        //remove it from the device manager
        removeDrive(item);
        removeCount++;
        }
      }
    
    return(removeCount);
    }
  
  
  //see if the current path exists in the registered paths table
  private static boolean isRegistered(File file)
    {
    String fullPath = file.getPath();

    //this file has to be found in the device manager as ShareItem elements
    //so we need to see which share items have the corresponding paths and if
    //none do, then return false
    
    ShareItem item;
    Vector currentDevices = DeviceManager.getCurrentNode().getChildNodes();
    
    for (int i = 0; i < currentDevices.size(); i++)
      {
      item = (ShareItem)currentDevices.elementAt(i);

      if (item.getLocation().equals(fullPath) == true)
        return(true);
      }
    
    return(false);
    }
  
  private static boolean pathExists(String path)
    {
    return(new File(path).exists());
    }

  
  private static boolean removeDrive(ShareItem drive)
    {
    System.out.println("Removing Drive: " + drive.getLocation() + ", " + drive.getName());
    
    DeviceManager manager = DeviceManager.getNodeSession();
    DeviceTable devices = manager.getDevices();
    
    ShareItem item = devices.getDeviceById(drive.getId()); 
    item.removeDependents();
    item.remove();
    
    //commit the changes
    boolean isSuccessful = manager.getJournal().commit(false);
  
    System.out.println("Removal isSuccessful = " + isSuccessful);
    
    return(isSuccessful);
    }
  
  private static boolean addDrive(File path, String driveName)
    {
    System.out.println("Adding Drive: " + path + ", " + driveName);
    
    // The location is stored wrapped in <location> tags together with the drive type 14.
    String location = "<location>" + path + "</location>";
    
    DeviceManager manager = DeviceManager.getNodeSession();
    DeviceTable devices = manager.getDevices();
    GroupNode groupNode = DeviceManager.getNodeFor(manager);
    
    devices.createDevice(DeviceTable.TYPE_DRIVE, groupNode, driveName, driveName,true,true,true,location);
  
    //commit the change
    boolean isSuccessful = manager.getJournal().commit(false);
  
    System.out.println("Addition isSuccessful = " + isSuccessful);
    
    return(isSuccessful);
    }

//start the notification monitor 
private static ServerSocket monitorSocket = null;
private static final int MONITOR_PORT = 5489;
/**
 * The monitor is started only once, and a second call returns true. Any connection to the port
 * triggers a rescan. No data is read from the connection.
 */
public static boolean startMonitor()
	{
	if (monitorSocket != null)
		return(true);
	
	try
		{
		monitorSocket = new ServerSocket(MONITOR_PORT);
		}
	catch (Exception err)
		{
		err.printStackTrace();
		return(false);
		}

	// Start monitor thread
	Thread drive_monitor_thread = new Thread("External Drive Change Monitor")
	{
		// Here is what the thread does
		public void run()
			{
			while (true)
				{
				try
					{
					//wait for a monitor to connect and then refresh drives
					Socket conn = ExternalNASDriveManager.getMonitorSocket().accept();
					System.out.println("ExternalNASDriveManager: notification received ");
					ExternalNASDriveManager.scanForChanges();
					conn.close();
					}
				catch(Exception err)
					{
					System.out.println("Warning: ExternalNASDriveManager Unable to scan for changes in external devices.");
					}
				}
			}
	};

	drive_monitor_thread.setDaemon(true);
	drive_monitor_thread.start();
	return(true);
	}

public static void main(String[] args)
	{
	String[] list = getDriveList();
	System.out.println("Drive List");
	
	for (int i =0; i < list.length; i++)
		System.out.println("  Drive: " + list[i]);
	}


  public static ServerSocket getMonitorSocket() {
    return monitorSocket;
  }


  }
