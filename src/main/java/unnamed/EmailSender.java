package unnamed;

/**
 * Sends one mail of the message delivery on its own thread through MailSender.
 */
public class EmailSender implements Runnable {
	private final String to, from, fromFirstName, fromLastName, subject, body, subscriptionCode;

	public EmailSender(String to, String from, String fromFirstName, String fromLastName, String subject, String body, String subscriptionCode) {
		this.to = to;
		this.from = from;
		this.fromFirstName = fromFirstName;
		this.fromLastName = fromLastName;
		this.subject = subject;
		this.body = body;
		this.subscriptionCode = subscriptionCode;
	}

	public void startSending() {
		new Thread(this, "EmailSender " + to).start();
	}

	public void run() {
		MailSender.sendEmail(to, from, MailSender.combineName(fromFirstName, fromLastName), subject, body, "en_US");
	}
}
