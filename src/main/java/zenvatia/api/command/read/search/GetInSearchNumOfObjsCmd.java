/*
 * Counts the results of an administrative search for a client. initialize reads the search
 * description from the client's input stream through SearchMediator, tags the READ activity event
 * with an ID chosen from the search type, and logs the search as a filter when parameter logging
 * is on. execute then runs that search and returns the number of hits as an Integer. initialize
 * must run first, because execute uses the search it built.
 */
package zenvatia.api.command.read.search;

import java.util.List;

import zenvatia.api.client.command.read.search.GetInSearchNumOfObjsClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetInSearchNumOfObjsCmd
extends GetInSearchNumOfObjsClientCmd
implements IAPICommandRead
{
	/**
	 * Built by initialize from the client stream and reused by execute; it stays null until
	 * initialize has run.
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
        }
	}

	/**
	 * @see zenvatia.api.command.IAPICommandRead#execute(APIClientProxy, ClientUser)
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		List searchResults = null;

		try
		{
            // The search may be answered from the client's cached result. A NoSuchEntryException
            // from the data layer means there is no entry, so the count is reported as zero
            // instead of failing.
            searchResults = SearchMediator.performSearch(searchObjType_, clientProxy, search, null, clientUser);
        	return new Integer(searchResults.size());
        }
        catch(NoSuchEntryException nse)
        {
        	return new Integer(0);
        }
	}

	/**
	 * Maps the search type to a result-size event ID. RealmSearch shares the group ID, and any
	 * unlisted type falls back to the generic object ID.
	 */
	private int getEventID(String type)
	{
		if(type.equals("AdministrativeGroupSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_SIZE;
		else if(type.equals("ApplicationSearch"))
			return AdministrativeEventIDs.GET_APPLICATION_SEARCH_RESULT_SIZE;
		else if(type.equals("GroupSearch") || type.equals("RealmSearch"))
			return AdministrativeEventIDs.GET_GROUP_SEARCH_RESULT_SIZE;
		else if(type.equals("UserPropDefSearch"))
			return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_SIZE;
		else if(type.equals("UserSearch"))
			return AdministrativeEventIDs.GET_USER_SEARCH_RESULT_SIZE;
		else if(type.equals("AdministrativeUserSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_SEARCH_RESULT_SIZE;
		else if(type.equals("WebServerSearch"))
			return AdministrativeEventIDs.GET_SERVER_SEARCH_RESULT_SIZE;
		else
			return AdministrativeEventIDs.GET_OBJECT_SEARCH_RESULT_SIZE;
	}
}
