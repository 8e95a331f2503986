package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The grant expiry of the daily message delivery. */
class MessageDeliveryTest {
	private static final long DAY = 24L * 3600 * 1000;

	@BeforeAll
	static void database() throws Exception {
		WebTestSupport.startDatabase();
	}

	private static int count(Connection c, String sql, int id) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		ps.setInt(1, id);
		try (ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** A one-day camera grant to user from a device; returns {deviceId, grantId}. */
	private static int[] grant(Connection c, int owner, int user, long deliveredAt, int days) throws Exception {
		int node = IdGenerator.nextId(c), device = IdGenerator.nextId(c), grantItem = IdGenerator.nextId(c);
		WebTestSupport.sql(c, "insert into node (nodeid, ownerid, name) values (?,?,'PC')", node, owner);
		WebTestSupport.sql(c, "insert into deviceitem (deviceitemid, devicetype, nodeid, name) values (?,12,?,'Camera')", device, node);
		WebTestSupport.sql(c, "insert into grantitem (grantitemid, useritemid, deviceitemid) values (?,?,?)", grantItem, user, device);
		MessageSetBean set = new MessageSetBean();
		set.setCode("camera-share");
		set.setWeight(3);
		new MessageSetDAO().executeInsert(set);
		MessageGrantBean g = new MessageGrantBean();
		g.setRecipient(set);
		g.setLevel(device);
		g.setRank(days);
		new MessageGrantDAO().executeInsert(g);
		PreparedStatement ps = c.prepareStatement("insert into userdelivery (type, useritemid, messagegrantid, status, deliverydate) values ('CAMERA_SHARE', ?, ?, 1, ?)");
		ps.setInt(1, user);
		ps.setInt(2, g.getMessageGrantID());
		ps.setString(3, TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", deliveredAt));
		ps.executeUpdate();
		c.commit();
		return new int[] {device, g.getMessageGrantID()};
	}

	@Test
	void expiredGrantsAreRemovedAndRunningOnesKept() throws Exception {
		long now = System.currentTimeMillis();
		int owner = WebTestSupport.createUser("owner", "pw1234", "o@example.test", 64, now);
		int user = WebTestSupport.createUser("viewer", "pw1234", "v@example.test", 64, now);
		Connection c = ConnectionManager2.getConnection();
		try {
			int[] old = grant(c, owner, user, now - 2 * DAY, 1);
			int[] fresh = grant(c, owner, user, now - DAY / 2, 1);

			MessageDeliveryManager.removeExpiredGrants();

			c.commit();
			assertEquals(0, count(c, "select count(*) from grantitem where deviceitemid=?", old[0]));
			assertEquals(1, count(c, "select count(*) from grantitem where deviceitemid=?", fresh[0]));
			assertEquals(0, count(c, "select count(*) from userdelivery where status=1 and messagegrantid=?", old[1]));
			assertEquals(1, count(c, "select count(*) from userdelivery where type='TERMINATE_CAMERA_SHARE' and messagegrantid=?", old[1]));
			assertEquals(1, count(c, "select count(*) from userdelivery where status=1 and messagegrantid=?", fresh[1]));
		} finally {
			ConnectionManager2.releaseConnection(c);
		}
	}
}
