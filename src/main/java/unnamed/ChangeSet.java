/*
 * Collects disk commands, each four long values plus a command code, into an ordered list that
 * drops repeats by code-specific rules, then hands them back grouped by their first two values.
 * Callers add commands through the add methods, or in bulk with applyEntries, mergeEntries and
 * removeEntries. buildKeys then snapshots the distinct (first, second) pairs and resets a cursor.
 * nextGroup walks that snapshot, returning each pair's commands via entriesFor until it returns
 * null. The key list and cursor are shared state, so buildKeys must run after the last change and
 * before the first nextGroup.
 */
package unnamed;

import java.util.Vector;

public class ChangeSet {
    /**
     * Holds the queued commands in the order they were added; buildKeys and entriesFor cast every
     * element to DiskCommand, so anything merged in must be one.
     */
    private Vector entries = null;
    /**
     * Distinct (first, second) pairs as long[2] arrays, filled only by buildKeys and in the order
     * each pair first appears in entries.
     */
    private Vector keys = null;
    /**
     * Index of the next pair in keys for nextGroup; clear and buildKeys put it back to 0.
     */
    private int cursor = 0;

    public ChangeSet() {
        entries = new Vector(3, 3);
        keys = new Vector(3, 3);
    }

    /**
     * Resetting the cursor along with the lists makes nextGroup return null until buildKeys runs
     * again.
     */
    public void clear() {
        entries.removeAllElements();
        keys.removeAllElements();
        cursor = 0;
    }

    // command codes: 1 insert, 2 replace, 3 move, 4 delete, 5 update, 101/102 record
    public void addInsert(long firstValue, long secondValue, long thirdValue,
        long fourthValue) {
        // Skips the add when a command with the same four values is already an insert or a
        // replace; other codes do not block it, so after addDelete(1, 2, 3, 4) a call to
        // addInsert(1, 2, 3, 4) still appends an insert behind the delete.
        DiskCommand dc = null;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue) &&
                    (dc.getThirdValue() == thirdValue) &&
                    (dc.getFourthValue() == fourthValue) &&
                    ((dc.getCommandCode() == 2) ||
                    (dc.getCommandCode() == 1))) {
                return;
            }
        }

        dc = new DiskCommand(firstValue, secondValue, thirdValue, fourthValue,
                (byte) 1);

        entries.addElement(dc);
    }

    /**
     * Same rule as addInsert but with code 5: an existing update or replace for these four values
     * makes the call a no-op.
     */
    public void addUpdate(long firstValue, long secondValue, long thirdValue,
        long fourthValue) {
        DiskCommand dc = null;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue) &&
                    (dc.getThirdValue() == thirdValue) &&
                    (dc.getFourthValue() == fourthValue) &&
                    ((dc.getCommandCode() == 2) ||
                    (dc.getCommandCode() == 5))) {
                return;
            }
        }

        dc = new DiskCommand(firstValue, secondValue, thirdValue, fourthValue,
                (byte) 5);

        entries.addElement(dc);
    }

    /**
     * Appends a delete (code 4) unless a delete or replace for the same four values is already
     * queued.
     */
    public void addDelete(long firstValue, long secondValue, long thirdValue,
        long fourthValue) {
        DiskCommand dc = null;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue) &&
                    (dc.getThirdValue() == thirdValue) &&
                    (dc.getFourthValue() == fourthValue) &&
                    ((dc.getCommandCode() == 2) ||
                    (dc.getCommandCode() == 4))) {
                return;
            }
        }

        dc = new DiskCommand(firstValue, secondValue, thirdValue, fourthValue,
                (byte) 4);

        entries.addElement(dc);
    }

    /**
     * Appends a move (code 3) unless a move or replace for the same four values is already queued.
     */
    public void addMove(long firstValue, long secondValue, long thirdValue,
        long fourthValue) {
        DiskCommand dc = null;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue) &&
                    (dc.getThirdValue() == thirdValue) &&
                    (dc.getFourthValue() == fourthValue) &&
                    ((dc.getCommandCode() == 2) ||
                    (dc.getCommandCode() == 3))) {
                return;
            }
        }

        dc = new DiskCommand(firstValue, secondValue, thirdValue, fourthValue,
                (byte) 3);

        entries.addElement(dc);
    }

    /**
     * A replace supersedes every queued command with the same four values, whatever its code, so
     * afterwards exactly one command for them remains, now at the end of the list.
     */
    public void addReplace(long firstValue, long secondValue, long thirdValue,
        long fourthValue) {
        DiskCommand dc = null;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue) &&
                    (dc.getThirdValue() == thirdValue) &&
                    (dc.getFourthValue() == fourthValue)) {
                entries.removeElementAt(i);
                // Steps back because removeElementAt shifts the next element into slot i; without
                // this that element would be skipped.
                i--;
            }
        }

        dc = new DiskCommand(firstValue, secondValue, thirdValue, fourthValue,
                (byte) 2);

        entries.addElement(dc);
    }

    /**
     * Appends each element of v that no queued entry matches by hashCode; since appended elements
     * join entries, a repeat within v is skipped too. Equal hash codes count as a match even for
     * different objects, and a null v is ignored.
     */
    public void mergeEntries(Vector v) {
        if (v == null) {
            return;
        }

        Object entry = null;
        Object existing = null;
        boolean found = false;

        for (int i = 0; i < v.size(); i++) {
            found = false;
            entry = v.elementAt(i);

            for (int j = 0; j < entries.size(); j++) {
                existing = entries.elementAt(j);

                if (existing.hashCode() == entry.hashCode()) {
                    found = true;

                    break;
                }
            }

            if (!found) {
                entries.addElement(entry);
            }
        }
    }

    /**
     * Adds a record command without any duplicate check; any code other than 101 is stored as 102.
     */
    private void addRecord(long firstValue, long secondValue, long thirdValue,
        long fourthValue, byte cc) {
        DiskCommand dc = null;

        if (cc == 101) {
            dc = new DiskCommand(firstValue, secondValue, thirdValue,
                    fourthValue, (byte) 101);
        } else {
            dc = new DiskCommand(firstValue, secondValue, thirdValue,
                    fourthValue, (byte) 102);
        }

        entries.addElement(dc);
    }

    /**
     * Replays commands from v through the add methods, so each gets the same duplicate and replace
     * rules as a direct call; codes outside 1 to 5, 101 and 102 are dropped. Unlike mergeEntries,
     * v must not be null.
     */
    public void applyEntries(Vector v) {
        DiskCommand dc = null;

        for (int i = 0; i < v.size(); i++) {
            dc = (DiskCommand) v.elementAt(i);

            switch (dc.getCommandCode()) {
            case 1:
                addInsert(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue());

                break;

            case 2:
                addReplace(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue());

                break;

            case 3:
                addMove(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue());

                break;

            case 4:
                addDelete(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue());

                break;

            case 5:
                addUpdate(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue());

                break;

            case 101:
            case 102:
                addRecord(dc.getFirstValue(), dc.getSecondValue(),
                    dc.getThirdValue(), dc.getFourthValue(), dc.getCommandCode());

                break;
            }
        }
    }

    /**
     * For each element of v, removes only the first queued entry with an equal hashCode, so one
     * element never removes more than one entry.
     */
    public void removeEntries(Vector v) {
        Object entry = null;
        Object existing = null;

        for (int i = 0; i < v.size(); i++) {
            entry = v.elementAt(i);

            for (int j = 0; j < entries.size(); j++) {
                existing = entries.elementAt(j);

                if (existing.hashCode() == entry.hashCode()) {
                    entries.removeElementAt(j);

                    break;
                }
            }
        }
    }

    /**
     * Collects the distinct (first, second) value pairs of all entries.
     */
    public void buildKeys() {
        // Resetting here lets nextGroup walk the fresh key list from its start.
        cursor = 0;
        keys.removeAllElements();

        long[] key = null;
        DiskCommand dc = null;
        boolean toAdd = false;

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);
            toAdd = true;

            // Linear search over the pairs found so far, so the whole pass is quadratic in the
            // number of entries.
            for (int j = 0; j < keys.size(); j++) {
                key = (long[]) keys.elementAt(j);

                if ((key[0] == dc.getFirstValue()) &&
                        (key[1] == dc.getSecondValue())) {
                    toAdd = false;

                    break;
                }
            }

            if (toAdd) {
                key = new long[2];
                key[0] = dc.getFirstValue();
                key[1] = dc.getSecondValue();
                keys.addElement(key);
            }
        }
    }

    /**
     * Returns the commands for the next stored pair, or null once the cursor passes the last pair;
     * the commands are read from entries at this call, while the pairs date from the last
     * buildKeys.
     */
    public Vector nextGroup() {
        if (cursor >= keys.size()) {
            return null;
        }

        long[] key = (long[]) keys.elementAt(cursor);
        cursor++;

        return entriesFor(key[0], key[1]);
    }

    /**
     * Builds a new Vector of the entries whose first two values match, in list order; the result
     * is empty rather than null when none match.
     */
    public Vector entriesFor(long firstValue, long secondValue) {
        DiskCommand dc = null;
        Vector v = new Vector();

        for (int i = 0; i < entries.size(); i++) {
            dc = (DiskCommand) entries.elementAt(i);

            if ((dc.getFirstValue() == firstValue) &&
                    (dc.getSecondValue() == secondValue)) {
                v.addElement(dc);
            }
        }

        return v;
    }

    /**
     * Of the sixteen inserts, the three repeats of (100, -100, 8, 1000) are dropped by addInsert,
     * leaving 13 entries. buildKeys then yields 7 pairs, and the first group, (100, -100), prints
     * four commands with fourth values 1000 to 1003.
     */
    public static void runDemo(String[] args) {
        System.out.println("start ...................................");

        ChangeSet cs = new ChangeSet();

        cs.addInsert(100, -100, 8, 1000);
        cs.addInsert(100, -100, 8, 1000);
        cs.addInsert(100, -100, 8, 1000);
        cs.addInsert(100, -100, 8, 1000);
        cs.addInsert(100, -100, 8, 1001);
        cs.addInsert(100, -100, 8, 1002);
        cs.addInsert(100, -100, 8, 1003);
        cs.addInsert(100, -101, 8, 1001);
        cs.addInsert(100, -102, 8, 1002);
        cs.addInsert(100, -103, 8, 1003);
        cs.addInsert(100, -101, 8, 1004);
        cs.addInsert(100, -102, 8, 1005);
        cs.addInsert(100, -103, 8, 1006);
        cs.addInsert(101, -104, 8, 1001);
        cs.addInsert(102, -106, 8, 1002);
        cs.addInsert(103, -107, 8, 1003);

        cs.buildKeys();

        Vector v = null;
        DiskCommand dc = null;

        while (true) {
            v = cs.nextGroup();

            if (v == null) {
                break;
            }

            System.out.println("update item: -------------------------------------");

            for (int i = 0; i < v.size(); i++) {
                dc = (DiskCommand) v.elementAt(i);
                System.out.println("update item: " + dc.getFirstValue() + ":" +
                    dc.getSecondValue() + ":" + dc.getThirdValue() + ":" +
                    dc.getFourthValue() + ":" + dc.getCommandCode());
            }
        }
    }
}
