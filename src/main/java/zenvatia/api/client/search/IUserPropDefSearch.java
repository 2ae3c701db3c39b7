package zenvatia.api.client.search;

/**
 * <p>Description: Interface for user profile definition searches</p>
 */
public interface IUserPropDefSearch extends INameSearch {
}
