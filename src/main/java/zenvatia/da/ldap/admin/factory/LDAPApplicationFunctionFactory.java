/*
 * Maps application functions, each belonging to a resource group, onto entries in an LDAP
 * directory. Creation builds a new DN from the application-data sequence and base DN, refuses a
 * name already used in the same resource group, and wraps the result in an
 * LDAPApplicationFunction. Lookups either read one entry by DN or search by resource group DN and
 * function name. Listing returns an LDAPSearchDeferredLoadList subclass that turns each found
 * entry into an LDAPApplicationFunction. Single-entry methods borrow a connection from the factory
 * and free it in a finally block, while the listing method hands its connection to the list.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.admin.factory.ApplicationFunctionFactory;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPApplicationFunction;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.debug.Debug;

public class LDAPApplicationFunctionFactory implements ApplicationFunctionFactory
{
    /**
     * Shared LDAPFactory that supplies connections, the base DN and unique identifiers to every
     * method here.
     */
    private LDAPFactory ldapFactory = null;
    private Sequence sequence = null;
    /**
     * Package-private, so instances are made within this package; the sequence is fetched once
     * here and then used for every new DN.
     */
    LDAPApplicationFunctionFactory(LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
        this.sequence = ldapFactory.getApplicationDataSequence();
    }

    public ApplicationFunction createApplicationFunction(ResourceGroup resourceGroup, String name)
    	throws DataStoreException, DuplicateEntryException
    {
        //------------------------------------------
        // Create a DN for this new ApplicationFunction
        //------------------------------------------
        StringBuffer		filter= new StringBuffer();
	    // The DN is "cn=" plus the next sequence value, then the base DN; for example, a sequence
	    // value of 42 and a base of "ou=data" give "cn=42, ou=data".
	    filter.append("cn=");
        filter.append(String.valueOf(sequence.getNext()));
		filter.append(", ");
		filter.append(ldapFactory.getBaseApplicationDataDN());
		String newDN = filter.toString();
        
        //-----------------------------------------------------------------------------
        // Convert the ResourceGroup UniqueId back to a DN
        // and make sure an ApplicationFunction with this resourcegroup and name
        // does not already exist.
        //-----------------------------------------------------------------------------
        String resourceGroupDN =
            ((LDAPUniqueIdentifier) resourceGroup.getUniqueIdentifier()).getDN();
		// The resource group's identifier is cast to LDAPUniqueIdentifier, so a group from another
		// store type fails with ClassCastException before any search; a match on the same group DN
		// and name throws DuplicateEntryException before an identifier is made.
		if (doesApplicationFunctionExist(ldapFactory, resourceGroupDN, name))
		{
			throw new DuplicateEntryException(
				ApplicationFunction.getNameString()
				+ " \""
				+ name
				+ "\" belonging to "
				+ ResourceGroup.getNameString()
				+ " \""
				+ resourceGroup.getName()
				+ "\" already exists."
				);
		}

        //----------------------------------------------
        // Create an UniqueIdentifier for this brand new 
        // ApplicationFunction object 
        //----------------------------------------------
        UniqueIdentifier id = ldapFactory.createUniqueIdentifier(
            UniqueIdentifier.APPLICATION_FUNCTION,
            newDN);

        //------------------------------------------------------
        // Create the LDAPApplicationFunction
        //------------------------------------------------------
        return new LDAPApplicationFunction(
			ldapFactory, resourceGroup, name, id);
    }

    public ApplicationFunction getApplicationFunctionByDN(String dn)
	    throws DataStoreException, NoSuchEntryException
    {
		LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
		try
		{
			// The connection is freed only after the LDAPApplicationFunction constructor returns,
			// because the constructor is given the connection along with the entry.
			LDAPEntry ldapEntry = ldapConnection.read(dn);
	    	return(new LDAPApplicationFunction(
				ldapFactory, ldapConnection, ldapEntry));
		}
		finally
        {
			ldapConnection.free();
        }
    }

    public ApplicationFunction getApplicationFunctionByUniqueIdentifier(
		UniqueIdentifier uniqueIdentifier)
        throws DataStoreException, NoSuchEntryException
    {
        // Identifiers from other store types are rejected before any connection is taken; LDAP
        // identifiers are resolved through their DN.
        if (!(uniqueIdentifier instanceof LDAPUniqueIdentifier))
		{
	    	throw new InvalidStoreTypeException("ApplicationFunction"+
				" UniqueIdentifier not of type LDAPUniqueIdentifier");
		}
	    LDAPUniqueIdentifier ldapUniqueIdentifier =
		(LDAPUniqueIdentifier) uniqueIdentifier;
	    return (getApplicationFunctionByDN(ldapUniqueIdentifier.getDN()));
    }

    protected static LDAPEntry searchForApplicationFunctionByName(LDAPConnection ldapConnection,
		String resourceGroupDN, String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
    {
        StringBuffer filter = new StringBuffer();
		// With group DN "cn=7,ou=data" and name "edit", both escaped, the filter is
		// "(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=cn=7,ou=data)(ctscFunction=edit))",
		// so a match needs both the group and the name.
		filter.append(
			"(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef="
			+ LDAPStore.escapeSearchString(resourceGroupDN)
			+ ")(ctscFunction="
			+ LDAPStore.escapeSearchString(name)
			+ "))");
     	// Callers turn MultipleResultsException and NoSuchEntryException into their own outcomes,
     	// so a resource group DN and name pair is expected to identify at most one entry.
     	return ldapConnection.getSingleEntry(
			filter.toString(), null, false);
	}
	
    /**
     * No match propagates NoSuchEntryException unchanged, while more than one match becomes a
     * DataStoreException.
     */
    public ApplicationFunction getApplicationFunctionByName(ResourceGroup resourceGroup,
		String name) throws DataStoreException, NoSuchEntryException
    {
        String resourceGroupDN =
            ((LDAPUniqueIdentifier) resourceGroup.getUniqueIdentifier()).getDN();
        LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
        try
        {
			LDAPEntry ldapEntry = searchForApplicationFunctionByName(ldapConnection,
				resourceGroupDN, name);
		    return(new LDAPApplicationFunction(
		    	ldapFactory, ldapConnection, ldapEntry));
        }
        catch (MultipleResultsException mre)
        {
			throw new DataStoreException(
				"The "
				+ ApplicationFunction.getNameString()
				+ "\""
				+ name
				+ "\" represents multiple entries.");
        }
        finally
        {
			ldapConnection.free();
        }
    }

    /**
     * Static so that createApplicationFunction can call it with just the factory; it returns true
     * for exactly one match, false for none, and throws DataStoreException for several.
     */
    public static boolean doesApplicationFunctionExist(LDAPFactory ldapFactory,
		String resourceGroupDN, String name)
        throws DataStoreException
    {
        LDAPConnection ldapConnection = ldapFactory.getApplicationDataConnection();
        try
        {
			searchForApplicationFunctionByName(ldapConnection, resourceGroupDN,
				name);
			// The finally block still frees the connection before this true value reaches the
			// caller.
			return(true);
        }
        catch (MultipleResultsException mre)
        {
			throw new DataStoreException(
				"The "
				+ ApplicationFunction.getNameString()
				+ " named \""
				+ name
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
		// Reached only when the search threw NoSuchEntryException.
		return(false);
    }

    /**
     * The connection obtained for the list is not freed in this method; it is passed to the list,
     * which runs the search with it.
     */
    public List getApplicationFunctionsForResourceGroup(ResourceGroup resourceGroup,
		ClientUser clientUser) throws DataStoreException, NoSuchEntryException
    {
        String resourceGroupDN =
            ((LDAPUniqueIdentifier) resourceGroup.getUniqueIdentifier()).getDN();
        if (Debug.isActive())
        {
            Debug.println(
                "LDAPApplicationFunctionFactory.getApplicationFunctionsForResourceGroup: ResourceGroup DN=\""
                + resourceGroupDN
                + "\"");
        }

        //------------------------------------------
		// Define a class to use to search for entries
		//------------------------------------------
        class ApplicationFunctionDeferredLoadList extends LDAPSearchDeferredLoadList
        {
            /**
             * The resource group is stored as optional parameter 0, and the conversion method
             * reads it back from that slot.
             */
            public ApplicationFunctionDeferredLoadList(LDAPFactory ldapFactory,
                LDAPConnection ldapConnection, String searchFilter,
				ResourceGroup resourceGroup, ClientUser clientUser)
                throws DataStoreException, NoSuchEntryException
            {
                super(ldapFactory, ldapConnection, searchFilter, clientUser);
				addOptionalParameter(resourceGroup);
            }

            //
            // Wrap each entry as an LDAPApplicationFunction
            //
            protected Object ldapEntryToObject(LDAPConnection ldapConnection,
                                               LDAPEntry entry)
                throws DataStoreException, NoSuchEntryException
            {
                // Every converted object receives the ResourceGroup given to the listing call,
                // read from slot 0.
                return (new LDAPApplicationFunction(
                    ldapFactory, ldapConnection, entry, (ResourceGroup)
					getOptionalParameter(0)));
            }

			/**
			 * Must equal the number of addOptionalParameter calls in the constructor; adding or
			 * removing a parameter means changing both.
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
				// The size limit is applied first and on every path, even when sortControl is null
				// or the server cannot sort.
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
			    		// Attach a server-side sort control on the function name
			    		//-----------------------------------------------------
		    			LDAPSortKey sortKey = new LDAPSortKey(
							"ctscFunction", reverse);
							// With ascending order, reverse is false, and descending gives true;
							// the second argument marks the sort control non-critical, and
							// setServerControls replaces any server controls already on these
							// constraints. Other sort keys, or a connection that cannot sort on
							// the server, leave the ClientUser's sort control in place. Clearing
							// it changes the ClientUser held by the list, so the sort control is
							// gone after this call.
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
		// Search for all ApplicationFunctions associated with this ResourceGroup
		//
    	StringBuffer filter = new StringBuffer();
		// For group DN "cn=7,ou=data" the filter is
		// "(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=cn=7,ou=data))", which
		// selects every function in that group.
		filter.append("(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=");
		filter.append(LDAPStore.escapeSearchString(resourceGroupDN));
		filter.append("))");

		return (new ApplicationFunctionDeferredLoadList(ldapFactory,
			ldapFactory.getApplicationDataConnection(), filter.toString(),
			resourceGroup, clientUser));
    }
}
