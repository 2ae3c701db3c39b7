/*
 * Sends an account lock-out notice over SMTP for each queued event handled by this queue
 * dispatcher. One of the initialize overloads must run first: it stores the host, port,
 * credentials and sender in static fields and creates the instance that getInstance returns.
 * processQueuedObject then builds one message per event, sends it separately to each address the
 * event carries, connects only when needed, and closes the connection after the last address. All
 * state is static, so every instance shares it, and each initialize call replaces the earlier
 * settings.
 */
package zenvatia.da.admin.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.data.AbstractQueueDispatcher;
import zenvatia.util.data.EmailNotificationEvent;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This class will dispatch any of the EmailNotificationEvents that are fired when
 * a user is 'locked' out to the notification e-mail addresses carried by the event
 *
 */

public class EmailNotificationHandler extends AbstractQueueDispatcher {


    /**
     * Created with empty properties and no authenticator, so host, port and credentials come only
     * from the explicit connect calls below.
     */
    private static Session session = Session.getInstance(new Properties(), null);
    /**
     * Stays null if the SMTP provider lookup fails, and in that case processQueuedObject drops
     * every event.
     */
    private static Transport transport = null;
    private static InternetAddress fromAddress;


    /**
     * Null until initialize is first called, so getInstance returns null before then.
     */
    private static EmailNotificationHandler singleton = null;
    private static String hostname = null;
    private static String username = null;
    private static String password = null;
    /**
     * The value -1 tells JavaMail's connect to use the protocol's default port.
     */
    private static int port = -1;

    protected EmailNotificationHandler(String hostname, int port, String fromAddress) throws AddressException {
        this(hostname, port, fromAddress, null, null);
    }

    protected EmailNotificationHandler(String hostname, String fromAddress, String username, String password) throws AddressException {
        this(hostname, -1, fromAddress, username, password);
    }

    /**
     * The transport is looked up first: if that throws, none of the other fields are assigned. An
     * AddressException from a bad sender propagates to the caller after the transport has already
     * been replaced. If only the display name fails to encode, the sender is kept without it.
     */
    protected EmailNotificationHandler(String hostname, int port, String fromAddress, String username, String password) throws AddressException {
        try {
            transport = session.getTransport("smtp");
            EmailNotificationHandler.hostname = hostname;
            EmailNotificationHandler.username = username;
            EmailNotificationHandler.password = password;
            EmailNotificationHandler.port = port;
            EmailNotificationHandler.fromAddress = new InternetAddress(fromAddress);
            EmailNotificationHandler.fromAddress.setPersonal("ClearTrust System");
        } catch (NoSuchProviderException nspe) {
            System.err.println("Unable to load up the SMTP provider class. Make sure it is in the classpath");
        } catch (UnsupportedEncodingException uee) {
        }
    }


    /**
     * The message is built once per event and reused, and its recipient is overwritten before each
     * send. An object that is not an EmailNotificationEvent is logged and skipped through the
     * ClassCastException handler.
     */
    protected void processQueuedObject(Object object) {

        String emailAddress = null;
        Message message = null;
        // Without a transport nothing can be sent, so the event is logged and discarded rather
        // than kept for later.
        if (transport == null) {
            Debug.println("Email Notification Handler: No SMTP transport available, event not sent " + object);
            return;
        }
        try {
            EmailNotificationEvent emailNotificationEvent = (EmailNotificationEvent) object;
            List emails = emailNotificationEvent.getNotificationEmails();
            String userName = emailNotificationEvent.getUserName();
            message = new MimeMessage(session);
            message.setFrom(fromAddress);
            String subject;
            subject = new StringBuffer("Account Locked For ClearTrust User '").append(userName).append("'").toString();
            message.setSubject(subject);
            message.setHeader("X-ClearTrust-Version", ClearTrustComponent.getInstance().getFullVersion());
            message.setSentDate(new java.util.Date());
            StringBuffer msgText = new StringBuffer();
            msgText.append("ClearTrust account for user '");
            msgText.append(userName);
            msgText.append("' was locked at: ");
            msgText.append(new Date());
            msgText.append("\n\nThe number of attempts to authenticate exceeded the prescribed ");
            msgText.append("limit as set in the password policy associated with the administrative group to which '");
            msgText.append(userName);
            msgText.append("' belongs.");
            message.setText(msgText.toString());
            Iterator emailIter = emails.iterator();
            // A failure on one address is handled inside the loop, so the remaining addresses are
            // still tried.
            while (emailIter.hasNext()) {
                Address address = null;
                try {
                    emailAddress = (String) emailIter.next();
                    address = new InternetAddress(emailAddress, "Cleartrust Administrator");
                    message.setRecipient(Message.RecipientType.TO, address);
                    // Connecting only when disconnected lets all recipients of one event share a
                    // single connection.
                    if (!transport.isConnected()) {
                        transport.connect(hostname, port, username, password);
                    }
                    transport.sendMessage(message, new Address[]{address});

                } catch (AddressException ae) {
                    System.out.println("Email Address: " + emailAddress + " is not RFC822 compliant");
                } catch (MessagingException me) {
                    // A send failure is reported as an internal error event before the single
                    // retry.
                    InternalErrorEvent error = InternalErrorEvent.getInternalErrorEvent();
                    error.setThrowable(me);
                    LogEventDispatcher.getInstance().fireLogEvent(error);
                    System.err.println("Email sending to address " + emailAddress + "  failed. Got expection: " + me);
                    System.err.println("Trying again...");
                    try {
                        // The retry reconnects without checking the connection state, and it is
                        // made once only. If it fails too, this address is abandoned.
                        transport.connect(hostname, port, username, password);
                        transport.sendMessage(message, new Address[]{address});
                    } catch (AuthenticationFailedException afe) {
                        Debug.println("Unable to connect to SMTP server at " + hostname + " with " + username + ". Supplied credentials are incorrect");
                    } catch (MessagingException nme) {
                        Debug.println("Unable to connect to SMTP server at " + hostname + ". Please verify the connection information. Exception " + nme);

                    }
                } catch (UnsupportedEncodingException uee) {
                }
            }
            // Closing after each event means the next event opens a new connection.
            if (transport.isConnected()) {
                transport.close();
            }
        } catch (MessagingException me) {
            Debug.println("Not expecting exception " + me);
        } catch (ClassCastException cce) {
            Debug.println("Email Notification Handler: Receieved an event other than what we expect " + object);
        }
    }


    public static void initialize(String hostname, int port, String fromAddress) throws AddressException {
        initialize(hostname, port, fromAddress, null, null);
    }

    public static void initialize(String hostname, String fromAddress, String username, String password) throws AddressException {
        initialize(hostname, -1, fromAddress, username, password);
    }

    /**
     * Both shorter overloads end up here, passing null credentials or port -1.
     */
    public static void initialize(String hostname, int port, String fromAddress, String username, String password) throws AddressException {
        singleton = new EmailNotificationHandler(hostname, port, fromAddress, username, password);
    }

    public static EmailNotificationHandler getInstance() {
        return singleton;
    }
}
