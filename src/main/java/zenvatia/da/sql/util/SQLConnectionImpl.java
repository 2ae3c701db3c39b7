/*
 * Exposes one JDBC connection, borrowed from the first SQLConnectionManager in the list given to
 * the constructor, through the SQLConnection operations. Most calls first check the search-block
 * flag and then route on the object class identifier to one of the helper objects (admin, entity,
 * policy, resource, sequence, federated-ID). Each helper receives the shared m_dbConnection.
 * Nearly every call that returns SQLSearchResults sets the block flag, and only free() and
 * disconnect() clear it, so after such a call the connection can't be used for guarded work until
 * it is released. Deletes, ownership transfer, password-history checks and the group-depth test
 * write their own SQL here. Deletes and ownership transfer run all their statements in one
 * transaction, rolled back on failure.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

public class SQLConnectionImpl
implements SQLConnection
{

/*******
 * STATIC CONSTANTS
 *******/
  private static final String NO_CONNECTION_MANAGERS
      = "SQLConnectionImpl: no available SQLConnectionManager.";

  /**
   * Every method that calls isConnectionBlocked() throws this message while m_bBlockedBySearch is
   * true. In this class only free() and disconnect() clear that flag.
   */
  private static final String CONNECTION_BLOCKED
      = "The connection is blocked by a pending search.  "
        + "Either explicitly abandon the search or use another connection.";

/*******
 * MEMBER VARIABLES
 *******/
  // ConnectionHelpers...
  private SQLAdminHelper m_oAdminHelper = null;
  private SQLEntityHelper m_oEntityHelper = null;
  /**
   * Only deleteDomainObject uses this helper. It asks for the unique-key WHERE clause of each
   * class that is deleted through a filter rather than by sequence number.
   */
  private SQLFilterHelper m_oFilterHelper = null;
  private SQLPolicyHelper m_oPolicyHelper = null;
  private SQLResourceHelper m_oResourceHelper = null;
  /**
   * Only reserveSequence uses this helper.
   */
  private SQLSequenceHelper m_oSequenceHelper = null;
  /**
   * Turns SQLExceptions into DataStoreException messages and decides whether an error is fatal.
   * The password, ownership, delete, disconnect and group-depth code in this class call it
   * directly.
   */
  private SQLExceptionHelper m_oExceptionHelper = null;
  /**
   * Used only by the federated identity mapping methods. They pass it the user's sequence number,
   * not the whole UID.
   */
  private SQLFederatedIDHelper m_oFederatedIDHelper = null;


  /**
   * Only addUidToList reads this value. It puts it into each SQLUniqueIdentifier it builds for
   * cache update events.
   */
  private String m_sStoreID = null;
  /**
   * The list is kept as given. Only element 0 is read anywhere in this class.
   */
  private List m_lstConnectionManagers = null;
  /**
   * The manager at index 0. It hands out m_dbConnection and takes it back in free().
   */
  private SQLConnectionManager m_oSQLConnectionManager = null;
  /**
   * Set to null by free() and disconnect(). Calls made after that pass null on to the helpers.
   */
  private Connection m_dbConnection = null;
  /**
   * Shared by every helper and by SQLHelper. transferOwnership also reads its cache-flush
   * threshold from it.
   */
  private SQLConnectionData m_oConnectionData = null;
  /**
   * Set true after most calls that return SQLSearchResults (getForAdminGroup and
   * getEntitlementsForParentGroups leave it alone). Reset only by the constructor, free() and
   * disconnect().
   */
  private boolean m_bBlockedBySearch = false;


/*******
 * CONSTRUCTOR
 *******/
  public SQLConnectionImpl(String psStoreID, List plstConnectionManagers,
                           ClientUser poClientUser)
  throws DataStoreException
  {

    // Store Connection Parameters...
    m_sStoreID = psStoreID;

    // A null list makes size() throw NullPointerException rather than the DataStoreException
    // below.
    m_lstConnectionManagers = plstConnectionManagers;
    if (0 == m_lstConnectionManagers.size())
    {
      throw new DataStoreException(SQLConnectionImpl.NO_CONNECTION_MANAGERS);
    }

    // Only the first manager is taken. The cast assumes every element is a SQLConnectionManager.
    m_oSQLConnectionManager = (SQLConnectionManager)m_lstConnectionManagers.get(0);

    if(null == m_oSQLConnectionManager)
    {
      throw new DataStoreException(SQLConnectionImpl.NO_CONNECTION_MANAGERS);
    }

    // The connection is borrowed here and held until free() returns it to this manager or
    // disconnect() closes it.
    m_dbConnection = m_oSQLConnectionManager.getConnection();

    // The same connection data object is handed to every helper below and to SQLHelper, so they
    // all see one configuration.
    m_oConnectionData = (SQLConnectionData) m_oSQLConnectionManager.getConnectionData();

    // Create ConnectionHelper...
    m_oAdminHelper = new SQLAdminHelper(poClientUser, m_oConnectionData);
    m_oEntityHelper = new SQLEntityHelper(poClientUser, m_oConnectionData);
    m_oFilterHelper = new SQLFilterHelper(poClientUser, m_oConnectionData);
    m_oPolicyHelper = new SQLPolicyHelper(poClientUser, m_oConnectionData);
    m_oResourceHelper = new SQLResourceHelper(poClientUser, m_oConnectionData);
    // The sequence and exception helpers are built without the client user, unlike the other
    // helpers.
    m_oSequenceHelper = new SQLSequenceHelper(m_oConnectionData);
    m_oExceptionHelper = new SQLExceptionHelper(m_oConnectionData);
    m_oFederatedIDHelper = new SQLFederatedIDHelper(poClientUser, m_oConnectionData);

    // Static call, so it is not tied to this instance or its lifetime.
    SQLHelper.setConnectionData(m_oConnectionData);

    // A new connection starts unblocked, so the first call of any kind is allowed.
    m_bBlockedBySearch = false;
    return;
  }

/*******
 * SQLConnection Interface Implementation
 *******/

  // ID Manipulation Methods

  public long reserveSequence(int piBlockSize)
  throws DataStoreException
  {
    // Same guard as the other entry points. Once a search has set the block flag, this throws
    // CONNECTION_BLOCKED before the database is touched.
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The block size goes to the sequence helper unchanged, and its long result is returned as is.
    return(m_oSequenceHelper.reserveSequence(m_dbConnection, piBlockSize));
  }


  // Connection Mgmt Methods

  public void free()
  {
    try
    {
      // A second free() finds the connection already null, skips the return and only clears the
      // flag again.
      if(null != m_dbConnection)
      {
        // Any exception from the manager is swallowed below, so free() itself never throws.
        m_oSQLConnectionManager.returnConnection(m_dbConnection, false);
      }
    }
    catch (Exception e)
    {
      // failures while returning the connection are ignored
    }
    finally
    {
      // The finally block runs even when returnConnection throws. The instance never keeps a
      // reference to a handed-back connection, and the block flag is cleared in every case.
      m_dbConnection = null;
      m_bBlockedBySearch = false;
    }
    return;
  }


  // CUD Methods

  public void create(SQLEntry poEntry)
  throws DataStoreException, DuplicateEntryException
  {

    SQLUniqueIdentifier uid = null;

    // Guarded like the reads. A blocked connection rejects writes too, not only further searches.
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The entry's UID decides the helper. A null UID would throw NullPointerException at the
    // switch, not a DataStoreException.
    uid = poEntry.getUniqueIdentifier();

    // ADMINISTRATIVE_USER and USER both go to createUser. ENTITY and RESOURCE have no case and
    // reach the default.
    switch (uid.getObjectClassIdentifier())
    {
      case UniqueIdentifier.ADMINISTRATIVE_GROUP:
      {
        // Each case passes the shared connection and the whole entry. Building the SQL is left to
        // the helper.
        m_oAdminHelper.createAdminGroup(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_ROLE:
      {
        m_oAdminHelper.createAdminRole(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_USER:
      {
        m_oEntityHelper.createUser(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION:
      {
        m_oResourceHelper.createApplication(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION_FUNCTION:
      {
        m_oResourceHelper.createApplicationFunction(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION_URL:
      {
        m_oResourceHelper.createApplicationURL(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ENTITLEMENT:
      {
        m_oPolicyHelper.createEntitlement(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.GROUP:
      {
        m_oEntityHelper.createGroup(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.OWNED_URL:
      {
        m_oResourceHelper.createOwnedURL(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.PASSWORD_POLICY:
      {
        m_oAdminHelper.createPasswordPolicy(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.PROPERTY_DEFINITION:
      {
        m_oEntityHelper.createPropertyDefinition(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.SMART_RULE:
      {
        m_oPolicyHelper.createSmartRule(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.USER:
      {
        m_oEntityHelper.createUser(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.WEBSERVER:
      {
        m_oResourceHelper.createWebServer(m_dbConnection, poEntry);
        break;
      }

      default:
      {
        // The ID is appended straight after the word ObjectClassIdentifier with no space, so class
        // 42 gives "...ObjectClassIdentifier42".
        String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier"
                     + String.valueOf(uid.getObjectClassIdentifier());
        throw new DataStoreException(msg);
      }
    }
    return;
  }

  public void update(SQLEntry poEntry)
  throws DataStoreException, NoSuchEntryException, DuplicateEntryException
  {
    SQLUniqueIdentifier uid = null;

    // Checked before the UID is read, so a blocked connection fails the same way whatever the
    // entry holds.
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    uid = poEntry.getUniqueIdentifier();

    // This uses the same mapping as create(): ADMINISTRATIVE_USER and USER both go to updateUser,
    // and ENTITY and RESOURCE fall to the default.
    switch (uid.getObjectClassIdentifier())
    {
      case UniqueIdentifier.ADMINISTRATIVE_GROUP:
      {
        // Each helper's update method mirrors the create method chosen for the same class in
        // create().
        m_oAdminHelper.updateAdminGroup(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_ROLE:
      {
        m_oAdminHelper.updateAdminRole(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_USER:
      {
        m_oEntityHelper.updateUser(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION:
      {
        m_oResourceHelper.updateApplication(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION_FUNCTION:
      {
        m_oResourceHelper.updateApplicationFunction(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.APPLICATION_URL:
      {
        m_oResourceHelper.updateApplicationURL(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.ENTITLEMENT:
      {
        m_oPolicyHelper.updateEntitlement(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.GROUP:
      {
        m_oEntityHelper.updateGroup(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.OWNED_URL:
      {
        m_oResourceHelper.updateOwnedURL(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.PASSWORD_POLICY:
      {
        m_oAdminHelper.updatePasswordPolicy(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.PROPERTY_DEFINITION:
      {
        m_oEntityHelper.updatePropertyDefinition(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.SMART_RULE:
      {
        m_oPolicyHelper.updateSmartRule(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.USER:
      {
        m_oEntityHelper.updateUser(m_dbConnection, poEntry);
        break;
      }

      case UniqueIdentifier.WEBSERVER:
      {
        m_oResourceHelper.updateWebServer(m_dbConnection, poEntry);
        break;
      }

      default:
      {
        // Same message format as create(). The class ID is appended with no separator.
        String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier"
                     + String.valueOf(uid.getObjectClassIdentifier());
        throw new DataStoreException(msg);
      }
    }
    return;
  }

  public void delete(SQLUniqueIdentifier poUID)
  throws DataStoreException, NoSuchEntryException
  {
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // deleteDomainObject reads the UID back from this map under the key ID. It also hands the
    // whole map to the filter helper as the unique key.
    HashMap oMap = new HashMap();
    oMap.put("ID", poUID);

    // Runs and commits its own transaction. This method does not set the block flag.
    deleteDomainObject(m_dbConnection, oMap);

    return;
  }


  // Get Entry Methods

  public SQLEntry get(
    int piObjectClassID,
    Map pmapUniqueKey)
  throws DataStoreException, NoSuchEntryException
  {
    SQLEntry oReturn = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Unlike create and update, this switch has cases for ENTITY and RESOURCE, so generic reads
    // work for those classes.
    switch (piObjectClassID)
    {
      case UniqueIdentifier.ADMINISTRATIVE_GROUP:
      {
        // The unique-key map goes to the helper untouched. Which keys it needs (ID, NAME and so
        // on) is up to each helper.
        oReturn = m_oAdminHelper.getAdminGroup(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_ROLE:
      {
        oReturn = m_oAdminHelper.getAdminRole(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_USER:
      {
        // Here ADMINISTRATIVE_USER and USER part ways: ADMINISTRATIVE_USER reads through
        // getAdminUser and USER through getUser.
        oReturn = m_oEntityHelper.getAdminUser(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.APPLICATION:
      {
        oReturn = m_oResourceHelper.getApplication(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.APPLICATION_FUNCTION:
      {
        oReturn = m_oResourceHelper.getApplicationFunction(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.APPLICATION_URL:
      {
        oReturn = m_oResourceHelper.getAppURL(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.ENTITLEMENT:
      {
        oReturn = m_oPolicyHelper.getEntitlement(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.ENTITY:
      {
        // Read-only lookup. No create, update or search path in this class accepts ENTITY.
        oReturn = m_oEntityHelper.getEntity(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.GROUP:
      {
        oReturn = m_oEntityHelper.getGroup(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.OWNED_URL:
      {
        oReturn = m_oResourceHelper.getOwnedURL(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.PASSWORD_POLICY:
      {
        oReturn = m_oAdminHelper.getPasswordPolicy(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.PROPERTY_DEFINITION:
      {
        oReturn = m_oEntityHelper.getPropertyDefinition(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.RESOURCE:
      {
        oReturn = m_oResourceHelper.getResource(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.SMART_RULE:
      {
        oReturn = m_oPolicyHelper.getSmartRule(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.USER:
      {
        oReturn = m_oEntityHelper.getUser(m_dbConnection, pmapUniqueKey);
        break;
      }

      case UniqueIdentifier.WEBSERVER:
      {
        oReturn = m_oResourceHelper.getWebServer(m_dbConnection, pmapUniqueKey);
        break;
      }

      default:
      {
        String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier"
                     + String.valueOf(piObjectClassID);
        throw new DataStoreException(msg);
      }
    }

    // The helper's result is returned as is, with no null check. A missing entry is up to the
    // helper to report, for example through NoSuchEntryException.
    return oReturn;
  }

  //***** Get Entry Methods

  public SQLSearchResults search(
    int piObjectClassID,
    Map pmapFilter)
  throws DataStoreException
  {
    // The null SortControl is passed on to the helpers. How a helper orders results without one is
    // decided there.
    return(search(piObjectClassID, pmapFilter, (SortControl) null));
  }

  public SQLSearchResults search(
    int piObjectClassID,
    Map pmapFilter,
    SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Each case hands the filter map and sort control to the matching helper's list method.
    // ADMINISTRATIVE_USER and USER both use getUsers.
    switch (piObjectClassID)
    {
      case UniqueIdentifier.ADMINISTRATIVE_GROUP:
      {
        oResults = m_oAdminHelper.getAdminGroups(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_ROLE:
      {
        oResults = m_oAdminHelper.getAdminRoles(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_USER:
      {
        oResults = m_oEntityHelper.getUsers(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.APPLICATION:
      {
        oResults = m_oResourceHelper.getApplications(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.APPLICATION_FUNCTION:
      {
        oResults = m_oResourceHelper.getApplicationFunctions(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.APPLICATION_URL:
      {
        oResults = m_oResourceHelper.getAppURLs(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.ENTITLEMENT:
      {
        oResults = m_oPolicyHelper.getEntitlements(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      // Rejected before any helper runs, so the block flag stays clear and the connection remains
      // usable.
      case UniqueIdentifier.ENTITY:   // Not Supported
      case UniqueIdentifier.RESOURCE:    // Not Supported
      {
        throw new DataStoreException("Search Not supported on ObjectClassIdentifier"
                                     + String.valueOf(piObjectClassID));
      }

      case UniqueIdentifier.GROUP:
      {
        oResults = m_oEntityHelper.getGroups(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.OWNED_URL:
      {
        oResults = m_oResourceHelper.getOwnedURLs(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.PASSWORD_POLICY:
      {
        oResults = m_oAdminHelper.getPasswordPolicies(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.PROPERTY_DEFINITION:
      {
        oResults = m_oEntityHelper.getPropertyDefinitions(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.SMART_RULE:
      {
        oResults = m_oPolicyHelper.getSmartRules(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.USER:
      {
        oResults = m_oEntityHelper.getUsers(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      case UniqueIdentifier.WEBSERVER:
      {
        oResults = m_oResourceHelper.getWebServers(m_dbConnection, pmapFilter, sortControl);
        break;
      }

      default:
      {
        String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier"
                     + String.valueOf(piObjectClassID);
        throw new DataStoreException(msg);
      }
    }

    // Reached only after a helper returned without throwing. From here, every guarded call on this
    // connection throws until free() or disconnect().
    m_bBlockedBySearch = true;

    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchAdminGroups(
    AdministrativeGroupSearch poAdminGroupSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Unlike search(), this passes a typed search object instead of a filter map and sort control.
    // It blocks the connection the same way.
    oResults = m_oAdminHelper.getAdminGroups(m_dbConnection, poAdminGroupSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchGroups(
    GroupSearch poGroupSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The entity helper's getGroups overload taking a GroupSearch, distinct from the map-based one
    // used by search().
    oResults = m_oEntityHelper.getGroups(m_dbConnection, poGroupSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchApplications(
    ApplicationSearch poApplicationSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Typed-search variant for applications, routed to the resource helper.
    oResults = m_oResourceHelper.getApplications(m_dbConnection, poApplicationSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchWebServers(
    WebServerSearch poWebServerSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Typed-search variant for web servers, routed to the resource helper.
    oResults = m_oResourceHelper.getWebServers(m_dbConnection, poWebServerSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchUsers(
    UserSearch poUserSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Typed-search variant for users. Administrative users have their own method below.
    oResults = m_oEntityHelper.getUsers(m_dbConnection, poUserSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchAdminUsers(
    AdministrativeUserSearch poAdminUserSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Calls getAdminUsers here, whereas search() with ADMINISTRATIVE_USER uses getUsers.
    oResults = m_oEntityHelper.getAdminUsers(m_dbConnection, poAdminUserSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - Consolidate into search call above

  public SQLSearchResults searchPropDefinitions(
    UserPropDefSearch poUserPropDefSearch)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Typed-search variant for property definitions, using the UserPropDefSearch overload.
    oResults = m_oEntityHelper.getPropertyDefinitions(m_dbConnection, poUserPropDefSearch);

    m_bBlockedBySearch = true;
    return oResults;
  }

  // TODO - One of these below should be a search call with sort control

  /*
   * Get the complete list of WebServers in this store.
   */
  public SQLSearchResults getWebServers(SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;
        
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }
        
    // An empty filter map stands for no criteria, which gives the complete list. The same pattern
    // is repeated in the get-all methods below.
    HashMap oMap = new HashMap();
    oResults = m_oResourceHelper.getWebServers(m_dbConnection, oMap, sortControl);
    
    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Groups in this store.
   */
  public SQLSearchResults getGroups(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same map-based getGroups that search() uses for GROUP, here with no criteria.
    oResults = m_oEntityHelper.getGroups(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Users in this store.
   */
  public SQLSearchResults getUsers(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for USER and ADMINISTRATIVE_USER with an empty filter.
    oResults = m_oEntityHelper.getUsers(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Applications in this store.
   */
  public SQLSearchResults getApps(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for APPLICATION with an empty filter.
    oResults = m_oResourceHelper.getApplications(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Application Functions in this store.
   */
  public SQLSearchResults getAppFunctions(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for APPLICATION_FUNCTION with an empty filter.
    oResults = m_oResourceHelper.getApplicationFunctions(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Administrative Users in this store.
   */
  public SQLSearchResults getAdminUsers(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Uses the entity helper's map-based getAdminUsers. search() with ADMINISTRATIVE_USER calls
    // getUsers instead.
    oResults = m_oEntityHelper.getAdminUsers(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Administrative Groups in this store.
   */
  public SQLSearchResults getAdminGroups(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for ADMINISTRATIVE_GROUP with an empty filter.
    oResults = m_oAdminHelper.getAdminGroups(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Administrative Roles in this store.
   */
  public SQLSearchResults getAdminRoles(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for ADMINISTRATIVE_ROLE with an empty filter.
    oResults = m_oAdminHelper.getAdminRoles(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Password Policies in this store.
   */
  public SQLSearchResults getPasswordPolicies(SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Same call search() makes for PASSWORD_POLICY with an empty filter.
    oResults = m_oAdminHelper.getPasswordPolicies(m_dbConnection, oMap, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Property Definitions for the specified object type
   * in this store.
   */
  public SQLSearchResults getPropertyDefinitions(int piObjectClassID, SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    HashMap oMap = new HashMap();
    // Uses the overload that also takes an object class ID, which search() with
    // PROPERTY_DEFINITION does not pass.
    oResults = m_oEntityHelper.getPropertyDefinitions(m_dbConnection,
                                                      piObjectClassID,
                                                      oMap,
                                                      sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Exportable Property Definitions for the specified
   * object type in this store.
   */
  public SQLSearchResults getExportablePropertyDefinitions(int piObjectClassID,
                                                        SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;
    
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }
    
    HashMap criteriaMap = new HashMap();
    // EXPORTABLE_STATE set to TRUE narrows the same query that getPropertyDefinitions runs with an
    // empty map.
    criteriaMap.put("EXPORTABLE_STATE", Boolean.TRUE);
    
    oResults = m_oEntityHelper.getPropertyDefinitions(m_dbConnection,
                                                      piObjectClassID,
                                                      criteriaMap,
                                                      sortControl);
    
    
    m_bBlockedBySearch = true;
    return oResults;
  }
  
  /*
   * Get the complete list of Exportable Property Definitions for Admin Group
   * objects in this store.
   */
  public SQLSearchResults getExportablePropertyDefinitionsForAdminGroup(
                                                        SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;
    
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }
    
    HashMap criteriaMap = new HashMap();
    criteriaMap.put("EXPORTABLE_STATE", Boolean.TRUE);
    
    // Uses the overload with no object class ID, unlike getExportablePropertyDefinitions above,
    // which passes piObjectClassID.
    oResults = m_oEntityHelper.getPropertyDefinitions(m_dbConnection,
                                                      criteriaMap,
                                                      sortControl);
    
    
    m_bBlockedBySearch = true;
    return oResults;
  }
  
  
  // Associative Access Methods -------------------------------------------------

  public SQLSearchResults getGroupsForEntity(
    SQLUniqueIdentifier poEntityUID,
    SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // A group (GROUP) yields its parent groups. A user (ADMINISTRATIVE_USER or USER) yields the
    // groups it belongs to.
    if (UniqueIdentifier.GROUP == poEntityUID.getObjectClassIdentifier())
    {
      // The group UID is passed whole. The helper finds the groups that list it as a child.
      oResults = m_oEntityHelper.getParentGroups(m_dbConnection, poEntityUID, sortControl);
    }
    else if (UniqueIdentifier.ADMINISTRATIVE_USER == poEntityUID.getObjectClassIdentifier())
    {
      oResults = m_oEntityHelper.getGroupsForUser(m_dbConnection, poEntityUID, sortControl);
    }
    else if (UniqueIdentifier.USER == poEntityUID.getObjectClassIdentifier())
    {
      oResults = m_oEntityHelper.getGroupsForUser(m_dbConnection, poEntityUID, sortControl);
    }
    else
    {
      throw new DataStoreException("Unrecognized Entity Type");
    }

    // Set only when one of the three branches ran. An unrecognized type throws first and leaves
    // the connection unblocked.
    m_bBlockedBySearch = true;
    return oResults;
  }

  public SQLSearchResults getEntitiesForGroup(
    int piObjectClassID,
    SQLUniqueIdentifier poGroupUID,
    SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // GROUP lists subgroups, and ADMINISTRATIVE_USER and USER list member users. This is the
    // reverse direction of getGroupsForEntity.
    if (UniqueIdentifier.GROUP == piObjectClassID)
    {
      // Here the UID is always the group. piObjectClassID only says which kind of member to list.
      oResults = m_oEntityHelper.getSubGroups(m_dbConnection, poGroupUID, sortControl);
    }
    else if (UniqueIdentifier.ADMINISTRATIVE_USER == piObjectClassID)
    {
      oResults = m_oEntityHelper.getUsersInGroup(m_dbConnection, poGroupUID, sortControl);
    }
    else if (UniqueIdentifier.USER == piObjectClassID)
    {
      oResults = m_oEntityHelper.getUsersInGroup(m_dbConnection, poGroupUID, sortControl);
    }
    else
    {
      throw new DataStoreException("Unrecognized Entity Type");
    }

    // As in getGroupsForEntity, the flag is set only after a helper call succeeded.
    m_bBlockedBySearch = true;
    return oResults;
  }



  /*
   * Returns list of the sequence numbers of my entities.
   */
  public List getEntityUIDsForGroup(
    int piObjectClassID,
    SQLUniqueIdentifier poGroupUID)
  throws DataStoreException
  {
    List oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }


    // Same three-way split as getEntitiesForGroup, but the helpers return plain lists of
    // identifiers rather than SQLSearchResults.
    if (UniqueIdentifier.GROUP == piObjectClassID)
    {
      oResults = m_oEntityHelper.getSubGroupUIDs(m_dbConnection, poGroupUID);
    }
    else if (UniqueIdentifier.ADMINISTRATIVE_USER == piObjectClassID)
    {
      oResults = m_oEntityHelper.getUserUIDsInGroup(m_dbConnection, poGroupUID);
    }
    else if (UniqueIdentifier.USER == piObjectClassID)
    {
      oResults = m_oEntityHelper.getUserUIDsInGroup(m_dbConnection, poGroupUID);
    }
    else
    {
      throw new DataStoreException("Unrecognized Entity Type");
    }

    // Returns a List and does not set the block flag, so the connection stays usable after this
    // call.
    return oResults;
  }


  /*
   *  get all the admin roles for the specified user
   *
   */


  public List getAdminRoleUIDsForUser (
    SQLUniqueIdentifier poUserUID)
  throws DataStoreException
  {
    List oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    int objectClassId = poUserUID.getObjectClassIdentifier();
    // Only user classes are accepted. Both regular and administrative users go to the same
    // entity-helper query.
    if ((UniqueIdentifier.USER == objectClassId) || (UniqueIdentifier.ADMINISTRATIVE_USER == objectClassId))

    {
      oResults = m_oEntityHelper.getAdminRoleUIDsForUser(m_dbConnection, poUserUID);
    }
    else
    {
      throw new DataStoreException("Unrecognized User Type");
    }

    // No block flag is set here, as with getEntityUIDsForGroup.
    return oResults;
  }





   // Ownership Chain Methods -----------------------------------------------------

  public SQLEntry getAdminGroupForOwnableObject(SQLUniqueIdentifier poOwnableUID)
  throws DataStoreException, NoSuchEntryException
  {
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Single-entry lookup with no block flag. A missing owner is left to the helper to report.
    return(m_oAdminHelper.getAdminGroupForOwnableObject(m_dbConnection, poOwnableUID));
  }

  public SQLSearchResults getForAdminGroup(
    int piObjectClassID,
    SQLUniqueIdentifier poAdminGroupUID,
    SortControl sortControl)
  throws DataStoreException
  {
    SQLSearchResults oReturn = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    switch (piObjectClassID)
    {
      // These classes are rejected as not ownable before any query runs, and the connection stays
      // unblocked.
      case UniqueIdentifier.ADMINISTRATIVE_GROUP:
      case UniqueIdentifier.APPLICATION_FUNCTION:
      case UniqueIdentifier.APPLICATION_URL:
      case UniqueIdentifier.ENTITLEMENT:
      case UniqueIdentifier.PASSWORD_POLICY:
      case UniqueIdentifier.SMART_RULE:
      {
        String msg = "SQLConnectionImpl : Invalid call : ObjectClassIdentifier Not Ownable."
                     + String.valueOf(piObjectClassID);
        throw new DataStoreException(msg);
      }

      case UniqueIdentifier.ADMINISTRATIVE_ROLE:
      {
        oReturn = m_oAdminHelper.getAdminRolesForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.ADMINISTRATIVE_USER:
      {
        // ADMINISTRATIVE_USER and USER (further down) both go to getUsersForAdminGroup.
        oReturn = m_oEntityHelper.getUsersForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.APPLICATION:
      {
        oReturn = m_oResourceHelper.getApplicationsForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.ENTITY:
      case UniqueIdentifier.RESOURCE:

      {
        // ENTITY and RESOURCE get a separate "Not Implemented" message, distinct from the
        // not-ownable and unknown cases.
        String msg = "SQLConnectionImpl : Invalid call : Not Implemented ObjectClassIdentifier."
                     + String.valueOf(piObjectClassID);
        throw new DataStoreException(msg);
      }

      case UniqueIdentifier.GROUP:
      {
        oReturn = m_oEntityHelper.getGroupsForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.OWNED_URL:
      {
        oReturn = m_oResourceHelper.getOwnedURLsForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.PROPERTY_DEFINITION:
      {
        oReturn = m_oEntityHelper.getPropertyDefinitionsForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.USER:
      {
        oReturn = m_oEntityHelper.getUsersForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      case UniqueIdentifier.WEBSERVER:
      {
        oReturn = m_oResourceHelper.getWebServersForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);
        break;
      }

      default:
      {
        String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier "
                     + String.valueOf(piObjectClassID);
        throw new DataStoreException(msg);
      }
    }


    // Unlike the other list methods in this class, this one does not set m_bBlockedBySearch.
    return (oReturn);
  }

  public SQLEntry getAppForURL(SQLUniqueIdentifier poUrlUID)
  throws DataStoreException, NoSuchEntryException
  {
    SQLEntry oReturn = null;
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Returns one entry, so the block flag is left unchanged.
    oReturn = m_oResourceHelper.getApplicationForURL(m_dbConnection, poUrlUID);
    return oReturn;
  }

  public SQLEntry getParentResourceGroup(SQLUniqueIdentifier poResourceUID)
  throws DataStoreException, NoSuchEntryException
  {
    SQLEntry oReturn = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The resource's parent is fetched through the resource helper's getParentApplication.
    oReturn = m_oResourceHelper.getParentApplication(m_dbConnection, poResourceUID);
    return oReturn;
  }


  /*
   * Special method to get Administrative User for authentication
   */
  public SQLEntry getAdminUserByName(String psAdminUserName)
  throws DataStoreException, NoSuchEntryException
  {

    HashMap mapUniqueKey = new HashMap();

    mapUniqueKey.put("NAME", psAdminUserName);

    // Class ADMINISTRATIVE_USER looks the user up by NAME. get() applies the blocked check, so
    // this method needs none of its own.
    return get(UniqueIdentifier.ADMINISTRATIVE_USER, mapUniqueKey);
  }


  /*
   * Get the complete list of Administrative Users for a specified Administrative Role
   */
  public SQLSearchResults getAdminUsersForAdminRole(SQLUniqueIdentifier poAdminRoleUID, SortControl sortControl)
  throws DataStoreException

  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Routed to the entity helper even though the key is an administrative role.
    oResults = m_oEntityHelper.getAdminUsersForAdminRole(m_dbConnection, poAdminRoleUID, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /*
   * Get the complete list of Administrative Users for a specified Administrative Group
   */
  public SQLSearchResults getAdminUsersForAdminGroup(SQLUniqueIdentifier poAdminGroupUID, SortControl sortControl)
  throws DataStoreException

  {
    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Same as getForAdminGroup with ADMINISTRATIVE_USER only in the helper method name. This one
    // also sets the block flag.
    oResults = m_oEntityHelper.getAdminUsersForAdminGroup(m_dbConnection, poAdminGroupUID, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

 /** getAdminRolesForAdminUser
   * Get the complete list of Administrative Roles for the specified administrative user.
   *
   */
  public SQLSearchResults getAdminRolesForAdminUser(SQLUniqueIdentifier poAdminUserUID, SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // Routed to the admin helper, which owns the role queries.
    oResults = m_oAdminHelper.getAdminRolesForAdminUser(m_dbConnection, poAdminUserUID, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /** getPasswordHistory
   * Reads the password history table (PASSWORD_HISTORY) for the given user,
   * newest entry first.
   *
   * @param poEntityUID - the unique identifier of the user
   * @return a map holding the list of history record IDs under "PASSWORDUIDS"
   *         and the list of stored passwords under "PASSWORDS"
   * @exception DataStoreException -- if anything goes wrong it bombs
   */
  public HashMap getPasswordHistory( SQLUniqueIdentifier poEntityUID )
    throws DataStoreException
  {
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    Statement stmt = null;
    ResultSet rs = null;
    String passwordSQL = null;
    try
    {
      // getSeqNum() returns a long, so the user ID is concatenated as plain digits with no
      // quoting.
      passwordSQL = "SELECT ID,PASSWORD from "
        + "PASSWORD_HISTORY where USER_ID="
        + poEntityUID.getSeqNum()
        + " ORDER by ID DESC";

      if( Debug.isActive() )Debug.println( "getPasswordHistory:SQL <" + passwordSQL + ">" );
      // Scroll-insensitive, read-only cursor. This method only moves it forward with next().
      stmt = m_dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      rs = SQLHelper.executeQuery(stmt, passwordSQL);

      HashMap result = new HashMap();
      // The capacity of 25 only presizes the lists. Longer histories still fit.
      ArrayList uids = new ArrayList(25);
      ArrayList passwords = new ArrayList(25);
      // Each row adds one entry to both lists, so index i in PASSWORDUIDS and index i in PASSWORDS
      // come from the same row. A user with no history gets two empty lists, not null.
      while (rs.next())
      {
        uids.add( new Long( rs.getLong("ID") ) );
        passwords.add(rs.getString("PASSWORD"));
      }

      result.put("PASSWORDUIDS",uids);
      result.put("PASSWORDS",passwords);
      // The finally block still runs after this return. A failure closing rs or stmt replaces the
      // returned map with a DataStoreException.
      return result;
    }
    catch (SQLException e)
    {
      // Unlike checkPassword, this handler does not ask whether the error is fatal. It only
      // converts the message.
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally
    {
      try
      {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }
      catch (SQLException e)
      {
        throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
      }
    }
  }

/** checkPassword
   * Checks whether any of the given hashed passwords appears among the
   * most recent entries of the password history table (PASSWORD_HISTORY)
   * for the given user.
   *
   * @param poEntityUID - the unique identifier of the user
   * @param hashedPasswords - the hashed forms of the password to look for
   * @param historySize - how many history entries to consider
   * @return true - if the password has been used before
   *         false - if the password has not been used before
   * @exception DataStoreException -- if anything goes wrong it bombs
   */
  public boolean checkPassword( SQLUniqueIdentifier poEntityUID, String[] hashedPasswords, int historySize )
    throws DataStoreException
  {
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    Statement stmt = null;
    Statement passwordIDStmt = null;
    Statement truncateHistory = null;
    ResultSet rs= null;
    ResultSet passwordIDResults = null;
    boolean result = false;

    // The user's sequence number is used both for the boundary lookup and for the match query.
    long userID = poEntityUID.getSeqNum();

    try
    {
      // find the history entry that marks the limit of the checked history
      passwordIDStmt = m_dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // Lists all of this user's history IDs, newest first. Only the row reached by relative()
      // below is read.
      passwordIDResults = SQLHelper.executeQuery(passwordIDStmt,
        "SELECT ID FROM PASSWORD_HISTORY WHERE USER_ID= " + userID + " ORDER BY ID DESC"
        );

      // -1 means no history limit was found, so the match query below checks every stored entry.
      long id = -1;
      if ( passwordIDResults.next() )
      {
        // next() puts the cursor on the newest row, and relative(historySize) moves it to the
        // (historySize+1)-th newest row, the first one outside the window. With IDs 50, 40, 30, 20
        // and historySize 2, the cursor lands on 30. Too few rows makes relative() return false
        // and leaves -1; historySize 0 stays on the newest row.
        if ( passwordIDResults.relative(historySize) )
        {
          id = passwordIDResults.getLong("ID");
        }
      }


      // The query matches any of the given hashes for this user, optionally limited to IDs newer
      // than the boundary.
      StringBuffer passwordSQL = new StringBuffer(500);
      passwordSQL.append( "SELECT ID from "
        + "PASSWORD_HISTORY where USER_ID = ");
      passwordSQL.append(userID);
      passwordSQL.append(" and (");

      // Adds the hashes from the last index down to 1, each followed by "or", then index 0 closes
      // the group. Two hashes h0, h1 give "(PASSWORD ='h1') or (PASSWORD='h0'))".
      for (int i = hashedPasswords.length-1; i>0; i--)
      {
        passwordSQL.append("(PASSWORD ='");
        passwordSQL.append(escapeQuotes(hashedPasswords[i]));
        passwordSQL.append("') or ");
      }
      passwordSQL.append("(PASSWORD='");
      // hashedPasswords needs at least one element. An empty array throws
      // ArrayIndexOutOfBoundsException here, and the SQLException handler below does not catch it.
      passwordSQL.append(escapeQuotes(hashedPasswords[0]));
      passwordSQL.append("'))");

      // add the history limit to the list of search criteria
      if ( id > 0 )
      {
        // Only IDs above the boundary stay, which is exactly the newest historySize rows. In the
        // example, "ID > 30" keeps 50 and 40. A boundary of 0 or below adds no limit.
        passwordSQL.append( " and ID > " + id );
      }

      if( Debug.isActive() )Debug.println( "checkPasswordHistory: USER_ID=" + userID + ", history limit ID=" + id );
      stmt = m_dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      rs = SQLHelper.executeQuery(stmt, passwordSQL);
      // first() is true when at least one row matched, meaning one of the hashes appears in the
      // checked part of the history.
      result = rs.first();
    }
    catch (SQLException e)
    {
        // Fatal errors go to the exception helper first. Every SQLException then leaves as a
        // DataStoreException carrying the helper's message.
        if (m_oExceptionHelper.isDBFatalException(e))
        {
            m_oExceptionHelper.handleFatalSQLException(e, "getPasswordHistory");
        }

        throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
      }
    finally
    {
      try
      {
        // Each result set is closed before the statements. One close failure stops the rest and
        // becomes a DataStoreException.
        if (passwordIDResults != null) passwordIDResults.close();
        if (rs != null) rs.close();
        if (truncateHistory != null) truncateHistory.close();
        if (passwordIDStmt != null) passwordIDStmt.close();
        if (stmt != null) stmt.close();
      }
      catch (SQLException e)
      {
        if (m_oExceptionHelper.isDBFatalException(e))
        {
            m_oExceptionHelper.handleFatalSQLException(e, "getPasswordHistory");
        }

        throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
      }
    }
    return result;
  }

  /*
   * Doubles single quotes so the value can be embedded in a SQL string literal.
   */
  private static String escapeQuotes(String value)
  {
    // Doubles each single quote so the value stays inside its SQL string literal: "O'Brien"
    // becomes "O''Brien". A null input returns null.
    return (value == null) ? null : value.replace("'", "''");
  }



  public SQLEntry getPropertyDefinitionByName(int piObjectClassID, String psPropDefName)
  throws DataStoreException, NoSuchEntryException
  {

    HashMap mapUniqueKey = new HashMap();

    // NAME is the only key. Property definitions of different classes are not told apart here,
    // whatever piObjectClassID holds.
    mapUniqueKey.put("NAME", psPropDefName);

    // This goes through get() with class PROPERTY_DEFINITION, keyed by NAME, and inherits the
    // blocked check.
    return get(UniqueIdentifier.PROPERTY_DEFINITION, mapUniqueKey);
  }

  /*
   * Special method to get Property Definition by constructing a query.
   */
  public SQLSearchResults getPropertyDefinitionByURI(String uri, SortControl sortControl)
  throws DataStoreException
  {

    SQLSearchResults oResults = null;

    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The URI string is passed to the entity helper unchanged. How it is matched is decided there.
    oResults = m_oEntityHelper.getPropertyDefinitionsForURI(m_dbConnection, uri, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /**
   * The calling method would like to find all those property definitions
   * corresponding to this application.
   *
   * @param appUID a SQLUniqueIdentifier describing an application
   * @return SQLSearchResults containing the desired property definitions
   * @exception DataStoreException -- if anything goes wrong it bombs
   */
  public SQLSearchResults getPropertyDefinitionForApplication( SQLUniqueIdentifier appUID, SortControl sortControl )
    throws DataStoreException
  {
    SQLSearchResults oResults = null;
    if (isConnectionBlocked())
    {
      throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // The application UID goes to the entity helper, which owns the property-definition queries.
    oResults = m_oEntityHelper.getPropertyDefinitionsForApplication(m_dbConnection, appUID, sortControl);

    m_bBlockedBySearch = true;
    return oResults;
  }

  /**
   *
   *  transferOwnership
   *  transfers the ownership of all objects owned by one admin group (fromAdminGroup)
   *  to another admin group (toAdminGroup) by doing a batch update of all objects in the
   *  following tables: User, Group, Application, WebServer and PropertyDefinition
   *.
   * @param fromAdminGroup, toAdminGroup
   *
   * @exception DataStoreException -- if anything goes wrong it bombs
   */

  public void transferOwnership(AdministrativeGroup fromAdminGroup, AdministrativeGroup toAdminGroup)
    throws DataStoreException, DuplicateEntryException
  {


     Statement updateStmt = null;
     Statement countStmt = null;

     String updateUsers = null;
     String updateGroups = null;
     String updateApplications = null;
     String updateWebServers = null;
     String updatePropertyDefinitions = null;


     boolean bInTransaction = false;
     boolean updateInException = false;
     boolean flushServerCache = false;

     LinkedList uidList = new LinkedList();

    if (isConnectionBlocked())
    {
        throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
    }

    // How many users can we load before we bail on flushing the server cache?
    long flushServerCacheThreshold = m_oConnectionData.getFlushServerCacheThreshold();
    try
    {

        // Only the sequence numbers of the two groups are used. The casts assume both UIDs are
        // SQLUniqueIdentifier.
        long toAdminGroupUid = ((SQLUniqueIdentifier)toAdminGroup.getUniqueIdentifier()).getSeqNum();
        long fromAdminGroupUid = ((SQLUniqueIdentifier)fromAdminGroup.getUniqueIdentifier()).getSeqNum();

        // do a pre-check to see if we should flush the server cache
        countStmt = m_dbConnection.createStatement();
        // Counts only USERS rows owned by the source group. The groups, applications, web servers
        // and property definitions moved below are not part of this count.
        ResultSet countEntities = SQLHelper.executeQuery(
            countStmt,
            "SELECT COUNT(*) FROM USERS WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid
        );
        // COUNT(*) returns one row, so a single next() positions on it.
        countEntities.next();

        // If the number of entities affected is less than the threshold
        // then we will go gather up a list of the affected objects for firing update
        // events after the batch update is done, so that all of the relevant
        // caches can be flushed on the server.

        flushServerCache = countEntities.getLong(1) <= flushServerCacheThreshold;
        // With a threshold of 500, 500 owned users leads to per-object update events and 501 leads
        // to a single clear event for the whole cache.
        countEntities.close();
        countEntities = null;

        // Auto-commit is switched off only if it was on, and nothing here switches it back. The
        // connection stays in manual-commit mode after this method.
        if (m_dbConnection.getAutoCommit())
        {
            m_dbConnection.setAutoCommit(false);
        }

        // From here on, a SQLException makes the catch block roll back the partly applied updates.
        bInTransaction = true;

         //update the users
        if (flushServerCache)
        {
            // The UIDs are read before each UPDATE because afterwards the rows carry
            // toAdminGroupUid, and a SELECT on fromAdminGroupUid would find nothing.
            addUidToList("USERS", fromAdminGroupUid, uidList, UniqueIdentifier.USER);
        }

        updateUsers = "UPDATE USERS SET ADMIN_GROUP_ID = " + toAdminGroupUid
            + " WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid;

        Debug.println( "transferUsers:SQL <" + updateUsers.toString() + ">" );
        // One Statement serves all five UPDATEs in turn, and all of them belong to the same open
        // transaction.
        updateStmt = m_dbConnection.createStatement();
        SQLHelper.executeUpdate(updateStmt, updateUsers);

         //update the groups

        if (flushServerCache)
        {
            addUidToList("GROUPS", fromAdminGroupUid, uidList, UniqueIdentifier.GROUP);
        }
        updateGroups = "UPDATE GROUPS SET ADMIN_GROUP_ID = " + toAdminGroupUid
            + " WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid;

        Debug.println( "transferGroups:SQL <" + updateGroups.toString() + ">" );
        SQLHelper.executeUpdate(updateStmt, updateGroups);

        //update the applications
        if (flushServerCache)
        {
            addUidToList("APP", fromAdminGroupUid, uidList, UniqueIdentifier.APPLICATION);
        }
        updateApplications = "UPDATE APP SET ADMIN_GROUP_ID = " + toAdminGroupUid
            + " WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid;

        Debug.println( "transferApplications:SQL <" + updateApplications.toString() + ">" );
        SQLHelper.executeUpdate(updateStmt, updateApplications);

        //update the web servers
        if (flushServerCache)
        {
            addUidToList("WEB_SERVER", fromAdminGroupUid, uidList, UniqueIdentifier.WEBSERVER);
        }
        updateWebServers = "UPDATE WEB_SERVER SET ADMIN_GROUP_ID = " + toAdminGroupUid
            + " WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid;

        Debug.println( "transferWebServers:SQL <" + updateWebServers.toString() + ">" );
        SQLHelper.executeUpdate(updateStmt, updateWebServers);

        //update the property definitions
        if (flushServerCache)
        {
            addUidToList("PROPERTY_DEF", fromAdminGroupUid, uidList, UniqueIdentifier.PROPERTY_DEFINITION);
        }
        updatePropertyDefinitions = "UPDATE PROPERTY_DEF SET ADMIN_GROUP_ID = " + toAdminGroupUid
            + " WHERE ADMIN_GROUP_ID = " + fromAdminGroupUid;

        Debug.println( "transferPropertyDefinitions:SQL <" + updatePropertyDefinitions.toString() + ">" );
        SQLHelper.executeUpdate(updateStmt, updatePropertyDefinitions);

        // all of this worked, so commit the transaction
        m_dbConnection.commit();

        // Cleared right after commit so that a later failure, such as closing the statement, does
        // not roll back committed work.
        bInTransaction = false;

        // close the statement
        updateStmt.close();
        updateStmt = null;

        // Events fire only after a successful commit, so no cache is flushed for changes a
        // rollback could still undo.
        if (flushServerCache) {
            // Fire any update events relative to UID's that have been added to uidList
            fireUpdateEvents(uidList);
        }
        else {
            // Clear the whole cache
            DataUpdateEvent.getClearEvent().fire();
        }
    }
    catch (SQLException e)
    {
        // The flag is set before the rollback, so the check in the nested catch below finds it
        // true. A failed rollback is not reported separately, and the caller gets the original
        // error's message.
        updateInException = true;
        e.printStackTrace();
        m_oExceptionHelper.handleSQLException(e, "transferOwnership");
        try
        {
          if (bInTransaction) m_dbConnection.rollback();
        }
        catch (SQLException ee)
        {
          if (!updateInException)
          {
              m_oExceptionHelper.handleUnknownSQLException(e, "transferOwnership");
          }
        }

        throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally
    {
        try
        {
            // Closes statements left open by an error path. Closing countStmt also releases its
            // result set if the early close was never reached. Close errors are ignored.
            if (null != updateStmt) updateStmt.close();
        }
        catch (SQLException e)
        {
        }

        try
        {
            if (null != countStmt) countStmt.close();
        }
        catch (SQLException ee)
        {
        }
    }

 }

    /**
     * Collects one SQLUniqueIdentifier per row of the given table owned by the source admin group,
     * tagged with objectType and this store's ID. transferOwnership later fires one update event
     * for each. SQLExceptions propagate to the caller's transaction handling.
     */
    private void addUidToList(String tableToQuery, long fromAdminGroupUid, LinkedList uidList, int objectType)
        throws SQLException
    {

        ResultSet rs = null;
        String uidsQuery;
        Statement uidStmt = null;

        try
        {
        uidStmt = m_dbConnection.createStatement();
        // The table name is concatenated into the SQL, so callers must pass a real table name. The
        // group ID is a long and goes in as digits.
        uidsQuery = "SELECT ID FROM "
            + tableToQuery
            + " WHERE ADMIN_GROUP_ID = " +
            fromAdminGroupUid;

        rs = SQLHelper.executeQuery(uidStmt, uidsQuery);
        if (Debug.isActive()) Debug.println ("getUidList: <" + uidsQuery + ">");

        while (rs.next())
        {
            // Column 1 is the ID selected above. The list keeps the order in which rows and tables
            // were read.
            uidList.add(new SQLUniqueIdentifier(objectType, m_sStoreID, rs.getLong(1)));
        }

        }
        finally
        {
            // The nested finally closes the statement even if closing the result set throws.
            try
            {
                if (rs != null) rs.close();
            }
            finally
            {
                if (uidStmt != null) uidStmt.close();
            }
        }
    }


    /**
     * Fires one DataUpdateEvent per UID, in list order. An empty list fires nothing.
     */
    private void fireUpdateEvents (List uidList)
    {
        DataUpdateEvent event = null;
        ListIterator itList = uidList.listIterator();

        while (itList.hasNext())
        {
            // next() returns Object. getUpdateEvent is called with the SQLUniqueIdentifier as
            // built by addUidToList.
            event = DataUpdateEvent.getUpdateEvent(itList.next());

            event.fire();
        }
    }



/**
 * deleteDomainObject removes the domain object identified by the "ID" entry of
 * the unique key map, together with its dependent rows, in a single transaction.
 */
    private void deleteDomainObject(Connection poConnection, Map pmapUniqueKey)
    throws DataStoreException
    {
        SQLUniqueIdentifier domainObjectUID = null;
        String sFilter = null;
        ArrayList lstSQL = null;

        boolean bInTransaction = false;
        Statement statement = null;
        StringBuffer sql = null;

        int iObjectClassID = -1;
        long domainObjectID = -1;
        boolean bInException = false;

        try
        {
          // A missing ID entry is caught by the null check below. A value of another type would
          // throw ClassCastException instead.
          domainObjectUID = (SQLUniqueIdentifier) pmapUniqueKey.get("ID");

          if (null == domainObjectUID)
          {
            throw new DataStoreException(
                "Illegal Call. UniqueIdentifier is not available in SQLEntry !!!"
            );
          }

          iObjectClassID = domainObjectUID.getObjectClassIdentifier();

        switch (iObjectClassID)
        {
            case UniqueIdentifier.ADMINISTRATIVE_GROUP:
            {
                // The filter helper turns the unique-key map into a WHERE clause for this class.
                // The same text is reused against each table listed in the case.
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                sql.append("DELETE FROM ADMIN_GROUP WHERE ").append(sFilter);

                lstSQL.add(sql.toString());

                break;
            }


            case UniqueIdentifier.ADMINISTRATIVE_ROLE:

            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                // Rows in ADMIN_USER are removed before ADMIN because the subquery selects from
                // ADMIN. Deleting ADMIN first would leave the subquery matching nothing.
                sql.append("DELETE FROM ADMIN_USER WHERE ADMIN_ID IN (SELECT ID FROM ADMIN WHERE ");
                sql.append(sFilter).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM ADMIN WHERE ").append(sFilter);

                lstSQL.add(sql.toString());

                break;

            }

            case UniqueIdentifier.APPLICATION:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                // RESOURCE_PROPERTY goes first for the same reason: its subquery reads APP, which
                // the next statement empties for this filter.
                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM RESOURCE_PROPERTY WHERE RESOURCE_ID IN (SELECT ID FROM APP WHERE ")
                    .append(sFilter).append(")")
                    .toString()
                );

                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM APP WHERE ")
                    .append(sFilter)
                    .toString()
                );
                // The same filter is applied to RESOURCES. The WHERE clause from the helper must
                // therefore be valid against both APP and RESOURCES.
                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM RESOURCES WHERE ")
                    .append(sFilter)
                    .toString()
                );

                break;
            }

            case UniqueIdentifier.APPLICATION_FUNCTION:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                // The function row is removed, then the matching RESOURCES row, with the same
                // filter applied to both tables.
                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM APP_FUNCTION WHERE ")
                    .append(sFilter)
                    .toString()
                );

                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM RESOURCES WHERE ")
                    .append(sFilter)
                    .toString()
                );

                break;
            }

            case UniqueIdentifier.APPLICATION_URL:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                // The URL row and its RESOURCES row are removed with one shared filter, as for
                // application functions.
                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM WEB_APP_URL WHERE ")
                    .append(sFilter)
                    .toString()
                );

                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM RESOURCES WHERE ")
                    .append(sFilter)
                    .toString()
                );

                break;
            }


            case UniqueIdentifier.ENTITLEMENT:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                // Entitlements are a single-table delete, so the list holds one statement.
                sql.append("DELETE FROM EXPLICIT_ENTITLEMENT WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.GROUP:
            {
                // GROUP builds its SQL from the sequence number directly rather than through the
                // filter helper.
                domainObjectID = domainObjectUID.getSeqNum();

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                sql.append("DELETE FROM GROUP_PROPERTY WHERE (GROUP_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                // Both directions of GROUP_SUBGROUP are cleared: links where this group is the
                // parent and, next, links where it is the child.
                sql.append("DELETE FROM GROUP_SUBGROUP WHERE (PARENT_GROUP_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM GROUP_SUBGROUP WHERE (CHILD_GROUP_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM USER_GROUP WHERE (GROUP_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                // The GROUPS row goes last, after property, subgroup and membership rows that
                // refer to it by ID.
                sql.append("DELETE FROM GROUPS WHERE (ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.OWNED_URL:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                // Owned URLs are a single-table delete with the helper's filter.
                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM OWNED_WEB_SERVER_URI WHERE ")
                    .append(sFilter)
                    .toString()
                );

                break;
            }

            case UniqueIdentifier.PASSWORD_POLICY:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                // Notification e-mails go first because the subquery reads PASSWORD_POLICY, which
                // the following statement deletes.
                sql.append("DELETE FROM NOTIFICATION_EMAIL WHERE PASSWORD_POLICY_ID IN (SELECT ID FROM PASSWORD_POLICY WHERE ")
                    .append(sFilter).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM PASSWORD_POLICY WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.PROPERTY_DEFINITION:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                // Delete this property definition from any filters that use it
                sql = new StringBuffer(255);
                sql.append("DELETE FROM FILTER WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                // The three property deletes read PROPERTY_DEF in their subqueries, so they must
                // run before the PROPERTY_DEF row itself is removed.
                sql.append("DELETE FROM USER_PROPERTY WHERE PROPERTY_DEF_ID IN (SELECT ID FROM ")
                    .append("PROPERTY_DEF WHERE ").append(sFilter).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM GROUP_PROPERTY WHERE PROPERTY_DEF_ID IN (SELECT ID FROM ")
                    .append("PROPERTY_DEF WHERE ").append(sFilter).append(")");

                lstSQL.add(sql.toString());

                lstSQL.add(new StringBuffer()
                    .append("DELETE FROM RESOURCE_PROPERTY WHERE PROPERTY_DEF_ID IN (SELECT ID FROM PROPERTY_DEF WHERE ")
                    .append(sFilter).append(")")
                    .toString()
                );

                sql = new StringBuffer(255);
                sql.append("DELETE FROM PROPERTY_DEF WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.SMART_RULE:
            {
                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                // Smart rules live in the FILTER table, so this single delete uses the helper's
                // filter on FILTER.
                sql.append("DELETE FROM FILTER WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.USER:
            {
                // Like GROUP, USER keys every statement on the sequence number. Seven deletes
                // clear memberships, admin links, properties, passwords, history and federated
                // identities before the USERS row.
                domainObjectID = domainObjectUID.getSeqNum();

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                sql.append("DELETE FROM USER_GROUP WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM ADMIN_USER WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM USER_PROPERTY WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM PASSWORD WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM PASSWORD_HISTORY WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM FEDERATED_IDENTITIES WHERE (USER_ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                sql = new StringBuffer(255);
                sql.append("DELETE FROM USERS WHERE (ID = ")
                    .append(domainObjectID).append(")");

                lstSQL.add(sql.toString());

                break;
            }

            case UniqueIdentifier.WEBSERVER:
            {

                sFilter = m_oFilterHelper.createUniqueKeyFilter(
                    poConnection,
                    iObjectClassID,
                    pmapUniqueKey,
                    null
                );

                lstSQL = new ArrayList();

                sql = new StringBuffer(255);
                // Web servers are a single-table delete with the helper's filter.
                sql.append("DELETE FROM WEB_SERVER WHERE ")
                    .append(sFilter);

                lstSQL.add(sql.toString());

                break;
           }

           default:
           {
             // Class IDs with no case here, such as ADMINISTRATIVE_USER, ENTITY and RESOURCE, throw
             // before a statement is created or auto-commit is touched.
             throw new DataStoreException(
               new StringBuffer()
                 .append("Illegal Call : Unknown Domain Object Identifier : ")
                 .append(String.valueOf(domainObjectUID.getObjectClassIdentifier()))
                 .toString()
             );
           }
         }

        statement = poConnection.createStatement();

        // As in transferOwnership, auto-commit is switched off if needed and not restored, so the
        // connection stays in manual-commit mode afterwards.
        if (poConnection.getAutoCommit())
        {
            poConnection.setAutoCommit(false);
        }

        bInTransaction = true;

        // The statements run in list order on one Statement, so the child-before-parent ordering
        // built above is kept.
        for (int i = 0; i < lstSQL.size(); i++)
        {
          if( Debug.isActive() )Debug.println( "deleteDomainObject:SQL <" + lstSQL.get(i) + ">" );
          SQLHelper.executeUpdate(statement, (String) lstSQL.get(i));
        }

        poConnection.commit();
        // Cleared only after commit, so the rollback in the finally block runs only for a
        // transaction that did not commit.
        bInTransaction = false;

        statement.close();
        statement = null;
      }
      catch (SQLException e)
      {
        bInException = true;
        // Fatal errors are handed to the exception helper before the DataStoreException is thrown.
        // The rollback still happens in the finally block.
        if (m_oExceptionHelper.isDBFatalException(e))
        {
            m_oExceptionHelper.handleFatalSQLException(e, "deleteDomainObject");
        }

        throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
      }
      finally
      {
          try
          {
            // Rolls back when any failure, SQL or not, left the transaction open between the first
            // update and commit.
            if (bInTransaction)
            {
              poConnection.rollback();
              bInTransaction = false;
            }

            if (null != statement) statement.close();

          }
          catch (SQLException e)
          {
            // Rollback or close failures are passed to handleUnknownSQLException only when no
            // SQLException was caught above.
            if (!bInException)
            {
                m_oExceptionHelper.handleUnknownSQLException(e, "deleteDomainObject");
            }
          }
      }
    }

/** isConnectionBlocked
 *  Indicates whether this connection is blocked or not
 *
 */

    public boolean isConnectionBlocked()
    {
        // True after a search-style call until free() or disconnect() runs.
        return m_bBlockedBySearch;
    }

    /*
     * Returns a nicely formated SQLException
     */
    static String getErrorString(SQLException e)
    {
      StringBuffer buffer = new StringBuffer(512);

      // Walks the chain of next exceptions, one bracketed block each with no separator: "[SQL
      // Error : msg Code: (17) State: (08001)]" followed by the next block. A null argument yields
      // an empty string.
      while (e != null)
      {
        buffer.append("[SQL Error : ").append(e.getMessage());
        buffer.append(" Code: (").append(e.getErrorCode()).append(")");
        buffer.append(" State: (").append(e.getSQLState()).append(")]");
        e = e.getNextException();
      }

      return buffer.toString();
    }


    /*
     * Returns a nicely formated SQLWarning
     */
    static String getWarningString(SQLWarning warning)
    {
      StringBuffer buffer = new StringBuffer(512);

      while (warning != null)
      {
        // Same format as getErrorString, but follows the warning chain with getNextWarning.
        buffer.append("[SQL Warning : ").append(warning.getMessage());
        buffer.append(" Code: (").append(warning.getErrorCode()).append(")");
        buffer.append(" State: (").append(warning.getSQLState()).append(")]");
        warning = warning.getNextWarning();
      }

      return buffer.toString();
    }

        /*
         *
         * updateUserLockout (non-Javadoc)
         *
         * @see zenvatia.da.sql.util.SQLConnection#updateUserLockout(zenvatia.da.sql.util.SQLEntry)
         */
        public void updateUserLockout(SQLEntry poEntry)
            throws DataStoreException, NoSuchEntryException, DuplicateEntryException
        {
            SQLUniqueIdentifier uid = null;

            if (isConnectionBlocked())
            {
                throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
            }

            uid = poEntry.getUniqueIdentifier();

            // Only class USER is updated. Any other class returns without error and without a
            // write.
            if (uid.getObjectClassIdentifier() == UniqueIdentifier.USER)
                m_oEntityHelper.updateUserLockout(m_dbConnection, poEntry);

            return;
        }

        public int getCountOfEntitlements(Map pmapFilter)
            throws DataStoreException
        {
            if (isConnectionBlocked())
            {
              throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
            }

            // Returns a plain count and does not set the block flag.
            return(m_oPolicyHelper.getCountOfEntitlements(m_dbConnection, pmapFilter));
        }

        /**
          * Closes the underlying database connection instead of returning it
          * to the connection manager.
          */
        protected void disconnect() throws DataStoreException{
            try{
                // Closes the connection outright instead of giving it back to the manager as
                // free() does. An already closed connection is skipped.
                if(m_dbConnection != null && ! m_dbConnection.isClosed()) {
                    m_dbConnection.close();
                }
            }
            catch(SQLException e) {
                throw new DataStoreException( m_oExceptionHelper.getErrorMessage( e ));
            }
            finally {
                // Runs even when close() throws, so the instance drops the connection and unblocks
                // in every case.
                m_dbConnection = null;
                m_bBlockedBySearch = false;
            }
        }

		public void createFedIdentityMapping(String providerType, SQLUniqueIdentifier ctUser, Map fedIdentity)
		throws DataStoreException, DuplicateEntryException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			// Only the user's sequence number reaches the helper, together with the provider type
			// and the identity map.
			m_oFederatedIDHelper.createFedIdentityMapping(m_dbConnection, providerType, ctUser.getSeqNum(), fedIdentity);
		}

		public void deleteFedIdentityMapping(String providerType, SQLUniqueIdentifier ctUser, String securityDomain)
		throws DataStoreException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			// Removes the mapping for one security domain. The user is again passed as its
			// sequence number.
			m_oFederatedIDHelper.deleteFedIdentityMapping(m_dbConnection, providerType, ctUser.getSeqNum(), securityDomain);
		}

		public void deleteFedUserIdentityMappings(String providerType, SQLUniqueIdentifier ctUser)
		throws DataStoreException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			// Covers all of this user's mappings for the provider type, with no security domain
			// given.
			m_oFederatedIDHelper.deleteFedUserIdentityMappings(m_dbConnection, providerType, ctUser.getSeqNum());
		}

		public void deleteFedSecurityProviderIdentityMappings(String providerType, String securityDomain)
		throws DataStoreException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			// Keyed by provider and security domain only, so no user sequence number is involved.
			m_oFederatedIDHelper.deleteFedSecurityProviderIdentityMappings(
				m_dbConnection, providerType, securityDomain);
		}

		public Map getFedIdentityMapping(Map user) 
		throws DataStoreException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			// The user map is passed through as is. The returned map comes straight from the
			// helper.
			return m_oFederatedIDHelper.getFedIdentityMapping(m_dbConnection, user);
		}

		public boolean isGroupLevelLessThan3()
		throws DataStoreException 
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(CONNECTION_BLOCKED);
			}
			Statement stmt = null;
			ResultSet rs = null;

			boolean bInException = false;

			try
			{
				// Counts links whose parent is itself a child in some other link. With A→B and B→C
				// the row (B,C) counts, giving 1. With only A→B and A→C no parent is a child,
				// giving 0.
				String query =  "SELECT COUNT(PARENT_GROUP_ID) FROM GROUP_SUBGROUP WHERE PARENT_GROUP_ID " +
						"IN (SELECT CHILD_GROUP_ID FROM GROUP_SUBGROUP)";
				stmt = m_dbConnection.createStatement();
				rs = SQLHelper.executeQuery(stmt, query);
				if (rs.next()) 
				{
					long count = rs.getLong(1);
					if (Debug.isActive())
						Debug.println("isGroupLevelLessThan3: query="+query+", return "+count);
					// Zero means no group is both a parent and a child, so nesting never reaches
					// three levels.
					return (count == 0);
				}
				else
				{
					// COUNT should always yield a row. An empty result is turned into a
					// SQLException, so it leaves through the same DataStoreException path as other
					// SQL errors.
					throw new SQLException("Count statement returned nothing!!");
				}
			}
			catch (SQLException e)
			{
				bInException = true;
				if (m_oExceptionHelper.isDBFatalException(e))
				{
				  m_oExceptionHelper.handleFatalSQLException(e, "isGroupLevelLessThan3");
				}

				throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
			}
			finally
			{
				try
				{
					if (rs != null) rs.close();
				}
				catch (SQLException rse)
				{
					// Close failures are reported only when the query itself did not fail. The
					// statement is still closed in the next block.
					if (!bInException) m_oExceptionHelper.handleUnknownSQLException(rse, "isGroupLevelLessThan3");
				}

				try
				{
					if (stmt != null) stmt.close();
				}
				catch (SQLException ste)
				{
					if (!bInException) m_oExceptionHelper.handleUnknownSQLException(ste, "isGroupLevelLessThan3");
				}
			}
		}

		public SQLSearchResults getEntitlementsForParentGroups(Map pmapFilter, int level)
		  throws DataStoreException
		{
			if (isConnectionBlocked())
			{
			  throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
			}

		// The level argument reaches the policy helper unchanged. No block flag is set, although
		// SQLSearchResults are returned.
		return(m_oPolicyHelper.getEntitlementsForParentGroups(m_dbConnection, pmapFilter, level));
		}
		
		public void getAdminGroupChildren(SQLEntry parentGroup) 
		throws DataStoreException
		{
			if (isConnectionBlocked())
			{
				throw new DataStoreException(SQLConnectionImpl.CONNECTION_BLOCKED);
			}

		// Returns nothing and sets no block flag. Whatever the admin helper does with parentGroup
		// happens there.
		m_oAdminHelper.getAdminGroupChildren(m_dbConnection, parentGroup);
		
			
		}
}
