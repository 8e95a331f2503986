package unnamed;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the web tier's servlets in Jetty at the paths that the pages and clients call
 * (/servlet/...), the site's root page (the clients' network check fetches it), and the daily
 * message delivery when the setting message.delivery is true.
 * Usage: WebServer [port] [host]; port 0 takes a free one.
 */
public class WebServer {
	private static final String PAGE = "/servlet/lorlelin.webTop.server.webPage.servlet.";
	private static final String REGISTRATION = "/servlet/lorlelin.webTop.server.registration.";
	private static final String[][] SERVLETS = {
		{"LoginServlet", PAGE + "Login"},
		{"SignupServlet2", PAGE + "Signup"},
		{"SignupServlet", PAGE + "SignupPage2"},
		{"AccountChecker", PAGE + "ForgotPassword"},
		{"Element5EntryServlet", PAGE + "Element5Entry"},
		{"AdminLoginServlet", PAGE + "AdminLogin"},
		{"UserInfoServlet", "/servlet/lorlelin.webTop.server.backend.UserInfo"},
		{"AuthenticateServlet", REGISTRATION + "Authenticate"},
		{"CreateUserItemServlet", REGISTRATION + "CreateUserItem"},
		{"ServeNodeDataArrayServlet", REGISTRATION + "ServeNodeDataArray"},
		{"AddNodeServlet", REGISTRATION + "AddNode"},
		{"RegisterNodeServlet", REGISTRATION + "RegisterNode"},
		{"SendAppletInfoServlet", "/servlet/lorlelin.webTop.server.webPage.applet.SendAppletInfoServlet"},
		{"VersionInfoServlet", "/servlet/lorlelin.webTop.server.VersionInfo2"},
		{"ReporterServlet", "/servlet/lorlelin.webTop.server.reporting.ReporterServlet"},
	};

	private final Server server;

	public WebServer(String host, int port) {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		java.util.Map holders = new java.util.HashMap();
		for (int i = 0; i < SERVLETS.length; i++) {
			ServletHolder holder = (ServletHolder) holders.get(SERVLETS[i][0]);
			if (holder == null) {
				holder = context.addServlet("unnamed." + SERVLETS[i][0], "/servlet/" + SERVLETS[i][0]);
				holders.put(SERVLETS[i][0], holder);
			}
			context.getServletHandler().addServletWithMapping(holder, SERVLETS[i][1]);
		}
		context.setBaseResource(org.eclipse.jetty.util.resource.Resource.newClassPathResource("/site"));
		context.addServlet(org.eclipse.jetty.servlet.DefaultServlet.class, "/");
		server.setHandler(context);
	}

	public int start() throws Exception {
		server.start();
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		WebServer web = new WebServer(host, port);
		System.out.println("Web tier on http://" + host + ":" + web.start() + "/servlet/");
		if ("true".equals(ServletProperties.getSetting("message.delivery", "false"))) {
			MessageDeliveryManager.startDeliveryThread();
		}
		web.server.join();
	}
}
