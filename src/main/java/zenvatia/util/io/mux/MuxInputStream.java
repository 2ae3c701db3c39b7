package zenvatia.util.io.mux;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * The input side of one multiplexed stream. The transport's reader thread adds the payload of each
 * DATA message; reads block until data arrives, and give end of stream once noMoreData was called
 * and the buffered data is used up.
 */
final class MuxInputStream extends InputStream {

  private final MuxStreamBundle myBundle;

  private final LinkedList /* byte[] */ myChunks = new LinkedList();

  private byte[] myCurrentChunk = null;

  private int myPosition = 0;

  private boolean noMoreData = false;

  private boolean closed = false;

  MuxInputStream(MuxStreamBundle aBundle) {
    myBundle = aBundle;
  }

  synchronized void addData(byte[] anArray) {
    if (!closed && !noMoreData) {
      myChunks.addLast(anArray);
      notifyAll();
    }
  }

  synchronized void noMoreData() {
    noMoreData = true;
    notifyAll();
  }

  /**
   * Closes this side only, without telling the remote side.
   */
  synchronized void internalClose() throws IOException {
    closed = true;
    myChunks.clear();
    myCurrentChunk = null;
    notifyAll();
  }

  public int read() throws IOException {
    byte[] one = new byte[1];
    return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xff);
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    while (available() == 0) {
      if (closed) {
        throw new IOException("Stream closed");
      }
      if (!myChunks.isEmpty()) {
        myCurrentChunk = (byte[]) myChunks.removeFirst();
        myPosition = 0;
      } else if (noMoreData) {
        return -1;
      } else {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new InterruptedIOException("Interrupted while waiting for multiplexed data");
        }
      }
    }
    int n = Math.min(len, myCurrentChunk.length - myPosition);
    System.arraycopy(myCurrentChunk, myPosition, b, off, n);
    myPosition += n;
    return n;
  }

  /**
   * @return the bytes left in the chunk being read
   */
  public synchronized int available() {
    return (myCurrentChunk == null) ? 0 : myCurrentChunk.length - myPosition;
  }

  /**
   * Closes this side and tells the remote side that its output has no reader any more.
   */
  public void close() throws IOException {
    synchronized (this) {
      if (closed) {
        return;
      }
      internalClose();
    }
    myBundle.inputStreamClosed();
  }

}
