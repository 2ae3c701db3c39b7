package zenvatia.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

/**
 * An input and an output stream that belong together, with a context Map that describes where
 * they come from. Bundles are compared by identity.
 */
public class StreamBundle {

  private InputStream myInputStream = null;

  private OutputStream myOutputStream = null;

  private Socket mySocket = null;

  private Map myContext = null;

  private final long myCreateTime = System.currentTimeMillis();

  public StreamBundle() {
  }

  /**
   * Both streams of the socket, buffered; the context is a SocketContextMap of the socket.
   */
  public StreamBundle(Socket aSocket) throws IOException {
    mySocket = aSocket;
    myInputStream = new BufferedInputStream(aSocket.getInputStream());
    myOutputStream = new BufferedOutputStream(aSocket.getOutputStream());
    myContext = new SocketContextMap(aSocket);
  }

  public InputStream getInputStream() {
    return myInputStream;
  }

  public OutputStream getOutputStream() {
    return myOutputStream;
  }

  public void setInputStream(InputStream anInputStream) {
    myInputStream = anInputStream;
  }

  public void setOutputStream(OutputStream anOutputStream) {
    myOutputStream = anOutputStream;
  }

  public Map getContext() {
    return myContext;
  }

  /**
   * @return the time this bundle was made, in milliseconds
   */
  public long getCreateTime() {
    return myCreateTime;
  }

  public void close() throws IOException {
    close(true);
  }

  /**
   * Closes both streams, and the socket too if there is one and closeSocket is true.
   */
  public void close(boolean closeSocket) throws IOException {
    try {
      if (myOutputStream != null) {
        myOutputStream.close();
      }
    } finally {
      try {
        if (myInputStream != null) {
          myInputStream.close();
        }
      } finally {
        if (closeSocket && mySocket != null) {
          mySocket.close();
        }
      }
    }
  }

}
