package unnamed;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JCE provider that the connection code asks for by name ("CryptixCrypto"): its ciphers
 * (Blowfish, DES, TripleDES/DESede, Rijndael, with "PKCS#5" padding) are handed on to the ones
 * of the JDK.
 */
public class CryptoProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public CryptoProvider() {
		super(EncryptionHelper.PROVIDER_NAME, "1.0", "Ciphers of the JDK under the names the connection code uses");
		String[][] names = { { "Blowfish", "Blowfish" }, { "DES", "DES" }, { "DESede", "DESede" },
				{ "TripleDES", "DESede" }, { "Rijndael", "AES" } };
		for (int i = 0; i < names.length; i++) {
			put("Cipher." + names[i][0], "unnamed.CryptoProvider$" + names[i][1].replace("DESede", "TripleDes"));
		}
	}

	/** A cipher that passes every call to the JDK's cipher of the same algorithm. */
	public static class Delegate extends CipherSpi {
		private final String algorithm;
		private String mode = "ECB";
		private String padding = "PKCS5Padding";
		private Cipher cipher;

		protected Delegate(String algorithm) {
			this.algorithm = algorithm;
		}

		protected void engineSetMode(String m) {
			mode = m;
		}

		protected void engineSetPadding(String p) throws NoSuchPaddingException {
			padding = p.equalsIgnoreCase("PKCS#5") || p.equalsIgnoreCase("PKCS5") ? "PKCS5Padding" : p;
		}

		private Cipher cipher() {
			try {
				if (cipher == null) cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
				return cipher;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private Key key(Key k) {
			return new SecretKeySpec(k.getEncoded(), algorithm);
		}

		protected int engineGetBlockSize() { return cipher().getBlockSize(); }
		protected int engineGetOutputSize(int len) { return cipher().getOutputSize(len); }
		protected byte[] engineGetIV() { return cipher().getIV(); }
		protected AlgorithmParameters engineGetParameters() { return cipher().getParameters(); }

		protected void engineInit(int op, Key k, SecureRandom r) throws java.security.InvalidKeyException {
			cipher().init(op, key(k), r);
		}

		protected void engineInit(int op, Key k, AlgorithmParameterSpec p, SecureRandom r)
				throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
			cipher().init(op, key(k), p, r);
		}

		protected void engineInit(int op, Key k, AlgorithmParameters p, SecureRandom r)
				throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
			cipher().init(op, key(k), p, r);
		}

		protected byte[] engineUpdate(byte[] in, int off, int len) { return cipher().update(in, off, len); }

		protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) throws javax.crypto.ShortBufferException {
			return cipher().update(in, off, len, out, outOff);
		}

		protected byte[] engineDoFinal(byte[] in, int off, int len)
				throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher().doFinal(in, off, len);
		}

		protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff) throws javax.crypto.ShortBufferException,
				javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
			return cipher().doFinal(in, off, len, out, outOff);
		}
	}

	public static class Blowfish extends Delegate { public Blowfish() { super("Blowfish"); } }
	public static class DES extends Delegate { public DES() { super("DES"); } }
	public static class TripleDes extends Delegate { public TripleDes() { super("DESede"); } }
	public static class AES extends Delegate { public AES() { super("AES"); } }
}
