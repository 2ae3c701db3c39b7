package zenvatia.api.client;

import java.io.IOException;

/******************************************************************************
** <B>Purpose:</B><BR>
** A protected URI pattern belonging to an Application. Implementations should
** also implement IAPIObject.
**
** @see IAPIObject
** @see ICreatable
** @see IDescription
**
******************************************************************************/

public interface IApplicationURL extends IAPIObject, ICreatable, IDescription
{
   /***************************************************************************
   ** Returns the parent application of this URL.<BR>
   **
   ** @return The parent application.
   ** @exception IOException
   ** @exception TransportException
   ** @exception ObjectNotFoundException
   */

   public IApplication getApplication()
      throws IOException, TransportException, ObjectNotFoundException;

   /**
    * The web server that holds this URL. IWebServer.getWebApplicationURLs lists the URLs held by a
    * server.
    */
   public IWebServer getWebServer()
          throws IOException, TransportException, ObjectNotFoundException;

   /**
    * The URI pattern that this object protects.
    */
   public void setURI(String URI);
   public String getURI();

   /***************************************************************************
   ** <B>Purpose:</B><BR>
   ** Gets and sets whether policy matching should allow before deny. This
   ** property overrides its parent ApplicationFunction's AllowBeforeDeny
   ** property. It must be set prior to calling save().
   */

   public boolean isPolicyAllowBeforeDeny();
   /**
    * Once this is set explicitly, the parent function's setting no longer propagates to this URL.
    */
   public void setPolicyAllowBeforeDeny(boolean policyAllowBeforeDeny);

   /**
    * These three methods match their IApplicationFunction counterparts, but they are scoped to
    * this one URL.
    */
   public ISmartRule createSmartRule(IUserPropertyDefinition userPropertyDef);
   public ISparseData getSmartRules();
   public ISparseData getExplicitEntitlements();
}
