/*
 * Looks up one object by name within a search the client defines. initialize reads the search from
 * the client's input stream through SearchMediator, sets the READ event's ID by search type and,
 * when parameter logging is on, logs the filter and the requested name. execute passes that name
 * to SearchMediator, which adds it as an exact-match secondary name criterion before running the
 * search or reusing a cached one. initialize has to run before execute, which relies on the search
 * field it fills.
 */
package zenvatia.api.command.read.search;

import java.util.List;

import zenvatia.api.client.command.read.search.GetInSearchObjectByNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetInSearchObjectByNameCmd
	extends GetInSearchObjectByNameClientCmd
	implements IAPICommandRead
{
	/**
	 * Filled in by initialize; execute narrows it with the object name.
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
            event.addParameter("name", objectName_);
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
			// objectName_ is trimmed and matched with EQUALS. A null or blank name adds no
			// criterion, so the search runs without that filter and its first hit is returned.
			searchResults = SearchMediator.performSearch(searchObjType_, clientProxy, search,
                                                              objectName_, clientUser);

			// Only the first match is returned, even when several objects match. An empty list
			// gives RC_OBJ_NOT_FOUND; NoSuchEntryException is not caught and propagates.
			return searchResults.get(0);
		}
		catch(IndexOutOfBoundsException iiob)
		{
			throw new APICommandException(
				APICommandException.RC_OBJ_NOT_FOUND,
					"Object not found in search: " + objectName_);
		}
	}

	/**
	 * Picks the by-name event ID. RealmSearch uses the group ID, and any other unlisted type uses
	 * the generic object ID.
	 */
	private int getEventID(String type)
	{
		if(type.equals("AdministrativeGroupSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_BY_NAME;
		else if(type.equals("ApplicationSearch"))
			return AdministrativeEventIDs.GET_APPLICATION_SEARCH_RESULT_BY_NAME;
		else if(type.equals("GroupSearch") || type.equals("RealmSearch"))
			return AdministrativeEventIDs.GET_GROUP_SEARCH_RESULT_BY_NAME;
		else if(type.equals("UserPropDefSearch"))
			return AdministrativeEventIDs.GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_BY_NAME;
		else if(type.equals("UserSearch"))
			return AdministrativeEventIDs.GET_USER_SEARCH_RESULT_BY_NAME;
		else if(type.equals("AdministrativeUserSearch"))
			return AdministrativeEventIDs.GET_ADMINISTRATIVE_USER_SEARCH_RESULT_BY_NAME;
		else if(type.equals("WebServerSearch"))
			return AdministrativeEventIDs.GET_SERVER_SEARCH_RESULT_BY_NAME;
		else
			return AdministrativeEventIDs.GET_OBJECT_SEARCH_RESULT_BY_NAME;
	}
}
