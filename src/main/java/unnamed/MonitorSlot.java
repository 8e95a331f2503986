package unnamed;

import lorlelin.service.messaging.Message;

/**
 * One packet of a monitor's broadcast, as JobFactory encodes it: the receivers (list) and senders
 * (other list), the sequence number, the service with its message and expected response, the
 * packet's index among total packets, the destination count and the start time.
 */
public class MonitorSlot {

	/** The monitored service: its id, the message sent and the response, if one is expected. */
	public static class Service {
		private final long serviceId;
		private final Message message;
		private final Message response;

		public Service(long serviceId, Message message, Message response) {
			this.serviceId = serviceId;
			this.message = message;
			this.response = response;
		}

		public long getServiceId() { return serviceId; }

		public Message getMessage() { return message; }

		public Message getResponse() { return response; }
	}

	private final LongVector list;
	private final LongVector otherList;
	private final long sequence;
	private final Service service;
	private final int total;
	private final int index;
	private final int count;
	private final long timestamp;

	public MonitorSlot(LongVector list, LongVector otherList, long sequence, Service service, int total, int index,
			int count, long timestamp) {
		this.list = list;
		this.otherList = otherList;
		this.sequence = sequence;
		this.service = service;
		this.total = total;
		this.index = index;
		this.count = count;
		this.timestamp = timestamp;
	}

	public LongVector getList() { return list; }

	public LongVector getOtherList() { return otherList; }

	public long getSequence() { return sequence; }

	public Service getService() { return service; }

	public int getTotal() { return total; }

	public int getIndex() { return index; }

	public int getCount() { return count; }

	public long getTimestamp() { return timestamp; }
}
