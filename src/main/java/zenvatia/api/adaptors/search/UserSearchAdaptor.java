/*
 * Decodes a user search by reading the nine inherited criteria, then a group criterion, then a
 * counted list of user property criteria that are added to the adapted UserSearch one by one.
 */
package zenvatia.api.adaptors.search;

import zenvatia.api.adaptors.criteria.UserPropertyCriterionAdaptor;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.criteria.UserPropertyCriterion;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;

public class UserSearchAdaptor extends AbstractUserSearchAdaptor {

  public UserSearchAdaptor() {
    super();
  }

  public UserSearchAdaptor(UserSearch userSearch) {

    setAdaptedObject(userSearch);

  }

  public void readObject(ISerializedInputStream inStream) {

    super.readObject(inStream);

    UserSearch userSearch = (UserSearch) getAdaptedObject();

    userSearch.setGroupCriterion(readStringCriterion(inStream));

    readUserPropertyCriterions(inStream);

  }

  /**
   * This will put the user property criterion into the user search object that
   * is being adapted.
   */
  private void readUserPropertyCriterions(ISerializedInputStream inStream) {

    UserSearch userSearch = (UserSearch) getAdaptedObject();

    // A count of zero or less reads nothing more. For a count of 2, two criteria are decoded in
    // turn, each into a fresh object that the adaptor fills in place before it is stored.
    int size = inStream.readInt();

    for (int i = 0; i < size; i++) {

      UserPropertyCriterion upropCriterion = new UserPropertyCriterion();

      UserPropertyCriterionAdaptor adaptor = new UserPropertyCriterionAdaptor(upropCriterion);

      adaptor.readObject(inStream);

      // place the property criterion in the object for later use:
      userSearch.putUserPropertyCriterion(upropCriterion);

    }

    if (Debug.isActive()) {

      Debug.println(userSearch);

    }

  }

}
