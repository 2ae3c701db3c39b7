/*
 * Keeps entity data in an LDAP directory through static helpers that need no instance. Group
 * helpers lock an administrative group object, change its entity list and persist it, reporting
 * duplicate or missing groups as ConcurrentModificationException. Date helpers turn a Date into
 * attribute text using the format and time zone configured for each name, and property helpers
 * read an entry into a map of definition to Property list and turn such a map back into
 * attributes. Schema helpers test whether the configured object classes allow an attribute, either
 * from the fetched schema or, under the Windows flag, by searching schema entries with a cached
 * static schemaBaseDN, and extend or shrink one auxiliary class. extendSchema and removeFromSchema
 * are static synchronized, so they run one at a time on the class lock.
 */
package zenvatia.da.ldap.admin;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSearchResults;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.util.debug.Debug;

//------------------------------------------------------------------------------
//
/**

    The class <tt>LDAPEntity</tt> is the LDAP administrative data persistence
    implementation for the <tt>Entity</tt> class.

 */
public class LDAPEntity
{
    //--------------------------------------------------------------------------
    /*************************************************************

    Definition of possible values for the various password expiration
    status.

     *************************************************************/
    //--------------------------------------------------------------------------
    
    public static final String[] PASSWORD_EXPIRATION_STATUS_KEYWORD = 
    {
        "NormalExpiration",
        "NewUserExpiration",
        "NormalForcedExpiration",
        "NotExpired"
    };

    /**
     * Public constant array; the order of its entries fixes each keyword's index, so inserting or
     * reordering entries shifts the positions that any code reading it by index relies on.
     */
    public static final String[] PASSWORD_EXPIRATION_STATE_KEYWORD =
    {
        "Forced",
        "PasswordPolicy"
    };


    //--------------------------------------------------------------------------
    /**************************************************************

    Adds the entity to the administrative group.

    @param    Entity               entity
    @param    AdministrativeGroup  administrativeGroup
    @param    boolean              entityListPublic

     **************************************************************/
    //--------------------------------------------------------------------------

    static void addToAdministrativeGroup(
        Entity entity,
        AdministrativeGroup administrativeGroup,
        boolean entityListPublic )
        throws DataStoreException
    {
        // Locking the group instance keeps the membership change and its persist together against
        // other threads that synchronize on the same group object; a DuplicateEntryException from
        // either step is rethrown as ConcurrentModificationException, so the caller sees it as a
        // conflicting concurrent change.
        try
        {
            synchronized( administrativeGroup )
            {
                ((LDAPAdministrativeGroup)administrativeGroup).addEntity(
                    entity,
                    entityListPublic);
                
                ((LDAPAdministrativeGroup)administrativeGroup).persistToStore();
            }
        }
        catch ( DuplicateEntryException e )
        {
            throw new ConcurrentModificationException( e.getLocalizedMessage());
        }
    }
    
    
    //--------------------------------------------------------------------------
    /**************************************************************

    Moves the entity from its old administrative group into the
        given administrative group.

    @param    LDAPFactory          ldapFactory
    @param    Entity               entity
    @param    UniqueIdentifier     oldAdministrativeGroupUID
    @param    AdministrativeGroup  administrativeGroup
    @param    boolean              entityListPublic

     **************************************************************/
    //--------------------------------------------------------------------------

    static void updateAdministrativeGroup( 
        LDAPFactory ldapFactory,
        Entity entity,
        UniqueIdentifier oldAdministrativeGroupUID,
        AdministrativeGroup administrativeGroup,
        boolean entityListPublic )
        throws DataStoreException
    {
        if ( oldAdministrativeGroupUID == null )
        {
            // If the old group had been null, this implies
            // it was the default entity access list, so we 
            // simply set the entity's public state in the new group
            try
            {
                synchronized( administrativeGroup )
                {
                    ((LDAPAdministrativeGroup)administrativeGroup).setPublicState(entity, entityListPublic);
                    ((LDAPAdministrativeGroup)administrativeGroup).persistToStore();
                }
            }
            catch ( DuplicateEntryException e )
            {
                throw new ConcurrentModificationException( e.getLocalizedMessage());
            }
        }
        else // assume old group is regular group
        {
            // Removal from the old group is persisted before the add below is attempted; if the
            // add step throws, the removal already stored is not undone, so the entity ends up in
            // neither group's list.
            try
            {
                // The old group is looked up by its UID through the factory, while the new group
                // arrives as an object from the caller.
                LDAPAdministrativeGroup adminGroup = (LDAPAdministrativeGroup)
                    ldapFactory.getAdministrativeGroupFactory().
                        getAdministrativeGroupByUniqueIdentifier( oldAdministrativeGroupUID );
                // Each group is locked on its own and released before the next is locked, so this
                // method never holds two group monitors at once.
                synchronized (adminGroup)
                {
                    adminGroup.removeEntity(entity);
                    adminGroup.persistToStore();
                }
            }
            catch ( DuplicateEntryException e )
            {
                throw new ConcurrentModificationException( e.getLocalizedMessage());
            }
            catch ( NoSuchEntryException e )
            {
                // A group that cannot be found by its UID is reported the same way as a duplicate,
                // as a change made by another writer.
                throw new ConcurrentModificationException(e.getLocalizedMessage());
            }
            catch ( DataStoreException dse )
            {
                // The old group could not be persisted, so the entity is not added to the
                // new group and the error is passed on to the caller.
                if (Debug.isActive())
                    Debug.println("Could not persist old admin group. Exception: " + dse.toString());
                throw dse;
            }

            // Runs only when the removal succeeded; any exception in the block above has already
            // left the method.
            try
            {
                synchronized( administrativeGroup )
                {
                    ((LDAPAdministrativeGroup)administrativeGroup).addEntity(
                        entity,
                        entityListPublic);

                    ((LDAPAdministrativeGroup)administrativeGroup).persistToStore();
                }
            }
            catch ( DuplicateEntryException e )
            {
                throw new ConcurrentModificationException( e.getLocalizedMessage());
            }
        }
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Removes the entity from the administrative group.

    @param    LDAPFactory          ldapFactory
    @param    Entity               entity
    @param    UniqueIdentifier     administrativeGroupUID

     **************************************************************/
    //--------------------------------------------------------------------------

    static void removeFromAdministrativeGroup( 
            LDAPFactory ldapFactory,
            Entity entity,
            UniqueIdentifier administrativeGroupUID )
        throws DataStoreException
    {
        // Unlike the other group helpers, a DataStoreException here is only printed in debug mode
        // and not rethrown, so the method returns normally when the lookup, removal or persist
        // fails with that exception type.
        try
        {
            LDAPAdministrativeGroup adminGroup = (LDAPAdministrativeGroup)
                 ldapFactory.getAdministrativeGroupFactory().
                 getAdministrativeGroupByUniqueIdentifier(
                 administrativeGroupUID );
            
            synchronized (adminGroup)
            {
                adminGroup.removeEntity(entity);
                adminGroup.persistToStore();
            }
        }
        catch ( DuplicateEntryException e )
        {
            throw new ConcurrentModificationException( e.getLocalizedMessage());
        }
        catch ( NoSuchEntryException e )
        {
            throw new ConcurrentModificationException( e.getLocalizedMessage());
        }
        catch ( DataStoreException dse )
        {
            // This is probably happening because we are trying to 
            // delete an external user who is still attached to the 
            // Default Group. Thats okay. Ignore it. Add here a check 
            // for a more specific error if necessary.
            if (Debug.isActive())
                Debug.println(
                    "Exception ignored. Probably deleting external user " +
                    "from Default admin group. Exception: " +
                    dse.toString());           
        }
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Packages a date into the given attribute by using the date format
    and time zone data defined in the <tt>LDAPEntityConfigurationData</tt>
    object.

    @param    LDAPEntityConfigurationData configurationData
    @param    LDAPAttributeSet            attributes
    @param    String      name
    @param    Date        date

     **************************************************************/
    //--------------------------------------------------------------------------
    
    public static void addDateAttribute(
        LDAPEntityConfigurationData configurationData,
        LDAPAttributeSet attributes,
        String name,
        Date date )
        throws DataStoreException
    {
        // A null date adds nothing, so the attribute is simply absent from the new entry; in
        // updateDateAttribute a null date instead deletes an existing value.
        if ( date == null ) return;

        String mappedAttributeName = null;
        DateFormat dateFormat;
        TimeZone timezone;
        try
        {
            // An unmapped name is not an error: the method returns without adding anything, so
            // only names with a configured attribute mapping are stored.
            mappedAttributeName = configurationData.mapAttribute( name );

            dateFormat = null;
            timezone = null;
        }
        catch ( NoSuchEntryException e ) { return; }

        try
        {
            // Once a name is mapped, its date format and time zone must be configured too; their
            // absence becomes a DataStoreException rather than a silent skip.
            dateFormat = configurationData.mapDateFormat( name );
            timezone = configurationData.mapTimezone( name );
        }
        catch ( NoSuchEntryException e )
        {
            throw new DataStoreException( e.getLocalizedMessage());
        }
        
        // The formatter's calendar is replaced so the text shows wall time in the configured zone,
        // not the JVM default; e.g. a Date at 12:00 UTC with a UTC+2 zone is formatted as 14:00.
        // The DateFormat object returned by mapDateFormat is itself changed by this call.
        dateFormat.setCalendar( 
            new GregorianCalendar( timezone ));
        String dateString = dateFormat.format( date );
        attributes.add(new LDAPAttribute( mappedAttributeName, dateString ));
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Sets the date value for the given attribute name into the 
    given entry.

    @param    LDAPEntityConfigurationData configurationData
    @param    LDAPEntry                   entry
    @param    LDAPModificationSet         mods
    @param    String      name
    @param    Date        date

     **************************************************************/
    //--------------------------------------------------------------------------

    public static void updateDateAttribute(
            LDAPEntityConfigurationData configurationData,
            LDAPEntry entry,
            LDAPModificationSet mods,
            String name,
            Date date )
        throws DataStoreException
    {
        String mappedAttributeName = null;
        try
        {
            // As in addDateAttribute, a name without a mapping makes no modification at all, even
            // when the date is null.
            mappedAttributeName = 
                configurationData.mapAttribute( 
                    name);
        }
        catch ( NoSuchEntryException e ) { return; }        

        // One attribute object serves both branches: with no values it makes a DELETE that removes
        // the whole attribute, and with one formatted value it makes a REPLACE.
        LDAPAttribute attribute = new LDAPAttribute( mappedAttributeName );

        // Checking the entry first matters because an LDAP delete of an attribute the entry lacks
        // fails the whole modify request with noSuchAttribute.
        if ( date == null )
        {
            // then remove it, but only if it exists
            if ( entry.getAttribute( mappedAttributeName ) != null )
                mods.add(
                    LDAPModification.DELETE,
                    attribute );
        }
        else  // else modify it
        {
            DateFormat dateFormat = null;
            TimeZone timezone = null;
            try
            {
                dateFormat = configurationData.mapDateFormat( name );
                timezone = configurationData.mapTimezone( name );
            }
            catch ( NoSuchEntryException e )
            {
                throw new DataStoreException( e.getLocalizedMessage());
            }
            
            dateFormat.setCalendar(
                new GregorianCalendar( timezone ));
            // REPLACE writes the value whether or not the attribute already exists, so the same
            // path serves a first-time set and a change.
            attribute.addValue( dateFormat.format( date ));
            mods.add(
                LDAPModification.REPLACE,
                attribute );
        }
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Gets all the properties for an Entity.

    @param    Entity           entity
    @param    EntitiyClass     entityClass
    @param    ClientUser       clientUser
    @param    LDAPFactory      ldapFactory

     **************************************************************/
    //--------------------------------------------------------------------------
    
    public static Map getProperties(
        LDAPFactory ldapFactory,
        Entity entity,
        EntityClass entityClass,
        ClientUser clientUser )
        throws DataStoreException        
    {
        Map properties = new HashMap();
        List propertyDefinitionList = null;
        try
        {
            // When no definitions are found for this class and user, an empty map is returned and
            // the directory is not read at all.
            propertyDefinitionList = 
                PropertyDefinition.getForEntity( entityClass,
                                                 clientUser );
        }
        catch ( NoSuchEntryException e )
        {            
            return new HashMap();
        }
        
        // Definitions are keyed by lower-cased name so that attribute names, also lower-cased
        // below, match regardless of case; two definitions whose names differ only in case share a
        // key and the later one in the list wins.
        Iterator it = propertyDefinitionList.iterator();
        Map propertyDefinitions = new HashMap();
        while ( it.hasNext())
        {
            PropertyDefinition propertyDefinition =
                (PropertyDefinition)it.next();
                
            propertyDefinitions.put(
                propertyDefinition.getName().toLowerCase(), // for case insensitivity
                propertyDefinition );
        }

        LDAPConnection entityConnection;
        // The cast requires every Entity passed here to be an LDAPUser, and any other type fails
        // with ClassCastException; auxiliary users are read through a separate connection from the
        // factory.
        if (!((LDAPUser)entity).isAuxiliaryUser())
            entityConnection = ldapFactory.getUserConnection();
        else
            entityConnection = ldapFactory.getAuxUserConnection();

        String entityDN = 
            ((LDAPUniqueIdentifier)entity.getUniqueIdentifier()).getDN();

        try // now get values and translations and store them in the map
        {
            // A single read of the entity's DN supplies every attribute; the loop then keeps only
            // those matching a definition.
            LDAPEntry entityEntry =
                entityConnection.read( entityDN );

            LDAPAttributeSet attributes =
                entityEntry.getAttributeSet();

            int numAttributes =
                attributes.size();

            for ( int i = 0; i < numAttributes; i++ )
            {
                LDAPAttribute attribute =
                    attributes.elementAt( i );
                    
                String attributeName =
                    attribute.getName().toLowerCase();
                    
                // If the attribute is not in the hash table, then simply
                // don't do anything, it isn't a property we care about,
                // and since we will eventually initialize everything correctly,
                // we don't have to worry about the others
                PropertyDefinition propertyDefinition = 
                    (PropertyDefinition)propertyDefinitions.get( attributeName );
                    
                // External definitions are skipped both here and when defaults are filled below,
                // so they never appear in the returned map.
                if ( propertyDefinition != null && !propertyDefinition.isExternal())
                {
                    if (ldapFactory.getUserConfigData().isWindowsUser())
                    {
                        String storedDefType = propertyDefinition.getDefinitionType();

                        // Under the Windows flag BOOLEAN text is normalised to 0/1: FALSE in any
                        // case, or 0, becomes 0 and any other text becomes 1, e.g. TRUE gives 1.
                        // Only the first value is examined, and the rebuilt attribute carries just
                        // that one value.
                        if (storedDefType.equals("BOOLEAN"))
                        {
                            // set the value to 0/1 instead of TRUE/FALSE
                            Object[] attribValues = attribute.getStringValueArray();
                            String attribValue;

                            if (((String)(attribValues[0])).equalsIgnoreCase("FALSE") || 
                                 ((String)(attribValues[0])).equals("0"))
                                attribValue = "0";
                            else 
                                attribValue = "1"; 

                            // The replacement attribute uses the lower-cased name;
                            // getPropertyValues reads only its values.
                            attribute = new LDAPAttribute(attributeName, attribValue);
                        }
                    }
                    
                    // Each stored value is a List holding one Property built from all of the
                    // attribute's string values.
                    properties.put(propertyDefinition, 
                                   getPropertyValues(propertyDefinition, entity, attribute));
                }
            }
        }
        catch ( NoSuchEntryException e )
        {
        }
        finally
        {
            // Freed on every exit, including when the entry is missing; in that case the loop
            // below gives every internal definition an unset Property, so a missing entry yields
            // the same shape of map as an entry holding none of the attributes.
            entityConnection.free();
        }
        
        // of course, we don't bother to initialize any of those
        // that were not present-- initialize them to unset, just to 
        // be nice
        
        Iterator propertyDefinitionIterator =
            propertyDefinitions.values().iterator();
            
        while ( propertyDefinitionIterator.hasNext())
        {
            PropertyDefinition propertyDefinition =
                (PropertyDefinition)propertyDefinitionIterator.next();
            
            // The null test works as an absence test because every value stored in the map is a
            // non-null List.
            if ( !propertyDefinition.isExternal() &&
                 properties.get( propertyDefinition ) == null )
            {
		// Defaults use the same one-element List shape as values read from the directory, so
		// callers can treat both alike.
		List propertyValues = new ArrayList();
                propertyValues.add(
                    new Property( propertyDefinition,
                    entity ));
                    
                properties.put( 
                    propertyDefinition,
                    propertyValues );
            }
        }
        
        return properties;
    }


    //--------------------------------------------------------------------------
    /**************************************************************

    Gets all the property values for an Entity given a single 
    property definition and a list of attributes.

    @param    PropertyDefinition   pDef
    @param    Entity               entity
    @param    LDAPAttribute        ldapAttribute

     **************************************************************/
    //--------------------------------------------------------------------------

    public static List getPropertyValues(
        PropertyDefinition pDef,
        Entity entity,
        LDAPAttribute ldapAttribute )
        throws DataStoreException
    {
        // Returns a one-element list or throws; the Property factory picks its concrete form from
        // the definition's type, and an InvalidTypeException surfaces as DataStoreException.
        ArrayList values = new ArrayList();
        try
        {
            values.add( Property.getPropertyByDefinitionType( pDef,
                                                              entity,
                                                              ldapAttribute.getStringValueArray()));
        }
        catch ( InvalidTypeException e )
        {
            throw new DataStoreException( e.getLocalizedMessage());
        }

        return values;
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Creates a set of <tt>LDAPAttribute</tt>s for the given property
    map.  The map contains as a key an instance of <tt>PropertyDefinition</tt>
    and an instance of <tt>List</tt> as a value, that <tt>List</ttl>
    containing instances of <tt>Property</tt>.

    @param    LDAPFactory          ldapFactory
    @param    LDAPConnection       connection
    @param    Map                  propertyMap

     **************************************************************/
    //--------------------------------------------------------------------------

    public static List createPropertyAttributes(
        LDAPFactory ldapFactory,
        LDAPConnection connection,
        Map propertyMap )
        throws DataStoreException
    {
        List attributeList = new LinkedList();
        // Attributes come out in the iteration order of the map passed in.
        Iterator properties = propertyMap.entrySet().iterator();
        while ( properties.hasNext())
        {
            Map.Entry entry = (Map.Entry)properties.next();
            PropertyDefinition propertyDefinition = (PropertyDefinition)entry.getKey();
            
            String propertyDefinitionName = propertyDefinition.getName();
            String propertyType = propertyDefinition.getDefinitionType();

            // read only properties exist conceptually, but are not actually
            // written to the store
            
            if ( propertyDefinition.isReadOnly()) continue;
            
            // The attribute is named by the definition name as given, not by a configured mapping,
            // and is added to the list even when no Property is set, in which case it carries zero
            // values.
            LDAPAttribute attribute = 
                new LDAPAttribute( propertyDefinitionName );

            Property property;                

            List valueList = (List)entry.getValue();
            
            int size = valueList.size();
            
            for( int i = 0; i < size; i++)
            {
                property = (Property)valueList.get(i);
                
                // Unset properties contribute nothing; values of all set properties in the list
                // accumulate into one multi-valued attribute.
                if ( property.isSet()) 
                {
                    Object[] propValues = property.getValues();
                    
                    for( int j=0; j<propValues.length; j++) 
                    {
                        // Under the Windows flag a BOOLEAN is written as its Boolean text
                        // upper-cased, e.g. true gives TRUE, the reverse of the 0/1 mapping in
                        // getProperties, and the cast requires Boolean elements there; every other
                        // case goes through PropertyValueTranslator using the definition type and
                        // name.
                        String storableValue = "";
                        
                        //windows stores boolean values as TRUE and FALSE, default
                        //will store as 0 and 1.
                        if ((ldapFactory.getUserConfigData().isWindowsUser()) && (propertyType.equals("BOOLEAN")))
                            storableValue = ((Boolean)propValues[j]).toString().toUpperCase();
                        else
                            storableValue = 
                                PropertyValueTranslator.getStorableValueByDefinitionType(
                                    ldapFactory,
                                    propertyType,
                                    propValues[j],
                                    propertyDefinitionName );
                        
                        attribute.addValue( storableValue );
                    }
                }
            }
            
            attributeList.add( attribute );
        }
        
        return attributeList;
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Tells if the entity class has the given attribute, returns a
    boolean indicator. 

    @param    LDAPFactory          ldapFactory
    @param    LDAPConnection       connection
    @param    String               attributeName
    @param    EntityClass          entityClass
        
     **************************************************************/
    //--------------------------------------------------------------------------
    
    public static boolean hasAttribute(
        LDAPFactory ldapFactory,
        LDAPConnection connection,
        String attributeName,
                          EntityClass entityClass )
        throws DataStoreException, OperationNotSupportedException
    {
        // Windows-flagged configurations go to a search-based check that opens its own
        // connections; the standard path fetches the full schema over the given connection on
        // every call.
        if (ldapFactory.getUserConfigData().isWindowsUser())
            return windowsHasAttribute(ldapFactory, attributeName, entityClass);

        LDAPSchema schema = new LDAPSchema();
        connection.fetchSchema( schema );

        // Multiple object classes are supported: getObjectClass() returns
        // a String array with the names of the object classes.  They are
        // processed in order and the first one found to support the
        // requested attribute makes this return true.

        String[] objectclass = ldapFactory.getUserConfigData().getObjectClass();

        for (int i = 0; i < objectclass.length; i++)
        {
            LDAPObjectClassSchema objectClass =
                schema.getObjectClass( objectclass[i] );
            // A configured object class name missing from the schema is skipped rather than
            // failing the check; if none of the names is found, the result is false.
            if (objectClass != null)
            {
                Enumeration requiredAttributes = objectClass.getRequiredAttributes();
                // Required attributes are tested before optional ones; names are compared ignoring
                // case, as LDAP attribute names are.
                while( requiredAttributes.hasMoreElements() )
                {
                    if ( attributeName.equalsIgnoreCase( (String)requiredAttributes.nextElement() ))
                        return true;
                }

                Enumeration optionalAttributes = objectClass.getOptionalAttributes();
                while( optionalAttributes.hasMoreElements() )
                {
                    if ( attributeName.equalsIgnoreCase( (String)optionalAttributes.nextElement() ))
                        return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Answers the same question as hasAttribute by reading schema entries as directory data: it
     * finds the schema container DN once, then walks each configured object class and its linked
     * classes through checkWindowsObjectClass, sharing one visited set so no class is searched
     * twice during the walk. A NoSuchEntryException from the rootDSE read is logged and counts as
     * true, so the attribute is allowed rather than rejected.
     */
    static boolean windowsHasAttribute(
        LDAPFactory ldapFactory,
            String attribute,
                    EntityClass entityClass )
        throws DataStoreException
    {
        LDAPConnection connection = ldapFactory.getUserConnection();
        LDAPConnection schemaConn = null;
        // The subschemaSubentry attribute of the rootDSE names the schema entry; requesting only
        // that attribute keeps the read small.
        String attrs[] = { "subschemasubentry" };
        String[] classesToCheck =
        ldapFactory.getUserConfigData().getObjectClass();
        // One visited set is shared by every top-level class and every recursive call, so a class
        // linked from several configured classes is searched only once.
        HashSet classesAlreadyVisited = new HashSet();

        try
        {                 
        // schemaBaseDN is static, so the rootDSE lookup runs only while it is still null; once
        // set, every later call reuses the same DN.
        if (null == schemaBaseDN )
        {
        LDAPEntry schemaEntry = connection.read("", attrs);
        LDAPAttribute attr = schemaEntry.getAttribute(attrs[0]);
        Enumeration en;
        String entryDN = null;

        if (attr != null )
        {
        en = attr.getStringValues();
        if (en.hasMoreElements())
        entryDN = (String)en.nextElement();
        }
        // Splitting on commas and dropping the first token strips the leading RDN, e.g.
        // cn=a,cn=b,dc=c becomes cn=b,dc=c, the container under which the schema connection
        // searches for class entries.
        StringTokenizer strtok = new StringTokenizer(entryDN,",");
        //Strip off the leading rdn from entryDN
        StringBuffer buf = new StringBuffer();
        strtok.nextToken();
        while (strtok.hasMoreTokens())            
        {
        buf.append(strtok.nextToken());
        if (strtok.hasMoreTokens())
        buf.append(",");
        }
        schemaBaseDN = buf.toString();
        }
        // The first configured class found to allow the attribute ends the loop; later classes are
        // not searched.
        schemaConn = ldapFactory.getUserSchemaConnection( schemaBaseDN );
        // The object classes are processed in order and the first one
        // found to support the requested attribute makes this return true.
        for (int j = 0; j < classesToCheck.length; j++)
        {
                if ( checkWindowsObjectClass
                ( ldapFactory, schemaConn, attribute, classesAlreadyVisited, 
                classesToCheck[j], schemaBaseDN ))
                return true;
                }
                // False is reached only after every configured class and all classes linked from
                // them were checked without a match and without a lookup error.
                if (Debug.isActive() )
                Debug.println("Schema definition does not allow for this attribute: " +
                attribute);
                return false;
        }
        catch (NoSuchEntryException nse)
        {
        // Not expected, as we're doing a base read on rootDSE;
        // log it and let the attribute pass
        if (Debug.isActive() )
        Debug.println("NSE occurred trying to fetch schema attributes" + 
        nse.getLocalizedMessage());
        InternalErrorEvent error = 
        InternalErrorEvent.getInternalErrorEvent();
                error.setThrowable( nse );
                LogEventDispatcher.getInstance().fireLogEvent(error);
                return true;
                }
                finally
                {
                // Both connections are freed on every exit; schemaConn stays null when failure
                // comes before it is obtained, hence the null checks.
                if ( null != connection )
                connection.free();
                if ( null != schemaConn )
                schemaConn.free();
                }
                }
        
        /**
         * The four schema-entry attributes that list a class's allowed attributes, ordinary and
         * system, must and may alike; a match in any of them counts.
         */
        static final String[] attribNames = 
        { "mustContain", "systemMustContain", "mayContain", "systemMayContain" };
        /**
         * Attributes naming linked classes whose allowed attributes also count: the auxiliary
         * classes, ordinary and system, and the superclass.
         */
        static final String[] subClasses  =
        { "auxiliaryClass", "systemAuxiliaryClass", "subClassOf"  };
        /**
         * Built once below as attribNames followed by subClasses, 4 + 3 = 7 names, so a single
         * search returns everything checkWindowsObjectClass inspects.
         */
        static String[] returnAttr;
        static
        {
        returnAttr = null;
        returnAttr = new String[attribNames.length + subClasses.length];
        System.arraycopy(attribNames, 0, returnAttr, 0, attribNames.length);
        System.arraycopy(subClasses, 0, returnAttr, attribNames.length, subClasses.length);
        } 
        
        //Keeps track of schemaBaseDN - for optimization
        static String schemaBaseDN;
        
        /**
         * Depth-first walk over a class and the classes it links to: it marks objClass visited,
         * fetches its schema entry by ldapDisplayName, returns true when any must/may list holds
         * the attribute ignoring case, and otherwise recurses into each unvisited auxiliary or
         * superclass, returning true on the first hit. The visited set ends cycles and repeats,
         * e.g. two auxiliaries sharing a superclass search it once. Any lookup failure is logged
         * and returns true, counting the attribute as allowed.
         */
        static boolean checkWindowsObjectClass
        (LDAPFactory ldapFactory,
                  LDAPConnection connection,
                  String attribute,
                  HashSet alreadyCheckedSet,
                  String objClass, 
                  String baseDN)
        {
        LDAPSearchResults result = null;
        if ( alreadyCheckedSet.contains( objClass ) )
        return false;           //Already checked this one, skip
        // Marking before the search means a class whose lookup fails is still not searched again
        // in the same walk.
        alreadyCheckedSet.add( objClass );
        try
        {
        // Find schema entry for objClass
        String filter = "(ldapDisplayName=" + objClass + ")";
        LDAPEntry entry = connection.getSingleEntry( filter, returnAttr, false );
        // The class's own lists are checked before any linked class is visited, so a direct match
        // returns without further searches.
        for (int idx = 0; idx < attribNames.length; idx++)
        {
        // Enumerate values of system/may/must contain for matching attribute
        LDAPAttribute objAttribute = entry.getAttribute( attribNames[idx] );
        if (null != objAttribute)
        {
        String[] attributeValues = objAttribute.getStringValueArray();
        for ( int i = 0; i < attributeValues.length; i++)
        if ( attributeValues[i].equalsIgnoreCase(attribute) )
{
        if (Debug.isActive() ) Debug.println("ObjectClass " + objClass +  
        " has attribute " + attribute + " defined.");
        return true;    //This ObjectClass supports the attribute
}
        }
}        
        for (int idx = 0; idx < subClasses.length; idx++)
        {
//      Recursively check subclasses
        LDAPAttribute auxClassAttr = entry.getAttribute( subClasses[idx] );
        if (auxClassAttr != null)
        {
        String[] auxClassNames = auxClassAttr.getStringValueArray();                    
        for ( int i = 0; i < auxClassNames.length; i++)
        {
        // The contains test skips the call for classes already visited; the callee would return
        // false for them at once anyway.
        if (! alreadyCheckedSet.contains( auxClassNames[i] ) &&
        checkWindowsObjectClass ( ldapFactory, connection, attribute, 
alreadyCheckedSet, auxClassNames[i], baseDN ) )
        return true;
        } 
        }
  }
        }
        catch (DataStoreException exc)
        {
        // Not expected; log it instead of throwing it up
        if (Debug.isActive() )
Debug.println("Exception occurred trying to read schema" + 
exc.getLocalizedMessage());
        InternalErrorEvent error =
        InternalErrorEvent.getInternalErrorEvent();
   error.setThrowable(exc);
   LogEventDispatcher.getInstance().fireLogEvent(error);
   // A failure deep in the walk returns true, and that true is passed up by each caller, so one
   // failed lookup ends the whole walk as allowed.
   return true;
   }
   catch (NoSuchEntryException nse)        
   {
   // No schema entry found for the object class; log it and let the
   // attribute pass
   if (Debug.isActive() )
   Debug.println("NSE occurred trying to fetch schema attributes" + 
   nse.getLocalizedMessage());
   InternalErrorEvent error = 
   InternalErrorEvent.getInternalErrorEvent();
        error.setThrowable( nse );
        LogEventDispatcher.getInstance().fireLogEvent(error);
        return true;
        }
        catch (MultipleResultsException mre)        
        {
        if (Debug.isActive() )
        Debug.println("MRE occurred trying to fetch schema attributes" + 
        mre.getLocalizedMessage());
        InternalErrorEvent error = 
        InternalErrorEvent.getInternalErrorEvent();
        error.setThrowable( mre );
            LogEventDispatcher.getInstance().fireLogEvent(error);
            return true;
            }
            //Couldn't find it.
            if (Debug.isActive() )
            Debug.println("ObjectClass" + objClass + 
            " does not allow for this attribute: " + attribute);    
            // Reached only when neither this class nor any linked class not yet visited allows the
            // attribute.
            return false;
            }
        
    //--------------------------------------------------------------------------
    /**************************************************************

    Adds a new attribute to the schema, if not yet there, and
    adds it to the extended user properties auxiliary class.
    Returns true if the schema attribute was added in this call.

    @param    LDAPFactory                 ldapFactory
    @param    LDAPConnection              connection
    @param    String                      propertyDefinitionName
    @param    EntityClass                 entityClass
    @param    String                      definitionType
    @param    String                      description

     **************************************************************/
    //--------------------------------------------------------------------------

    public static synchronized boolean extendSchema(
        LDAPFactory ldapFactory,
        LDAPConnection connection,
        String propertyDefinitionName,
        EntityClass entityClass,
        String definitionType,
        String description )
        throws DataStoreException,
               DuplicateEntryException
    {
        // Returns false without touching the schema when the object classes already allow the
        // attribute; otherwise it makes sure the attribute type exists and then appends it to the
        // auxiliary class's optional list.
        if (hasAttribute(ldapFactory, connection, 
        propertyDefinitionName, entityClass))
        {
        // The attribute is already supported by the entity's object
        // classes; return false to indicate that it was extended
        // previously (true means extended in this call).
        return false;
        }

        // A fresh schema fetch here supplies the class and attribute definitions that are read and
        // modified below.
        LDAPSchema schema = new LDAPSchema();
        connection.fetchSchema( schema );

        String extendedAuxClassName = "ctscExtendedUserPropertiesAuxClass";
        
        LDAPObjectClassSchema extensionClass = 
            schema.getObjectClass( extendedAuxClassName );
            // The auxiliary class must already exist; this method modifies it but never creates
            // it.
            if (extensionClass == null)
                throw new DataStoreException(
                    "\"" + extendedAuxClassName + "\" class not found." );
                    
            Enumeration optionalAttributes =
                extensionClass.getOptionalAttributes();
            
            boolean hasAttribute = false;
            while ( optionalAttributes.hasMoreElements())
            {
                if ( propertyDefinitionName.equalsIgnoreCase(
                    (String)optionalAttributes.nextElement())) 
                {
                    hasAttribute = true;
                    break;
                }
            }

            if (Debug.isActive()) 
                Debug.println(
                    "LDAPEntity.extendSchema: Extension class contains attribute \"" +
                        propertyDefinitionName +
                        "\": " +
                        hasAttribute );

            // The name already in the optional list is reported as DuplicateEntryException, so
            // past this point hasAttribute is always false and the class update below always runs.
            if ( hasAttribute )
                throw new DuplicateEntryException( 
                    "The " + 
                    PropertyDefinition.getNameString() + 
                    " \"" +
                    propertyDefinitionName + 
                    "\" already exists in \"" +
                    extendedAuxClassName +
                    "\"." );

	    // the schema attribute
	    LDAPAttributeSchema schemaAttribute = 
	                schema.getAttribute( propertyDefinitionName );
	    boolean schemaAttribueWasAdded = false;
            // An existing attribute type of that name is reused, e.g. one kept by removeFromSchema
            // called with removeFromSchema false; only a newly created type makes the return value
            // true.
            if ( schemaAttribute == null )
            {
                // create the new attribute
                if (Debug.isActive()) 
                    Debug.println(
                        "LDAPEntity.extendSchema: Adding schema attribute." );
    
            if (description == null)
                description = "Extended attribute";
                
            // The OID is a fixed prefix followed by the next number from the factory's OID
            // sequence, e.g. a next value of 42 is appended as 42; each call reaching here uses up
            // one number. The type uses case-ignore string syntax and, with the false flag, allows
            // multiple values.
            schemaAttribute = 
                new LDAPAttributeSchema(
                    propertyDefinitionName,
                    "1.3.6.1.4.1.8241.5." +
                        String.valueOf(
                            ldapFactory.getOIDSequence().getNext()),
                    description, LDAPAttributeSchema.cis, false );
                
            // The attribute type is added before the class update because the class may only list
            // attribute types the schema already defines.
            connection.addSchemaElement( schemaAttribute );

    	    schemaAttribueWasAdded = true;
            }

            if ( !hasAttribute )
            {
                if (Debug.isActive()) 
                     Debug.println(
                         "LDAPEntity.extendSchema: Adding attribute \"" +
                             propertyDefinitionName +
                             "\" to \"" +
                             extendedAuxClassName +
                             "\"" );
            // The rebuilt class keeps the old name, OID, superiors, description, required list,
            // type and aliases and differs only by the added optional name; modifySchemaElement
            // swaps the old definition for the new one.
            String[] optAttrs =
            enumerationToStringArray(
                   extensionClass.getOptionalAttributes(),
                   propertyDefinitionName );
                   String[] reqAttrs =
                   enumerationToStringArray(
                   extensionClass.getRequiredAttributes() );
                   
                // create the new object class
                LDAPObjectClassSchema newExtensionClass =
                    new LDAPObjectClassSchema(
                    extensionClass.getName(),
                    extensionClass.getID(),
                    extensionClass.getSuperiors(),
                    extensionClass.getDescription(),
                    reqAttrs,
                    optAttrs,
                    extensionClass.getType(),
                    extensionClass.getAliases());

                connection.modifySchemaElement( 
                    extensionClass,
                    newExtensionClass );

            }

	    return schemaAttribueWasAdded;
    }

    //--------------------------------------------------------------------------
    /**************************************************************

    Removes an attribute from the extended user properties auxiliary
    class and, if requested, from the schema.

    @param    LDAPFactory                 ldapFactory
    @param    LDAPConnection              connection
    @param    String                      propertyDefinitionName
    @param    EntityClass                 entityClass
    @param    boolean                     removeFromSchema

     **************************************************************/
    //--------------------------------------------------------------------------

    public static synchronized void removeFromSchema(
        LDAPFactory ldapFactory,
        LDAPConnection connection,
        String propertyDefinitionName,
        EntityClass entityClass,
        boolean removeFromSchema )
        throws DataStoreException,
               NoSuchEntryException
    {
        String extendedAuxClassName = "ctscExtendedUserPropertiesAuxClass";
        
        LDAPSchema schema = new LDAPSchema();
        connection.fetchSchema( schema );
        LDAPObjectClassSchema extensionClass =
            schema.getObjectClass( extendedAuxClassName );
            
        // A missing auxiliary class returns quietly, while a class that lacks the name throws
        // NoSuchEntryException below.
        if (extensionClass == null) return; // nothing to remove from
            
        Enumeration optionalAttributes =
            extensionClass.getOptionalAttributes();
        boolean hasAttribute = false;
        while ( optionalAttributes.hasMoreElements())
        {
            if ( propertyDefinitionName.equalsIgnoreCase((String)optionalAttributes.nextElement())) 
            {
                hasAttribute = true;
                break;
            }
        }
        
        if (Debug.isActive()) 
            Debug.println(
            "LDAPEntity.removeFromSchema: Extension class contains attribute \"" +
                propertyDefinitionName +
                "\": " +
                hasAttribute );
                
            if ( !hasAttribute )
                throw new NoSuchEntryException(
                    "The attribute \"" +
                        propertyDefinitionName +
                        "\" was not attached to \"ctscExtendedUserPropertiesAuxClass\"" );

                if ( Debug.isActive()) 
                    Debug.println(
                        "LDAPEntity.removeFromSchema: Removing attribute \"" +
                            propertyDefinitionName +
                            "\" from \"" +
                            extendedAuxClassName +
                            "\"" );

            // The optional list is filtered ignoring case, so every spelling of the name is
            // dropped from the rebuilt class.
            String[] optAttrs =
            enumerationToStringArrayMinusElement(
                   extensionClass.getOptionalAttributes(),
                   propertyDefinitionName );
                   
                   String[] reqAttrs =
                   enumerationToStringArray(
                   extensionClass.getRequiredAttributes() );
                   
                   LDAPObjectClassSchema newExtensionClass =
                   new LDAPObjectClassSchema(
                   extensionClass.getName(),
                   extensionClass.getID(),
                   extensionClass.getSuperiors(),
                   extensionClass.getDescription(),
                   reqAttrs,
                   optAttrs,
                   extensionClass.getType(),
                   extensionClass.getAliases());

                connection.modifySchemaElement(
                    extensionClass,
                    newExtensionClass );
                   
                // The class is updated first so the attribute type is no longer listed by it when
                // the type itself is removed; with removeFromSchema false the type stays and a
                // later extendSchema reuses it.
                if ( removeFromSchema )
                {
                    if (Debug.isActive()) 
                        Debug.println(
                            "LDAPEntity.removeFromSchema: Removing attribute \"" +
                                propertyDefinitionName +
                                "\" from schema" );
                    // schema is the copy fetched at the start, so the attribute type is looked up
                    // as it stood before the class change.
                    LDAPAttributeSchema schemaAttribute =
                        schema.getAttribute( propertyDefinitionName );
                    connection.removeSchemaElement( schemaAttribute );
                }
            }


    //--------------------------------------------------------------------------
    /**************************************************************
        Utility to take string array from an enumeration
     **************************************************************/
    //--------------------------------------------------------------------------

    public static String[] enumerationToStringArray(Enumeration enumeration)
    {
        // Delegates with no added value, giving a plain copy of the enumeration's elements in
        // order.
        return enumerationToStringArray( enumeration, null );
    }
    
    //--------------------------------------------------------------------------
    /**************************************************************
        Utility to take string array from an enumeration
     **************************************************************/
    //--------------------------------------------------------------------------

    public static String[] enumerationToStringArray(
        Enumeration enumeration,
        String addedValue )
    {
        // Elements are turned into Strings only by toArray into a String[], so a non-String
        // element fails with ArrayStoreException; addedValue goes last with no duplicate check,
        // e.g. a, b plus c gives a, b, c, and null adds nothing.
        List list = new LinkedList();
        while ( enumeration.hasMoreElements() )
            list.add(enumeration.nextElement());        
        if ( addedValue != null ) list.add(addedValue);
        return (String[])list.toArray( new String[list.size()]);
    }
    
    
    //--------------------------------------------------------------------------
    /**************************************************************
        Utility to take string array from an enumeration, minus
        one value
     **************************************************************/
    //--------------------------------------------------------------------------

    public static String[] enumerationToStringArrayMinusElement(
        Enumeration enumeration,
        String removeValue )
    {
        // Every element equal to removeValue ignoring case is dropped, not only the first, e.g. a,
        // B, b minus b gives a; removeValue must be non-null since equalsIgnoreCase is called on
        // it.
        List list = new LinkedList();
        while ( enumeration.hasMoreElements() ) {
            String string = (String)enumeration.nextElement();            
            if (!removeValue.equalsIgnoreCase(string))
            list.add(string);
        }        
        return (String[])list.toArray( new String[list.size()]);
    }
    
    

}
