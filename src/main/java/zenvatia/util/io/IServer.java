package zenvatia.util.io;

import java.io.IOException;

/**
 * Abstracts a server that accepts connections and hands them out as
 * stream bundles.
 */

public interface IServer
{
    /**
     * @return Object of type StreamBundle containing references to 
     * input and output streams. These streams may be of type derived
     * from InputStream or OutputStream. 
     */
    public StreamBundle accept()
        throws IOException;
}
