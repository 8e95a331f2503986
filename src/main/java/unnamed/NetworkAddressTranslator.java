package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JOptionPane;

/**
 * The device service's check that connections through its address translation still work: a
 * NatServer listens on the port of the setting lorlelin.nat.port (system property), and the
 * translator connects to it on this machine, sends the greeting byte and then test bytes, which
 * the server relays back doubled. isTranslating tells whether the last check passed and
 * hasCommunicated whether a check has finished.
 */
public class NetworkAddressTranslator implements Runnable
{
	/** First byte of a relay connection. */
	public static final int greetingByte = 17;
	/** First byte of a signal connection. */
	public static final int replyByte = 23;

	private static final int SO_TIMEOUT_MS = 10000;
	private static final int CHECK_PERIOD_MS = 60000;

	private static NatServer server = null;
	private static NetworkAddressTranslator translator = null;
	private static volatile boolean communicated = false;
	private static volatile boolean translating = false;

	private volatile boolean running = true;

	public static int getPort()
	{
		return Integer.getInteger("lorlelin.nat.port", 1649).intValue();
	}

	public static synchronized void startServer()
	{
		if (server != null)
			return;
		server = new NatServer(getPort(), SO_TIMEOUT_MS);
		server.openServerSocket();
		server.startThread(true);
	}

	public static synchronized void startTranslator()
	{
		if (translator != null)
			return;
		translator = new NetworkAddressTranslator();
		Thread t = new Thread(translator, "NetworkAddressTranslator: translator");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stopTranslator()
	{
		if (translator != null)
			translator.running = false;
		translator = null;
		if (server != null)
		{
			server.stopWithTimeout(2000);
			server.closeServerSocket();
		}
		server = null;
	}

	public static boolean hasCommunicated()
	{
		return communicated;
	}

	public static boolean isTranslating()
	{
		return translating;
	}

	public static void showDriverErrorMessage()
	{
		JOptionPane.showMessageDialog(null,
			"The network address translation of this computer is not working.\n"
				+ "Restart the computer; if the problem stays, reinstall the program.",
			"Network", JOptionPane.WARNING_MESSAGE);
	}

	/** One relay check: true when every test byte comes back doubled. */
	private static boolean check(String host, int port)
	{
		Socket socket = null;
		try
		{
			socket = NatSocketCreator.createSocket(host, port, SO_TIMEOUT_MS);
			socket.setSoTimeout(SO_TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			out.write(greetingByte);
			for (int b = 1; b <= 100; b += 33)
			{
				out.write(b);
				out.flush();
				if (in.read() != ((2 * b) & 0xFF))
					return false;
			}
			return true;
		}
		catch (Exception e)
		{
			System.out.println("NetworkAddressTranslator check failed: " + e);
			return false;
		}
		finally
		{
			try
			{
				if (socket != null)
					socket.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public void run()
	{
		while (running)
		{
			translating = check("127.0.0.1", getPort());
			communicated = true;
			for (int waited = 0; running && waited < CHECK_PERIOD_MS; waited += 500)
				ThreadUtil.sleep(500);
		}
	}
}
