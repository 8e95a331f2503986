package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Signing in with a user name and password against the web tier's authentication servlet.
 */
public class AuthenticationTest
{
	@Test
	void rightPasswordSignsInAndAWrongOneIsRefused() throws Exception
	{
		WebTestSupport.startDatabase();
		int id = WebTestSupport.createUser("auth", "s3cret", "auth@example.test", 512, System.currentTimeMillis());
		String name = WebTestSupport.username("auth", id).toLowerCase();
		WebServer web = new WebServer("127.0.0.1", 0);
		try
		{
			Authentication.setServerUrl("http://127.0.0.1:" + web.start() + "/");

			assertTrue(Authentication.authenticateWithServer(name, "s3cret"));
			assertEquals(id, Authentication.getUserId());
			assertEquals(Authentication.STATUS_OK, Authentication.getStatus());

			assertFalse(Authentication.authenticateWithServer(name, "guess"));
			assertFalse(Authentication.isAuthenticated());
			assertEquals(Authentication.STATUS_DENIED, Authentication.getStatus());
		}
		finally
		{
			web.stop();
		}
	}
}
