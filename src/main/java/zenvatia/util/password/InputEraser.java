package zenvatia.util.password;

import java.io.IOException;

/**
 * Reads a line from the console without echoing it. Without a console (input from a pipe)
 * the line is read from standard input.
 */
public class InputEraser {
    public static String readLine() throws IOException {
        if (System.console() != null) {
            char[] line = System.console().readPassword();
            if (line == null)
                throw new IOException("End of input.");
            return new String(line);
        }
        // the editor's reader, so that no second reader takes lines meant for it
        String line = EncryptedPropertiesEditor.getInputReader().readLine();
        if (line == null)
            throw new IOException("End of input.");
        return line;
    }
}
