package unnamed;

/**
 * The node service of this client: a released transmission is closed and handed to the
 * TransmissionCloser, which asks the remote end to close it too and deregisters it here.
 */
public class DefaultNodeService implements NodeService
{
	public void release(Transmission transmission)
	{
		transmission.close();
		TransmissionCloser.start();
		TransmissionCloser closer = TransmissionCloser.getInstance();
		if (closer != null)
		{
			closer.addTransmission(transmission);
			closer.wake();
		}
	}

	/** Called once the transmission's close is complete. */
	public void unregister(Transmission transmission)
	{
		if (!transmission.isClosed())
			transmission.close();
	}
}
