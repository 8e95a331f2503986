/*
 * Runs a directory search over a share table and prints trace lines to standard output as it goes.
 * startSearch must be called first. It splits the requested path and either builds one synthetic
 * folder entry or loads the share table's device list with a wildcard pattern. nextFileInfo and
 * nextFileName then move the shared index through that entry or list, and the two restartAt
 * methods move it back so a listing can resume.
 */
package unnamed;

import com.starla.server.filesys.FileAttribute;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileName;
import com.starla.server.filesys.SearchContext;
import com.starla.util.WildCard;

import java.io.File;
import java.io.FileNotFoundException;

public class LoggingShareSearchContext extends SearchContext {

  /**
   * Share list loaded by a wildcard search; it stays null until one runs.
   */
  private FileEntry[] entries;

  /**
   * The current index into the entry array
   */
  private int index;

  /**
   * The one entry reported in single-result mode; a null location makes it show as a folder,
   * otherwise as a file.
   */
  private FileEntry entry;

  private boolean singleResult;

  /**
   * DOS attribute mask from startSearch; nextFileInfo lists folder entries only when it includes
   * the Directory bit.
   */
  private int      attributes;

  private WildCard pattern;

  /**
   * When dir.list() gives null, retries with the last path character dropped, so "share/" becomes
   * "share".
   */
  public final String[] listNames ( File dir ) {
    if ( false == isListable ( dir ) )
      return null;

    String[] list = dir.list ();
    if ( list == null )
      list = new File ( dir.getPath ().substring ( 0, dir.getPath ()
          .length () - 1 ) ).list ();
    return list;
  }

  @Override
  public int getResumeId () {
    System.out.println ( "getResumeId: " + index );
    return index;
  }

  /**
   * Test if the current file index is within the file details array
   * 
   * @return boolean
   */
  public boolean hasMoreFiles () {
    // Single-result mode allows only the first next call; with no list loaded and not single, this
    // reports true.
    if ( singleResult && index > 0 ) {
      System.out.println ( "hasMoreFiles: false" );
      return false;
    }
    else if ( entries != null && index >= entries.length ) {
      System.out.println ( "hasMoreFiles: false" );
      return false;
    }
    System.out.println ( "hasMoreFiles: true" );
    return true;
  }

  /**
   * No name part gives the folder itself, a wildcard name gives the share list filtered later by
   * pattern, and a plain name gives one synthetic entry built from the name alone.
   */
  public final void startSearch ( String name, int DOSAttrib,
      ShareTable shareTable )
      throws FileNotFoundException {
    this.attributes = DOSAttrib;
    String[] sa = com.starla.server.filesys.FileName
        .splitPath ( name, java.io.File.separatorChar );

    if ( sa[1] != null )
      setSearchString ( sa[1] );

    if ( sa[1] == null || WildCard.containsWildcards ( sa[1] ) ) {
      System.out.println ( "initSearch MultiShareRoot ** 10: " + name + "::" +
          DOSAttrib );

      String path = sa[0];

      if ( sa[1] == null ) {
        System.out.println ( "initSearch MultiShareRoot ** 20: " );

        // A bare path returns details of the folder itself, held in entry with no location.
        setSingleResult ( true );
        FileEntry folder = new FileEntry ();
        folder.name = path;
        // totalBytes is reported as the modify time, so the folder shows the current time.
        folder.totalBytes = System.currentTimeMillis ();
        entry = folder;
      }
      else {

        FileEntry[] parent = shareTable.listDeviceInfos ();
        setSingleResult ( false );

        entries = parent;

        pattern = new WildCard ( sa[1], false );
      }
    }
    else {

      System.out.println ( "initSearch MultiShareRoot * 10: " + name + "::" +
          DOSAttrib + ":" + sa[1] );

      // A name without wildcards is never looked up in the share table; lastId, reported as size,
      // is zero and there are no child ids.
      setSingleResult ( true );
      FileEntry parent = new FileEntry ();
      parent.name = sa[1];
      parent.lastId = 0l;
      parent.itemCount = FileAttribute.Directory;
      parent.totalBytes = System.currentTimeMillis ();
      parent.ids = new long[0];
      entry = parent;

    }

    index = 0;
  }

  public final boolean isListable ( File dir ) {
    if ( dir.isDirectory () )
      return true;
    if ( dir.list () != null )
      return true;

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
    System.out.println ( "nextFileInfo 10" );
    boolean result = false;

    if ( isSingleResult () ) {
      System.out.println ( "nextFileInfo 20" );
      // The single entry is returned once: index goes from 0 to 1, and later calls return false.
      if ( index == 0 ) {
        ++index;

        int fa = 0;
        long lastId = 0;
        // lastId becomes the size and totalBytes the modify time; folders get size 0 and the
        // Directory attribute, and the id is the hash of the name or location.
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
      System.out.println ( "nextFileInfo 30" );

      FileEntry found = null;
      // Each entry tried is consumed. Folders need a pattern match on their name part and the
      // Directory bit; files need only a location match. With [a.txt, b.doc] and *.doc, b.doc is
      // returned with index 2.
      while ( null == found ) {
        found = entries[index++];

        if ( found.location == null ) {
          String name = resolveName ( found.name, '/' );

          if ( ( pattern.matchesPattern ( name ) ) &&
              ( FileAttribute.hasAttribute ( attributes,
                  FileAttribute.Directory ) ) ) {
            break;
          }
        }
        else if ( ( pattern.matchesPattern ( found.location ) ) ) {
          break;

        }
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

    // Printed even when nothing matched, showing whatever info already held.
    System.out.println ( "nextFileInfo 90: " + result + ": " +
        info.getFileName () + ": " + info.getSize () + info.getModifyDateTime () );

    return result;
  }

  /**
   * Take a full path (or simply a path component) and resolve to a consistent
   * name to use as an id for that path component.
   */

  private String resolveName ( String name, char separator ) {

    // Uses the name part from splitPath, or the path part when there is none.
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
    System.out.println ( "nextFileName 10" );
    // A single entry with a location is returned once; a single folder entry falls through and,
    // with no list loaded, yields null.
    if ( entry != null && entry.location != null ) {
      if ( index == 0 ) {
        ++index;
        System.out.println ( "nextFileName 20: " + entry.location );
        return entry.location;
      }
      else {
        return null;
      }
    }

    if ( entries != null && index < entries.length ) {

      String fileName = null;

      System.out.println ( "nextFileName 30: " + index + ":" + entries.length );
      // Unlike nextFileInfo, folders here match on pattern alone, with no Directory attribute
      // check.
      while ( index < entries.length ) {
        FileEntry found = entries[index++];

        fileName = null;

        if ( found.location == null ) {
          fileName = resolveName ( found.name, '/' );
        }
        else {
          fileName = found.location;
        }

        if ( pattern.matchesPattern ( fileName ) ) {
          System.out.println ( "nextFileName 31: " + fileName );
          return fileName;
        }
      }
    }

    System.out.println ( "nextFileName 30: NULL" );
    return null;
  }

  public boolean restartAt ( int resumeId ) {
    boolean retn = false;

    // The next call then returns the entry at resumeId.
    if ( entries != null && resumeId < entries.length ) {
      index = resumeId;
      retn = true;
    }

    return retn;
  }

  public boolean restartAt ( FileInfo fInfo ) {
    boolean retn = false;

    // Steps back from the position after the last returned entry to the entry whose name equals
    // fInfo's exactly. After entries 0 to 3 the index is 4; a match on entry 2 leaves index 2, so
    // that entry comes back next.
    index--;
    if ( entries != null ) {
      // The loop stops once index reaches 0, without comparing that entry.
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
