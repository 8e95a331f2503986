/*
 * Checks an update server for a newer application version and downloads that version's files.
 * isUpToDate must run first. Through fetchVersionInfo it builds a query URL from the manager's ids
 * and parses the binary reply into versionInfo. downloadAll then walks that item list, fetching
 * each file into localDir, checking its MD5-derived hash and advancing the shared ProgressCounter.
 * startDownload runs downloadAll on a new thread, while getPercentComplete and getDownloadedBytes
 * read progress and the complete flag from the caller's side. printHashUpdateSql is a standalone
 * helper that prints each file's size and hash in the same int form the reply carries.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lorlelin.communication.security.fastMD5.MD5;
import lorlelin.webTop.client.apps.TheApp;

public class UpdateDownloader
{
    public int appId;
    public int currentVersionId;
    public int nodeId;
    public int updatePriority;
    public String localDir; // dir to download and store files in
    /**
     * Null until fetchVersionInfo succeeds; downloadAll and getPercentComplete read it without a
     * null check, so isUpToDate has to have run first.
     */
    private ItemGroup versionInfo; // server's response
    /**
     * Set only after every item has downloaded and verified, which lets getPercentComplete report
     * 100 instead of stopping at 99.
     */
    private boolean complete = false;

    // Hash value meaning that no hash is available for a file
    public static final int NO_HASH = -1;

    // Protocol version appended to the servlet name
    public static final int VERSION_INFO_SERVLET_VERSION = 2;

    public ProgressListener listener = null;
    /**
     * Created anew by each downloadAll that has items to fetch; while it is still null,
     * getDownloadedBytes reports zero bytes.
     */
    public ProgressCounter progress;

    /**
    *   Constructor
    *
    */
    public UpdateDownloader( VersionUpdateManager manager )
    {
        this.appId = manager.getAppId();
        this.currentVersionId = manager.getCurrentVersionId();
        this.nodeId = SettingsHolder.getInstance().getNodeID( -1 );
        this.updatePriority = manager.getPriorityCode();
        this.localDir = manager.getUpdateDir();

        System.out.println( new StringBuffer().append( "appid = " ).append( this.appId ).toString() );
    }

    /**
    *   Fetch the version description from the update server, and then reply as
    *   to whether or not it is up to date. Therefore, when it is not up to date,
    *   after calling isUpToDate, versionInfo will know what it needs to update.
    *
    */
    public boolean isUpToDate() throws Exception
    {
        fetchVersionInfo();
        // selected is true when the server's version id equals currentVersionId; if fetching or
        // parsing throws, the exception reaches the caller and versionInfo keeps its earlier
        // value.
        return( versionInfo.selected );
    }

    private void fetchVersionInfo() throws Exception
    {
        String server = TheApp.getTheApp().getSecurityServerURL();
        String servlet = "lorlelin.webTop.server.VersionInfo";
        StringBuffer url = new StringBuffer();
        url.append( server );
        url.append( "servlet/" + servlet );
        // The protocol version is appended straight to the servlet name with no separator, so the
        // path ends in the name followed by 2.
        url.append( VERSION_INFO_SERVLET_VERSION );
        url.append( "?" );
        url.append( "currentVersionID=" + currentVersionId );
        url.append( "&nodeID=" + nodeId );
        url.append( "&updatePriority=" + updatePriority );
        url.append( "&applicationID=" + appId );
        String urlStr = url.toString();
        System.out.println( new StringBuffer().append( "Version Update: URL = " ).append( urlStr ).toString() );
        byte[] response = UrlFetcher.fetchBytes( urlStr );

        if ( response == null )
        {
            throw new Exception( "Servlet gave null response" );
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( response );
        DataInputStream dis = new DataInputStream( bais );
        ItemGroup result = new ItemGroup();

        try
        {
            int id = dis.readInt();
            // count holds the server's version id here, not a number of items.
            result.selected = ( id == currentVersionId );
            result.count = id;

            System.out.println( new StringBuffer().append( "Version Update: CurrentVersion = " ).append( currentVersionId ).append( "  New version ID = " ).append( id ).append( "  isVersionCurrent=" ).append( result.selected ).toString() );

            // An up-to-date reply ends after the id; only an outdated one goes on to a label, an
            // item count and the item records, read in this fixed field order.
            if ( ! result.selected )
            {
                result.label = dis.readUTF();
                int changeItemCount = dis.readInt();

                System.out.println( new StringBuffer().append( "Version Update: changeCount = " ).append( changeItemCount ).toString() );

                for ( int i = 0; i < changeItemCount; i++ )
                {
                    UpdateFile item = new UpdateFile();
                    item.type = dis.readInt();
                    item.fileName = dis.readUTF();
                    item.baseUrl = dis.readUTF();
                    item.destType = dis.readInt();
                    item.destDir = dis.readUTF();
                    item.size = dis.readInt();
                    item.hash = dis.readInt();

                    // Example: a record with size 0 for the main jar (matched ignoring case)
                    // becomes 6000000 and any other becomes 100000, so the progress total is never
                    // built from zero-size items.
                    if( item.size <= 0 ) // size is only a hint for progress reporting
                    {
                        if( item.fileName.equalsIgnoreCase( "Lorlelin.jar" ) )
                        {
                            item.size = 6000000;
                        }
                        else
                        {
                            item.size = 100000;
                        }
                    }

                    System.out.println( new StringBuffer().append( "   Update Item: " ).append( item.fileName ).toString() );
                    result.items.addElement( item );
                }
            }
        }
        catch( Exception e )
        {
            // Any read failure, such as a reply cut short before all records, becomes one generic
            // exception, and versionInfo is left unchanged.
            e.printStackTrace();
            throw new Exception( "Parsing response gave exception" );
        }

        // Assigned only once parsing has finished, so other readers never see a partly filled
        // group.
        this.versionInfo = result;
    }

    public void startDownload( ProgressListener listener )
    {
        this.listener = listener;
        // The call returns at once and the boolean from downloadAll is discarded; the caller
        // follows the outcome only through the listener, getPercentComplete or getDownloadedBytes.
        new Thread( "Update Downloader" )
        {
            public void run()
            {
                downloadAll( UpdateDownloader.this.listener );
            }
        } .start();
    }

    public ItemGroup getVersionInfo()
    {
        return versionInfo;
    }

    public int getDownloadedBytes()
    {
        if ( progress == null ) return 0;

        return progress.getValue();
    }

    public int getPercentComplete()
    {
        // Example: 150000 of 200000 bytes gives 75, while 200000 of 200000 gives 100, held at 99
        // until complete is set; multiplying by 100L in long keeps the product from overflowing
        // int.
        long totalSize = versionInfo.totalWeight();
        long downloadedBytes = getDownloadedBytes();

        if( totalSize == 0 ) return 0;

        int pc = (int)(100L * downloadedBytes / totalSize);

        if( pc >= 100 ) pc = 99;

        // Only set pc to 100 when downloadAll has finished
        if( complete ) pc = 100;

        return pc;
    }

    public boolean downloadAll( ProgressListener listener )
    {
        // Cleared so that a repeated run reports below 100 until it finishes again.
        complete = false;

        if( versionInfo.selected )
        {
            // We know there is nothing to download, so tell the listener it finished successfully
            if( listener != null )
            {
                // -1 stands in for the total when there is nothing to fetch; this is the only path
                // in the method that calls onFinish.
                listener.onStart( -1 );
                listener.onFinish();
            }

            return true; // everything is downloaded
        }

        File dir = new File( localDir );
        // The target directory is emptied, removed and recreated, so leftovers from an earlier
        // attempt are cleared before any new file is written.
        FileUtil.clearDirectory( dir );
        dir.delete();
        dir.mkdirs();
        int totalSize = versionInfo.totalWeight();
        progress = new ProgressCounter( listener );

        if( listener != null )
        {
            listener.onStart( totalSize );
        }

        int done = 0;

        for( int i = 0; i < versionInfo.items.size(); i++ )
        {
            UpdateFile item = (UpdateFile) versionInfo.items.elementAt( i );
            String url = new StringBuffer().append( item.baseUrl ).append( '/' ).append( item.fileName ).toString();
            File file = new File( new StringBuffer().append( localDir ).append( File.separatorChar ).append( item.fileName ).toString() );

            // fileName comes from the server's reply; a name that resolves outside localDir, for
            // example through "..", stops the whole update with false.
            if( ! isInsideDir( dir, file ) )
            {
                System.out.println( new StringBuffer().append( "VersionUpdateManager: Invalid item file name " ).append( item.fileName ).toString() );
                return false;
            }

            // The shared counter is handed to the fetcher along with the URL and target file; a
            // false result ends the run with complete still false.
            boolean ok = UrlFetcher.downloadToFileWithSpeedLimit( url, file, progress, 2, 60000 );

            if( ! ok )
            {
                System.out.println( new StringBuffer().append( "VersionUpdateManager: Failed to download item " ).append( url ).toString() );
                return false;
            }

            System.out.println( new StringBuffer().append( "VersionUpdateManager: Downloaded  item: " ).append( url ).toString() );

            // Files are checked one at a time right after download, so one mismatch stops the run
            // before later items are fetched.
            boolean verified = verifyHash( file, item.hash );

            if( ! verified )
            {
                System.out.println( new StringBuffer().append( "VersionUpdateManager: Failed to confirm hash " ).append( url ).toString() );
                return false;
            }

            // After each file the counter is reset to the running sum of predicted sizes, so a
            // file whose real length differs from its hint does not skew later items. Example:
            // hints 100000 and 6000000 give 100000, then 6100000.
            done += item.size; // predicted size, which may differ from the actual size
            progress.reset( done );
            if( listener != null ) listener.onProgress( done );
        }

        // Reached only when no item failed, because each failure path above returns early.
        complete = true;

        return true;
    }

    private static boolean isInsideDir( File dir, File file )
    {
        try
        {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." segments before the comparison; the trailing separator
            // is added so a sibling such as /tmp/upd2 does not pass as inside /tmp/upd.
            return path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
        }
        catch( IOException ex )
        {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    private static boolean verifyHash( File file, int expectedHash )
    {
        // NO_HASH as the expected value skips the check; otherwise a read error makes computeHash
        // return NO_HASH, which cannot equal a real expected value, so the file fails.
        if ( expectedHash == NO_HASH )
        {
            return true;
        }

        int fileHash = computeHash( file );

        return ( fileHash == expectedHash );
    }

    /**
    *
    *   @return -1 if there was an error reading the file.
    */
    private static int computeHash( File file )
    {
        try
        {
            byte[] array = new byte[4096];
            InputStream in = new BufferedInputStream( new FileInputStream( file ) );
            MD5 md5 = new MD5();

            int numRead;

            while( ( numRead = in.read( array ) ) != -1 )
            {
                md5.update( array, 0, numRead );
            }

            byte[] result = md5.digest();
            DataInputStream dis = new DataInputStream( new ByteArrayInputStream( result ) );
            // Only the first four bytes of the 16-byte MD5 digest are kept, read big-endian as a
            // signed int, to match the int hash in the server's reply.
            int hash = dis.readInt();
            dis.close();

            return hash;
        }
        catch(IOException ex)
        {
            System.out.println( new StringBuffer().append( "UpdateDownloader.getFileHash ERROR " ).append( ex ).toString() );
            return NO_HASH;
        }
    }

    /**
    *   Prints SQL statements that set the size and hash of the given file,
    *   or of each file in the given directory.
    *
    */
    public static void printHashUpdateSql( String[] args )
    {
        // args[0] may name a directory, whose direct entries are each hashed, or a single file,
        // which is hashed on its own.
        File dir = new File( args[0] );
        System.out.println( new StringBuffer().append( "File: " ).append( dir.getName() ).toString() );
        File[] files;

        if ( dir.isDirectory() )
        {
            files = dir.listFiles();
        }
        else
        {
            files = new File[] { dir };
        }

        for ( int i = 0; i < files.length; i++ )
        {
            File file = files[i];
            int hash = computeHash( file );
            StringBuffer buf = new StringBuffer();

            buf.append( "update VersionUpdateInfo set size=" );
            buf.append( file.length() );
            buf.append( ", hash=" );
            buf.append( hash );
            buf.append( " where filename='" );
            buf.append( file.getName() );
            buf.append( "' and versioninfoid in (select versioninfoid from versioninfo where downloaddir like '%" );
            // For a single file this is the file's own name rather than that of its parent
            // directory.
            buf.append( dir.getName() );
            buf.append( "');" );

            System.out.println( buf.toString() );
        }
    }
}
