package zenvatia.util.io.mux;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output side of one multiplexed stream. Written bytes are collected, and each flush hands them
 * to the bundle as one DATA message.
 */
final class MuxOutputStream extends OutputStream {

  private final MuxStreamBundle myBundle;

  private final ByteArrayOutputStream myBuffer = new ByteArrayOutputStream();

  private volatile boolean receiverClosed = false;

  private boolean closed = false;

  MuxOutputStream(MuxStreamBundle aBundle) {
    myBundle = aBundle;
  }

  public synchronized void write(int b) throws IOException {
    checkOpen();
    myBuffer.write(b);
  }

  public synchronized void write(byte[] b, int off, int len) throws IOException {
    checkOpen();
    myBuffer.write(b, off, len);
  }

  public synchronized void flush() throws IOException {
    checkOpen();
    if (myBuffer.size() > 0) {
      byte[] data = myBuffer.toByteArray();
      myBuffer.reset();
      myBundle.receiveStreamData(data);
    }
  }

  /**
   * The remote side reads no more: later writes fail. Not synchronized, so the transport's reader
   * thread never waits for a flush in progress.
   */
  void receiverIsClosed() {
    receiverClosed = true;
  }

  /**
   * Closes this side only, dropping unflushed bytes and telling the remote side nothing.
   */
  synchronized void internalClose() throws IOException {
    closed = true;
    myBuffer.reset();
  }

  /**
   * Sends what is left, closes this side and tells the remote side that its input has ended.
   */
  public void close() throws IOException {
    synchronized (this) {
      if (closed) {
        return;
      }
      try {
        if (!receiverClosed) {
          flush();
        }
      } finally {
        internalClose();
      }
    }
    myBundle.outputStreamClosed();
  }

  private void checkOpen() throws IOException {
    if (closed) {
      throw new IOException("Stream closed");
    }
    if (receiverClosed) {
      throw new IOException("Receiver of multiplexed stream is closed");
    }
  }

}
