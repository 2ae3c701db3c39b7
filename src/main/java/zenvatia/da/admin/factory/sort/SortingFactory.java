package zenvatia.da.admin.factory.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.ResultSetThresholdException;
import zenvatia.util.debug.Debug;

/**
 * Contains operations for sorting objects in-memory. This class should
 * be kept to functionality common to all of the Sorting*Factories, such as
 * sorting lists of objects.
 */
public abstract class SortingFactory {

  /**
   * Returns objects untouched when there is no client user, no sort control, or the sort key
   * DONT_SORT. Otherwise it returns a new sorted list from sortList.
   */
  protected List sortIfNeeded(final List objects, final ClientUser clientUser, final Comparator comparator) throws DataStoreException {
    if (Debug.isActive()) {
      Debug.println("sort", this.getClass().getName() + ".sortIfNeeded()");
    }

    if (clientUser == null) {
      if (Debug.isActive()) {
        Debug.println("sort", "NOT sorting in memory (client user is null)");
      }
      return objects;
    }

    final SortControl sortControl = clientUser.getSortControl();
    if (sortControl == null || sortControl.getSortKey().equals("DONT_SORT")) {
      if (Debug.isActive()) {
        Debug.println("sort", "NOT sorting in memory (sort control is " + sortControl + ")");
      }
      // the "DONT_SORT" key indicates that the results from the data store should not be re-sorted
      return objects;
    }

    return sortList(objects, sortControl, comparator);
  }

  /**
   * Sort the objects in the list of objects using the given sort control and
   * comparator. First the objects will be copied into a linked list and
   * then sorted. If the list holds more objects than the limit allows, a
   * ResultSetThresholdException is thrown.
   */
  public static List sortList(final List list, final SortControl sortControl, final Comparator comparator) throws DataStoreException {
    if (Debug.isActive()) {
      Debug.println("sort", "SortingFactory.sortList()");
      Debug.println("sort", "list has type " + list.getClass().getName() + " and size " + list.size());
    }

    // first copy the list into a linked list, but only if the size is below
    // the limit; one object past the limit is read to detect an overflow
    boolean overLimit = true;
    final int limit = getLimit(sortControl, list);

    List sortedObjects = new LinkedList();

    int i = 0;
    try {
      // Reads indices 0 through limit, one past the limit. Example: with limit 3, four objects
      // fill all four slots and throw. Three objects fail at index 3 and are sorted normally.
      for (; i <= limit; i++) {
        sortedObjects.add(list.get(i));
      }
    } catch (final IndexOutOfBoundsException e) {
      // Running off the end of the list is the normal exit and means the list fits within the
      // limit.
      overLimit = false;
    }

    if (overLimit) {
      if (Debug.isActive()) {
        Debug.println("sort", "too many objects to sort (limit is " + limit + ")");
      }
      throw new ResultSetThresholdException("The result set exceeds the allowed size limit of " + limit + " items.");
    }

    if (Debug.isActive()) {
      Debug.println("sort", "sorting " + sortedObjects.size() + " objects in memory");
    }

    // now sort
    Collections.sort(sortedObjects, comparator);
    // The caller's list is never modified; the returned LinkedList is a separate copy.
    return sortedObjects;
  }

  /**
   * A limit of 0 still admits an empty list, but a single object already counts as over the limit.
   */
  private static int getLimit(final SortControl sortControl, final List list) {
    int limit;
    // Without an explicit limit the list's own size is used, so the overflow check cannot fire.
    if (sortControl.hasSortSizeLimit()) {
      limit = sortControl.getSortSizeLimit();
    } else {
      // we have to do this in case list.size() == Integer.MAX_VALUE,
      // otherwise the loop condition i <= limit would never become false
      limit = list.size();
      if (limit == Integer.MAX_VALUE) {
        limit--;
      }
    }
    return limit;
  }

}
