/*
 * Searches web applications by name using the single name criterion from NameSearchImpl. search()
 * returns a SparseDataImpl for "WebApplication" objects, driven by five read commands bound to
 * this search and sharing its current command options. Sorting is allowed only by name.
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
import zenvatia.api.client.search.IApplicationSearch;

public class ApplicationSearchImpl extends NameSearchImpl implements IApplicationSearch
{
  /**
   * SORT_BY_NAME is the only key validateSearchOptions accepts here; any other SORT_KEY value
   * throws IllegalArgumentException.
   */
  private final static Set VALID_SORT_KEYS = new HashSet(Arrays.asList(new String[]
    { "SORT_BY_NAME" }));

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
  public ApplicationSearchImpl(Socket socket)
  {
    super(socket);
    setObjectType("ApplicationSearch");
  }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
  public ISparseData search()
  {
    HashMap options = this.getCommandOptions();
    // The object-type label is "ApplicationSearch", but the data type passed here is
    // "WebApplication" with "WebApplicationVector".
    return new SparseDataImpl(mySocket_, "WebApplication",
        "WebApplicationVector",
        new GetInSearchNumOfObjsClientCmd(this),
        new GetInSearchObjByIndexClientCmd(this, 0, options),
        new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
        new GetInSearchObjectByNameClientCmd(this, null, options),
        new GetInSearchObjectsByNameClientCmd(this, null, options));
  }

  protected Set getValidSortKeys() { return VALID_SORT_KEYS; }
}
