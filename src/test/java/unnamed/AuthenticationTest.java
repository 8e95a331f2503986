package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Signing in with a user name and password against the authentication servlet.
 */
public class AuthenticationTest
{
	@Test
	void rightPasswordSignsInAndAWrongOneIsRefused() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/servlet/lorlelin.webTop.server.registration.Authenticate", ex -> {
			String query = ex.getRequestURI().getQuery();
			boolean ok = query.contains("username=ann") && query.contains("password=s3cret");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeLong(ok ? 4711 : -1);
			out.writeUTF("A1");
			out.writeBoolean(true);
			out.writeUTF("A1");
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		server.start();
		try
		{
			Authentication.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");

			assertTrue(Authentication.authenticateWithServer("ann", "s3cret"));
			assertEquals(4711, Authentication.getUserId());
			assertEquals(Authentication.STATUS_OK, Authentication.getStatus());

			assertFalse(Authentication.authenticateWithServer("ann", "guess"));
			assertFalse(Authentication.isAuthenticated());
			assertEquals(Authentication.STATUS_DENIED, Authentication.getStatus());
		}
		finally
		{
			server.stop(0);
		}
	}
}
