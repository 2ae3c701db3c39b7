/*
 * Looks up function resources in the application-data subtree of the LDAP directory and turns each
 * matching entry into an LDAPFunctionResource. Single lookups either read an entry by DN or filter
 * on the resource-group reference and function name, while the list lookup runs a deferred-load
 * search and copies every result into an ordinary list. Every method takes a new connection from
 * the LDAPFactory and releases it before returning, either directly or through the deferred list's
 * store handle.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.FunctionResource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.FunctionResourceFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPFunctionResource;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPFunctionResourceFactory
    implements FunctionResourceFactory
{
    /**
     * Identifiers from other stores are rejected before a connection is opened. The resource is
     * built while the connection is still open and receives it, and the connection is then freed
     * whether the read succeeds or throws.
     */
    public FunctionResource getFunctionResourceByUniqueIdentifier
        (UniqueIdentifier uniqueIdentifier)
        throws DataStoreException, NoSuchEntryException
    {
        if (! (uniqueIdentifier instanceof LDAPUniqueIdentifier))
        {
            throw (new InvalidStoreTypeException("FunctionResource " +
                        "UniqueIdentifier not of type LDAPUniqueIdentifier"));
        }

		/* get a connection to the DIT must be closed before return */
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try
        {
            LDAPEntry ldapEntry = connection.read
                (((LDAPUniqueIdentifier)uniqueIdentifier).getDN());

            return (new LDAPFunctionResource(ldapFactory,connection,ldapEntry));
        }
        finally
        {
            connection.free();
        }
    }

    /**
     * Builds an AND filter over the function object class, the group's DN and the function name,
     * with both values passed through LDAPStore escaping before insertion. For group DN cn=A,o=x
     * and name view, if escaping leaves them unchanged, the filter is
     * (&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=cn=A,o=x)(ctscFunction=view)).
     * More than one match surfaces as a DataStoreException naming the function rather than as a
     * MultipleResultsException.
     */
    public FunctionResource getFunctionResourceByName (ResourceGroup resourceGroup,
                                                       String functionName)
        throws DataStoreException, NoSuchEntryException
    {
		/* get a connection to the DIT must be closed before return */
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try
        {
            String resourceGroupDN =
                ((LDAPUniqueIdentifier)resourceGroup.getUniqueIdentifier()).getDN();
            StringBuffer filter = new StringBuffer(128);

            filter.append("(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=");
            filter.append(LDAPStore.escapeSearchString(resourceGroupDN));
            filter.append(")(ctscFunction=");
            filter.append(LDAPStore.escapeSearchString(functionName));
            filter.append("))");

            LDAPEntry ldapEntry = connection.getSingleEntry
                (filter.toString(),(String[])null,false);

            return (new LDAPFunctionResource(ldapFactory,connection,ldapEntry,
                                             resourceGroup));
        }
        catch (MultipleResultsException mre)
        {
            throw (new DataStoreException("The FunctionResource \"" +
                                          functionName +
                                          "\" represents multiple entries."));
        }
        finally
        {
            connection.free();
        }
    }

    public List getFunctionResourcesForResourceGroup (ResourceGroup resourceGroup)
        throws DataStoreException, NoSuchEntryException
    {
        LDAPSearchDeferredLoadList deferredResourceList;
        String resourceGroupDN =
            ((LDAPUniqueIdentifier)resourceGroup.getUniqueIdentifier()).getDN();
        StringBuffer filter = new StringBuffer(128);

        filter.append("(&(objectclass=ctscApplicationFunction)(ctscResourceGroupRef=");
        filter.append(LDAPStore.escapeSearchString(resourceGroupDN));
        filter.append("))");

        // Declared locally so ldapEntryToObject can give each entry the resource group; the group
        // is stored as the single optional parameter, and getRequiredOptionalParameters reports
        // that exactly one is expected.
        class FunctionResourceDeferredLoadList
            extends LDAPSearchDeferredLoadList
        {
			public FunctionResourceDeferredLoadList (LDAPFactory ldapFactory,
													 LDAPConnection connection,
													 ResourceGroup group,
													 String searchFilter)
				throws DataStoreException, NoSuchEntryException
			{
				super (ldapFactory,connection,searchFilter);

				addOptionalParameter(group);
			}

			protected int getRequiredOptionalParameters ()
			{
				return (1);
			}

			protected Object ldapEntryToObject (LDAPConnection connection,
												LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return (new LDAPFunctionResource(
									ldapFactory,connection,entry,
									(ResourceGroup)getOptionalParameter(0)));
			}
        }

        // need to pass an additional ResourceGroup parameter into the
		// deferred load list so create the list here.
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        // If building the deferred list throws, the variable stays null and the finally block
        // frees the connection directly; once the list exists it owns the connection, and
        // disposeStoreHandle releases it instead.
        deferredResourceList = null;
        List nonDeferredResourceList = new LinkedList();
        try
        {
        deferredResourceList = new FunctionResourceDeferredLoadList(
					ldapFactory,
					connection,
					resourceGroup,
					filter.toString());

        // Draining the iterator forces every entry to load now, before the store handle is
        // disposed, so the returned LinkedList no longer depends on the connection.
        for (Iterator it = deferredResourceList.iterator(); it.hasNext(); )
        {
            nonDeferredResourceList.add(it.next());
        }
        }
        finally
        {
            if (deferredResourceList != null)
            {
                deferredResourceList.disposeStoreHandle();
            }
            else
            {
                connection.free();
            }
        }

        return (nonDeferredResourceList);
    }

    public LDAPFunctionResourceFactory (LDAPFactory ldapFactory)
    {
        this.ldapFactory = ldapFactory;
    }

    private LDAPFactory ldapFactory = null;
}
