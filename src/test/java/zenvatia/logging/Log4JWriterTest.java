/*
 * Checks Log4JWriter writing events to a local file with no log server. setUp configures a
 * dispatcher and a writer from properties under one prefix in a fresh temporary home. Each test
 * fires events, and waitFor reads the file once a given text appears. tearDown removes the
 * appenders of the Log4JWriter logger after each test.
 */
package zenvatia.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.logging.auth.UserActivityEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.logging.auth.UserActivityEventIDs;
import zenvatia.logging.common.GenericLogEvent;
import zenvatia.logserver.LogServerChild;
import zenvatia.util.conf.Configurator;

/**
 * Local logging alone, as a server starts it with no log server host.
 */
public class Log4JWriterTest {

    private static final String PREFIX = "cleartrust.test.";

    private File home;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("logging").toFile();
        Properties properties = new Properties();
        // Sets level 20, with | between fields, and names the file local.log, rolled at size 1
        // with two backups. The tests read this file under home/logs, not the default.log passed
        // to getWriter.
        properties.setProperty(PREFIX + "log.level", "20");
        properties.setProperty(PREFIX + "log.delimiter", "|");
        properties.setProperty(PREFIX + "log", "local.log");
        properties.setProperty(PREFIX + "log.size", "1");
        properties.setProperty(PREFIX + "log.backups", "2");
        Configurator configurator = new Configurator();
        configurator.setProperties(properties);
        LogEventDispatcher.initializeEventDispatcher(configurator, PREFIX);
        LogEventDispatcher.getInstance().addLogEventListener(
            Log4JWriter.getWriter(configurator, home.getPath(), PREFIX, "default.log"));
    }

    @After
    public void tearDown() {
        // Log4J loggers are global to the JVM, so without this a later test's events could also go
        // through the earlier test's appenders.
        Logger.getLogger(Log4JWriter.class).removeAllAppenders();
    }

    private File log(String name) {
        return new File(home, "logs" + File.separator + name);
    }

    private String waitFor(String text) throws Exception {
        // LogServerChild.waitFor is given local.log and the text, and the tests use its result as
        // the file's content.
        return LogServerChild.waitFor(log("local.log"), text);
    }

    private static void fireGeneric(int level, String text) {
        GenericLogEvent event = GenericLogEvent.getGenericLogEvent();
        event.setLogLevel(level);
        event.setLogInfo("test", text);
        event.fire();
    }

    @Test
    public void writesEventsAtOrAboveTheLevelWithTheirTexts() throws Exception {
        // Level 30 lies on the other side of the configured 20 from level 10, so it is expected to
        // be dropped while level 10 is written.
        fireGeneric(30, "dropped");
        UserActivityEvent denied = UserActivityEventFactory.getEvent(UserActivityEventIDs.BAD_PASSWORD_EVENT);
        denied.setUserName("alice");
        denied.fire();
        UserActivityEventFactory.getEvent(UserActivityEventIDs.VALID_USER_EVENT).fire();
        AdministrativeActivityEventFactory.getEvent(7, 8, AdministrativeEventIDs.INTERNAL_ERROR_EVENT).fire();
        fireGeneric(10, "kept");

        String content = waitFor("Description = kept");
        assertFalse(content.contains("dropped"));
        assertFalse(content.contains("messageID=2010"));
        // Fields are joined by the configured delimiter and each record ends in a newline, as the
        // expected substrings show.
        assertTrue(content, content.contains(
            "|messageID=1002|user=alice|result_code=0|result_action=Access denied|result_reason=Bad password\n"));
        assertTrue(content, content.contains("|conn=7|op=8|messageID=-2|ip=<internal>|uname=<system>|msg=Internal error|"));
        assertTrue(content.startsWith("sequence_number="));
        assertTrue(content.contains("|Event Type = test|Description = kept\n"));
    }

    @Test
    public void writesAnArrayParameterHoldingNullAndGoesOn() throws Exception {
        LogEvent event = AdministrativeActivityEventFactory.getEvent(7, 8, AdministrativeEventIDs.INTERNAL_ERROR_EVENT);
        event.addParameter("values", new Object[] { "a", null });
        event.fire();
        fireGeneric(10, "after");

        String content = waitFor("Description = after");
        // A null element is written as <null> in a parenthesized, comma-separated list, and the
        // later event must still appear.
        assertTrue(content, content.contains("values=(a,<null>)"));
    }

    @Test
    public void rollsTheFileKeepingTheConfiguredBackups() throws Exception {
        // Two hundred records of this length come to far more than one kilobyte, so the file rolls
        // to .1 and .2, while .3 must not appear.
        for (int i = 0; i < 200; i++)
            fireGeneric(10, "line " + i + " of a file that rolls over at one kilobyte");
        fireGeneric(10, "end");
        waitFor("Description = end");
        assertTrue(log("local.log.2").exists());
        assertFalse(log("local.log.3").exists());
        // The 200 bytes allowed over 1024 leave room for the record that crossed the limit before
        // the roll.
        assertTrue(log("local.log").length() <= 1024 + 200);
    }
}
