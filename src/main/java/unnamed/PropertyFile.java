/*
 * Keeps a line-oriented key=value settings file in memory as two parallel string lists, so
 * comments and blank lines survive a load and save. Construction or reload fills the lists through
 * load, readStream and parseLine. Typed getters and setters go through getString and setString,
 * which find entries by case-insensitive key, and save rewrites every entry in stored order. The
 * secret helpers store values as nibble-masked letter strings. The static DES and hex helpers turn
 * strings and numbers into cipher bytes and back, independent of the stored entries.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PropertyFile {

    /**
     * Parallel to values: entry i is keys[i] paired with values[i]. Comment and blank lines are
     * stored under COMMENT_KEY, with the whole raw line as the value.
     */
    public StringVector keys = null;
    public StringVector values = null;
    private File file;

    private static final String COMMENT_KEY = "<comment>";

    /**
     * Tries the name as a plain path first. If that fails, it resolves the name as a system
     * resource or existing file and loads again, throwing if either step fails.
     */
    public PropertyFile(String filename) throws Exception {
        initStores();
        file = new File(filename);
        if (!load()) {
            String resolved = resolvePath(filename);
            if (resolved != null) {
                file = new File(resolved);
            } else {
                // can't seem to find the file on disk
                throw new Exception("Cannot open specified file" + filename);
            }
            if (!load()) {
                // couldn't load it either
                throw new Exception("Cannot read from specified file");
            }
        }
    }

    /**
     * Reads entries from the given stream without closing it. Read errors are swallowed, keeping
     * whatever lines were parsed before the failure.
     */
    public PropertyFile(InputStream is) {
        initStores();
        readStream(is);
    }

    /**
     * The load result is ignored, so a missing or unreadable file gives an empty store rather than
     * an error.
     */
    public PropertyFile(File file) {
        initStores();
        this.file = file;
        load();
    }

    /**
     * Linear scan that returns the first key matching case-insensitively, so with duplicate keys
     * only the first is read or updated. -1 means absent.
     */
    private int indexOfKey(String key) {
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            String element = keys.getString(i);
            if (element == null) {
                continue;
            }
            if (element.equalsIgnoreCase(key)) {
                return i;
            }
        }

        return -1;
    }

    public String getString(String key, String defaultString) {
        int index = indexOfKey(key);
        if (index == -1) {
            return defaultString;
        } else {
            String result = values.getString(index);
            // Strips one pair of surrounding double quotes, so a stored value "abc" (with quotes)
            // comes back as abc. A lone quote character is left alone because it is shorter than
            // two.
            if (result.length() >= 2) {
                if ((result.charAt(0) == '"') && (result.charAt(result.length() - 1) == '"')) {
                    result = result.substring(1, result.length() - 1);
                }
            }

            return result;
        }
    }

    public int getInt(String key, int defaultInt) {
        String result = getString(key, null);
        if (result == null) {
            return defaultInt;
        }
        // A missing key and unparsable text such as 12a both fall back to the default.
        try {
            return Integer.parseInt(result);
        } catch (Exception e) {
            return defaultInt;
        }
    }

    public boolean getBoolean(String key, boolean defaultBool) {
        // Booleans are stored as 1 or 0, and only a stored 1 reads as true. A stored 2 gives
        // false, and a missing or non-numeric value gives the default.
        return (getInt(key, defaultBool ? 1 : 0) == 1);
    }

    public int getSecretInt(String key, int defaultInt) {
        // Decrypts the stored nibble string before parsing; a missing key yields the default.
        String result = getSecret(key, null);
        if (result == null) {
            return defaultInt;
        }
        try {
            return Integer.parseInt(result);
        } catch (Exception e) {
            return defaultInt;
        }
    }

    public long getLong(String key, long defaultLong) {
        String result = getString(key, null);
        if (result == null) {
            return defaultLong;
        }
        try {
            return Long.parseLong(result);
        } catch (Exception e) {
            return defaultLong;
        }
    }

    /**
     * An existing key keeps its position and its value is replaced exactly as given. A new key is
     * appended after all loaded lines and trimmed by addEntry.
     */
    public void setString(String key, String value) {
        int index = indexOfKey(key);
        if (index == -1) {
            addEntry(key, value);
        } else {
            values.setElementAt(value, index);
        }
    }

    public void setInt(String key, int value) {
        setString(key, "" + value);
    }

    public void setBoolean(String key, boolean value) {
        setInt(key, value ? 1 : 0);
    }

    // stores the value encrypted
    public void setIntText(String key, int value) {
        setSecret(key, "" + value);
    }

    public void setLong(String key, long value) {
        setString(key, "" + value);
    }

    public boolean save() {
        return writeFile();
    }

    /**
     * Clears both lists first, so unsaved changes are dropped and the file contents replace them.
     */
    public void reload() {
        initStores();
        load();
    }

    private void initStores() {
        keys = new StringVector(10, 10);
        values = new StringVector(10, 10);
    }

    /**
     * Any exception, including a missing file, is reported only as false.
     */
    private boolean load() {
        try {
            InputStream f = new FileInputStream(file);
            boolean success = readStream(f);
            f.close();
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean readStream(InputStream f) {
        try {
            if (f == null) {
                return false;
            }

            // Decodes with the platform default charset.
            InputStreamReader ir = new InputStreamReader(f);
            LineNumberReader reader = new LineNumberReader(ir);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    // End of stream is the only path to true. An exception midway returns false
                    // but keeps the lines already parsed.
                    return true;
                }

                parseLine(line);
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void parseLine(String line) {
        if (line == null) {
            return;
        }
        // treat empty lines as comments for round-trip't lossless-ness
        // (we want to maintain formatting)
        if (line.trim().length() == 0) {
            addComment(line);
            return;
        }

        // Trimming first means indented lines that start with # also count as comments.
        if (line.trim().charAt(0) == '#') {
            addComment(line);
            return;
        }

        // Splits at the first equals sign, so a=b=c gives key a and value b=c. Both sides are
        // trimmed in addEntry.
        int equalIndex = line.indexOf('=');
        // A line with no equals sign is kept verbatim as a comment rather than dropped.
        if (equalIndex == -1) {
            addComment(line);
            return;
        }

        String key = line.substring(0, equalIndex);
        String value = line.substring(equalIndex + 1, line.length());
        addEntry(key, value);
    }

    /**
     * Comment lines are stored untrimmed so save writes them back exactly.
     */
    private void addComment(String line) {
        keys.addString(COMMENT_KEY);
        values.addString(line);
    }

    private void addEntry(String key, String value) {
        key = key.trim();
        value = value.trim();

        keys.addElement(key);
        values.addElement(value);
    }

    private boolean writeFile() {
        try {
            // This local stream shadows the file field; this.file names the target.
            FileOutputStream file = new FileOutputStream(this.file);
            PrintWriter pw = new PrintWriter(file);

            int size = keys.size();
            for (int i = 0; i < size; i++) {
                String key = keys.getString(i);
                String value = values.getString(i);

                // Comment entries are written raw and real entries as key = value, so a loaded a=b
                // is saved as a = b, which reads back to the same trimmed pair. Every line ends in
                // CRLF.
                if (key.equals(COMMENT_KEY) == false) {
                    pw.write(key + " = ");
                }
                pw.write(value + "\r\n");
            }

            pw.close();
            file.close();
            return true;
        } catch (IOException e) {
            System.out.println(e);
            return false;
        }
    }

    /**
     * Resolves a logical file name to a real path: first as a system resource, then on the local
     * filesystem.
     *
     * @param filename to resolve
     * @return the resolved path, or null if the physical resource cannot be found
     */
    private String resolvePath(String filename) {
        // FIXME: Need to make sure this will find a file when it's an elem
        // in a jar lib, too --- can't use .getFile()
        URL url = ClassLoader.getSystemResource(filename);

        // If no system resource has that name, falls back to the filesystem and returns an
        // absolute path only if the file exists.
        if (url == null) {
            File f = new File(filename);
            if (f.exists() == false) {
                return null;
            } else {
                return f.getAbsolutePath();
            }
        }

        try {
            // Converting through toURI decodes escaped characters in the path. If that fails, the
            // raw URL path is returned instead.
            return new File(url.toURI()).getPath();
        } catch (Exception e) {
            return url.getFile();
        }
    }

    ///////////////////////////////////////
    // methods dealing with encrypted values
    ///////////////////////////////////////
    /**
     * Offset for mapping 0-15 encrypted value to ASCII
     */
    private static int KEY_OFFSET = 65;
    /**
     * Algorithm for cipher. Used in DES encryption.
     */
    private static String ALGORITHM = "DES";
    /**
     * Secret key. Used in DES encryption.
     */
    private static byte[] KEY_BYTES = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public void setSecret(String key, String value) {
        setString(key, encrypt(value));
    }

    public String getSecret(String key, String defaultString) {
        return decrypt(getString(key, defaultString));
    }

    /**
     * Encrypts string by converting it to another string that represents the nibbles of the
     * characters. This encryption is done per-character and it XORs each nibble with a mask based
     * on position in the string. All characters in the encrypted string are represented by 'A' +
     * masked nibble.
     *
     * @param data The string to encrypt.
     * @return An encrypted string.
     */
    private static String encrypt(String data) {
        // Each character yields two letters from 'A' to 'P': low nibble first, then high nibble,
        // each XORed with the next mask value. For example, 'A' (65, 0x41) with mask 3,3 gives
        // 1^3=2 and 4^3=7, so 'C' then 'H'.
        int length = data.length();
        byte[] sBuf = data.getBytes();

        byte[] bits = makeMask(length * 2);

        String eData = "";
        for (int i = 0; i < length; i++) {
            int b = (int) sBuf[i];
            // Bytes are signed in Java, so negative values are shifted into 0-255 before taking
            // nibbles.
            if (b < 0) {
                b += 256;
            }
            int e1 = (b & 0xF) ^ bits[i * 2];
            eData += (char) (e1 + KEY_OFFSET);

            int e2 = (b >> 4) ^ bits[i * 2 + 1];
            eData += (char) (e2 + KEY_OFFSET);
        }

        return eData;
    }

    /**
     * Decrypts strings encrypted with encrypt()
     *
     * @param data The string to decrypt.
     * @return A decrypted string.
     */
    private static String decrypt(String data) {
        if (data == null) {
            return null;
        }
        // Two input letters make one character, so an odd trailing letter is ignored. Decrypting
        // CH gives (2^3) + (7^3)*16 = 1 + 64 = 65, the character 'A'.
        int length = (data.length() / 2);
        byte[] sBuf = data.getBytes();
        // The mask is regenerated from the same fixed seed, so it matches the one encrypt used for
        // the same positions.
        byte[] bits = makeMask(length * 2);

        String dData = "";
        for (int i = 0; i < length; i++) {
            int v = sBuf[i * 2] - KEY_OFFSET;
            if (v < 0) {
                v += 256;
            }
            v ^= bits[i * 2];

            int w = sBuf[i * 2 + 1] - KEY_OFFSET;
            if (w < 0) {
                w += 256;
            }
            w ^= bits[i * 2 + 1];

            int c = v + (w * 16);
            dData += (char) c;
        }

        return dData;
    }

    /**
     * Generates a pseudo-random number sequence of 0-15 values. This is used to mask the nibbles
     * in the per-char encryption. The sequence is produced by sequentially multiplying a seed by
     * 17 and dividing it by 386 whenever it exceeds 40000.
     *
     * @param size The number of values to generate.
     * @return A byte array containing values from 0-15.
     */
    private static byte[] makeMask(int size) {
        byte[] mask = new byte[size];

        // Tracing from 0x13 (19) gives masks 3 (19), 3 (323) and 3 (5491). Then 5491*17 = 93347
        // exceeds 40000 and drops to 241, giving 1, and 241*17 = 4097 gives 1. The sequence
        // depends only on position, never on the data.
        int seed = 0x13;

        for (int i = 0; i < size; i++) {
            mask[i] = (byte) (seed & 0x0F);
            seed *= 0x11;
            if (seed > 40000) {
                seed /= 386;
            }
        }

        return mask;
    }

    // DES encryptor function
    private static byte[] desEncrypt(byte[] inBytes) {
        byte[] encryptedBytes = null;
        // Get a cipher object.
        try {
            // With plain DES the provider's default mode and padding apply. Any failure, including
            // a null key from buildKey, is swallowed and leaves the result null.
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, buildKey());
            encryptedBytes = cipher.doFinal(inBytes);
        } catch (Exception e) {
        }

        return encryptedBytes;
    }

    // DES decrypter function
    private static byte[] desDecrypt(byte[] inBytes) {
        // Returns null when any step throws.
        byte[] decryptedBytes = null;

        try {
            // Get a cipher object.
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, buildKey());
            decryptedBytes = cipher.doFinal(inBytes);
        } catch (Exception e) {
        }

        return decryptedBytes;
    }

    public static byte[] encryptString(String inString) {
        // The string bytes use the platform default charset.
        return desEncrypt(inString.getBytes());
    }

    public static String decryptString(byte[] inBytes) {
        return new String(desDecrypt(inBytes));
    }

    public static byte[] encryptInt(int inInt) {
        // The number is encrypted as its decimal text, which decryptInt parses back.
        return desEncrypt(Integer.toString(inInt).getBytes());
    }

    public static int decryptInt(byte[] inBytes) {
        return Integer.parseInt(new String(desDecrypt(inBytes)));
    }

    public static byte[] encryptLong(long inLong) {
        return desEncrypt(Long.toString(inLong).getBytes());
    }

    public static long decryptLong(byte[] inBytes) {
        return Long.parseLong(new String(desDecrypt(inBytes)));
    }

    /**
     * Builds a DES key from KEY_BYTES on every call. On failure it prints the stack trace and
     * returns null.
     */
    private static SecretKey buildKey() {
        SecretKey key = null;

        try {
            SecretKeyFactory desFactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec dks = new DESKeySpec(KEY_BYTES);

            key = desFactory.generateSecret(dks);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; for example, byte -1 is
     * shifted to 255 and written FF.
     */
    public static String toHex(byte[] buf) {
        int len = buf.length;
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            int v = buf[i];
            if (v < 0) {
                v += 256;
            }
            int hi = v >> 4;
            int lo = v & 0xF;
            sb.append(hexChar(hi));
            sb.append(hexChar(lo));
        }

        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        // Reads characters in pairs, so a trailing odd character is ignored. Only 0-9 and
        // uppercase A-F are recognised; anything else maps to -1 in hexDigit.
        int len = hex.length() / 2;

        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            result[i] = (byte) (hexDigit(hex.charAt(i * 2)) * 16 + hexDigit(hex.charAt(i * 2 + 1)));
        }

        return result;
    }

    private static int hexDigit(char hexNum) {
        if ((hexNum >= '0') && (hexNum <= '9')) {
            return hexNum - '0';
        } else if ((hexNum >= 'A') && (hexNum <= 'F')) {
            return (hexNum - 'A') + 10;
        }

        return -1;
    }

    private static char hexChar(int value) {
        if (value < 10) {
            return (char) ('0' + value);
        } else {
            return (char) ('A' + (value - 10));
        }
    }

    /**
     * Round-trips 12345 through encryptInt, toHex, fromHex and decryptInt, then prints the hex
     * form and the decoded number.
     */
    public static void selfTest(String[] args) throws Exception {
        int in = 12345;
        int x;
        String hex;

        hex = toHex(encryptInt(in));
        x = decryptInt(fromHex(hex));

        System.out.println("In  " + in + " (" + hex + ")");
        System.out.println("Out " + x);
    }
}
