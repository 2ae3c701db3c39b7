/*
 * Base for lists filled by one LDAP search. The constructors record the factory, connection,
 * filter, types-only flag and requested attributes. When the inherited check for sufficient
 * parameters passes, they buffer the results at once through the inherited loader. Subclasses can
 * override the per-object hook.
 */
package zenvatia.da.ldap.auth.util;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPAbstractSearchDeferredLoadList;
import zenvatia.da.ldap.util.LDAPConnection;

public abstract class LDAPSearchDeferredLoadList extends LDAPAbstractSearchDeferredLoadList {
  
  protected LDAPFactory ldapFactory = null;
  
  public LDAPSearchDeferredLoadList(
                                    LDAPFactory factory,
                                    LDAPConnection connection,
                                    String searchFilter
                                   ) throws DataStoreException, NoSuchEntryException {
    // Defaults to typesOnly false and a null attribute array.
    this(factory, connection, searchFilter, false, null);
  }

  public LDAPSearchDeferredLoadList(
                                    LDAPFactory factory,
                                    LDAPConnection connection,
                                    String searchFilter,
                                    boolean typesOnly,
                                    String[] attrs
                                   ) throws DataStoreException, NoSuchEntryException
  {
    ldapFactory = factory;
    this.connection = connection;
    this.searchFilter = searchFilter;
    this.typesOnly = typesOnly;
    this.attrs = attrs;

    // Buffering happens inside the constructor. Any subclass override that runs during it
    // therefore executes before the subclass's own field initializers and constructor body.
    if (hasSufficientOptionalParameters()) {
      bufferData();
    }
  }

  /**
   * This method allows the subclass to initialize the loaded
   * object before it is added to the LDAPSearchDeferredLoadList.
   * @param object Object
   * @throws DataStoreException
   * @return boolean
   */
  protected boolean initializeLoadedObject(Object object) throws DataStoreException
  {
    // Default leaves the object untouched and always returns true.
    return true;
  }
}
