/*
 * Declares the callback that the listeners kept by DriveMountingManager receive for drive changes.
 */
package unnamed;

public interface DriveListener {
   void onDriveChanged(char letter, DriveStatus specifier, int newState);
}
