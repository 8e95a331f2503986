/*
 * Holds at most one DriveMountingWorker per drive letter A to Z in a static array; each worker is
 * created on the first assignDrive for its letter and kept afterwards. Assigning or releasing a
 * letter only sets or clears the worker's desired DriveStatus, and the worker reports the state.
 * Free letters are picked in the fixed order K to Z, then J down to B, preferring letters not held
 * in DriveLetterCache. Registered listeners are handed to a DriveMountNotifier on each change.
 */
package unnamed;

import java.util.Vector;

import lorlelin.nativeCode.Detector;

/** Keeps track of the "status" of drive mounting per drive letter.
 * It keeps track of which drive is assigned to which drive letter.
 * It is also used to release drives (and even drive letters).
 */
public class DriveMountingManager {
   public final static int STATE_FREE        = 1;
   public final static int STATE_IN_USE      = 2;
   public final static int STATE_MOUNTING    = 3;
   public final static int STATE_UNMOUNTING  = 4;
   public final static int STATE_ERROR       = 5;

   /**
    * Index 0 is A and index 25 is Z, as computed by letterToIndex.
    */
   private static DriveMountingWorker []slots = new DriveMountingWorker[26];
   private static Vector listeners = new Vector(5);
   private static Vector history = new Vector(10);

   private final static char FIRST_LETTER = 'K';
   private static char[] letterOrder = null;
   private static int letterOrderCount = 0;

   static {
      initLetterOrder();
   }

//
// public interface ==============================================================================
//
   public static int getDriveState(char driveLetter) {
      // Letters outside A to Z and letters without a worker read as STATE_FREE.
      int index = letterToIndex(driveLetter);
      if (index < 0)
         return STATE_FREE;
      DriveMountingWorker worker = slots[index];
      if (worker == null)
         return STATE_FREE;
      return worker.getState();
   }
   private static int letterToIndex(char driveLetter) {
      // Lower case is shifted by 'a' - 'A' (32), so 'k' becomes 'K' and index 10; anything else
      // outside A to Z gives -1.
      if ((driveLetter >= 'a') && (driveLetter <= 'z'))
         driveLetter -= 'a' - 'A';
      if (driveLetter < 'A')
         return -1;
      if (driveLetter > 'Z')
         return -1;
      return driveLetter - 'A';
   }
   public static void releaseAllDrives() {
      for (char oneLetter='A'; oneLetter <= 'Z'; oneLetter++) {
         releaseDrive(oneLetter);
      }
   }
   public static DriveStatus getDriveTarget(char driveLetter) {
      int index = letterToIndex(driveLetter);
      DriveMountingWorker worker = slots[index];
      if (worker == null)
         return null;
      return worker.getDesiredSpecifier();
   }
   public static void releaseDrive(char driveLetter) {
      int index = letterToIndex(driveLetter);
      if (slots[index] == null)
         return;
      // The worker stays in its slot; only its desired target is cleared.
      slots[index].setDesiredSpecifier(null);
   }
   public static boolean releaseTarget(DriveStatus specifier) {
      // Compares by identity and clears only the first slot whose target is the given drive,
      // returning whether one was found.
      for (int i=0; i<slots.length; i++) {
         DriveMountingWorker mw = slots[i];
         if (mw == null)
            continue;
         DriveStatus target = mw.getDesiredSpecifier();
         if (target != specifier)
            continue;
         mw.setDesiredSpecifier(null);
         return true;
      }
      return false;
   }
   public static void assignDrive(char driveLetter, DriveStatus specifier) {
      int index = letterToIndex(driveLetter);
      // Creates the worker for this letter on first use.
      if (slots[index] == null)
         slots[index] = new DriveMountingWorker(driveLetter);
      slots[index].setDesiredSpecifier(specifier);
   }

   private static void initLetterOrder() {
      if (letterOrder != null)
         return;
      letterOrder = new char[26];
      // Fills K to Z (16 letters), then J down to B (9 letters), so letterOrderCount ends at 25, A
      // is never offered and the last array slot stays unused.
      for (char oneLetter=FIRST_LETTER; oneLetter <= 'Z'; oneLetter++) {
         letterOrder[letterOrderCount++] = oneLetter;
      }
      for (char oneLetter='J'; oneLetter >= 'B'; oneLetter--) {
         letterOrder[letterOrderCount++] = oneLetter;
      }
   }
   public static char getNextUnusedDriveLetter(char preference) {
      // 1) the preferred letter
      if ((preference != DiskNameTracker.NO_DRIVE_LETTER) && !isDriveLetterInUse(preference)) {
         System.out.println("DriveMountingManager.getNextUnusedDriveLetter returning preference letter: " + preference);
         return preference;
      }
      // 2) one that is not reserved
      for (int i=0; i<letterOrderCount; i++) {
         char oneLetter = letterOrder[i];
         if (!DriveLetterCache.containsChar(oneLetter))
            if (!isDriveLetterInUse(oneLetter)) {
               System.out.println("DriveMountingManager.getNextUnusedDriveLetter returning available and not reserved letter: " + preference);
               return oneLetter;
            }
      }
      // 3) the first available one
      for (int i=0; i<letterOrderCount; i++) {
         char oneLetter = letterOrder[i];
         if (!isDriveLetterInUse(oneLetter)) {
            System.out.println("DriveMountingManager.getNextUnusedDriveLetter returning available letter: " + preference);
            return oneLetter;
         }
      }
      // must log this error !!!
      return DiskNameTracker.NO_DRIVE_LETTER;
   }
   public static boolean isDriveLetterInUse(char driveLetter) {
      // A letter counts as in use if the system reports it or if its worker has a desired target,
      // even before mounting completes.
      if (Detector.isDriveInUse(driveLetter))
         return true;
      int index = letterToIndex(driveLetter);
      DriveMountingWorker worker = slots[index];
      if (worker == null)
         return false;
      DriveStatus target = worker.getDesiredSpecifier();
      if (target == null)
         return false;
      return true;
   }

   public static void addListener(DriveListener l) {
      // A listener already present by equals is not added twice.
      if (listeners.indexOf(l) != -1)
         return;
      listeners.addElement(l);
   }
   public static void removeListener(DriveListener l) {
      listeners.remove(l);
   }

//
// notification =================================================================================
//
   public static void notifyDriveChange(char driveLetter, DriveStatus specifier, int nowState) {
      // Hands the change and the listener list to a new DriveMountNotifier; no reference to the
      // notifier is kept here.
      new DriveMountNotifier(driveLetter, specifier, nowState, listeners);
   }
}
