/*
 * Delivers one drive-letter mount change to every DriveListener in the given Vector on a
 * TimerManager task, and prints a line to standard output for each delivery.
 */
package unnamed;

import java.util.Vector;

public class DriveMountNotifier implements Runnable {

    private char letter;
    private DriveStatus mountStatus;
    private int status;
    private Vector listeners;

    public DriveMountNotifier(char letter, DriveStatus mountStatus, int status, Vector listeners) {
        this.letter      = letter;
        this.mountStatus = mountStatus;
        this.status      = status;
        this.listeners   = listeners;
        // Scheduling happens in the constructor, so creating the object is enough to send the
        // notification; no further call is needed.
        TimerManager.getInstance().schedule(this);
    }

    public void run(){
        for (int i=0; i < listeners.size(); i++ ){
            ((DriveListener)listeners.elementAt(i)).onDriveChanged(letter, mountStatus, status);
            System.out.println("DriveMountEventDistributor.run notification sent letter="
                               + letter +" status=" + status);

        }
    }
}
