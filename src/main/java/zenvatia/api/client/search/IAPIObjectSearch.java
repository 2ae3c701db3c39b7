package zenvatia.api.client.search;

import java.util.Map;

import zenvatia.api.client.ISparseData;

/**
 * <p>Description: Base Interface for all searches</p>
 */
public interface IAPIObjectSearch {

  /**
   * Set the search options
   *
   * @param options java.util.Map
   */
  void setSearchOptions(Map options);

  /**
   * Perform the search.
   *
   * @return ISparseData
   */
  ISparseData search();
}
