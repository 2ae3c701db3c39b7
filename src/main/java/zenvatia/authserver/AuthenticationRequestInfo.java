package zenvatia.authserver;

import zenvatia.instrumentation.mbeans.impl.ServerRequestInfo;

/**
 * Provides read-only attributes for MBean display of authentication requests.
 */
public class AuthenticationRequestInfo extends ServerRequestInfo {
    /**
     * The server is looked up once, when this object is created; every getter reads through that
     * instance.
     */
    private AuthorizationServer server = AuthorizationServer.getAuthorizationServer();
    /**
     * All six getters report counters for request type 1 only; changing it switches every figure
     * together.
     */
    private int type = 1;
    
    /**
     * Constructor for AuthenticationRequestInfo.
     */
    public AuthenticationRequestInfo() {
        super();
    }

    /**
     * Returns the total number of requests since the Authorization Server was first 
     * started.
     */
    public long getRequests()
    {
        // Read fresh on each call; no value is held here.
        return server.getAuthorizationAPI().getRequests(type);
    }
    
    /**
     * Returns the number of requests per second since the last time this method
     * was called.
     */
    public long getRequestsPerSec()
    {
        return server.getAuthorizationAPI().getRequestsPerSec(type);
    }

    /**
     * Returns the total number of failed requests since the Authorization Server was first 
     * started.
     */
    public long getFailedRequests()
    {
        return server.getAuthorizationAPI().getFailedRequests(type);
    }
    
    /**
     * Returns the number of failed requests per second since the last time this method
     * was called.
     */
    public long getFailedRequestsPerSec()
    {
        return server.getAuthorizationAPI().getFailedRequestsPerSec(type);
    }

    /**
     * Returns the total number of successful requests since the Authorization Server was first 
     * started.
     */
    public long getSuccessfulRequests()
    {
        return server.getAuthorizationAPI().getSuccessfulRequests(type);
    }
    
    /**
     * Returns the number of successful requests per second since the last time this method
     * was called.
     */
    public long getSuccessfulRequestsPerSec()
    {
        return server.getAuthorizationAPI().getSuccessfulRequestsPerSec(type);
    }
}
