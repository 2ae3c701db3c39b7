/*
 * Maps a resource type code to a fixed table of MBeanConfigInfo entries, with one private builder
 * per server kind. getMBeans dispatches on the code and returns a newly built array, so each call
 * yields fresh entries that callers may change without affecting later calls. Every entry pairs an
 * implementation class name with an MBean interface name and a bean ID. No class is loaded here,
 * so a name that does not resolve fails only later, when that entry's getImpl or getInterfaceClass
 * runs.
 */
package zenvatia.instrumentation.util;

import zenvatia.instrumentation.InstrumentationConstants;
import zenvatia.instrumentation.InstrumentationException;

/**
 * This is a utility class for generating the MBeanInfo objects for each server type.
 */
public class MBeanConfigLoader {

    /**
     * An unknown code raises InstrumentationException with the code in its message, rather than
     * returning null or an empty array.
     */
    public static MBeanConfigInfo[] getMBeans(int resourceType) 
        throws InstrumentationException {
        MBeanConfigInfo[] resource;
        switch (resourceType) {
            case InstrumentationConstants.RESOURCE_AUTHSERVER: 
                resource = getAServerMBeanInfo();  
                break;
            
            case InstrumentationConstants.RESOURCE_ESERVER: 
                resource = getEServerMBeanInfo();
                break;
                
            case InstrumentationConstants.RESOURCE_KEYSERVER: 
                resource = getKeyServerMBeanInfo(); 
                break;
                
            case InstrumentationConstants.RESOURCE_DISPATCHER: 
                resource = getDispatcherMBeanInfo();
                break;
                
            default:
                throw new InstrumentationException(
                    "Invalid server type: " + resourceType);
        }
        return resource;
    }

    
    private static MBeanConfigInfo[] getAServerMBeanInfo() {
        // Eight entries, with every slot filled. The bean IDs are distinct within this array.
        MBeanConfigInfo[] aserverBeans = new MBeanConfigInfo[8];
        aserverBeans[0] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthorizationServerInfo",
            "zenvatia.instrumentation.mbeans.GenericServerInfoMBean",
            "serverInfo");
        aserverBeans[1] = new MBeanConfigInfo( 
            "zenvatia.da.util.ReqRespInfo",
            "zenvatia.instrumentation.mbeans.ReqRespInfoMBean",
            "reqRespInfo");
        aserverBeans[2] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthorizationRequestInfo",
            "zenvatia.instrumentation.mbeans.ServerRequestInfoMBean",
            "authorizationRequestInfo");
        aserverBeans[3] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthenticationRequestInfo",
            "zenvatia.instrumentation.mbeans.ServerRequestInfoMBean",
            "authenticationRequestInfo");
        aserverBeans[4] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthorizationServerConnections",
            "zenvatia.instrumentation.mbeans.ServerConnectionsMBean",
            "authorizationServerConnections");  
        aserverBeans[5] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthorizationCacheInfo",
            "zenvatia.instrumentation.mbeans.CacheInfoMBean", 
            "authorizationCacheInfo");
        // Uses the same implementation and interface as the entry above, but under a second bean
        // ID. Each getImpl call builds its own instance, so the two IDs get separate objects when
        // getImpl is called for each.
        aserverBeans[6] = new MBeanConfigInfo( 
            "zenvatia.authserver.AuthorizationCacheInfo",
            "zenvatia.instrumentation.mbeans.CacheInfoMBean",
            "cacheInfo");
        aserverBeans[7] = new MBeanConfigInfo( 
            "zenvatia.da.util.DalConnectionInfo",
            "zenvatia.instrumentation.mbeans.DalConnectionInfoMBean",
            "dalConnectionInfo");
        
        return aserverBeans;
    }

    private static MBeanConfigInfo[] getEServerMBeanInfo() {
        // Six entries. The reqRespInfo and dalConnectionInfo entries use the same implementation
        // classes as the authorization server list, while serverInfo and cacheInfo here point at
        // administrative-server classes.
        MBeanConfigInfo[] eserverBeans = new MBeanConfigInfo[6];
        eserverBeans[0] = new MBeanConfigInfo( 
            "zenvatia.api.server.AdministrativeInfo",
            "zenvatia.instrumentation.mbeans.AdministrativeInfoMBean", 
            "adminInfo");
        eserverBeans[1] = new MBeanConfigInfo( 
            "zenvatia.api.server.AdministrativeClientConnections",
            "zenvatia.instrumentation.mbeans.ServerConnectionsMBean", 
            "serverConnections");        
        eserverBeans[2] = new MBeanConfigInfo( 
            "zenvatia.da.util.ReqRespInfo",
            "zenvatia.instrumentation.mbeans.ReqRespInfoMBean",
            "reqRespInfo");
        eserverBeans[3] = new MBeanConfigInfo( 
            "zenvatia.api.server.AdministrativeServerInfo",
            "zenvatia.instrumentation.mbeans.GenericServerInfoMBean",
            "serverInfo");         
        eserverBeans[4] = new MBeanConfigInfo( 
            "zenvatia.api.server.AdministrativeCacheInfo",
            "zenvatia.instrumentation.mbeans.CacheInfoMBean", 
            "cacheInfo");
        eserverBeans[5] = new MBeanConfigInfo( 
            "zenvatia.da.util.DalConnectionInfo",
            "zenvatia.instrumentation.mbeans.DalConnectionInfoMBean",
            "dalConnectionInfo");

        return eserverBeans;
    }    

    /**
     * Three entries. The IDs serverConnections and serverInfo also appear in other lists with
     * other classes, so a bean ID alone does not identify the implementation without the resource
     * type.
     */
    private static MBeanConfigInfo[] getDispatcherMBeanInfo() {
        MBeanConfigInfo[] dispatcherBeans = new MBeanConfigInfo[3];
        dispatcherBeans[0] = new MBeanConfigInfo( 
            "zenvatia.dispatcher.DispatcherServerConnections",
            "zenvatia.instrumentation.mbeans.ServerConnectionsMBean", 
            "serverConnections");          
        dispatcherBeans[1] = new MBeanConfigInfo( 
            "zenvatia.dispatcher.DispatcherServerInfo",
            "zenvatia.instrumentation.mbeans.GenericServerInfoMBean", 
            "serverInfo");        
        dispatcherBeans[2] = new MBeanConfigInfo( 
            "zenvatia.dispatcher.ServerList",
            "zenvatia.instrumentation.mbeans.ServerListMBean", 
            "activeServers");
            
        return dispatcherBeans;
    }   
    
    /**
     * Three entries. keyInfo is the only ID in this list that no other server kind uses.
     */
    private static MBeanConfigInfo[] getKeyServerMBeanInfo() {
        MBeanConfigInfo[] keyserverBeans = new MBeanConfigInfo[3];
        keyserverBeans[0] = new MBeanConfigInfo( 
            "zenvatia.keyserver.KeyServerConnections",
            "zenvatia.instrumentation.mbeans.ServerConnectionsMBean", 
            "serverConnections");        
        keyserverBeans[1] = new MBeanConfigInfo( 
            "zenvatia.keyserver.KeyServerInfo",
            "zenvatia.instrumentation.mbeans.GenericServerInfoMBean", 
            "serverInfo");     
        keyserverBeans[2] = new MBeanConfigInfo( 
            "zenvatia.keyserver.KeyServerDetails",
            "zenvatia.instrumentation.mbeans.KeyServerDetailsMBean", 
            "keyInfo");        
      
        return keyserverBeans;
    }    
}
