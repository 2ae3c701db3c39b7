/*
 * Builds administrative searches from a client's serialized request and runs them through the
 * data-access search factory, caching results per client. createSearch dispatches on the search
 * type string to a per-type builder. The builder creates the search object, lets a serialization
 * adaptor fill it from the client's input stream, and may add an exact secondary name criterion;
 * createSearch then reads an optional options map that sets sort control on both the client user
 * and the search. performSearch adds any secondary name and returns a cached result for the search
 * if the client proxy has one. Otherwise it calls the matching factory method and stores a clone
 * of the search with the results and a unique-identifier type. createSearch, performSearch and
 * searchTypeToIntegerType accept the same type strings, with RealmSearch handled as GroupSearch.
 */
package zenvatia.api.command.read.search;

import java.util.HashMap;
import java.util.List;

import zenvatia.api.adaptors.search.AdministrativeGroupSearchAdaptor;
import zenvatia.api.adaptors.search.AdministrativeUserSearchAdaptor;
import zenvatia.api.adaptors.search.NameSearchAdaptor;
import zenvatia.api.adaptors.search.UserSearchAdaptor;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.factory.SearchFactory;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.AdministrativeUserSearch;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.GroupSearch;
import zenvatia.da.admin.search.ObjectSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.UserPropDefSearch;
import zenvatia.da.admin.search.UserSearch;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.SerializedInputStream;

/**
 * A Search Mediator is a class that creates a search based on given parameters, and returns a list of
 * Objects (Entry's)
 */
public class SearchMediator
{
    /**
     * Gets the Search Factory
     */
    private static SearchFactory getFactory()
    {
        // Looked up from the AdminDA singleton on every call rather than held in a field.
        return AdminDA.getInstance().getSearchFactory();
    }

    /**
     * Add the secondary Name Criterion to an ObjectSearch (if present)
     */
    private static void appendSecondaryNameCriterion(ObjectSearch search, String criterion)
    {
        // A null or whitespace-only value leaves the search unchanged, so any criterion it already
        // holds stays. Otherwise the trimmed text becomes an EQUALS criterion; for example, "  abc
        // " matches exactly "abc".
        String nameCriterion = criterion;

        if (nameCriterion != null)
        {
            nameCriterion = nameCriterion.trim();
        }

        if ((nameCriterion != null) && (nameCriterion.length() > 0))
        {

            StringCriterion secondaryNameCriterion = 
                new StringCriterion(StringCriterion.EQUALS, nameCriterion);
            search.setSecondaryNameCriterion(secondaryNameCriterion);
        }
    }

    private static ObjectSearch createUserSearch(ISerializedInputStream inputStream,
                                                 String secondaryNameParameter)
    {
        // Each builder follows the same order: create the empty search, read its fields from the
        // stream through an adaptor, then add the secondary name. The adaptor reads the next
        // serialized data from the client stream, so running a builder again would read further
        // into that stream.
        UserSearch           search  = new UserSearch();
        UserSearchAdaptor    adaptor = new UserSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createAdministrativeUserSearch(ISerializedInputStream inputStream,
                                                               String secondaryNameParameter)
    {
        AdministrativeUserSearch             search  = new AdministrativeUserSearch();
        AdministrativeUserSearchAdaptor      adaptor = new AdministrativeUserSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createGroupSearch(ISerializedInputStream inputStream,
                                                  String secondaryNameParameter)
    {
        GroupSearch        search  = new GroupSearch();
        // Group, application, web-server and property-definition searches are all read through the
        // same NameSearchAdaptor class. Only the user, administrative-user and
        // administrative-group searches have their own adaptors.
        NameSearchAdaptor  adaptor = new NameSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createAdministrativeGroupSearch(ISerializedInputStream inputStream,
                                                                String secondaryNameParameter)
    {
        AdministrativeGroupSearch           search  = new AdministrativeGroupSearch();
        AdministrativeGroupSearchAdaptor    adaptor = new AdministrativeGroupSearchAdaptor(search);

        adaptor.readObject(inputStream);

        // Logs the name criteria read from the stream, but only when debugging is active.
        if (Debug.isActive())
        {
            Debug.println("AdministrativeGroupSearch: name criterion is " + search.getNameCriterion());
            Debug.println("AdministrativeGroupSearch: qualified name criterion is " + 
                          search.getQualifiedNameCriterion());
        }
        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createApplicationSearch(ISerializedInputStream inputStream,
                                                        String secondaryNameParameter)
    {
        ApplicationSearch  search  = new ApplicationSearch();
        NameSearchAdaptor  adaptor = new NameSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createWebServerSearch(ISerializedInputStream inputStream,
                                                      String secondaryNameParameter)
    {
        WebServerSearch    search  = new WebServerSearch();
        NameSearchAdaptor  adaptor = new NameSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    private static ObjectSearch createUserPropDefSearch(ISerializedInputStream inputStream,
                                                        String secondaryNameParameter)
    {
        UserPropDefSearch  search  = new UserPropDefSearch();
        NameSearchAdaptor  adaptor = new NameSearchAdaptor(search);

        adaptor.readObject(inputStream);

        appendSecondaryNameCriterion(search, secondaryNameParameter);

        return search;
    }

    public static ObjectSearch createSearch(String searchType,
                                            APIClientProxy clientProxy)
    {
        // Form with no secondary name, which the command classes use; they pass their names later
        // to performSearch.
        return createSearch(searchType, clientProxy, (String) null);
    }

    /**
     * Creates an ObjectSearch with the given search type, clientProxy (which contains the input stream),
     * and a secondaryNameMatch String.
     */
    public static ObjectSearch createSearch(String searchType,
                                            APIClientProxy clientProxy,
                                            String secondaryNameMatch)
    {
        // The search definition and any options must be the next data on the client proxy's input
        // stream.
        ISerializedInputStream inputStream = clientProxy.getInStream(); 
				
        ObjectSearch objectSearch = null; 

        // The checks are separate ifs, not else-ifs, but the type strings are distinct, so at most
        // one builder runs and reads from the stream.
        if (searchType.equals("UserSearch"))
            objectSearch = createUserSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("AdministrativeUserSearch"))
            objectSearch = createAdministrativeUserSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("GroupSearch") ||
            searchType.equals("RealmSearch"))
            objectSearch = createGroupSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("ApplicationSearch"))
            objectSearch = createApplicationSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("AdministrativeGroupSearch"))
            objectSearch = createAdministrativeGroupSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("WebServerSearch"))
            objectSearch = createWebServerSearch(inputStream, secondaryNameMatch);
        if (searchType.equals("UserPropDefSearch"))
            objectSearch = createUserPropDefSearch(inputStream, secondaryNameMatch);

        // An unknown type throws Error, not a checked exception, before any search data is read
        // from the stream.
        if (objectSearch == null)
            throw new Error("Invalid/Unknown search type: " + searchType);
				
        // The type string is stored on the search, so a RealmSearch keeps its own type name even
        // though it is built as a GroupSearch.
        objectSearch.setObjectType(searchType);
		
        //Updates/sets Sort parameters...

        SerializedInputStream inStream = clientProxy.getInStream();
        //skip any null entries
        while(inStream.skipIfNull())
        {
            //nothing to do here
        }
        
        // Sort options are optional. After null markers are skipped, a remaining serialized object
        // is read as a HashMap of options; with no more data, no sort control is set on the client
        // user or the search.
        if(inStream.hasMoreData())
        {
	        HashMap searchOptions = (HashMap)inStream.readSerializableObject();
	        SortControl sortControl = SortControl.makeFromOptionsMap(searchOptions);
	        // The same SortControl object is given to the client user and to the search.
	        clientProxy.getClientUser().setSortControl(sortControl);
	        objectSearch.setSortControl(sortControl);
        }

        return objectSearch;
    }

    /**
     * Given a user, performs a search of the given search type, with the given object search, and
     * with the given secondary match name.
     * 
     * @param  searchType           the type of search
     *
     * @param  clientProxy  Client proxy
     * 
     * @param objectSearch the object search
     * 
     * @param secondaryMatchName      the secondary name string
     * 
     * @param clientUser        client user
     * 
     * @exception  DataStoreException  Data Store Exception
     * 
     * @exception  NoSuchEntryException  No such entry
     * 
     * @return     result list
     */
    public static List performSearch(String searchType,
                                     APIClientProxy clientProxy,
                                     ObjectSearch objectSearch,
                                     String secondaryMatchName,
                                     ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Append the secondary name criterion
        appendSecondaryNameCriterion(objectSearch, secondaryMatchName);

        // Check to see if the search has already been cached
        try
        {
            // A cache miss is signalled by NoSuchEntryException, which is swallowed so the search
            // runs, while a hit returns the stored list directly. The lookup happens after the
            // secondary name is added, so it sees the search with its name criterion.
            return clientProxy.getCachedSearchResult(objectSearch);
        }
        catch (NoSuchEntryException nse)
        {
        }

        List results = null;

        // Perform search given search type
        if (searchType.equals("UserSearch"))
        {
            // Each branch casts objectSearch to the class createSearch builds for the same type
            // string; a search of another class throws ClassCastException.
            results = getFactory().performUserSearch((UserSearch) objectSearch, clientUser);
        }
        else if (searchType.equals("AdministrativeUserSearch"))
        {
            results =
                getFactory().performAdministrativeUserSearch((AdministrativeUserSearch) objectSearch,
                                                             clientUser);
        }
        else if (searchType.equals("GroupSearch") ||
                 searchType.equals("RealmSearch"))
        {
            results = getFactory().performGroupSearch((GroupSearch) objectSearch, clientUser);
        }
        else if (searchType.equals("ApplicationSearch"))
        {
            results = getFactory().performApplicationSearch((ApplicationSearch) objectSearch,
                                                            clientUser);
        }
        else if (searchType.equals("AdministrativeGroupSearch"))
        {
            results =
                getFactory().performAdministrativeGroupSearch((AdministrativeGroupSearch) objectSearch,
                                                              clientUser);
        }
        else if (searchType.equals("WebServerSearch"))
        {
            results = getFactory().performWebServerSearch((WebServerSearch) objectSearch, clientUser);
        }
        else if (searchType.equals("UserPropDefSearch"))
        {
            results = getFactory().performUserPropDefSearch((UserPropDefSearch) objectSearch, clientUser);
        }
        else
        {
            // Unknown types throw Error, and nothing is cached in that case.
            throw new Error("Unknown search type requested: " + searchType);
        }

        // A clone is cached rather than the caller's search object, which later calls keep
        // changing through appendSecondaryNameCriterion. The integer type is derived here, after
        // the search has already run.
        clientProxy.setCachedSearch((ObjectSearch) objectSearch.clone(), results, searchTypeToIntegerType(searchType));

        return results;
    }

    /**
     * Convert the string searchType to the associated uniqueId type
     */
    protected static int searchTypeToIntegerType(String searchType)
    {
        // UserSearch and AdministrativeUserSearch share USER, and GroupSearch and RealmSearch share
        // GROUP. This must list every type that performSearch accepts; a missing one throws Error only
        // after the search has already run.
        if (searchType.equals("UserSearch"))
            return UniqueIdentifier.USER;

        if (searchType.equals("AdministrativeUserSearch"))
            return UniqueIdentifier.USER;

        if (searchType.equals("GroupSearch") ||
            searchType.equals("RealmSearch"))
            return UniqueIdentifier.GROUP;

        if (searchType.equals("ApplicationSearch"))
            return UniqueIdentifier.APPLICATION;

        if (searchType.equals("AdministrativeGroupSearch"))
            return UniqueIdentifier.ADMINISTRATIVE_GROUP;

        if (searchType.equals("WebServerSearch"))
            return UniqueIdentifier.WEBSERVER;

        if (searchType.equals("UserPropDefSearch"))
            return UniqueIdentifier.PROPERTY_DEFINITION;

        throw new Error("Unknown search type for unique identifier translation: " + searchType);
    }

    public static List performSearch(String searchType, APIClientProxy clientProxy, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Runs the search with no secondary name, reading the search definition from the client
        // stream.
        return performSearch(searchType, clientProxy, null, clientUser);
    }

    public static List performSearch(String searchType, APIClientProxy clientProxy, String secondaryName,
                                     ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // The secondary name is added while the search is built, and null is passed below, so
        // performSearch adds nothing further.
        ObjectSearch objectSearch = createSearch(searchType, clientProxy, secondaryName);
        List         searchResult = performSearch(searchType, clientProxy, objectSearch, null,
                                                  clientUser);

        return searchResult;
    }
}
