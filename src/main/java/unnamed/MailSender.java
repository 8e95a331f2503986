/*
 * Queues invitation items and sends them from a background thread, and offers static helpers for
 * locale-aware mail. enqueue adds to a synchronized first-in first-out queue. startSending or
 * flush starts a thread whose run() takes the items one at a time and passes each to sendTask,
 * which calls sendEmail. sendEmail builds a JavaMail message whose charsets come from the locale
 * helpers and whose subject goes through encodeMimeHeader. sendRawEmail instead writes a multipart
 * message with a zip attachment directly over an SmtpClient.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 *  Sends the invitation emails to the invited users.
 **/
public class MailSender
        implements Runnable {

    private static Log log =
            LogFactory.getLog(MailSender.class);

    public final static String HEADER_FROM = "From";
    public final static String HEADER_SUBJECT = "Subject";
    public final static String LINK_TITLE_KEY = "LinkTitle";

    public static final String INVITATION_LINK_PLACEHOLDER =
            "____INVITATION_LINK";

    public static final String FIRST_NAME_PLACEHOLDER =
            "____FIRST_NAME";

    public static final String LAST_NAME_PLACEHOLDER =
            "____LAST_NAME";

    /**
     * Separates the parts written by sendRawEmail; it is named in CONTENT_TYPE_MULTIPART and
     * written before each part.
     */
    public static final String MIME_BOUNDARY =
            "DataSeparatorString";

    public static final String CONTENT_TYPE_HTML =
            "Content-Type: text/html;";

    public static final String CONTENT_TYPE_TEXT =
            "Content-Type: text/plain;";

    public static final String CONTENT_TYPE_ZIP =
            "Content-Type: application/zip;";

    public static final String CONTENT_TYPE_MULTIPART =
            "Content-Type: multipart/mixed; boundary=\"" + MIME_BOUNDARY + "\"";

    public static final String SUBJECT_PREFIX =
            "Subject: ";

    public static final String FROM_PREFIX =
            "From: ";

    public static final String TO_PREFIX =
            "To: ";

    public static final String TRANSFER_ENCODING_BASE64_HEADER =
            "Content-Transfer-Encoding: base64";

    public static final String TRANSFER_ENCODING_7BIT_HEADER =
            "Content-Transfer-Encoding: 7bit";

    /**
     * Target of redirectToLogin; it starts with a slash, so the redirect stays on the same server.
     */
    public static final String LOGIN_PAGE_PATH =
            "/support/shareSpaceWeb/shareSpaceWebLogin.jsp";

    public final static String PARAM_FIRST = "p1";
    public final static String PARAM_SECOND = "p2";
    public final static String PARAM_THIRD = "p3";

    /**
     * The lower-case names label messages, and the others are Java charset names used to turn text
     * into bytes; the two ForLocale methods pick one of each.
     */
    public static final String UTF8_LOWER_CHARSET = "utf-8";
    public static final String UTF8_CHARSET = "UTF-8";
    public static final String GB18030_CHARSET = "gb18030";
    public static final String EUC_CN_CHARSET = "EUC_CN";
    public static final String BIG5_LOWER_CHARSET = "big5";
    public static final String BIG5_CHARSET = "Big5";

    /**
     * Read once when the class loads; it is the SMTP host for createSession and sendRawEmail and
     * the X-Mailer value in sendEmail.
     */
    public static String mailHost =  ServletProperties.getSmtpServer();
    public static int smtpPort = 25;

    public final static String SMTP_HOST_PROPERTY =
            "mail.smtp.host";

    public final static String SMTP_PORT_PROPERTY =
            "mail.smtp.port";

    public final static String ENCODE_EOL_STRICT_PROPERTY =
        "mail.mime.encodeeol.strict";

    /**
     * Used as the From address by sendEmail when the given sender is outside both checked domains.
     */
    public final static String INVITE_SENDER_ADDRESS =
            "invite@sharespace.example";

    public final static String NO_REPLY_ADDRESS =
            "no-reply@sharespace.example";

    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    public static final String TEXT_HTML_TYPE = "text/html;";

    public static final String TEXT_PLAIN_TYPE = "text/plain;";

    public static final String CONTENT_TRANSFER_ENCODING_HEADER = "Content-Transfer-Encoding";

    public static final String BASE64_ENCODING = "base64";

    public static final String BIT7_ENCODING = "7bit";

    /**
     * Queue of InvitationItem objects, touched only inside synchronized methods.
     */
    private Vector pendingTasks = new Vector();

    public static String currentTimestamp () {
        return System.currentTimeMillis () + "";
    }

    public synchronized void enqueue (InvitationItem item) {
        pendingTasks.add (item);
    }

    /**
     * Removes and returns the oldest item, or null when empty, so items go out in queue order.
     * Because it is synchronized, each item goes to only one caller.
     */
    public synchronized InvitationItem dequeue () {
        if (pendingTasks.size () == 0)
            return null;
        InvitationItem item = (InvitationItem) pendingTasks.elementAt (0);
        pendingTasks.remove (0);
        return item;
    }

    public synchronized boolean hasPending () {
        return pendingTasks.size () > 0;
    }

    /**
     * Returns without a thread when nothing is queued. Otherwise each call starts a new thread,
     * and several threads can drain the same queue together.
     */
    public void startSending () {
        if (!hasPending ())
            return;
        Thread t = new Thread (this);
        t.start ();
    }

    /** Run method of the MailSender thread. If there is more entries, sends remaining
     *  emails.
     */
    public void run () {
        // Ends as soon as dequeue returns null; items queued after that wait for the next
        // startSending.
        while (true) {
            InvitationItem item = dequeue ();
            if (item == null)
                return;
            // sendEmail catches exceptions from building and sending the message, so one failed
            // send does not end the loop.
            sendTask (item);
        }
    }

    /** Same as startSending. */
    public void flush () {
        startSending ();
    }

    /** Same as combineName. */
    public static String joinNames(String firstName, String lastName) {
        return combineName(firstName, lastName);
    }

    /** A random temporary password of eight letters and digits for an invited user. */
    public static String generatePassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuffer sb = new StringBuffer();
        // Each of the eight positions is drawn independently, which gives 57^8, about 1.1 × 10^14,
        // possible passwords.
        for (int i = 0; i < 8; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /**
     * Combines first name and last name (adds a space between) and handles null names
     */
    public static String combineName(String firstName,
                                     String lastName) {
        // Examples: ("x", null) gives "x", (null, null) gives null, and ("x", "y") gives "x y";
        // empty strings still count as names.
        if ((firstName == null) &&
            (lastName == null)) {
            return null;
        } else if (firstName == null) {
            return lastName;
        } else if (lastName == null) {
            return firstName;
        } else {
            // neither is null
            return firstName + " " + lastName;
        }

    }
    /*******************
     * This method returns whether the locale is Chinese
     *
     * @param locale             the locale of the user
     * @return                   whether the locale is Chinese
     */
    public static boolean isChineseLocale(String locale) {
        // see if it is china locale
           return (locale.toLowerCase().indexOf("cn") > 0);

    }
   /*******************
     * This method returns whether the locale is Taiwan or Hong Kong,
     * they all use big5 charset
     *
     * @param locale             the locale of the user
     * @return                   whether the locale is one of the above locales
     */
    public static boolean isTaiwanOrHongKong(String locale) {
        // The match must be at an index greater than 0, so "zh_tw" qualifies but "tw" alone does
        // not. isChineseLocale uses the same test, and a null locale throws NullPointerException.
        return (locale.toLowerCase().indexOf("tw") > 0) ||
                (locale.toLowerCase().indexOf("hk") > 0) ;

    }
    /**
     * Returns the java charset appropriate for the locale. Java Charsets are needed
     * when encoding a java string.
     */
    public static final String javaCharsetForLocale(String locale) {
        // Chinese is checked first, so a locale holding both "cn" and "tw" counts as Chinese.
        // "zh_CN" gives EUC_CN, "zh_TW" gives Big5 and "en_US" gives UTF-8.
        if (isChineseLocale(locale)) {
            return EUC_CN_CHARSET;
        } else if (isTaiwanOrHongKong(locale)) {
            return BIG5_CHARSET;
        } else {
            // default to UTF8
            return UTF8_CHARSET;
        }
    }

    /**
     * Returns the mime/IANA charset appropriate for the locale. Mime Charsets are needed
     * for labeling mail messages
     */
    public static final String mimeCharsetForLocale(String locale) {
        // Paired with javaCharsetForLocale: for "zh_CN" the label is gb18030 while the text is
        // encoded as EUC_CN, and GB18030 contains EUC-CN. The other cases name the same charset in
        // both methods.
        if (isChineseLocale(locale)) {
            return GB18030_CHARSET;
        } else if (isTaiwanOrHongKong(locale)) {
            return BIG5_LOWER_CHARSET;
        } else {
            // default to UTF8
            return UTF8_LOWER_CHARSET;
        }
    }

    /** Sends the invitation email based on the task item information.
     */
    public static void sendTask (InvitationItem item) {

        sendEmail(item.company,
                  item.firstName,
                  item.lastName,
                  item.address,
                  item.sendInvitation (),
                  item.invitationCode);
    }

   /** Sends email based on the information passed in using JAVAMAIL.
    */
   public static void sendEmail(String to,
                                String fromAddress,
                                 String fromName,
                                 String subject,
                                 String body,
                                 String locale)
   {
         // Now send the e-mail
         log.info ( "InvitationSystem email" );
         log.info( "to         : " + to );
         log.info( "fromAddress: " + fromAddress );
         log.info( "fromName   : " + fromName );
         log.info( "subject    : " + subject );
         log.info( "body       : " + body );
         System.out.println( "***InvitationSystem.sendEmail()***" + "toAddress: " + to + " emailbody: "
                             + body  + " fromAddress: " + fromAddress);

         // Any exception from here on, including one from a null locale or address, is printed and
         // swallowed, so the caller gets no failure signal.
         try {
             Session session = createSession();
             Message msg = new MimeMessage( session );

             String mimeCharset = mimeCharsetForLocale(locale);
             String javaCharset = javaCharsetForLocale(locale);

             InternetAddress emailFromAddress = new InternetAddress(fromAddress, fromName);
             InternetAddress[] emailReplyToAddresses = { emailFromAddress };

             // Only addresses of the own domains are used as sender; other senders
             // become the reply-to address of the invite address.
             if (fromAddress.toLowerCase().indexOf("vendor.example") < 0 &&
                 fromAddress.toLowerCase().indexOf("sharespace.example") < 0) {

                 // A sender whose address contains neither checked domain is replaced by
                 // INVITE_SENDER_ADDRESS, while replies still go to the given sender and name.
                 msg.setFrom( new InternetAddress( INVITE_SENDER_ADDRESS ));
                 msg.setReplyTo( emailReplyToAddresses );

             } else {
                 msg.setFrom( emailFromAddress );

             }

             // encode the subject ourselves with the charsets of the locale
             msg.setSubject( encodeMimeHeader( subject, mimeCharset , javaCharset ));
             msg.setRecipient( Message.RecipientType.TO, new InternetAddress(to ) );

             // determine if this is a html email or text email
             boolean htmlEmail = body.toLowerCase().indexOf("html") != -1;

             System.out.println( "***locale: " + locale+ " emailEncoding: " + mimeCharset);

             String emailBodyDisposition = TEXT_PLAIN_TYPE;
             String emailBodyCharset = "charset=" + mimeCharset + ";" + "format=flowed";
             String emailContentTransferEncoding = BIT7_ENCODING;

             // The body counts as HTML if "html" occurs anywhere in it, ignoring case, so plain
             // text that mentions the word is also sent as text/html.
             if (htmlEmail) {
                 emailBodyDisposition = TEXT_HTML_TYPE;
             }
             // For locale zh_CN and an HTML body this gives
             // "text/html;charset=gb18030;format=flowed".
             String emailContentTypeHeader = emailBodyDisposition + emailBodyCharset;

             String emailBody = body;

             // base64 encode the non ascii characters
             if (StringUtil.hasExtendedChar(body)) {
                 // need to encode the characters
                 System.out.println("***email body contains non Ascii char***");
                 // 7bit stays the declared encoding unless StringUtil.hasExtendedChar flags the
                 // body.
                 emailContentTransferEncoding = BASE64_ENCODING;
             }

             DataSource ds =
               new ByteArrayDataSource(emailBody, emailContentTypeHeader, javaCharset );

             msg.setDataHandler( new DataHandler( ds ));

             // This is set after setDataHandler because JavaMail removes the
             // Content-Transfer-Encoding header when the data handler is replaced. It only picks
             // its own encoding when none is present.
             msg.setHeader(CONTENT_TRANSFER_ENCODING_HEADER, emailContentTransferEncoding);
             // set the X-Mailer header
             msg.setHeader("X-Mailer", mailHost);

             msg.setSentDate( new Date() );

             Transport.send( msg );

         } catch( Exception e) {
             System.out.println("Mail server exception in InvitationSystem.sendEmail().");
             e.printStackTrace();
         }

   }

    /**
     * System.getProperties() returns the JVM's own property table, so these puts change system
     * properties for the whole process.
     */
    public static Session createSession() {
        // Get system properties
        Properties props = System.getProperties();
        props.put(SMTP_HOST_PROPERTY, mailHost);
        props.put(ENCODE_EOL_STRICT_PROPERTY , new Boolean(true));
        // Get session
        return Session.getDefaultInstance(props, null);
    }


    /**
     * Writes the SMTP data by hand: the headers, then a multipart/mixed body whose first part is
     * emailBody and whose second is a zip attachment named fileName.
     */
    public static void sendRawEmail(String to,
            String fromAddress,
            String fromFirstName,
            String fromLastName,
            String subject,
            String emailContentTypeHeader,
            String emailBody,
            String fileName,
            String zippedTextBase64Str,
            String locale) {
        try {
            String mimeCharset = mimeCharsetForLocale(locale);
            String javaCharset = javaCharsetForLocale(locale);
            SmtpClient smtp = new SmtpClient(mailHost, smtpPort, true, UTF8_CHARSET);
            // emailContentTypeHeader must be a full header start ending in ';'. For example,
            // CONTENT_TYPE_HEADER + ": " + TEXT_PLAIN_TYPE with locale en_US gives "Content-Type:
            // text/plain;charset=utf-8;format=flowed".
            String emailBodyCharset = emailContentTypeHeader + "charset=" + mimeCharset + ";" + "format=flowed";
            System.out.println("Sending email to server: " + mailHost +  "  To: "+ to);
            smtp.setSender(fromAddress);
            smtp.addRecipient(to);
            PrintWriter out = smtp.openDataWriter();
            // The From line is written only when both names are present; otherwise the message has
            // no From header.
            if (fromFirstName != null && fromLastName != null) {
                out.println(FROM_PREFIX + fromFirstName + " " + fromLastName + " <" + fromAddress + ">");
            }

            out.println(TO_PREFIX + " <" + to + ">");
            // Encoded as in sendEmail, for example "=?big5?B?...?=" for a zh_TW locale.
            out.println(SUBJECT_PREFIX + encodeMimeHeader(subject, mimeCharset, javaCharset));
            out.println(CONTENT_TYPE_MULTIPART);
            // The CRLF before the dashes puts each boundary at the start of its own line, as
            // multipart parsing requires.
            out.println("\r\n--" + MIME_BOUNDARY);
            out.println(emailBodyCharset);
            out.println(TRANSFER_ENCODING_BASE64_HEADER);
            out.println("");
            // emailBody is written unchanged under a base64 transfer header, so callers must pass
            // text that is already base64.
            out.write(emailBody);

            out.println("\r\n--" + MIME_BOUNDARY);
            out.println("Content-Type:application/zip; name=" + fileName);
            out.println("Content-Disposition: attachment;filename=\"" + fileName + "\"");
            out.println("Content-transfer-encoding: base64\r\n");
            // zippedTextBase64Str likewise must already be the base64 text of the zip file.
            out.println(zippedTextBase64Str);
            smtp.finishData();
            smtp.close();
        } catch (Exception e) {
            System.out.println("Mail server exception in InvitationSystem.sendEmail().");
            e.printStackTrace();
        }
    }
    /************************
     * This method redirect to login page
     *
     *************************/
    public static void redirectToLogin(HttpServletResponse response) {

        try {
            // Failures, such as an IllegalStateException from an already committed response, are
            // ignored.
            response.sendRedirect(LOGIN_PAGE_PATH);

        }
        catch (Exception e) {
        }


    }
    /*****************
   * This method encodes the string to the mime header suppied it's encoding
   *
   * @param headerString   the string to be encoded
   * @param mimeCharset    the character set to be applied to the mime header
   * @param encodingCharset the character set for applying the transfer encoding, e.g. base 64
   * @return               the encoded mime header string
    */
    public static final String encodeMimeHeader(String headerString, String mimeCharset, String encodingCharset) {
        // base64 encode the string
        String encodedString = Base64Encoder.encode(headerString , encodingCharset);
        // Builds an RFC 2047 encoded word, =?charset?B?text?=; for mimeCharset "utf-8" the result
        // is "=?utf-8?B?" + base64 + "?=". mimeCharset only labels the result, while
        // encodingCharset goes to Base64Encoder along with the text.
        StringBuffer builder = new StringBuffer();
        builder.append("=?");
        builder.append(mimeCharset );
        builder.append("?B?");
        builder.append(encodedString);
        builder.append("?=");
        return builder.toString();
    }


    /** Creates a test email for debugging.
     *
     */
      public static void sendTestEmail(String arguments[]) {

          try {

            String subject = "Test email";

            String body1 = "<HTML>Alex Sample has given you access to the folder My P\nictures on their computer. For secure access <A href = \"https://staging.vendor.example/support/shareSpaceWeb/index.jsp?p1=297628&p2=1189037558734&p3=297754\">click here</A> <BR><BR>This share has been provided by ShareSpace at no cost to you.  ShareSpace (<A href=\"http://www.sharespace.example/\">http://www.sharespace.example/</A>) is an easy and secure way to remotely access your own content and share it with others. <BR><BR><BR>If the link shown above doesn't work, copy and paste this link into your browser.<BR>https://staging.vendor.example/support/shareSpaceWeb/index.jsp?p1=297628&p2=1189037558734&p3=297754<BR>Questions? Visit <A href=\"http://www.sharespace.example/products/what.jsp\">http://www.sharespace.example/products/what.jsp</A></HTML>";

            // zh_CN selects EUC_CN and gb18030, and since body1 contains <HTML> the text/html
            // branch is taken.
            String emailLocale = "zh_CN";

            String fromAddress = "alex.sample@vendor.example";
            String emailFrom = "Alex Sample";
            String firstName = "Alex";
            String lastName = "Sample";
            String toAddress = "alex.sample@vendor.example";

            String fileName = "VendorUserInfo.txt";
            subject = "Automatic Vendor status report";
            String emailContentTypeHeader1 = CONTENT_TYPE_HEADER + ": " + TEXT_PLAIN_TYPE;
            subject = "test Java Mail API";

            System.out.println( "***toAddress: " + toAddress);
            sendEmail( toAddress, fromAddress ,
                   emailFrom,  subject,  body1, emailLocale);

          } catch (Exception e) {
        }

      }
}
