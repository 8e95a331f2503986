package unnamed;

import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileName;
import com.starla.server.filesys.SearchContext;
import com.starla.util.WildCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

public class DiskSearchContext extends SearchContext {

  private FileEntry[] entries;

  /**
   * The current index into the entry array
   */
  private int index;

  private FileEntry entry;

  private boolean singleResult;

  private int      attributes;

  private WildCard pattern;

  /**
   * Returns the file list for a file or directory. If the path points to a file
   * then an array containing the name of the file is returned.
   * 
   * @param dir
   *          File
   * @return String[]
   */
  public final String[] listNames ( File dir ) {

    // Check that this is a directory and it is listable

    if ( false == isListable ( dir ) )
      return null;

    // Get the file list for the directory

    String[] list = dir.list ();
    if ( list == null )
      list = new File ( dir.getPath ().substring ( 0, dir.getPath ()
          .length () - 1 ) ).list ();
    return list;
  }

  /**
   * Return the resume id/index for the current search state
   * 
   * @return int
   */
  @Override
  public int getResumeId () {
    return index;
  }

  /**
   * Test if the current file index is within the file details array
   * 
   * @return boolean
   */
  public boolean hasMoreFiles () {
    if ( singleResult && index > 0 )
      return false;
    else if ( entries != null && index >= entries.length )
      return false;
    return true;
  }

  /**
   * Start search
   * 
   * @param name
   *          String
   * @param DOSAttrib
   *          int
   * @param face
   *          AppDiskDataManager
   */
  public final void startSearch ( String name, int DOSAttrib,
      AppDiskDataManager face )
      throws FileNotFoundException {
    
    // Save the required file attributes for use in file matching
    attributes = DOSAttrib;

    // Check if there is a file specification
    String[] sa = com.starla.server.filesys.FileName
        .splitPath ( name, java.io.File.separatorChar );
    
    // Set the search string
    if (sa[1] != null) {
      setSearchString(sa [1]);
    }
    
    if ( sa[1] != null && WildCard.containsWildcards ( sa[1] ) == false ) {
      // Single file search
      setSingleResult ( true );

      // Check if the file has an associated file id
      long fid = NameIDMapper.getInstance ().lookupFileId (
          face.getId (), sa[0], sa[1] );
      
      // Long.MIN_VALUE means the registry has no id for this name.
      if ( fid == Long.MIN_VALUE ) {
        // Build the path and try to lookup the file id
        String path = FileName.buildPath ( sa[0], sa[1], null,
            java.io.File.separatorChar );

        long parid = NameIDMapper.getInstance ().lookupFileId (
            face.getId (), path, null );

        if ( parid == Long.MIN_VALUE ) {
          
          // Only a folder search may fall back to a lookup by path
          
          if ( DOSAttrib == 22 ) {
            // Check if the filename is actually a path
            entry = face.getFileOverheadInfo ( path, null );

            if ( entry == null ) {
              System.out.println(
                  "Error in initSearch a1: " + path + ":" + DOSAttrib );
              throw new java.io.FileNotFoundException (
                  "Can not find the file... a1" );
            }
          }
          else {
            System.out.println ( "Error in initSearch a2: " + path +
                ":" + DOSAttrib );
            throw new java.io.FileNotFoundException (
                "Can not find the file... a2" );
          }

        }
        else {
          // The id found for the built full path is used to load the entry.
          entry = face.getFileOverheadById ( parid );
        }
      }
      else {
        entry = face.getFileOverheadById ( fid );
      }
    }
    else {

      // Wildcard search

      // Extract the folder path for the search
      String path = sa[0];

      // Check if the path exists and is a directory
      FileEntry parent = face.getFileOverheadInfo ( path, null );

      // The folder must exist for a wildcard search or a bare path search.
      if ( parent == null ) {
        System.out.println ( "Error in initSearch b: " + path );

        // Path does not exist
        throw new java.io.FileNotFoundException ( "Can not find the file... b" );
      }

      // Check if the search is for a path
      if ( sa[1] == null ) {
        // Windows requested details on a folder
        entry = parent;
        setSingleResult ( true );
      }
      else {
        // Get the list of entries for the folder
        entries = resolveChildren ( parent, face );

        setSingleResult ( false );

        // Store the file mask for starting the file search
        pattern = new WildCard ( sa[1], false );
      }
    }

    // Initialize the resume index/id
    index = 0;
  }

  /**
   * Get the entries for each of the file ids. Filter out any entries that are
   * not currently accessible and compress the list
   * 
   * @param parent
   *          FileEntry
   * @param face
   *          AppDiskDataManager
   * @return FileEntry[]
   */
  private FileEntry[] resolveChildren ( FileEntry parent,
      AppDiskDataManager face ) {

    // Check if the folder contains any files
    if ( parent.ids == null )

      return new FileEntry[0];

    // Get the details of the files in the folder
    int fileCnt = parent.ids.length;
    FileEntry[] entries = null;

    Vector list = new Vector ( fileCnt );

    for (int i = 0; i < fileCnt; i++ ) {

      FileEntry entry = face.getFileOverheadById(parent.ids[i]);

      // Ids that no longer resolve are dropped, so the result can be shorter than parent.ids.
      if ( entry != null )
        list.addElement ( entry );
    }

    // Compress and return the list of entries
    if ( list.size () > 0 ) {
      entries = new FileEntry[list.size ()];
      for (int i = 0; i < entries.length; i++ )
        entries[i] = (FileEntry) list.elementAt (i );
      list = null;
    }
    else
      entries = new FileEntry[0];

    return entries;
  }

  /**
   * Check if the file is a valid directory and it is listable
   * 
   * @param dir
   *          File
   * @return boolean
   */
  public final boolean isListable ( File dir ) {

    // Check if the path is a directory or contains file names

    if ( dir.isDirectory () )
      return true;
    if ( dir.list () != null )
      return true;

    // Invalid directory path and/or path doesnot contain any file names
    return false;
  }

  /**
   * Return the single result flag
   * 
   * @return boolean true if single result, else false.
   */
  public final boolean isSingleResult () {
    return singleResult;
  }

  public final boolean hasEntry () {
    return entry != null ? true : false;
  }

  /**
   * Return details of the next file in the search
   * 
   * @param info
   *          Contains the file details for the next file in the search.
   * @return true or false
   */
  public boolean nextFileInfo ( FileInfo info ) {
    boolean result = false;

    if ( isSingleResult () ) {
      if ( index == 0 ) {
        ++index;

        int fa = 0;
        long lastId = 0;
        if ( entry.location == null ) {
          fa = FileAttribute.Directory;
          info.setFileName ( resolveName ( entry.name, '/' ) );
          info.setFileId ( entry.name.hashCode () );
        }
        else {
          lastId = entry.lastId;
          info.setFileName ( entry.location );
          info.setFileId ( entry.location.hashCode () );
        }
        info.setSize ( lastId );
        info.setFileAttributes ( fa );
        info.setModifyDateTime ( entry.totalBytes );

        result = true;
      }
    }
    else if ( entries != null && index < entries.length ) {

      FileEntry found = null;
      while ( null == found ) {
        found = entries[index++];

        if ( found.location == null ) {
          String name = resolveName ( found.name, '/' );

          // Folders match only if the search attributes include Directory, so a file-only search
          // skips them.
          if ( ( pattern.matchesPattern ( name ) ) &&
              ( FileAttribute.hasAttribute ( attributes,
                  FileAttribute.Directory ) ) ) {
            break;
          }
        }
        else if ( ( pattern.matchesPattern ( found.location ) ) ) {
          break;

        }
        // If nothing matches, found stays null after the array is used up.
        found = null;
        if ( index >= entries.length ) {
          break;
        }

      }

      if ( found != null ) {
        int fa = 0;
        long lastId = 0;
        if ( found.location == null ) {
          info.setFileName ( resolveName ( found.name, '/' ) );
          fa = FileAttribute.Directory;

          info.setFileId ( found.name.hashCode () );
        }
        else {
          info.setFileName ( found.location );
          lastId = found.lastId;

          String pathname = found.location;

          // Mark Windows folder metadata files as hidden
          if ( pathname.equalsIgnoreCase ( "Desktop.ini" ) ||
              pathname.equalsIgnoreCase ( "Thumbs.db" ) ) {
            // Hidden is added to the attributes for these two names, compared without regard to
            // case.
            fa += FileAttribute.Hidden;
          }

          info.setFileId ( found.location.hashCode () );
        }
        info.setSize ( lastId );
        info.setFileAttributes ( fa );
        info.setModifyDateTime ( found.totalBytes );
        result = true;
      }
    }

    return result;
  }

  /**
   * Take a full path (or simply a path component) and resolve to a consistent
   * name to use as an id for that path component.
   */

  private String resolveName ( String name, char separator ) {

    String[] paths = FileName.splitPath ( name, separator );

    String result = null;

    result = ( ( paths[1] != null ) ? ( paths[1] ) : ( paths[0] ) );

    return result;
  }

  /**
   * Check if the expected number of files have been returned and if so then
   * return null
   */
  public String nextFileName () {
    // A single entry with a location is returned once, and every call after that returns null.
    if ( entry != null && entry.location != null ) {
      if ( index == 0 ) {
        ++index;

        return entry.location;
      }
      else {
        return null;
      }
    }

    if ( entries != null && index < entries.length ) {

      String fileName = null;
      while ( index < entries.length ) {
        FileEntry found = entries[index++];

        fileName = null;

        if ( found.location == null ) {
          fileName = resolveName ( found.name, '/' );
        }
        else {
          fileName = found.location;
        }

        // Folders are matched by their last path part, with no attribute check.
        if ( pattern.matchesPattern ( fileName ) ) {
          return fileName;
        }
      }
    }

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.starla.server.filesys.SearchContext#restartAt(int)
   */
  public boolean restartAt ( int resumeId ) {
    boolean retn = false;

    // A negative resumeId is not rejected here.
    if ( entries != null && resumeId < entries.length ) {
      index = resumeId;
      retn = true;
    }

    return retn;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.starla.server.filesys.SearchContext#restartAt(com.starla.server.filesys
   * .FileInfo)
   */
  public boolean restartAt ( FileInfo fInfo ) {
    boolean retn = false;

    // Steps back from the entry after the last one returned. The loop stops at index 1, so entry 0
    // is never matched.
    index--;
    if ( entries != null ) {
      while ( index > 0 && retn == false ) {

        FileEntry found = entries[index];

        String fileName = null;

        if ( found.location == null ) {
          fileName = resolveName ( found.name, '/' );
        }
        else {
          fileName = found.location;
        }

        if ( fileName.compareTo ( fInfo.getFileName () ) == 0 )
          retn = true;
        else
          index--;
      }
    }

    return retn;
  }

  /**
   * Set the single result flag
   * 
   * @param s
   *          boolean
   */
  public final void setSingleResult ( boolean s ) {
    singleResult = s;
  }

}
