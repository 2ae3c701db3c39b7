/*
 * Retrieves resource groups from the LDAP application-data tree and wraps matching entries in
 * LDAPResourceGroup objects. Each lookup borrows a connection from the shared LDAPFactory and
 * gives it back in a finally block. Groups can be fetched by DN, by name, or by finding the group
 * whose ctscResourceList holds a given resource's DN. They can also be fetched all at once through
 * a deferred search list that is copied into a LinkedList.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.auth.factory.ResourceGroupFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPResourceGroup;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPResourceGroupFactory implements ResourceGroupFactory
{
	private LDAPFactory ldapFactory = null;

	/**
	 * The constructor.
	 */
	public LDAPResourceGroupFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
	}

	/**
	 * Gets a specific resource group.
	 */
	public ResourceGroup getResourceGroupByUniqueIdentifier(UniqueIdentifier uid)
		throws DataStoreException, NoSuchEntryException
	{
		// Only an LDAPUniqueIdentifier supplies the DN read below; other identifier types fail
		// before a connection is taken.
		if (!(uid instanceof LDAPUniqueIdentifier))
			throw new InvalidStoreTypeException(
				"ResourceGroup UniqueIdentifier not of type LDAPUniqueIdentifier");
		
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
		try
		{
			// The group object is built while the connection is held; free runs afterward even if
			// read or construction throws.
			LDAPEntry entry = connection.read(((LDAPUniqueIdentifier) uid).getDN());
			return (new LDAPResourceGroup(ldapFactory, connection, entry));
		}
		finally
		{
			connection.free();
		}
	}

	/**
	 * Gets a specific resource group by name
	 */
	public ResourceGroup getResourceGroupByName(String name)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
		try
		{
			// The filter matches on object class plus the escaped group name.
			StringBuffer filter = new StringBuffer(128);
			filter.append("(&(objectclass=ctscResourceGroup)(ctscResourceName="); //$NON-NLS-1$
			filter.append(LDAPStore.escapeSearchString(name));
			filter.append("))"); //$NON-NLS-1$
	
			// If more than one group carries the name, getSingleEntry's MultipleResultsException
			// is turned into a DataStoreException.
			LDAPEntry entry = connection.getSingleEntry(filter.toString(), null, false);
			return (new LDAPResourceGroup(ldapFactory, connection, entry));
		}
		catch (MultipleResultsException mre)
		{
			throw new DataStoreException(
				"The ResourceGroup named \"" + name + "\" represents multiple entries.");
		}
		finally
		{
			connection.free();
		}
	}

	/**
	 * Gets the resource group for a resource
	 */
	public ResourceGroup getResourceGroupForResource(Resource resource)
		throws DataStoreException, NoSuchEntryException
	{
		// The resource's identifier is cast without a check, so it must be an
		// LDAPUniqueIdentifier. The cast happens before a connection is borrowed.
		String resourceDN = 
			((LDAPUniqueIdentifier) resource.getUniqueIdentifier()).getDN();
		LDAPConnection connection = 
			ldapFactory.getApplicationDataConnection();
		try
		{
			// A group is located by having the resource's DN among its ctscResourceList values.
			StringBuffer filter = new StringBuffer(128);
			filter.append("(&(objectclass=ctscResourceGroup)(ctscResourceList="); //$NON-NLS-1$
			filter.append(LDAPStore.escapeSearchString(resourceDN));
			filter.append("))"); //$NON-NLS-1$
	
			LDAPEntry entry = connection.getSingleEntry(filter.toString(), null, false);
			return (new LDAPResourceGroup(ldapFactory, connection, entry));
		}
		catch (MultipleResultsException mre)
		{
			// Two groups listing the same resource DN are reported as multiple parents rather than
			// one being picked.
			throw new DataStoreException(
				"The Resource \"" 
					+ resource
					+ "\" has multiple ResourceGroup parents.");
		}
		finally
		{
			connection.free();
		}
	}

	/**
	 * Gets all the resource groups.
	 */
	public List getResourceGroups()
		throws DataStoreException, NoSuchEntryException
	{
		String search = "(objectclass=ctscResourceGroup)";
		
		// Local subclass whose only job is to map each search result to an LDAPResourceGroup.
		class ResourceGroupDeferredLoadList extends LDAPSearchDeferredLoadList
		{
			public ResourceGroupDeferredLoadList(
				LDAPFactory ldapFactory,
				LDAPConnection connection,
				String searchFilter)
				throws DataStoreException, NoSuchEntryException
			{
				super(ldapFactory, connection, searchFilter);
			}
	
			protected Object ldapEntryToObject(
				LDAPConnection connection, LDAPEntry entry)
				throws DataStoreException, NoSuchEntryException
			{
				return (new LDAPResourceGroup(ldapFactory, connection, entry));
			}
		};
		
		// The deferred list takes over this connection once its constructor returns.
		LDAPConnection connection = ldapFactory.getApplicationDataConnection();
		ResourceGroupDeferredLoadList deferredList = null;
		LinkedList nonDeferredList = new LinkedList();
		try
		{
			deferredList = new ResourceGroupDeferredLoadList(
				ldapFactory, 
				connection,
				search);

			// Every result is pulled through the iterator, so the returned list is complete before
			// the store handle goes away.
			Iterator it = deferredList.iterator();
			while (it.hasNext())
				nonDeferredList.add(it.next());
		}
		finally
		{
			// Release goes through the list when it exists; if construction failed, deferredList
			// is null and the connection is freed here.
			if (deferredList != null)
				deferredList.disposeStoreHandle();
			else
				connection.free();
		}

		return nonDeferredList;
	}
}
