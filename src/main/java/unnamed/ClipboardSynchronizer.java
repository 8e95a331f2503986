/*
 * Keeps the local system clipboard in step with a remote node by exchanging messages. A polling
 * task hashes the text and file-list flavors on the clipboard and announces them when the hash
 * changes. The other side installs a RemoteTransferable whose getTransferData fetches the content
 * lazily through exchange. The answering side packs either UTF-8 text or a flattened file list
 * into one byte array, caches it under a key and sends 256 KB deflated chunks. The requester pulls
 * each missing chunk in turn, then sends index -1 so the cache entry is released. The fields
 * owner, announced and active decide which branch each handler takes.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

public abstract class ClipboardSynchronizer implements ClipboardOwner, Runnable
{
	public static final int KILOBYTE = 1024;
	/**
	 * MEGABYTE is 1024 * 1024 = 1,048,576, so MAX_TRANSFER_BYTES is 268,435,456, which still fits
	 * in an int.
	 */
	public static final int MEGABYTE = KILOBYTE * KILOBYTE;
	private static final int MAX_TRANSFER_BYTES = 256 * MEGABYTE;
	 
	/**
	 * Half the transfer cap, 134,217,728 bytes; readText decodes at most this many bytes of a
	 * stream flavor.
	 */
	private static int maxTextBytes = MAX_TRANSFER_BYTES /2;
	
	/**
	 * Set once in the constructor to the system clipboard; every read, and the write of remote
	 * contents, goes through it.
	 */
	private Clipboard clipboard;
	/**
	 * Codes returned by getFlavorType; the same values travel to the remote side in the types
	 * array of a flavor announcement.
	 */
	private static final int UNSUPPORTED_TYPE = -1;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_FILE_LIST = 2;

	public boolean active; // true while polling should watch the local clipboard for changes
	public boolean owner; // true if ClipboardSynchronizer is the clipboard owner
	/**
	 * Replaced by setRemoteFlavors on each announcement and placed on the clipboard from there.
	 */
	private Transferable remoteContents; // flavors and hashes announced by the remote side

	/**
	 * Set true after this side sends, or the owner receives, a 99840 announcement; a receiver with
	 * announced false relays data requests through exchange instead of answering them.
	 */
	public boolean announced=false;
	/**
	 * Holds the session id of the node that announced the contents, or -1 after a 99840
	 * announcement.
	 */
	public long sequenceId=-1;
	/**
	 * The otherResponse passed with the last 99841 message that caused a reset.
	 */
	public Message sender;

	//Clipboard hash at the last ownership update
	private long lastHash=-1;

	/**
	 * Compares the representation class name, which DataFlavor exposes as its "class" MIME
	 * parameter.
	 */
	private static boolean isStringFlavor(DataFlavor flavor) {
		return flavor.getParameter("class").equals("java.lang.String");
	}
	private static boolean isStreamFlavor(DataFlavor flavor) {
		return flavor.getParameter("class").equals("java.io.InputStream");
	}
	private static boolean isFileListFlavor(DataFlavor flavor) {
		return flavor.getParameter("class").equals("java.util.List");
	}
	/**
	 * Returns null when the flavor's MIME type carries no charset parameter.
	 */
	private static String getCharset(DataFlavor flavor) {
		return flavor.getParameter("charset");
	}

	/**
	 * Classifies by MIME type plus representation class. For example, text/plain with class
	 * java.lang.String gives TYPE_TEXT, and application/x-java-file-list with class java.util.List
	 * gives TYPE_FILE_LIST. Text with a java.io.Reader class gives UNSUPPORTED_TYPE.
	 */
	private static int getFlavorType(DataFlavor flavor) {
		String primaryType = flavor.getPrimaryType();
		String subType = flavor.getSubType();

		if (primaryType.equals("text") && (isStringFlavor(flavor) || isStreamFlavor(flavor)))
			return TYPE_TEXT;
		else if (primaryType.equals("application") && 
				subType.equals("x-java-file-list") && 
				isFileListFlavor(flavor))
			return TYPE_FILE_LIST;
		else {
			return UNSUPPORTED_TYPE;
		}
	}

	/**
	 * Returns a String representation as is, or decodes an InputStream representation with the
	 * flavor's charset. It gives null for any other representation and for any exception,
	 * including a bad charset name.
	 */
	public static String readText(Transferable transferable, DataFlavor flavor) {
	   	try {
		    Object transferData = transferable.getTransferData(flavor);
    		if (transferData instanceof java.io.InputStream) {
        		String charset = flavor.getParameter("charset");
    			// A null from readAll makes b.length throw, and the catch below turns that into a
    			// null result.
    			byte[] b = readAll((java.io.InputStream)transferData);
    			int s = b.length;
    			// A 200 MB stream is cut to its first 128 MB before decoding; smaller streams are
    			// decoded whole.
    			if (s > maxTextBytes) {
    				s = maxTextBytes;
    			}
    			if (charset == null)
    				return new String(b,0,s); // Without a charset parameter the platform default encoding is used
    			else
    				return new String(b,0,s,charset);
			} else if (transferData instanceof String) {
				return (String)transferData;
			} else {
				return null;
			}
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Copies the stream in 16 KB blocks until read returns -1, then closes it. Any exception gives
	 * null rather than a partial array.
	 */
	public static byte[] readAll(java.io.InputStream stream) {
		ByteArrayOutputStream outputStream;
		byte[] data;
		int numBytesRead;
		int bufferSize=KILOBYTE * 16;
		try  {
			outputStream = new ByteArrayOutputStream();
			data = new byte[bufferSize];
			numBytesRead=-1;
			while ((numBytesRead = stream.read(data)) > -1)
				outputStream.write(data, 0, numBytesRead);
			stream.close();
			data = outputStream.toByteArray();
			return data;
		} catch (Exception error) {
			return null;
		}
	}

	public ClipboardSynchronizer() {
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * run() returns at once while active is false, so these timer calls only compare hashes after
	 * sendOwnershipUpdate has set active.
	 */
	public void startPolling() {
		TimerManager.getInstance().scheduleDelayed(this,0,3000);
	}
	public void stopPolling() {
		TimerManager.getInstance().cancel(this);
	}
	/**
	 * true when this ClipboardSynchronizer controls the clipboard, or false when it is just transferring data
	 */
	private boolean isOwner() {
		return owner;
	}

	/**
	 * Receiver is the exact complement of owner; there is no third state.
	 */
	private boolean isReceiver() {
		return !owner;
	}

	/**
	 * Routes the two request kinds. A receiver that has not announced relays the request onward
	 * with exchange and copies the reply. Otherwise the request is answered from the local
	 * clipboard or chunk cache. Requests with any other ID leave response unchanged.
	 */
	public void handleDataRequest(Message request, Message response) {
		Message subResponse=null;

		// Contents request
		if (request.getMessageID() == 99842L) {
			// Parameter 0 is the MIME type to look up; parameter 1 says whether files without a
			// media extension may be included.
			String mime = request.getParameterString(0);
			boolean allowFiles = request.getParameterBoolean(1);

			if (isReceiver() && !announced) {
				subResponse = exchange(request);
				fillResponse(subResponse, response);
			} else
				fillResponse(buildDataResponse(mime,allowFiles), response);
		}
		
		// Chunk request
		if (request.getMessageID() == 99856L) {
			if (isReceiver() && !announced) {
				subResponse = exchange(request);
				fillResponse(subResponse, response);
			} else
				fillResponse(handleChunkRequest(request), response);
		}
	}

	/**
	  Copies the parameters of request into response and gives it the same message ID.

	  Returns true for contents and file messages, false otherwise.
	*/
	private static boolean fillResponse(Message request, Message response) {
		// A null sub-response, from a failed exchange or a missing flavor, leaves response with
		// its own ID and no parameters.
		if (request == null) {
			return false;
		}

		long messageID = request.getMessageID();
		response.setMessageID(messageID);

		// Each parameter is copied to the same position, so the response keeps the layout written
		// by addChunkedData or buildFileListResponse.
		if (messageID == 99846L) {
			int paramIndex = 0;
			response.setParameterInt(request.getParameterInt(paramIndex++),0);  //Size in bytes
			response.setParameterLong(request.getParameterLong(paramIndex++),1);  //Hashtable key for chunked access
			response.setParameterInt(request.getParameterInt(paramIndex++),2); //Chunk size
			response.setParameterByteArray(request.getParameterByteArray(paramIndex++),3); //Data chunk
			return true;
		} else
		if (messageID == 99847L) {
			int paramIndex = 0;
			response.setParameterIntArray(request.getParameterIntArray(paramIndex++),0); //File sizes
			response.setParameterStringArray(request.getParameterStringArray(paramIndex++),1); //File names
			response.setParameterInt(request.getParameterInt(paramIndex++),2);  //Size in bytes
			response.setParameterLong(request.getParameterLong(paramIndex++),3);  //Hashtable key for chunked access
			response.setParameterInt(request.getParameterInt(paramIndex++),4); //Chunk size
			response.setParameterByteArray(request.getParameterByteArray(paramIndex++),5); //Data chunk
			return true;
		} else if (messageID == 99850L) {
			int paramIndex = 0;
			response.setParameterBoolean(request.getParameterBoolean(paramIndex++),0);  //Abort flag
			response.setParameterByteArray(request.getParameterByteArray(paramIndex++),1); //Data chunk
		}

		return false;
	}

	/**
	 Handles ownership announcements from another node. Both kinds reset the chunk cache
	 and put the announced flavors on the local clipboard.
	 */
	public void handleOwnershipMessage(Message response,Message otherResponse) {
		// A receiver ignores 99840. The owner drops cached chunks and sets active false so polling
		// stops comparing hashes. It then installs the announced flavors, whose arrays start at
		// parameter 0.
		if (response.getMessageID()==99840L) {
			if (isReceiver()) {
				return;
			}
			clearCache();

			active = false;
			announced = true;
			sequenceId = -1;
			setRemoteFlavors(response,0);
		}
		if (response.getMessageID()==99841L) {
			// The sender's session id is read as an int and widened to long for the comparison
			// below.
			long senderID = response.getParameterInt(0);
			// An owner that gets back an announcement carrying its own session id does nothing.
			// For example, an owner with id 7 ignores senderID 7 but resets on senderID 9.
			if (!isOwner() || (senderID != getSessionId())) { //If the sending node is different we have to reset
				clearCache();

				active = false;
				announced = false;
				sequenceId = senderID;
				sender = otherResponse;

				// Offset 1 because parameter 0 of a 99841 message holds the sender id.
				setRemoteFlavors(response,1);

				// Only a receiver passes the announcement on through sendMessage; an owner just
				// installs the flavors.
				if (isReceiver()) {
					try {
						sendMessage(response);
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			}
		}
	}

	//transfer flavor info from clipboard to msg
	private Message addSupportedFlavors(Message msg) {
		// Reads the live clipboard with this as requestor; the result is filtered to text and
		// file-list flavors before being described.
		Transferable transferable = clipboard.getContents(this);
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		DataFlavor flavor;
		System.out.println("");
		System.out.println("-------------------------------------------------------------------------------");
		Vector flavorVector = new Vector();
		for(int i=0;i<flavors.length;i++) {
			flavor = flavors[i];

			if (getFlavorType(flavor) != UNSUPPORTED_TYPE) {
				flavorVector.addElement(flavor);
			}
		}
		return addFlavorDescriptions(msg, flavorVector);
	}

	
	/**
	 * Builds four parallel arrays in which index i describes the same flavor, and appends them in
	 * the order setRemoteFlavors reads them. Hashing reads each flavor's data, so a large text is
	 * read in full here. A null msg gives null with nothing appended.
	 */
	public Message addFlavorDescriptions(Message msg, Vector flavorVector) {
		Transferable transferable = clipboard.getContents(this);
		int len = flavorVector.size();
		int[] types = new int[len];
		String[] mimes = new String[len];
		String[] names = new String[len];
		long[] hashes = new long[len];

		for (int i=0; i<len; i++)
		{
			DataFlavor flavor = (DataFlavor) flavorVector.elementAt(i);
			int type = getFlavorType(flavor);
			String mime = flavor.getMimeType();
			String name = flavor.getHumanPresentableName();
			long hash = flavorHash(flavor,transferable);
			types[i]=type;
			mimes[i]=mime;
			names[i]=name;
			hashes[i]=hash;
		}
		if (msg==null) {
			return null;
		}

		msg.addParameterIntArray(types);
		msg.addParameterStringArray(mimes);
		msg.addParameterStringArray(names);
		msg.addParameterLongArray(hashes);
		return msg;
	}

	/**
	 * The offset is 0 for 99840 and 1 for 99841 messages. setContents runs later through
	 * TimerManager with this as owner, so when another program replaces the clipboard,
	 * lostOwnership here is called.
	 */
	private void setRemoteFlavors(Message msg,int offset) {
		int paramIndex=offset;
		int[] types = msg.getParameterIntArray(paramIndex++); //0
		String[] mimes = msg.getParameterStringArray(paramIndex++); //1
		String[] names = msg.getParameterStringArray(paramIndex++); //2
		long[] hashes = msg.getParameterLongArray(paramIndex++); //3

		remoteContents = new RemoteTransferable(types,mimes,names,hashes);

		Runnable task = new Runnable()
		{
			
			public void run() {
				getClipboard(ClipboardSynchronizer.this).setContents(getRemoteContents(ClipboardSynchronizer.this), ClipboardSynchronizer.this);
			}
		};
		TimerManager.getInstance().schedule(task);
	}

	/**
	 * Matches the full MIME string, parameters included, ignoring case; it returns the first match
	 * or null.
	 */
	private DataFlavor findFlavorByMime(String mimeType) {
		DataFlavor flavor;
		Transferable transferable = clipboard.getContents(this);
		DataFlavor[] flavorArray = transferable.getTransferDataFlavors();
		for (int i=0; i<flavorArray.length; i++) {
			flavor = flavorArray[i];
			if (flavor.getMimeType().equalsIgnoreCase(mimeType))
				return flavor;
		}
		return null;
	}

	/**
	 * Gives -1 for unsupported flavors, 0 for text that cannot be read, the String hashCode for
	 * text and fileListHash for file lists. For text, readText fetches the data again rather than
	 * using data.
	 */
	private long flavorHash(DataFlavor flavor,Transferable transferable) {
		int type;
		long hash;
		Object data=null;
		try {
			data = transferable.getTransferData(flavor);
		} catch (Exception error) {
			error.printStackTrace();
		}
		type = getFlavorType(flavor);
		hash = -1;
		if (type == TYPE_TEXT) {
			String text = readText(transferable,flavor);
			hash=(text==null ? 0 : text.hashCode());
		} else if (type == TYPE_FILE_LIST) {
			hash = fileListHash(data);
		}

		return hash;
	}

	/**
	 * Sums the name hash and modification time of each file, so order does not matter. For
	 * example, "a" at time 1000 and "b" at time 2000 give 97+1000 + 98+2000 = 3195 in either
	 * order. Anything that is not a List hashes to 0.
	 */
	private long fileListHash(Object object) {
		if (!(object instanceof java.util.List))
			return 0;
		java.util.List list = (java.util.List)object;
		long hash = 0;
		int size = list.size();
		for (int j=0;j<size;j++) {
			File file = (File) list.get(j);
			hash += file.getName().hashCode() + file.lastModified();
		}
		return hash;
	}

	/**
	 * Answers a contents request for one MIME type from the local clipboard. It returns null when
	 * the clipboard cannot be read or no flavor matches.
	 */
	private Message buildDataResponse(String mime,boolean allowFiles) {
		
		Transferable transferable = null;
		Object data=null;
		try {
			transferable = clipboard.getContents(this);
		} catch (Exception error) {
			System.out.println("ClipboardSynchronizer.getContentsResponseMessage error "+error);
			return null;
		}
		DataFlavor flavor = findFlavorByMime(mime);
		if (flavor==null) {
			return null;
		} 
		data=null;
		try {
			data = transferable.getTransferData(flavor);
		} catch (Exception error) {
			error.printStackTrace();
		}

		int type = getFlavorType(flavor);

		String text;
		Message content;

		// Text is always sent as UTF-8 whatever the flavor's charset; RemoteTransferable decodes
		// it with UTF-8 and re-encodes it for stream flavors.
		if (type == TYPE_TEXT) {
			text = readText(transferable,flavor);
			if (text == null)
				text = "";
			content = MessageFactory.createResponseMessage(99846L);

			byte[] dataBytes = new byte[0];
			try {
				dataBytes=text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException error) {
				error.printStackTrace();
			}

			// Empty text is still sent, as zero-length chunked data, so the requester gets an
			// empty string rather than an abort.
			if (dataBytes.length==0) {
				System.out.println("ClipboardSynchronizer: warning: empty string sent of flavor"+mime);
			}
			addChunkedData(content, dataBytes); //0
			return content;
		} else if (type==TYPE_FILE_LIST) {
			return buildFileListResponse(data,allowFiles);
		} else {
			return null;
		}
	}

	/**
	 * Adds up the hash of every supported flavor currently on the clipboard. It gives -1 without a
	 * clipboard or when getContents throws, and 0 when no supported flavor is present.
	 */
	public long computeClipboardHash() {
		long hash = 0;
		long flavorHash = 0;
		DataFlavor flavor;
		Transferable transferable;
		if (clipboard == null)
			return -1;
		DataFlavor[] flavorArray = null;
		try {
			transferable = clipboard.getContents(this);
		} catch (Exception error) {
			System.out.println("ClipboardSynchronizer.getClipboardFlavorHashCode error: "+error);
			return -1;
		}
		flavorArray=transferable.getTransferDataFlavors();
		for (int i=0; i<flavorArray.length; i++) {
			flavor = flavorArray[i];
			int type = getFlavorType(flavor);
			if (type != UNSUPPORTED_TYPE) {
				flavorHash = flavorHash(flavor,transferable);
				hash += flavorHash;
			}
		}
		return hash;
	}

	/**
	 * Stores lastHash before sending, so the next poll does not announce the same contents again.
	 * A receiver sends 99840 with the flavor arrays from parameter 0. An owner sends 99841 with
	 * its session id at parameter 0 and the flavors from parameter 1, matching the offsets used in
	 * handleOwnershipMessage. Any exception gives false.
	 */
	public boolean sendOwnershipUpdate() {
			active = true;
			lastHash = computeClipboardHash();
			try	{
				Message message;
				if (isReceiver()) {
					announced = true;
					sequenceId = getSessionId();
					message = MessageFactory.createRequestMessage(99840L);
					addSupportedFlavors(message);
				}
				else {
					announced = false;
					message = MessageFactory.createRequestMessage(99841L);
					message.addParameterInt(getSessionId());
					addSupportedFlavors(message);
				}
				return sendMessage(message);
			}
			catch (Exception error) {
				error.printStackTrace();
			}
		return false;
	}	
	public abstract boolean sendMessage(Message msg);
	public abstract boolean isFileTransferAllowed();	

	/**
	 * Falls back to the negated user id when there is no node id; for example, user 42 gives -42.
	 */
	private int getSessionId() {
		int sessionId = DeviceManager.getNodeId();
		if (sessionId==-1)
			sessionId=-DeviceManager.getUserId();
		return sessionId;
	}	

	/**
	 * Drops every cached chunk array once another clipboard owner takes over. If shouldResend
	 * agrees, a scheduled task waits 100 ms and announces the new local contents.
	 */
	public void lostOwnership(Clipboard clip,Transferable contents) {
		clearCache();
		System.out.println("ClipboardSynchronizer: lostOwnership");
		if (shouldResend()) {
			Runnable task = new Runnable()
			{
				
				public void run() {
					ThreadUtil.sleep(100);
					sendOwnershipUpdate();
				}
			};
			TimerManager.getInstance().schedule(task);
		}
	}
	public abstract boolean shouldResend();
	
	/**
	 * Case-insensitive suffix test against each entry of RuleManager.MEDIA_EXTENSIONS. If that
	 * list held "jpg", "Photo.JPG" would match: the token is ".jpg" and it is found at index 5,
	 * which equals 9 - 4.
	 */
	public static boolean hasAllowedExtension(String path) {
		String ext = path.toLowerCase();
		int extLength = ext.length();
		final String[] TOKENS = RuleManager.MEDIA_EXTENSIONS;
		String token;
		for (int i=0;i<TOKENS.length;i++) {
			token = new StringBuffer().append(".").append(TOKENS[i].toLowerCase()).toString();
			int tokenLength = token.length();
			int tokenIndex = ext.indexOf(token);
			if(tokenIndex != -1 && tokenIndex == extLength - tokenLength)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A mutable holder, so recursive collectFiles calls draw down one shared byte budget.
	 */
	public class SizeBudget
	{
		
		public long remainingBytes;

		public SizeBudget(long maxBytes)
		{
			
			remainingBytes = maxBytes;
		}
	}

	/**
	 * Flattens the selected files and directories depth-first, within a 256 MB budget. Names are
	 * made relative to the first file's parent, and all file contents are joined into one array.
	 * Files without a media extension are skipped unless allowFiles is true. Any exception,
	 * including an empty result at get(0), gives null.
	 */
	private Message buildFileListResponse(Object fileListObject,boolean allowFiles) {
		if (!(fileListObject instanceof java.util.List))
			return null;
		java.util.List fileList = (java.util.List)fileListObject;

		try {
			int size = fileList.size();
			SizeBudget remainingTransferBytes = new SizeBudget(MAX_TRANSFER_BYTES);
			Vector flatFileList = new Vector(size);

			File file;

			for (int i=0;i<size;i++) {
				file = (File) fileList.get(i);

				boolean skipFile = !allowFiles && !hasAllowedExtension(file.getName());
				if (!skipFile) {
					// A file that does not fit is left out, but later smaller files can still be
					// added from the remaining budget.
					if (file.length() <= remainingTransferBytes.remainingBytes) {
						remainingTransferBytes.remainingBytes -= file.length();
						flatFileList.add(file);
						collectFiles(flatFileList,allowFiles,remainingTransferBytes);
					}
				}
			}

			File firstFile = (File)flatFileList.get(0);
			File parentFile = firstFile.getParentFile();
			String parentPath = parentFile.getAbsolutePath();

			System.out.println("Parent Directory: "+parentPath);

			int fileCount = flatFileList.size();
			int[] sizes = new int[fileCount]; //0
			String[] names = new String[fileCount]; //1
			int totalFileBytes=0;

			for (int i=0;i<flatFileList.size();i++) {
				file = (File)flatFileList.get(i);
				String path = file.getAbsolutePath();
				// Strips the parent path prefix. For example, with parent /x/docs, the path
				// /x/docs/a/b.txt gives "/a/b.txt" and then "a/b.txt".
				String relative = path.substring(parentPath.length());
				if (relative.charAt(0)== File.separatorChar)
					relative=relative.substring(1);
				// A size of -1 marks a directory; extractFiles creates a directory for it and
				// reads no bytes.
				int length = file.isDirectory() ? -1 : (int)file.length();
				if (!file.isDirectory())
					totalFileBytes += length;
				sizes[i] = length;
				names[i] = relative;
				System.out.println("   File: "+relative);
			}

			// Contents are joined in list order, and extractFiles moves through them by the same
			// sizes.
			byte[] finalData = new byte[totalFileBytes];

			int totalSize=0;
			for (int i=0;i<flatFileList.size();i++) {
				file = (File)flatFileList.get(i);
				int nbytes = sizes[i];
				if (nbytes <= 0)
					continue;
				java.io.FileInputStream fileStream;

				fileStream = new java.io.FileInputStream(file);

				int finalRead=0;
				// If a file ends early, the offset still advances by the missing amount, so the
				// files after it stay aligned and the gap stays zero.
				while (finalRead < nbytes) {
					int bytesRead = fileStream.read(finalData,totalSize,nbytes - finalRead);
					if (bytesRead < 0) {
						totalSize += nbytes - finalRead;
						break;
					}
					if (bytesRead > 0) {
						finalRead += bytesRead;
						totalSize += bytesRead;
					}
				}
				fileStream.close();
			}
			// Sizes and names take parameters 0 and 1, and the chunked data starts at 2, the
			// offset extractFiles passes to receiveChunks.
			Message content = MessageFactory.createResponseMessage(99847L);
			content.addParameterIntArray(sizes); //0
			content.addParameterStringArray(names); //1
			addChunkedData(content, finalData); //2
			return content;
		}
		catch (Exception error) {
			return null;
		}
	}

	/**
	 * Receives chunked data whose description starts at the given parameter offset,
	 * requesting the missing chunks from the remote side.
	 */

	private byte[] receiveChunks(Message data,int offset) 
	{
		// Reads the total size, cache key, chunk size and first compressed chunk, then requests
		// each missing index. For example, 614,400 bytes with 262,144-byte chunks gives 3 chunks:
		// chunk 0 came with the message, and 1 and 2 are requested.
		int paramIndex=offset;
		int finalSize = data.getParameterInt(paramIndex++);
		long key = data.getParameterLong(paramIndex++);
		int chunkSize = data.getParameterInt(paramIndex++);

		byte[] cData = data.getParameterByteArray(paramIndex++);
		byte[] dataChunk = inflate(cData);
		if (dataChunk == null) {
			System.out.println("ClipboardSynchronizer: warning: empty string received of size"+finalSize);
			dataChunk = new byte[0];
		}

		prepareReceive(finalSize,chunkSize,dataChunk);

		Message req,resp;
		boolean abort;

		byte[] result;
		while (!allChunksReceived()) {
			int index = nextMissingChunk();
			req = MessageFactory.createRequestMessage(99856L);
			req.addParameterLong(key);
			req.addParameterInt(index);
			abort=false;
			resp=null;
			result=null;
			if (index >= 0) {
				System.out.println("CHUNK Request: "+index);
			}
			resp = exchange(req);
			// Stops when exchange fails or the owner sets the abort flag; chunks already stored
			// are discarded with the null result.
			if (resp == null || resp.getParameterBoolean(0)) {
				abort=true;
			}
			if (abort) {
				System.out.println("CHUNK Request: aborting");
				return null;
			} else {
				result = inflate(resp.getParameterByteArray(1));
				storeReceivedChunk(index, result);
			}
		} 
		// Index -1 tells the owner to drop the cached array; the reply to it is not inspected.
		req = MessageFactory.createRequestMessage(99856L);
		req.addParameterLong(key);
		req.addParameterInt(-1);
		System.out.println("CHUNK Request: DONE");
		resp = exchange(req);
		
		return assembledData;
	}

	public abstract Message exchange(Message message);

	/**
	 * Caches the data and adds its size, cache key, chunk size and compressed first chunk to the message.
	 */

	private void addChunkedData(Message message, byte[] dataChunk)
	{
		// Chunk 0 goes inline, so data of 262,144 bytes or less needs no chunk requests at all.
		long key = cacheData(dataChunk);
		message.addParameterInt(dataChunk.length); //0
		message.addParameterLong(key); //1
		message.addParameterInt(CHUNK_SIZE); //2
		message.addParameterByteArray(compress(getChunk(0,key))); //3
	}
	
	/**
	 * Answers a chunk request from the cached data; index -1 releases the cached data.
	 */

	private Message handleChunkRequest(Message request) {

		Message response;
		int paramIndex;
		long key;

		if (request.getMessageID() != 99856L) 
			return null;

		paramIndex=0;
		key = request.getParameterLong(paramIndex++); //0
		int index = request.getParameterInt(paramIndex++);

		byte[] data=null;
		// For index -1 the entry is released and data stays null, so the reply carries abort=true.
		// receiveChunks never reads that reply.
		if (index==-1) {
			removeCached(key);
		} else {
			data = getChunk(index,key);
		}
		response = MessageFactory.createResponseMessage(99850L);
		// Parameter 0 is the abort flag; parameter 1, the compressed chunk, is present only when
		// the flag is false.
		response.addParameterBoolean(data == null); //Abort if data is null
		if (data == null) {
			System.out.println("ClipboardSynchronizer: clipboard owner sending abort due to chunk not found "+index);
			removeCached(key);
			return response;
		}
		response.addParameterByteArray(compress(data));
		return response;
	}

	//Chunking system fields
	public Hashtable chunkCache = new Hashtable(10);
	public int uniqueCounter=0;
	public int chunkLength;
	public int chunkCount;
	public boolean[] chunkReceived;
	private byte[] assembledData=null;
	/**
	 * 262,144 bytes per chunk, used for slicing here and sent to the requester as its chunk
	 * length.
	 */
	private static final int CHUNK_SIZE = KILOBYTE * 256;

	//Cache management methods
	private void clearCache() {
		chunkCache.clear();
	}

	/**
	 * The key is the array's identity hash plus a counter that rises each time, so caching the
	 * same array twice gives two different keys.
	 */
	private long cacheData(byte[] data) {
		long key;
		synchronized (chunkCache) {
			key = data.hashCode() + uniqueCounter;
			uniqueCounter++;
			chunkCache.put(new Long(key),data);
		}
		return key;
	}

	private boolean removeCached(long key) {
		boolean val;
		synchronized (chunkCache) {
			val = chunkCache.remove(new Long(key)) != null;
		}
		return val;
	}

	private byte[] lookupCached(long key) {
		return (byte[])chunkCache.get(new Long(key));
	}

	//This is the data retrieval for chunking.  If the hash is not found, returns null.
	private byte[] getChunk(int index,long key) {
		// Slices one chunk out of the cached array, cutting the last one short. For example, with
		// an array of 600,000 bytes, index 2 covers 524,288 to 600,000, which is 75,712 bytes. An
		// unknown key gives null, which the caller turns into an abort.
		byte[] array = lookupCached(key);
		if (array==null) {
			System.out.println("ClipboardSynchronizer: clipboard owner couldn't find data for requested hash "+key);
			return null;
		}
		int start = index * CHUNK_SIZE;
		int end = start + CHUNK_SIZE;
		if (end > array.length)
			end = array.length;
		int chunkSize = end - start;
		byte[] data = new byte[chunkSize];
		for (int j=0;j<chunkSize;j++) {
			data[j] = array[j + start];
		}
		array=null;
		return data;
	}

	/**
	 * Allocates the full result and computes the chunk count by rounding up. A total of 0 gives 0
	 * chunks, so allChunksReceived is true at once. The spare flag slot is what lets storing the
	 * empty chunk 0 succeed.
	 */
	private void prepareReceive(int totalSize,int chunkSize,byte[] chunkData) {
		assembledData = new byte[totalSize];
		chunkLength = chunkSize;
		chunkCount = (totalSize + chunkSize - 1) / chunkSize;
		chunkReceived = new boolean[chunkCount+1];
		for (int i=0;i<chunkCount;i++) {
			chunkReceived[i] = false;
		}
		storeReceivedChunk(0,chunkData);
	}

	private boolean allChunksReceived() {
		for (int i=0;i<chunkCount;i++) {
			if (!chunkReceived[i]) {
				return false;
			}
		}
		return true;
	}

	private int nextMissingChunk() {
		for (int i=0;i<chunkCount;i++) {
			if (!chunkReceived[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes at index times chunkLength, so every chunk except the last must be exactly
	 * chunkLength bytes long.
	 */
	private void storeReceivedChunk(int index,byte[] data) {
		int start = index * chunkLength;
		int chunkSize = data.length;
		for (int j=0;j<chunkSize;j++) {
			assembledData[j + start] = data[j];
		}
		chunkReceived[index] = true;
	}

	/**
	 *    Paste Helpers
	 */

	public static String getTempDirectory() {
		// A fixed folder under the install directory; clearClipboard and extractFiles both pass it
		// to FileUtil.prepareDirectory.
		return TheApp.getInstallDirectoryStr()+File.separatorChar+"tempRemoteClipboard";
	}

	/**
	 * Writes the received files to the temporary directory and returns the top-level ones
	 */

	public List receiveFiles(Message data) {
		return extractFiles(data,getTempDirectory());
	}

	/**
	 * Reads sizes and names from parameters 0 and 1 and the joined data from offset 2, then writes
	 * each entry under parentDirectory. It returns only the top-level entries, which become the
	 * pasted file list.
	 */
	public List extractFiles(Message data,String parentDirectory) {
		int paramIndex=0;
		int[] sizes = data.getParameterIntArray(paramIndex++); //0
		String[] names = data.getParameterStringArray(paramIndex++); //1
		byte[] dataArray = receiveChunks(data,paramIndex++);

		int numFiles = sizes.length;
		int start=0;


		String path=null;
		File dataFile=null;
		FileUtil.prepareDirectory(parentDirectory);

		File directory = new File(parentDirectory);
		directory.mkdir();

		Vector fileList = new Vector(10);

		for (int i=0;i<numFiles;i++) {
			String name = names[i];
			path = parentDirectory + File.separatorChar + name;
			dataFile = new File(path);

			int length = sizes[i];
			// Entries whose canonical path leaves the target, such as "../x", are not written.
			// start still moves past their bytes so later files read the right slice.
			if (!isInsideDirectory(directory, dataFile)) {
				if (length != -1)
					start += length;
				continue;
			}

			// Names without a separator are top-level; nested entries are reached through their
			// top-level directory.
			if (name.indexOf(File.separatorChar) == -1) {
				fileList.add(dataFile);
			}

			// The sender lists a directory before its contents, so the parent directory already
			// exists when its files are written here.
			if (length == -1) {
				dataFile.mkdir();
			} else {
				try	 {
					FileOutputStream fileStream = new FileOutputStream(path);

					fileStream.write(dataArray,start,length);
					fileStream.close();
				} catch(IOException error) {
					error.printStackTrace();
				}
				start += length;
			}
		}
		return fileList;
	}

	/**
	 * The trailing separator stops a sibling such as /t/dirX from passing as inside /t/dir.
	 * Canonical paths resolve "..", and an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException error) {
			return false;
		}
	}

	/**
	 * Treats the last list element as the directory to expand and appends its children
	 * depth-first. Each child is charged against the shared budget and filtered by extension like
	 * top-level files.
	 */
	private void collectFiles(java.util.List fileList,boolean allowFiles,SizeBudget remainingTransferBytes) {
		File parentFile = (File) fileList.get(fileList.size() - 1);
		File file;
		long len;
		if (!parentFile.isDirectory())
			return;
		File[] subFiles = parentFile.listFiles();
		for (int i=0;i<subFiles.length;i++) {
			file = subFiles[i];
			len = file.length();
			if ((!allowFiles) && !hasAllowedExtension( file.getName() )) {
				continue ;
			}
			if (len <= remainingTransferBytes.remainingBytes) {
				remainingTransferBytes.remainingBytes -= len;
				fileList.add(file);
				if (parentFile.isDirectory()) {
					collectFiles(fileList,allowFiles,remainingTransferBytes);
				}
			}
		}
	}

	// Polling Code
	private Object lock = new Object();
	/**
	 * Set under lock, so a timer tick that arrives while an earlier run is still hashing returns
	 * at once instead of overlapping it.
	 */
	private boolean running = false;
	/**
	 * Each poll re-hashes the clipboard and announces only when the hash differs from the one
	 * stored by the last announcement.
	 */
	public void run() {
		if (!active) {
			return;
		}
		synchronized (lock) {
			if (running) {
				return;
			}
			running = true;
		}
		try {
			long clipboardHash = computeClipboardHash();
			if (lastHash != clipboardHash) {
				sendOwnershipUpdate();
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		synchronized (lock) {
			running = false;
		}
	}

	/**
	 * Puts an empty transferable on the clipboard from a new thread, then prepares the temporary
	 * paste directory.
	 */
	public void clearClipboard() {
		new Thread() {
			public void run() {
				EmptyTransferable empty = new EmptyTransferable();
				System.out.println("ClipboardSynchronizer: Setting Empty Contents");
				getClipboard(ClipboardSynchronizer.this).setContents(empty, empty);
				System.out.println("ClipboardSynchronizer: Setting Empty Contents Done");
			}
		}.start();
		FileUtil.prepareDirectory(getTempDirectory());
	}

	/**
	 * Level -1 is Deflater.DEFAULT_COMPRESSION.
	 */
	public static byte[] compress(byte[] data) {
		return deflate(data,-1);
	}

	/**
	 * Drains the deflater in 4 KB steps until it reports finished. Any exception, including null
	 * input, gives null.
	 */
	public static byte[] deflate(byte[] data,int level) {
		try {
			Deflater deflater = new Deflater(level);
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
			byte[] buffer = new byte[KILOBYTE * 4];
			int nbytes;
			while ((!deflater.finished()) && ((nbytes = deflater.deflate(buffer))>0)) { 
				output.write(buffer,0,nbytes);
			}
			output.close();
			return output.toByteArray();
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Inflates until the stream end is reached; null or malformed input ends in the catch and
	 * gives null.
	 */
	public static byte[] inflate(byte[] data) {
		try {
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
			byte[] buffer = new byte[KILOBYTE * 4];
			int nbytes;
			while (!inflater.finished()) {
				nbytes = inflater.inflate(buffer);
				output.write(buffer,0,nbytes);
			}
			output.close();
			return output.toByteArray();
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Offers no flavors and is its own owner, so losing ownership of it triggers nothing.
	 */
	class EmptyTransferable implements ClipboardOwner, Transferable {
		
		public EmptyTransferable() {
		}
		public void lostOwnership(Clipboard clip,Transferable contents) { }
		public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
		public boolean isDataFlavorSupported(DataFlavor flavor) { return false; }
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException { return null; }
	}

	/**
	 * Stands on the clipboard for contents announced by the remote side and fetches each flavor's
	 * data only on first use. cachedData runs parallel to flavors, so later calls for the same
	 * flavor do not go back to the remote side.
	 */
	public class RemoteTransferable implements Transferable {
		private long hashes[];
		public DataFlavor[] flavors;
		public Object[] cachedData;
		
		private Object lock = new Object();
		public RemoteTransferable(int[] types,String[] mimes,String[] names,long[] hashes) {
			this.hashes = hashes;
			int size = types.length;
			flavors = new DataFlavor[size];
			cachedData = new Object[size];
			for (int i=0;i<mimes.length;i++) {
				String mime = mimes[i];
				String name = names[i];
				DataFlavor flavor = new DataFlavor(mime,name);
				flavors[i] = flavor;
			}
		}


		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}
		private int indexOfFlavor(DataFlavor flavor) {
			return indexOfMime(flavor.getMimeType());
		}
		private int indexOfMime(String mime) {
			for (int i=0;i<flavors.length;i++) {
				if (mime.equalsIgnoreCase(flavors[i].getMimeType())) {
					return i;
				}
			}
			return -1;
		}
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (indexOfFlavor(flavor) == -1) {
				return false;
			}
			return true;
		}
		public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

			synchronized(lock) {
				boolean validTransferData = isOwnerOf(ClipboardSynchronizer.this) || isReceiverOf(ClipboardSynchronizer.this);
				if (!validTransferData)  {
					clearClipboard();
					return null;
				}

				int index = indexOfFlavor(flavor);

				if (index == -1) { 
					return null;
				}
				// A cached stream is reset to its start, so each paste reads the full content
				// again.
				if (cachedData[index] != null) {
					if (cachedData[index] instanceof ByteArrayInputStream)
						((ByteArrayInputStream)cachedData[index]).reset();
					return cachedData[index];
				}
	
				long hash = hashes[index];
				//Reuse data already cached for a flavor with the same hash
				for (int i=0;i<hashes.length;i++) {
					if (cachedData[i] == null)
						continue;
					// Data is shared only between flavors with equal hashes, and never as a
					// stream, so no consumer receives a stream another one has already read.
					if (hash == hashes[i] && !isInputStreamFlavor(flavor) && !(cachedData[i] instanceof java.io.InputStream)) {
						cachedData[index] = cachedData[i];
						return cachedData[i];
					}
				}
				//No cached data with this hash, so request it from the remote side
				String mime = flavor.getMimeType();
				Message request = MessageFactory.createRequestMessage(99842L);
				request.addParameterString(mime);
				request.addParameterBoolean(isFileTransferAllowed());
				Message response = null;
	
				response = exchange(request);

				if (response == null) {
					return null;
				}
				// A reply of message type 2 is treated like no reply and yields null.
				if (response.getMessageType()==2) {
					return null;
				}
				if (response.getMessageID()==99846L) {
					byte[] dataArray = receiveChunksOf(ClipboardSynchronizer.this,response,0);
					if (dataArray == null) {
						return null;
					}
					// The text is decoded as UTF-8 to match buildDataResponse, then stored as a
					// String or re-encoded in the flavor's charset for a stream flavor.
					String text = new String(dataArray,"UTF-8");
					if (isTextFlavor(flavor)) {
						cachedData[index]=text;
					}
					if (isInputStreamFlavor(flavor)) {
						byte[] bytes = text.getBytes(getCharsetOf(flavor));
						java.io.InputStream stream = new ByteArrayInputStream(bytes);
						cachedData[index] = stream;
					}
				} else if (response.getMessageID()==99847L) {
					// File lists are written into the temporary directory; the top-level File
					// objects are cached as the flavor's data.
					List fileList = receiveFiles(response);
					cachedData[index] = fileList;
				}

				// A reply of any other ID leaves the slot empty and gives null.
				return cachedData[index];
			}
		}
	}

	public static boolean isTextFlavor(DataFlavor flavor) {
		return isStringFlavor(flavor);
	}

	public static boolean isInputStreamFlavor(DataFlavor flavor) {
		return isStreamFlavor(flavor);
	}

	/**
	 Returns the charset parameter of the flavor.
	 */

	public static String getCharsetOf(DataFlavor flavor) {
		return getCharset(flavor);
	}

	/**
	 * Static accessors that RemoteTransferable and the scheduled tasks call with
	 * ClipboardSynchronizer.this to reach private members.
	 */
	public static Transferable getRemoteContents(ClipboardSynchronizer syncro) {
		return syncro.remoteContents;
	}

	public static Clipboard getClipboard(ClipboardSynchronizer syncro) {
		return syncro.clipboard;
	}

	public static boolean isOwnerOf(ClipboardSynchronizer syncro) {
		return syncro.isOwner();
	}
	
	public static boolean isReceiverOf(ClipboardSynchronizer syncro) {
		return syncro.isReceiver();
	}

	public static byte[] receiveChunksOf(ClipboardSynchronizer syncro,Message data,int index) {
		return syncro.receiveChunks(data,index);
	}
}
