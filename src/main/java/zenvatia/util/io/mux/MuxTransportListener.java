package zenvatia.util.io.mux;

import zenvatia.util.io.StreamBundle;

/**
 * Told by a MuxTransportManager when a stream opens or closes, and when the shared transport fails
 * or shuts down.
 */
public interface MuxTransportListener {

  void streamOpen(MuxTransportManager aManager, StreamBundle aBundle);

  void streamClose(MuxTransportManager aManager, StreamBundle aBundle);

  void transportFailure(MuxTransportManager aManager, Exception anException);

  void socketShutdown(MuxTransportManager aManager);

}
