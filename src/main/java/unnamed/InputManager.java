package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.LinkedList;

import lorlelin.nativeCode.WindowSourceNative;
import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Queues AWT key and mouse input and, on its own thread, hands it to the listener once each queue
 * head is due.
 */
public class InputManager
  implements KeyListener, MouseMotionListener, MouseListener, MouseWheelListener, Runnable
{
  private int keyHoldMs = 5;
  private int mouseDelayMs = 50;
  private LinkedList keyQueue;
  private LinkedList mouseQueue;
  private RemoteEventHandler listener;
  private Thread thread;
  private boolean stopped;
  private Component component;
  public int lastKey = -1;
  public long lastKeyTime = -1L;
  public static final int KEY_ESCAPE = 27;
  public static final int KEY_ALT = 18;
  public int mouseX = 100;
  public int mouseY = 100;
  private boolean leftDown = false;
  private boolean rightDown = false;
  private boolean middleDown = false
          ;
  private int pressX = 1;
  private int pressY = 1;
  public IntVector heldKeys = new IntVector(10, 10);

  public InputManager(RemoteEventHandler listener, Component component) {
    this.listener = listener;
    this.component = component;
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
    component.addKeyListener(this);
    component.addMouseWheelListener(this);
    this.keyQueue = new LinkedList();
    this.mouseQueue = new LinkedList();
  }

  /**
   * Callers reach the queues only under the queue lock, since AWT threads append while the worker
   * thread reads.
   */
  public StateNotice peekKeyEvent() { synchronized (this.keyQueue) {
      if (this.keyQueue.size() == 0) {
        return null;
      }
      return (StateNotice)this.keyQueue.getFirst();
    }
  }

  public StateNotice pollKeyEvent() {
    synchronized (this.keyQueue) {
      if (this.keyQueue.size() == 0) {
        return null;
      }
      return (StateNotice)this.keyQueue.removeFirst();
    }
  }

  public IndexedMessage peekMouseEvent() {
    synchronized (this.mouseQueue) {
      if (this.mouseQueue.size() == 0) {
        return null;
      }
      return (IndexedMessage)this.mouseQueue.getFirst();
    }
  }

  public IndexedMessage pollMouseEvent() {
    synchronized (this.mouseQueue) {
      if (this.mouseQueue.size() == 0) {
        return null;
      }
      return (IndexedMessage)this.mouseQueue.removeFirst();
    }
  }

  /**
   * Key events within 50 ms of the simulated Escape stroke are treated as that stroke.
   */
  private boolean wasRecentlySimulated() {
    return System.currentTimeMillis() - this.lastKeyTime < 50L;
  }

  public void keyPressed(KeyEvent e)
  {
    int code = e.getKeyCode();
    this.lastKey = code;
    // lastKey is recorded before the filter, so a suppressed Escape still breaks the Alt-only
    // check in keyReleased.
    if ((code == KEY_ESCAPE) && (wasRecentlySimulated())) return;
    queueKeyEvent(code, true);
  }

  public void keyReleased(KeyEvent e)
  {
    if ((e.getKeyCode() == KEY_ESCAPE) && (wasRecentlySimulated())) return;
    queueKeyEvent(e.getKeyCode(), false);
    // A lone Alt press/release is followed by a simulated Escape stroke,
    // whose own key events are then ignored for a short while.
    if ((e.getKeyCode() == KEY_ALT) && (this.lastKey == KEY_ALT))
    {
      System.out.println("REACTING");
      // Runs on a separate thread so the event dispatch thread is not blocked by the stroke and
      // its sleep. The timestamp is set first so the resulting Escape events are already ignored.
      new Thread() {
        public void run() {
          InputManager.this.lastKeyTime = System.currentTimeMillis();
          WindowSourceNative.simulateKeyStroke(KEY_ESCAPE, true, -1);
          ThreadUtil.sleep(10);
          WindowSourceNative.simulateKeyStroke(KEY_ESCAPE, false, -1);
        }
      }
      .start();
    }
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void mouseDragged(MouseEvent e)
  {
    if (this.component.isFocusOwner()) {
      queueMouseEvent(98696, e.getX(), e.getY());
    }
  }

  public void mouseMoved(MouseEvent e) {
    if (this.component.isFocusOwner())
      queueMouseEvent(98696, e.getX(), e.getY());
  }

  public void mouseWheelMoved(MouseWheelEvent e)
  {
    if (this.component.isFocusOwner()) {
      int type = e.getWheelRotation();
      addButtonEvent(98695, e.getX(), e.getY(), type);
    }
  }

  /**
   * Left press is the default; later modifier checks override it, so if both bits are set the 8
   * bit wins.
   */
  public void mousePressed(MouseEvent e) {
    if (!this.component.hasFocus()) {
      this.component.requestFocus();
    }
    int type = 98688;
    if ((e.getModifiers() & 4) != 0) {
      type = 98690;
    }
    if ((e.getModifiers() & 8) != 0) {
      type = 98689;
    }
    queueButtonEvent(type, e.getX(), e.getY());
  }

  public void mouseReleased(MouseEvent e) {
    int type = 98692;
    if ((e.getModifiers() & 4) != 0) {
      type = 98694;
    }
    if ((e.getModifiers() & 8) != 0) {
      type = 98693;
    }
    queueButtonEvent(type, e.getX(), e.getY());
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  private void queueMouseEvent(int type, int x, int y) {
    addMouseEvent(type, x, y, -1);
  }

  public void moveMouse(int deltaX, int deltaY)
  {
    queueMouseEvent(98696, this.mouseX + deltaX, this.mouseY + deltaY);
  }

  /**
   * Merging means a burst of moves yields one queued move holding only the newest position,
   * keeping the original type and timestamp of that entry.
   */
  private void addMouseEvent(int type, int x, int y, int eventType) {
    this.mouseX = x;
    this.mouseY = y;
    synchronized (this.mouseQueue) {
      IndexedMessage last = null;
      if (hasMouseEvents()) {
        // hasMouseEvents takes no lock and relies on the mouseQueue lock held here.
        last = (IndexedMessage)this.mouseQueue.getLast();
      }
      // Consecutive moves are merged into the last queued move
      if ((last != null) && (last.messageCode == 98696))
      {
        last.firstIndex = x;
        last.secondIndex = y;
      }
      else {
        IndexedMessage message = new IndexedMessage(type, x, y, eventType);

        this.mouseQueue.addLast(message);
      }
    }
    // Wakes the worker so it recomputes how long to wait.
    synchronized (this) {
      notifyAll();
    }
  }

  private void queueButtonEvent(int type, int x, int y) {
    addButtonEvent(type, x, y, -1);
  }

  /**
   * Button events are never merged. Marking the whole queue as sent lets queued moves go out at
   * once, so events before a click are not held back by the delay.
   */
  private void addButtonEvent(int type, int x, int y, int rotation)
  {
    synchronized (this.mouseQueue) {
      this.pressX = x;
      this.pressY = y;
      switch (type) {
      case 98688:
        this.leftDown = true;
        break;
      case 98690:
        this.middleDown = true;
        break;
      case 98689:
        this.rightDown = true;
        break;
      case 98692:
        this.leftDown = false;
        break;
      case 98694:
        this.middleDown = false;
        break;
      case 98693:
        this.rightDown = false;
        break;
      default:
        break;
      }
      IndexedMessage message = new IndexedMessage(type, x, y, rotation);
      message.sent = true;
      if (hasMouseEvents()) {
        for (int i = 0; i < this.mouseQueue.size(); i++) {
          IndexedMessage d = (IndexedMessage)this.mouseQueue.get(i);
          d.sent = true;
        }
      }
      this.mouseQueue.addLast(message);
    }
    synchronized (this) {
      notifyAll();
    }
  }

  /**
   * Releases keys newest first, then any still-pressed buttons at the last press position.
   */
  public void releaseHeldKeys() {
    for (int i = this.heldKeys.size() - 1; i >= 0; i--) {
      queueKeyEvent(this.heldKeys.getInt(i), false);
    }
    if (this.leftDown) {
      queueButtonEvent(98692, this.pressX, this.pressY);
    }
    if (this.rightDown) {
      queueButtonEvent(98693, this.pressX, this.pressY);
    }
    if (this.middleDown)
      queueButtonEvent(98694, this.pressX, this.pressY);
  }

  private void queueKeyEvent(int code, boolean press)
  {
    synchronized (this.keyQueue) {
      boolean release = !press;
      // A release for a key not recorded as held is dropped, so only keys whose press went through
      // produce releases.
      boolean alreadyHeld = this.heldKeys.indexOf(code) != -1;
      if ((release) && (!alreadyHeld)) {
        return;
      }
      if (press)
        this.heldKeys.add(code);
      else {
        this.heldKeys.removeValue(code);
      }
      StateNotice notice = new StateNotice(code, press);
      // Only releases flush the queue at once; presses wait keyHoldMs before they are ready.
      if (release)
      {
        notice.sent = true;
        if (hasKeyEvents()) {
          for (int i = 0; i < this.keyQueue.size(); i++) {
            StateNotice d = (StateNotice)this.keyQueue.get(i);
            d.sent = true;
          }
        }
      }
      this.keyQueue.addLast(notice);
    }
    synchronized (this) {
      notifyAll();
    }
  }

  public void start()
  {
    this.stopped = false;
    this.thread = new Thread(this, "InputManager: fast desktop key delays");
    this.thread.start();
  }

  /**
   * Sets the flag before waking the worker so it sees it after wait returns; join blocks until the
   * loop exits.
   */
  public void stop() {
    this.stopped = true;
    synchronized (this) {
      notifyAll();
    }
    try {
      this.thread.join();
    } catch (InterruptedException ie) {
      ie.printStackTrace();
    }
  }

  private boolean hasKeyEvents() {
    synchronized (this.keyQueue) {
      return this.keyQueue.size() > 0;
    }
  }

  private boolean hasMouseEvents() {
    return this.mouseQueue.size() > 0;
  }

  public boolean isKeyReady() {
    synchronized (this.keyQueue) {
      if (this.keyQueue.size() == 0) {
        return false;
      }
      StateNotice d = peekKeyEvent();
      // A head event is ready once flagged sent or its delay has elapsed.
      return (d.sent) || (System.currentTimeMillis() >= d.timestamp + this.keyHoldMs);
    }
  }

  public boolean isMouseReady() {
    synchronized (this.mouseQueue) {
      if (this.mouseQueue.size() == 0) {
        return false;
      }
      IndexedMessage d = peekMouseEvent();
      return (d.sent) || (System.currentTimeMillis() >= d.createdTime + this.mouseDelayMs);
    }
  }

  private int keyWaitMs() {
    synchronized (this.keyQueue) {
      if (this.keyQueue.size() == 0) {
        return -1;
      }
      StateNotice d = peekKeyEvent();
      if (d.sent) {
        return 0;
      }
      // Can be zero or negative when the delay has already passed.
      return (int)(d.timestamp + this.keyHoldMs - System.currentTimeMillis());
    }
  }

  private int mouseWaitMs() {
    synchronized (this.mouseQueue) {
      if (this.mouseQueue.size() == 0) {
        return -1;
      }
      IndexedMessage d = peekMouseEvent();
      if (d.sent) {
        return 0;
      }
      return (int)(d.createdTime + this.mouseDelayMs - System.currentTimeMillis());
    }
  }

  public void run() {
    while (true) {
      // Waits up to 10 s with no events, otherwise until the earliest head is due. A zero or
      // negative wait skips waiting entirely, since wait(0) would block with no timeout.
      synchronized (this) {
        int ms = 10000;
        if (hasKeyEvents()) {
          ms = keyWaitMs();
        }
        if (hasMouseEvents()) {
          int msm = mouseWaitMs();
          if (msm < ms) {
            ms = msm;
          }
        }
        if ((ms > 0) && (!this.stopped)) {
          try {
            wait(ms);
          } catch (InterruptedException e) {
          }
        }
      }
      if (this.stopped)
        break;
      if (isKeyReady()) {
        this.listener.processKeyEvents();
      }
      // The listener is expected to drain ready events; if not, the loop re-checks without
      // waiting.
      if (!isMouseReady())
        continue;
      this.listener.processMouseEvents();
    }
  }
}
