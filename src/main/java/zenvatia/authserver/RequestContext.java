/*
 * Bundles the request, resource and user maps fixed at construction with an optional list of
 * smart-rule info that callers set later. getSmartRuleInfo reads the last element of that list.
 */
package zenvatia.authserver;

import java.util.List;
import java.util.Map;

import zenvatia.authserver.property.impl.SmartRuleInfoImpl;
import zenvatia.util.property.SmartRuleInfo;

public class RequestContext {

  private Map request;
  private Map resource;
  private Map user;
  private List infoList;

  public RequestContext(Map request, Map resource, Map user) {
    this.request = request;
    this.resource = resource;
    this.user = user;
    this.infoList = null;
  }

  public Map getRequest() {
    return request;
  }

  public Map getResource() {
    return resource;
  }

  public Map getUser() {
    return user;
  }

  public SmartRuleInfo getSmartRuleInfo() {
    if (null != infoList) {
      int len = infoList.size();
      if(len > 0) {
        // Gives null when no list is set or it is empty; otherwise the last element is cast to
        // SmartRuleInfoImpl.
        return (SmartRuleInfoImpl)(infoList.get(infoList.size() - 1));
      }
    }
    return null;
  }

  /**
   * Stores the caller's list itself, so later changes to it show through both getters.
   */
  public void setSmartRuleInfoList(List infoList) {
    this.infoList = infoList;
  }

  public List getSmartRuleInfoList() {
    return infoList;
  }
}
