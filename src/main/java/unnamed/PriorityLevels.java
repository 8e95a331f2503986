/*
 * Holds the three priority levels as parallel static arrays, with labels and numeric values at
 * matching indexes: 0 is High with 100, 1 is Medium with 50, and 2 is Low with 0.
 */
package unnamed;

public class PriorityLevels {
   private static Object[] priorityLabels = new Object[3];
   private static int[] priorityValues = new int[3];
   static {
      // The labels are resolved from UiStrings once, when the class is first loaded.
      priorityLabels[0] = UiStrings.getString(UiStrings.dialogPropertiesPriorityHigh);
      priorityLabels[1] = UiStrings.getString(UiStrings.dialogPropertiesPriorityMedium);
      priorityLabels[2] = UiStrings.getString(UiStrings.dialogPropertiesPriorityLow);
      priorityValues[0] = 100;
      priorityValues[1] = 50;
      priorityValues[2] = 0;
   }
   /**
    * Returns the stored array itself rather than a copy.
    */
   public static Object[] getLabels() {
      return priorityLabels;
   }
   public static int[] getValues() {
      return priorityValues;
   }

   /**
    * Searches the list of priority values to find the entry matching the
    * specified value.
    */
   public static int indexOfValue(int value) {
      // Returns -1 when no level matches; for example, 75 gives -1 and 50 gives 1.
      for (int i = 0; i < priorityValues.length; i++) {
         if (value == priorityValues[i]) {
            return i;
         }
      }
      return -1;
   }

   /**
    * An index out of range gives -1, which matches none of the stored values; for example,
    * valueAt(3) is -1.
    */
   public static int valueAt(int index) {
      if (index >= 0 && index < priorityValues.length) {
         return priorityValues[index];

      } else {
         return -1;
      }
   }
}
