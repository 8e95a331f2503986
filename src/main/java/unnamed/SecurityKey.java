package unnamed;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The session key of a secure client connection (InstructionReaders.initSecurity): an AES key of
 * keyLength bits (128 when the length is not one AES knows), made by generateKey, that encrypts
 * the packets in CBC mode, each with a fresh random IV written ahead of its encrypted bytes. The
 * algorithm and padding codes and the instance id are kept as given.
 */
public class SecurityKey implements PacketCipher {

	private final int algorithm;
	private final int keyLength;
	private final int padding;
	private final String instanceId;
	private SecretKey key = null;

	public SecurityKey(int algorithm, int keyLength, int padding, String instanceId) {
		this.algorithm = algorithm;
		this.keyLength = keyLength;
		this.padding = padding;
		this.instanceId = instanceId;
	}

	public void generateKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(keyLength == 192 || keyLength == 256 ? keyLength : 128);
		key = generator.generateKey();
	}

	public byte[] encrypt(byte[] data, int offset, int length) throws Exception {
		if (key == null) throw new Exception("No key for " + instanceId);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = cipher.getIV();
		byte[] encrypted = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(length));
		cipher.doFinal(data, offset, length, encrypted, iv.length);
		return encrypted;
	}
}
