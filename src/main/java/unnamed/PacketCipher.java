package unnamed;

/**
 * The cipher that InstructionReaders wraps the parts of a packet with when encryption is on.
 */
public interface PacketCipher {

	/** Encrypts length bytes of data from offset and returns the encrypted bytes. */
	public byte[] encrypt(byte[] data, int offset, int length) throws Exception;
}
