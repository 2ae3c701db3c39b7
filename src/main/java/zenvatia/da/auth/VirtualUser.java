package zenvatia.da.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zenvatia.da.auth.factory.AuthDAFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.ObjectCountDebugger;

/**
 * An entity that is not a real entity of the underlying data store, i.e.
 * virtual.
 **/

public class VirtualUser extends Entity
{

  ///// DATA /////

  private AuthDAFactory daFactory;



  ///// CONSTRUCTORS /////

  /**
   * Creates a VirtualUser object in memory.  name is the ID string of the
   * user.
   **/
  
  public VirtualUser (String userName, AuthDAFactory factory)
  throws DataStoreException
  {
    super();
    // Decremented only in finalize, so the debugger count includes unreachable users until they
    // are finalized.
    ObjectCountDebugger.incrementCount(this);
    
    name = userName;
    daFactory = factory;

    uid = new VirtualUniqueIdentifier (UniqueIdentifier.USER, userName);

    List propDefList;

    // With no USER property definitions the list stays empty and no special property maps are
    // built. A DataStoreException still propagates out of the constructor.
    try 
      {
        propDefList = daFactory
          .getPropertyDefinitionFactory()
          .getPropertyDefinitions (EntityClass.USER);
      }
    catch (NoSuchEntryException nsee)
      {
        propDefList = new ArrayList();
      }
    
    propertyMap = new HashMap();
    initSpecialPropertyMaps (propDefList);
  }

  protected void finalize ()
  {
    ObjectCountDebugger.decrementCount(this);
  }


  public VirtualUser (VirtualUniqueIdentifier vuid, AuthDAFactory factory)
  throws DataStoreException
  {
    // The passed identifier is not kept. A new one with class USER is built from its virtual ID.
    this (vuid.getVirtualID(), factory);
  }
 



  ///// REQUIRED BY SUPERCLASS /////

  public void saveFailedCount (int increment)
  {
  }

  public void initSpecialPropertyMaps (List propDefList)
  throws DataStoreException
  { 
    Iterator i = propDefList.iterator();
    while (i.hasNext())
      {
        initMapsForExternalProperty ((PropertyDefinition) i.next());
      }
  }

  public boolean activeAccount()
  {
    return true;
  }



  // Don't expire virtual accounts! 
  public boolean expiredAccount() { return false; }
    
  public int getPasswordExpirationStatus() { return 3; }

  public int hashCode()
  {
    // A null name hashes to 0 rather than throwing.
    return (null != name) ? name.hashCode() : 0;
  }
   
  protected boolean isLockoutPolicyEnable()
  {
    return false;
  }

  /**
   * There is no backing entry, so every property reads as empty. Each call returns a new list.
   */
  protected List getPropertyFromEntry(String propName)
  {
    return new ArrayList();
  }

}
