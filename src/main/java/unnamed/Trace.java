package unnamed;

/**
 * Debug tracing of the driver classes. Callers guard each call with {@link #enabled}; a log
 * call names its source (a connection or nothing), category and level numbers, then the text.
 */
public class Trace {
    public static boolean enabled = false;

    /** Logs the last argument; the leading ones (connection, category, level) tag the line. */
    public static void log(Object... parts) {
        if (!enabled || parts.length == 0)
            return;
        StringBuffer tags = new StringBuffer();
        for (int i = 0; i < parts.length - 1; i++)
            if (parts[i] instanceof Integer)
                tags.append(parts[i]).append(' ');
        System.err.println("[" + tags.toString().trim() + "] " + parts[parts.length - 1]);
    }

    public static void trace(int category, int level, String message) {
        log(category, level, message);
    }

    public static String dump(String label, byte[] bytes) {
        return dump(label, bytes, bytes == null ? 0 : bytes.length);
    }

    public static String dump(String label, byte[] bytes, int length) {
        return label + "\n" + dump(bytes, length, "  ");
    }

    /** Hex lines of 16 bytes each, every line started with the prefix. */
    public static String dump(byte[] bytes, int length, String prefix) {
        if (bytes == null)
            return "null";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length && i < bytes.length; i++) {
            if (i % 16 == 0) {
                if (i > 0)
                    buf.append('\n');
                if (prefix != null)
                    buf.append(prefix);
            }
            buf.append((char) HexDigits.toHexChar((byte) (bytes[i] >> 4))).append((char) HexDigits.toHexChar(bytes[i])).append(' ');
        }
        return buf.toString();
    }

    public static String hexDump(byte[] bytes, int length, String prefix) {
        return dump(bytes, length, prefix);
    }

    /** The chars as UCS-2 bytes, high byte first. */
    public static byte[] charsToBytes(char[] chars) {
        return dumpChars(chars, chars.length);
    }

    public static byte[] dumpChars(char[] chars, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) (chars[i] >> 8);
            bytes[2 * i + 1] = (byte) chars[i];
        }
        return bytes;
    }

    public static byte[] dumpString(String s) {
        return charsToBytes(s.toCharArray());
    }
}
