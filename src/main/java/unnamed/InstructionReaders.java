/*
 * Encodes typed values into small instructions, wraps instructions into length-prefixed packets,
 * and queues those packets for sending. Each static write method builds one instruction (a 4-byte
 * int, one id byte, one type-code byte, then the value) and adds it to a DataPacket2. Each read
 * method decodes only the value part from a DataInputStream. sendPacket checks a packet, wraps it
 * with wrapPacket and appends the bytes to the shared outputBuffer under this object's lock.
 * drainBuffer takes a snapshot of that queue and flushBuffer writes a vector either straight to a
 * stream or in grouped chunks to a PacketChannel; confirmed sends and acknowledgements go to
 * confirmManager and ackManager.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Extends CommunicationChannel, from which it uses isReady, lastCommand and writeCounter, plus the
 * static useEncryption and verbose flags.
 */
public class InstructionReaders extends CommunicationChannel {
    /**
     * Type codes written as the sixth byte of each instruction. Each array code is its scalar code
     * plus 16, for example TYPE_INT 3 and TYPE_INT_ARRAY 19, or TYPE_STRING 10 and
     * TYPE_STRING_ARRAY 26.
     */
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_INT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_FLOAT = 8;
    public static final int TYPE_DOUBLE = 9;
    public static final int TYPE_STRING = 10;

    public static final int TYPE_BOOLEAN_ARRAY = 16;
    public static final int TYPE_BYTE_ARRAY = 17;
    public static final int TYPE_SHORT_ARRAY = 18;
    public static final int TYPE_INT_ARRAY = 19;
    public static final int TYPE_LONG_ARRAY = 20;
    public static final int TYPE_FLOAT_ARRAY = 24;
    public static final int TYPE_DOUBLE_ARRAY = 25;
    public static final int TYPE_STRING_ARRAY = 26;
    public static final int TYPE_CODE_64 = 64;
    public static final int TYPE_INT_PAIR = 67;
    public static final int TYPE_CODE_72 = 72;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MAGIC_NUMBER = -2052638888;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int NONE = -1;
    /**
     * Queue of fully wrapped packets, one byte array per element, starting with capacity 15 and
     * growing by 10. sendPacket refuses new packets once it holds 1024 entries; every access in
     * this class except flushBuffer's goes through a synchronized method.
     */
    public Vector outputBuffer = new Vector(15, 10);
    public SendState sendState = new SendState();
    public SecurityKey securityKey = null;
    public ConfirmDataManagement confirmManager = null;
    public AckManagement ackManager = null;
    /**
     * Starts true, and flushBuffer sets it back to true whenever a write fails.
     */
    public boolean resetPending = true;
    /** The cipher of the connection: the securityKey while encryption is on. */
    public PacketCipher cipher = null;
    /** Largest packet that sendPacket queues, 16384 bytes of overhead included. */
    public int maxPacketSize = 65536;
    /** When the connection last sent. */
    public long lastActivity = 0;

    /** The JDK's own security provider serves the keys, so there is nothing to register. */
    protected void registerProvider() {
    }

    /**
     * Called by flushBuffer just before it writes anything, so lastActivity records the start of
     * the most recent non-empty flush.
     */
    protected void markActivity() {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * When encryption is globally off, this returns true at once and leaves securityKey and cipher
     * null, which wrapPacket accepts because it only touches the key when encryption is on.
     * Otherwise it builds and generates a SecurityKey. If any step throws, both fields are reset
     * to null and it returns false, so a failed setup never leaves a half-built key behind.
     */
    public boolean initSecurity(int algorithm, int keyLength, int padding, String instanceId) {
        if (!CommunicationChannel.useEncryption) return true;
        try {
            registerProvider();
            securityKey = new SecurityKey(algorithm, keyLength, padding, instanceId);
            securityKey.generateKey();
            // cipher and securityKey end up as the same object, and sendPacket passes securityKey
            // to wrapPacket.
            cipher = securityKey;
            System.out.println("***** Secure Client Communications *****");
            return true;
        } catch (Exception ex) {
            securityKey = null;
            cipher = securityKey;
            System.out.println(new StringBuffer().append("Can not get key: ").append(ex).toString());
        }
        return false;
    }

    /**
     * Turns the boolean result of addDestination into an exception, so callers can chain it with
     * the write methods, which fail the same way.
     */
    public static void checkDestination(DataPacket2 instruction, int destination) throws Exception {
        if (!instruction.addDestination(destination)) {
            throw new Exception("Invalid Destination ID List");
        }
    }

    /**
     * Builds the instruction in a fresh in-memory stream: writeHeader adds the 4-byte int and the
     * id byte, writeTypeCode adds the type byte, and the value follows. The whole array goes to
     * addInstruction. The second argument is the value's own byte count (1 here, then 2, 4 or 8
     * for the other scalars), not the 7-byte total. A false result from addInstruction becomes an
     * exception after the streams are closed.
     */
    public static void writeBoolean(DataPacket2 instruction, int source, int instruction_id, boolean item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 0);
        dos.writeBoolean(item);
        // The streams are closed after toByteArray, which is harmless for a ByteArrayOutputStream
        // because its contents are already copied out.
        boolean success = instruction.addInstruction(bos.toByteArray(), 1);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeByte(DataPacket2 instruction, int source, int instruction_id, byte item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 1);
        dos.writeByte(item);
        boolean success = instruction.addInstruction(bos.toByteArray(), 1);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeShort(DataPacket2 instruction, int source, int instruction_id, short item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 2);
        dos.writeShort(item);
        // A short value is 2 bytes, so 2 is passed as its size.
        boolean success = instruction.addInstruction(bos.toByteArray(), 2);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Example: source 1, instruction_id 5, item 258 yields the 10 bytes 00 00 00 01, 05, 03, 00 00
     * 01 02, and 4 is passed as the size.
     */
    public static void writeInt(DataPacket2 instruction, int source, int instruction_id, int item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 3);
        dos.writeInt(item);
        boolean success = instruction.addInstruction(bos.toByteArray(), 4);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    // Same bytes as writeInt, built by hand without streams
    public static void writeIntCompact(DataPacket2 instruction, int source, int instruction_id, int item) throws Exception {
        // Produces exactly the 10 bytes that writeInt's stream path produces: a big-endian 4-byte
        // source, the low 8 bits of instruction_id, type code 3, then the big-endian item. The
        // shifts with & 0xFF pick out each byte, most significant first.
        byte[] data = new byte[10];
        data[0] = (byte) (source >>> 24 & 0xFF);
        data[1] = (byte) (source >>> 16 & 0xFF);
        data[2] = (byte) (source >>> 8 & 0xFF);
        data[3] = (byte) (source & 0xFF);
        // The cast keeps only the low 8 bits, like DataOutputStream.writeByte, so an id of 261 is
        // written as 5.
        data[4] = (byte) instruction_id;
        data[5] = 3;
        data[6] = (byte) (item >>> 24 & 0xFF);
        data[7] = (byte) (item >>> 16 & 0xFF);
        data[8] = (byte) (item >>> 8 & 0xFF);
        data[9] = (byte) (item & 0xFF);
        if (!instruction.addInstruction(data, 4)) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeLong(DataPacket2 instruction, int source, int instruction_id, long item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 4);
        dos.writeLong(item);
        boolean success = instruction.addInstruction(bos.toByteArray(), 8);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    // Same bytes as writeLong, built by hand without streams
    public static void writeLongCompact(DataPacket2 instruction, int source, int instruction_id, long item) throws Exception {
        // Same layout as writeIntCompact but with an 8-byte big-endian value and type code 4, for
        // 14 bytes in total. The shifts run from 56 down to 0 in steps of 8.
        byte[] data = new byte[14];
        data[0] = (byte) (source >>> 24 & 0xFF);
        data[1] = (byte) (source >>> 16 & 0xFF);
        data[2] = (byte) (source >>> 8 & 0xFF);
        data[3] = (byte) (source & 0xFF);
        data[4] = (byte) instruction_id;
        data[5] = 4;
        data[6] = (byte) (item >>> 56 & 0xFF);
        data[7] = (byte) (item >>> 48 & 0xFF);
        data[8] = (byte) (item >>> 40 & 0xFF);
        data[9] = (byte) (item >>> 32 & 0xFF);
        data[10] = (byte) (item >>> 24 & 0xFF);
        data[11] = (byte) (item >>> 16 & 0xFF);
        data[12] = (byte) (item >>> 8 & 0xFF);
        data[13] = (byte) (item & 0xFF);
        if (!instruction.addInstruction(data, 8)) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeFloat(DataPacket2 instruction, int source, int instruction_id, float item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 8);
        dos.writeFloat(item);
        // A float takes 4 bytes under DataOutputStream.writeFloat, hence the size 4.
        boolean success = instruction.addInstruction(bos.toByteArray(), 4);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeDouble(DataPacket2 instruction, int source, int instruction_id, double item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 9);
        dos.writeDouble(item);
        boolean success = instruction.addInstruction(bos.toByteArray(), 8);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Writes type code 10 followed by the string in the format read back by readUTF: a 2-byte
     * length and then the encoded characters. Every character is first scanned to decide whether
     * the cheap byte-copy path applies.
     */
    public static void writeString(DataPacket2 instruction, int source, int instruction_id, String item) throws Exception {
        int len = item.length();
        char[] buffer = new char[len];
        item.getChars(0, len, buffer, 0);
        boolean ascii = true;
        for (int i = 0; i < len; i++) {
            // Only characters 1 through 127 encode as a single identical byte in modified UTF-8.
            // NUL takes two bytes in that format, so it is excluded along with everything above
            // 127.
            if (buffer[i] < '\001' || buffer[i] > '\177') {
                ascii = false;
                break;
            }
        }
        // Modified UTF-8 lengths must fit in 16 bits, so longer strings fall through to writeUTF,
        // which throws once the encoded length passes 65535.
        if (ascii && len <= 65535) {
            // Plain ASCII matches modified UTF-8, so the bytes are written directly
            byte[] data = new byte[8 + len];
            data[0] = (byte) (source >>> 24 & 0xFF);
            data[1] = (byte) (source >>> 16 & 0xFF);
            data[2] = (byte) (source >>> 8 & 0xFF);
            data[3] = (byte) (source & 0xFF);
            data[4] = (byte) instruction_id;
            data[5] = 10;
            // len fits in the 16-bit length prefix, as with writeUTF.
            data[6] = (byte) (len >>> 8 & 0xFF);
            data[7] = (byte) (len & 0xFF);
            for (int i = 0; i < len; i++) {
                data[8 + i] = (byte) buffer[i];
            }
            boolean success2 = instruction.addInstruction(data, 2 + len);
            if (!success2) {
                throw new Exception("Error: Data can not be written at this time.");
            }
            return;
        }
        // Non-ASCII strings or strings containing NUL take this path, where writeUTF may emit two
        // or three bytes per character. The size argument is still the character count plus 2.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 10);
        dos.writeUTF(item);
        boolean success = instruction.addInstruction(bos.toByteArray(), item.length() + 2);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Array format: a 4-byte element count followed by the elements. A null array is written as
     * count -1 with no elements, so readers can tell null from an empty array, which has count 0.
     * Unlike the scalar writers, the array writers pass the full encoded length, header included,
     * as the size.
     */
    public static void writeBooleanArray(DataPacket2 instruction, int source, int instruction_id, boolean[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 16);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeBoolean(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeByteArray(DataPacket2 instruction, int source, int instruction_id, byte[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 17);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            // Writes the raw bytes in one call after the count; readByteArray reads them back with
            // readFully.
            dos.write(item);
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Uses the same type code 17 and format as writeByteArray, but sends only item[offset ..
     * offset+length), so readByteArray returns an array of exactly length bytes.
     * DataOutputStream.write throws IndexOutOfBoundsException when the range falls outside item.
     */
    public static void writeByteArrayRange(DataPacket2 instruction, int source, int instruction_id, byte[] item, int offset, int length) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 17);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(length);
            dos.write(item, offset, length);
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Two big-endian ints under type code 67, 8 value bytes in all, which readIntPair reads back
     * into a two-element array.
     */
    public static void writeIntPair(DataPacket2 instruction, int source, int instruction_id, int offset, int length) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 67);
        dos.writeInt(offset);
        dos.writeInt(length);
        boolean success = instruction.addInstruction(bos.toByteArray(), 8);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeShortArray(DataPacket2 instruction, int source, int instruction_id, short[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 18);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeShort(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeIntArray(DataPacket2 instruction, int source, int instruction_id, int[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 19);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeInt(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeLongArray(DataPacket2 instruction, int source, int instruction_id, long[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 20);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeLong(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeFloatArray(DataPacket2 instruction, int source, int instruction_id, float[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 24);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeFloat(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    public static void writeDoubleArray(DataPacket2 instruction, int source, int instruction_id, double[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, 25);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeDouble(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Each element is written with writeUTF, so each string costs its 2-byte length prefix plus
     * its modified UTF-8 bytes, and any single element longer than 65535 encoded bytes makes the
     * call throw.
     */
    public static void writeStringArray(DataPacket2 instruction, int source, int instruction_id, String[] item) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        writeHeader(dos, source, instruction_id);
        writeTypeCode(dos, TYPE_STRING_ARRAY);
        if (item == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(item.length);
            for (int i = 0; i < item.length; i++) {
                dos.writeUTF(item[i]);
            }
        }
        byte[] data = bos.toByteArray();
        boolean success = instruction.addInstruction(data, data.length);
        dos.close();
        bos.close();
        if (!success) {
            throw new Exception("Error: Data can not be written at this time.");
        }
    }

    /**
     * Like every read method here, this consumes only the value bytes. The stream must already be
     * past the 6 header and type-code bytes that the write methods put in front.
     */
    public static boolean readBoolean(DataInputStream dis) throws Exception {
        return dis.readBoolean();
    }

    public static byte readByte(DataInputStream dis) throws Exception {
        return dis.readByte();
    }

    public static short readShort(DataInputStream dis) throws Exception {
        return dis.readShort();
    }

    public static int readInt(DataInputStream dis) throws Exception {
        return dis.readInt();
    }

    public static long readLong(DataInputStream dis) throws Exception {
        return dis.readLong();
    }

    public static float readFloat(DataInputStream dis) throws Exception {
        return dis.readFloat();
    }

    public static double readDouble(DataInputStream dis) throws Exception {
        return dis.readDouble();
    }

    /**
     * Reads what both paths of writeString produce, since the ASCII fast path writes the same
     * bytes as writeUTF.
     */
    public static String readString(DataInputStream dis) throws Exception {
        return dis.readUTF();
    }

    /**
     * Count -1 means a null array was written. Counts from 0 up to 99,999,999 are read in full
     * with readFully, which throws EOFException if the stream ends early. Any other count, such as
     * -2 or 200,000,000, yields null without reading further, leaving the stream just after the
     * count.
     */
    public static byte[] readByteArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (size < 100000000 && size >= 0) {
            byte[] buffer = new byte[size];
            dis.readFully(buffer);
            return buffer;
        }
        return null;
    }

    public static int[] readIntPair(DataInputStream dis) throws Exception {
        int[] data = new int[2];
        data[0] = dis.readInt();
        data[1] = dis.readInt();
        return data;
    }

    /**
     * Multiplies in long so that large counts cannot wrap around in int. For example, 30,000,000
     * ints at 4 bytes each is 120,000,000, which exceeds the 100,000,000 byte limit and is
     * rejected. Negative counts other than -1 are rejected here as well.
     */
    private static boolean isArraySizeInRange(int size, int elementBytes) {
        return size >= 0 && (long) size * elementBytes < 100000000L;
    }

    /**
     * Same rules as readByteArray: -1 gives null, counts failing isArraySizeInRange give null
     * without reading the elements, and otherwise each element is read in turn.
     */
    public static boolean[] readBooleanArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 1)) {
            return null;
        }
        boolean[] item = new boolean[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readBoolean();
        }
        return item;
    }

    /**
     * The per-element byte counts passed to isArraySizeInRange match each element's encoded width:
     * 2 for short, 4 for int and float, 8 for long and double.
     */
    public static short[] readShortArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 2)) {
            return null;
        }
        short[] item = new short[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readShort();
        }
        return item;
    }

    public static int[] readIntArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 4)) {
            return null;
        }
        int[] item = new int[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readInt();
        }
        return item;
    }

    public static long[] readLongArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 8)) {
            return null;
        }
        long[] item = new long[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readLong();
        }
        return item;
    }

    public static float[] readFloatArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 4)) {
            return null;
        }
        float[] item = new float[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readFloat();
        }
        return item;
    }

    public static double[] readDoubleArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        if (!isArraySizeInRange(size, 8)) {
            return null;
        }
        double[] item = new double[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readDouble();
        }
        return item;
    }

    public static String[] readStringArray(DataInputStream dis) throws Exception {
        int size = dis.readInt();
        if (size == -1) {
            return null;
        }
        // 2 is the smallest an encoded string can be, its length prefix alone, so the limit is
        // checked against that minimum.
        if (!isArraySizeInRange(size, 2)) {
            return null;
        }
        String[] item = new String[size];
        for (int i = 0; i < size; i++) {
            item[i] = dis.readUTF();
        }
        return item;
    }

    /**
     * Does nothing when isReady() is false, so the value is silently dropped rather than queued.
     * The instruction's leading 4-byte field carries destination, while source goes to the
     * DataPacket constructor. sendPacket can still throw on size or a full queue.
     */
    public void sendInt(int source, int destination, int instruction_id, int item) throws Exception {
        if (isReady()) {
            DataPacket instruction = new DataPacket(source, super.lastCommand, 1, 0);
            writeIntCompact(instruction, destination, instruction_id, item);
            sendPacket(instruction);
        }
    }

    public void sendFloat(int source, int destination, int instruction_id, float item) throws Exception {
        if (isReady()) {
            DataPacket instruction = new DataPacket(source, super.lastCommand, 1, 0);
            writeFloat(instruction, destination, instruction_id, item);
            sendPacket(instruction);
        }
    }

    public void sendString(int source, int destination, int instruction_id, String item) throws Exception {
        if (isReady()) {
            DataPacket instruction = new DataPacket(source, super.lastCommand, 1, 0);
            writeString(instruction, destination, instruction_id, item);
            sendPacket(instruction);
        }
    }

    /**
     * As with sendInt, a null item is allowed and travels as count -1.
     */
    public void sendByteArray(int source, int destination, int instruction_id, byte[] item) throws Exception {
        if (isReady()) {
            DataPacket instruction = new DataPacket(source, super.lastCommand, 1, 0);
            writeByteArray(instruction, destination, instruction_id, item);
            sendPacket(instruction);
        }
    }

    /**
     * Joins byte arrays in order into one array. With a single element that same array is returned
     * without copying, and an empty vector gives null.
     */
    private byte[] concatBuffers(Vector chunks) {
        if (chunks.size() == 0) return null;
        if (chunks.size() == 1) return (byte[]) chunks.elementAt(0);
        int total = 0;
        for (int i = 0; i < chunks.size(); i++) total += ((byte[]) chunks.elementAt(i)).length;
        byte[] combined = new byte[total];
        int pos = 0;
        byte[] b = null;
        for (int i = 0; i < chunks.size(); i++) {
            b = (byte[]) chunks.elementAt(i);
            System.arraycopy(b, 0, combined, pos, b.length);
            pos += b.length;
        }
        return combined;
    }

    /**
     * Copies the queue into a new vector and empties outputBuffer in one locked step, returning
     * null when there is nothing queued. flushBuffer is not synchronized and clears only the
     * vector it is given, so working on this copy lets sendPacket keep appending to outputBuffer
     * during a flush.
     */
    public synchronized Vector drainBuffer() {
        if (outputBuffer == null) return null;
        if (outputBuffer.size() <= 0) return null;
        Vector drained = new Vector(outputBuffer.size());
        for (int i = 0; i < outputBuffer.size(); i++) {
            drained.addElement(outputBuffer.elementAt(i));
        }
        outputBuffer.removeAllElements();
        return drained;
    }

    /**
     * Writes every packet in buffer either directly to output (when channel is null) or through
     * channel.sendBytes in grouped chunks. buffer is cleared only after all writes succeed. If
     * anything throws, buffer keeps its contents, resetPending is set, and the error is printed
     * rather than thrown. Returns early without touching buffer when not ready or when buffer is
     * empty.
     */
    public void flushBuffer(Vector buffer, DataOutputStream output, PacketChannel channel) {
        try {
            if (!isReady()) return;
            if (buffer.size() <= 0) return;
            markActivity();
            int total = 0;
            if (channel == null) {
                byte[] b = null;
                for (int i = 0; i < buffer.size(); i++) {
                    b = (byte[]) buffer.elementAt(i);
                    // total is added up in both branches but is not read afterwards.
                    total += b.length;
                    output.write(b);
                }
                output.flush();
            } else {
                // Packets are grouped into chunks of at most 850 bytes (a single larger packet goes alone)
                int chunkSize = 850;
                int accum = 0;
                byte[] b = null;
                Vector group = new Vector(8, 8);
                for (int i = 0; i < buffer.size(); i++) {
                    b = (byte[]) buffer.elementAt(i);
                    total += b.length;
                    accum += b.length;
                    // Example with packets of 300, 400 and 500 bytes: accum reaches 700, so the
                    // first two are grouped. Adding 500 makes 1200, so the 700-byte chunk is sent
                    // and the group restarts with 500, which is sent after the loop. A 1000-byte
                    // first packet finds the group empty, so nothing is sent yet and it starts a
                    // group of its own.
                    if (accum > chunkSize) {
                        if (group.size() > 0) {
                            channel.sendBytes(concatBuffers(group));
                            group.removeAllElements();
                        }
                        group.addElement(b);
                        accum = b.length;
                    } else {
                        group.addElement(b);
                    }
                }
                // Sends whatever is left in the group, so the last packets are never held back.
                if (group.size() > 0) {
                    channel.sendBytes(concatBuffers(group));
                    group.removeAllElements();
                }
            }
            buffer.removeAllElements();
        } catch (Throwable t) {
            resetPending = true;
            System.out.println(new StringBuffer().append("Error in flushSendBuffer: ").append(t).toString());
            t.printStackTrace();
        }
    }

    /**
     * Synchronized with drainBuffer, splitPackets and the counting methods, so the queue's size
     * check and the append happen as one step. The packet needs instructions and destinations, its
     * summed data sizes plus 16384 must not exceed maxPacketSize, and the queue must hold fewer
     * than 1024 packets. Otherwise it throws and nothing is queued.
     */
    public synchronized void sendPacket(DataPacket instruction) throws Exception {
        if (instruction == null) {
            throw new Exception("Error in sendDataPacket: dataPacket is null");
        }
        if (instruction.instructions.size() <= 0) {
            throw new Exception("Error in sendDataPacket: data is empty");
        }
        if (instruction.destinations.size() <= 0) {
            throw new Exception("Error in sendDataPacket: destination list is empty");
        }
        // A fixed 16384 is added to the summed instruction sizes before the limit check, so even
        // small packets need maxPacketSize to be at least that large.
        int totalSize = 16384;
        Vector sizes = instruction.dataSizes;
        for (int i = 0; i < sizes.size(); i++) totalSize += ((Integer) sizes.elementAt(i)).intValue();
        // With the default maxPacketSize of 65536, the instruction sizes may add up to at most
        // 49152.
        if (totalSize > maxPacketSize) {
            throw new Exception("Data size is too large, please use send confirm instead");
        }
        if (outputBuffer.size() < 1024) {
            if (instruction.getInstructionCount() > 0) {
                // wrapPacket returns null on any failure, including encryption being on while
                // securityKey is null, and that is turned into an exception here.
                byte[] data = wrapPacket(instruction, securityKey);
                if (data == null) throw new Exception("Can not wrap dataPacket.");
                if (CommunicationChannel.verbose) {
                    String destinations = "";
                    for (int i = 0; i < instruction.destinations.size(); i++) {
                        destinations = new StringBuffer().append(destinations).append(((Integer) instruction.destinations.elementAt(i)).intValue()).append(", ").toString();
                    }
                }
                outputBuffer.addElement(data);
                // Counts the wrapped size, overhead and encryption included.
                writeCounter.add(data.length);
            }
        } else {
            throw new Exception("Can not send data.  Packet output buffer is full.");
        }
    }

    /**
     * Appends bytes that are already wrapped, skipping all of sendPacket's checks, including the
     * 1024-packet limit. A null array is ignored.
     */
    public synchronized void splitPackets(byte[] data) {
        if (data == null) return;
        outputBuffer.addElement(data);
        writeCounter.add(data.length);
    }

    /**
     * Runs the same three checks as sendPacket, then gives the packet to confirmManager and
     * returns the int that addConfirmDataStream produces. No bytes are queued on outputBuffer
     * here.
     */
    public int sendConfirmed(DataPacket instruction) throws Exception {
        if (instruction == null) {
            throw new Exception("Error in sendDataPacket: dataPacket is null");
        }
        if (instruction.instructions.size() <= 0) {
            throw new Exception("Error in sendDataPacket: data is empty");
        }
        if (instruction.destinations.size() <= 0) {
            throw new Exception("Error in sendDataPacket: destination list is empty");
        }
        if (confirmManager == null) {
            throw new Exception("Error in sendDataPacket: confirmDataManagement is not initialized");
        }
        return confirmManager.addConfirmDataStream(instruction);
    }

    public Vector getPendingConfirms() {
        return confirmManager.copyStreamRecords();
    }

    /**
     * Like the other acknowledgement methods below, this does nothing while its manager is null.
     */
    public void acknowledge(int streamId) {
        if (confirmManager != null) confirmManager.cancelStream(streamId);
    }

    public void acknowledgeWithFlag(int streamId, int confirm) {
        if (confirmManager != null) confirmManager.setStreamStatus(streamId, confirm);
    }

    public void cancelConfirm(int streamId) {
        if (confirmManager != null) confirmManager.setAllStreamsStatus(streamId);
    }

    public void sendAck(int streamId) {
        if (ackManager != null) ackManager.cancelBySource(streamId);
    }

    public void sendAckWithFlag(int streamId, int confirm) {
        if (ackManager != null) ackManager.cancelStream(streamId, confirm);
    }

    public synchronized int getPacketCount() {
        return outputBuffer.size();
    }

    /**
     * Adds up the lengths of the wrapped packets still queued, under the same lock that sendPacket
     * uses to append.
     */
    public synchronized int getBufferedBytes() {
        int count = 0;
        int size = outputBuffer.size();
        for (int i = 0; i < size; i++) count += ((byte[]) outputBuffer.elementAt(i)).length;
        return count;
    }

    // Layout: total length, overhead length + 4, overhead, payload
    public static byte[] wrapPacket(DataPacket2 dataPacket, PacketCipher key) {
        byte[] data = null;
        byte[] packetInstructions = null;
        if (dataPacket == null) return null;
        if (dataPacket.instructions.size() <= 0) return null;
        if (dataPacket.destinations.size() <= 0) return null;
        try {
            data = buildOverhead(dataPacket);
            packetInstructions = buildPayload(dataPacket);
            // Overhead and payload are encrypted separately, and the length fields are computed
            // afterwards from the ciphertext sizes, so they describe the bytes actually sent.
            if (CommunicationChannel.useEncryption) {
                data = key.encrypt(data, 0, data.length);
                packetInstructions = key.encrypt(packetInstructions, 0, packetInstructions.length);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length + packetInstructions.length + 8);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(data.length + packetInstructions.length + 8);
            dos.writeInt(data.length + 4);
            dos.write(data);
            dos.write(packetInstructions);
            byte[] packet = bos.toByteArray();
            dos.close();
            bos.close();
            return packet;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("Error in wraping the packet: ").append(ex.getMessage()).toString());
        }
        return null;
    }

    /**
     * Writes a 2-byte destination count, one 4-byte int per destination, then the 4-byte source. A
     * packet with d destinations therefore gets 6 + 4d bytes.
     */
    private static byte[] buildOverhead(DataPacket2 dataPacket) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(30);
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] data = null;
        if (dataPacket == null || dataPacket.destinations.size() <= 0 || dataPacket.instructions.size() <= 0) {
            throw new Exception("Can not get packet overhead.");
        }
        dos.writeShort(dataPacket.destinations.size());
        for (int i = 0; i < dataPacket.destinations.size(); i++) {
            dos.writeInt(((Integer) dataPacket.destinations.elementAt(i)).intValue());
        }
        dos.writeInt(dataPacket.source);
        data = bos.toByteArray();
        dos.close();
        bos.close();
        return data;
    }

    /**
     * Writes a 2-byte instruction count and then each instruction's bytes back to back, without
     * per-instruction lengths. Readers must know each value's length from its type code and count.
     */
    public static byte[] buildPayload(DataPacket2 dataPacket) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(30);
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] packetInstructions = null;
        if (dataPacket == null || dataPacket.instructions.size() <= 0) {
            throw new Exception("Can not get packet payload.");
        }
        dos.writeShort(dataPacket.instructions.size());
        for (int i = 0; i < dataPacket.instructions.size(); i++) {
            dos.write((byte[]) dataPacket.instructions.elementAt(i));
        }
        packetInstructions = bos.toByteArray();
        dos.close();
        bos.close();
        return packetInstructions;
    }

    /**
     * The first argument goes out as 4 bytes and the second as a single byte, of which only the
     * low 8 bits survive. Every caller passes instruction_id as that second argument.
     */
    private static void writeHeader(DataOutputStream dos, int source, int destination) throws Exception {
        dos.writeInt(source);
        dos.writeByte(destination);
    }

    private static void writeTypeCode(DataOutputStream dos, int typeCode) throws Exception {
        dos.writeByte(typeCode);
    }

    public ConfirmDataManagement getConfirmManager() {
        return confirmManager;
    }

    public AckManagement getAckManager() {
        return ackManager;
    }
}
