/*
 * Fetches a binary list of serve nodes by POSTing URL-encoded credentials to a servlet under the
 * given host URL, then decodes it into ServeNode objects. Nodes named "Virtual Group Node" are
 * skipped, a report is printed, and the list is returned; loadNodes returns null when no response
 * arrives or decoding fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class NodeReportLoader {

	public static Vector loadNodes(String hostUrl) {
		String username = Authentication.getUsername();
		String password = Authentication.getPassword();

		Vector serveNodes = new Vector(10, 10);

		String u_user = TextUtils.urlEncode(username);
		String u_pass = TextUtils.urlEncode(password);

		// The servlet path is appended directly, so hostUrl needs its trailing slash.
		byte[] buffer = UrlFetcher
				.fetchBytesWithPost(hostUrl
						+ "servlet/lorlelin.webTop.server.registration.ServeNodeDataArray", "username="
						+ u_user + "&password=" + u_pass);

		if (buffer == null) {
			return null;
		} // no response

		System.out.println("Data Length: "
				+ (buffer == null ? -1 : buffer.length));

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);

		try {
			// Expected layout is an int count, then per node an int id, UTF name, UTF label and
			// int flags; a short buffer throws EOFException.
			int countNodes = dis.readInt();
			System.out.println("Read node data for " + countNodes + " nodes.");

			for (int i = 0; i < countNodes; i++) {
				ServeNode sn = new ServeNode();
				sn.setNodeId(dis.readInt());
				sn.setName(dis.readUTF());
				sn.setLabel(dis.readUTF());
				sn.setFlags(dis.readInt());

				if (!sn.name.equals("Virtual Group Node")) {
					serveNodes.addElement(sn);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any read error discards the nodes read so far, so callers get null rather than a
			// truncated list.
			serveNodes = null;
		}

		// make a report
		printReport(serveNodes);

		return serveNodes;
	}

	private static void printReport(Vector serveNodes) {

		if (serveNodes == null) {
			System.out.println("Node Report: NULL result");
			return;
		}

		System.out.println("Node Report:");

		// Numbering starts at 0.
		for (int i = 0; i < serveNodes.size(); i++) {
			ServeNode sn = (ServeNode) serveNodes.elementAt(i);

			System.out.println("" + i + ". " + sn.describe());
		}
	}

}
