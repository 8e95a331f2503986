package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import lorlelin.service.messaging.Message;

/**
 * The device service's copy of its node's tables, read from the node message that the server's
 * MessageMaker builds (10003), and the journal of changes made to them.
 */
public class DeviceTablesTest
{
	static Message nodeMessage(String nodeName, int deviceId)
	{
		Message m = MessageFactory.createResponseMessage(10003L);
		m.addParameterInt(10);
		m.addParameterBoolean(true);
		nodes(m, nodeName);
		devices(m, deviceId);
		grants(m, deviceId);
		// users: 14 columns
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 77, 78 });
		m.addParameterStringArray(new String[] { "OWNER", "GUEST" });
		for (int i = 0; i < 3; i++) m.addParameterIntArray(new int[] { 1, 1 });
		m.addParameterStringArray(new String[] { "Ann", "Bob" });
		m.addParameterStringArray(new String[] { "Lee", "Roe" });
		m.addParameterStringArray(new String[] { "ann@example.org", "bob@example.org" });
		m.addParameterStringArray(new String[] { "", "" });
		for (int i = 0; i < 3; i++) m.addParameterIntArray(new int[] { 0, 0 });
		m.addParameterStringArray(new String[] { "", "" });
		m.addParameterIntArray(new int[] { 64, 64 });
		return m;
	}

	/** The table of the node 300 of user 77. */
	static void nodes(Message m, String nodeName)
	{
		// id, version, name, description, owner, connection id, auth code, flags
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 300 });
		m.addParameterIntArray(new int[] { 4 });
		m.addParameterStringArray(new String[] { nodeName });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 77 });
		m.addParameterIntArray(new int[] { 5 });
		m.addParameterIntArray(new int[] { 6 });
		m.addParameterIntArray(new int[] { 0 });
	}

	/** The table of the folder share Photos on node 300, once a device id (one path, so one lookup key). */
	static void devices(Message m, int... deviceIds)
	{
		// id, type, node id, name, description, flags, properties
		m.addParameterBoolean(true);
		m.addParameterIntArray(deviceIds);
		m.addParameterIntArray(IntStream.of(deviceIds).map(id -> 14).toArray());
		m.addParameterIntArray(IntStream.of(deviceIds).map(id -> 300).toArray());
		m.addParameterStringArray(IntStream.of(deviceIds).mapToObj(id -> "Photos").toArray(String[]::new));
		m.addParameterStringArray(IntStream.of(deviceIds).mapToObj(id -> "").toArray(String[]::new));
		m.addParameterIntArray(IntStream.of(deviceIds).map(id -> 1).toArray());
		m.addParameterStringArray(IntStream.of(deviceIds).mapToObj(id -> "<location>/shares/internal</location>").toArray(String[]::new));
	}

	/** User 78's grant on the device (status 2) with its permission 80. */
	static void grants(Message m, int deviceId)
	{
		// grants: id, user, device, xml, status
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 50 });
		m.addParameterIntArray(new int[] { 78 });
		m.addParameterIntArray(new int[] { deviceId });
		m.addParameterStringArray(new String[] { "" });
		m.addParameterIntArray(new int[] { 2 });
		// permissions: id, grant, code
		m.addParameterBoolean(true);
		m.addParameterIntArray(new int[] { 60 });
		m.addParameterIntArray(new int[] { 50 });
		m.addParameterIntArray(new int[] { 80 });
	}

	@Test
	void nodeMessageFillsTheTablesAndAMessageWithoutTablesIsRefused()
	{
		DeviceManager.setNodeId(300);
		DeviceManager manager = new DeviceManager();
		manager.processNodeMessage(nodeMessage("Den", 900));

		GroupNode node = manager.findCurrentNode();
		assertEquals("Den", node.getName());
		assertEquals("OWNER", node.getOwner().getLoginName());
		assertEquals(4, manager.getCurrentValue());
		ShareItem photos = (ShareItem) manager.getDevices().findById(900);
		assertSame(node, photos.getParent());
		assertEquals("/shares/internal", photos.getLocation());
		Attribute grant = manager.getLinks().findGrant(manager.getUsers().getUser(78), photos);
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, 80));

		Message unchanged = MessageFactory.createResponseMessage(10003L);
		unchanged.addParameterInt(10);
		unchanged.addParameterBoolean(false);
		assertFalse(DeviceManager.validateMessage(unchanged));
		manager.processNodeMessage(unchanged);
		assertEquals("Den", manager.findCurrentNode().getName());
	}

	@Test
	void rowsThatTheNextSnapshotLacksAreDropped()
	{
		DeviceManager.setNodeId(300);
		DeviceManager manager = new DeviceManager();
		manager.processNodeMessage(nodeMessage("Den", 900));
		manager.processNodeMessage(nodeMessage("Study", 901));

		assertEquals("Study", manager.findCurrentNode().getName());
		assertNull(manager.getDevices().findById(900));
		assertNotNull(manager.getDevices().findById(901));
		assertEquals(1, manager.getLinks().list().size());
	}

	@Test
	void aFolderSharedOnTheNodeCarriesItsOwnersGrant()
	{
		DeviceManager.setNodeId(300);
		DeviceManager manager = new DeviceManager();
		manager.processNodeMessage(nodeMessage("Den", 900));
		GroupNode node = manager.findCurrentNode();
		ShareItem share = TreeNode2.findOrCreateShare(manager, node, "/shares/new");

		// the servers list a user's own items by this right: without it the owner's next tables lack the share
		Attribute grant = manager.getLinks().findGrant(node.getOwner(), share);
		assertNotNull(grant, "the owner's grant");
		assertNotNull(manager.getBindings().findPermissionByGrant(grant, 0), "with the owner right");
	}

	@Test
	void renamingANodeJournalsAnUpdateInTheServersFormat()
	{
		DeviceManager.setNodeId(300);
		DeviceManager manager = new DeviceManager();
		manager.processNodeMessage(nodeMessage("Den", 900));
		manager.findCurrentNode().setName("Office");

		Message m = manager.getJournal().getMessage();
		assertEquals(3, m.getParameterByte(2));
		assertEquals(1, m.getParameterByte(3));
		assertEquals(300, m.getParameterInt(4));
		assertArrayEquals(new byte[] { 0 }, m.getParameterByteArray(5));
		assertEquals("Office", m.getParameterString(6));
		assertEquals("Office", manager.findCurrentNode().getName());
	}
}
