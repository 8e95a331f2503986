/*
 * Handles updates for app id 20 as a singleton. The base class's polling thread calls
 * doUpdateWork. If no update is staged, it downloads one, writes the moveFiles.sh shell script
 * that swaps in each file, and records the version as pending. Once ActivityMonitor reports an
 * idle timeout, it runs the restart command. writeResetProperties records the applied version in
 * LorlelinReset.txt, and applyPendingVersion calls it on a NAS.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class NasVersionUpdateManager extends VersionUpdateManager
{
    private static final int APP_ID = 20;
    private static NasVersionUpdateManager instance = null;
    public static String baseDir = ".";
    /**
     * Computed once when the class loads, so later changes to baseDir do not change tempDir.
     */
    public static String tempDir = new StringBuffer().append( baseDir ).append( File.separatorChar ).append( "tempUpdate" ).toString();
    /**
     * Read by getPercentComplete to report download progress.
     */
    public int totalSize;
    public int bytesDone;

    public static synchronized NasVersionUpdateManager getInstance()
    {
        if( instance == null )
        {
            instance = new NasVersionUpdateManager();
        }

        return instance;
    }

    private NasVersionUpdateManager()
    {
        super( APP_ID );
    }

    /**
     * Counts as busy until the activity monitor reports an idle timeout.
     */
    public boolean isBusy()
    {
        return ! ActivityMonitor.getInstance().isIdleTimedOut();
    }

    public int doUpdateWork() throws Exception
    {
        // When nothing is staged, it tries a download without a progress listener.
        if( ! isReadyForUpdate() )
        {
            performUpdate( null );
        }

        // Still not ready, for example because it is up to date or the download failed: wait the
        // normal check interval.
        if( ! isReadyForUpdate() )
        {
            return getCheckInterval();
        }

        if( isBusy() )
        {
            System.out.println( "NASVersionUpdateManager.doUpdateWork waiting for file transfers to be idle" );
            // Retry after 5 seconds while activity continues.
            return 5000;
        }

        restartAfterUpdate();

        return getCheckInterval();
    }

    /**
     * Returns true when already up to date, without writing a script; false when the check throws
     * or the download fails; otherwise the result of writeUpdateScript. onFinish runs after a
     * successful download even if the script fails.
     */
    public boolean performUpdate( ProgressListener listener )
    {
        try
        {
            boolean isUpdated = downloader.isUpToDate();

            if( isUpdated )
            {
                return true;
            }
        }
        catch( Exception ex )
        {
            System.out.println( new StringBuffer().append( "Unable to check for updates " ).append( ex ).toString() );
            return false;
        }

        boolean ok = downloader.downloadAll( listener );

        if( ! ok ) return false;

        ok = writeUpdateScript();

        if( listener != null )
        {
            listener.onFinish();
        }

        return ok;
    }

    public boolean checkForUpdate() throws Exception
    {
        return downloader.isUpToDate();
    }

    public String getUpdateDir()
    {
        return tempDir;
    }

    /**
    *
    *   Operating system dependent
    *
    */
    public boolean writeUpdateScript()
    {
        ItemGroup items = downloader.getVersionInfo();

        try
        {
            System.out.println( "VersionUpdateManager: Making batch file" );
            // The script is written fresh in the working directory; the old file is deleted first.
            File f = new File( "moveFiles.sh" );
            f.delete();
            PrintWriter out = new PrintWriter( new FileOutputStream( f ) );

            for( int i = 0; i < items.items.size(); i++ )
            {
                UpdateFile item = (UpdateFile)items.items.elementAt( i );

                // Only items of type 0 are handled; any other type is skipped with a message.
                if( item.type != 0 )
                {
                    System.out.println( "Update type can only be REPLACE_OR_ADD" );
                    continue;
                }

                // cvm and mionetd, matched ignoring case, get chmod. Any name containing runpatch
                // is also made executable and is then run.
                boolean isExecutable = item.fileName.equalsIgnoreCase( "cvm" ) | item.fileName.equalsIgnoreCase( "mionetd" );
                boolean isPatch = item.fileName.indexOf( "runpatch" ) != -1;

                if( isPatch ) isExecutable = true;

                String fromFileName = shellQuote( new StringBuffer().append( tempDir ).append( File.separatorChar ).append( item.fileName ).toString() );

                if( item.destType != 0 )
                {
                    System.out.println( "Update dest dir can only be ROOT_DIR" );
                    continue;
                }

                String destDir;

                // The destination is destDir/name, or ./name when destDir is null or empty.
                if( item.destDir != null && item.destDir.length() > 0 )
                {
                    destDir = new StringBuffer().append( item.destDir ).append( File.separatorChar ).append( item.fileName ).toString();
                }
                else
                {
                    destDir = new StringBuffer().append( "." ).append( File.separatorChar ).append( item.fileName ).toString();
                }

                String movedToFileName = shellQuote( new StringBuffer().append( destDir ).append( ".tmp" ).toString() );
                String destFileName = shellQuote( destDir );

                // For each item the current file is moved aside, the new one moved in, and the old
                // copy deleted. Example for cvm with no destDir on '/': mv -f './cvm' './cvm.tmp';
                // mv -f './tempUpdate/cvm' './cvm'; rm -f './cvm.tmp'; chmod a+x './cvm'.
                out.println( new StringBuffer().append( "mv -f " ).append( destFileName ).append( " " ).append( movedToFileName ).toString() );
                out.println( new StringBuffer().append( "mv -f " ).append( fromFileName ).append( " " ).append( destFileName ).toString() );
                out.println( new StringBuffer().append( "rm -f " ).append( movedToFileName ).toString() );

                if( isExecutable )
                {
                    out.println( new StringBuffer().append( "chmod a+x " ).append( destFileName ).toString() );
                }

                if ( isPatch )
                {
                    // A patch file is run as a command by its quoted path.
                    out.println( destFileName );
                }
            }

            out.close();

            // Setting the ready flag makes isReadyForUpdate true, so doUpdateWork moves on to the
            // restart step.
            setPendingVersion( items.count, items.label );
            System.out.println( new StringBuffer().append( "Updating ready to version " ).append( items.count ).toString() );

            return true;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Wraps the text in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). Example: it's becomes 'it'\''s'.
     */
    private static String shellQuote( String s )
    {
        StringBuffer buf = new StringBuffer( "'" );

        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );

            if( c == '\'' )
            {
                buf.append( "'\\''" );
            }
            else
            {
                buf.append( c );
            }
        }

        return buf.append( '\'' ).toString();
    }

    public int getPercentComplete()
    {
        if( totalSize == 0 )
        {
            return -1; // 0+ for percentage complete, otherwise unknown
        }

        // Integer division. Example: totalSize 1000 gives 10 bytes per percent, so bytesDone 250
        // gives 25.
        return bytesDone / ( totalSize / 100 );
    }

    public static void applyUpdateFromTempDir()
    {
        VersionUpdateManager.applyIfReady( tempDir );
    }

    /**
    *   Logs the pending version and runs the restart command.
    *
    */
    public void restartAfterUpdate()
    {
        // Version info is read before the URL cache is reset.
        ItemGroup version = downloader.getVersionInfo();
        cleanupAfterUpdate();

        int id = version.count;
        String name = version.label;
        System.out.println( new StringBuffer().append( "Updating property file: " ).append( id ).append( ", '" ).append( name ).append( "'" ).toString() );

        try
        {
            // invoke the restart script in another process
            String command = "./mionetd restart.sh";
            System.out.println( new StringBuffer().append( "VersionUpdateManager: runBatchFile: executeSystem: " ).append( command ).toString() );
            // exec splits the command on whitespace, so it starts ./mionetd with the argument
            // restart.sh and does not wait for it.
            Runtime.getRuntime().exec( command );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
    *   Writes the version id and name to LorlelinReset.txt.
    *
    */
    public static void writeResetProperties( int versionId, String versionName )
    {
        // Failures are only printed; callers get no signal.
        try
        {
            String fileName = "LorlelinReset.txt";
            PropertyFile props = new PropertyFile( fileName );
            props.setInt( VERSION_ID_KEY, versionId );
            props.setString( VERSION_NAME_KEY, versionName );
            props.save();
        }
        catch( Exception e )
        {
            System.out.println( new StringBuffer().append( "NASVersionUpdateManager Error could not write reset properties " ).append( e ).toString() );
        }
    }
}
