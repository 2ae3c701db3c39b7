/*
 * Decodes a serialized name search, which carries only a name criterion: a presence flag, then,
 * when the flag is false, the StringCriterionAdaptor encoding of the criterion. An absent
 * criterion sets the name criterion to null, and both paths log to the objadaptors debug channel
 * when debugging is active.
 */
package zenvatia.api.adaptors.search;

import zenvatia.api.adaptors.criteria.StringCriterionAdaptor;
import zenvatia.da.admin.search.NameSearch;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;

public class NameSearchAdaptor extends APIObjectSearchAdaptor {

  protected NameSearch nameSearch;

  /**
   * Casts through setAdaptedObject, so passing an ObjectSearch that is not a NameSearch throws
   * ClassCastException here rather than during reading.
   */
  public NameSearchAdaptor(ObjectSearch o) {
    setAdaptedObject(o);
  }

  public void setAdaptedObject(ObjectSearch o) {
    nameSearch = (NameSearch) o;
  }

  public ObjectSearch getAdaptedObject() {
    return nameSearch;
  }

  public NameSearchAdaptor() {
    super();
  }

  public void readObject(ISerializedInputStream inStream) {

    NameSearch adaptedObject = (NameSearch) getAdaptedObject();

    super.readObject(inStream);

    adaptedObject.setNameCriterion(readStringCriterion(inStream));

  }

  private StringCriterion readStringCriterion(ISerializedInputStream inStream) {

    StringCriterion result = null;

    boolean nullObject = inStream.readBoolean();

    if (!nullObject) {

      StringCriterionAdaptor adaptor = new StringCriterionAdaptor(new StringCriterion());

      adaptor.readObject(inStream);

      if(Debug.isActive()) {
        Debug.println("objadaptors", getClass().getName()+" read string criterion: " + adaptor.getAdaptedObject());
      }
      
      result = (StringCriterion) adaptor.getAdaptedObject();

    } else if(Debug.isActive()) {
        
        Debug.println("objadaptors", getClass().getName()+" nullobject is true, there is no search criterion");
    }

    

    return result;

  }
}
