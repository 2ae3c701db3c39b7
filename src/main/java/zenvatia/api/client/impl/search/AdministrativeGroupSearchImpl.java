/*
 * Searches administrative groups by name and, on servers at protocol ADMIN_60 or later, also by
 * qualified name. search() wraps this object in a SparseDataImpl together with five read commands
 * that carry the current command options. writeObject writes the inherited name criterion first,
 * then appends the qualified-name criterion only when the connection version allows it. As a
 * result, the serialized length depends on the negotiated protocol version.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import zenvatia.api.client.APIException;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.read.search.GetInSearchNumOfObjsClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjByIndexClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectsByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchRangeOfObjsClientCmd;
import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.api.client.impl.APIObjectImpl;
import zenvatia.api.client.impl.ConnectionState;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.search.IAdministrativeGroupSearch;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

public class AdministrativeGroupSearchImpl extends NameSearchImpl implements IAdministrativeGroupSearch
{
  /**
   * Allows sorting by plain name or qualified name only.
   */
  private final static Set VALID_SORT_KEYS = new HashSet(Arrays.asList(new String[]
    { "SORT_BY_NAME", "SORT_BY_QUALIFIED_NAME" }));

  /**
   * Stays null until set, and is written only when the connection is at ADMIN_60 or later.
   */
  private StringCriterion qualifiedNameCriterion = null;

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
  public AdministrativeGroupSearchImpl(Socket socket)
  {
    super(socket);
    setObjectType("AdministrativeGroupSearch");
  }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
  public ISparseData search()
  {
    // The options map is fetched once and shared by four of the commands. The count command
    // receives only this search. Every command is bound to this object, so it reads the criteria
    // as they stand when that command runs.
    HashMap options = this.getCommandOptions();
    return new SparseDataImpl(mySocket_, "AdministrativeGroup",
        "AdministrativeGroupVector",
        new GetInSearchNumOfObjsClientCmd(this),
        new GetInSearchObjByIndexClientCmd(this, 0, options),
        new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
        new GetInSearchObjectByNameClientCmd(this, null, options),
        new GetInSearchObjectsByNameClientCmd(this, null, options));
  }

// ----------------------------------------------------------------------------
// -------------------------------------------------------- QualifiedName ----
// ----------------------------------------------------------------------------
  public void setQualifiedNameCriterion(StringCriterion criterion) throws APIException {
    // The version check runs before the assignment, so on an older server the call is declared to
    // throw APIException and the field keeps its previous value.
    APIObjectImpl.checkServerCompatibility(ProtocolVersion.ADMIN_60);
    qualifiedNameCriterion = criterion;
  }

  public StringCriterion getQualifiedNameCriterion() throws APIException {
    // Reading is gated by the same ADMIN_60 check as setting.
    APIObjectImpl.checkServerCompatibility(ProtocolVersion.ADMIN_60);
    return qualifiedNameCriterion;
  }

  public void writeObject(ISerializedOutputStream outStream)
  {
    super.writeObject(outStream);

    // On older protocol versions the qualified-name flag and payload are left out entirely, so the
    // record ends after the name criterion.
    if (ConnectionState.versionAtLeast(ProtocolVersion.ADMIN_60)) {
      writeStringCriterion(outStream, qualifiedNameCriterion);
    }

  }

  protected Set getValidSortKeys() { return VALID_SORT_KEYS; }
}
