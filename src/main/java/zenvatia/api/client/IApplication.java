/*
 * Describes an application with its URLs, functions, smart rules, property definitions and
 * explicit entitlements, each read as ISparseData. It also has factory methods that create URLs,
 * functions and smart rules for it.
 */
package zenvatia.api.client;

import java.util.List;

public interface IApplication extends IAPIObject, IName, ICreatable, IOwnable, IDescription {

  public ISparseData getApplicationURLs();

  public IApplicationURL createApplicationURL(final IWebServer pWebServer, final String aFilter, String aDescription);

  public ISparseData getApplicationFunctions();

  public IApplicationFunction createApplicationFunction(final String name, String aDescription);

  public ISmartRule createSmartRule(IUserPropertyDefinition userPropertyDefinition);

  public ISparseData getSmartRules();

  public String getVersion();

  public void setVersion(String pVersion);

  public boolean isPolicyAllowBeforeDeny();

  public void setPolicyAllowBeforeDeny(boolean pPolicyAllowBeforeDeny);

  public ISparseData getPropertyDefinitions();

  public ISparseData getExplicitEntitlements();

  /**
   * Takes a raw List, so the element type is not checked at compile time.
   */
  public void setPropertyDefinitions(List propertyDefinitions);

}
