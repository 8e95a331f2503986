package unnamed;

/**
 * Receives what arrives on a LabClient: each instruction of a relayed packet, and the can's
 * notices (level -12 online, -13 joined, -14 left, 1 disconnected) with the connection id, group
 * id and can id they are about.
 */
public interface RemoteServiceHandler
{
	/** True when the instruction only confirms delivery; it is then not executed. */
	public boolean isConfirmation(DataPacket3 packet);

	public boolean executeInstruction(DataPacket3 packet);

	public void onEvent(int level, int connectionId, int groupId, int canId);
}
