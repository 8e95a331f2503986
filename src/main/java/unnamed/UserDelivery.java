package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Rows of UserDelivery: what was delivered to a user for a message grant (type such as
 * CAMERA_SHARE), its status (1 active, 2 terminated, 0 done, 3 declined) and when. The caller's
 * connection is used and committed by the caller.
 */
public class UserDelivery {

	public static void insertDeliveryOn(String type, int userItemId, int messageGrantId, int status, Connection con) throws SQLException {
		PreparedStatement ps = con.prepareStatement("insert into UserDelivery (type, userItemID, messageGrantID, status, deliveryDate) values (?, ?, ?, ?, ?)");
		try {
			ps.setString(1, type);
			ps.setInt(2, userItemId);
			ps.setInt(3, messageGrantId);
			ps.setInt(4, status);
			ps.setString(5, TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public static void updateDeliveryStatus(int userDeliveryId, int userItemId, int messageGrantId, int status, Connection con) throws SQLException {
		PreparedStatement ps = con.prepareStatement("update UserDelivery set status=? where userDeliveryID=? and userItemID=? and messageGrantID=?");
		try {
			ps.setInt(1, status);
			ps.setInt(2, userDeliveryId);
			ps.setInt(3, userItemId);
			ps.setInt(4, messageGrantId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
