package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Adds a new node (computer) with the given name to the signed-in user's account on the security
 * server. The servlet answers with the new node's id, or 0 or less when it refused.
 */
public class AddNodeRequest
{
	public static final String ADD_NODE_SERVLET = "servlet/lorlelin.webTop.server.registration.AddNode";

	/**
	 * @return the new node's id, or 0 or less when the node could not be added
	 */
	public static int addNodeWithDefaults(String name, String serverUrl)
	{
		byte[] reply = UrlFetcher.fetchBytesWithPost(serverUrl + ADD_NODE_SERVLET, "username=" + TextUtils.urlEncode(Authentication.getUsername())
				+ "&password=" + TextUtils.urlEncode(Authentication.getPassword()) + "&name=" + TextUtils.urlEncode(name));
		if (reply == null || reply.length < 4)
			return -1;
		try
		{
			return new DataInputStream(new ByteArrayInputStream(reply)).readInt();
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
