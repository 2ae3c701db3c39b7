/*
 * Creates, reads, checks and lists property definitions, which are ctscPropertyDefinition entries
 * under the application-data base DN, using the application-data connection and sequence from
 * LDAPFactory. Single lookups borrow a connection, wrap the entry in an LDAPPropertyDefinition and
 * free the connection in a finally block. Name lookups match both the entity class name and the
 * escaped property name, so one name can be reused across entity classes. The list methods build a
 * filter, widen it with a visibility filter from LDAPOwnableObject and return a
 * PropertyDefinitionLoadList on it.
 */
package zenvatia.da.ldap.admin.factory;

import java.util.List;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidStoreTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.LDAPOwnableObject;
import zenvatia.da.ldap.admin.LDAPPropertyDefinition;
import zenvatia.da.ldap.admin.util.LDAPSearchDeferredLoadList;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;

public class LDAPPropertyDefinitionFactory
	implements PropertyDefinitionFactory
{
	private LDAPFactory ldapFactory = null;
	private Sequence sequence = null;


	public LDAPPropertyDefinitionFactory(LDAPFactory ldapFactory)
	{
		this.ldapFactory = ldapFactory;
		// Property definitions draw their cn values from the application-data sequence, not the
		// policy sequence.
		this.sequence = ldapFactory.getApplicationDataSequence();
	}


	public PropertyDefinition createPropertyDefinition(AdministrativeGroup adminGroup, EntityClass entityClass, String name)
		throws DuplicateEntryException, DataStoreException
	{
		// This buffer builds a DN: with a next sequence value of 7 and a base DN
		// "ou=AppData,o=Org" it yields "cn=7, ou=AppData,o=Org".
		StringBuffer filter = new StringBuffer();

		filter.append("cn=");
		filter.append(String.valueOf(this.sequence.getNext()));
		filter.append(", ");
		filter.append(this.ldapFactory.getBaseApplicationDataDN());

		String dn = filter.toString();
		UniqueIdentifier id = this.ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION, dn);

		return new LDAPPropertyDefinition(this.ldapFactory, adminGroup, entityClass, name, id);
	}


	public PropertyDefinition getPropertyDefinitionByDN(String dn)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getApplicationDataConnection();

		try
		{
			LDAPEntry entry = connection.read(dn);

			// The entry is wrapped while the connection is still held, since
			// LDAPPropertyDefinition receives the connection too.
			return new LDAPPropertyDefinition(this.ldapFactory, connection, entry);
		}
		finally
		{
			// Runs on both the success path and a failed read.
			connection.free();
		}
	}


	public PropertyDefinition getPropertyDefinitionByUniqueIdentifier(UniqueIdentifier id)
		throws DataStoreException, NoSuchEntryException
	{
		// Only an LDAP identifier carries a DN; other store types are rejected.
		if (id instanceof LDAPUniqueIdentifier)
			return getPropertyDefinitionByDN(((LDAPUniqueIdentifier) id).getDN());
		else
			throw new InvalidStoreTypeException("PropertyDefinition UniqueIdentifier not of type LDAPUniqueIdentifier");
	}


	protected static LDAPEntry searchForPropertyDefinitionByName(LDAPConnection connection, EntityClass entityClass, String name)
		throws DataStoreException, MultipleResultsException, NoSuchEntryException
	{
		StringBuffer filter = new StringBuffer();

		filter.append("(&(objectclass=ctscPropertyDefinition)(ctscObjectClass=");
		// The entity class name goes in unescaped, while the property name below is escaped so its
		// special characters match literally.
		filter.append(EntityClass.getEntityClassName(entityClass));
		filter.append(")(ctscPropertyName=");
		filter.append(LDAPStore.escapeSearchString(name));
		filter.append("))");

		// Callers treat NoSuchEntryException as "not defined" and MultipleResultsException as
		// duplicate definitions for the same class and name.
		return connection.getSingleEntry(filter.toString(), null, false);
	}


	public PropertyDefinition getPropertyDefinitionByName(EntityClass entityClass, String name)
		throws DataStoreException, NoSuchEntryException
	{
		LDAPConnection connection = this.ldapFactory.getApplicationDataConnection();

		try
		{
			LDAPEntry entry = searchForPropertyDefinitionByName(connection, entityClass, name);

			return new LDAPPropertyDefinition(this.ldapFactory, connection, entry);
		}
		catch (MultipleResultsException mre)
		{
			// Duplicate definitions are reported as a store error rather than picking one.
			throw new DataStoreException("The PropertyDefintion" +
										 " named \"" + name + "\" represents multiple entries.");
		}
		finally
		{
			connection.free();
		}
	}


	public static boolean doesPropertyDefinitionExist(LDAPFactory ldapFactory, EntityClass entityClass, String name)
		throws DataStoreException
	{
		LDAPConnection connection = ldapFactory.getApplicationDataConnection();

		try
		{
			// Only whether the search throws matters; the entry is discarded.
			searchForPropertyDefinitionByName(connection, entityClass, name);

			return true;
		}
		catch (MultipleResultsException mre)
		{
			throw new DataStoreException("The PropertyDefinition" +
										 " named \"" + name + "\" represents multiple entries.");
		}
		catch (NoSuchEntryException nse)
		{
			// No match means the name is free for that entity class; duplicates raise an error
			// instead of returning true.
			return false;
		}
		finally
		{
			connection.free();
		}
	}


	/**
	 * Shared by every list method here, so its sorting and visibility rules apply to all of them.
	 */
	static class PropertyDefinitionLoadList
		extends LDAPSearchDeferredLoadList
	{
		public PropertyDefinitionLoadList(LDAPFactory ldapFactory, LDAPConnection connection, String searchFilter, ClientUser client)
			throws DataStoreException, NoSuchEntryException
		{
			super(ldapFactory, connection, searchFilter, client);
		}


		protected boolean checkVisibility(PersistentObject object)
			throws DataStoreException
		{
			// Each loaded definition is checked against the client user, so entries the search
			// filter let through can still be hidden.
			return PropertyDefinition.canView((PropertyDefinition) object, this.clientUser);
		}


		protected void modifySearchConstraints(LDAPSearchConstraints constraints)
			throws DataStoreException
		{
			if (this.connection.getConfigurationData().canServerSideSort())
			{
				// The sort on ctscPropertyName is ascending and is requested whenever the server
				// supports it, regardless of any sort the client user asked for.
				LDAPSortKey key = new LDAPSortKey("ctscPropertyName");
				// Non-critical, so a server that refuses the control still returns the results.
				LDAPSortControl control = new LDAPSortControl(key, false);

				constraints.setServerControls(control);
			}
		}


		protected Object ldapEntryToObject(LDAPConnection connection, LDAPEntry entry)
			throws DataStoreException, NoSuchEntryException
		{
			return new LDAPPropertyDefinition(this.ldapFactory, connection, entry);
		}
	}


	public List getPropertyDefinitionsForAdministrativeGroup(AdministrativeGroup administrativeGroup, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// This overload also takes the administrative group, which scopes visibility to that group
		// as well as to the client user.
		String search = LDAPOwnableObject.getVisbilitySearchFilter("(objectclass=ctscPropertyDefinition)",
																   administrativeGroup,
																   clientUser);

		return new PropertyDefinitionLoadList(this.ldapFactory, this.ldapFactory.getApplicationDataConnection(),
											  search, clientUser);
	}


	public List getPropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// For example, an entity class named "User" gives
		// "(&(objectclass=ctscPropertyDefinition)(ctscObjectClass=User))".
		String filter = "(&(objectclass=ctscPropertyDefinition)(ctscObjectClass=" +
						EntityClass.getEntityClassName(entityClass) +
						"))";

		String search = LDAPOwnableObject.getVisbilitySearchFilter(filter, clientUser);

		return new PropertyDefinitionLoadList(this.ldapFactory, this.ldapFactory.getApplicationDataConnection(),
											  search, clientUser);
	}


	public List getExportablePropertyDefinitionsForEntity(EntityClass entityClass, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		// Same as the entity search but also requires ctscPropertyKeyWords=Exportable.
		String filter = "(&(objectclass=ctscPropertyDefinition)" +
						"(ctscPropertyKeyWords=Exportable)" +
						"(ctscObjectClass=" +
						EntityClass.getEntityClassName(entityClass) +
						"))";

		String search = LDAPOwnableObject.getVisbilitySearchFilter(filter, clientUser);

		return new PropertyDefinitionLoadList(this.ldapFactory, this.ldapFactory.getApplicationDataConnection(),
											  search, clientUser);
	}
}
