package zenvatia.api.client.search;

/**
 * <p>Description: Interface for application searches</p>
 */
public interface IApplicationSearch extends INameSearch {
}
