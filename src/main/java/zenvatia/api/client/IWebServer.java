package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A container that represents Zenvatia web servers. Web servers hold web
** application URLs and server trees.
**
** @see IAPIObject
** @see IName
** @see IDescription
** @see ICreatable
** @see IOwnable
**
******************************************************************************/

public interface IWebServer extends IAPIObject, IOwnable, IName, IDescription,
ICreatable
{
   /**
    * Known manufacturer names that can be passed to setManufacturer.
    */
   public static final String NETSCAPE_ENTERPRISE = "Netscape Enterprise";
   public static final String NETSCAPE_FASTTRACK = "Netscape Fastrack";
   public static final String APACHE = "Apache";
   public static final String MICROSOFT = "Microsoft";

   public String getManufacturer();
   public void setManufacturer(String manufacturer);

   public String getHostname();
   public void setHostname(String hostname);

   public int getPort();
   public void setPort(int port);

   /***************************************************************************
   **  This query does not guarantee a return. Users are not required to have
   **  sufficient permissions to traverse a web application url tree unless
   **  they possess permissions on certain objects in that tree.
   **
   ** @return A sparse data set of the web application URLs of this server.
   **
   ** @see ISparseData
   */

   public ISparseData getWebApplicationURLs();

   /***************************************************************************
   **  This query does not guarantee a return. Users are not required to have
   **  sufficient permissions to see particular server trees unless they have
   **  administrative access to the server tree.
   **
   ** @return A sparse data set of the server trees of this server.
   **
   ** @see ISparseData
   */

   public ISparseData getServerTrees();

   /**
    * Creates a server tree on this server. Set its URI through IServerTree and persist it with
    * save().
    */
   public IServerTree createServerTree(String name);

   /**
    * Read-only, as no setter exists for the URL prefix.
    */
   public String getUrlPrefix();

}
