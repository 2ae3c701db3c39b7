/*
 * Resolves a batch of names within one search the client defines and returns the first match for
 * each name. initialize reads the search from the client's input stream through SearchMediator,
 * sets the READ event's ID by search type, and optionally logs the filter and the names array.
 * execute then runs one search per name on that same search object; each run adds the name as an
 * exact-match secondary criterion and may be answered from the client's search cache. The returned
 * list keeps the order of the names that matched.
 */
package zenvatia.api.command.read.search;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.search.GetInSearchObjectsByNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetInSearchObjectsByNameCmd
	extends GetInSearchObjectsByNameClientCmd
	implements IAPICommandRead
{
	/**
	 * Built once in initialize and shared by every per-name search in execute.
	 */
	ObjectSearch search = null;

	/**
	 * @see zenvatia.api.command.IAPICommand#initialize(APIClientProxy, ClientUser)
	 */
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
	
		//Set the event id
		event.setMessageID(getEventID(searchObjType_));
	
		search = SearchMediator.createSearch(searchObjType_, clientProxy);

        if (clientProxy.isParameterLoggingEnabled())
        {
            event.addParameter("filter", search);
            event.addParameter("names", names_);
        }
	}

	/**
	 * @see zenvatia.api.command.IAPICommandRead#execute(APIClientProxy, ClientUser)
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
        if (names_ == null)
            throw new APICommandException(
                APICommandException.RC_BAD_ARGS,
                    "A Transport error has occurred.  The names array is null.");

		List searchResults = null;

		// Only the first names, up to the proxy's maximum search range, are looked up. For
		// example, 8 names with a maximum of 5 searches just the first 5.
		int size = Math.min(names_.length, clientProxy.getMaximumSearchRange());

		// The initial capacity is capped at 1000; the list still grows if size is larger.
		List objects = new ArrayList(Math.min(size, 1000));

		for(int i = 0, n = size; i < n; i ++)
		{
			try
			{
                searchResults = SearchMediator.performSearch(searchObjType_, clientProxy, search,
                                                                  names_[i], clientUser);

				// A name that appears twice in names_ adds its first match twice, because nothing
				// removes duplicates.
				objects.add(searchResults.get(0));
			}
			catch(NoSuchEntryException nse)
			{
				//Try the next one...
			}
			catch(IndexOutOfBoundsException iob)
			{
				//Try the next one...
			}
        }

		// Names with no match are skipped silently. Only a run where every name misses is an error
		// (RC_OBJ_NOT_FOUND).
		if(objects.size() == 0)
		{
			throw new APICommandException(
				APICommandException.RC_OBJ_NOT_FOUND,
					"No objects found");
		}

		return objects;
	}

	/**
	 * Selects the multi-name event ID. RealmSearch maps together with GroupSearch, and unlisted
	 * types map to the generic object ID.
	 */
	private int getEventID(String type)
	{
		if(type.equals("AdministrativeGroupSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("ApplicationSearch"))
			return AdministrativeEventIDs.GET_APPLICATION_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("GroupSearch") || type.equals("RealmSearch"))
			return AdministrativeEventIDs.GET_GROUP_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("UserPropDefSearch"))
			return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("UserSearch"))
			return AdministrativeEventIDs.GET_USER_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("AdministrativeUserSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_SEARCH_RESULTS_BY_NAME;
		else if(type.equals("WebServerSearch"))
			return AdministrativeEventIDs.GET_SERVER_SEARCH_RESULTS_BY_NAME;
		else
			return AdministrativeEventIDs.GET_OBJECT_SEARCH_RESULTS_BY_NAME;
	}
}
