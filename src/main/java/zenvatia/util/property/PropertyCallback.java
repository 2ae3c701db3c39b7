/*
 * Gives a PropertyProvider, through initialize, maps of the current user, resource and token
 * content, groups for a DN, request depth, rule info and the runtime API.
 */
package zenvatia.util.property;

import java.util.List;
import java.util.Map;

import zenvatia.authserver.runtime.InternalRuntimeAPI;

public interface PropertyCallback {
    List getInternalProperty(String name, String value);
    List getGroups(String dn);
    InternalRuntimeAPI getRuntimeAPI();
    int getRequestDepth();
    Map getTokenContent() throws NoTokenException;                    
    Map getResource() throws NoResourceException; 
                      
    Map getUser();
    SmartRuleInfo getSmartRuleInfo();
}
