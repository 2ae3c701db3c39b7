package zenvatia.da.util;

import java.util.ArrayList;
import java.util.List;

import zenvatia.instrumentation.mbeans.ReqRespInfoMBean;

public class ReqRespInfo implements ReqRespInfoMBean {

    /**
     * Fetched once, when this object is created.
     */
    private ConnectionManager CManager = ConnectionManager.getConnManager();

    List responseInfo;

    List requestInfo;

    /**
     * Average, minimum and maximum response time, as strings.
     *
     * @return List
     */
    public List getResponseInfo() {
        // A new list on each call, so lists returned earlier are not changed. The order is fixed:
        // average, minimum, maximum.
        responseInfo = new ArrayList();

        responseInfo.add("" + CManager.getAvgRespTime());

        responseInfo.add("" + CManager.getMinResponseTime());

        responseInfo.add("" + CManager.getMaxResponseTime());

        return responseInfo;
    }

    /**
     * Total requests, requests per second and request size, as strings.
     *
     * @return List
     */
    public List getRequestInfo() {
        // The order is fixed: total requests, requests per second, request size.
        requestInfo = new ArrayList();

        requestInfo.add("" + CManager.totalRequests());

        requestInfo.add("" + CManager.requestsPerSec());

        requestInfo.add("" + CManager.getReqSize());
        
        return requestInfo;
    }
}
