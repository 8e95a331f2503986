/*
 * Steps through a fixed array of interval values by index, forward one slot at a time with the
 * index clamped to the array, or back to the first slot.
 */
package unnamed;

public class IntervalSelector {

    private int[] slots = null;
    public int index = 0;

    public IntervalSelector(int[] i) {
        slots = i;
        reset();
    }

    public synchronized void setFirstSlot(int val) {
        if (slots[0] != val) {
            slots[0] = val;
        }

    }

    public synchronized void reset() {
        index = 0;
    }

    /**
     * Clamps the index: -3 gives 0, and 20 with 11 slots gives 10.
     */
    public synchronized void setIndex(int index) {
        if (this.index == index)
             return;

        if (index < 0) {
            this.index = 0;
            return;
        }

        if (index > (slots.length - 1)) {
            this.index = (slots.length - 1);
            return;
        }

        this.index = index;

    }

    /**
     * At the last slot the index does not change.
     */
    public synchronized void advance() {

        int i = this.index;
        ++i;
        setIndex(i);

    }

    public synchronized int current() {// restituisce l'intervallo corrente
        return slots[index];
    }

}
