/*
 * Holds the shared state and option checks for every search type in this package: the socket that
 * results are read over, the object-type label a subclass sets, and the command options map
 * inherited from APIWithOptionsCommand. Subclasses supply search(), the serialized criteria layout
 * in writeObject, and their own sort keys through getValidSortKeys, which validateSearchOptions
 * consults. A caller's options are checked first and only then copied in as command options, so a
 * rejected map leaves the earlier options unchanged.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.search.IAPIObjectSearch;
import zenvatia.util.serialization.ISerializedOutputStream;

abstract public class APIObjectSearchImpl extends APIWithOptionsCommand implements IAPIObjectSearch
{
  /**
   * Every key in an options map passed to setSearchOptions must be one of these three names; any
   * other key, even with a null value, is rejected.
   */
  private final static Set VALID_OPTIONS = new HashSet(Arrays.asList(
    new String[] {
    "SORT_KEY",
    "SORT_ASCENDING",
    "SORT_SIZE_LIMIT" }
  )
  );

  protected Socket  mySocket_ = null;
  protected String myObjectType = null;

  public APIObjectSearchImpl(Socket aSocket) {
    mySocket_ = aSocket;
  }

  public APIObjectSearchImpl(Socket aSocket, HashMap commandOptions) {
    mySocket_ = aSocket;
    setCommandOptions(commandOptions);
  }
  public abstract ISparseData search();
  /**
   * Validation runs before anything is stored, and the map is copied into a new HashMap, so later
   * changes to the caller's map do not reach the stored options.
   */
  public void setSearchOptions(Map options) {
    validateSearchOptions(options);
    setCommandOptions(new HashMap(options));
  }
  public String getObjectType() { return myObjectType; }

  /**
   * Checks run in a fixed order: null map, then neither SORT_KEY nor SORT_SIZE_LIMIT present, then
   * a non-String sort key, then a key outside the subclass's set, then unknown option names. For
   * example, a map holding only SORT_ASCENDING fails the second check, while {SORT_KEY:
   * "SORT_BY_NAME"} passes for ApplicationSearchImpl.
   */
  final void validateSearchOptions(Map options) {
    if (options == null) {
        throw new IllegalArgumentException("search options cannot be null");
    }
    Object sortKey = options.get("SORT_KEY");
    if ((sortKey == null) && (options.get("SORT_SIZE_LIMIT") == null)) {
      throw new IllegalArgumentException(
        "search options Map must contain a non-null value for at least one of " +
        "ISparseDataConstants.SORT_KEY or ISparseDataConstants.SORT_SIZE_LIMIT");
    }
    if (sortKey != null && !(sortKey instanceof String)) {
      throw new IllegalArgumentException("sort key cannot be of type " + sortKey.getClass().getName() +
        " (must be a String)");
    }
    if (sortKey != null && !getValidSortKeys().contains(sortKey)) {
      throw new IllegalArgumentException("illegal value \"" + sortKey + "\" for ISparseDataConstants.SORT_KEY for a " +
        getClass().getName());
    }
    // Only key names are checked here; the values of SORT_ASCENDING and SORT_SIZE_LIMIT are not
    // type-checked.
    for (Iterator iter = options.keySet().iterator() ; iter.hasNext(); ) {
      Object option = iter.next();
      if (!VALID_OPTIONS.contains(option)) {
        throw new IllegalArgumentException("illegal search option \"" + option + "\" found in Map");
      }
    }
  }

  protected void setObjectType(String type)
  {
     myObjectType = type;
  }

  abstract public void writeObject(ISerializedOutputStream outStream);

  abstract protected Set getValidSortKeys();
}
