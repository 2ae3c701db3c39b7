/*
 * Gives JMX the authorization server's start time, filtered configuration and request totals, read
 * from the AuthorizationServer singleton that the constructor captures. If no server existed at
 * that point, every getter returns 0 or null.
 */
package zenvatia.authserver;

import java.util.Properties;

import zenvatia.instrumentation.mbeans.impl.GenericServerInfo;

/**  This class provides interface to use JMX for getting information for the application properties.<BR><BR> 
 * AuthorizationServer class is used for interface data that is necessary.
 */
public class AuthorizationServerInfo extends GenericServerInfo{

  private AuthorizationServer server;

  public AuthorizationServerInfo()
  { 
      super();
      server = (AuthorizationServer.getAuthorizationServer());
  }

  public long getStartTime()
  {
	  if(server == null) return 0; 
	  else
          return (server.getSystemStartTime());
  }
  
   public Properties getConfigurationInfo()
   {
       if(server == null) return null;
        else
        {
            Properties authProp = server.getConfigurator().getProperties();
            
            // The properties go through the inherited removeSensitiveConfInfo first, so JMX
            // clients see only what that filter keeps.
            return removeSensitiveConfInfo(authProp);
        }
   } 
    
  public long getServerRequestsPerSecond()
  {
      if(server == null) return 0;
       else
        return(server.getAuthorizationAPI().getTotalRequestsPerSec());
  }  
                                                                                
  public long getTotalRequests()
  {
      if(server == null) return 0; 
       else
        return(server.getAuthorizationAPI().getTotalRequests());  
  }                                                               
}
