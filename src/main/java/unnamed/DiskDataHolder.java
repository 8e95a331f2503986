/*
 * Declares what a holder of DiskData items offers. This covers adding items and id ranges, reading
 * items by index, id or cursor, handling paths, file metadata and listeners, and deleting,
 * renaming or moving its files. A holder is identified by a first id and a last id. DiskDataGroup,
 * which CacheEntry2 hands out, is stored as this type in CacheItem. Many methods declare
 * Exception, so callers of open, loadFiles, writeTo and similar must catch it or pass it on.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

public interface DiskDataHolder {

	/**
	 * CacheItem.releaseAndNotify uses this id to look up the CacheEntry2, and uses getLastId to
	 * choose the group to delete.
	 */
	public long getFirstId ();

	public long getLastId ();

	public void addItem ( DiskData dd ) throws Exception;
    
	public void addRange ( long firstID, long lastID, long offSet, int itemCount ) throws Exception;

    /** The id of the file the group holds. */
    public long getId ();

    /** The device (session) the group belongs to. */
    public long getSessionId ();

    public void reset ();

    public void flush ();

    public DiskData[] getItems ( int st );
    public DiskData getItem ( int startIndex, int openFlags );

    public DiskData getFirstItem ();

    public void open () throws Exception;

    public DiskData getLastItem ();

    public int getItemCount ();

    public int[] getIndexes ();

    public int getSize ();

    public boolean loadFiles ( String[] filePaths, boolean verify, long[] idsLong ) throws Exception;

    public boolean checkComplete ( boolean rebuild ) throws Exception;

    public boolean writeTo ( String newDirectoryLocation, boolean deleteOriginal ) throws Exception;

    public boolean verifyIntegrity () throws Exception;

    public boolean isReady () throws Exception;

    public boolean isFull ();

    public boolean isEmpty ();

    public void setPersistent ( boolean persistent ) throws Exception;

    public String getPath ();
    
    public void setPath ( String path ) throws Exception;

    /**
     * CacheItem calls this in release and then drops its reference. It takes no argument, unlike
     * the close(boolean) that CacheEntry2 calls on DiskDataGroup.
     */
    public void close ();

    /**
     * CacheItem registers itself here when it is constructed. getListeners returns a raw Vector.
     */
    public void addListener ( DiskDataListener ddl );

    public long getTotalBytes () throws Exception;

    public File getFile ( long offSet ) throws Exception;

    public void deleteFiles ();

    public int getFileCount () throws Exception;

    /**
     * tryAccept and tryRemove report through a boolean. addItem and removeRange instead declare
     * Exception.
     */
    public boolean tryAccept ( DiskDataInstruction ddIn );

    public FileEntry getInfo ();

    public String getName ();

    public String getLocation ();

    public void setInfo ( FileEntry fe ) throws Exception;

    public void truncateFrom ( long offSet ) throws Exception;

    public void removeBefore ( long offSet ) throws Exception;

    public DiskData getNext ();

    public DiskData getItemAt ( int c );

    public DiskData getItemById ( long id );

    public void clearCache ();
    
    public void discardFrom ( long offSet ) throws Exception;

    public boolean isDirty ();

    public void setActive ( boolean b ) throws Exception;

    public boolean tryRemove ( DiskDataInstruction ddIn );

    public void removeRange ( long firstID, long lastID ) throws Exception;

    public DiskData getCurrent ();

    public SubscriptionResponse createEntry ( long firstID, long lastID, int liveStreamBlockSize,
    		int[] streamIndexes, boolean allowCapReply, byte[] instructionBytes );

    public void sync ();

    public Vector getListeners();

    public boolean isPending ();

    /**
     * getSpan, isStored, isInRange and countRange take the same (source id, target id) pair as
     * acceptRange.
     */
    public long getSpan ( long sourceID, long targetID );

    public boolean isStored ( long sourceID, long targetID );

    public boolean isInRange ( long sourceID, long targetID );
    
    public int countRange ( long sourceID, long targetID );

    public void updateRange ( long firstID, long lastID, long offSet, boolean expired, int itemCount );

    public boolean isOpen ();
    
    public void reopen();

    public boolean acceptRange ( long sourceID, long targetID, DiskDataInstruction ddIn );

    public boolean accept ( DiskData dd, int c );

    public int[] getIndexesFor ( int startIndex );

    public FileEntry getInfoFor ( long range, long sourceID, boolean findNowIfPSV );

    /** True for a file made here that the peer does not know yet. */
    public boolean isNew ();

    /** Marks the file deleted; it stays until the deletion is carried out or undone. */
    public boolean markDeleted () throws Exception;

    public boolean undelete () throws Exception;

    /** Removes a new file at once, with its content unless keepContent. */
    public boolean deleteNew ( boolean keepContent ) throws Exception;

    /**
     * Gives the file a new path and name (details[0], details[1]); oldIds, when given, gets the ids
     * of the old and the new folder.
     */
    public boolean rename ( String[] details, boolean keepOld, long[] oldIds ) throws Exception;

}
