/*
 * Exposes one boolean permission flag per action as a get/set pair. The flags cover create, modify
 * and delete for administrative roles, administrative users, users, groups, applications, servers
 * and user property definitions, plus password reset. The interface also lists and changes the
 * administrative users holding the role, and reports the name of its administrative group.
 */
package zenvatia.api.client;

import java.io.IOException;

/**
 * An administrator role and its administrative permissions.
 */
public interface IAdministrator extends IAPIObject, IName, IDescription, ICreatable {

  /**
   * Users come back as ISparseData. Adding or removing one is declared to throw IOException and
   * APIException, unlike the flag setters, which declare no checked exceptions.
   */
  public ISparseData getAdministrativeUsers();

  public void addAdministrativeUser(IAdministrativeUser aAdministrativeUser)
      throws IOException, APIException;

  public void removeAdministrativeUser(IAdministrativeUser aAdministrativeUser)
      throws IOException, APIException;

  /**
   * Each getter is followed directly by its setter with the same suffix. Adding a permission means
   * adding both halves of the pair here and in every implementation.
   */
  public boolean getCreateAdministrativeRole();

  public void setCreateAdministrativeRole(boolean pCreateAdministrativeRole);

  public boolean getModifyAdministrativeRole();

  public void setModifyAdministrativeRole(boolean pModifyAdministrativeRole);

  public boolean getDeleteAdministrativeRole();

  public void setDeleteAdministrativeRole(boolean pDeleteAdministrativeRole);

  public boolean getCreateAdministrativeUser();

  public void setCreateAdministrativeUser(boolean pCreateAdministrativeUser);

  public boolean getModifyAdministrativeUser();

  public void setModifyAdministrativeUser(boolean pModifyAdministrativeUser);

  public boolean getDeleteAdministrativeUser();

  public void setDeleteAdministrativeUser(boolean pDeleteAdministrativeUser);

  public boolean getCreateUser();

  public void setCreateUser(boolean pCreateUser);

  public boolean getModifyUser();

  public void setModifyUser(boolean pModifyUser);

  public boolean getDeleteUser();

  public void setDeleteUser(boolean pDeleteUser);

  public boolean getCreateGroup();

  public void setCreateGroup(boolean pCreateGroup);

  public boolean getModifyGroup();

  public void setModifyGroup(boolean pModifyGroup);

  public boolean getDeleteGroup();

  public void setDeleteGroup(boolean pDeleteGroup);

  public boolean getCreateApplication();

  public void setCreateApplication(boolean pCreateApplication);

  public boolean getModifyApplication();

  public void setModifyApplication(boolean pModifyApplication);

  public boolean getDeleteApplication();

  public void setDeleteApplication(boolean pDeleteApplication);

  public boolean getCreateServer();

  public void setCreateServer(boolean pCreateServer);

  public boolean getModifyServer();

  public void setModifyServer(boolean pModifyServer);

  public boolean getDeleteServer();

  public void setDeleteServer(boolean pDeleteServer);

  public boolean getCreateUserPropertyDefinition();

  public void setCreateUserPropertyDefinition(boolean pCreateUserPropertyDefinition);

  public boolean getModifyUserPropertyDefinition();

  public void setModifyUserPropertyDefinition(boolean pModifyUserPropertyDefinition);

  public boolean getDeleteUserPropertyDefinition();

  public void setDeleteUserPropertyDefinition(boolean pDeleteUserPropertyDefinition);

  /**
   * Password reset has a single flag rather than a create, modify and delete triple.
   */
  public boolean getResetPassword();

  public void setResetPassword(boolean pResetPassword);
  
  public String getAdminGroupName();

}
