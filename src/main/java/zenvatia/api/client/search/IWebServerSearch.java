package zenvatia.api.client.search;

/**
 * <p>Description: Interface for webserver searches</p>
 */
public interface IWebServerSearch extends INameSearch {
}
