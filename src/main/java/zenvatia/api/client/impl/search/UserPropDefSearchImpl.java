/*
 * Searches user property definitions by name using NameSearchImpl's single name criterion.
 * search() builds a SparseDataImpl for "UserPropertyDefinition" objects from five read commands
 * bound to this search and its current options. Sorting can be by name, export flag or external
 * flag.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.read.search.GetInSearchNumOfObjsClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjByIndexClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectsByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchRangeOfObjsClientCmd;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.search.IUserPropDefSearch;

public class UserPropDefSearchImpl extends NameSearchImpl implements IUserPropDefSearch
{
  /**
   * validateSearchOptions rejects any SORT_KEY outside these three values for this search.
   */
  private final static Set VALID_SORT_KEYS = new HashSet(Arrays.asList(new String[]
    { "SORT_BY_NAME", "SORT_BY_EXPORT_FLAG", "SORT_BY_EXTERNAL_FLAG" }));

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
  public UserPropDefSearchImpl(Socket socket)
  {
    super(socket);
    setObjectType("UserPropDefSearch");
  }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
  public ISparseData search()
  {
    HashMap options = getCommandOptions();
    // The object-type label "UserPropDefSearch" differs from the data type
    // "UserPropertyDefinition" given here.
    return new SparseDataImpl(mySocket_, "UserPropertyDefinition",
        "UserPropertyDefinitionVector",
        new GetInSearchNumOfObjsClientCmd(this),
        new GetInSearchObjByIndexClientCmd(this, 0, options),
        new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
        new GetInSearchObjectByNameClientCmd(this, null, options),
        new GetInSearchObjectsByNameClientCmd(this, null, options));
  }

  protected Set getValidSortKeys() { return VALID_SORT_KEYS; }
}
