/*
 * Multiplexes many logical stream bundles over one underlying StreamBundle. Each frame is a type
 * byte and a long stream id; DATA frames add an int length and the payload. A static map keeps one
 * manager per transport bundle, and getManager creates it under a lock and may start one reader
 * thread. That thread loops over incoming frames and hands each to a receive method, which
 * creates, feeds, half-closes or fails MuxStreamBundle entries in the id map and notifies
 * listeners. Every outgoing write holds the output stream's monitor, so frames from different
 * threads do not interleave, and a write failure or reader exit fails the open bundles.
 */
package zenvatia.util.io.mux;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import zenvatia.util.debug.Debug;
import zenvatia.util.io.StreamBundle;

public final class MuxTransportManager {

  /**
   * Frame type codes written as the first byte of each frame; the reader's switch and
   * messageTypeToString both depend on these exact values.
   */
  static final byte OPEN_MSG = (byte) 1;
  static final byte DATA_MSG = (byte) 2;
  static final byte CLOSE_MSG = (byte) 3;
  static final byte CLOSE_INPUT_MSG = (byte) 4;
  static final byte CLOSE_OUTPUT_MSG = (byte) 5;
  static final byte DELIVERY_FAILURE_MSG = (byte) 99;

  /**
   * Upper bound for the buffer that reads one DATA payload, so a large declared length does not
   * allocate its full size before any bytes arrive.
   */
  private static final int READ_CHUNK_SIZE = 8192;

  /**
   * Held by getManager so that looking up and creating a manager happen as one step.
   */
  protected static final Object MUX_TRANSPORT_LOCK = new Object();
  /**
   * One manager per transport bundle; entries are added in getManager and removed when that
   * manager's reader thread exits.
   */
  private static final Map /* StreamBundle, MuxTransportManager */ myStreamToManagerMap = Collections.synchronizedMap(new HashMap());

  private static final ThreadGroup myReaderThreadGroup = new ThreadGroup("MuxTransportManager Reader Threads");
  /**
   * Suffix for reader thread names, incremented each time a reader thread is created.
   */
  private static int streamReaderID = 0; // thread counter

  static {
    // Keeps the group from being destroyed when its last thread ends; the reader threads
    // themselves are still marked daemon in startReaderThread.
    myReaderThreadGroup.setDaemon(false);
  }

  // internal members

  private final Map /* Long (id), StreamBundle */ myIdToStreamMap = Collections.synchronizedMap(new HashMap());

  /**
   * Checked without a lock in start and again inside the synchronized startReaderThread.
   */
  private boolean readerStarted = false; // read thread

  private StreamBundle myStreams;

  private DataInputStream myDataInputStream = null;

  private DataOutputStream myDataOutputStream = null;

  private final List /* MuxTransportListener */ myTransportListeners = new CopyOnWriteArrayList();

  /**
   * Last id handed out locally; generateUniqueId adds 2 each time, so ids keep the seed's parity,
   * e.g. seed 1 yields 3, 5, 7.
   */
  private long myCurrentUniqueId;

  private final Object myUniqueIdLock = new Object();

  /**
   * Both transport streams are wrapped for big-endian framing; the constructor is private, so
   * instances come only from getManager.
   */
  private MuxTransportManager(StreamBundle aBundle, long muxUserId) {
    myStreams = aBundle;
    myDataInputStream = new DataInputStream(myStreams.getInputStream());
    myDataOutputStream = new DataOutputStream(myStreams.getOutputStream());
    selectUniqueIdSeed(muxUserId);
  }

  /**
   * A repeated call does nothing once readerStarted is set.
   */
  public void start() {
    if (!readerStarted) {
      startReaderThread();
    }
  }

  public void addMuxTransportListener(MuxTransportListener aListener) {
    myTransportListeners.add(aListener);
  }

  public void removeMuxTransportListener(MuxTransportListener aListener) {
    myTransportListeners.remove(aListener);
  }

  StreamBundle getTransportStreamBundle() {
    return myStreams;
  }

  /**
   * Sends one flushed DATA frame per call, with the whole array's length as the frame's length
   * field.
   */
  void receiveStreamData(MuxStreamBundle aMuxBundle, byte[] anArray) throws IOException {
    sendMessage(MuxTransportManager.DATA_MSG, aMuxBundle.getStreamID(), anArray);
  }

  /**
   * We can both receive close messages, and send them.
   * 
   * @throws IOException
   */
  void removeMuxStreamBundle(StreamBundle aBundle) throws IOException {

    if (Debug.isActive()) {
      Debug.println("Removing MuxStreamBundle");
    }

    // Only MuxStreamBundle instances are accepted; any other bundle type throws
    // ClassCastException.
    MuxStreamBundle muxBundle = (MuxStreamBundle) aBundle;
    Long id = muxBundle.getStreamID();
    
    // Removed before the CLOSE is sent, so the reader stops routing frames for this id to the
    // bundle.
    myIdToStreamMap.remove(id);

    // only streams opened with an OPEN message announce their close to the remote side:

    if (muxBundle.isUseClose()) {
      // Goes through writeMessageToStream rather than sendMessage, so a write failure here
      // propagates without running transportFailure.
      sendCloseMessage(id);
    }
  }

  void closeRemoteInputStream(StreamBundle aBundle) throws IOException {
    MuxStreamBundle muxBundle = (MuxStreamBundle) aBundle;
    // Asks the peer to close its input half of the same-id stream; the frame is not flushed and
    // leaves with a later flushed write.
    sendMessage(MuxTransportManager.CLOSE_INPUT_MSG, muxBundle.getStreamID(), false);
  }

  void closeRemoteOutputStream(StreamBundle aBundle) throws IOException {
    MuxStreamBundle muxBundle = (MuxStreamBundle) aBundle;
    // Same as closeRemoteInputStream but for the peer's output half, also unflushed.
    sendMessage(MuxTransportManager.CLOSE_OUTPUT_MSG, muxBundle.getStreamID(), false);
  }

  private void selectUniqueIdSeed(long muxUserId) {
    myCurrentUniqueId = muxUserId;
  }

  /**
   * Reads the 8-byte id that follows the type byte in every incoming frame, so each receive method
   * must call it first and exactly once.
   */
  private Long getUniqueId() throws IOException {
    return new Long(myDataInputStream.readLong());
  }

  private Long generateUniqueId() {
    // The lock makes the read, add and store of the counter one step for threads opening streams
    // at the same time.
    synchronized (myUniqueIdLock) {
      return new Long((myCurrentUniqueId += 2));
    }
  }

  /**
   * The bundle is registered under its new id before any frame goes out, so an early reply for
   * that id finds it. Datagram bundles send no OPEN and never get useClose, so removing them sends
   * no CLOSE.
   */
  private StreamBundle getMuxStreamBundle(boolean useDatagrams) throws IOException {

    // Should probably evict existing elements from the Map if the ID
    // Space has wrapped

    MuxStreamBundle aBundle = new MuxStreamBundle(this);
    Long aUniqueId = generateUniqueId();

    aBundle.setStreamID(aUniqueId);
    myIdToStreamMap.put(aUniqueId, aBundle);

    // if we're NOT using datagrams, send the "OPEN" now:

    if (!useDatagrams) {
      // OPEN is not flushed; it reaches the peer with the next flushed frame, at the latest the
      // first DATA frame.
      sendMessage(MuxTransportManager.OPEN_MSG, aUniqueId, false);
      aBundle.setUseClose(true);
    }

    return aBundle;
  }

  /**
   * Frame layout after the type byte is long id, int length, then the payload; the payload is read
   * fully before the lookup, keeping the stream aligned on frame boundaries.
   */
  private void receiveDataMsg() throws IOException {
    Long aUniqueId = getUniqueId();

    int aByteArrayLength = myDataInputStream.readInt();
    byte[] aByteArray = readDataPayload(aByteArrayLength);

    /**
     * Data for a stream id we haven't seen before opens a new stream bundle.
     */
    MuxStreamBundle aBundle = (MuxStreamBundle) myIdToStreamMap.get(aUniqueId);

    // An unknown id is treated as an implicit open from the peer; this bundle lacks useClose, so
    // its local removal sends no CLOSE.
    if (aBundle == null) {

      aBundle = new MuxStreamBundle(this);
      aBundle.setStreamID(aUniqueId);

      myIdToStreamMap.put(aUniqueId, aBundle);

      fireStreamOpenEvent(aBundle);

    }

    aBundle.sendStreamData(aByteArray);
  }

  /**
   * Loops because read may return fewer bytes than asked. For length 20000 the buffer is 8192
   * bytes and the loop needs at least three reads (8192, 8192, 3616). Length 0 returns an empty
   * array without reading; a negative length ends the reader with IOException.
   */
  private byte[] readDataPayload(int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid data length \"" + length + "\" received on multiplexed socket!");
    }
    int chunk = Math.min(length, READ_CHUNK_SIZE);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buffer = new byte[chunk];
    int remaining = length;
    while (remaining > 0) {
      int n = myDataInputStream.read(buffer, 0, Math.min(remaining, buffer.length));
      // The transport ended in the middle of a payload; EOFException sends the reader to cleanup.
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buffer, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Listeners hear of the close before the bundle is failed and removed; a CLOSE for an id not in
   * the map is ignored.
   */
  private void receiveCloseMsg() throws IOException {

    Long aUniqueId = getUniqueId();

    MuxStreamBundle aBundle = (MuxStreamBundle) myIdToStreamMap.get(aUniqueId);

    if (aBundle != null) {
      fireStreamCloseEvent(aBundle);
      aBundle.transportFailure();
      myIdToStreamMap.remove(aUniqueId);
    }

  }

  /**
   * Half-close: only the local input side ends, and the bundle stays in the map.
   */
  private void receiveCloseInputMsg() throws IOException {
    Long aUniqueId = getUniqueId();

    MuxStreamBundle aBundle = (MuxStreamBundle) myIdToStreamMap.get(aUniqueId);

    if (aBundle != null) {
      aBundle.closeInputStream();
    }
  }

  private void receiveCloseOutputMsg() throws IOException {
    Long aUniqueId = getUniqueId();

    MuxStreamBundle aBundle = (MuxStreamBundle) myIdToStreamMap.get(aUniqueId);

    if (aBundle != null) {
      aBundle.closeOutputStream();
    }
  }

  /**
   * Counts every registered bundle, whether opened locally, by an OPEN frame or by a first DATA
   * frame.
   */
  public int getActiveClientCount() {
    return myIdToStreamMap.size();
  }

  /**
   * Peer-opened bundles get useClose, so a local close sends CLOSE back. An OPEN for an id already
   * in the map replaces that entry without failing it.
   */
  private void receiveOpenMsg() throws IOException {
    Long aUniqueId = getUniqueId();

    MuxStreamBundle aBundle = new MuxStreamBundle(this);
    aBundle.setUseClose(true);
    aBundle.setStreamID(aUniqueId);

    myIdToStreamMap.put(aUniqueId, aBundle);
    fireStreamOpenEvent(aBundle);
  }

  private void receiveDeliveryFailureMsg() throws IOException {

    // Only the named bundle is failed; other streams and the transport carry on.
    MuxStreamBundle aBundle = (MuxStreamBundle) myIdToStreamMap.get(getUniqueId());

    if (aBundle != null) {
      aBundle.transportFailure();
      if (Debug.isActive()) {
        Debug.println("Received delivery failure notice.");
      }
    }

  }

  private void sendCloseMessage(Long aUniqueID) throws IOException {
    if (Debug.isActive())
      Debug.println("MUX: Send close message");

    writeMessageToStream(MuxTransportManager.CLOSE_MSG, aUniqueID, true);
  }

  /**
   * Underlying transport error will be propagated when we attempt to write our
   * message to underlying transport.
   */
  private void sendMessage(byte aMsgType, Long aUniqueId, boolean isFlushed) throws IOException {

    if (Debug.isActive()) {
      Debug.println("SEND MSG: " + messageTypeToString(aMsgType));
    }

    try {

      writeMessageToStream(aMsgType, aUniqueId, isFlushed);

    } catch (IOException ioe) {
      // Fails every open bundle and notifies listeners, then rethrows so the caller also sees the
      // error.
      transportFailure(ioe);
      throw ioe;
    }
  }

  /**
   * Underlying I/O errors will be sent to the transport-comm exception handler
   * and re-thrown.
   */
  private void sendMessage(byte aMsgType, Long aUniqueId, byte[] anArray) throws IOException {

    if (Debug.isActive()) {
      Debug.println("SEND MSG: " + messageTypeToString(aMsgType));
    }

    try {

      // Holding the output monitor keeps the four fields of one frame contiguous; this path always
      // flushes.
      synchronized (myDataOutputStream) {
        myDataOutputStream.writeByte(aMsgType);
        myDataOutputStream.writeLong(aUniqueId);
        myDataOutputStream.writeInt(anArray.length);
        myDataOutputStream.write(anArray);
        myDataOutputStream.flush();
      }

    } catch (IOException ioe) {
      transportFailure(ioe);
      throw ioe;
    }
  }

  /**
   * Writes only type and id; with isFlushed false the bytes may stay in the underlying stream
   * until a later flush.
   */
  private void writeMessageToStream(byte aMsgType, Long aUniqueId, boolean isFlushed) throws IOException {

    // A NullPointerException from the underlying stream is ignored.

    try {

      synchronized (myDataOutputStream) {

        myDataOutputStream.writeByte(aMsgType);
        myDataOutputStream.writeLong(aUniqueId);

        if (isFlushed) {
          myDataOutputStream.flush();
        }

      }

    } catch (NullPointerException npe) {
    }
  }

  /**
   * Synchronized on the manager, so concurrent failures fail the bundles one round after another.
   * Listeners are notified before the bundles fail, and the bundles stay in the map.
   */
  private synchronized void transportFailure(Exception exception) {

    if (Debug.isActive())
      exception.printStackTrace();

    fireTransportFailureEvent(exception);

    synchronized (myIdToStreamMap) {

      // The snapshot is taken while holding the map's own lock, so concurrent put or remove cannot
      // disturb the copy.
      Object[] bundles = myIdToStreamMap.values().toArray();

      int n = bundles.length;

      for (int i = 0; i < n; ++i) {

        MuxStreamBundle aBundle = (MuxStreamBundle) bundles[i];

        aBundle.transportFailure();

      }
    }
  }

  private void fireStreamOpenEvent(MuxStreamBundle bundle) {

    // Dispatch works on a snapshot, so listeners added or removed during it take effect next time.
    // An exception from a listener propagates, and on the reader thread it ends the loop.
    Object[] listeners = myTransportListeners.toArray();
    int n = listeners.length;

    for (int i = 0; i < n; ++i) {
      MuxTransportListener listener = (MuxTransportListener) listeners[i];
      listener.streamOpen(this, bundle);
    }
  }

  private void fireStreamCloseEvent(MuxStreamBundle bundle) {

    Object[] listeners = myTransportListeners.toArray();
    int n = listeners.length;

    for (int i = 0; i < n; ++i) {
      MuxTransportListener listener = (MuxTransportListener) listeners[i];
      listener.streamClose(this, bundle);
    }
  }

  private void fireTransportFailureEvent(Exception exception) {

    Object[] listeners = myTransportListeners.toArray();
    int n = listeners.length;

    for (int i = 0; i < n; ++i) {
      MuxTransportListener listener = (MuxTransportListener) listeners[i];
      listener.transportFailure(this, exception);
    }
  }

  private void fireShutdownEvent() {

    Object[] listeners = myTransportListeners.toArray();
    int n = listeners.length;

    for (int i = 0; i < n; ++i) {
      MuxTransportListener listener = (MuxTransportListener) listeners[i];
      listener.socketShutdown(this);
    }
  }

  /**
   * The synchronized recheck allows at most one reader per manager even when start calls race.
   */
  private synchronized void startReaderThread() {

    if (readerStarted) {
      return;
    }

    // shared thread group name, unique ID

    readerStarted = true;

    // The thread owns the receive loop; cleanup runs once when the loop ends by any throwable.
    Thread t = new Thread(MuxTransportManager.this.myReaderThreadGroup, "MuxStreamReader-" + streamReaderID++) {

      // Closes the transport first. An empty id map reports a shutdown; otherwise any
      // non-Exception throwable is wrapped, since transportFailure takes an Exception.
      private void cleanup(Throwable ex) {

        try {
          MuxTransportManager.this.myStreams.close(true);
          
        } catch (IOException ignored) { 
        }

        /*
         * If there are no active remote streams, then we are shutting down. If
         * anything remains, then we fail the open streams and notify the
         * transport-manager (us) that we've got problems.
         */
        if (MuxTransportManager.this.myIdToStreamMap.size() == 0) {
          MuxTransportManager.this.fireShutdownEvent();
        } else {

          if (ex != null) {

            Exception wrapper = (ex instanceof Exception) ? (Exception) ex : new RuntimeException("error: " + ex);

            MuxTransportManager.this.transportFailure(wrapper);
          }
        }

      }

      public void run() {

        try {

          // The loop ends only by a throwable, including the EOFException at the normal end of the
          // transport.
          while (true) {

            byte aMsgType = MuxTransportManager.this.myDataInputStream.readByte();

            if (Debug.isActive())
              Debug.println("MSG: " + messageTypeToString(aMsgType));

            switch (aMsgType) {

            case MuxTransportManager.DATA_MSG:
              MuxTransportManager.this.receiveDataMsg();
              break;

            case MuxTransportManager.CLOSE_MSG:
              MuxTransportManager.this.receiveCloseMsg();
              break;

            case MuxTransportManager.CLOSE_INPUT_MSG:
              MuxTransportManager.this.receiveCloseInputMsg();
              break;

            case MuxTransportManager.CLOSE_OUTPUT_MSG:
              MuxTransportManager.this.receiveCloseOutputMsg();
              break;

            case MuxTransportManager.OPEN_MSG:
              MuxTransportManager.this.receiveOpenMsg();
              break;

            case MuxTransportManager.DELIVERY_FAILURE_MSG:
              MuxTransportManager.this.receiveDeliveryFailureMsg();
              break;

            default:
              // An unknown type cannot be skipped because its frame length is unknown, so the
              // reader stops.
              throw new IOException("Invalid message type \"" + aMsgType + "\" received on multiplexed socket!");

            }
          }

        } catch (EOFException e) {
          // EOF and socket errors reach cleanup without the debug line that other throwables
          // print.
          cleanup(e);
        } catch (SocketException e) {
          cleanup(e);
        } catch (Throwable ex) {
          
          zenvatia.util.debug.Debug.println("MuxTransportManager.startReaderThread(): got Exception: " + ex);
          
          cleanup(ex);
        } finally {

          // Remove from the static manager-pool:

          MuxTransportManager.myStreamToManagerMap.remove(MuxTransportManager.this.myStreams);

        }
      } // run
    };

    // As a daemon the reader does not keep the JVM alive. Its finally block removes the manager
    // from the static map, so a later getManager on the same bundle builds a fresh one.
    t.setDaemon(true);
    t.setPriority(Thread.MAX_PRIORITY - 2);
    t.start();
  }

  public static StreamBundle openMuxStreamBundle(StreamBundle aTransportBundle, long muxUserId, boolean useDatagrams) throws IOException {

    // muxUserId seeds ids only when this call creates the manager; an existing manager keeps its
    // own counter.
    MuxTransportManager manager = MuxTransportManager.getManager(aTransportBundle, muxUserId, true);

    return manager.getMuxStreamBundle(useDatagrams);
  }

  public static StreamBundle openMuxStreamBundle(StreamBundle aTransportBundle, long muxUserId) throws IOException {

    MuxTransportManager manager = MuxTransportManager.getManager(aTransportBundle, muxUserId, true);

    return manager.getMuxStreamBundle(false);
  }

  public static MuxTransportManager getManager(StreamBundle aBundle, long muxUserId) {
    // Does not start the reader for a newly created manager; the caller must call start before
    // frames are received.
    return MuxTransportManager.getManager(aBundle, muxUserId, false);
  }

  public static MuxTransportManager getManager(StreamBundle aBundle, long muxUserId, boolean startReader) {

    // The locked lookup below overwrites this value, so every call still takes the lock.
    MuxTransportManager aManager = (MuxTransportManager) myStreamToManagerMap.get(aBundle);

    // double-checked locking

    synchronized (MuxTransportManager.MUX_TRANSPORT_LOCK) {
      aManager = (MuxTransportManager) myStreamToManagerMap.get(aBundle);

      if (aManager == null) {
        aManager = new MuxTransportManager(aBundle, muxUserId);
        myStreamToManagerMap.put(aBundle, aManager);

        if (startReader) {
          aManager.start();
        }
      }
    }

    return aManager;
  }

  /**
   * Labels used only in debug output.
   */
  private String messageTypeToString(byte messageType) {

    switch (messageType) {

    case DATA_MSG:
      return "DATA_MSG";
    case CLOSE_MSG:
      return "CLOSE_MSG";
    case CLOSE_INPUT_MSG:
      return "CLOSE_INPUT_MSG";
    case CLOSE_OUTPUT_MSG:
      return "CLOSE_OUTPUT_MSG";
    case OPEN_MSG:
      return "OPEN_MSG";
    case DELIVERY_FAILURE_MSG:
      return "DELIVERY_FAILURE_MSG";

    }
    return "UNKNOWN_MSG_TYPE";
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(256);
    sb.append(super.toString() + "\n");
    sb.append("Transport Stream Bundle: " + myStreams + "\n");
    // Holds the synchronized map's lock while its toString iterates the entries.
    synchronized (myIdToStreamMap) {
      sb.append("Id to Stream Map: " + myIdToStreamMap + "\n");
    }
    sb.append("Transport Listeners: " + myTransportListeners + "\n");

    return sb.toString();
  }

} // class
