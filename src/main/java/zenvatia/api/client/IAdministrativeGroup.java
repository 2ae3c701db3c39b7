/*
 * Describes an administrative group: name, description and creation come from the extended
 * interfaces. This interface adds the related administrators, users, groups, applications, web
 * servers and property definitions as ISparseData, two boolean flags, a password policy named by a
 * string, ownership transfer, and a parent-child hierarchy of groups.
 */
package zenvatia.api.client;

import java.io.IOException;

public interface IAdministrativeGroup extends IAPIObject, IName, IDescription,
    ICreatable {

  public ISparseData getAdministrators();

  public ISparseData getAdministrativeUsers();

  public ISparseData getUsers();

  public ISparseData getGroups();

  public ISparseData getApplications();

  public ISparseData getWebServers();

  public ISparseData getUserPropertyDefinitions();

  public boolean isDefaultPrivate();

  public void setDefaultPrivate(boolean pDefaultPrivate);

  public boolean isForcedPasswordExpiry();

  public void setForcedPasswordExpiry(boolean pForcedPasswordExpiry);

  public String getPasswordPolicy() throws ObjectNotFoundException,
      TransportException, IOException;

  public void setPasswordPolicy(String passwordPolicy)
      throws ObjectNotFoundException, TransportException, IOException;

  public IAdministrator createAdministrator(String name, String description);

  public void transferOwnership(IAdministrativeGroup pNewOwner)
      throws IOException, ObjectNotFoundException, UserNotAuthorizedException,
      TransportException;

  public void addChild(IAdministrativeGroup pChild) throws APIException;

  public void removeChild(IAdministrativeGroup pChild) throws APIException;

  /**
   * Children come back as IAPIObject rather than IAdministrativeGroup, so callers must check or
   * cast each element before using it as a group.
   */
  public IAPIObject[] getChildren() throws IOException, ObjectNotFoundException,
      TransportException, APIException;

  public IAdministrativeGroup getParent() throws TransportException,
      IOException, APIException;

  /**
   * Returns this administrative group's qualified name.
   * 
   * @throws APIException
   */
  public String getQualifiedName() throws APIException;

}
