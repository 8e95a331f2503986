package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.zip.Inflater;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lorlelin.service.messaging.Message;

/**
 * Panel showing the remote image, kept in a padded pixel buffer of BLOCK_SIZE blocks with sprites
 * drawn over it. Update messages are decoded on their own thread; local input goes the other way
 * through eventDispatcher.
 */
public class RemoteWindow2 extends JPanel implements Runnable, RemoteEventHandler, FocusListener, IndexMapper {
  private static final int TIMEOUT_MS = 60000;

  public boolean stopRequested;

  /**
   * Guarded by this object's monitor. enqueueMessage fills it and the update thread drains it in
   * order.
   */
  private LinkedList pendingMessages;

  public InputManager eventDispatcher;

  private BlockCache tileMap; // per-block cache of the image

  private Thread updateThread;

  // Pixel color values for displayed remote image
  private int[] pixels;

  // Width and Height of remote image in pixels
  private int remoteWidth = -1;

  private int remoteHeight = -1;

  // Width and Height of remote image in pixels rounded up to the nearest
  // multiple of the block size
  private int paddedWidth;

  private int paddedHeight;

  private int tilesAcross;

  private int tilesDown;

  // paddedWidth * block size, used to find the corner of a block
  private int blockRowPixels;

  private SpriteCache screenBuffer; // sprites drawn over the pixel buffer

  public Rectangle dirtyRect; // region uncovered by erasing a sprite

  public Rectangle dirtyRect2; // region covered by a placed sprite

  // Block size, in pixels
  public static final int BLOCK_SIZE = 64;

  public static final int TILE_SIZE = 64;

  public static final int NO_VALUE = -1;

  private boolean autoFit = true;

  /**
   * View pixels per BLOCK_SIZE image pixels, so BLOCK_SIZE means 1:1 and 32 means half size.
   */
  private int zoomX = BLOCK_SIZE;

  private int zoomY = BLOCK_SIZE;

  private RemoteWindow session; // the owning window

  /**
   * Red in bits 16-23, green 8-15, blue 0-7, with no alpha mask, so every pixel is drawn opaque.
   */
  public ColorModel colorModel = new DirectColorModel(32,
      0x00FF0000, 0x0000FF00, 0x000000FF);

  private Cursor controlCursor;

  private Cursor defaultCursor;

  public static final int PROTOCOL_VERSION = 6;

  public Subscription messageChannel = null;

  private boolean keepAspect = true; // keep the original width/height
                                      // aspect ratio - ie don't
                                      // resize independently if true

  // Update message types
  public static final byte TYPE_NONE = 0;

  public static final byte TYPE_CURSOR_MOVE = 1;

  public static final byte TYPE_IMAGE_BLOCK = 2;

  public static final byte TYPE_COMPRESSED_RECT = 3;

  public static final byte TYPE_BLOCK_SET = 4;

  public static final byte TYPE_END = 5;

  public static final byte TYPE_RESIZE = 6;

  // Sub-block message types
  public static final byte SUB_RAW = 0;

  public static final byte SUB_COMPRESSED = 0x20;

  public static final byte SUB_FILL = 0x40;

  public static final byte SUB_FILL_COMPRESSED = 0x60;

  /**
   * Cast needed because 0x80 is outside the byte range; the stored value is -128, which is what
   * readByte returns for it.
   */
  public static final byte SUB_SKIP = (byte) 0x80;

  /**
   * Nothing is allocated until the first TYPE_RESIZE, so drawing updates are ignored until one
   * arrives.
   */
  private boolean awaitingResize = true;

  private MemoryImageSource pixelSource = null;

  private Image image = null;

  private boolean paintPending = false;

  private boolean restricted = false;

  public RemoteWindow2(RemoteWindow session) {
    addFocusListener(this);
    // no focus traversal keys, so Tab and the like reach the remote side
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
        Collections.EMPTY_SET);
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        Collections.EMPTY_SET);
    setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
        Collections.EMPTY_SET);
    setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS,
        Collections.EMPTY_SET);
    this.session = session; // the owning window

    screenBuffer = new SpriteCache();

    dirtyRect = new Rectangle();
    dirtyRect2 = new Rectangle();

    pendingMessages = new LinkedList();

    eventDispatcher = new InputManager(this, this);
    eventDispatcher.start();

    stopRequested = false;
    startThread();

    setFocusable(true);

    defaultCursor = getCursor();
    // A 2x2 black dot in the top left corner of a transparent 32x32 image, with its hotspot at
    // 0,0.
    controlCursor = Toolkit.getDefaultToolkit()
        .createCustomCursor(
            createSolidImage(2, 2, 0, 0, 0), new Point(0, 0),
            "dot");
    setCursor(controlCursor);
  }

  public void setFocusBorder(boolean b) {
    Color darkBorder = new Color(64, 64, 255);
    if (b) {
      setBorder(BorderFactory.createLineBorder(hasFocus() ? darkBorder
          : getBackground(), 2));
    } else {
      setBorder(null);
    } // end else
  }

  public void refreshFocusBorder() {
    if (getBorder() == null)
      return;
    setFocusBorder(true);
  }

  public void focusGained(FocusEvent e) {
    refreshFocusBorder();
    if (session != null)
      this.session.scheduleKeyStates();
    this.setControlCursor(session.isActiveDevice());
  }

  public void focusLost(FocusEvent e) {
    refreshFocusBorder();
    this.setControlCursor(false);
    // Asks the input manager to release the keys it still holds, since no key events reach this
    // panel once focus has gone.
    flushEvents();
  }

  /*
   * Shows the dot cursor while controlling, else the default cursor.
   */
  public void setControlCursor(boolean controlling) {
    if (controlling) {
      this.setCursor(controlCursor);
    } else {
      this.setCursor(defaultCursor);
    } // end else
  }

  /*
   * Builds a transparent 32x32 image with a solid width x height block in the
   * top left corner.
   */
  private Image createSolidImage(int width, int height, int r, int g, int b) {
    // 32x32 image, indexed x + 32 * y, so width and height must not exceed 32.
    int[] pixels = new int[1024];

    for (int i = 0; i < 1024; i++) {
      pixels[i] = 0;
    }

    // Alpha 0xFF makes the block opaque; r, g and b are expected to be 0-255.
    int color = 0xFF000000 + (r << 16) + (g << 8) + b;
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        pixels[x + 32 * y] = color;
      }
    }

    return java.awt.Toolkit.getDefaultToolkit().createImage(
        new MemoryImageSource(32, 32, pixels, 0, 32));
  }

  public void setMessageChannel(Subscription chan) {
    this.messageChannel = chan;
  }

  public boolean getAutoFit() {
    return this.autoFit;
  }

  public void setAutoFit(boolean b) {
    this.autoFit = b;
  }

  public void applyAutoFit() {
    if (this.autoFit)
      fitToWindow();
  }

  private void fitToWindow() {
    int width, height;

    // adjust for the insets of the inner component
    Insets inset = getInsets();
    // The space available is the size of session.statusBar, less this panel's insets.
    Dimension dim = session.statusBar.getSize();

    width = dim.width - (inset.left + inset.right);
    height = dim.height - (inset.top + inset.bottom);

    if (width > 0 && height > 0) {
      // For a 960 pixel wide area and a 1920 pixel wide remote image: 960 * 64 / 1920 = 32, half
      // size.
      int newZoomX = (width * BLOCK_SIZE) / remoteWidth;
      int newZoomY = (height * BLOCK_SIZE) / remoteHeight;

      // The smaller zoom wins, so the whole image fits in both directions.
      if (keepAspect) {
        if (newZoomX > newZoomY)
          newZoomX = newZoomY;
        if (newZoomY > newZoomX)
          newZoomY = newZoomX;
      }

      final int MINZOOM = 48;

      // With keepAspect the two values are equal, so checking X covers both. Below 48 (75%) the
      // view goes back to 1:1.
      if (newZoomX < MINZOOM) { // too small: fall back to 1:1
        newZoomX = BLOCK_SIZE;
        newZoomY = BLOCK_SIZE;
      }

      setZoom(newZoomX, newZoomY);
    } // end if - ignore silly values
  }

  public int getZoomX() {
    return zoomX;
  }

  public void setZoom(int zx, int zy) {
    zoomX = zx;
    zoomY = zy;

    // repaint in its computed location
    invalidate();
    repaint();
  }

  public void dispose() {
    // The update thread is stopped first so it cannot touch the buffers cleared below.
    stopThread();
    eventDispatcher.stop();
    tileMap = null;
    screenBuffer = null;
    pendingMessages = null;
    pixels = null;
  }

  public void startThread() {
    stopRequested = false;

    updateThread = new Thread(this, "RemoteWindow: update message processor");
    updateThread.start();
  }

  public void stopThread() {
    // The flag is set before notifyAll under the monitor, so a waiting update thread wakes and
    // sees it. join waits for that thread to return.
    stopRequested = true;
    synchronized (this) {
      notifyAll();
    }
    try {
      updateThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public void run() {
    processMessages();
  }

  private void processMessages() {
    while (true) { // stop is requested through stopRequested

      try {
        synchronized (this) {
          // Waits only when there is no stop request and nothing queued; after any wakeup the loop
          // checks both again.
          if (!stopRequested && pendingMessages.isEmpty())
            this.wait(); // wait for an event to do processing
        }
      } catch (InterruptedException e) { // ignore
      }

      if (stopRequested) // return on externally requested
                          // stop
        return;

      Message m;
      while (pendingMessages.size() > 0) {
        // Checked before each message so a long backlog does not delay a stop.
        if (stopRequested)
          return;
        m = null;
        synchronized (this) {
          // Only the removal holds the lock; decoding runs outside it so enqueueMessage is not
          // held up.
          m = (Message) pendingMessages.removeFirst();
        }
        processMessage(m);
      } // end while

    } // end while

  }

  /**
   * An event is sent only when this device is active (or was activated within 250 ms) and the
   * connection state allows it.
   */
  public void processMouseEvents() {
    IndexedMessage mouseEvent;
    int x, y; // image coordinates, not view
                // coordinates!
    int msgcode;
    int conState;
    boolean activeSession = false;
    boolean canControl = false;

    while (eventDispatcher.isMouseReady()) { // drain all queued mouse events
      mouseEvent = eventDispatcher.pollMouseEvent();
      msgcode = mouseEvent.messageCode;

      conState = session.getConnectionState();
      // Message code 98696 needs connection state 2 or more; every other code needs state 3.
      if (msgcode == 98696) {
        canControl = (conState >= 2);
      } else {
        canControl = (conState == 3);
      }
      // .. adjust the screen coordinates to image
      // coordinates
      x = toImageX(mouseEvent.firstIndex);
      y = toImageY(mouseEvent.secondIndex);

      // active, or activated within the last 250 ms
      activeSession = session.isActiveDevice()
          || System.currentTimeMillis() - session.getFocusTime() < 250;

      // An inactive device that sends anything other than code 98696 gets showAbout or showHelp,
      // depending on canControl; the event itself is still not sent.
      if (!activeSession && msgcode != 98696) {
        if (canControl) {
          session.showAbout();
        } else {
          session.showHelp();
        } // end else
      } // end if

      if (activeSession) {
        // move the local sprite to the pointer unless the remote side
        // restricted it
        if (!isLowPermission()) {
          // pixels is the lock shared by the decoder thread and painting, for every change to the
          // image or the sprites.
          synchronized (pixels) {
            screenBuffer.redraw(x, y, dirtyRect, dirtyRect2);
          } // end synchronized
        }

        // repaint the dirty regions
        repaintDirty();

        // ..pass the event to the remote system
        if (canControl) {
          sendMouseEvent(mouseEvent);
        } else {
          System.out
              .println("Ignoring mouse event from low-permission user: "
                  + session.getDeviceId());
        }
      } else { // not active session for click
        System.out
            .println("Ignoring mouse event from non-controlling user: "
                + session.getDeviceId());
      } // end if - was active session?

    }

  }

  /*
   * Sends the key events buffered by the input manager.
   */
  public void processKeyEvents() {
    boolean activeSession;
    StateNotice keyEvent;

    while (eventDispatcher.isKeyReady()) { // process key
                                            // events
      // if found
      keyEvent = eventDispatcher.pollKeyEvent();
      // Same 250 ms grace after activation as for mouse events.
      activeSession = (session.isActiveDevice() ||
          System.currentTimeMillis() - session.getFocusTime() < 250);
      // also accept input within 250 ms of the last activation

      if (activeSession) { // only allow key actions on
                            // an active window. done to
                            // avoid accidental remote
                            // keystrokes
        if (session.getConnectionState() == 3) {
          // Keys need connection state 3.
          sendKeyEvent(keyEvent);
        } else {
          System.out
              .println("Ignoring key event from low-permission user: "
                  + session.getDeviceId());

        } // end else
      } else {
        System.out
            .println("Ignoring key event from non-controlling user: "
                + session.getDeviceId());
      } // end else - was active session?
    } // end while - pending key events in the queue
  } // end processKeyEvents() method

  /**
   * If building the message fails, nothing is printed; if publishing fails, the trace is printed.
   * In both cases the event is dropped and the loop goes on.
   */
  private void sendKeyEvent(StateNotice keyEvent) {
    try {
      Message msg = keyEvent.buildMessage();
      try {
        this.messageChannel.publish(msg); // call the
                                          // remote
        // party
      } catch (Exception ex) {
        ex.printStackTrace();
      } // catch
    } catch (Exception ex) {
    } // end catch
  } // end sendKeyEvent() method

  private void sendMouseEvent(IndexedMessage mouseEvent) {
    try {
      Message msg = mouseEvent.buildMessage(this);
      try {
        this.messageChannel.publish(msg); // call the
                                          // remote
        // party
      } catch (Exception ex) {
        ex.printStackTrace();
      } // catch
    } catch (Exception ex) {
    } // end catch
  } // end sendMouseEvent() method

  /**
   * Runs on the caller's thread. Messages without byte array parameter 1 are dropped here, so
   * processMessage can rely on it.
   */
  public synchronized void enqueueMessage(Message m) {
    if (m.getParameterByteArray(1) == null) {
      System.out.println("IGNORING MESSAGE WITH NULL BYTE ARRAY");
      return;
    } // end if - defective, ignore

    synchronized (this) {
      pendingMessages.addLast(m);
      notifyAll(); // alert our message
                    // processing thread that there's
      // work to do
    } // end synchronized
  }

  private void processMessage(Message m) {
    byte[] channel = m.getParameterByteArray(1);
    decodeUpdates(channel);
  }

  /**
   * The data is a run of records, each starting with a type byte, and ends at TYPE_END. Any
   * exception, including running off the end with no TYPE_END, drops the rest of the message;
   * records already applied stay.
   */
  private void decodeUpdates(byte[] data) {
    try {
      ByteArrayInputStream bin = new ByteArrayInputStream(data);
      DataInputStream dataInStream = new DataInputStream(bin);
      boolean done = false;
      byte updateType = TYPE_NONE;

      while (!done) {
        updateType = dataInStream.readByte();
        switch (updateType) {
          case TYPE_END:
            done = true;
            break;

          case TYPE_CURSOR_MOVE:

            // Drawing updates need the buffers made by TYPE_RESIZE.
            if (!awaitingResize) {
              readPointerUpdate(dataInStream);
            }

            break;

          case TYPE_IMAGE_BLOCK:

            if (!awaitingResize) {
              readImageUpdate(dataInStream);
            }

            break;

          case TYPE_COMPRESSED_RECT:

            if (!awaitingResize) {
              readRegionUpdate(dataInStream);
            }

            break;

          case TYPE_BLOCK_SET:

            // Before the first resize a block set ends decoding of this message.
            if (!awaitingResize)
              readBlockSet(dataInStream);
            else {
              done = true;
            }

            break;

          case TYPE_RESIZE:
            handleResize(dataInStream);
            break;

          default:

            // An unknown type is only logged; the next byte is read as the next type.
            System.out
                .println("RemoteWindow.ProcessUpdateMessage(): dataType = UNKNOWN DATA TYPE <"
                    + updateType + ">");

            break;

        } // end switch
      } // end while
    } catch (Exception ex) {
      System.out.println("RemoteWindow.ProcessUpdateMessage() Exception: "
          + ex);
      ex.printStackTrace();
    } // end catch

  } // end decodeUpdates() method

  /**
   * Layout: encoding byte, then width and height as signed shorts, so sizes over 32767 read as
   * negative and are rejected.
   */
  private void handleResize(DataInputStream dataInStream) throws Exception {
    // read parameters
    byte encodingFormat = dataInStream.readByte();
    int resizeRemoteWidth = dataInStream.readShort();
    int resizeRemoteHeight = dataInStream.readShort();
    if (resizeRemoteWidth <= 0 || resizeRemoteHeight <= 0) {
      throw new IOException("RemoteWindow: invalid image size "
          + resizeRemoteWidth + "x" + resizeRemoteHeight);
    }

    // allocate new buffers if the size changed
    allocateBuffers(encodingFormat, resizeRemoteWidth,
        resizeRemoteHeight);

    // clear the screenBuffer
    screenBuffer.clearSlots();

    // reset the block cache
    tileMap.reset();

    // update flags to allow painting
    awaitingResize = false;

    // show the window if it isn't visible yet
    if (session.isVisible() == false) {
      // This runs on the update thread, so the window is shown on the Swing event thread. Auto fit
      // is applied only when the window is already visible.
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          session.doLayout();
          session.pack();
          session.show();
        }
      } // end Runnable implementation
      );
    } else {
      applyAutoFit();
    }
  } // end handleResize() method

  private void allocateBuffers(int encodingFormat, int resizeRemoteWidth,
      int resizeRemoteHeight) throws Exception {
    // An unchanged size keeps the current buffers and their pixels.
    if (resizeRemoteWidth == remoteWidth
        && resizeRemoteHeight == remoteHeight)
      return; // no changes

    remoteWidth = resizeRemoteWidth;
    remoteHeight = resizeRemoteHeight;

    // dims rounded up to the nearest multiple of the block size
    tilesAcross = (remoteWidth + BLOCK_SIZE - 1) / BLOCK_SIZE;
    tilesDown = (remoteHeight + BLOCK_SIZE - 1) / BLOCK_SIZE;
    paddedWidth = tilesAcross * BLOCK_SIZE;
    paddedHeight = tilesDown * BLOCK_SIZE;
    blockRowPixels = TILE_SIZE * paddedWidth;

    System.out.println("roundedImagePixelHeight: " + paddedHeight
        + "   roundedImagePixelWidth: " + paddedWidth);

    // Rows are paddedWidth apart: pixel (x, y) is at y * paddedWidth + x.
    pixels = new int[paddedHeight * paddedWidth]; // keep
                                                  // rounded
    // up
    // imagemap

    tileMap = new BlockCache(tilesAcross * tilesDown);

    screenBuffer.setTarget(pixels, paddedWidth, paddedHeight);

    pixelSource = new MemoryImageSource(paddedWidth, paddedHeight,
        colorModel, pixels, 0, paddedWidth);
    // Animated, so the newPixels calls in repaintRegion push changed regions into image.
    pixelSource.setAnimated(true);
    pixelSource.setFullBufferUpdates(false);

    image = Toolkit.getDefaultToolkit().createImage(pixelSource);
  } // end allocateBuffers(int, int, int) method

  /**
   * Two separate repaints when their total area is smaller than that of the union, else one. For
   * 10x10 rectangles at 0,0 and 100,100 the union is 110x110 = 12100 against 200, so they are
   * repainted separately. Empty rectangles are skipped.
   */
  public void repaintDirty() {
    Rectangle dr;
    int size1 = dirtyRect.width * dirtyRect.height;
    int size2 = dirtyRect2.width * dirtyRect2.height;
    dr = dirtyRect.union(dirtyRect2);
    int size3 = dr.width * dr.height;

    if (size1 + size2 < size3) {
      if (size1 != 0) repaintRect(dirtyRect);
      if (size2 != 0) repaintRect(dirtyRect2);
    } else {
      if (size3 != 0) repaintRect(dr);
    } // end else
  }

  public boolean isLowPermission() {
    return this.restricted;
  }
  
  /**
   * Layout: x and y as shorts. The sprite moves to this position only in low privilege mode or
   * when this device is not active; otherwise the local mouse moves it.
   */
  private void readPointerUpdate(DataInputStream is) throws Exception {
    int imgX, imgY;
    boolean lowPrivilege = false;
      
      // Move entire cell
      imgX = is.readShort();
      imgY = is.readShort();
  
      // an x offset by 16384 marks a low privilege update
      if (imgX > 16384) {
        imgX -= 16384;
        lowPrivilege = true;
      } // end if - requested lower privilege permission
      
      // Set by every pointer and sprite update, and read through isLowPermission while mouse
      // events are handled.
      restricted = lowPrivilege;
      
      synchronized(pixels) {
        boolean activeSession = session.isActiveDevice();
        if (lowPrivilege || !activeSession) {
          screenBuffer.redraw(imgX, imgY, dirtyRect, dirtyRect2);
        } // end if - it's low permission mode/ not activeSession ; draw it
        
      } // end synchronized(pixels)
      
      // ..paint it
      repaintDirty();
  }

  /*
   * Moves a cached sprite, selected by index, to a new position.
   */
  public void readRegionUpdate(DataInputStream is) throws Exception {
    // Index of a sprite already in screenBuffer.
    byte encoding = is.readByte(); // Read the encoding
    int fx, fy;
    int imgX, imgY;
    boolean lowPrivilege = false;

    // Move entire cell
    imgX = is.readShort();
    imgY = is.readShort();

    // an x offset by 16384 marks a low privilege update
    if (imgX > 16384) {
      imgX -= 16384;
      lowPrivilege = true;
    } // end if - requested lower privilege permission

    restricted = lowPrivilege;
    
    // Get it from cache.
    synchronized (pixels) {
      boolean activeSession = session.isActiveDevice();
      
      if (lowPrivilege || !activeSession) {
        fx = imgX;
        fy = imgY;

      } else { // active device: keep the current sprite position
        fx = screenBuffer.posX;
        fy = screenBuffer.posY;
      } // end else

      // Erase first so dirtyRect holds the uncovered area and dirtyRect2 the newly covered area
      // for repaintDirty.
      screenBuffer.eraseCurrent(dirtyRect);
      PixelBlock ph = screenBuffer.getSprite(encoding);
      screenBuffer.moveUp(encoding);

      screenBuffer.placeSprite(fx, fy, ph, dirtyRect2);

    } // end synchronized(pixels)

    // ..paint it
    repaintDirty();
  } // end readRegionUpdate() method

  /**
   * Layout: width, height, x offset and y offset as signed bytes (so 0-127), short-length
   * compressed pixels, then the position as two shorts.
   */
  public void readImageUpdate(DataInputStream is) throws Exception {

    byte pixWidth = is.readByte(); // width of pixel block
    byte pixHeight = is.readByte(); // height of pixel block
    byte pixOffsetX = is.readByte(); // x-offset to place pixel block
    byte pixOffsetY = is.readByte(); // y-offset to place pixel block
    if (pixWidth < 0 || pixHeight < 0) {
      throw new IOException("RemoteWindow: invalid sprite size "
          + pixWidth + "x" + pixHeight);
    }
    byte[] compressedBuffer = readByteArray(is);
    int cbLen = compressedBuffer.length;
    int fx, fy;
    int imgX, imgY;
    boolean lowPrivilege = false;

    // A 16x16 sprite takes 256 ints, decoded from 1024 inflated bytes.
    int[] pixelBlock = new int[pixWidth * pixHeight];

    // decompress the sprite pixels
    decodePixels(compressedBuffer, 0, cbLen, pixelBlock,
        0, pixWidth, pixHeight, pixWidth);
    PixelBlock ph = new PixelBlock(pixWidth, pixHeight, pixOffsetX,
        pixOffsetY, pixelBlock);

    // Move entire cell
    imgX = is.readShort();
    imgY = is.readShort();

    // an x offset by 16384 marks a low privilege update
    if (imgX > 16384) {
      imgX -= 16384;
      lowPrivilege = true;
    } // end if - requested lower privilege permission

    restricted = lowPrivilege;
    
    synchronized (pixels) {
      boolean activeSession = session.isActiveDevice();
      
      if (lowPrivilege || !activeSession) {
        fx = imgX;
        fy = imgY;

      } else { // active device: keep the current sprite position
        fx = screenBuffer.posX;
        fy = screenBuffer.posY;
      } // end else

      // clear old position
      screenBuffer.eraseCurrent(dirtyRect);
      // Cached so later TYPE_COMPRESSED_RECT records can select it by index.
      screenBuffer.insertSprite(ph);
      screenBuffer.placeSprite(fx, fy, ph, dirtyRect2);

    } // end synchronized(pixels)

    // ..paint it
      repaintDirty();
  } // end readImageUpdate() method

  /**
   * Header: x, y, width and height in blocks as signed bytes, checked against the block grid. Then
   * one sub-block record per block, row by row.
   */
  private void readBlockSet(DataInputStream is) throws Exception {
    int imgXCoord = is.readByte(); // block x-coord of the top
                                    // left pixel of pixel set
    int imgYCoord = is.readByte(); // block y-coord of the top
                                    // left pixel of pixel set

    int imgWidth = is.readByte(); // the width of pixel set in
                                  // blocks
    int imgHeight = is.readByte(); // the height of pixel set
                                    // in blocks

    if (imgXCoord < 0 || imgYCoord < 0 || imgWidth < 0 || imgHeight < 0
        || imgXCoord + imgWidth > tilesAcross
        || imgYCoord + imgHeight > tilesDown) {
      throw new IOException("RemoteWindow: block set out of range");
    }

    // image coordinates in pixels
    int windowX = imgXCoord * BLOCK_SIZE;
    int windowY = imgYCoord * BLOCK_SIZE;
    int windowWidth = imgWidth * BLOCK_SIZE;
    int windowHeight = imgHeight * BLOCK_SIZE;

    byte messageType;
    int xblock, yblock;
    int blockOffset, blockNumber, compressedLength;

    System.out.println("Processing Block set width: " + windowWidth
        + " height: " + windowHeight);

    synchronized (pixels) {
      boolean replaceSprite = true; // take the sprite off while the
                                    // blocks are rewritten

      if (replaceSprite) {
        // The sprite is taken off so the decoded blocks and the tileMap copies hold only the
        // remote image; it is drawn back after the loop.
        screenBuffer.eraseCurrent(null);
      } // end if

      for (yblock = 0; yblock < imgHeight; yblock++) { // process
        // each
        // block
        // in the
        // local
        // pixelset

        for (xblock = 0; xblock < imgWidth; xblock++) {

          messageType = is.readByte(); // sub-block type

          // With 16 blocks across and paddedWidth 1024, block (2, 1) is number 18 and starts at
          // 65536 + 128 = 65664.
          blockNumber = (imgXCoord + xblock) + // index of
              (imgYCoord + yblock) * tilesAcross; // this
          // block in
          // map
          // unit.
          blockOffset = (blockRowPixels * (imgYCoord + yblock))
              + // first pixel
              (BLOCK_SIZE * (imgXCoord + xblock)); // of the block

          switch (messageType) { // dispatch this

            case (SUB_RAW): {
              byte[] compressedBuffer = readByteArray(is);
              compressedLength = compressedBuffer.length;
              decodePixels(compressedBuffer, 0, compressedLength,
                  pixels, blockOffset, BLOCK_SIZE, BLOCK_SIZE,
                  paddedWidth);
              // put the new block into the mapped cache
              tileMap.fetchBlock(
                  pixels,
                  blockOffset,
                  paddedWidth,
                  blockNumber);
              break;
            }
            // end SUB_RAW

            case (SUB_COMPRESSED): {
              // only the part inside the margins is sent
              BlockMargins margins = new BlockMargins(is);
              byte[] compressedBuffer = readByteArray(is);
              compressedLength = compressedBuffer.length;
              // Margins left 4, top 2, right 8, bottom 0 give a 52x62 region starting at
              // blockOffset + 4 + 2 * paddedWidth.
              int regionOffset = blockOffset + margins.left
                  + margins.top * paddedWidth;
              int regionWidth = BLOCK_SIZE - (margins.left + margins.right);
              int regionHeight = BLOCK_SIZE - (margins.top + margins.bottom);
              decodePixels(compressedBuffer, 0, compressedLength,
                  pixels, regionOffset, regionWidth, regionHeight,
                  paddedWidth);
              // The whole block is cached again, including the pixels inside the margins that were
              // kept from before.
              tileMap.fetchBlock(
                  pixels,
                  blockOffset,
                  paddedWidth,
                  blockNumber);
              break;
            }
            // end SUB_COMPRESSED

            case (SUB_SKIP):

              // block unchanged - move on.
              break;
            // end SUB_SKIP

            case (SUB_FILL): {
              short color = is.readShort();
              tileMap.readBlock(color, pixels, blockOffset,
                  paddedWidth);
              break;
            }
            // end SUB_FILL

            case (SUB_FILL_COMPRESSED): {
              short color = is.readShort();
              BlockMargins margins = new BlockMargins(is);
              int regionOffset = blockOffset
                  + (margins.left + margins.top * paddedWidth);
              int regionWidth = BLOCK_SIZE - (margins.left + margins.right);
              int regionHeight = BLOCK_SIZE - (margins.top + margins.bottom);
              tileMap.fillBlockRegion(color, pixels, regionOffset,
                  paddedWidth, margins.left, margins.top, regionWidth,
                  regionHeight);
              break;
            }
            // end SUB_FILL_COMPRESSED

            default:
              // An unknown sub-block type is only logged; nothing of its payload is read.
              System.out.println("Problem");
              break;

          } // end switch
        } // end x-block for
      } // end y-block for

      if (replaceSprite) {
        screenBuffer.drawCurrent(null);
      } // end if

    } // end synchronized(pixels)

    System.out.println("Done Processing Block set width: "
        + windowWidth + " height: " + windowHeight);

    // paint it
    repaintRegion(windowX, windowY, windowWidth, windowHeight);
  }

  /**
   * Inflates 4 bytes per pixel, with rows stored bottom-up. Returns the pixel count, or -1 on any
   * failure, which can leave the region partly written.
   */
  private int decodePixels(byte[] compressedBuffer, int offset,
      int compressedLen, int[] pixels, int pixIndex, int blockWidth,
      int blockHeight, int imageWidth) {
    int decodedLength = -1;
    try {
      int bufLen = blockWidth * blockHeight * 4;
      byte[] decompressedBuffer = new byte[bufLen];

      inflateBytes(compressedBuffer, offset, compressedLen,
          decompressedBuffer, 0);

      int index = 0;
      // Starts at the last row. After each row, stepping back imageWidth + blockWidth lands at the
      // start of the row above: with 1024 and 64, the cursor is at the row start + 64 and moves
      // back 1088.
      int rowCursor = pixIndex + (imageWidth * (blockHeight - 1)); // rows
                                                                    // arrive
                                                                    // bottom-up
      for (int y = 0; y < blockHeight; y++) {
        for (int x = 0; x < blockWidth; x++) {
          // Byte order is blue, green, red and one unused byte, matching the masks of colorModel.
          pixels[rowCursor++] = (decompressedBuffer[index++] & 0xFF)
              + ((decompressedBuffer[index++] & 0xFF) << 8)
              + ((decompressedBuffer[index++] & 0xFF) << 16);
          index++;
        }
        rowCursor -= (imageWidth + blockWidth);
      }
    } catch (Exception e) {
      return decodedLength;
    }
    decodedLength = blockWidth * blockHeight;
    return decodedLength;
  }

  /**
   * Inflates until the stream is finished. Output of zero bytes before that (more input needed, a
   * dictionary needed or the buffer full) throws, so the loop cannot spin. Returns the number of
   * bytes written.
   */
  public static int inflateBytes(byte[] toUnzip, int offset, int length,
      byte[] resultBuffer, int startOffset) throws Exception {
    Inflater decompresser = new Inflater();
    decompresser.setInput(toUnzip, offset, length); // offset, length
    int resultLength = 0;
    int cumulativeLength = 0;

    while (!decompresser.finished()) {
      resultLength = decompresser.inflate(resultBuffer, cumulativeLength
          + startOffset, resultBuffer.length - cumulativeLength
          - startOffset);
      if (resultLength <= 0)
        throw new Exception("RemoteWindow: unzipData");

      cumulativeLength += resultLength;
    }
    return cumulativeLength;
  }

  public byte[] readByteArray(DataInputStream is) throws IOException {
    // Signed 2-byte length prefix, then the bytes.
    final int len = is.readShort();
    final byte[] b = new byte[len];
    is.read(b, 0, len);
    return b;
  }

  public Dimension getPreferredSize() {
    Insets inset = getInsets();
    // toViewX and toViewY already add the left and top insets, so only right and bottom are added
    // here.
    return new Dimension(toViewX(remoteWidth) + inset.right,
        toViewY(remoteHeight) + inset.bottom);
  }

  public Dimension getMinimumSize() {
    Insets inset = getInsets();
    return new Dimension(toViewX(remoteWidth) + inset.right,
        toViewY(remoteHeight) + inset.bottom);
  }

  // /////////////////////////////////////////////////////////
  // translation routines between image and view coordinates
  // /////////////////////////////////////////////////////////

  // rounded up
  public int toViewXCeil(int imgX) {
    // Rounds up so a far edge covers partly covered view pixels. At zoom 32, image x 3 gives 2
    // here and 1 with toViewX.
    return (imgX * zoomX + BLOCK_SIZE - 1) / BLOCK_SIZE + getInsets().left;
  }

  public int toViewYCeil(int imgY) {
    return (imgY * zoomY + BLOCK_SIZE - 1) / BLOCK_SIZE + getInsets().top;
  }

  // rounded down
  public int toViewX(int imgX) {
    return (imgX * zoomX) / BLOCK_SIZE + getInsets().left;
  }

  public int toViewY(int imgY) {
    return (imgY * zoomY) / BLOCK_SIZE + getInsets().top;
  }

  /**
   * Inverse of toViewX, used to map mouse positions onto the image.
   */
  public int toImageX(int viewX) {
    return ((viewX - getInsets().left) * BLOCK_SIZE) / zoomX;
  }

  public int toImageY(int viewY) {
    return ((viewY - getInsets().top) * BLOCK_SIZE) / zoomY;
  }

  // ..painting

  // ie: set the area to repaint
  public void repaintRect(Rectangle dirty) {
    repaintRegion(dirty.x, dirty.y, dirty.width, dirty.height);
  }

  public void repaintRegion(int x, int y, int width, int height) {
    final boolean animate = false;

    // Pushes the changed part of pixels into image before the matching view area is repainted.
    pixelSource.newPixels(x, y, width, height, animate);

    int vx = toViewX(x);
    int vy = toViewY(y);
    repaint(vx, vy, toViewXCeil(x + width) - vx, toViewYCeil(y + height)
        - vy);
  }

  public void paint(Graphics paintBuffer) {
    Rectangle r = paintBuffer.getClipBounds();
    // With no clip the whole panel is painted.
    if (r == null) {
      // fill all
      paintRegion(paintBuffer, 0, 0, getWidth(), getHeight());
    } // end if - no clip bounds
    else {
      // fill the region
      paintRegion(paintBuffer, r.x, r.y, r.width, r.height);
    } // end else - known bounds
  }

  private void paintRegion(Graphics paintBuffer, int clipX, int clipY,
      int clipWidth, int clipHeight) {
    // bilinear scaling
    Graphics2D g2d = (Graphics2D) paintBuffer;
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);

    Insets inset = getInsets();
    // Here zoomX is the view width of one block, so these are block indices, rounded outward so
    // only whole blocks are drawn. At zoom 32 with no insets, a clip of 50-110 gives blocks 1-4:
    // image 64-256 drawn at 32-128.
    int srcX1 = (clipX - inset.left) / zoomX;
    int srcY1 = (clipY - inset.top) / zoomY;
    int srcX2 = (clipX + clipWidth - inset.left + zoomX - 1) / zoomX;
    // ^-- a ceiling function, round up
    int srcY2 = (clipY + clipHeight - inset.top + zoomY - 1) / zoomY;

    if (srcX2 > tilesAcross)
      srcX2 = tilesAcross;
    if (srcY2 > tilesDown)
      srcY2 = tilesDown;

    // translate the source coordinates
    int dstX1, dstY1, dstX2, dstY2;

    // block indices to pixels
    srcX1 *= BLOCK_SIZE;
    srcY1 *= BLOCK_SIZE;
    srcX2 *= BLOCK_SIZE;
    srcY2 *= BLOCK_SIZE;

    // calculate the destination coordinates
    dstX1 = ((clipX - inset.left) / zoomX) * zoomX + inset.left;
    dstY1 = ((clipY - inset.top) / zoomY) * zoomY + inset.top;
    dstX2 = ((srcX2 / BLOCK_SIZE) * zoomX + inset.left);
    dstY2 = ((srcY2 / BLOCK_SIZE) * zoomY + inset.top);

    // fill with background color to the right
    if (clipX + clipWidth > dstX2) {
      // Area right of the image is filled with the background.
      paintBuffer.setColor(getBackground());
      paintBuffer.fillRect(dstX2, clipY, clipX + clipWidth - dstX2,
          clipHeight);
    } // end if

    // fill with background color at the bottom
    if (clipY + clipHeight > dstY2) {
      paintBuffer.setColor(getBackground());
      paintBuffer.fillRect(clipX, dstY2, clipWidth, clipY + clipHeight
          - dstY2);
    } // end if

    // paint the local image
    if (srcX1 / BLOCK_SIZE < tilesAcross && srcY1 / BLOCK_SIZE < tilesDown) {
      // Drawn under the pixels lock so the decoder cannot change the buffer during the draw.
      synchronized (pixels) {
        Icons.ensureLoaded(image, this);
        paintBuffer.drawImage(image, dstX1, dstY1, dstX2, dstY2, srcX1,
            srcY1, srcX2, srcY2, this);

      } // end synchronized(pixels)
      paintBorder(paintBuffer); // paint a border if it has
      // focus
    } // end if valid clipping range

  }

  /**
   * Only the remoteWidth x remoteHeight part; the stride of paddedWidth skips the padding.
   */
  public Image createSnapshot() {
    Image img;
    synchronized (pixels) {
      img = Toolkit.getDefaultToolkit()
      .createImage(new MemoryImageSource(
          remoteWidth, remoteHeight, colorModel,
          pixels, 0, paddedWidth)); // rows are paddedWidth apart
    } // end sync

    return img;
  }

  public byte[] encodeFrame() {
    byte[] data;
    // Encodes the whole padded buffer, padding included.
    synchronized (pixels) {
      data = ImageCompressor.encode(pixels, paddedWidth, paddedHeight,
          false);
    } // end sync(pixels)
    return data;
  }

  public void requestAccess() {
    try {
      // ask the remote side to start the remote window

      Message m = MessageFactory
          .createRequestMessage(99079L);

      // Blocks for up to TIMEOUT_MS (60 s). Any reply id other than 99080 shows the error dialog;
      // an exception is only printed.
      Message r = messageChannel.callWithTimeout(m, TIMEOUT_MS);

      if (r.getMessageID() != 99080L) {
        // not acknowledged: show an error
        Dialogs.showKeyedMessage(this,
            UiStrings.remoteWindowBody,
            UiStrings.remoteWindowTitle,
            JOptionPane.ERROR_MESSAGE);

      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void flushEvents() {
    eventDispatcher.releaseHeldKeys();
  }

  public static RemoteWindow getSession(RemoteWindow2 remoteWindow2) {
    return remoteWindow2.session;
  }

  /*
   * Margins of a partial block, packed into three bytes: 4 low bits per
   * side in the first two bytes, 2 high bits per side in the third.
   */
  class BlockMargins {
    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * Each margin is 6 bits (0-63). Bytes 0x4A, 0x23, 0x00 give left 4, right 10, bottom 2, top 3.
     * The sum check keeps the region width and height at 0 or more.
     */
    public BlockMargins(DataInputStream is) throws IOException {
      int b0 = is.readByte();
      // readByte is signed; adding 0x100 gives 0-255.
      if (b0 < 0)
        b0 += 0x100;
      int b1 = is.readByte();
      if (b1 < 0)
        b1 += 0x100;
      int b2 = is.readByte();
      if (b2 < 0)
        b2 += 0x100;

      left = ((b0 & 0xF0) >> 4) | ((b2 & 0xC0) >> 2);
      right = (b0 & 0xF) | (b2 & 0x30);
      bottom = ((b1 & 0xF0) >> 4) | ((b2 & 0xC) << 2);
      top = (b1 & 0xF) | ((b2 & 3) << 4);

      if (left + right > BLOCK_SIZE || top + bottom > BLOCK_SIZE) {
        throw new IOException("RemoteWindow: block margins out of range");
      }
    }
  }

}
