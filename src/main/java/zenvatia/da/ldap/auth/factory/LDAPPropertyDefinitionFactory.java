/*
 * Looks up property definitions in the LDAP application-data tree and wraps each matching entry in
 * an LDAPPropertyDefinition. Each method borrows a connection from the shared LDAPFactory and
 * gives it back in a finally block, whether the lookup succeeds or throws. Single lookups either
 * read a DN directly or run a filter search that must match exactly one entry. List lookups
 * iterate a deferred search list and copy its contents into a LinkedList before the store handle
 * is disposed. The resource lookup follows references from a URL entry to its resource group and
 * then to each published definition.
 */
package zenvatia.da.ldap.auth.factory;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;

import zenvatia.da.auth.PropertyDefinition;
import zenvatia.da.auth.factory.PropertyDefinitionFactory;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.auth.LDAPPropertyDefinition;
import zenvatia.da.ldap.auth.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPPropertyDefinitionFactory implements
	PropertyDefinitionFactory
{
    /**
     * Connection source for every lookup here, also passed into each LDAPPropertyDefinition built.
     */
    private LDAPFactory         ldapFactory         = null;

    /**
     * The constructor.
     */
    public LDAPPropertyDefinitionFactory(LDAPFactory ldapFactory)
    {
	this.ldapFactory = ldapFactory;
    }

    /**
     * Gets a specific property Definition.
     */
    public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(
	    UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException
    {

	// The DN read below comes from LDAPUniqueIdentifier, so any other identifier type is rejected
	// before a connection is borrowed.
	if (!(uid instanceof LDAPUniqueIdentifier))
	    throw new InvalidStoreTypeException(
		    "PropertyDefinition UniqueIdentifier not of type LDAPUniqueIdentifier");

	LDAPConnection connection = ldapFactory.getApplicationDataConnection();

	try
	{
	    // The entity is built while the connection is still held; free still runs if read or the
	    // constructor throws.
	    LDAPEntry entry = connection.read(((LDAPUniqueIdentifier) uid)
		    .getDN());
	    return (new LDAPPropertyDefinition(ldapFactory, connection, entry));
	}
	finally
	{
	    connection.free();
	}
    }

    /**
     * Gets a specific property Definition by name
     */
    public PropertyDefinition getPropertyDefinitionByName(
	    EntityClass entityClass, String name) throws DataStoreException,
	    NoSuchEntryException
    {
	LDAPConnection connection = ldapFactory.getApplicationDataConnection();
	
	try
	{
	    // The filter requires the property-definition object class, the entity class name and the
	    // property name to match together. Only the caller's name goes through escapeSearchString.
	    StringBuffer filter = new StringBuffer(128);
	    filter.append("(&(objectclass=ctscPropertyDefinition)(ctscObjectClass="); //$NON-NLS-1$
	    filter.append(EntityClass.getEntityClassName(entityClass));
	    filter.append(")(ctscPropertyName="); //$NON-NLS-1$
	    filter.append(LDAPStore.escapeSearchString(name));
	    filter.append("))"); //$NON-NLS-1$
	
	    // getSingleEntry must find one entry; if several match, its MultipleResultsException is
	    // rethrown below as a DataStoreException that names the property.
	    LDAPEntry entry = connection.getSingleEntry(filter.toString(),
	            null, false);
	    
	    return (new LDAPPropertyDefinition(ldapFactory, connection, entry));
	}
	catch (MultipleResultsException mre)
	{
	    throw new DataStoreException(
		    "The PropertyDefinition named \"" + name + "\" represents multiple entries.");
	}
	finally
	{
	    connection.free();
	}
    }

    /**
     * Gets all the properties for user/device
     */
    public List getPropertyDefinitions(EntityClass entityClass)
	    throws DataStoreException, NoSuchEntryException
    {
	// Group properties are refused with NoSuchEntryException before any connection is borrowed.
	if (entityClass == EntityClass.GROUP)
	    throw new NoSuchEntryException(
		    "Properties for groups not implemented.");

	StringBuffer filter = new StringBuffer(128);
	filter.append("(&(objectclass=ctscPropertyDefinition)(ctscObjectClass=");
	filter.append(EntityClass.getEntityClassName(entityClass));
	filter.append("))");

	// Local subclass that turns each search result into an LDAPPropertyDefinition. Before each
	// buffering pass it sets the page size to the list's current size().
	class PropertyDefinitionDeferredLoadList extends
		LDAPSearchDeferredLoadList
	{
	    public PropertyDefinitionDeferredLoadList(LDAPFactory ldapFactory,
		    LDAPConnection connection, String searchFilter)
		    throws DataStoreException, NoSuchEntryException
	    {
		super(ldapFactory, connection, searchFilter);
	    }

	    protected Object ldapEntryToObject(LDAPConnection connection,
		    LDAPEntry entry) throws DataStoreException,
		    NoSuchEntryException
	    {
		return (new LDAPPropertyDefinition(ldapFactory, connection,
			entry));
	    }

	    public void bufferData() throws DataStoreException,
		    NoSuchEntryException
	    {
		setPageSize(size());
		super.bufferData();
	    }
	}
	;

	// The connection is handed to the deferred list, which holds it once construction succeeds.
	LDAPConnection connection = ldapFactory.getApplicationDataConnection();
	PropertyDefinitionDeferredLoadList deferredList = null;
	LinkedList nonDeferredList = new LinkedList();
	try
	{
	deferredList = new PropertyDefinitionDeferredLoadList(
		ldapFactory, connection, filter
			.toString());

	// Walking the whole iterator loads every result, so the returned LinkedList holds finished
	// objects rather than a view over the search handle disposed below.
	Iterator it = deferredList.iterator();

	while (it.hasNext())
	    nonDeferredList.add(it.next());
	}
	finally
	{
	    // If the list was built, disposeStoreHandle releases its connection. If its constructor
	    // threw, deferredList is still null and the connection is freed directly.
	    if (deferredList != null)
		deferredList.disposeStoreHandle();
	    else
		connection.free();
	}

	return nonDeferredList;
    }
    
    /**
     * Gets publishable property Definition for a url
     */
    public List getPropertyDefinitionsForResource(String url) throws DataStoreException,
            NoSuchEntryException
    {
        List publish = new LinkedList();
        LDAPEntry entry   = null;
        LDAPAttribute attr    = null;
        String       attrVal  = null;
        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
            
        try
        {
            StringBuffer filter = new StringBuffer(128);
            filter.append("(&(objectclass=ctscApplicationURL)(ctscuri="); //$NON-NLS-1$
            filter.append(LDAPStore.escapeSearchString(url));
            filter.append("))"); //$NON-NLS-1$
    
            // Step one finds the single URL entry whose ctscuri matches the escaped url. More than
            // one match becomes a DataStoreException below.
            entry = connection.getSingleEntry(filter.toString(), null, false);
            // The URL entry's ctscResourceGroupRef value is used as a DN, and the group entry read
            // there replaces the URL entry.
            attrVal = LDAPStore.getAttributeValue(entry,"ctscResourceGroupRef");
            entry = connection.read(attrVal);
            attr = entry.getAttribute("ctscPublishedPropertyDefList");
            // A group without the published-list attribute yields an empty list instead of an
            // error. The finally block still frees the connection.
            if (attr == null)
                return publish;
            Enumeration stringValues = attr.getStringValues();
            // Each value is read as the DN of a property definition and added in attribute order.
            // If any read throws, the exception propagates and no partial list is returned.
            while(stringValues.hasMoreElements())
            {
                attrVal = (String)stringValues.nextElement();
                entry = connection.read(attrVal);
                publish.add(new LDAPPropertyDefinition(ldapFactory, connection,entry));
            }
        }
        catch (MultipleResultsException mr)
        {
            throw new DataStoreException(
                    "The URL ("+
                    url+
                    ") represents multiple entries.");
        }
        finally
        {
            connection.free();
        }
        return publish;
    }
    
}
