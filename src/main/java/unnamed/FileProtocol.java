package unnamed;

import java.io.File;
import java.io.FileInputStream;

/**
 *  Contains protocol data for remote file operations: the message IDs <br>
 *  and the values used inside these messages.
 *
 */

public class FileProtocol {

    /**
     *  Message IDs used for plain file operations.
     */

    public final static int MSG_READ_LIST = 0x21000;
    /**
     * Each _ALT constant equals its primary, so both names identify the same message and cannot
     * both appear as cases in one switch.
     */
    public final static int MSG_READ_LIST_ALT = 0x21000;
    public final static int MSG_READ_LIST_REPLY = 0x21001;

    public final static int MSG_WRITE_CHUNK = 0x21002;
    public final static int MSG_WRITE_CHUNK_ALT = 0x21002;
    public final static int MSG_WRITE_CHUNK_REPLY = 0x21003;

    public final static int MSG_DELETE_FILE = 0x21004;
    public final static int MSG_DELETE_FILE_ALT = 0x21004;
    public final static int MSG_DELETE_FILE_REPLY = 0x21005;

    public final static int MSG_RENAME_FILE = 0x21006;
    public final static int MSG_RENAME_FILE_ALT = 0x21006;
    public final static int MSG_RENAME_FILE_REPLY = 0x21007;

    public final static int MSG_CREATE_FOLDER = 0x21008;
    public final static int MSG_CREATE_FOLDER_ALT = 0x21008;
    public final static int MSG_CREATE_FOLDER_REPLY = 0x21009;

    public final static int MSG_FILE_OP_X = 0x2100a;
    public final static int MSG_FILE_OP_X_ALT = 0x2100a;
    public final static int MSG_FILE_OP_X_REPLY = 0x2100b;

    /**
     *  Kinds of entries in a read request: a file chunk (1), a thumbnail (2) <br>
     *  or a directory listing (3).
     *
     */

    public static final int TYPE_FILE = 1;
    /**
     * readFileList answers an entry of this type with a JPEG thumbnail.
     */
    public static final int TYPE_DIRECTORY = 2;
    /**
     * readFileList answers an entry of this type with a directory listing.
     */
    public static final int TYPE_LINK = 3;

    /**
     *  Modes to deliver payload in a specific format.
     *
     */


    public static final byte BYTE_MODE_PLAIN = (byte) 0;
    public static final byte BYTE_MODE_COMPRESSED = (byte) 1;
    public static final byte BYTE_MODE_AUTO = (byte) 2;


    /**
     *  Bit flags which may be applied to the field for common properties in file references.
     *
     */

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;


    /**
     * The cast keeps only the low 32 bits of id. MSG_FILE_OP_X and all reply IDs return false.
     */
    public static boolean isFileMessageId(long id) {
        switch ((int) id) {
            case FileProtocol.MSG_READ_LIST:
            case FileProtocol.MSG_WRITE_CHUNK:
            case FileProtocol.MSG_DELETE_FILE:
            case FileProtocol.MSG_RENAME_FILE:
            case FileProtocol.MSG_CREATE_FOLDER:
                return true;
        }
        return false;
    }

    /**
     *  Computes a simple checksum: the file length plus the sum of all <br>
     *  bytes, each weighted with a factor cycling from 3 to 42. If the <br>
     *  file cannot be read, the returned value is -1.
     *
     *  @param  file  the file to analyze
     *  @return  the checksum, or -1 if the analyzis is not possible
     */

    public static long computeChecksum(File file) {
        // Length and byte sum accumulate in an int that wraps silently, and the upload check
        // compares only the low 28 bits. Example: bytes 0x01 and 0xFF give 2 + 1*3 + 255*4 = 1025.
        int result = (int) (file.length());
        int index = 3;
        byte[] buffer = new byte[ 8 * 1024];

        try {
            FileInputStream fis = new FileInputStream(file);
            int read;

            while ((read = fis.read(buffer)) != -1) {
                for (int j = 0; j < read; j++) {
                    int b = (int) (buffer[j]);

                    // Java bytes are signed, so this maps them to 0..255; for example, -1 becomes
                    // 255.
                    if (b < 0) {
                        b += 256;
                    }
                    result += b * index;
                    index++;
                    // There are forty weights, 3 through 42, so the 41st byte is weighted 3 again.
                    if (index == 43) {
                        index = 3;
                    }
                }
            }
            fis.close();
        } catch (Exception ex) {
            return (long) -1;
        }
        return (long) result;
    }

}
