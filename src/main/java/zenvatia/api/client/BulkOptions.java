/*
 * Holds six per-operation limits for bulk calls, set once at construction and only read afterwards
 * through getters.
 */
package zenvatia.api.client;

/**
 * BulkOptions is an immutable object that holds settings for the bulk methods. Clients must construct an instance of
 * BulkOptions with the non-default values for the bulk methods.
 */

public class BulkOptions {

  public static final int DEFAULT_MAX_OPERAND_COUNT = 1000;

  private final int myMaxCreateUsers;
  private final int myMaxCreateGroups;
  private final int myMaxModifyUsers;
  private final int myMaxModifyGroups;
  private final int myMaxModifyGroupMembership;
  private final int myMaxDeleteObjects;

  /**
   * Every limit falls back to DEFAULT_MAX_OPERAND_COUNT, so a default instance allows 1000
   * operands for each of the six kinds.
   */
  public BulkOptions() {
    this(DEFAULT_MAX_OPERAND_COUNT, DEFAULT_MAX_OPERAND_COUNT, DEFAULT_MAX_OPERAND_COUNT, DEFAULT_MAX_OPERAND_COUNT, DEFAULT_MAX_OPERAND_COUNT, DEFAULT_MAX_OPERAND_COUNT);
  }
  
  /**
   * All six parameters are int, so passing them out of order still compiles. The order is create
   * users, create groups, modify users, modify groups, modify membership, delete objects. Values
   * are stored without checks, so zero or negative limits are kept as given.
   */
  public BulkOptions(final int maxCreateUsers, final int maxCreateGroups, final int maxModifyUsers,
                     final int maxModifyGroups, final int maxModifyGroupMembership, final int maxDeleteObjects) {

    myMaxCreateUsers = maxCreateUsers;
    myMaxCreateGroups = maxCreateGroups;
    myMaxModifyUsers = maxModifyUsers;
    myMaxModifyGroups = maxModifyGroups;
    myMaxModifyGroupMembership = maxModifyGroupMembership;
    myMaxDeleteObjects = maxDeleteObjects;

  }

  public int getMaxCreateUsers() {

    return myMaxCreateUsers;

  }

  public int getMaxCreateGroups() {

    return myMaxCreateGroups;

  }

  public int getMaxModifyUsers() {

    return myMaxModifyUsers;

  }

  public int getMaxModifyGroups() {

    return myMaxModifyGroups;

  }

  public int getMaxModifyGroupMembership() {

    return myMaxModifyGroupMembership;

  }

  public int getMaxDeleteObjects() {

    return myMaxDeleteObjects;

  }

}
