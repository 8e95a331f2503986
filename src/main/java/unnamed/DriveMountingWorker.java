package unnamed;

import lorlelin.nativeCode.WindowsUtil;

/**
 * Mounts the desired drive on one drive letter, on its own thread: when the desired drive
 * changes it unmounts the one it holds and mounts the new one, and reports each state change
 * (DriveMountingManager.STATE_*) to the listeners of DriveMountingManager.
 */
public class DriveMountingWorker implements Runnable {
    private final char letter;
    private DriveStatus desired = null;
    private DriveStatus mounted = null;
    private int state = DriveMountingManager.STATE_FREE;
    private Thread thread = null;

    public DriveMountingWorker(char letter) {
        this.letter = letter;
    }

    public synchronized int getState() { return state; }

    public synchronized DriveStatus getDesiredSpecifier() { return desired; }

    /** Sets the drive to mount on the letter (null releases it) and wakes the worker. */
    public synchronized void setDesiredSpecifier(DriveStatus specifier) {
        this.desired = specifier;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, "DriveMountingWorker " + letter);
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public void run() {
        while (true) {
            DriveStatus target;
            DriveStatus current;
            synchronized (this) {
                target = desired;
                current = mounted;
                if (target == current) {
                    if (target == null) {
                        thread = null;
                        return;
                    }
                    try { wait(); } catch (InterruptedException e) { return; }
                    continue;
                }
            }
            if (current != null) {
                setState(DriveMountingManager.STATE_UNMOUNTING, current);
                WindowsUtil.unmountDrive(letter);
                synchronized (this) { mounted = null; }
                setState(DriveMountingManager.STATE_FREE, current);
                continue;
            }
            setState(DriveMountingManager.STATE_MOUNTING, target);
            FileLogger.writeLine("DISKMOUNT", "DriveMountingWorker: mounting " + target.getPath() + " on " + letter);
            boolean ok = WindowsUtil.mountAndRenameDrive(letter, target.getName(), target.getPath());
            synchronized (this) {
                if (ok) mounted = target;
                else if (desired == target) desired = null;
            }
            setState(ok ? DriveMountingManager.STATE_IN_USE : DriveMountingManager.STATE_ERROR, target);
        }
    }

    private void setState(int newState, DriveStatus specifier) {
        synchronized (this) { state = newState; }
        DriveMountingManager.notifyDriveChange(letter, specifier, newState);
    }
}
