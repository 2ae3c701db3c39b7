/*
 * Decodes a serialized user search: readObject fills the adapted AbstractUserSearch with nine
 * criteria. Each criterion is read by a helper that takes a presence flag and, if the criterion is
 * there, hands the bytes to the matching criterion adaptor. Subclasses call super.readObject first
 * and then read their own criteria from the same stream, so the field order here is part of the
 * wire format.
 */
package zenvatia.api.adaptors.search;

import zenvatia.api.adaptors.criteria.BooleanCriterionAdaptor;
import zenvatia.api.adaptors.criteria.DateCriterionAdaptor;
import zenvatia.api.adaptors.criteria.StringCriterionAdaptor;
import zenvatia.da.admin.search.AbstractUserSearch;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.serialization.ISerializedInputStream;

public abstract class AbstractUserSearchAdaptor extends APIObjectSearchAdaptor {

  /**
   * Package-private so subclasses in this package can assign it directly. It stays null until set,
   * and readObject then fails with a NullPointerException at the first setter.
   */
  AbstractUserSearch myUserSearch = null;

  protected AbstractUserSearchAdaptor() {
    super();
  }

  public void setAdaptedObject(ObjectSearch object) {

    myUserSearch = (AbstractUserSearch) object;
    
  }

  public ObjectSearch getAdaptedObject() {

    return myUserSearch;

  }

  public void readObject(ISerializedInputStream inStream) {

    AbstractUserSearch adaptedObject = (AbstractUserSearch) getAdaptedObject();

    super.readObject(inStream);

    // These nine reads must come in the same order the writer used. For example, a search with
    // only a last name arrives as true, true, false plus the criterion's bytes, then true for each
    // remaining field.
    adaptedObject.setUserIDCriterion(readStringCriterion(inStream));

    adaptedObject.setFirstNameCriterion(readStringCriterion(inStream));

    adaptedObject.setLastNameCriterion(readStringCriterion(inStream));

    adaptedObject.setEmailAddressCriterion(readStringCriterion(inStream));

    adaptedObject.setDNCriterion(readStringCriterion(inStream));

    adaptedObject.setAccountStartCriterion(readDateCriterion(inStream));

    adaptedObject.setAccountEndCriterion(readDateCriterion(inStream));

    adaptedObject.setUserLockoutCriterion(readBooleanCriterion(inStream));

    adaptedObject.setOwnerCriterion(readStringCriterion(inStream));
  }

  protected StringCriterion readStringCriterion(ISerializedInputStream inStream) {

    StringCriterion result = null;

    // True means no criterion was sent, so null is returned without reading further. The date and
    // boolean helpers below follow the same rule.
    boolean nullObject = inStream.readBoolean();

    if (!nullObject) {

      StringCriterionAdaptor adaptor = new StringCriterionAdaptor(
          new StringCriterion());

      adaptor.readObject(inStream);

      result = (StringCriterion) adaptor.getAdaptedObject();

    }

    return result;

  }

  protected DateCriterion readDateCriterion(ISerializedInputStream inStream) {

    DateCriterion result = null;

    boolean nullObject = inStream.readBoolean();

    if (!nullObject) {

      DateCriterionAdaptor adaptor = new DateCriterionAdaptor(
          new DateCriterion());

      adaptor.readObject(inStream);

      result = (DateCriterion) adaptor.getAdaptedObject();

    }

    return result;

  }

  protected BooleanCriterion readBooleanCriterion(ISerializedInputStream inStream) {

    BooleanCriterion result = null;

    boolean nullObject = inStream.readBoolean();

    if (!nullObject) {

      BooleanCriterionAdaptor adaptor = new BooleanCriterionAdaptor(
          new BooleanCriterion());

      adaptor.readObject(inStream);

      result = (BooleanCriterion) adaptor.getAdaptedObject();

    }

    return result;

  }
}
