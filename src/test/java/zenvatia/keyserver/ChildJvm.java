/*
 * Runs a main class in a separate JVM, using this JVM's java binary and class path and setting the
 * CT_HOME system property, and collects its merged output and error line by line. A daemon thread
 * appends each line to a shared list and notifies waiters under that list's lock; waitFor blocks
 * on the same lock. output, input, waitForExit and stop act on the same process. Children is a
 * JUnit rule that records each started child and stops them after the test, and freePort and
 * writeConf prepare ports and configuration for a child.
 */
package zenvatia.keyserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import static org.junit.Assert.fail;

/**
 * Test helper: a program of this project run in its own JVM under a given CT_HOME, with its
 * output collected line by line. Programs that exit the JVM, and servers a test stops, run here.
 */
public class ChildJvm {

    private final Process process;
    /**
     * Guarded by its own monitor, which the reader thread notifies after each append.
     */
    private final List lines = new ArrayList();

    public ChildJvm(File ctHome, String mainClass, String[] args) throws IOException {
        List command = new ArrayList(Arrays.asList(new String[] {
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-DCT_HOME=" + ctHome.getAbsolutePath(), "-cp", System.getProperty("java.class.path"), mainClass }));
        command.addAll(Arrays.asList(args));
        // Merging the error stream into the output stream lets the single reader see every line in
        // the order the child wrote it.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // The loop ends when the child closes its output; an IOException also ends the
                    // reader and leaves the collected lines as they are.
                    for (String line; (line = in.readLine()) != null;) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                }
            }
        };
        // Daemon, so a reader still blocked on a running child does not keep the test JVM from
        // exiting.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for a line holding the text, looking from the given line number on; answers its number. */
    public int waitFor(String text, int from, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (lines) {
            // i is a line index, and the index returned can be passed back as from, so a later
            // search sees only later output.
            for (int i = from;; i++) {
                while (i >= lines.size()) {
                    long left = end - System.currentTimeMillis();
                    // Checked before waiting because wait(0) would wait without limit; fail
                    // throws, so the loop does not run past the deadline.
                    if (left <= 0) {
                        fail("No line with \"" + text + "\" in:\n" + output());
                    }
                    // Releases the lock so the reader can append, and wakes on each new line so
                    // the loop checks it.
                    lines.wait(left);
                }
                if (((String) lines.get(i)).indexOf(text) >= 0) {
                    return i;
                }
            }
        }
    }

    public String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    public void input(String text) throws IOException {
        OutputStream out = process.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.flush();
    }

    public int waitForExit(long millis) throws InterruptedException {
        if (!process.waitFor(millis, TimeUnit.MILLISECONDS)) {
            fail("Still running:\n" + output());
        }
        return process.exitValue();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waits up to ten seconds for the destroyed process to end, without checking that it did.
        process.waitFor(10, TimeUnit.SECONDS);
    }

    public static int freePort() throws IOException {
        // Port 0 makes the system pick a free port, which is closed again so the child can bind
        // it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Writes CT_HOME/conf/name with the given key=value lines. */
    public static void writeConf(File ctHome, String name, String[] settings) throws IOException {
        File conf = new File(ctHome, "conf");
        // Creates conf and any missing parents; the file is written in UTF-8, one setting per
        // line, replacing earlier contents.
        conf.mkdirs();
        PrintWriter out = new PrintWriter(new File(conf, name), "UTF-8");
        for (int i = 0; i < settings.length; i++) {
            out.println(settings[i]);
        }
        out.close();
    }

    /** A rule that starts child JVMs for a test and stops them after it. */
    public static class Children extends ExternalResource {
        private final List children = new ArrayList();

        public ChildJvm start(File ctHome, String mainClass, String[] args) throws IOException {
            ChildJvm child = new ChildJvm(ctHome, mainClass, args);
            children.add(child);
            return child;
        }

        /**
         * Runs after each test, whether it passed or failed, and stops the children in the order
         * they were started.
         */
        protected void after() {
            try {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    ((ChildJvm) it.next()).stop();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
