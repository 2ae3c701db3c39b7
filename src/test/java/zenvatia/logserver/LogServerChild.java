package zenvatia.logserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import zenvatia.util.conf.Configurator;

/**
 * Test helper: runs the log server in a child JVM as LogServer.main builds it behind its licence
 * check, and starts such children and the LogServer command itself for the tests.
 */
public class LogServerChild {

    /** A child stops by itself after this time. */
    static final long CHILD_LIFETIME_MILLIS = 60000;

    public static void main(String[] args) throws Exception {
        Thread watchdog = new Thread() {
            public void run() {
                try { Thread.sleep(CHILD_LIFETIME_MILLIS); } catch (InterruptedException e) { }
                System.exit(3);
            }
        };
        watchdog.setDaemon(true);
        watchdog.start();

        Configurator configurator = new Configurator();
        String ctHome = configurator.getCTHome();
        configurator.initialize(LogServerParameters.CONF_FILE);
        Field field = LogServer.class.getDeclaredField("configurator");
        field.setAccessible(true);
        field.set(null, configurator);
        invoke("initializeLogging", new Class[] {String.class}, new Object[] {ctHome});
        invoke("initializeTCPServer", new Class[0], new Object[0]);
    }

    private static void invoke(String name, Class[] types, Object[] args) throws Exception {
        Method method = LogServer.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    /** Makes a CT_HOME whose lserver.conf is the shipped one with the given bind address and port. */
    public static File makeHome(String bindAddress, int port) throws Exception {
        File home = Files.createTempDirectory("lserver").toFile();
        File conf = new File(home, "conf");
        conf.mkdirs();
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(shippedConf("lserver.conf"))) {
            properties.load(in);
        }
        properties.setProperty(LogServerParameters.MULTI_HOME_ADDRESS, bindAddress);
        properties.setProperty(LogServerParameters.LOG_LISTEN_PORT, Integer.toString(port));
        try (FileOutputStream out = new FileOutputStream(new File(conf, "lserver.conf"))) {
            properties.store(out, null);
        }
        return home;
    }

    static File shippedConf(String name) {
        return new File(System.getProperty("CT_HOME"), "conf" + File.separator + name);
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts a JVM running mainClass with CT_HOME set to home; its output goes to home/out.txt. */
    public static Process java(File home, Class mainClass, String... args) throws Exception {
        List command = new ArrayList(Arrays.asList(new String[] {
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-DCT_HOME=" + home.getAbsolutePath(),
            "-Djava.security.properties=" + shippedConf("java.security").getAbsolutePath(),
            mainClass.getName()}));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home, "out.txt")));
        return builder.start();
    }

    /** Starts the server child and waits until it accepts connections. */
    public static Process startServer(File home, String bindAddress, int port) throws Exception {
        Process server = java(home, LogServerChild.class);
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && server.isAlive()) {
            try (Socket probe = new Socket(InetAddress.getByName(bindAddress), port)) {
                return server;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        server.destroyForcibly();
        throw new IllegalStateException("log server did not start: " + read(new File(home, "out.txt")));
    }

    /** Waits a bounded time for the process to end and returns its exit code, or -1. */
    public static int exitCode(Process process, long seconds) throws Exception {
        if (process.waitFor(seconds, TimeUnit.SECONDS))
            return process.exitValue();
        process.destroyForcibly();
        return -1;
    }

    public static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** Waits a bounded time until the file holds the text, and returns its content. */
    public static String waitFor(File file, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        String content = read(file);
        while (!content.contains(text) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            content = read(file);
        }
        return content;
    }
}
