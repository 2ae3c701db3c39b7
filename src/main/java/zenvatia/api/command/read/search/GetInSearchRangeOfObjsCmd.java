/*
 * Returns a window of results from a search the client defines, which may be sorted. initialize
 * reads the search and any trailing sort options from the client's input stream through
 * SearchMediator, sets the READ event's ID by search type, and with parameter logging on records
 * the filter, the bounds and whichever sort options are present. execute checks the bounds, runs
 * the search or reuses the cached one, and copies the requested slice into a new list. initialize
 * must be called first.
 */
package zenvatia.api.command.read.search;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.search.GetInSearchRangeOfObjsClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetInSearchRangeOfObjsCmd
extends GetInSearchRangeOfObjsClientCmd
implements IAPICommandRead
{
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
            event.addParameter("start", new Integer(startRange_));
            event.addParameter("end", new Integer(endRange_));
            // Log the sort options too, when present
            if (getCommandOptions() != null)
            {
	            // The options map must hold SORT_KEY and SORT_SIZE_LIMIT as strings and
	            // SORT_ASCENDING as a Boolean, or these casts throw ClassCastException.
	            String sortKey = (String)getCommandOptions().get("SORT_KEY");
	            String sortLimit = (String) getCommandOptions().get("SORT_SIZE_LIMIT");
	            if (sortKey != null)
	            {
	                event.addParameter("sortKey", sortKey);
	            }
	            if (sortLimit != null)
	            {
	                event.addParameter("sortSizeLimit", sortLimit);
	            }
	            Boolean sortAscending = (Boolean)getCommandOptions().get("SORT_ASCENDING");
	            if (sortAscending != null)
	            {
	                event.addParameter("sortAscending", sortAscending);
	            }
            }
        }
	}

	/**
	 * @see zenvatia.api.command.IAPICommandRead#execute(APIClientProxy, ClientUser)
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		// Negative bounds, or an end before the start, give RC_BAD_ARGS. A start equal to the end
		// passes and yields an empty list.
		if(startRange_ < 0 || endRange_ < 0 || endRange_ < startRange_)
			throw new APICommandException(
				APICommandException.RC_BAD_ARGS,
					"Invalid range arguments");

		List searchResult = null;

		try
		{
            searchResult = SearchMediator.performSearch(searchObjType_, clientProxy, search, null,
                                                             clientUser);

			int maxRange = clientProxy.getMaximumSearchRange();
			// The end is cut to at most maxRange past the start, and the loop stops before
			// endRange_, so the end bound is exclusive. Start 10, end 50 and a maximum of 20 give
			// indices 10 to 29, which is twenty objects. This line also overwrites the command's
			// endRange_ field.
			endRange_    = Math.min(endRange_, startRange_ + maxRange);

			// The capacity is the clamped width plus one and never above 1000; for a range of 10
			// to 30 it is 21.
			List subList = new ArrayList(Math.min(endRange_ - startRange_ + 1, 1000));
	
			// When the results run out before endRange_, get throws and the copy stops there. With
			// 25 results and a range of 10 to 30, the list holds indices 10 to 24.
			try
			{
				for(int i = startRange_; i < endRange_; i++)
					subList.add(searchResult.get(i));
			}
			catch(IndexOutOfBoundsException iiob)
			{
				//Nothing to do...
			}
	
			return subList;
		}
		catch(NoSuchEntryException e)
		{
			// A search with no entry yields an empty list rather than an error.
			return new ArrayList();
		}
	}

	/**
	 * Selects the range event ID by search type. RealmSearch is grouped with GroupSearch, and
	 * unlisted types fall back to the generic object ID.
	 */
	private int getEventID(String type)
	{
		if(type.equals("AdministrativeGroupSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("ApplicationSearch"))
			return AdministrativeEventIDs.GET_APPLICATION_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("GroupSearch") || type.equals("RealmSearch"))
			return AdministrativeEventIDs.GET_GROUP_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("UserPropDefSearch"))
			return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("UserSearch"))
			return AdministrativeEventIDs.GET_USER_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("AdministrativeUserSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_SEARCH_RESULTS_BY_RANGE;
		else if(type.equals("WebServerSearch"))
			return AdministrativeEventIDs.GET_SERVER_SEARCH_RESULTS_BY_RANGE;
		else
			return AdministrativeEventIDs.GET_OBJECT_SEARCH_RESULTS_BY_RANGE;
	}
}
