/*
 * Identifies an administrative role by its group name and role name, and moves both across the
 * serialization streams as two strings.
 */
package zenvatia.api.client;

import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class AdminRoleId {
 
  private String myAdminGroupName = null;
  private String myAdminRoleName = null;
  
  public AdminRoleId() {
  }
  
  public AdminRoleId(final String adminGroupName, final String adminRoleName) {
    myAdminGroupName = adminGroupName;
    myAdminRoleName = adminRoleName;
  }
  
  
  public String getAdminGroupName() {
    return this.myAdminGroupName;
  }
  
  public void setAdminGroupName(final String adminGroupName) {
    this.myAdminGroupName = adminGroupName;
  }
  
  public String getAdminRoleName() {
    return this.myAdminRoleName;
  }
  
  public void setAdminRoleName(String adminRoleName) {
    this.myAdminRoleName = adminRoleName;
  }
  
  /**
   * Unset fields print as null; for example, group Admins and role Helpdesk give "Admins :
   * Helpdesk".
   */
  public String toString() {
    return myAdminGroupName + " : " + myAdminRoleName;
  }

  /**
   * Reads in the same order writeObject writes, group name first, so swapping the order in either
   * method mixes up the two names.
   */
  public void readObject(ISerializedInputStream inStream) {
    myAdminGroupName = inStream.readString();
    myAdminRoleName = inStream.readString();
  }
  
  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(myAdminGroupName);
    outStream.writeString(myAdminRoleName);
  }
}
