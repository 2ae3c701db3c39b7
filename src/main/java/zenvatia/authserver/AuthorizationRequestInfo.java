package zenvatia.authserver;

import zenvatia.instrumentation.mbeans.impl.ServerRequestInfo;

/**  This class provides interface to use JMX for getting information for successful, failed and total request counts. */
public class AuthorizationRequestInfo extends ServerRequestInfo{
    
  private AuthorizationServer server;
  /**
   * Always 0 here and passed to every AuthorizationAPI counter call; nothing in this class changes
   * it.
   */
  private int type = 0 ;
  
  /** Uses AuthorizationServer methos to fill the data members*/
  public AuthorizationRequestInfo() {
      super();
      // Fetched once at construction. The getters below call through it with no null check, so it
      // must be non-null before JMX queries them.
      server = (AuthorizationServer.getAuthorizationServer());
    }

 /** Overriden methods to provide interface to JMX*/ 
    protected long getRequests(){
    return server.getAuthorizationAPI().getRequests(type);
    }

    protected long getRequestsPerSec(){
      return server.getAuthorizationAPI().getRequestsPerSec(type);
    }   

    protected long getFailedRequests(){
      return server.getAuthorizationAPI().getFailedRequests(type);
    }   

    protected long getFailedRequestsPerSec(){
      return server.getAuthorizationAPI().getFailedRequestsPerSec(type);
    }   

    protected long getSuccessfulRequests(){
      return server.getAuthorizationAPI().getSuccessfulRequests(type);
    }

    protected long getSuccessfulRequestsPerSec(){
      return server.getAuthorizationAPI().getSuccessfulRequestsPerSec(type);
    }   

}
