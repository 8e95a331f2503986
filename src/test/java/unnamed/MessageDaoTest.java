package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Iterator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.resilientefforts.beans.ListBean;

/** Message sets, their grants and the active deliveries through the Hibernate DAOs. */
class MessageDaoTest {

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	private static boolean contains(ListBean list, int id) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof MessageSetBean && ((MessageSetBean) o).getMessageSetId() == id) return true;
			if (o instanceof MessageGrantBean && ((MessageGrantBean) o).getMessageGrantID() == id) return true;
			if (o instanceof MessageGrantFilter && ((MessageGrantFilter) o).getPriority() == id) return true;
		}
		return false;
	}

	@Test
	void messageSetAndItsGrantsAreStoredAndFound() throws Exception {
		MessageSetDAO sets = new MessageSetDAO();
		MessageSetBean set = new MessageSetBean();
		set.setCode("dao-test");
		set.setName("u.status & 2 != 0");
		set.setWeight(2);
		sets.executeInsert(set);
		assertTrue(set.getMessageSetId() > 0);

		MessageSetBean found = (MessageSetBean) sets.getSingle(new MessageSetBean(set.getMessageSetId()));
		assertEquals("dao-test", found.getCode());
		assertTrue(contains((ListBean) sets.getNamedQueryList("allMessageSets", null), set.getMessageSetId()));
		assertTrue(contains((ListBean) sets.getNamedQueryList("messageSetByMessageSetID", set), set.getMessageSetId()));

		MessageGrantDAO grants = new MessageGrantDAO();
		MessageGrantBean grant = new MessageGrantBean();
		grant.setRecipient(found);
		grant.setLevel(123);
		grant.setCount(7);
		grant.setComment("have a look");
		grant.setRank(3);
		grants.executeInsert(grant);
		MessageGrantBean loaded = (MessageGrantBean) grants.getSingle(new MessageGrantBean(grant.getMessageGrantID()));
		assertEquals(7, loaded.getCount());
		assertEquals(set.getMessageSetId(), loaded.getRecipient().getMessageSetId());
		assertTrue(contains((ListBean) grants.getNamedQueryList("childMessageGrants", found), grant.getMessageGrantID()));
		assertFalse(contains((ListBean) grants.getNamedQueryList("childMessageGrants", new MessageSetBean(-1)), grant.getMessageGrantID()));
	}

	@Test
	void releaseMonitorServesTheLatestReleaseFile() throws Exception {
		java.io.File older = java.io.File.createTempFile("release", ".old");
		java.io.File newer = java.io.File.createTempFile("release", ".exe");
		java.nio.file.Files.write(older.toPath(), new byte[] {1});
		java.nio.file.Files.write(newer.toPath(), new byte[] {1, 2, 3});
		String type = "TestClient" + System.nanoTime();
		ReleaseDAO releases = new ReleaseDAO();
		for (java.io.File f : new java.io.File[] {older, newer}) {
			ServerInfo r = new ServerInfo();
			r.setTitle(type);
			r.setLabel(f == older ? "1.0" : "1.1");
			r.setName(f.getPath());
			r.setDate(new java.util.Date(System.currentTimeMillis() - (f == older ? 60000 : 0)));
			releases.executeInsert(r);
		}
		assertArrayEquals(new byte[] {1, 2, 3}, ReleaseMonitor.getBytesOf(type));
		assertEquals(newer.getName(), ReleaseMonitor.getFileNameOf(type));
	}

	/** Deliveries on the item: a camera share in status 1 (first), one in status 2 (first + 1), another kind in status 1 (first + 2). */
	private static void insertDeliveries(int item, int first) throws Exception {
		Connection c = ConnectionManager2.getConnection();
		try {
			UserDelivery.insertDeliveryOn("CAMERA_SHARE", item, first, 1, c);
			UserDelivery.insertDeliveryOn("CAMERA_SHARE", item, first + 1, 2, c);
			UserDelivery.insertDeliveryOn("OTHER", item, first + 2, 1, c);
			c.commit();
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}

	@Test
	void activeDeliveriesAreThoseOfCameraSharesInStatusOne() throws Exception {
		insertDeliveries(42, 900001);
		ListBean active = (ListBean) new MessageGrantDAO2().getNamedQueryList("allActiveDeliveries", null);
		assertTrue(contains(active, 900001));
		assertFalse(contains(active, 900002));
		assertFalse(contains(active, 900003));
	}

	@Test
	void deliveriesAreListedByTheFieldsSetInTheFilter() throws Exception {
		insertDeliveries(43, 900011);
		MessageGrantFilter filter = new MessageGrantFilter();
		filter.setName("CAMERA_SHARE");
		filter.setQuantity(1);
		ListBean listed = (ListBean) new MessageGrantDAO2().getList(filter);
		assertTrue(contains(listed, 900011));
		assertFalse(contains(listed, 900012));
		assertFalse(contains(listed, 900013));
	}
}
