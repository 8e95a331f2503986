package unnamed;

import java.io.File;
import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

// This class has information on a data item that can be shared
public class ShareItem 
extends BaseItem {

    public static final int FLAG_SHARED = 0x10;

    public static final int ITEM_TYPE = 100;

    public static final int DEFAULT_PRIORITY = 50;

    public static final int PRIORITY_NONE = 0;

    private static final String PRIORITY_KEY = "Priority";

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle()
    {
        String title = "";
        switch ( this.type ) {
        case 10:
            title = UiStrings.getString(UiStrings.deviceTypeNameGroup).toString();
            break;
            
        case 11:
            title = UiStrings.getString(UiStrings.deviceTypeNameComputer).toString();
            break;
            
        case 12:
            title = UiStrings.getString(UiStrings.deviceTypeNameDrive).toString();
            break;
            
        case 13:
            title = UiStrings.getString(UiStrings.deviceTypeNameFolder).toString();
            break;
            
        case 14:
            title = UiStrings.getString(UiStrings.deviceTypeNameDesktop).toString();
            break;
            
        case 100:
            title = UiStrings.getString(UiStrings.deviceTypeNameVideo).toString();
            break;        
            
        default:
            break;
        }
        return title;
        
    }
    
    public int getType() {
        return type;
    }

    public GroupNode getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * True if the shared flag is set.
     */
    public boolean isShared() {
        return (flags & FLAG_SHARED) != 0;
    }

    /**
     * True if the active flag is set.
     */
    public boolean isActive() {
        return (flags & 1) != 0;
    }
    
    public boolean isEditable(){
    	return (!isReadOnly() && hasParentAccess());
    }
    
    
    /**
     * True if the read-only flag is set.
     */
    public boolean isReadOnly() {
        return ( ( flags & 2 ) != 0 );   
    }
    
    public boolean hasParentAccess (){
    	return getParent().isEditable();   	
    }
    public String getKey() {
        return key;
    }
    
    public Vector getGrants()
    {
    	// look up every grant on this item in the links table
    	return manager.getLinks().getGrantsForDevice( this );
    }
    
    public void deleteGrants( boolean externalOnly )
    {
    	deleteGrants( null, externalOnly );
    }
    
    public ShareItem lookupIn(DeviceManager deviceManager) {
    	return deviceManager.getDevices().getDeviceById(getId());
	}
    
    public void deleteGrants( Person ignoreGrantFrom, boolean externalOnly )
    {
    	Vector grants = getGrants();
    	System.out.println("Deleting all non-owner grants for: " + name );
    	for (int i = 0; i < grants.size(); i++ )
    	{
    		// delete all grants that aren't owner grants
    		Attribute attribute = (Attribute) grants.elementAt(i);
    	
            
    		if ( ! attribute.containsEntry( 0 ) )
    		{
               	if ( ignoreGrantFrom != null )
               	{
                    if ( attribute.getOwner().equals(ignoreGrantFrom) == false) {
                        System.out.println( "   Deleting grant: " + 
                                        attribute.getOwner().getType() + " = " + attribute.getOwner().getDisplayName() );
                    	if(externalOnly)
                    		attribute.clearValue();
                    	else attribute.delete();
                    }
               	}
               	else {
                    System.out.println( "   Deleting grant: " + 
                                attribute.getOwner().getType() + " = " + attribute.getOwner().getDisplayName() );
					if(externalOnly)
						attribute.clearValue();
					else attribute.delete();
               	}
    		}
    	}
    }
    
    public int getPriority() {
        int priority = TaggedText.getIntValue(getLookupKey(), PRIORITY_KEY, null);
        if (priority == -1) {
            priority = 50;
        }
        return priority;
    }
    
    public void setPriority(int priority) {
        setKey(TaggedText.setTagValue(getLookupKey(), PRIORITY_KEY, priority, null));
    }
    
    public void setKey(String key) {
        TransactionRequest journal = manager.getJournal();
        journal.appendUpdate(0, this, new byte[]{5});
        journal.appendString(key);
        this.key = key;
    }
    
    public String getLookupKey() {
        return key;
    }
    
    public String getLocation() {
        return TaggedText.getStringValue(key, "location", null);
    }
    
    public String getFilePath() {
        String path = StringUtil.stripTrailingSeparator(StringUtil.swapFileSeparators(TaggedText.getStringValue(key, "location", null)));

        if (path.charAt(0) != File.separatorChar) {
            // Not a rooted path, return it as is
            return path;
        }
        // The second path segment selects internal or external storage
        String dir = File.separator;
        int start = path.indexOf(File.separatorChar);
        start = path.indexOf(File.separatorChar, start + 1);
        int stop = path.indexOf(File.separatorChar, start + 1);
        if (stop == -1) {
            stop = path.length();
        }
        String path2 = path.substring(start + 1, stop);
        if (path2.equals("internal")) {
            // Path within internal storage
            if (path.length() > stop + 1) {
                dir = dir + path.substring(stop + 1);
            }
            return dir;
        }
        else if (path2.equals("external")) {
            // Skip the next segment and prefix the rest with the item's name
            start = stop;
            stop = path.indexOf(File.separatorChar, start + 1);
            if (stop == -1) {
                stop = path.length();
            }
            dir = dir + getName() + File.separatorChar;
            if (path.length() > stop + 1) {
                dir = dir + path.substring(stop + 1);
            }
            return dir;
        }
        else {
            return "ERROR: unknown path";
        }
    }
    
    /**
     * 
     * @return boolean - true if the location contains no path separators
     */
    public boolean isPlainName() {
        String location = getLocation();
        if (location == null) {
            return false;
        }
        if (location.indexOf('/') == -1 && location.indexOf('\\') == -1) {

            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * @return A file name base on the Item's name 
     * with removal of invalid file system characters for File creations
     */
    public String getSafeName(){
    	return sanitize(getName());
    }
    
    /**
     * 
     * @return boolean - true if the item's parent is the current device node
     */
    public boolean isOnCurrentDevice() {
        int deviceId = DeviceManager.getNodeId();
        if (deviceId == -1) {
            deviceId = UserAppCommunicator.nextRequestId().getNodeId(-1);
        }
        return (getParent().getId() == deviceId);
    }
    
    private static String sanitize(String name){
    	// remove: \ / : * ? " > < |
    	name = removeChar(name,'\\');
    	name = removeChar(name,'/');
    	name = removeChar(name,':');
    	name = removeChar(name,'*');
    	name = removeChar(name,'?');
    	name = removeChar(name,'"');
    	name = removeChar(name,'>');
    	name = removeChar(name,'<');
    	name = removeChar(name,'|');
    	return name;
    }
    
    private static String removeChar(String string, char c) {
		int nindex = -1;
    	while (true) {
    		nindex = string.indexOf(c);
    		if (nindex == -1){
    			break;
    		}
			string = string.substring(0, nindex)
					+ string.substring(nindex + 1, string.length());
		}
    	return string;
    }
    
    public void remove() {
        TransactionRequest journal = manager.getJournal();
        journal.appendRow(0, this);
        // delete all grants on this item
        Vector grants = getGrants();
        if (grants != null) {
            for (int i = 0; i < grants.size(); i++ ) {
                Attribute attribute = (Attribute) grants.elementAt(i);
                attribute.delete();
            }
        }
        RecordTable devices = (RecordTable) manager.getDevices();
        devices.entries.removeElement(this);
    }

    /**
     * Removes the parent's folder items that are related to this item.
     */
     public void removeDependents()
     {
         Vector items = parent.getChildNodes();
         for (int i = 0; i < items.size(); i++ )
         {
             ShareItem item = (ShareItem) items.elementAt(i);
             
             if ( item.getType() == 11 && FolderParentLookup.isRelated(item,this))
                item.remove();
         }
     }

     public void setName(String name) {
        TransactionRequest journal = manager.getJournal();
        journal.appendUpdate(0, this, new byte[]{2});
        journal.appendString(name);
        this.name = name;
    }
    
    public void setDescription(String description) {
        TransactionRequest journal = manager.getJournal();
        journal.appendUpdate(0, this, new byte[]{3});
        journal.appendString(description);
        this.description = description;
    }

    private void setFlags(int flags) {
        TransactionRequest journal = manager.getJournal();
        journal.appendUpdate(0, this, new byte[]{4});
        journal.appendInt(flags);
        this.flags = flags;
    }
    
    public void setShared(boolean shared) {
        setFlags(shared ? (flags | FLAG_SHARED) : (flags & ~FLAG_SHARED));
    }

    public void setActive(boolean active) {
        int flags = this.flags;
        if (active) {
            flags |= 1;
        }
        else {
            flags &= 0xfffe;
        }
        setFlags(flags);
    }
    
    public Vector getGrantsFor(Person person) {
        Vector grants = manager.getLinks().getGrantsForDevice(this);
        Vector entries = new Vector(0, 1);
        for (int i = 0; i < grants.size(); i++) {
            Attribute attribute = (Attribute) grants.elementAt(i);
            if (attribute.getOwner().equals(person)) {
                entries = attribute.getEntries();
                break;
            }
        }
        return entries;
    }
    
    public AttributeValue getFirstGrantFor(Person person) {
        Vector entries = getGrantsFor(person);
        if (entries.size() > 0) {
            return (AttributeValue) entries.elementAt(0);
        }
        else {
            return null;
        }
    }

    public boolean isRestricted() {

        boolean isRestricted = false;
        
        if (parent.isHidden()) {
            isRestricted = true;
        }
                
        else if((type == 14 ||
                 type == 11)) {
            
                if(TheApp.getAlliance().equals("AWDMBOFFICE")) {

                    //C drive is considered NON-restricted everything else is.

                        String drivePath = this.getLocation();
                        char driveLetter = (drivePath==null) ? '~' : drivePath.charAt(0);
                        
                        isRestricted = ((driveLetter == 'C' || driveLetter == 'c' ) ? false : true);
                    
                }
                
                if (!isRestricted) {
                    //does this device belong to the user?
                    boolean parentOwnerIsMe = (((BaseItem)parent.getOwner()).id == DeviceManager.getUserId()) ? true : false;
                    
                    if(parentOwnerIsMe && isMyDriveFree())
                        isRestricted = true;
                }
              }

        return isRestricted;
    }
    
    // Cached result of the isMyDriveAccessFree setting check
    private static boolean accessChecked = false;
    private static boolean accessGranted = false;
    public static boolean isMyDriveFree() {
        if(!accessChecked){
            accessChecked = true;
            accessGranted = ((TheApp.getTheApp().getApplicationType() == 10) &&
                          (SettingsHolder.getInstance().getIntValue("isMyDriveAccessFree", 0) != 0)) ? true : false;
        }
        return accessGranted;
    }    
    
    public boolean canShare(){    	
    	boolean ok = false;
    	ok = getParent().getOwner().getSharing().isShareAllowed();
    	ok = ok && isRestricted() == false;
    	return ok;
    }
    
    public boolean canMove(){
    	
    	//owner has a setting that will disable download (move)
        boolean isMoveBlocked = getParent().getOwner().getSharing().isMoveBlocked();
        if(isMoveBlocked)
            return false;
    	
    	boolean ownerAccessible = false;
        int appType = TheApp.getTheApp().getApplicationType();
        switch(appType){
            case 5:
            case 1:
                boolean parentOwnerIsMe = (((BaseItem)parent.getOwner()).id == DeviceManager.getUserId()) ? true : false;
                ownerAccessible = parentOwnerIsMe && getParent().isAccessible();
                break;
            default:
                ownerAccessible = false;
        }
        
    	return !ownerAccessible && isRestricted() == false;   	
    }    
    
    public boolean equals(Object o)
    {
    	if ( ! (o instanceof ShareItem))
    		return false;
    	
    	BaseItem d = (ShareItem) o;
    	
    	return ( super.id == d.id );
    }
    
    public int type;
    public GroupNode parent;
    public String name;
    public String description;
    public int flags;
    public String key;
    public NodeAccessRights view = null;
    public boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public DeviceManager getDeviceManager() {
        return getManager();
    }

    public DeviceManager getUserSession() {
        return getManager();
    }

    public int getLevel() {
        return getType();
    }

    /** Limited by the owner's plan: the same test as isRestricted. */
    public boolean isLicenseLimited() {
        return isRestricted();
    }
}
