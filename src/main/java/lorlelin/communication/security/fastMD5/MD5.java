package lorlelin.communication.security.fastMD5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the bytes given to update, computed with the platform's MessageDigest.
 */
public class MD5 {
    private MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e.toString());
        }
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** The 16 byte digest; the object starts over afterwards. */
    public byte[] digest() {
        return digest.digest();
    }
}
