/*
 * Extends user search decoding with two boolean criteria, super user and then super help desk,
 * read after the nine inherited criteria; either may arrive absent and be set to null.
 */
package zenvatia.api.adaptors.search;

import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.util.serialization.ISerializedInputStream;

public class AdministrativeUserSearchAdaptor extends AbstractUserSearchAdaptor {

  public AdministrativeUserSearchAdaptor() {
    super();
  }

  public AdministrativeUserSearchAdaptor(AdministrativeUserSearch userSearch) {

    myUserSearch = userSearch;

  }

  public void readObject(ISerializedInputStream inStream) {

    AdministrativeUserSearch adaptedObject = (AdministrativeUserSearch) getAdaptedObject();

    super.readObject(inStream);

    adaptedObject.setSuperUserCriterion(readBooleanCriterion(inStream));

    adaptedObject.setSuperHelpDeskCriterion(readBooleanCriterion(inStream));

  }

}
