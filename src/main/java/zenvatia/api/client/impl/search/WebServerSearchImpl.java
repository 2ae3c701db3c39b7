/*
 * Runs a name-based search for web server objects over a socket held by the superclass. The
 * constructor tags the search with its object type. search() reads the current command options
 * once and hands them, with a set of read commands, to a sparse data result. getValidSortKeys
 * limits sorting to a single name key.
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
import zenvatia.api.client.search.IWebServerSearch;

/**
 * <p>Description: Class for performing a webserver search.</p>
 */
public class WebServerSearchImpl extends NameSearchImpl implements IWebServerSearch {

  /**
   * Shared by every instance and returned directly by getValidSortKeys, so each web server search
   * accepts exactly this one sort key.
   */
  private static final Set VALID_SORT_KEYS = new HashSet(Arrays.asList(new String[]{"SORT_BY_NAME"}));

  /**
   * Constructor
   *
   * @param mySocket Socket
   */
  public WebServerSearchImpl(Socket mySocket) {
    super(mySocket);
    // Placed after super(mySocket), which Java requires to come first; it records which object
    // type this search is for.
    setObjectType("WebServerSearch");
  }

  /**
   * Perform the webserver search.
   *
   * @return ISparseData
   */
  public ISparseData search() {

    // Fetched once, so the four option-taking commands below all receive the same map instance.
    HashMap options = getCommandOptions();

    // The count command gets no options; the index, range and two name commands are built with
    // index 0, bounds -1 and -1, and null names, and go with the socket and the two type labels
    // into the result.
    return new SparseDataImpl(mySocket_,
                              "WebServer",
                              "WebServerVector",
                              new GetInSearchNumOfObjsClientCmd(this),
                              new GetInSearchObjByIndexClientCmd(this, 0, options),
                              new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
                              new GetInSearchObjectByNameClientCmd(this, null, options),
                              new GetInSearchObjectsByNameClientCmd(this, null, options));
  }

  /**
   * Gets the valid sort keys
   *
   * @return java.util.Set
   */
  protected Set getValidSortKeys() {
    return VALID_SORT_KEYS;
  }
}
