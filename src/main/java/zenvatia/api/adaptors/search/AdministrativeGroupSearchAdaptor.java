/*
 * Decodes a serialized administrative group search into the adapted AdministrativeGroupSearch: a
 * name criterion, then a qualified-name criterion only for clients at protocol version ADMIN_60 or
 * later. Each criterion is preceded by a presence flag and decoded by StringCriterionAdaptor, with
 * debug output on the objadaptors channel.
 */
package zenvatia.api.adaptors.search;

import zenvatia.api.adaptors.criteria.StringCriterionAdaptor;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.version.ProtocolVersion;

public class AdministrativeGroupSearchAdaptor extends APIObjectSearchAdaptor {

  protected AdministrativeGroupSearch administrativeGroupSearch;

  public AdministrativeGroupSearchAdaptor(ObjectSearch o) {
    setAdaptedObject(o);
  }

  public void setAdaptedObject(ObjectSearch o) {
    administrativeGroupSearch = (AdministrativeGroupSearch) o;
  }

  public ObjectSearch getAdaptedObject() {
    return administrativeGroupSearch;
  }

  public AdministrativeGroupSearchAdaptor() {
    super();
  }

  public void readObject(ISerializedInputStream inStream) {

    AdministrativeGroupSearch adaptedObject = (AdministrativeGroupSearch) getAdaptedObject();

    super.readObject(inStream);

    adaptedObject.setNameCriterion(readStringCriterion(inStream));

    // Older clients do not send the qualified name, so reading it for them would consume bytes
    // meant for whatever follows. The version comes from the proxy returned by getClientProxy,
    // which falls back to APIClientProxy.getLocal() when none is set.
    if (getClientProxy().versionAtLeast(ProtocolVersion.ADMIN_60))
      adaptedObject.setQualifiedNameCriterion(readStringCriterion(inStream));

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
