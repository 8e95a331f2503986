package unnamed;

/**
 * The subscriber of a request routed to a device: the caller's service id and the flags of the
 * request, also read as the subscriber id and the device's internal id.
 */
public class DataRequest extends KeyPair
{
	public final long subscriberId;
	public final long internalId;

	public DataRequest(long serviceId, long flags)
	{
		super(serviceId, flags);
		this.subscriberId = serviceId;
		this.internalId = flags;
	}
}
