package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** The servlets in Jetty on a free loopback port, with their mail going to GreenMail. */
class WebJobsTest {
	private static final String PAGE = "/servlet/lorlelin.webTop.server.webPage.servlet.";
	private static WebServer web;
	private static String base;
	private static GreenMail mail;

	@BeforeAll
	static void start() throws Exception {
		int smtpPort;
		try (ServerSocket s = new ServerSocket(0)) {
			smtpPort = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		mail.start();
		System.setProperty("smtp.server", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		WebTestSupport.startDatabase();
		web = new WebServer("127.0.0.1", 0);
		base = "http://127.0.0.1:" + web.start();
		System.setProperty("server.url", base + "/");
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
		mail.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	void signInWithRightAndWrongPassword() throws Exception {
		int id = WebTestSupport.createUser("web", "pass99", "web@example.test", 2, System.currentTimeMillis());
		String name = WebTestSupport.username("web", id);
		HttpURLConnection wrong = get(PAGE + "Login?username=" + name + "&password=nope");
		assertEquals(302, wrong.getResponseCode());
		assertTrue(wrong.getHeaderField("Location").contains("support/myAccountLogin.jsp?errors=8"), wrong.getHeaderField("Location"));

		HttpURLConnection right = get(PAGE + "Login?username=" + name.toLowerCase() + "&password=pass99");
		assertEquals(302, right.getResponseCode());
		assertTrue(right.getHeaderField("Location").endsWith("/myAccount/myAccount.do"), right.getHeaderField("Location"));

		// signed in, the purchase redirect builds the cart address for this user
		HttpURLConnection buy = get(PAGE + "Element5Entry");
		String cart = buy.getHeaderField("Location");
		assertTrue(cart.startsWith(Element5EntryServlet.ELEMENT5_CART_URL + "?productid=300174801&"), cart);
		assertTrue(cart.endsWith(PropertyFile.toHex(PropertyFile.encryptInt(id))), cart);
		get(PAGE + "Login?username=" + name + "&password=nope"); // signs the session out again
	}

	@Test
	void invitationByEmailIsMailedWithItsSubjectAndText() throws Exception {
		int inviter = WebTestSupport.createUser("inviter", "pw1234", "sam@vendor.example", 64, System.currentTimeMillis());
		DeviceManager.setUserId(inviter);
		DeviceManager client = DeviceManager.getUserInstance();
		client.getUsers().ensureUser(inviter);
		RecipientList invitation = new RecipientList(client, null);
		invitation.parseRecipients("fred@example.test");
		invitation.resolveAddresses("Sam shares a folder", "Hello Fred, open " + MailSender.INVITATION_LINK_PLACEHOLDER);
		client.getJournal().appendDeleteAll(); // the journal's end, as its commit sends it
		int before = mail.getReceivedMessages().length;
		assertTrue(TransactionProcessor.getInstance().processTransaction(client.getJournal().getMessage(), 2, inviter).getParameterBoolean(0));
		assertTrue(mail.waitForIncomingEmail(10000, before + 1));
		MimeMessage m = mail.getReceivedMessages()[before];
		assertEquals("fred@example.test", m.getAllRecipients()[0].toString());
		assertEquals("sam@vendor.example", m.getFrom()[0].toString().replaceAll(".*<|>", ""));
		assertEquals("Sam shares a folder", m.getSubject());
		assertTrue(String.valueOf(m.getContent()).contains("Hello Fred, open " + base + "/get/invitationTry.do?p1="), String.valueOf(m.getContent()));
	}

	/** A share removed in the journal that also invites someone by e-mail is removed too. */
	@Test
	void shareRemovedAfterAnInvitationIsRemoved() throws Exception {
		int inviter = WebTestSupport.createUser("remover", "pw1234", "kim@vendor.example", 64, System.currentTimeMillis());
		int share = inviter + 1;
		WebTestSupport.sql("insert into deviceitem (deviceitemid, devicetype, nodeid, name, flags) values (?, 11, -1, 'Old', 0)", share);
		TransactionRequest journal = new TransactionRequest();
		journal.appendInsert2(TransactionProcessor.USER_ITEM_TABLE, -20); // as UserList.inviteUser writes it
		journal.appendString("jo@example.test");
		journal.appendString("Jo");
		journal.appendString("");
		journal.appendString("");
		journal.appendInt(inviter);
		journal.appendInt(-2);
		journal.appendString("Jo");
		journal.appendString("Hello Jo");
		journal.appendDelete(TransactionProcessor.DEVICE_ITEM_TABLE, share);
		journal.appendDeleteAll();
		int before = mail.getReceivedMessages().length;
		TransactionProcessor.getInstance().processTransaction(journal.getMessage(), 2, inviter);
		mail.waitForIncomingEmail(10000, before + 1); // the invitation, before other tests count mails
		assertEquals(0, DbQuery.queryIntByInt("select count(*) from deviceitem where deviceitemid=?", share, -1));
	}

	@Test
	void signUpPageShowsTheForm() throws Exception {
		HttpURLConnection c = get(PAGE + "Signup?REFERRAL=" + enc("<b>"));
		assertEquals(200, c.getResponseCode());
		String page = body(c);
		assertTrue(page.contains("onload=\"document.forms[0].username.focus();\""), page);
		assertTrue(page.contains("name=\"REFERRAL\" value=\"&lt;b&gt;\""), page);
		assertFalse(page.contains("id=\"message1\""), page);
	}

	private static HttpURLConnection post(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(enc(fields[i + 1]));
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		c.getResponseCode();
		return c;
	}

	@Test
	void signUpMakesTheAccountOrShowsTheErrors() throws Exception {
		String name = "newbie" + System.nanoTime() % 100000000, email = name + "@example.test";
		HttpURLConnection bad = post(PAGE + "Signup", "username", name, "password", "heron7pass", "confirm", "heron7pass",
				"first", "Ann", "last", "Lee", "email", "no at sign", "confirm_email", "no at sign");
		String page = body(bad);
		assertTrue(page.contains("id=\"message32768\""), page);
		assertFalse(UserItemQueries.isUsernameTaken(name.toUpperCase()));

		HttpURLConnection good = post(PAGE + "Signup", "username", name, "password", "heron7pass", "confirm", "heron7pass",
				"first", "Ann", "last", "Lee", "email", email, "confirm_email", email);
		assertEquals(302, good.getResponseCode());
		assertTrue(UserItemQueries.isUsernameTaken(name.toUpperCase()));
		String second = body(get(new URL(good.getHeaderField("Location")).getFile()));
		assertTrue(second.contains("Welcome, " + name.toUpperCase() + "."), second);
		assertTrue(body(post(PAGE + "SignupPage2", "occupation", "Pilot")).contains("name=\"occupation\" value=\"Pilot\""));

		String taken = body(post(PAGE + "Signup", "username", name, "password", "heron7pass", "confirm", "heron7pass",
				"first", "Ann", "last", "Lee", "email", "x" + email, "confirm_email", "x" + email));
		assertTrue(taken.contains("id=\"message2\""), taken);
		get(PAGE + "Login?username=" + name + "&password=nope"); // signs the session out again
	}

	@Test
	void forgottenPasswordIsMailedUntilTheLimit() throws Exception {
		int id = WebTestSupport.createUser("forgot", "mypw12", "forgot@example.test", 2, System.currentTimeMillis());
		String name = WebTestSupport.username("forgot", id);
		int before = mail.getReceivedMessages().length;
		HttpURLConnection first = get(PAGE + "ForgotPassword?username=" + name);
		assertEquals("/get/forgotPassword.jsp?found=1", new URL(first.getHeaderField("Location")).getFile());
		assertTrue(mail.waitForIncomingEmail(10000, before + 1));
		MimeMessage m = mail.getReceivedMessages()[before];
		assertEquals("forgot@example.test", m.getAllRecipients()[0].toString());
		assertTrue(String.valueOf(m.getContent()).contains(" is mypw12."), String.valueOf(m.getContent()));

		// a click on a link of the mail is recorded on its message history row
		long history = DbQuery.queryLongByInt("select max(messagehistoryid) from messagehistory where useritemid=?", id, 0);
		get(PAGE + "Element5Entry?MURLID=3&HMHID=" + PropertyFile.toHex(PropertyFile.encryptLong(history)));
		assertEquals(3, DbQuery.queryIntByLong("select marketingurlid from messagehistory where messagehistoryid=?", history, -1));

		for (int i = 0; i < 5; i++) get(PAGE + "ForgotPassword?username=" + name);
		HttpURLConnection limited = get(PAGE + "ForgotPassword?username=" + name);
		assertEquals("/get/forgotPassword.jsp?errors=16", new URL(limited.getHeaderField("Location")).getFile());
		assertEquals("/get/forgotPassword.jsp?errors=4", new URL(get(PAGE + "ForgotPassword?username=NOBODY_AT_ALL").getHeaderField("Location")).getFile());
	}
}
