package zenvatia.util.io;

import java.io.IOException;

/**
 * Takes the bytes that an output stream has collected, one array at a time.
 */
public interface IByteStreamArrayReceiver {

  void receiveStreamData(byte[] anArray) throws IOException;

}
