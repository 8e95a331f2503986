/*
 * Builds and parses chunk file names made of a prefix, user, group and chunk number joined by
 * underscores, with the extension after a trailing underscore. It also serializes an object to a
 * file, reads it back, and copies a file in cancellable blocks. The parse methods walk underscores
 * backwards from the extension, each one step further than the last. Every helper signals failure
 * through its return value (-1, false or null) and prints the error instead of throwing.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ChunkFileUtils
{
    public static final String PREFIX = "dr";
    public static final String EXT_CH2 = ".ch2";
    public static final String EXT_CH1 = ".ch1";

    /**
     * The parsers locate fields only by this character, so an underscore inside a field would
     * shift every parsed value.
     */
    private static final String SEPARATOR = "_";

    /**
     * For (5, 7, 3) this gives "dr_5_7_3_.ch2"; the underscore before the extension is the first
     * one the parsers find.
     */
    public static String buildChunk2Name(long userID, long groupID, long chunkNo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX);
        sb.append(SEPARATOR);
        sb.append(userID);
        sb.append(SEPARATOR);
        sb.append(groupID);
        sb.append(SEPARATOR);
        sb.append(chunkNo);
        sb.append(SEPARATOR);
        sb.append(EXT_CH2);
        return sb.toString();
    }

    /**
     * Same layout with the chunk field fixed at 0, so parseChunkNumber on such a name returns 0.
     */
    public static String buildChunk1Name(long userID, long groupID)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX);
        sb.append(SEPARATOR);
        sb.append(userID);
        sb.append(SEPARATOR);
        sb.append(groupID);
        sb.append(SEPARATOR);
        sb.append(0);
        sb.append(SEPARATOR);
        sb.append(EXT_CH1);
        return sb.toString();
    }

    /**
     * Returns the field right after the prefix, the userID given to the builders, or -1 when there
     * are too few underscores or the field is not a number. For "dr_5_7_3_.ch2" (length 13) the
     * search starts at index 8 and finds underscores at 8, 6, 4 and 2. The text between 2 and 4
     * gives 5.
     */
    public static long parseChunkIndex(String name)
    {
        try
        {
            int posSeparator1 = 0;
            int posSeparator2 = 0;
            int posSeparator3 = 0;
            int posSeparator4 = 0;

            int chunkOffsetStart = 0;

            // Any other name is treated as .ch1; both extensions have four characters, so the
            // start index is the same.
            if (name.endsWith(EXT_CH2))
            {
                chunkOffsetStart = EXT_CH2.length();
            }
            else
            {
                chunkOffsetStart = EXT_CH1.length();
            }

            posSeparator1 = name.lastIndexOf(SEPARATOR, name.length() - chunkOffsetStart - 1);
            if (posSeparator1 == -1) return -1;

            posSeparator2 = name.lastIndexOf(SEPARATOR, posSeparator1 - 1);
            if (posSeparator2 == -1) return -1;

            posSeparator3 = name.lastIndexOf(SEPARATOR, posSeparator2 - 1);
            if (posSeparator3 == -1) return -1;

            posSeparator4 = name.lastIndexOf(SEPARATOR, posSeparator3 - 1);
            if (posSeparator4 == -1) return -1;

            return new Long(name.substring(posSeparator4 + 1, posSeparator3)).longValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the group field; in the example above, the underscores at 6 and 4 bound "7".
     */
    public static long parseChunkOffset(String name)
    {
        try
        {
            int posSeparator1 = 0;
            int posSeparator2 = 0;
            int posSeparator3 = 0;

            int chunkOffsetStart = 0;

            if (name.endsWith(EXT_CH2))
            {
                chunkOffsetStart = EXT_CH2.length();
            }
            else
            {
                chunkOffsetStart = EXT_CH1.length();
            }

            posSeparator1 = name.lastIndexOf(SEPARATOR, name.length() - chunkOffsetStart - 1);
            if (posSeparator1 == -1) return -1;

            posSeparator2 = name.lastIndexOf(SEPARATOR, posSeparator1 - 1);
            if (posSeparator2 == -1) return -1;

            posSeparator3 = name.lastIndexOf(SEPARATOR, posSeparator2 - 1);
            if (posSeparator3 == -1) return -1;

            return new Long(name.substring(posSeparator3 + 1, posSeparator2)).longValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the chunk number between the two rightmost underscores before the extension, 3 in
     * the example above.
     */
    public static long parseChunkNumber(String name)
    {
        try
        {
            int posSeparator1 = 0;
            int posSeparator2 = 0;

            int chunkOffsetStart = 0;

            if (name.endsWith(EXT_CH2))
            {
                chunkOffsetStart = EXT_CH2.length();
            }
            else
            {
                chunkOffsetStart = EXT_CH1.length();
            }

            posSeparator1 = name.lastIndexOf(SEPARATOR, name.length() - chunkOffsetStart - 1);
            if (posSeparator1 == -1) return -1;

            posSeparator2 = name.lastIndexOf(SEPARATOR, posSeparator1 - 1);
            if (posSeparator2 == -1) return -1;

            return new Long(name.substring(posSeparator2 + 1, posSeparator1)).longValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Replaces any existing file; if obj or anything it references cannot be serialized, the
     * result is false.
     */
    public static boolean storeObject(Object obj, String fileName)
    {
        try
        {
            FileOutputStream fout = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            fout.close();

            return true;
        }
        catch (Throwable tt)
        {
            System.out.println("Error in storeObject: " + tt);
            return false;
        }
    }

    /**
     * A result of null means either an error or a stored null.
     */
    public static Object fetchObject(String fileName)
    {
        try
        {
            Object obj = null;
            FileInputStream  fin = new FileInputStream(fileName);
            ObjectInputStream ois = new ObjectInputStream(fin);
            obj = ois.readObject();
            ois.close();
            fin.close();

            return obj;
        }
        catch (Throwable tt)
        {
            System.out.println("Error in fetchObject: " + tt);
            return null;
        }
    }

    /**
     * Returns true on success, false if cancelled or on error.
     */
    public static boolean copyFile(File src, File dst, ToggleFlag cancelFlag)
    {
        try
        {
            FileInputStream fin = new FileInputStream(src);
            FileOutputStream fout = new FileOutputStream(dst);

            // Blocks are at most 512 KiB, and a smaller file gets a buffer of exactly its size, so
            // a 1000-byte file is read in one call.
            int chunkSize = 512 * 1024;
            long totalSize = src.length();
            if (chunkSize > totalSize) chunkSize = (int)totalSize;
            // an empty buffer would never reach end of stream
            if (chunkSize < 1) chunkSize = 1;
            byte[] buf = new byte[chunkSize];
            int readBytes = -1;

            // The flag is checked before every read, so a cancel stops at a block boundary and the
            // destination keeps the blocks already written.
            while (cancelFlag.isSet() == false)
            {
                readBytes = fin.read(buf);
                if (readBytes == -1) break;
                fout.write(buf, 0, readBytes);
            }

            fin.close();
            fout.close();

            // A flag set after the last block still makes the result false.
            if (cancelFlag.isSet())
            {
                return false;
            }

            return true;
        }
        catch (Throwable tt)
        {
            System.out.println("Error in copy File: " + tt);
            tt.printStackTrace();
            return false;
        }
    }

    /**
     * Waits half a second, copies a fixed file to a sibling name, and prints the result and the
     * elapsed milliseconds. It then waits two seconds and deletes the copy; args is ignored.
     */
    public static void runCopyDemo(String[] args)
    {
        File src = new File("C:/folder test11/New Folder", "Experience.mpg");
        File dst = new File("C:/folder test11/New Folder", "Experience_copy.mpg");

        ToggleFlag cancelFlag = new ToggleFlag();

        try
        {
            Thread.currentThread().sleep(500);
        }
        catch (Exception ex)
        {

        }

        System.out.println("CopyFile 10");
        long lastCopyStarted = System.currentTimeMillis();
        System.out.println("CopyFile 20: " + ChunkFileUtils.copyFile(src, dst, cancelFlag) + ":" + (System.currentTimeMillis() - lastCopyStarted));

        try
        {
            Thread.currentThread().sleep(2000);
        }
        catch (Exception ex)
        {

        }
        dst.delete();

        System.out.println("CopyFile 30");
    }
}
