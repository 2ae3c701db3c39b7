package zenvatia.dispatcher;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherEventFactory;
import zenvatia.logging.dispatch.DispatcherLogEvent;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.version.ClearTrustComponent;

/**
 * This class is used to email Administrators about failed authorization
 * servers.
 */
class AdminEmailer {

	/**
	 * Our Transport to send the mail.
	 */
	private static Transport transport = null;

	private static String myAdminAddress = null;
	private static String myFromAddress = null;
	private static String mySMTPServer = null;
	private static String mySMTPuser = null;
	private static String mySMTPpass = null;
	private static int mySMTPport = -1;
	private static final String SUBJECT =
		"Authorization Server Failure";

	private Properties systemProperties;

	/**
	 * Create the AdminEmailer.
	 */
	AdminEmailer(String theAdminAddress, String theFromAddress,
		String theSMTPServer, int theSMTPport, String theSMTPuser,
		String theSMTPpass) {

		// here assigning the values from passed arguments
		myAdminAddress = theAdminAddress;
		myFromAddress = theFromAddress;
		mySMTPServer = theSMTPServer;
		mySMTPport = theSMTPport;
		mySMTPuser = theSMTPuser;
		mySMTPpass = theSMTPpass;
		systemProperties = System.getProperties();

		//If there is no current java property for the SMTP server and one
		//is configured, do the following:
		if(systemProperties.getProperty("mail.smtp.host") == null && mySMTPServer != null) {
			//set the passed value in the system property.
			systemProperties.put("mail.smtp.host", mySMTPServer);
		} // end if


	} // end constructor

	/**
	 * Send email notification to our administrators about failed authorization
	 * servers.
	 */
	void sendMail(
		Iterator theBadServers, Iterator theGoodServers) {

		try {
			Session session = Session.getDefaultInstance(systemProperties, null);

			transport = session.getTransport("smtp");


			Message message = new MimeMessage(session);

			message.setFrom(new InternetAddress(myFromAddress,
				"Authorization Dispatcher"));

			InternetAddress internetAddress =
				new InternetAddress(myAdminAddress, "ClearTrust Administrator");
			message.addRecipient(Message.RecipientType.TO,
				internetAddress);


			message.setSubject(SUBJECT);
			message.setHeader("X-ClearTrust-Version",
				ClearTrustComponent.getInstance().getFullVersion());
			message.setSentDate(new Date());

			// construct our message body, which we build dynamically in case
			// there is more than one downed server
			StringBuffer messageText = new StringBuffer(512);
			messageText.append("The following ClearTrust authorization " +
				"servers have failed to respond to a\nping from the server " +
				"dispatcher:\n");

			// go through our collection of problem servers and append them
			// to the StringBuffer.
			// CAUTION - we can get a ConcurrentModificationException from this
			// loop!
			AuthServerDetails aDetail = null;
			DispatcherLogEvent logEvent;
			while(theBadServers.hasNext()) {
				aDetail = (AuthServerDetails)theBadServers.next();
				messageText.append("\n\tServer Host: " +
					aDetail.getHostName() + "\n");
				messageText.append("\tServer TCP Port: " +
					aDetail.getPort() + "\n");

				// log the event as well
				logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.EMAILED_ADMINISTRATOR_EVENT);
				logEvent.setDescription("Ping fail limit exceeded");
				logEvent.setAuthServerDetails(aDetail);
				LogEventDispatcher.getInstance().fireLogEvent(logEvent);
				if (Debug.isActive())
					Debug.println("AdminEmailer: Sending email about server " + aDetail + " to " + myAdminAddress );
			}

			// now check and see if there are any valid servers we can tell
			// them about.
			if (theGoodServers.hasNext()) {
				messageText.append("\nThe following authorization " +
					"servers are still operational:\n");
				while(theGoodServers.hasNext()) {
					aDetail = (AuthServerDetails)theGoodServers.next();
					messageText.append("\n\tServer Host: " +
						aDetail.getHostName() + "\n");
					messageText.append("\tServer TCP Port: " +
						aDetail.getPort() + "\n");
				}
			} else {
				messageText.append("\nTHERE ARE CURRENTLY NO AUTHORIZATION" +
					" SERVERS ONLINE!!!");
			} // end if

			// set the body text of the mail
			message.setText(messageText.toString());

			// now send the message
			if(!transport.isConnected())
				transport.connect(mySMTPServer, mySMTPport, mySMTPuser, mySMTPpass);
			try {
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}
			if (Debug.isActive())
				Debug.println("AdminMailer: Mail sent successfully");
		} catch (UnsupportedEncodingException uee) {
			DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
			logEvent.addParameter("description", "Unsupported email encoding");
			logEvent.addParameter("error", uee);
			LogEventDispatcher.getInstance().fireLogEvent(logEvent);
		} catch (MessagingException smtp) {
			DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
			logEvent.addParameter("description", "Error sending message");
			logEvent.addParameter("error", smtp);
			LogEventDispatcher.getInstance().fireLogEvent(logEvent);
		} // end try-catch block

	} // end sendMail method


} // end AdminEmailer class
