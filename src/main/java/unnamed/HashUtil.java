package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class to provide utility methods about encoding/digesting.
 */
public class HashUtil
{
	public static final String SHA256_ALGORITHM = "SHA-256";
    public static final String SHA1_ALGORITHM = "SHA-1";

    /**
     * This method will hash a given String using Sha-256 algorithm.
     *
     * @param original String to be hashed
     * @return hashed String
     */
    public static String hashSha256(String original)
    {
        // Returns null if the JVM lacks the algorithm.
        String result = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance(SHA256_ALGORITHM);
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on JVMs with different defaults.
            md.update(original.getBytes());

            // Hashed result is returned as a byte array. Change it to Hex Format.
            result = toHex(md.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return result;
    }

    /**
     * This method will hash a combined String ('original'+'salt' : simple string concatenation) using
     * Sha-1 algorithm.
     *
     * @param original       String to be hashed
     * @param saltLenInBytes number whose decimal text is appended as salt
     * @return hashed String
     */
    public static String hashSalted(String original, int saltLenInBytes)
    {
        // The salt is the decimal text of the int, so ("pw", 16) hashes the string "pw16".
        String salt = Integer.toString(saltLenInBytes);
        byte[] textWithSalt = new StringBuffer().append(original).append(salt).toString().getBytes();

        String result = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);

            md.update(textWithSalt);

            // Hashed result is returned as a byte array. Change it to Hex Format.
            result = toHex(md.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return result;
    }

    /**
     * This method will change the byte array which is returned from digested message to
     * Hex format String.
     *
     * @param byteArray byte array of hashed result
     * @return returns clear String (which can be stored in database)
     */
    public static String toHex(byte[] byteArray)
    {
    	int bLen = byteArray.length;
        StringBuffer buf = new StringBuffer(bLen * 2);

        for (int ix = 0; ix < bLen; ix++)
        {
            // Java bytes are signed; adding 256 maps -1 to 255, which becomes "ff".
            int iChar = byteArray[ix];
            if (iChar < 0)
                iChar += 256;

            String sValue = Integer.toHexString(iChar);
            // Single-digit values are padded, so 10 becomes "0a". The output is always two
            // lowercase hex chars per byte; for example, 32 SHA-256 bytes give 64 chars.
            if (sValue.length() == 1)
                sValue = "0" + sValue;

            buf.append(sValue);
        }

        return buf.toString();
    }

    /**
     * Recomputes the same digest as hashSalted and compares the hex text. Returns false if SHA-1
     * is unavailable.
     */
    public static boolean saltedHashesMatch(String hashedPwd, String enteredPwd, int saltLength)
    {
        boolean matchingResult = false;
        // Add salt to entered Pwd
        String salt = Integer.toString(saltLength);
        byte[] ePwdWithSalt = new StringBuffer().append(enteredPwd).append(salt).toString().getBytes();

        try
        {
            MessageDigest md2 = MessageDigest.getInstance(SHA1_ALGORITHM);
            md2.update(ePwdWithSalt);
            byte[] digest2 = md2.digest();

            // equals is case-sensitive, so the stored hash must be lowercase hex as toHex
            // produces.
            matchingResult = toHex(digest2).equals(hashedPwd);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return matchingResult;
    }

    public static void main(String[] args) throws Exception
    {
        String clearPwd = "myPassword";
        String hashedPwd = HashUtil.hashSha256(clearPwd);

        System.out.println("Original: " + clearPwd);
        System.out.println("Hashed  : " + hashedPwd + " length = " + hashedPwd.length());
    }
}
