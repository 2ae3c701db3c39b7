/*
 * Creates, looks up and lists owned URL entries, each tied to a web server through that server's
 * DN and told apart by its URI. New entries get a cn drawn from the application-data sequence
 * under the base application-data DN. A web server DN and URI pair is checked for uniqueness with
 * searchForOwnedURLByURI, which demands a single match and also backs getOwnedURLByURI. Single
 * lookups borrow an application-data connection and free it in finally. List methods build a
 * filter, add visibility terms through LDAPOwnableObject, and hand a fresh connection to a
 * deferred-load list that turns each entry into LDAPOwnedURL.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnedURL;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.OwnedURLFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPOwnableObject;
import zenvatia.da.ldap.admin.LDAPOwnedURL;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * LDAP implementation of a {@link zenvatia.da.admin.factory.OwnedURLFactory}.
 * 
 * @see zenvatia.da.admin.factory.OwnedURLFactory
 */
public class LDAPOwnedURLFactory
   implements OwnedURLFactory
{

   private LDAPFactory ldapFactory = null;

   /**
    * Source of the numbers used as the cn of new entries, obtained once when the factory is built.
    */
   private Sequence sequence  = null;

   public LDAPOwnedURLFactory(LDAPFactory ldapFactory)
      throws DataStoreException
   {
      this.ldapFactory = ldapFactory;

      sequence = ldapFactory.getApplicationDataSequence();
   }

   public OwnedURL createOwnedURL(AdministrativeGroup owner,
               WebServer webServer, String uri)
      throws DataStoreException, DuplicateEntryException
   {

      // With a sequence value of 42 and base "ou=appdata,o=x" the DN becomes "cn=42,
      // ou=appdata,o=x". getNext is called before the duplicate check, so a rejected create still
      // draws a number.
      StringBuffer filter = new StringBuffer();
      filter.append("cn="); //$NON-NLS-1$
      filter.append(String.valueOf(sequence.getNext()));
      filter.append(", "); //$NON-NLS-1$
      filter.append(ldapFactory.getBaseApplicationDataDN());

      String dn = filter.toString();

      // The web server must carry an LDAPUniqueIdentifier, since the cast has no type check.
      String webServerDN = ((LDAPUniqueIdentifier)webServer.
         getUniqueIdentifier()).getDN();

      // check if OwnedURL exists
      if(doesOwnedURLExist(ldapFactory, webServerDN, uri))
      {
         // Uniqueness is per web server: the same URI under a different server's DN does not match
         // the search and is allowed.
         throw new DuplicateEntryException(OwnedURL.getNameString() + " \"" 
            + uri + "\" belonging to " + WebServer.getNameString() + " \"" 
            + webServer.getName() + "\" already exists.");  //$NON-NLS-1$
      }

      if(Debug.isActive())
         Debug.println("LDAPOwnedURLFactory.createOwnedURL: " + dn); //$NON-NLS-1$
      // create the unique identifier for the new object      
      UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.OWNED_URL, dn);

      return new LDAPOwnedURL(ldapFactory, owner, webServer, uri, id);
   }
   
   /**
    * Reads the entry without an attribute list, unlike group lookups; the connection is freed only
    * after the LDAPOwnedURL constructor returns or throws.
    */
   public OwnedURL getOwnedURLByDN(String dn)
      throws DataStoreException, NoSuchEntryException
   {
      LDAPConnection connection = ldapFactory.getApplicationDataConnection();
      try
      {
         LDAPEntry entry = connection.read(dn);
     
         return new LDAPOwnedURL(ldapFactory, connection, entry);         
      }
      finally
      {
         connection.free();
      }
   }
   
   public OwnedURL getOwnedURLByUniqueIdentifier(UniqueIdentifier id)
      throws DataStoreException, NoSuchEntryException
   {
      // Non-LDAP identifiers are rejected before the cast below could fail.
      if(! (id instanceof LDAPUniqueIdentifier))
         throw new InvalidStoreTypeException(
            "OwnedURL UniqueIdentifier not of type LDAPUniqueIdentifier");  //$NON-NLS-1$

      return getOwnedURLByDN(((LDAPUniqueIdentifier)id).getDN());
   }

   /**
    * For server DN "cn=web1,o=x" and URI "/app" the filter is
    * "(&(objectclass=ctscOwnedUrl)(ctscPolicyEnforcementPointRef=cn=web1,o=x)(ctscUri=/app))",
    * with both values escaped for filter syntax.
    */
   protected static LDAPEntry searchForOwnedURLByURI(LDAPConnection connection, 
      String webServerDN, String uri)
      throws DataStoreException, MultipleResultsException, 
         NoSuchEntryException
   {

      StringBuffer filter = new StringBuffer();
      filter.append("(&(objectclass="); //$NON-NLS-1$
      filter.append("ctscOwnedUrl"); //$NON-NLS-1$
      filter.append(")"); //$NON-NLS-1$
      filter.append("("); //$NON-NLS-1$
      filter.append("ctscPolicyEnforcementPointRef"); //$NON-NLS-1$
      filter.append("="); //$NON-NLS-1$
      filter.append(LDAPStore.escapeSearchString(webServerDN));
      filter.append(")"); //$NON-NLS-1$
      filter.append("("); //$NON-NLS-1$
      filter.append("ctscUri"); //$NON-NLS-1$
      filter.append("="); //$NON-NLS-1$
      filter.append(LDAPStore.escapeSearchString(uri));
      filter.append("))"); //$NON-NLS-1$

      return connection.getSingleEntry(filter.toString(), null, false);
   }

   /**
    * Unlike getOwnedURLByDN, this lookup passes the web server on to the LDAPOwnedURL constructor;
    * an ambiguous URI becomes a DataStoreException.
    */
   public OwnedURL getOwnedURLByURI(WebServer webServer, String uri)
      throws DataStoreException,	NoSuchEntryException
   {
      String webServerDN = ((LDAPUniqueIdentifier)
         webServer.getUniqueIdentifier()).getDN();

      LDAPConnection connection = ldapFactory.getApplicationDataConnection();
      try
      {
         LDAPEntry entry = searchForOwnedURLByURI(connection, webServerDN, uri);

         return new LDAPOwnedURL(ldapFactory, connection, entry, webServer);
      }
      catch(MultipleResultsException mre)
      {
         throw new DataStoreException("The " + OwnedURL.getNameString() + 
            " with URI \"" + uri + "\" represents multiple entries."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      finally
      {
         connection.free();
      }
   }
   
   /**
    * Yields true for exactly one match and false for none; more than one match is an error.
    */
   public static boolean doesOwnedURLExist(LDAPFactory ldapFactory,
      String webServerDN, String uri)
      throws DataStoreException
   {
      LDAPConnection connection = ldapFactory.getApplicationDataConnection();
      try
      {
         searchForOwnedURLByURI(connection, webServerDN, uri);

         return true;
      }
      catch(MultipleResultsException mre)
      {
         throw new DataStoreException("The " + ApplicationURL.getNameString() + " with URI \"" +  //$NON-NLS-1$ //$NON-NLS-2$
                                 uri + "\" represents " + "multiple entries.");  //$NON-NLS-1$ //$NON-NLS-2$
      }
      catch(NoSuchEntryException e)
      {
         return false;
      }
      finally
      {
         connection.free();
      }
   }
   
   /**
    * The base filter selects every owned URL; the visibility helper then narrows it to what this
    * administrative group and client may see.
    */
   public List getOwnedURLsForAdministrativeGroup(AdministrativeGroup administrativeGroup, 
      ClientUser clientUser)
      throws DataStoreException, NoSuchEntryException
   {

      // create search string
      StringBuffer filter = new StringBuffer();
      filter.append("(objectclass="); //$NON-NLS-1$
      filter.append("ctscOwnedUrl"); //$NON-NLS-1$
      filter.append(")"); //$NON-NLS-1$

      // now factor in the visibility of the object
      String search = LDAPOwnableObject.getVisbilitySearchFilter(filter.toString(),
         administrativeGroup, clientUser);

      // This list needs no per-object visibility check, because visibility is already part of the
      // search filter.
      class OwnedURLDeferredLoadList extends LDAPSearchDeferredLoadList
      {
         public OwnedURLDeferredLoadList(LDAPFactory ldapFactory, 
            LDAPConnection connection, String searchFilter, ClientUser client)
            throws DataStoreException, NoSuchEntryException
         {
            super(ldapFactory, connection, searchFilter, client);
         }

         protected Object ldapEntryToObject(LDAPConnection connection, 
            LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
         {
            return new LDAPOwnedURL(ldapFactory, connection, entry);
         }
      }

      // The connection is not freed here; the list keeps it for its later loading.
      return new OwnedURLDeferredLoadList(ldapFactory, 
         ldapFactory.getApplicationDataConnection(), search, clientUser);
   }
   
   public List getOwnedURLsForWebServer(WebServer webServer, 
      ClientUser clientUser)
      throws DataStoreException, NoSuchEntryException
   {

      String webServerDN = ((LDAPUniqueIdentifier) webServer.
                         getUniqueIdentifier()).getDN();

      // create search string
      StringBuffer filter = new StringBuffer();
      // Selects owned URLs whose enforcement-point reference equals the given web server's DN.
      filter.append("(&(objectclass="); //$NON-NLS-1$
      filter.append("ctscOwnedUrl"); //$NON-NLS-1$
      filter.append(")"); //$NON-NLS-1$
      filter.append("("); //$NON-NLS-1$
      filter.append("ctscPolicyEnforcementPointRef"); //$NON-NLS-1$
      filter.append("="); //$NON-NLS-1$
      filter.append(LDAPStore.escapeSearchString(webServerDN));
      filter.append("))"); //$NON-NLS-1$

      // now factor in the visibility of the object
      String search = LDAPOwnableObject.getVisbilitySearchFilter(
         filter.toString(), clientUser);

      class OwnedURLDeferredLoadList extends LDAPSearchDeferredLoadList
      {
         public OwnedURLDeferredLoadList(LDAPFactory ldapFactory, 
            LDAPConnection connection, String searchFilter, ClientUser client)
            throws DataStoreException, NoSuchEntryException
         {
            super(ldapFactory, connection, searchFilter, client);
         }

         protected Object ldapEntryToObject(LDAPConnection connection, 
            LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
         {
            return new LDAPOwnedURL(ldapFactory, connection, entry);
         }
      }

      // As above, the connection passes to the returned list rather than being freed.
      return new OwnedURLDeferredLoadList(ldapFactory, 
         ldapFactory.getApplicationDataConnection(), search, clientUser);
   }
}
