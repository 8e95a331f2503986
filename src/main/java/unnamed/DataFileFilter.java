package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts a file only when all of these hold: the name starts with "dr", it ends with ".ch1" or
 * ".ch2" as chosen by useCh1, and both parsed numbers equal the given ones.
 */
public class DataFileFilter implements FilenameFilter {
    // accepts only dr files with the given numbers and the .ch1 or .ch2 extension
    private long firstNumber = Long.MIN_VALUE;
    private long secondNumber = Long.MIN_VALUE;
    private boolean useCh1 = false;

    public DataFileFilter(long firstNumber, long secondNumber, boolean useCh1) {
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.useCh1 = useCh1;
    }

    /**
     * Checks run cheapest first. A parse result of -1 is treated as unparseable and rejected, so
     * -1 can never be matched as a wanted number.
     */
    public boolean accept(File dir,
                          String fName) {

        // filter out anything not starting with dr
        if (!fName.startsWith("dr"))
            return false;

        // filter by the extension
        if (useCh1) {
            if (!fName.endsWith(".ch1"))
                return false;
        } else {
            if (!fName.endsWith(".ch2"))
                return false;
        }


        //the first number
        long chunkIndex = ChunkFileUtils.parseChunkIndex(fName);

        if (chunkIndex == -1)
            return false;

        if (chunkIndex != this.firstNumber)
            return false;

        //the second number

        long chunkOffset = ChunkFileUtils.parseChunkOffset(fName);

        if (chunkOffset == -1)
            return false;

        if (chunkOffset != this.secondNumber)
            return false;


        return true;
    }
}
