/*
 * Creates, looks up and lists directory-backed groups, turning LDAP entries into LDAPGroup
 * objects. Lookups by DN or identifier read one entry directly, while lookups by name go through
 * searchForGroupByName, which builds a filter from the group configuration and demands exactly one
 * match; doesGroupExist and createGroup reuse that search. Single lookups borrow a group
 * connection from the shared LDAPFactory and free it in a finally block, but the member-of listing
 * hands a fresh connection to a deferred-load list instead. Listings of all groups or of an
 * administrative group's groups are delegated to the entity factory.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.factory.GroupFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.LDAPGroup;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPGroupMemberDeferredLoadList;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

/**
 * LDAP implementation of a {@link zenvatia.da.admin.factory.GroupFactory}.
 * 
 * @see zenvatia.da.admin.factory.GroupFactory
 */
public class LDAPGroupFactory
   implements GroupFactory
{

   /**
    * Shared source of connections, group configuration data, identifiers and the entity factory
    * for every method here.
    */
   private LDAPFactory ldapFactory = null;

   /**
    * Attribute names fetched by getGroupByDN, computed once in the constructor so each read asks
    * only for the name and, when mapped, the description.
    */
   private String[] default_attrs = null;

   public LDAPGroupFactory(LDAPFactory ldapFactory)
   {
      this.ldapFactory = ldapFactory;

      LDAPEntityConfigurationData cfg = ldapFactory.getGroupConfigData();

      try
      {
         // The name attribute comes first and is required; the description is optional, and the
         // catch below covers the case where its mapping is absent.
         default_attrs = new String[] 
            { cfg.mapRequiredAttribute("name"), cfg.mapAttribute("description") };
      }
      catch(NoSuchEntryException e)
      {
         // no description attribute mapped; fetch the name only
         default_attrs = new String[] { cfg.mapRequiredAttribute("name") };
      }

   }
   
   /**
    * Refuses to run when the store or the group configuration is read-only, rejects a name already
    * in use, and only then makes an identifier and an LDAPGroup for the new DN.
    */
   public Group createGroup(AdministrativeGroup adminGroup, String name) 
      throws DataStoreException, DuplicateEntryException
   {

      // The connection is borrowed only to ask whether the store is read-only and is freed before
      // any other step runs.
      LDAPConnection connection = ldapFactory.getGroupConnection();
      try
      {
         if(connection.isReadOnly())
            throw new OperationNotSupportedException("The store is read only.  See the "
                               + "\".readonly\" "
                               + "configuration parameter.");
      }
      finally
      {
         connection.free();
      }

      if(ldapFactory.getGroupConfigData().isReadOnly())
         throw new OperationNotSupportedException("Groups are read-only."
                            + "  See the "
                            + "\".group.readonly\" "
                            + "configuration parameter.");

      // Despite its name, this buffer holds the new entry's DN, not a search filter, which is why
      // the name goes through RDN escaping; with DN attribute "cn", name "Sales" and base
      // "ou=groups,o=x" the result is "cn=Sales, ou=groups,o=x".
      StringBuffer filter = new StringBuffer();
      filter.append(ldapFactory.getGroupConfigData().getDNAttribute());
      filter.append("=");
      filter.append(LDAPStore.escapeRDNValue(name));
      filter.append(", ");
      filter.append(ldapFactory.getGroupConfigData().getBaseDN());
      String dn = filter.toString();

      // check if group exists
      if(doesGroupExist(ldapFactory, name))
         throw new DuplicateEntryException("Group \""+name+"\" already exists.");

      if(Debug.isActive())
         Debug.println("LDAPGroupFactory.createGroup: " + dn);
      // The identifier is made only after the duplicate check passes, so a rejected name leaves no
      // identifier behind.
      UniqueIdentifier id = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, dn);

      return new LDAPGroup(ldapFactory, adminGroup, name, id);
   }
   
   /**
    * The connection is passed to the LDAPGroup constructor while still held, and is freed only
    * after that constructor returns or throws.
    */
   public Group getGroupByDN(String dn) 
      throws DataStoreException, NoSuchEntryException
   {

      LDAPConnection connection = ldapFactory.getGroupConnection();
      try
      {
         LDAPEntry entry = connection.read(dn, default_attrs);

         return new LDAPGroup(ldapFactory, connection, entry);
      }
      finally
      {
         connection.free();
      }
   }
   
   public Group getGroupByUniqueIdentifier(UniqueIdentifier id) 
      throws DataStoreException, NoSuchEntryException
   {
      // Non-LDAP identifiers are rejected with a store-type error before the cast below could
      // fail.
      if(! (id instanceof LDAPUniqueIdentifier) )
         throw new InvalidStoreTypeException("Group UniqueIdentifier not of type " + 
                                 "LDAPUniqueIdentifier");

      return getGroupByDN(((LDAPUniqueIdentifier)id).getDN());
   }

   /**
    * Static so that doesGroupExist can call it without an instance. With config filter
    * "(objectclass=groupOfNames)", DN attribute "cn" and name "Sales", the filter becomes
    * "(&(objectclass=groupOfNames)(cn=Sales))"; the callers expect getSingleEntry to raise
    * NoSuchEntryException when nothing matches and MultipleResultsException when more than one
    * entry does.
    */
   protected static LDAPEntry searchForGroupByName(LDAPFactory ldapFactory, 
      LDAPConnection connection, String name)
      throws DataStoreException, MultipleResultsException, 
         NoSuchEntryException
   {
      StringBuffer filter = new StringBuffer();
      filter.append("(&");
      filter.append(ldapFactory.getGroupConfigData().getFilter());
      filter.append("(");
      filter.append(ldapFactory.getGroupConfigData().getDNAttribute());
      filter.append("=");
      filter.append(LDAPStore.escapeSearchString(name));
      filter.append("))");

      // attributes to return for the entry
      LDAPEntityConfigurationData cfg = ldapFactory.getGroupConfigData();
      // Being static, this method cannot use the instance field, so it rebuilds the same
      // name-plus-optional-description list.
      String[] default_attrs = null;
      try
      {
         default_attrs = new String[] 
            { cfg.mapRequiredAttribute("name"), cfg.mapAttribute("description") };
      }
      catch(NoSuchEntryException e)
      {
         default_attrs = new String[] { cfg.mapRequiredAttribute("name") };
      }

      return connection.getSingleEntry(filter.toString(), default_attrs, false);
   }

   /**
    * A missing group propagates as NoSuchEntryException, while an ambiguous name becomes a
    * DataStoreException.
    */
   public Group getGroupByName(String name) 
      throws DataStoreException, NoSuchEntryException
   {

      LDAPConnection connection = ldapFactory.getGroupConnection();
      try
      {
         LDAPEntry entry = searchForGroupByName(ldapFactory, connection, name);

         return new LDAPGroup(ldapFactory, connection, entry);
      }
      catch(MultipleResultsException mre)
      {
         throw new DataStoreException("The Group named \""+name+"\" represents " +
                          "multiple entries.");
      }
      finally
      {
         connection.free();
      }
   }
   
   /**
    * Yields true for exactly one match and false for none; more than one match is an error rather
    * than true.
    */
   public static boolean doesGroupExist(LDAPFactory ldapFactory,
                              String name)
      throws DataStoreException
   {
      LDAPConnection connection = ldapFactory.getGroupConnection();
      try
      {
         searchForGroupByName(ldapFactory, connection, name);

         return true;
      }
      catch(MultipleResultsException mre)
      {
         throw new DataStoreException("The Group named \""+name+"\" represents " +
                          "multiple entries.");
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
    * The group must be an LDAPGroup; members are loaded lazily by the returned list rather than
    * fetched here.
    */
   public List getEntitiesForGroup(Group group, 
      EntityClass entityClass, ClientUser clientUser) 
      throws DataStoreException, NoSuchEntryException
   {
      return new LDAPGroupMemberDeferredLoadList(ldapFactory, entityClass, 
         clientUser, (LDAPGroup)group);
   }
   
   public List getGroupsForEntity(Entity entity, ClientUser clientUser)
      throws DataStoreException, NoSuchEntryException
   {

      // get the entity's DN
      String entityDN = ((LDAPUniqueIdentifier)
         entity.getUniqueIdentifier()).getDN();

      // create search string
      String escEntityDN = LDAPStore.escapeSearchString(entityDN);
      // Matches groups whose mapped member attribute equals the entity's DN, for example
      // "(&(objectclass=groupOfNames)(member=uid=jo,ou=people,o=x))".
      StringBuffer filter = new StringBuffer();
      filter.append("(&");
      filter.append(ldapFactory.getGroupConfigData().getFilter());
      filter.append("(");
      filter.append(ldapFactory.getGroupConfigData().mapAttribute("member"));
      filter.append("=");
      filter.append(escEntityDN);
      filter.append("))");

      // Local list type that hides groups the client may not view, checked one by one with
      // Group.canView, and turns each found entry into an LDAPGroup.
      class GroupDeferredLoadList extends LDAPSearchDeferredLoadList
      {
         public GroupDeferredLoadList(LDAPFactory ldapFactory, 
            LDAPConnection connection, String searchFilter,
            ClientUser client)
            throws DataStoreException, NoSuchEntryException
         {
            super(ldapFactory, connection, searchFilter, client);
         }

         protected boolean checkVisibility(PersistentObject object)
            throws DataStoreException
         {
            return Group.canView((Group)object, this.clientUser);
         }

         protected Object ldapEntryToObject(LDAPConnection connection, 
            LDAPEntry entry)
            throws DataStoreException, NoSuchEntryException
         {
            return new LDAPGroup(ldapFactory, connection, entry);
         }
      }

      // The connection is not freed here; it is handed to the list, which uses it for its later
      // loading.
      return new GroupDeferredLoadList(ldapFactory, 
         ldapFactory.getGroupConnection(), filter.toString(), clientUser);
   }
   
   public List getGroupsForAdministrativeGroup(AdministrativeGroup administrativeGroup, 
      ClientUser clientUser)
      throws DataStoreException, NoSuchEntryException
   {
      // Group listings reuse the generic entity search, restricted to EntityClass.GROUP.
      return ((LDAPEntityFactory)ldapFactory.getEntityFactory()).
         getEntitiesForAdministrativeGroup(administrativeGroup, 
            EntityClass.GROUP, clientUser);
   }
   
   public List getGroups(ClientUser clientUser)
      throws DataStoreException, NoSuchEntryException
   {
      return ((LDAPEntityFactory)ldapFactory.getEntityFactory()).
         getEntities(EntityClass.GROUP, clientUser);
   }
}
