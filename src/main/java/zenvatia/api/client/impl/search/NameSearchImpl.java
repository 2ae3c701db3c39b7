/*
 * Adds one optional name criterion on top of the base search and serializes it as a null flag
 * followed by the criterion payload. The name-based searches extend this class and inherit this
 * single-field layout. AdministrativeGroupSearchImpl appends extra fields after calling this
 * writeObject.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;

import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.api.client.search.INameSearch;
import zenvatia.util.serialization.ISerializedOutputStream;

abstract public class NameSearchImpl extends APIObjectSearchImpl implements INameSearch
{
  private StringCriterion myNameCriterion = null;

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
  public NameSearchImpl(Socket socket)
  {
    super(socket);
  }

// ----------------------------------------------------------------------------
// -------------------------------------------------- Name Implementation -----
// ----------------------------------------------------------------------------
  public void setNameCriterion(StringCriterion criterion) { myNameCriterion = criterion; }
  public StringCriterion getNameCriterion()               { return myNameCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------- Serializable implementation --
// ----------------------------------------------------------------------------
  public void writeObject(ISerializedOutputStream outStream)
  {
    // The entire record here is one flag plus, when a name criterion is set, its payload.
    writeStringCriterion(outStream, getNameCriterion());
  }

  /**
   * Public and static, so subclasses and other code can write a criterion in this format without
   * an instance. The true flag marks a null criterion and is not followed by a payload.
   */
  public static void writeStringCriterion(ISerializedOutputStream outStream, StringCriterion stringCriterion)
  {
    boolean nullObject = (stringCriterion == null);
    outStream.writeBoolean(nullObject);
    if (!nullObject)
      stringCriterion.writeObject(outStream);
  }
}
