package unnamed;

/**
 * Owns transmissions; a transmission asks it to be released when the remote end wants it closed.
 */
public interface NodeService
{
	public void release(Transmission transmission);
}
