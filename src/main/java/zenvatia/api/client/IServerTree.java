package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A URI tree on a web server that can be owned by an administrative group.
**
** @see IWebServer
**
******************************************************************************/

public interface IServerTree extends IAPIObject, IName, ICreatable, IOwnable, IDescription
{
   /**
    * The URI of this tree on its web server. A tree is created through
    * IWebServer.createServerTree.
    */
   public String getURI();
   public void setURI(String URI);
}
