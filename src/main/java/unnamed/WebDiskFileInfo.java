/*
 * Represents one file or directory on a remote share and performs its remote operations: listing,
 * thumbnails, chunked download into a local cache file, chunked upload, rename, delete and child
 * lookup. Instances live in a static registry keyed by session identity and path, so open returns
 * the same object for the same pair and handleResponse can find the object a reply names. Each
 * remote call builds a request with a Token from the id of session.getParent(), sends it to that
 * peer with a timeout of 60000 and hands the reply to handleResponse. That method parses the reply
 * in order and writes chunks, caches thumbnails or rebuilds children arrays. Instances opened with
 * a size act as files (not listed, icons from the mime type); those opened without one act as
 * directories (listed, default icons, children fetched lazily).
 */
package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;

import lorlelin.service.messaging.Message;

public class WebDiskFileInfo implements WebDiskItem {

	private static ImageIcon defaultIcon      = Icons.load(Icons.DEFAULT_ICON);
	private static ImageIcon defaultLargeIcon = Icons.load(Icons.DEFAULT_LARGE_ICON);
	private static ImageIcon defaultSmallIcon = Icons.load(Icons.DEFAULT_SMALL_ICON);

	private ShareItem session;
	private String    path;
	private String    name;
	private long      size;
	private boolean   listed;
	private int       flags = 0;
	
	private ImageIcon icon;
	private ImageIcon largeIcon;
	private ImageIcon smallIcon;
	
	/**
	 * Thumbnail images keyed by thumbnailKey(width, height), so each size of the same item is
	 * cached separately.
	 */
	private Hashtable thumbnails = new Hashtable(5);
	
	/**
	 * Set by writeCacheAt to the end of the last chunk written; requestChunk sizes the next chunk
	 * from it.
	 */
	private long bytesTransferred = 0;
	
	public WebDiskFileInfo[] children;

	private static Component parentComponent;
	
	/**
	 * Local cache copies and uploads are split into pieces of this size, and requestChunk asks for
	 * at most this much.
	 */
	public static final int CHUNK_SIZE = 256 * 1024;

	/**
	 * Holds every instance made by open; find scans it linearly and delete removes from it.
	 */
	private static Vector instances = new Vector(200);

	public static synchronized WebDiskFileInfo open(ShareItem session, String path, long size) {
		
		// A registered instance is returned as is, ignoring the size argument, so a file keeps the
		// size it was first opened with.
		WebDiskFileInfo existing = find(session, path);
		if (existing != null)
			return existing;
		
		WebDiskFileInfo item = new WebDiskFileInfo(session, path, size);
		instances.addElement(item);
		
		return item;
	}
	
	private WebDiskFileInfo(ShareItem session, String path, long size) {
		this.session = session;
		this.path    = path;
		this.size    = size;
		name         = baseName(path);
		loadIcons();
		listed = false;
	}
	
	public static synchronized WebDiskFileInfo open(ShareItem session, String path) {
		
		WebDiskFileInfo existing = find(session, path);
		if (existing != null)
			return existing;
		
		WebDiskFileInfo item = new WebDiskFileInfo(session, path);
		instances.addElement(item);

		return item;
	}
	
	private WebDiskFileInfo(ShareItem session, String path) {
		this.session = session;
		this.path    = path;
		name         = baseName(path);
		
		icon = defaultIcon;
		largeIcon = defaultLargeIcon;
		smallIcon = defaultSmallIcon;

		listed = true;
	}

	public boolean cacheFile(String file) {
		// The size is taken from the local file before chunking, so the whole-file test in
		// writeCacheAt compares against it.
		size = new File(file).length();
		
		// Ceiling division: a 600000-byte file gives (600000 + 262143) / 262144 = 3 chunks, the
		// last one 600000 - 524288 = 75712 bytes long; an empty file gives 0 chunks and writes
		// nothing.
		int numChunks     = (int)(((size + CHUNK_SIZE - 1) / CHUNK_SIZE));
		
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			
			for (int c = 0; c < numChunks; c++) {
				
				// Compute read parameters
				long offset   = (long)c * CHUNK_SIZE;
				long numToRead = size - offset;
				if (numToRead > CHUNK_SIZE)
					numToRead = CHUNK_SIZE;
				
				int numToReadInt = (int)numToRead;
				
				byte data[] = new byte[numToReadInt];
				raf.seek(offset);
				raf.read(data, 0, numToReadInt);

				// For a file of at most one chunk, offset 0 and full length send this write
				// through writeCache.
				writeCacheAt(data, offset);
			}
			
			raf.close();
			
		} catch (Exception e) {
			return false;
		}

		final int DOWNLOAD = 120;
		final int FILE = 100;
		final int DEVICE = 101;
		// The logged event code depends on whether the current user owns the share's parent group.
		GroupNode parent = session.getParent();
		Person currentUser = DeviceManager.getCurrentUser();
		if (parent.getOwner().equals(currentUser))
			ActionLoggingManager.getInstance().logEvent(DOWNLOAD, FILE, size);
		else
			ActionLoggingManager.getInstance().logEvent(DOWNLOAD, DEVICE, size);

		return true;
	}
	
	public File getCacheFile() {
		String dirName = "MioNetTemp";
		new File(getTempDir() + dirName).mkdirs();
		// The cache name sums the session id and the path's hash, e.g. id 7 and hash 100 give
		// 107.bin inside a fixed subfolder of the temp directory.
		long docID = session.getId() + path.hashCode();
		String name = getTempDir() + dirName + File.separatorChar + docID + ".bin";
		return new File(name);
	}
	
	/**
	 * Returns a len-byte array read at off, or null if the file cannot be opened or read; bytes
	 * past the end of the file stay zero.
	 */
	public byte[] readCache(long off, int len) {
		File file = getCacheFile();
		
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			raf.seek(off);
			
			byte data[] = new byte[len];
			raf.read(data, 0, len);
			raf.close();
			return data;
			
		} catch (Exception e) {
			return null;
		} 
	}
	
	public void writeCache(byte[] data) {
		File file = getCacheFile();
		
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(data);
			raf.close();
			file.deleteOnExit();
			
		} catch (IOException ioe) {
			System.out.println("ERROR: could not write to "+file);
		}
		
		// A whole-file write marks the item as not listed, so getChildren returns null for it
		// afterwards.
		listed = false;
		
		bytesTransferred = data.length;
	}

	public void writeCacheAt(byte[] data, long off) {
		
		// A write that starts at 0 and covers the whole size goes through writeCache, which also
		// clears listed.
		if (off == 0 && data.length == size) {
			writeCache(data);
			return;
		}
		
		File file = getCacheFile();
		
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(off);
			raf.write(data);
			raf.close();
			file.deleteOnExit();
			
		} catch (IOException ioe) {
			System.out.println("ERROR: could not write to "+file);
		}
		
		// E.g. a 75712-byte chunk at offset 524288 leaves bytesTransferred at 600000, which
		// requestChunk compares with size.
		bytesTransferred = off + data.length;
	}
	
	public void setChildren(WebDiskFileInfo[] children) {
		this.children = children;
		listed = true;
	}

	public void resetBytesTransferred() {
		bytesTransferred = 0;
	}
	
	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public boolean isNonImage() {
		// Listed items never get thumbnails; a file counts as an image when its upper-cased path
		// contains one of these extensions anywhere.
		if (isListed()) return true;
		String path = getPath().toUpperCase();
		if (path.indexOf(".JPG")>=0)  return false;
		if (path.indexOf(".JPEG")>=0) return false;
		if (path.indexOf(".GIF")>=0) return false;
		if (path.indexOf(".PNG")>=0) return false;
		return true;
	}
	
	public Image getThumbnail(int width, int height) {
			
		// A cached image of exactly this size is returned without a request.
		Image image = getCachedThumbnail(width, height);
		if (image != null) return image;
		
		Message req = MessageFactory.createRequestMessage(135168L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);
		
		if (isNonImage()) {
			// Nothing to get
			return null;
		}
		
		// The request carries one entry: session id, path, a 2 and the size as two shorts.
		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(getPath());
		req.addParameterInt(2);
		req.addParameterShort((short)(width));
		req.addParameterShort((short)(height));

		final long msgID = 135169L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135168L, session.getParent(), msgID, 60000);
		if (res == null)
			return null;
		// handleResponse caches the image under this width and height, so the lookup below finds
		// it if the peer sent one.
		handleResponse(res, width, height);
		
		return getCachedThumbnail(width, height);
	}
	
	public int requestThumbnails(int maxNum, int width, int height) {

		Message req = MessageFactory.createRequestMessage(135168L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);

		WebDiskFileInfo items[] = getChildren();
		if (items == null)
			return 0;
		int len = items.length;

		// The first pass counts children that need nothing; e.g. 10 children with 4 non-images and
		// 2 already cached leave 4 to request, cut to 3 if maxNum is 3.
		int numUpToDate = 0;
		for (int i = 0; i < len; i++) {

			WebDiskFileInfo item = items[i];
			
			if (item.isNonImage()) {
				numUpToDate++;
			} else if (item.hasThumbnail(width, height))
				numUpToDate++;
		}
		
		int numRequested = len - numUpToDate;
		if (numRequested > maxNum)
			numRequested = maxNum;

		// The count is written before the entries, so the second loop skips the same items and
		// stops after exactly numRequested entries to match it.
		req.addParameterInt(numRequested);
		
		int n = 0;
		for (int i = 0; i < len; i++) {
			
			WebDiskFileInfo item = items[i];
			
			if (item.isNonImage()) continue;
			
			if (item.hasThumbnail(width, height)) continue;
			
			req.addParameterInt(session.getId());
			req.addParameterString(item.getPath());
			req.addParameterInt(2);
			req.addParameterShort((short)(width));
			req.addParameterShort((short)(height));
			
			n++;
			if (n == numRequested)
				break;
		}
		
		final long msgID = 135169L;

		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135168L, session.getParent(), msgID, 60000);
		// Returns 0 when no reply arrives, else the number asked for, whether or not every
		// thumbnail came back.
		if (res == null)
			return 0;

		handleResponse(res, width, height);
		
		return numRequested;
	}
	
	public boolean requestChunk(long off) {

		Message req = MessageFactory.createRequestMessage(135168L);

		int chunkSize = CHUNK_SIZE;
		// The chunk is what remains after bytesTransferred, capped at CHUNK_SIZE: with size 600000
		// and 524288 transferred it is 75712, and isLastChunk is true. The off argument is sent as
		// given and does not size the chunk.
		if (size - bytesTransferred < CHUNK_SIZE) {
			chunkSize = (int)(size - bytesTransferred);
		}

		boolean isLastChunk = (bytesTransferred + chunkSize == size);
		
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);

		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(path);

		req.addParameterInt(1);
		req.addParameterLong(off);
		req.addParameterBoolean(isLastChunk);
		req.addParameterLong(bytesTransferred);
		req.addParameterInt(chunkSize);
		req.addParameterByte((byte) 2);

		final long msgID = 135169L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135168L, session.getParent(), msgID, 60000);
		if (res == null) return false;
		// The reply's chunk goes through handleResponse into writeCacheAt, which advances
		// bytesTransferred for the next call.
		handleMessage(res);
		
		return true;
	}
	
	public boolean delete() {
		
		Message req = MessageFactory.createRequestMessage(135172L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);
		
		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(path);
		
		final long msgID = 135173L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135172L, session.getParent(), msgID, 60000);
		if (res == null)
			return false;
		
		// Runs only after a reply: detaches this item from its parent's children array, where
		// getParent registers a new parent instance if none exists, and drops it from the
		// registry.
		getParent().removeChild(this);
		instances.removeElement(this);

		if (find(session, path) != null)
			System.out.println("ERROR: WebDiskFileInfo: deleted data still there");
		
		return true;
	}

	public WebDiskFileInfo getParent() {
		return open(session, parentPath(path));
	}
	
	public boolean rename(String newName) {
		String newPath = parentPath(path) + "/" + newName;
		
		Message req = MessageFactory.createRequestMessage(135174L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);
		
		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(path);
		req.addParameterString(newPath);
		
		final long msgID = 135175L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135174L, session.getParent(), msgID, 60000);
		if (res == null)
			return false;

		// Name and path change locally only after the peer replies; files reload their icons
		// because the icons are chosen from the path.
		name = newName;
		path = newPath;
		
		if (!listed)
			loadIcons();
		
		return true;
	}
	
	private void loadIcons() {
		icon = MimeType.getSmallIcon(path);
		largeIcon = MimeType.getMediumIcon(path);
		smallIcon = MimeType.getLargeIcon(path);
	}
		
	public WebDiskFileInfo getChild(String name) {
		String childPath = path + "/" + name;
		
		Message req = MessageFactory.createRequestMessage(135176L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);

		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(childPath);
		
		final long msgID = 135177L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135176L, session.getParent(), msgID, 60000);
		if (res == null)
			return null;
		
		// Any reply counts as success; the child is registered if new and inserted in sorted
		// position into this item's children.
		WebDiskFileInfo child = open(session, childPath);
		insertChild(child);
		
		return child;
	}
	
	public boolean fetchChildren() {

		Message req = MessageFactory.createRequestMessage(135168L);
		int userID = session.getParent().getId();
		Token token = new Token(userID);
		token.writeTo(req);

		req.addParameterInt(1);
		req.addParameterInt(session.getId());
		req.addParameterString(path);
		req.addParameterInt(3);

		final long msgID = 135169L;
		
		Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135168L, session.getParent(), msgID, 60000);
		if (res == null)
			return false;
		
		// The reply is applied through the registry, so children are set on whichever instance
		// open returns for the path the reply names.
		handleMessage(res);
		
		return true;
	}
	
	public boolean equals(Object object) {
		
		if (!(object instanceof WebDiskFileInfo))
			return false;

		WebDiskFileInfo rhs = (WebDiskFileInfo)object;
		if (rhs.session != session)
			return false;
		
		if (!rhs.path.equals(path))
			return false;
		
		return true;
	}
	
	public boolean matches(ShareItem session, String path) {
		return this.session == session && this.path.equals(path);
	}
	
	public static WebDiskFileInfo find(ShareItem session, String path) {
		for (int i = 0; i < instances.size(); i++) {
			WebDiskFileInfo item = (WebDiskFileInfo)instances.elementAt(i);
			if (item.matches(session, path))
				return item;
		}
		
		return null;
	}

	/**
	 * Passes -1 for both sizes, so any thumbnail in such a reply is cached under key -1 * 8192 - 1
	 * = -8193.
	 */
	public static void handleMessage(Message res) {
		handleResponse(res, -1, -1);
	}
	
	public static void handleResponse(Message res, int tnWidth, int tnHeight) {
		
		// Each item's session is looked up by device id in the current user's device table; find
		// matches sessions by identity, so these must be the same ShareItem objects the instances
		// were opened with.
		DeviceTable devs = DeviceManager.getUserInstance().getDevices();
		ShareItem session;

		int numItems;
		
		int i = 0;
		
		// Parameters are read strictly in order through the running index i: first the item count,
		// then for each item a device id, a path and an action code followed by that action's own
		// fields.
		numItems = res.getParameterInt(i++);
		
		for (int k = 0; k < numItems; k++) {
			
			int    deviceID = res.getParameterInt(i++);
			String filePath = res.getParameterString(i++);

			session = devs.getDeviceById(deviceID);
			
			int action = res.getParameterInt(i++);
			
			switch (action) {
			
			case 1:
				WebDiskFileInfo info = find(session, filePath);

				long chunkOffset = res.getParameterLong(i++);
				// Skips one int field; flags 1 marks a deflated chunk, which is inflated before
				// caching.
				res.getParameterInt(i++);
				byte flags = res.getParameterByte(i++);
				byte data[] = res.getParameterByteArray(i++);

				// Decompress
				if (flags == 1)
					data = Compression.inflate(data);
				
				info.writeCacheAt(data, chunkOffset);
				break;
				
			case 2:
				
				// Image bytes follow only when the short equals 1, so the index moves past them
				// only on success.
				boolean success = res.getParameterShort(i++) == 1;

				if (success) {
					byte binImage[] = res.getParameterByteArray(i++);

					Toolkit toolkit = Toolkit.getDefaultToolkit();
					Image image = toolkit.createImage(binImage, 0, binImage.length);
					
					info = find(session, filePath);
					info.cacheThumbnail(image, tnWidth, tnHeight);
					Icons.applyImage(image, parentComponent);
				}
				
				break;
				
			case 3:
				
				info = open(session, filePath);
				// Skips one int, then reads four parallel arrays indexed together by j, so names
				// must not be longer than the other three.
				res.getParameterInt(i++);
				
				String names[]  = res.getParameterStringArray(i++);
				boolean isDir[] = res.getParameterBooleanArray(i++);
				long sizes[]    = res.getParameterLongArray(i++);
				int itemFlags[] = res.getParameterIntArray(i++);
				
				// A null or empty name list still sets an empty array, so getChildren does not
				// fetch again.
				if (names == null || names.length <= 0) {
					info.children = new WebDiskFileInfo[0];
					break;
				}
					
				WebDiskFileInfo children[] = new WebDiskFileInfo[names.length];
				
				for (int j = 0; j < names.length; j++) {
					String name  = names[j];
					boolean dir  = isDir[j];
					long    size = sizes[j];
					int     pref = itemFlags[j];

					String childPath = filePath + '/' + name;
					
					// Existing instances are reused with their size unchanged; new entries open as
					// directories (no size) or files (with size) according to isDir.
					WebDiskFileInfo child = find(session, childPath);
					if (child == null) {
						if (dir)
							child = open(session, childPath);
						else
							child = open(session, childPath, size);
					}
					
					child.setFlags(pref);
					
					children[j] = child;
				}
				
				info.children = children;
				
				break;
				
			}
		}
	}
	
	private void cacheThumbnail(Image thumbnail, int width, int height) {
		System.out.println("WebDiskFileInfo: adding thumbnail of res "+width+", "+height);
		
		thumbnails.put(new Integer(thumbnailKey(width, height)), thumbnail);
	}

	public boolean hasThumbnail(int width, int height) {
		return thumbnails.get(
			new Integer(
				thumbnailKey(width, height)
			)
		) != null;
	}
	
	public Image getCachedThumbnail(int width, int height) {
		return (Image)thumbnails.get(
			new Integer(
				thumbnailKey(width, height)
			)
		);
	}
	
	private int thumbnailKey(int width, int height) {
		// Packs both sizes into one int: 96 x 64 gives 96 * 8192 + 64 = 786496, distinct for
		// heights 0 to 8191.
		return width*8192+height;
	}
	
	private void setFlags(int flags) {
		this.flags = flags;
	}
	
	public boolean isReadable() {
		return (flags & 0x01) != 0;
	}
	
	public boolean isHidden() {
		return (flags & 0x04) != 0;
	}
	
	public boolean isWritable() {
		return (flags & 0x02) != 0;
	}
	
	public boolean hasChild(File file) {
		// Checks the registry, not the children array, so a registered item counts even if this
		// listing lacks it.
		String childPath = path + "/" + file.getName();
		return find(session, childPath) != null;
	}
	
	public WebDiskFileInfo getOrAddChild(File file) {
		
		String childPath = path + "/" + file.getName();
		WebDiskFileInfo child = find(session, childPath);
		
		// An existing item is uploaded again in place; a new one is registered with the local
		// length and inserted before uploading. The child is returned whatever upload returns.
		if (child != null) {
			child.upload(file.getPath());
			return child;
		}
		
		child = WebDiskFileInfo.open(session, childPath, file.length());
		insertChild(child);
		
		child.upload(file.getPath());
		
		return child;
	}
	
	private synchronized void removeChild(WebDiskFileInfo child) {
		
		if (children == null || children.length == 0)
			return;
		// Builds an array one shorter holding every element not identical to child; if child is
		// absent the copy would overflow, so it returns with children unchanged.
		WebDiskFileInfo newChildren[] = new WebDiskFileInfo[children.length-1];

		int k = 0;
		for (int i = 0; i < children.length; i++) {
			WebDiskFileInfo item = children[i];
			if (item != child) {
				if (k == newChildren.length)
					return; // child is not in the array
				newChildren[k++] = item;
			}
		}
		
		children = newChildren;
	}
	
	private synchronized void insertChild(WebDiskFileInfo child) {
		
		if (children == null)
			return; // not listed (its listing got no answer): the next listing brings the child
		String childName = child.getName();

		int origLength = children.length;
		int insertPos  = 0;
		
		// insertPos ends one past the last child whose name sorts before the new one, ignoring
		// case: inserting "B" into [a, c] gives 1 and [a, B, c].
		for (int i = 0; i < children.length; i++) {
			if (childName.compareToIgnoreCase(children[i].getName()) > 0) {
				insertPos = i + 1;
			}
		}
		
		WebDiskFileInfo newChildren[] = new WebDiskFileInfo[origLength + 1];
		newChildren[insertPos] = child;

		for (int i = 0; i < children.length; i++) {
			int newIndex;
			
			if (i < insertPos) {
				newIndex = i;
			} else {
				newIndex = i+1;
			}

			newChildren[newIndex] = children[i];
		}
		
		children = newChildren;
	}
	
	public long getSize() {
		return size;
	}
	
	public boolean isListed() {
		return listed;
	}
	
	public String getPath() {
		return path;
	}
	
	public ShareItem getSession() {
		return session;
	}
	
	public WebDiskFileInfo[] getChildren() {
		// Unlisted items have no children; a listed one fetches once and returns null if that
		// fetch gets no reply.
		if (!listed)
			return null;
		
		if (children != null)
			return children;
		
		fetchChildren();

		return children;
	}

	public String getName() {
		return name;
	}
	
	public ImageIcon getIcon() {
		return icon;
	}

	public ImageIcon getLargeIcon() {
		return largeIcon;
	}

	public ImageIcon getSmallIcon() {
		return smallIcon;
	}

	private static String baseName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
	
	public static String normalizePath(String path) {
		
		// E.g. "/" and "" give "", and "a/b/" gives "/a/b": one trailing slash is dropped and a
		// leading one added.
		if (path == null)
			return null;
		
		if (path.equals(""))
			return "";
		
		if (path.equals("/"))
			return "";
		
		if (path.charAt(path.length()-1) == '/')
			path = path.substring(0, path.length() - 1);
		
		if (path.charAt(0) != '/')
			return '/' + path;
		
		return path;
	}
	
	public static String parentPath(String path) {
		// Normalize path
		path = normalizePath(path);
		
		if (path == null || path == "")
			return null;
		
		// E.g. "/a/b" gives "/a", and "/a" gives "", the root as normalizePath writes it.
		return path.substring(0, path.lastIndexOf('/'));
	}

	public boolean upload(String src) {
		// Copies the source into the local cache first, which also sets size from the local file.
		this.cacheFile(src);

		// Only files MimeType reports as non-media are deflated; the length field sent is always
		// the uncompressed length.
		boolean compressed = MimeType.isNotMedia(src);
		File file = new File(src);
		long fileSize     = file.length();

		TransferProgressMonitor monitor
			= TransferProgressMonitor.startSingle(parentComponent, 2, this);

		long checksum = FileProtocol.computeChecksum(file);
		
		int numChunks     = (int)(((fileSize + CHUNK_SIZE - 1) / CHUNK_SIZE));

		long fetchedSum   = -1;

		int userID = session.getParent().getId();
		Token token = new Token(userID);

		try {
			RandomAccessFile raf = new RandomAccessFile(src, "r");
			Random random = new Random();
			// One random id is shared by all chunks of this upload.
			long transferID = random.nextLong();

			for (int c = 0; c < numChunks; c++) {

				Message req = MessageFactory.createRequestMessage(135170L);
				
				// Compute read parameters
				long offset   = (long)c * CHUNK_SIZE;
				long numToRead = fileSize - offset;
				if (numToRead > CHUNK_SIZE)
					numToRead = CHUNK_SIZE;
				
				int numToReadInt = (int)numToRead;

				// Read the data
				raf.seek(offset);
				byte data[] = new byte[numToReadInt];
				raf.read(data, 0, numToReadInt);
				
				
				// Compress if needed
				if (compressed)
					data = Compression.deflate(data);
				
				boolean isLast = (c == (numChunks - 1));

				token.writeTo(req);
				
				req.addParameterInt(session.getId());
				req.addParameterString(getPath());
				
				req.addParameterLong(transferID);
				req.addParameterBoolean(isLast);
				req.addParameterLong(fileSize);
				req.addParameterLong(offset);
				req.addParameterInt(numToReadInt);
				
				req.addParameterByte(compressed ? (byte) 1 : (byte) 0);
				
				req.addParameterByteArray(data);
				
				// Send the checksum as well if this is the last chunk
				if (isLast)
					req.addParameterLong(checksum);
				
				Message res = WebDiskMessages.sendMessageToPeerWithTimeout(req, 135170L, session.getParent(), 135171L, 60000);
				// A missing reply, an unexpected reply id or a cancel from the monitor ends the
				// upload with false; the monitor is closed on every exit path.
				if (res == null || res.getMessageID() != 135171L || monitor.isCanceled()) {
					raf.close();
					monitor.close();
					return false;
				}
				
				// The first reply parameter is read as the peer's checksum only for the last
				// chunk.
				if (isLast)
					fetchedSum = res.getParameterLong(0);
					
				monitor.updateProgress(this, (int)offset + CHUNK_SIZE);
			}
			
			raf.close();
			
			// The checksum reported for the last chunk must match the local one
			boolean checksumMatches = (fetchedSum == checksum);
			// An empty file sends no chunks, so fetchedSum stays -1 and the comparison is skipped.
			if (numChunks > 0 && !checksumMatches) {
				monitor.close();
				return false;
			}
			
		} catch (Exception e) {
			monitor.close();
			return false;
		}
		
		System.out.println("Verified upload");
		monitor.close();
		
			final int UPLOAD = 122;
			final int FILE = 100;
			final int DEVICE = 101;
			GroupNode parent = session.getParent();
			Person currentUser = DeviceManager.getCurrentUser();
			if (parent.getOwner().equals(currentUser))
				ActionLoggingManager.getInstance().logEvent(UPLOAD, FILE, fileSize);
			else
				ActionLoggingManager.getInstance().logEvent(UPLOAD, DEVICE, fileSize);

		return true;
	}
	
	public static void setParentComponent(Component component) {
		parentComponent = component;
	}
	
	private static String tempDir = null;
	
	public static String getTempDir() {
		// Learns the system temp directory by creating a probe file there and caches it with a
		// trailing separator; if creation fails it stays null and the next call tries again.
		if (tempDir == null) {
			try {
				File tempFile = File.createTempFile("Testing", ".tmp");
				tempDir = tempFile.getParentFile().getAbsolutePath() + File.separatorChar;
			} catch (Exception e) {}
		}
		
		return tempDir;
	}
}
