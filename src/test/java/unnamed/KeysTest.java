package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class KeysTest {

	/** A key is stored with its type and read back; KeyManager rewrites it with a new cipher. */
	@Test
	void keysAreStoredAndReadBack() throws Exception {
		CentralTestSupport.start();
		KeyType type = new KeyType(9101, "Blowfish", "SHA", "PKCS#5", "ECB", 20, 16, 8);
		type.save();
		CryptoKey key = new CryptoKey(type);
		key.save();

		CryptoKey read = new CryptoKey(key.getKeyId());
		assertArrayEquals(key.getKeyByteData(), read.getKeyByteData());
		assertArrayEquals(key.getKeySpecData(), read.getKeySpecData());
		assertEquals("Blowfish", read.getKeyType().getCipherAlgorithm());

		new KeyManager(0).saveKeyWithSize(key.getKeyId(), "DESede", "MD5", "PKCS#5", "CBC", 24);
		DbKey stored = new DbKey(key.getKeyId());
		assertEquals("DESede", stored.spec.getAlgorithm());
		assertEquals(16, stored.spec.getDigestLength());
		assertEquals(24, stored.key.length);
	}

	@Test
	void keyOfTheWrongSizeIsRefused() {
		assertThrows(Exception.class, () -> new KeyManager(0).saveKeyWithSize(1, "DES", "MD5", "PKCS#5", "ECB", 7));
	}

	/** A secure connection's session key encrypts the same packet part differently each time. */
	@Test
	void aSessionKeyHidesRepeatedParts() throws Exception {
		SecurityKey key = new SecurityKey(1, 128, 1, "test");
		key.generateKey();
		byte[] part = new byte[32];
		assertFalse(Arrays.equals(key.encrypt(part, 0, part.length), key.encrypt(part, 0, part.length)));
	}
}
