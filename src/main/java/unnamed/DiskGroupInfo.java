/*
 * Mutable group header filled by writeGroupStart's caller and by readGroupStart.
 */
package unnamed;

public class DiskGroupInfo {
    public long startTime = Long.MIN_VALUE;
    public long endTime = Long.MIN_VALUE;
    public int itemCount = Integer.MIN_VALUE;
    public boolean complete = false;
}
