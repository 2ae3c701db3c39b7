package zenvatia.util.password;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a line from the console without echoing it. Without a console (input from a pipe)
 * the line is read from standard input.
 */
public class InputEraser {
    private static BufferedReader stdin = null;

    public static String readLine() throws IOException {
        if (System.console() != null) {
            char[] line = System.console().readPassword();
            if (line == null)
                throw new IOException("End of input.");
            return new String(line);
        }
        if (stdin == null)
            stdin = new BufferedReader(new InputStreamReader(System.in));
        String line = stdin.readLine();
        if (line == null)
            throw new IOException("End of input.");
        return line;
    }
}
