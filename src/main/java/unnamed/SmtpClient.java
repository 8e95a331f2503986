package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A plain SMTP client for mails written by hand: HELO, MAIL FROM, RCPT TO, DATA, QUIT.
 */
public class SmtpClient {
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;
	private final boolean log;

	public SmtpClient(String host, int port, boolean log, String charset) throws IOException {
		this.log = log;
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), charset));
		expect(220);
		command("HELO " + java.net.InetAddress.getLocalHost().getHostName(), 250);
	}

	public void setSender(String address) throws IOException {
		command("MAIL FROM:<" + address + ">", 250);
	}

	public void addRecipient(String address) throws IOException {
		command("RCPT TO:<" + address + ">", 250);
	}

	/** Starts the message; its headers and body are written to the returned writer. */
	public PrintWriter openDataWriter() throws IOException {
		command("DATA", 354);
		return out;
	}

	public void finishData() throws IOException {
		command("\r\n.", 250);
	}

	public void close() throws IOException {
		try {
			command("QUIT", 221);
		} finally {
			socket.close();
		}
	}

	private void command(String line, int code) throws IOException {
		if (log) System.out.println("SMTP> " + line);
		out.print(line + "\r\n");
		out.flush();
		expect(code);
	}

	private void expect(int code) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null) throw new IOException("SMTP connection closed");
			if (log) System.out.println("SMTP< " + line);
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(code))) throw new IOException("SMTP: expected " + code + ", got " + line);
	}
}
