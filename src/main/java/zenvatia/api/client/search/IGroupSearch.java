package zenvatia.api.client.search;

/**
 * <p>Description: Interface to group searches.</p>
 */
public interface IGroupSearch extends INameSearch {
  // No extra methods
}
