// Stand-in for a type of the SMB server this plug-in is loaded by (its packages are served by no
// registry): own code written from the callers in this project, members they call only.
package com.starla.server.filesys;

/** Size of a disk as the server reports it: units of blocks. */
public class SrvDiskInfo {

    private long totalUnits;
    private long freeUnits;
    private int blockSize;
    private int blocksPerUnit;

    public void setTotalUnits(long units) {
        totalUnits = units;
    }

    public void setFreeUnits(long units) {
        freeUnits = units;
    }

    public void setBlockSize(int size) {
        blockSize = size;
    }

    public void setBlocksPerAllocationUnit(int blocks) {
        blocksPerUnit = blocks;
    }

    public long getTotalUnits() {
        return totalUnits;
    }

    public long getFreeUnits() {
        return freeUnits;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getBlocksPerAllocationUnit() {
        return blocksPerUnit;
    }

    /** Total size in bytes. */
    public long getDiskSizeKb() {
        return totalUnits * blockSize * blocksPerUnit / 1024;
    }
}
