/*
 * Returns the single search result at a position the client gives. initialize builds the search
 * from the client's input stream through SearchMediator, sets the READ event's ID from the search
 * type and, when parameter logging is on, records the filter and the index. execute validates the
 * index, runs the search (which may be served from the client's cache) and picks one element from
 * the result list. The search field carries state between the two calls, so initialize must come
 * first.
 */
package zenvatia.api.command.read.search;

import java.util.List;

import zenvatia.api.client.command.read.search.GetInSearchObjByIndexClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetInSearchObjByIndexCmd
extends GetInSearchObjByIndexClientCmd
implements IAPICommandRead
{
	/**
	 * Set by initialize and read by execute; it is null before initialize.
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
	
        // Building the search consumes the client's input stream, including any trailing sort
        // options, so it happens once here rather than in execute.
        search = SearchMediator.createSearch(searchObjType_, clientProxy);

        if (clientProxy.isParameterLoggingEnabled())
        {
            event.addParameter("filter", search);
            event.addParameter("index", new Integer(index_));
        }
	}

	/**
	 * @see zenvatia.api.command.IAPICommandRead#execute(APIClientProxy, ClientUser)
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		// Negative indexes are rejected with RC_BAD_ARGS before any search runs. Indexes past the end
		// are reported as RC_OBJ_NOT_FOUND below.
		if(index_ < 0)
			throw new APICommandException(
				APICommandException.RC_BAD_ARGS, "Invalid index for search: " + index_);

		List searchResults = null;
	
		try
		{
            searchResults = SearchMediator.performSearch(searchObjType_, clientProxy, search, null,
                                                              clientUser);
			// NoSuchEntryException is not caught here, so a search with no entry propagates to the
			// caller instead of becoming RC_OBJ_NOT_FOUND.
			return searchResults.get(index_);
		}
		catch(IndexOutOfBoundsException iiob)
		{
			// List.get throws IndexOutOfBoundsException for an index at or past the size, for
			// example index 5 on a 5-element list, and that case becomes RC_OBJ_NOT_FOUND.
			throw new APICommandException(
				APICommandException.RC_OBJ_NOT_FOUND,
					"Index in search out of range: " + index_);
		}
	}

	/**
	 * Chooses the by-index event ID for the search type. GroupSearch and RealmSearch share one ID,
	 * and unknown types get the generic object ID.
	 */
	private int getEventID(String type)
	{
		if(type.equals("AdministrativeGroupSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("ApplicationSearch"))
			return AdministrativeEventIDs.GET_APPLICATION_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("GroupSearch") || type.equals("RealmSearch"))
			return AdministrativeEventIDs.GET_GROUP_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("UserPropDefSearch"))
			return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("UserSearch"))
			return AdministrativeEventIDs.GET_USER_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("AdministrativeUserSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_SEARCH_RESULT_BY_INDEX;
		else if(type.equals("WebServerSearch"))
			return AdministrativeEventIDs.GET_SERVER_SEARCH_RESULT_BY_INDEX;
		else
			return AdministrativeEventIDs.GET_OBJECT_SEARCH_RESULT_BY_INDEX;
	}
}
