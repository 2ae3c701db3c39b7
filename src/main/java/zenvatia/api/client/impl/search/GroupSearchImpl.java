/*
 * Searches groups by name, reusing NameSearchImpl's single name criterion and its one-flag
 * serialization. search() returns a SparseDataImpl for "Group" objects, backed by five read
 * commands bound to this search and sharing its current options. Results can be sorted by
 * administrative group or by name.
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
import zenvatia.api.client.search.IGroupSearch;

public class GroupSearchImpl extends NameSearchImpl implements IGroupSearch
{
  /**
   * Has package access, not private, so other classes in this package can read it.
   * validateSearchOptions reaches it through getValidSortKeys.
   */
  static final Set     VALID_SORT_KEYS = new HashSet(Arrays.asList(new String[]
    { "SORT_BY_ADMIN_GROUP", "SORT_BY_NAME" }));

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
  public GroupSearchImpl(Socket socket)
  {
    super(socket);
    setObjectType("GroupSearch");
  }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
  public ISparseData search()
  {
    HashMap options = this.getCommandOptions();
    // options is whatever getCommandOptions returns at this moment and is passed to every command
    // except the count command.
    return new SparseDataImpl(mySocket_, "Group",
        "GroupVector",
        new GetInSearchNumOfObjsClientCmd(this),
        new GetInSearchObjByIndexClientCmd(this, 0, options),
        new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
        new GetInSearchObjectByNameClientCmd(this, null, options),
        new GetInSearchObjectsByNameClientCmd(this, null, options));
  }

  protected Set getValidSortKeys() { return VALID_SORT_KEYS; }
}
