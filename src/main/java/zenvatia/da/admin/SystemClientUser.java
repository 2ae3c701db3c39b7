package zenvatia.da.admin;

/**
 * The SystemClientUser is a ClientUser for system operations. It always returns true for isSystemUser.
 */
public class SystemClientUser extends ClientUser {
  /**
   * Package-private, so only code in zenvatia.da.admin can create a system user.
   */
  SystemClientUser() {
  }
  public boolean isSystemUser() {
    return true;
  }
}
