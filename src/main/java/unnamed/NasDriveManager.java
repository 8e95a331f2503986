/*
 * Mounts SMB shares for share items on the current user's devices and keeps a static list of what
 * it mounted, so later lookups reuse a mount and stale ones can be released. getDriveUncPath
 * mounts a share on first use and returns its UNC path, and openDevice opens that path in
 * explorer. Mounting and unmounting use WindowsUtil when TheApp.isUserApp is true, and the net use
 * command otherwise. removeStaleDrivePermissions compares the list with the items found on the
 * current user and releases the others.
 */
package unnamed;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Vector;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

public class NasDriveManager {
	/**
	 * Each entry is a PeerAddress holding the share item and the path that was mounted for it.
	 * Entries are matched by item identity.
	 */
	private static Vector drivePermissions = new Vector(30);
	
	public static boolean isAllowed(GroupNode group) {
		return LanDetection.isOnLan(group);
	}

	/**
	 * Returns null when the item has no mount and mounting fails. The mount uses the share root,
	 * while the returned path includes the subfolder.
	 */
	public static String getDriveUncPath(ShareItem item) {
		boolean allowed = hasDrivePermission(item);
		if(!allowed)
			allowed = registerDrive(item);
		
		if(!allowed)
			return null;
		
		return buildUncPath(item, true);	
	}
	
	public static boolean openDevice(ShareItem item) {
		try {
			String nasPath = getDriveUncPath(item);
			if(nasPath == null)
				return false;

			String[] command = new String[] { "explorer", nasPath };
			System.out.println("MioNetApplet.openFolderDevice: calling explorer " + nasPath);

			//check if the UNC path is readable
			if (TheApp.isUserApp()) {
				// In the user app, a count of -1 means the path could not be read, and explorer is
				// not started.
				if (FileUtil.getDirectoryItemCount(nasPath) == -1) {
					System.out.println("NASConnector.openSMBDevice Failed getting directory item count of " + nasPath );
					return false;
				}
			}
			
			Runtime.getRuntime().exec(command);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * With no current user, every mount is released. Type 14 items are kept, and type 11 items are
	 * kept together with their location item.
	 */
	public static void removeStaleDrivePermissions(boolean ensureDirect) {
		System.out.println("NASConnector.removeDrivePermissionsForRemovedDevices starting");
		Person person = DeviceManager.getCurrentUser();
		if(person == null) {
			removeAllDrivePermissions(ensureDirect);
			return;
		}

		Vector attributes = person.getAttributes();
		Vector foundItems = new Vector(attributes.size() * 2);
		for (int i = 0; i < attributes.size(); i++) {
			ShareItem category = ((Attribute) attributes.elementAt(i)).getCategory();
			int type = category.getType();
			if (type == 14)
				foundItems.addElement(category);
			else if (type == 11)
            {
				foundItems.addElement(category);
				foundItems.addElement(DeviceTable.getLocationOf(category));
			}
		}

		if(foundItems == null) {
			removeAllDrivePermissions(ensureDirect);
			return;
		}
		
		// Walks backwards so that removeElementAt does not shift an unvisited entry into the
		// current slot.
		for(int i = drivePermissions.size() - 1; i >= 0; i--) {
			PeerAddress driver = (PeerAddress) drivePermissions.elementAt(i);
			boolean isMissing = (foundItems.indexOf(driver.getPeer()) == -1);
			if(isMissing) {
				System.out.println("NASConnector.removeDrivePermissionsForRemovedDevices removing unfound device drive=" + driver.getIp() + " node=" + driver.getPeer().getParent().getName());
				releaseDrive(driver, ensureDirect);
				drivePermissions.removeElementAt(i);
			}
		}
	}

	public static void removeAllDrivePermissions(boolean ensureDirect){
		System.out.println("Removing all Drive Permissions count=" + drivePermissions.size());
		for(int i = 0; i < drivePermissions.size(); i++) {
			PeerAddress address = (PeerAddress) drivePermissions.elementAt(i);
			System.out.println("  Removing all Drive Permissions drive=" + address.getPeer().getName());
				releaseDrive(address, ensureDirect);
		}
		drivePermissions.removeAllElements();
	}
	
	private static boolean hasDrivePermission(ShareItem device) {
		for(int i = 0; i < drivePermissions.size(); i++) {
			if(((PeerAddress) drivePermissions.elementAt(i)).getPeer() == device)
				return true;
		}
		return false;
	}

	/**
	 * Records the item only when mounting succeeds. Credentials come from SmbCredentials for the
	 * current user.
	 */
	private static boolean registerDrive(ShareItem device) {
		try
		{
			Person user =  DeviceManager.getCurrentUser();
			String name = buildUncPath(device, false);
	
			boolean result = mountDrive(name, SmbCredentials.getShareNameForItem(user), SmbCredentials.getPassword(user));
	
			if(result)
				drivePermissions.addElement(new PeerAddress(device, name));
			return result;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean mountDrive(String networkPath, String smbUser, String smbPass) throws Exception {
		if (TheApp.isUserApp()) {
			boolean success = WindowsUtil.mountAuthenticatedDrive('?', networkPath, smbUser, smbPass);
			System.out.println("NASConnector.addDrivePermission: adding permission " + networkPath + " /user:" + smbUser + " result: " + success);

			return success;	
		} else {
			// Success means the combined stdout and stderr text does not contain "ERROR", ignoring
			// case.
			return (runCommand(new String[] { "net", "use", networkPath, smbPass, "/USER:" + smbUser }, false).toUpperCase().indexOf("ERROR") == -1);
		}
	}
	
	public static String runCommand(String command, boolean debug) throws Exception {
		if (debug)
			System.out.println ("Executing (pure java): " + command);
		return readOutput(Runtime.getRuntime().exec(command).getInputStream(), debug);
	}
	
	private static String runCommand(String[] command, boolean debug) throws Exception {
		if (debug) {
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < command.length; i++) {
				if (i > 0)
					line.append(' ');
				line.append(command[i]);
			}
			System.out.println ("Executing (pure java): " + line);
		}
		Process process = Runtime.getRuntime().exec(command);
		// Stdout is read to its end before stderr.
		String output = readOutput(process.getInputStream(), debug);
		return output + readOutput(process.getErrorStream(), debug);
	}
	
	private static String readOutput(InputStream inStream, boolean debug) throws Exception {
		StringBuffer outBuffer = new StringBuffer(1024);
		int c;
		while ((c = inStream.read()) != -1) {
			outBuffer.append((char) c);
		}
		inStream.close();
		String output = outBuffer.toString();
		if (debug)
			System.out.println ("Command Response: " + output);
		return output;	
	}
	
	public static void removeDrivePermission(String networkName) throws Exception {
		System.out.println("Removing Drive Permission networkName=" + networkName);

		if (TheApp.isUserApp()) {
			System.out.println("Removing Drive Permission calling windowsUtil=" + networkName);
			WindowsUtil.unmountDriveByName(networkName);
		} else {
			String[] command = new String[] { "net", "use", "/delete", networkName };
			System.out.println ("Executing (pure java): net use /delete " + networkName);
			Runtime.getRuntime().exec(command);
		}
	}
	
	/**
	 * With ensureDirect, removal goes through a PermissionRemover built from the stored path;
	 * otherwise removeDrivePermission runs. Returns false if an exception is thrown.
	 */
	private static boolean releaseDrive(PeerAddress peer, boolean ensureDirect) {
		try {
			if(ensureDirect)
				new PermissionRemover(peer.getIp());
			else
				removeDrivePermission(peer.getIp());
			
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * For a type 11 item owned by the current user, the share comes from the item's location
	 * directory, and the subfolder is the part of the item's location after the directory's
	 * location. For example, directory "/a" and item "/a/b/c" add "/b/c" after the share id before
	 * separators are swapped. Every other item uses its own share path.
	 */
	private static String buildUncPath(ShareItem deviceAlbum, boolean includeSubfolder) {
		Person user = DeviceManager.getCurrentUser();
		boolean isSubfolder = deviceAlbum.getType() == 11;
		boolean isOwner = deviceAlbum.getParent().getOwner().equals(user);
		String address = LanDetection.getHostAddress(deviceAlbum.getParent());

		if(isSubfolder && isOwner) {
			ShareItem directory = DeviceTable.getLocationOf(deviceAlbum);
			String location = user.getAccount().getShareRegistry().getSharePath(user, directory);
			String lanId = SmbCredentials.getItemIdName(location);
			String uncPath = "\\\\" + address + "\\" + lanId;
			if (includeSubfolder) {
				String subFolder = deviceAlbum.getLocation().substring(directory.getLocation().length());
				uncPath += subFolder;
			}

			return StringUtil.swapFileSeparators(uncPath);
		} else  {
			String location = user.getAccount().getShareRegistry().getSharePath(user, deviceAlbum);
			String lanId = SmbCredentials.getItemIdName(location);
			return "\\\\" + address + "\\" + lanId;
		}
	}
	
	/**
	 * Returns an empty string when the local host address cannot be resolved.
	 */
	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch(Exception ex) {
			return "";
		}
	}
}
