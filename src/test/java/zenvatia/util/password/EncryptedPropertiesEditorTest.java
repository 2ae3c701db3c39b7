/*
 * Each test gets a new temporary CT_HOME whose conf holds aserver.conf, which points at ds.conf
 * for the data source settings and at secrets.store and secrets.pw for the encrypted store. The
 * Editor inner class starts EncryptedPropertiesEditor in a child JVM against that aserver.conf and
 * collects its combined output on a daemon thread. A test then waits for each prompt and types a
 * line in turn. createStore runs a full interactive session that sets the secret and saves it
 * under a password; the tests then reopen the store through the editor or through the server's
 * Configurator.
 */
package zenvatia.util.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import zenvatia.util.conf.Configurator;

/**
 * The cryptedit tool runs in its own JVM (it ends with System.exit) and is driven through its
 * prompts the way a user would answer them.
 */
public class EncryptedPropertiesEditorTest {

    /**
     * The key that every test sets and reads back; setUp marks it in ds.conf with a cleartext flag
     * of false.
     */
    private static final String SECRET_KEY = "cleartrust.data.sql.password";

    private File ctHome;

    @Before
    public void setUp() throws IOException {
        ctHome = Files.createTempDirectory("cryptedit").toFile();
        new File(ctHome, "conf").mkdirs();
        write("aserver.conf", "cleartrust.data.source.configuration=ds.conf\n"
            + "cleartrust.configuration.encrypted_store=secrets.store\n"
            + "cleartrust.configuration.encrypted_store.password_file=secrets.pw\n");
        write("ds.conf", SECRET_KEY + ".cleartext=false\ncleartrust.data.sql.user=ct\n");
    }

    @Test
    public void editorStoresValueThatServerConfiguratorLoads() throws Exception {
        createStore("s3cret value", "master-pw");
        // The password file supplies the master password, so the Configurator, which gets no typed
        // input here, can open the store.
        write("secrets.pw", "cleartrust.configuration.encrypted_store.password=master-pw\n");

        // CT_HOME is a JVM-wide system property, so the previous value is put back in the finally
        // block.
        String savedHome = System.getProperty("CT_HOME");
        System.setProperty("CT_HOME", ctHome.getPath());
        try {
            Configurator configurator = new Configurator();
            configurator.initialize("aserver.conf", "cleartrust.data.source.configuration");
            configurator.loadEncryptedProperties();
            // The secret comes from the encrypted store, while the plain user setting still comes
            // from ds.conf.
            assertEquals("s3cret value", configurator.getStringProperty(SECRET_KEY));
            assertEquals("ct", configurator.getStringProperty("cleartrust.data.sql.user"));
        } finally {
            System.setProperty("CT_HOME", savedHome);
        }
    }

    @Test
    public void editorReportsWrongPassword() throws Exception {
        createStore("s3cret value", "master-pw");
        Editor editor = new Editor();
        editor.expect("Enter master startup password: ");
        // After a wrong master password, only the message and the absence of the stored secret
        // from the output are checked; the exit code is not.
        editor.send("not-the-password");
        editor.expect("probable incorrect password");
        editor.waitForExit();
        assertTrue(editor.output.indexOf("s3cret value") < 0);
    }

    @Test
    public void editorTakesItsWholeInputFromAPipe() throws Exception {
        Editor editor = new Editor();
        // The whole session goes in one write without waiting for prompts, and closing standard
        // input ends the editor's input after exit. No store exists yet, so this run needs no
        // password before set, and save asks for the new one twice.
        editor.send("set\n" + SECRET_KEY + "\npiped value\nsave\nmaster-pw\nmaster-pw\nexit");
        editor.process.getOutputStream().close();
        assertEquals(0, editor.waitForExit());
        editor = new Editor();
        // The second run opens the saved store with the same password. Its expect comes after the
        // exit because the output is kept in full.
        editor.send("master-pw\nexit");
        editor.process.getOutputStream().close();
        assertEquals(0, editor.waitForExit());
        editor.expect(SECRET_KEY + " = piped value");
    }

    @Test
    public void saveLeftAtThePasswordPromptKeepsTheStore() throws Exception {
        createStore("s3cret value", "master-pw");
        Editor editor = new Editor();
        // The input ends right after save, leaving the editor at its new-password prompt with
        // nothing more to read; its exit code is not checked.
        editor.send("master-pw\nset\n" + SECRET_KEY + "\nother value\nsave");
        editor.process.getOutputStream().close();
        editor.waitForExit();
        editor = new Editor();
        editor.send("master-pw\nexit");
        editor.process.getOutputStream().close();
        assertEquals(0, editor.waitForExit());
        // The store still holds the value from createStore, so the unfinished save changed nothing
        // on disk.
        editor.expect(SECRET_KEY + " = s3cret value");
    }

    // cryptedit -c conf/aserver.conf: set the value, save under a new password, exit
    private void createStore(String value, String password) throws Exception {
        Editor editor = new Editor();
        // Before its first prompt, the editor lists the key of a store not yet created with no
        // value.
        editor.expect(SECRET_KEY + " = (no value set)");
        editor.expect("> ");
        editor.send("set");
        editor.expect("(q to quit): ");
        editor.send(SECRET_KEY);
        editor.expect("Enter new value: ");
        editor.send(value);
        // The editor echoes the key and its new value before showing the next prompt.
        editor.expect(SECRET_KEY + " = " + value);
        editor.expect("> ");
        editor.send("save");
        editor.expect("Enter new startup password: ");
        editor.send(password);
        editor.expect("Re-enter new startup password: ");
        editor.send(password);
        editor.expect("> ");
        editor.send("exit");
        assertEquals(0, editor.waitForExit());
        // The save must leave a non-empty file at the store path that aserver.conf names.
        assertTrue(new File(ctHome, "conf/secrets.store").length() > 0);
    }

    private void write(String name, String text) throws IOException {
        FileWriter out = new FileWriter(new File(ctHome, "conf/" + name));
        out.write(text);
        out.close();
    }

    /** The editor in a child JVM; prompts are matched as they are printed, without a newline. */
    private class Editor {
        private final Process process;
        private final StringBuffer output = new StringBuffer();
        /**
         * mark is the end of the last match in output, and each expect searches only after it. A
         * prompt printed more than once, like "> ", must therefore be matched once for each
         * printing.
         */
        private int mark = 0;

        Editor() throws IOException {
            // redirectErrorStream merges standard error into the output read below, so error text
            // also shows in a failure message; the child gets the test's class path and CT_HOME as
            // a system property.
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-DCT_HOME=" + ctHome.getPath(), "-cp", System.getProperty("java.class.path"),
                "zenvatia.util.password.EncryptedPropertiesEditor", "-c",
                new File(ctHome, "conf/aserver.conf").getPath()).redirectErrorStream(true).start();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        Reader in = new InputStreamReader(process.getInputStream());
                        // Reading one character at a time puts a prompt into output as soon as it
                        // is printed, and notifyAll wakes any expect waiting on the buffer.
                        for (int c; (c = in.read()) != -1;) {
                            synchronized (output) {
                                output.append((char) c);
                                output.notifyAll();
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            };
            // As a daemon, the reader does not keep the test JVM alive if the child's output never
            // closes.
            reader.setDaemon(true);
            reader.start();
        }

        void expect(String text) throws InterruptedException {
            // One 20 second deadline covers the whole expect; each wait sleeps only for the time
            // left, and the loop searches again after every wakeup.
            long end = System.currentTimeMillis() + 20000;
            synchronized (output) {
                int at;
                while ((at = output.indexOf(text, mark)) < 0) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        // On timeout the child is stopped and the test fails, showing everything
                        // read so far.
                        process.destroy();
                        fail("No \"" + text + "\" in:\n" + output);
                    }
                    output.wait(left);
                }
                mark = at + text.length();
            }
        }

        void send(String line) throws IOException {
            OutputStream in = process.getOutputStream();
            // Each send adds a newline and flushes so the child gets the line at once; text that
            // holds newlines sends several lines in one write.
            in.write((line + "\n").getBytes("UTF-8"));
            in.flush();
        }

        int waitForExit() throws InterruptedException {
            // Gives the child's exit code, or stops it and fails the test if it is still running
            // after 20 seconds.
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroy();
                fail("cryptedit still running:\n" + output);
            }
            return process.exitValue();
        }
    }
}
