/*
 * Pairs a user property name with one criterion and writes both to a serialized stream: first the
 * name, then the criterion's type string, then the criterion's own fields.
 */
package zenvatia.api.client.criteria;

import zenvatia.util.serialization.ISerializedOutputStream;

public class UserPropertyCriterion {

  private String myUserPropName;

  private AbstractCriterion myCriterion;

  public UserPropertyCriterion() {
  }

  public UserPropertyCriterion(String userPropName, AbstractCriterion criterion) {
    this.myUserPropName = userPropName;
    this.myCriterion = criterion;
  }

  public String getUserPropertyName() {
    return myUserPropName;
  }

  public void setUserPropertyName(String userPropName) {
    this.myUserPropName = userPropName;
  }

  public AbstractCriterion getCriterion() {
    return myCriterion;
  }

  public void setCriterion(AbstractCriterion criterion) {
    this.myCriterion = criterion;
  }

  public void writeObject(ISerializedOutputStream outStream) {
    outStream.writeString(this.getUserPropertyName());
    // The type string goes before the fields so that a reader can choose which criterion class to
    // create before reading them; the criterion must be set, because it is dereferenced here.
    String criterionObjType = this.getCriterion().getObjectType();
    outStream.writeString(criterionObjType);
    this.getCriterion().writeObject(outStream);
  }

  /**
   * A null criterion prints as ?? and [null]; for example, a property active with
   * BooleanCriterion(EQUALS, true) gives (User.active == true).
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(80);
    buffer.append("(User.");
    buffer.append(getUserPropertyName());
    buffer.append(' ');
    buffer.append(myCriterion != null ? myCriterion.getOperatorAsString() : "??");
    buffer.append(' ');
    buffer.append(myCriterion != null ? myCriterion.getValueObject() : "[null]");
    buffer.append(')');

    return new String(buffer);
  }

}
