package lorlelin.webTop.device.disksharing.diskClient.smb;

import com.starla.server.SrvSession;
import com.starla.server.core.DeviceContext;
import com.starla.server.core.DeviceContextException;
import com.starla.server.filesys.DiskDeviceContext;
import com.starla.server.filesys.DiskInterface;
import com.starla.server.filesys.DiskSizeInterface;
import com.starla.server.filesys.FileInfo;
import com.starla.server.filesys.FileOpenParams;
import com.starla.server.filesys.NetworkFile;
import com.starla.server.filesys.SearchContext;
import com.starla.server.filesys.SrvDiskInfo;
import com.starla.server.filesys.TreeConnection;
import com.starla.util.NameValue;
import com.starla.util.NameValueList;

import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.JlanServerManager;
import unnamed.FileChangeNotifier;
import unnamed.DebugFlags;
import unnamed.ShareTable;
import unnamed.FileLogger;

/**
 * A disk interface that passes each file operation on to the processor of the tree's shared
 * device. Operations that need a processor throw IOException when none is found. fileExists,
 * treeOpened and treeClosed instead return quietly.
 */
public class LorlelinDiskInterface implements DiskInterface, DiskSizeInterface
{

	private DiskInterface smbProcessor = null;

	/**
	 * Getting the notifier singleton here creates it before any context is made. createContext
	 * later registers each new context with that same instance.
	 */
	public LorlelinDiskInterface() {
	    FileLogger.writeLine("JLAN", "Initializing LorlelinDiskInterface...");
	    
		// Called for its side effect of creating the singleton; the returned value is not kept.
		FileChangeNotifier.getInstance();

	    FileLogger.writeLine("JLAN", "Initializing LorlelinDiskInterface, SMBNotifier initialized");
		
		if (DebugFlags.isFileSystemLogging()) {
			System.out.println("LorlelinDiskInterface 11111111111111111111111111111: " + hashCode());
		}
	}
	
    /**
     * Get the disk information for this disk interface
     * @param ctx Disk device context
     * @param diskInfo Disk information to fill in
     * @throws IOException
     */
    public void getDiskInformation(DiskDeviceContext ctx, SrvDiskInfo diskInfo) throws IOException
    {
		FileLogger.writeLine("JLAN", "LorlelinDiskInterface:getDiskInformation()");

		// Free and total sizes are equal, so the default disk appears to have no used space.
		long freeSize = 4096;
		long totalSize = 4096;
		int blockSize = 4096;           // allocation unit size
		int blocksPerUnit = 1;

    	// Set default disk information, the processor may override it
        diskInfo.setBlockSize(blockSize);
        diskInfo.setBlocksPerAllocationUnit(blocksPerUnit);

        // With the defaults this gives 4096 / 4096 / 1 = 1 total unit and 1 free unit. The
        // reported disk size is one 4096-byte unit unless the processor fills in its own values.
        diskInfo.setTotalUnits(totalSize / blockSize / blocksPerUnit);
        diskInfo.setFreeUnits(freeSize / blockSize / blocksPerUnit);
 
        // Only a processor that also implements DiskSizeInterface can replace the defaults set
        // above. It is looked up by the context's device name, the name of the share.
        DiskInterface smbProcessor = getLorlelinSMBProcessor(ctx.getDeviceName());
        if (smbProcessor instanceof DiskSizeInterface) {
        	((DiskSizeInterface) smbProcessor).getDiskInformation(ctx, diskInfo);
        	return;
        }
    }

    /**
     * Return the SmbProcessor for the named device, reusing the cached one if it matches
     *
     * @param name String
     * @return DiskInterface
     */
    private synchronized DiskInterface getLorlelinSMBProcessor(String name) {
    	// The cached processor is reused only while it reports the same device name; otherwise a
    	// fresh lookup by name replaces it. The cast assumes any processor held here is also a
    	// ShareTable. A null lookup result is stored, so the next call looks the name up
    	// again.
    	if (smbProcessor == null || !((ShareTable)smbProcessor).hasName(name)) {
		    smbProcessor = JlanServerManager.getInstance().getDiskInterface(name);
    	}

        return smbProcessor;
    }
	

    public void closeFile(SrvSession sess,
    					TreeConnection tcon,
    					NetworkFile file)
      	throws IOException {

    	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: closeFile: " + file.getName());

        // The processor is chosen by the shared device name for every call, so one instance of
        // this class can serve several devices.
        DiskInterface smbProcessor = getLorlelinSMBProcessor(tcon.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.closeFile(sess, tcon, file);
        } else {
      		// A missing processor is reported as an IOException, so the caller sees a failed
      		// operation rather than a null result.
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: closeFile (done): "+file.getName());
      }

      /**
       * Create a new directory
       *
       * @param sess  Server session
       * @param tree  Tree connection
       * @param params  Create directory parameters
       * @exception IOException The exception description.
       */
      public void createDirectory(SrvSession sess,
      							TreeConnection tree,
      						    FileOpenParams params)
      	throws java.io.IOException  {

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: createDirectory: " + params.getPath());

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.createDirectory(sess, tree, params);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: createDirectory (done): "+params.getPath());
            
      }

      /**
       * Create a new file on the device
       *
       * @param sess  Server session
       * @param tree  Tree connection
       * @param params  File create parameters
       * @return Network file context.
       * @exception IOException The exception description.
       */
      public NetworkFile createFile(SrvSession sess,
      								TreeConnection tree,
      							 	FileOpenParams params)
        throws java.io.IOException
      {

      	// Stays null only if the processor returns null. The log line below then dereferences it,
      	// but only when file system logging is on.
      	NetworkFile networkFile = null;

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: createFile: " + params.getPath());
	        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

	        if (smbProcessor != null) {
	        	networkFile = smbProcessor.createFile(sess, tree, params);
	        } else {
	      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
	        }

	    	if(DebugFlags.isFileSystemLogging())
	            System.out.println(" *** SMB interface: createFile (done): "+networkFile.getFileId());
	        return networkFile;
      } // end createFile



    /**
     * Delete a directory
     *
     * @param sess  Server session
     * @param tree  Tree connection
     * @param dir String
     * @exception IOException The exception description.
     */
    public void deleteDirectory(SrvSession sess,
    							TreeConnection tree,
    							String dir)
    	throws java.io.IOException
    {

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: deleteDirectory: " + dir);

    	DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.deleteDirectory(sess, tree, dir);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: deleteDirectory (done): "+dir);


    } // end public void deleteDirectory

    /**
     * Delete a file
     *
     * @param sess Server session
     * @param tree Tree connection
     * @param file Name
     * @exception IOException The exception description.
     */
    public void deleteFile(SrvSession sess,
    					 TreeConnection tree,
    			  		 String file)
    	throws java.io.IOException
    {

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: deleteFile: " + file);


    	DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.deleteFile(sess, tree, file);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: deleteFile (done): "+file);



    } // end public void deleteFile


      /**
       * Check if a file exists
       *
       * @param sess Server session
       * @param tree Tree connection
       * @param file File name
       * @return File status, 0 if the file does not exist
       */
    public int fileExists(SrvSession sess,
    					  TreeConnection tree,
    					  String file) {

      	String device = tree.getSharedDevice().getName();

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: fileExists: " + device + " \"" + file + "\"");

      	DiskInterface smbProcessor = getLorlelinSMBProcessor(device);

        // Zero means "does not exist". It is also what the method returns when no processor is
        // found, so a missing device looks the same as a missing file.
        int status = 0;

        if (smbProcessor != null) {
        	// The nonzero status from the processor is passed through unchanged.
        	status = smbProcessor.fileExists(sess, tree, file);
	        if(status == 0) {
		    	if(DebugFlags.isFileSystemLogging()) {
		            System.out.println(" *** SMB interface: fileExists (No): \"" + file + "\"");
		    	}
	        }
	        else {
		    	if(DebugFlags.isFileSystemLogging())
		            System.out.println(" *** SMB interface: fileExists (Yes): \"" + file + "\" => " + status );
	        }

        } else {
	  		if(DebugFlags.isFileSystemLogging())
	            System.out.println(" *** SMB interface: fileExists (N0): \"" + file + "\"");
        }

		return status;

	}

    /**
     * Flush any buffered data for the file to disk.
     *
     * @param sess  Server session
     * @param tree  Tree connection
     * @param file  Network file context.
     * @exception IOException The exception description.
     */
    public void flushFile(SrvSession sess,
    						TreeConnection tree,
    						NetworkFile file)
      	throws IOException {

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: flushFile: "+file.getName());

      	DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

	    if (smbProcessor != null) {
	        smbProcessor.flushFile(sess, tree, file);
	    } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
	    }

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: flushFile (done):" + file.getName());

      } // end flushFile

      /**
       * Looks up file details through the processor for the tree's device. A null result is passed
       * back to the caller, and the log line prints NULL for it.
       */
      public FileInfo getFileInformation(SrvSession sess, TreeConnection tree, String file) throws java.io.IOException {

      	if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: getFileInformation: \""+ file + "\"");

      	FileInfo fileInformation = null;

		DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        fileInformation = smbProcessor.getFileInformation(sess, tree, file);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

	    if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: getFileInformation (done): "+ (fileInformation == null ? "NULL" : fileInformation.getFileName()));


        return fileInformation;
      }


	/**
	 * Always returns true for any session and context; the processor is never asked.
	 */
	public boolean isReadOnly(SrvSession sess,
	    						DeviceContext ctx)
    	throws IOException {


		if(DebugFlags.isFileSystemLogging())
			System.out.println(" *** SMB interface: isReadOnly: "+ ctx.getDeviceName());

		return true;
	}



      /**
       * Opens a file through the processor for the tree's device and returns the processor's file
       * object as is.
       */
      public NetworkFile openFile(SrvSession sess,
	  				TreeConnection tree,
	  				FileOpenParams params)
	  				throws java.io.IOException {


		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: openFile: " + params.getPath());

		NetworkFile file = null;

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        file = smbProcessor.openFile(sess, tree, params);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: openFile (done): "+file.getFileId());
            
		return file;

      } // end openFile


    /**
     * Read from the indicated file at the specified offset.
     *
     * @param sess      Server session
     * @param tree TreeConnection Connection
     * @param file NetworkFile File to read
     * @param buf byte[]    Buffer to put the data into
     * @param pos int       Position in the buffer to put the data
     * @param siz int       Maximum size of data that can be accepted
     * @param fileOff long      File offset to read data
     * @return int      Number of bytes actually read
     * @exception IOException Error occurred/
     */
    public int readFile(SrvSession sess,
					    TreeConnection tree,
					    NetworkFile file,
					    byte[] buf,
					    int pos,
					    int siz,
						long fileOff)
        	throws java.io.IOException {

    	// Set only from the processor's return value, which is the number of bytes actually read.
    	int readLength = 0;

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: readFile: " + file.getName()+":"+pos+":"+siz+":"+fileOff);

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        readLength = smbProcessor.readFile(sess, tree, file, buf, pos, siz, fileOff);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: readFile (done): " + readLength);

        return readLength;

    }



	 /**
     * Rename a file
     *
     * @param sess Server session
     * @param tree Tree connection
     * @param oldName String
     * @param newName String
     * @exception IOException The exception description.
     */
	public void renameFile(SrvSession sess,
							TreeConnection tree,
							String oldName,
							String newName)
		throws java.io.IOException  {

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: renameFile: " + oldName);

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.renameFile(sess, tree, oldName, newName);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: renameFile (done): " + oldName);

    } // end renameFile

	/**
	 * Starts at -1 but is always replaced by the processor's result or left behind by a thrown
	 * exception. -1 is never returned from this method.
	 */
	public long seekFile(SrvSession sess,
						TreeConnection tree,
						NetworkFile file,
						long pos,
						int typ)
		throws IOException {
		
		long offset = -1;

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: seekFile: " + file.getName());

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        offset = smbProcessor.seekFile(sess, tree, file, pos, typ);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: seekFile (done): " + offset);

        return offset;


	}

	/**
	 * Passes the new file information to the processor for the tree's device without changing it.
	 */
	public void setFileInformation(SrvSession sess,
							TreeConnection tree,
							String name,
							FileInfo info)
		throws java.io.IOException {

		
		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: setFileInformation: " + name);

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.setFileInformation(sess, tree, name, info);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: setFileInformation (done): " + name);


    }


	/**
     * Start a search of the filesystem using the specified search path.
     *
     * @param sess  Server session
     * @param tree  Tree connection
     * @param searchPath  File(s) to search for, may include wildcards.
     * @param attrib  Attributes of the files/directories to return
     * @return Search context for the new search.
     * @exception java.io.FileNotFoundException
     */
	public SearchContext startSearch(SrvSession sess,
										TreeConnection tree,
										String searchPath,
										int attrib)
		throws java.io.FileNotFoundException {

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: startSearch: " + searchPath);

        SearchContext searchContext;

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
		    if(DebugFlags.isFileSystemLogging())
	            System.out.println(" *** SMB interface: startSearch 222: " + searchPath);

            searchContext = smbProcessor.startSearch(sess, tree, searchPath, attrib);
        } else {
      		if(DebugFlags.isFileSystemLogging())
	            System.out.println(" *** SMB interface: startSearch XXX: " + searchPath);
      		// FileNotFoundException is used here because this method's signature allows only that
      		// checked exception.
      		throw new FileNotFoundException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: startSearch (done): " + searchContext.getMaximumFiles());


        return searchContext;

    } // end startSearch


    /**
     * Truncate the specified file to the required size
     *
     * @param sess      Server session
     * @param tree      Tree connection
     * @param netFile Network file details
     * @param siz     New file size
     * @exception IOException The exception description.
     */
    public void truncateFile(SrvSession sess,
    		 					TreeConnection tree,
    		 					NetworkFile netFile,
    		 					long siz)
    	throws java.io.IOException  {

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: truncateFile: " + siz);

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.truncateFile(sess, tree, netFile, siz);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: truncateFile (done): " + siz);


    } // end truncateFile




    /**
     * Writes a block of data to a file at the specified offset.
     *
     * @param sess  Server session
     * @param tree  Tree connection
     * @param file  Network file context.
     * @param buf  byte[] Data to be written.
     * @param bufoff int Offset of the data to be written.
     * @param siz  int Number of bytes to write.
     * @param fileoff  long File offset to write the data.
     * @return Number of bytes actually written
     * @exception IOException The exception description.
     */
    public int writeFile(SrvSession sess,
	    					TreeConnection tree,
	    					NetworkFile file,
	    					byte[] buf,
	    					int bufoff,
	    					int siz,
	    					long fileoff)
    	throws java.io.IOException  {


		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: writeFile: "+file.getName());

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        int writeLength = 0;

        if (smbProcessor != null) {
        	// The processor's count is returned unchanged, and it can be lower than siz.
        	writeLength = smbProcessor.writeFile(sess, tree, file, buf, bufoff, siz, fileoff);
        } else {
      		throw new IOException("Nimbus Shared Disk is not availale at this time.");
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: writeFile (done): "+file.getName());

        return writeLength;


    } // end write file		



	/**
	 * Builds a disk context from the LocalPath argument and registers it with the change notifier.
	 * Without LocalPath no context is made and a DeviceContextException is thrown.
	 */
	public DeviceContext createContext(NameValueList args)
	throws DeviceContextException {
		FileLogger.writeLine("JLAN", "LorlelinDiskInterface:createContext(), localPath = " + args.findItem("LocalPath"));

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: createContext: "+ args.findItem("LocalPath"));

		DiskDeviceContext ctx = null;

		NameValue nameVal = args.findItem("LocalPath");
		if ( nameVal != null) {
			if(DebugFlags.isFileSystemLogging())
                System.out.println(" *** SMB interface: createContext (done): "+ args.findItem("LocalPath"));

                ctx = new DiskDeviceContext(nameVal.getValue());
			// Registration follows construction so that the notifier only ever holds a fully built
			// context.
			FileChangeNotifier.getInstance().getContextRegistry().register (ctx);
		} else {
			throw new DeviceContextException ("LocalPath parameter not specified");
		}

		return ctx;


	}

    /**
     * Used when a tree connection opens. If there is no processor for the device, the open is not
     * refused; the event is simply not passed on.
     */
    public void treeOpened( SrvSession sess, TreeConnection tree) {
		FileLogger.writeLine("JLAN", "LorlelinDiskInterface:treeOpened(), deviceName = " + tree.getContext().getDeviceName());
        if (DebugFlags.isFileSystemLogging()) {
            System.out.println(" *** SMB interface: treeOpened: " + tree.getContext().getDeviceName());
		}

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.treeOpened(sess, tree);
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: treeOpened (done): "+ tree.getContext().getDeviceName());


   }

   /**
    * Like treeOpened, this never throws when the processor is missing; the close is just not
    * passed on.
    */
   public void treeClosed(SrvSession sess, TreeConnection tree) {
		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: treeClosed: " + tree.getContext().getDeviceName());

        DiskInterface smbProcessor = getLorlelinSMBProcessor(tree.getSharedDevice().getName());

        if (smbProcessor != null) {
	        smbProcessor.treeClosed(sess, tree);
        }

		if(DebugFlags.isFileSystemLogging())
            System.out.println(" *** SMB interface: treeClosed (done): "+ tree.getContext().getDeviceName());


  }

	
}
