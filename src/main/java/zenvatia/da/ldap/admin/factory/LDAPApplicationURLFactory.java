/*
 * Maps application URLs onto entries in an LDAP directory, where each URL belongs to a resource
 * group and is keyed by a web server and a URI. Creation builds a new DN from the application-data
 * sequence and base DN, refuses a URI already present for the same web server, and wraps the
 * result in an LDAPApplicationURL. Lookups either read one entry by DN or search by web server DN
 * and URI. Two listing methods, one by resource group and one by web server, return
 * LDAPSearchDeferredLoadList subclasses that convert found entries into LDAPApplicationURL
 * objects. Single-entry methods free their borrowed connection in a finally block, while the
 * listing methods pass their connection to the list.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.factory.ApplicationURLFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPApplicationURL;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPApplicationURLFactory implements ApplicationURLFactory
{
    /**
     * Shared LDAPFactory that supplies connections, the base DN and unique identifiers to every
     * method here.
     */
    private LDAPFactory ldapFactory = null;
    private Sequence sequence = null;

    /**
     * Package-private, so instances are made within this package; the sequence is read once here
     * and then used for every new DN.
     */
    LDAPApplicationURLFactory(LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
        this.sequence = ldapFactory.getApplicationDataSequence();
    }

    public ApplicationURL createApplicationURL(ResourceGroup resourceGroup,
		WebServer webServer, String uri)
        throws DataStoreException, DuplicateEntryException
    {
        //------------------------------------------
        // Create a DN for this new ApplicationURL
        //------------------------------------------
        StringBuffer filter = new StringBuffer();
        // The new DN is "cn=" plus the next sequence value, then the base DN; for example, value
        // 43 with base "ou=data" gives "cn=43, ou=data".
        filter.append("cn=");
        filter.append(String.valueOf(sequence.getNext()));
        filter.append(", ");
        filter.append(ldapFactory.getBaseApplicationDataDN());
        String newDN = filter.toString();

        //------------------------------------------
        // Convert the ResourceGroup and WebServer UniqueId's back to DN's
        // and make sure an ApplicationURL with this webServer and uri
        // does not already exist.
        //------------------------------------------
        ((LDAPUniqueIdentifier) resourceGroup.getUniqueIdentifier()).getDN();
        String webServerDN =
            ((LDAPUniqueIdentifier) webServer.getUniqueIdentifier()).getDN();
		// Uniqueness is checked on web server and URI only, so the same URI under one web server
		// is refused whatever resource group is given. The identifier casts throw
		// ClassCastException for objects that are not from the LDAP store.
		if (doesApplicationURLExist(ldapFactory, webServerDN, uri))
		{
			throw new DuplicateEntryException(
				ApplicationURL.getNameString()
				+ " \""
				+ uri
				+ "\" belonging to "
				+ WebServer.getNameString()
				+ " \""
				+ webServer.getName()
				+ "\" already exists."
				);
		}

        //------------------------------------------
        // Create an UniqueIdentifier for this brand new 
        // ApplicationURL object 
        //------------------------------------------
        UniqueIdentifier uniqueIdentifier = ldapFactory.createUniqueIdentifier(
            UniqueIdentifier.APPLICATION_URL,  newDN);

        //------------------------------------------------------
        // Create the LDAPApplicationURL
        //------------------------------------------------------
        return new LDAPApplicationURL(
            this.ldapFactory, resourceGroup, webServer, uri, uniqueIdentifier);
    }

    public ApplicationURL getApplicationURLByDN(String dn)
        throws DataStoreException, NoSuchEntryException
    {
		LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
		try
		{
			// The connection stays open until the LDAPApplicationURL constructor returns, because
			// the constructor is given it together with the entry.
			LDAPEntry ldapEntry = ldapConnection.read(dn);
	    	return(new LDAPApplicationURL(
				ldapFactory, ldapConnection, ldapEntry));
		}
		finally
        {
			ldapConnection.free();
        }
    }

    public ApplicationURL getApplicationURLByUniqueIdentifier(
		UniqueIdentifier uniqueIdentifier)
        throws DataStoreException, NoSuchEntryException
    {
        // Identifiers from other store types are rejected before a connection is taken; LDAP
        // identifiers are resolved through their DN.
        if (!(uniqueIdentifier instanceof LDAPUniqueIdentifier))
		{
	    	throw new InvalidStoreTypeException("ApplicationURL"+
				" UniqueIdentifier not of type LDAPUniqueIdentifier");
		}
	    LDAPUniqueIdentifier ldapUniqueIdentifier =
			(LDAPUniqueIdentifier) uniqueIdentifier;
	    return (getApplicationURLByDN(ldapUniqueIdentifier.getDN()));
    }

    protected static LDAPEntry searchForApplicationURLByName(
		LDAPConnection ldapConnection, String webServerDN, String uri)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        StringBuffer filter = new StringBuffer();
		// With web server DN "cn=3,ou=data" and URI "/app", the filter is
		// "(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef=cn=3,ou=data)(ctscUri=/app))",
		// and it is the URI that passes through escapeSearchString.
		filter.append(
			"(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef="
			+ webServerDN
			+ ")(ctscUri="
			+ LDAPStore.escapeSearchString(uri)
			+ "))");
     	// Callers turn MultipleResultsException and NoSuchEntryException into their own outcomes,
     	// so a web server and URI pair is expected to identify at most one entry.
     	return ldapConnection.getSingleEntry(
			filter.toString(), null, false);
	}
	
    /**
     * No match propagates NoSuchEntryException unchanged, while several matches become a
     * DataStoreException naming the URI.
     */
    public ApplicationURL getApplicationURLByURI(WebServer webServer, String uri)
        throws DataStoreException, NoSuchEntryException
    {
        String webServerDN =
            ((LDAPUniqueIdentifier) webServer.getUniqueIdentifier()).getDN();
        LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
        try
        {
			LDAPEntry ldapEntry = searchForApplicationURLByName(ldapConnection,
				webServerDN, uri);
		    return(new LDAPApplicationURL(
		    	ldapFactory, ldapConnection, ldapEntry));
        }
        catch (MultipleResultsException mre)
        {
			throw new DataStoreException(
				"The URI \""
				+ uri
				+ "\" represents multiple entries.");
        }
        finally
        {
			ldapConnection.free();
        }
    }

    /**
     * Static so that createApplicationURL can call it with just the factory; it returns true for
     * exactly one match, false for none, and throws DataStoreException for several.
     */
    public static boolean doesApplicationURLExist(LDAPFactory ldapFactory,
		String webServerDN, String uri)
        throws DataStoreException
    {
        LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
        try
        {
			searchForApplicationURLByName(ldapConnection, webServerDN, uri);
			// The finally block frees the connection before this true value is returned.
			return(true);
        }
        catch (MultipleResultsException mre)
        {
			throw new DataStoreException(
				"The "
				+ ApplicationURL.getNameString()
				+ " with URI \""
				+ uri
				+ "\" represents multiple entries.");
        }
        catch (NoSuchEntryException e)
        {
			// it's not there, so OK!
        }
        finally
        {
			ldapConnection.free();
        }
		// Reached only after the search threw NoSuchEntryException.
		return(false);
    }

    /**
     * The connection handed to the list is not freed here; the list runs the search with it.
     */
    public List getApplicationURLsForResourceGroup(ResourceGroup resourceGroup,
		ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String resourceGroupDN =
            ((LDAPUniqueIdentifier) resourceGroup.getUniqueIdentifier()).getDN();
        if (Debug.isActive())
        {
            Debug.println(
                "LDAPApplicationURLFactory.getApplicationURLsForResourceGroup: ResourceGroup DN=\""
                + resourceGroupDN
                + "\"");
        }

        //------------------------------------------
		// Define a class to use to search for entries
		//------------------------------------------
        class ApplicationURLDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            /**
             * This constructor takes the owner object before the search filter, and the calls at
             * the end of each listing method pass arguments in that order.
             */
            public ApplicationURLDeferredLoadList(LDAPFactory ldapFactory,
                LDAPConnection ldapConnection, ResourceGroup resourceGroup,
				String searchFilter, ClientUser clientUser)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, ldapConnection, searchFilter, clientUser);
				addOptionalParameter(resourceGroup);
            }

            //
            // Wrap each entry as an LDAPApplicationURL
            //
            protected Object ldapEntryToObject(LDAPConnection ldapConnection,
                                               LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                // Each converted URL receives the ResourceGroup stored at slot 0 by the
                // constructor.
                return (new LDAPApplicationURL(
                    ldapFactory, ldapConnection, entry, (ResourceGroup)
					getOptionalParameter(0)));
            }

			/**
			 * Must equal the number of addOptionalParameter calls in the constructor; both need
			 * changing together.
			 */
			protected int getRequiredOptionalParameters()
			{
				return(1);		// The ResourceGroup
			}

		    protected void modifySearchConstraints(
			    LDAPSearchConstraints searchConstraints)
			    throws DataStoreException
		    {
				SortControl sortControl = this.clientUser.getSortControl();
				// The size limit is applied before the server-side sort check and on every path,
				// including when sortControl is null.
				LDAPSearchFactory.setSortSizeLimit(sortControl, searchConstraints);

				//----------------------------------------------------
		    	// First, determine if the LDAPConnection supports 
				// server-side sorting
		    	//----------------------------------------------------
		    	if (connection.getConfigurationData().canServerSideSort())
		    	{
	    	    	//------------------------------------------------------
			    	// Sort on the server only when sorting by name
			    	//------------------------------------------------------
			    	if ((sortControl != null) &&
			    		(sortControl.getSortKey().equals("SORT_BY_NAME")))
			    	{
	    	    		//-----------------------------------------------------
			    		// Use the reverse setting from the sort control
			    		//-----------------------------------------------------
			    		boolean reverse = !sortControl.isAscending();

			    		//-----------------------------------------------------
			    		// Attach a server-side sort control on the URI
			    		//-----------------------------------------------------
		    			LDAPSortKey sortKey = new LDAPSortKey(
				    		"ctscUri", reverse);
                        // Ascending order gives reverse false and descending gives true; the
                        // control is non-critical (second argument false) and replaces any server
                        // controls already set. The sort key is "ctscUri", so sorting by name here
                        // orders by URI. Clearing the sort control afterwards changes the
                        // ClientUser held by the list; other sort keys, or servers that cannot
                        // sort, keep it.
                        searchConstraints.setServerControls(
							new LDAPSortControl(sortKey, false));

			    		//------------------------------------------------------
		    			// The server sorts, so clear the sort control
						// from the clientUser
			    		//------------------------------------------------------
				    	this.clientUser.setSortControl(null);
			    	}

		    	}
    		}

        }

		//
		// Search for all ApplicationUrls associated with this ResourceGroup
		//
    	StringBuffer filter = new StringBuffer();
		// For group DN "cn=7,ou=data" the filter is
		// "(&(objectclass=ctscApplicationUrl)(ctscResourceGroupRef=cn=7,ou=data))", selecting
		// every URL in that group.
		filter.append("(&(objectclass=ctscApplicationUrl)(ctscResourceGroupRef=");
		filter.append(resourceGroupDN);
		filter.append("))");

		return (new ApplicationURLDeferredLoadList(ldapFactory,
			ldapFactory.getApplicationDataConnection(), resourceGroup,
			filter.toString(), clientUser));
    }

    /**
     * Lists URLs by web server rather than by resource group, so each converted object receives
     * the WebServer instead of a ResourceGroup.
     */
    public List getApplicationURLsForWebServer(WebServer webServer,
		ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        String webServerDN =
            ((LDAPUniqueIdentifier) webServer.getUniqueIdentifier()).getDN();
        if (Debug.isActive())
        {
            Debug.println(
                "LDAPApplicationURLFactory.getApplicationURLsForWebServer: WebServer DN=\""
                + webServerDN
                + "\"");
        }

        //------------------------------------------
		// Define a class to use to search for entries
		//------------------------------------------
        class ApplicationURLDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            /**
             * A local class with the same simple name as the one in
             * getApplicationURLsForResourceGroup; it stores the web server as optional parameter
             * 0.
             */
            public ApplicationURLDeferredLoadList(LDAPFactory ldapFactory,
                LDAPConnection ldapConnection, WebServer webServer,
				String searchFilter, ClientUser clientUser)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, ldapConnection, searchFilter, clientUser);
				addOptionalParameter(webServer);
            }

            //
            // Wrap each entry as an LDAPApplicationURL
            //
            protected Object ldapEntryToObject(LDAPConnection ldapConnection,
                                               LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                return (new LDAPApplicationURL(
                    ldapFactory, ldapConnection, entry, (WebServer)
					getOptionalParameter(0)));
            }

			/**
			 * Matches the single addOptionalParameter call. This class does not override
			 * modifySearchConstraints, so the server-side sort set up for resource-group listings
			 * is not added here.
			 */
			protected int getRequiredOptionalParameters()
			{
				return(1);		// The WebServer
			}
		}

		//------------------------------------------
		// Search for all ApplicationUrls associated with this WebServer
		//------------------------------------------
    	StringBuffer filter = new StringBuffer();
		// For web server DN "cn=3,ou=data" the filter is
		// "(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef=cn=3,ou=data))".
		filter.append("(&(objectclass=ctscApplicationUrl)(ctscPolicyEnforcementPointRef=");
		filter.append(webServerDN);
		filter.append("))");

		// A fresh connection is taken for the list and, as in the other listings, is not freed in
		// this method.
		return (new ApplicationURLDeferredLoadList(ldapFactory,
			ldapFactory.getApplicationDataConnection(), webServer,
			filter.toString(), clientUser));
    }
}
