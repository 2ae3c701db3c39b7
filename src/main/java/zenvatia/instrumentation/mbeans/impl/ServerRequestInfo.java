/*
 * Abstract base that packs six request counters from subclasses into one long array. Slots 0 to 5
 * hold total requests, total per second, failed requests, failed per second, successful requests
 * and successful per second.
 */
package zenvatia.instrumentation.mbeans.impl;

import zenvatia.instrumentation.mbeans.ServerRequestInfoMBean;

public abstract class ServerRequestInfo implements ServerRequestInfoMBean {

  long[] requestInfo = new long[6];

  protected abstract long getRequests();

  protected abstract long getRequestsPerSec();

  protected abstract long getFailedRequests();

  protected abstract long getFailedRequestsPerSec();

  protected abstract long getSuccessfulRequests();

  protected abstract long getSuccessfulRequestsPerSec();

  /**
   * The same array instance is overwritten and returned on every call. A caller that keeps the
   * reference sees its values change on the next call.
   */
  public long[] getRequestInfo() {
    requestInfo[0] = getRequests();
    requestInfo[1] = getRequestsPerSec();
    requestInfo[2] = getFailedRequests();
    requestInfo[3] = getFailedRequestsPerSec();
    requestInfo[4] = getSuccessfulRequests();
    requestInfo[5] = getSuccessfulRequestsPerSec();

    return requestInfo;
  }

}
