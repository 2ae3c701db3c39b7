package zenvatia.api.client;

/**
 * Thrown when an administrative role cannot be determined unambiguously.
 */
public class AmbiguousAdministrativeRoleException extends RuntimeException {

  public AmbiguousAdministrativeRoleException() {
    super();
  }

  /**
   * details becomes the message returned by getMessage.
   */
  public AmbiguousAdministrativeRoleException(String details) {
    super(details);
  }

}
