/*
 * Declares the data-access contract for applications: creation under an AdministrativeGroup,
 * lookup by UniqueIdentifier or by name alone, and untyped List queries, either per group or
 * across all, each taking a ClientUser. A missing entry is reported through NoSuchEntryException
 * and a clashing creation through DuplicateEntryException.
 */
package zenvatia.da.admin.factory;

import java.util.List;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;

public interface ApplicationFactory {

  public Application createApplication(AdministrativeGroup theGroup, String name) throws DataStoreException, DuplicateEntryException;

  public Application getApplicationByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;

  public Application getApplicationByName(String name) throws DataStoreException, NoSuchEntryException;

  public List getApplicationsForAdministrativeGroup(AdministrativeGroup ag, ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

  /**
   * Callers must cast the elements, since the List carries no element type.
   */
  public List getApplications(ClientUser clientUser) throws DataStoreException, NoSuchEntryException;

}
