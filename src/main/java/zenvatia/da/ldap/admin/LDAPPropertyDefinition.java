package zenvatia.da.ldap.admin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.admin.util.LDAPSchemaHelper;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 * An LDAPPropertyDefinition is a data value for a LDAP-based DA which contains
 * attribute definition data.
 */
public class LDAPPropertyDefinition extends PropertyDefinition {
    /**
     * This variable is the keyword used to indicate if the property is read
     * only vs read/write.  This is used in conjunction with the "ctscPropertyKeywords"
     * attribute.
     */
    private static final String READ_ONLY_KEYWORD = "ReadOnly";

    /**
     * This variable is the keyword used to indicate if the property is helpdesk
     * accessible.  This is used in conjunction with the "ctscPropertyKeywords"
     * attribute.
     */
    private static final String HELP_DESK_KEYWORD = "HelpDeskAccessible";

    /**
     * This variable is the keyword used to indicate if the property is single
     * valued vs multi-valued.  This is used in conjunction with the
     * "ctscPropertyKeywords" attribute.
     */
    private static final String MULTI_VALUED_KEYWORD = "MultiValued";

    /**
     * This variable is used to indicate that the property is exportable.
     * This is used in conjunction with the "ctscPropertyKeywords" attribute
     * on the Property Definition.
     */
    private static final String EXPORTABLE_KEYWORD = "Exportable";

    /**
     * This variable is used to indicate that the property is external.
     * This is used in conjunction with the "ctscPropertyKeywords" attribute
     * on the Property Definition.
     */
    private static final String EXTERNAL_KEYWORD = "External";

    /**
     * This variable is used to indicate that the attribute defined by
     * this Property Definition was added to the schema.
     * This is used in conjunction with the ctscPropertyKeywords
     * attribute of the Property Definition.
     */
    private static final String ATTRIBUTE_ADDED_KEYWORD = "AttributeAdded";

    /**
     * This variable is used to describe the object class of the
     * LDAPPropertyDefinition.  These are used as the values for the "objectclass"
     * array.
     */
    private String[] objectClass = null;

    /**
     * This variable references the LDAPFactory that created this
     * LDAPPropertyDefinition.
     */
    protected LDAPFactory ldapFactory = null;

    /**
     * Flag indicating whether native data type value has been set from the
     * corresponding schema attribute or not.
     */
    private boolean isNativeDataTypeSet = false;

    /**
     * An LDAPPropertyDefinition constructor.  This method sets up the object class
     * information for the LDAPPropertyDefinition.
     *
     * @param  ldapFactory  an LDAPFactory instance which is creating this object
     * @param  isNew  a <i>true</i> value indicates that this PropertyDefinition is
     * newly created, a <i>false</i> value indicates that it was read from the store
     */
    protected LDAPPropertyDefinition(LDAPFactory ldapFactory, boolean isNew) {
        // Kept for persistToStore, which needs a connection and the user configuration, and for
        // getNativeDataType, which reads the schema lazily.
        this.ldapFactory = ldapFactory;
        this.isNew = isNew;
        // In the case of dynamic schema implementation, we may have the
        // auxiliary class factoring to be applied.
        if (ldapFactory.useDynamicAuxClasses()) {
            // With dynamic auxiliary classes the array gets a fourth slot for the auxiliary class.
            // Slots 0 to 2 are filled below for both sizes, so the structural classes always come
            // first.
            objectClass = new String[4];
            objectClass[3] = "ctscManagedObjectAuxClass";
        } else {
            objectClass = new String[3];
        }
        objectClass[0] = "top";
        objectClass[1] = "dlm1ManagedElement";
        objectClass[2] = "ctscPropertyDefinition";
    }

    /**
     * An LDAPPropertyDefinition constructor.
     *
     * @exception  DataStoreException  when getting the administrative group's
     * UniqueIdentifier fails
     * @see  zenvatia.da.admin.AdministrativeGroup#getUniqueIdentifier
     */
    public LDAPPropertyDefinition(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup,
                                  EntityClass entityClass, String name, UniqueIdentifier uid)
                                  throws DataStoreException {
        this(ldapFactory, true);
        this.uid = uid;
        this.administrativeGroup = administrativeGroup;
        // Set the UniqueIdentifier of the administrative group.
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        // The name is set as an initial value, so it does not count as changed. persistToStore
        // refuses to write a name that has changed.
        this.name.setInitialValue(name);
        this.entityClass = entityClass;
        // Initalize to be the same 'public' state as the administrative group
        // that this object belongs to.
        publicState = !administrativeGroup.isDefaultPrivate();
    }

    /**
     * Method to set the native data type, if not set already.
     *
     * @param  ldapFactory  a valid LDAPFactory object
     * @param  name  name identifying the schema attribute to search for.
     */
    private void queryAndSetNativeDataType(LDAPFactory ldapFactory, String name) {
      // The result is cached once the flag is set. The flag is only set for eDirectory or after a
      // failure, so other store types look up the data store type again on every call.
      if (isNativeDataTypeSet == true) {
        return;
      }
      try {
        String dataStoreType = ldapFactory.getUserConnection().getDataStoreType();
        if ((dataStoreType != null) &&
            (dataStoreType.equalsIgnoreCase("edirectory"))) {
          nativeDataType = LDAPSchemaHelper.getNativeDataType(ldapFactory,name);
          isNativeDataTypeSet = true;
        }
      } catch(DataStoreException dse) {
        // The native data type could not be read, so it is left unknown.
        nativeDataType = LDAPSchemaHelper.UNDEFINED_TYPE;
        isNativeDataTypeSet = true;
      }
    }

    /**
     * An LDAPPropertyDefinition constructor.
     *
     * @exception  InvalidDataException  when the EntityClass does not exist
     * with the given name
     */
    public LDAPPropertyDefinition(LDAPFactory ldapFactory, LDAPConnection connection, LDAPEntry entry)
                                  throws DataStoreException {
        this(ldapFactory, false);
        String dn = entry.getDN();
        // The same identifier type code, PROPERTY_DEFINITION, is used when firing update events for
        // property definitions in transferAdministrativeGroupOwnership.
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION, dn);
        administrativeGroupUID = ldapFactory.createUniqueIdentifier(UniqueIdentifier.ADMINISTRATIVE_GROUP, LDAPStore.getAttributeValue(entry, "ctscOwner"));
        if (Debug.isActive()) {
            Debug.println("LDAPPropertyDefinition: PropertyDefinition (DN=\"" + dn + "\") AdministrativeGroupID: " + administrativeGroupUID.toString());
        }
        name.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscPropertyName"));
        description.setInitialValue(LDAPStore.getAttributeValue(entry, "dlmDescription"));
        definitionType.setInitialValue(LDAPStore.getAttributeValue(entry, "ctscPropertyType"));
        String entityClassName = LDAPStore.getAttributeValue(entry, "ctscObjectClass");
        LDAPStore.getAttributeValue(entry, "ctscLdapAttributeName");

        // Map from a string onto an entity class object reference.
        try {
            // An unknown class name in the store is reported as bad data rather than as a type
            // error.
            entityClass = EntityClass.getEntityClass(entityClassName);
        } catch (InvalidTypeException e) {
            throw new InvalidDataException("The EntityClass named \"" + entityClassName + "\" does not exist.");
        }
        LDAPAttribute keywords = entry.getAttribute("ctscPropertyKeywords");
        // Each flag is true only when its keyword is present. These are the same keywords
        // persistToStore writes from the flags.
        readOnly = LDAPStore.attributeContainsValue(keywords, READ_ONLY_KEYWORD);
        helpDeskAccessible = LDAPStore.attributeContainsValue(keywords, HELP_DESK_KEYWORD);
        exportable = LDAPStore.attributeContainsValue(keywords, EXPORTABLE_KEYWORD);
        // Single valued is the default; it is stored as the absence of the MultiValued keyword.
        isSingleValued = !LDAPStore.attributeContainsValue(keywords, MULTI_VALUED_KEYWORD);
        external = LDAPStore.attributeContainsValue(keywords, EXTERNAL_KEYWORD);

        // The provider name is only read for external definitions. For other definitions it keeps
        // whatever value the base class gives it.
        if (external) {
            providerName = LDAPStore.getAttributeValue(entry, "ctscProviderName");
        }
        publicState = LDAPOwnableObject.getPublicState(connection, entry);
    }

    /**
     * This class reads from the provider to find out the native datatype of
     * this PropertyDefinition.
     *
     * @return  Integer value of native datatype.
     */
    public int getNativeDataType() {
      // The lookup is keyed by the definition's name, which is also written as the LDAP attribute
      // name when the entry is created.
      queryAndSetNativeDataType(this.ldapFactory,(String)this.name.getValue());
      return nativeDataType;
    }

    /**
     * This method transfers the ownership of all property definitions owned
     * by the source administrative group to the destination administrative group.
     *
     * @param  ldapFactory  a valid LDAPFactory object
     * @param  srcGroup the administrative group currently owning the property definitions
     * @param  destGroup the administrative group that becomes the new owner
     * @param  serverCacheFlush Boolean value indicating whether or not
     * the server cache will be flushed after this operation
     * @exception  DataStoreException  when getting the administrative group's
     * UniqueIdentifier fails
     * @see  zenvatia.da.admin.AdministrativeGroup#getUniqueIdentifier
     */
    static void transferAdministrativeGroupOwnership(LDAPFactory ldapFactory,
                                    LDAPAdministrativeGroup srcGroup,
                                    LDAPAdministrativeGroup destGroup,
                                    boolean serverCacheFlush) throws
                                    DataStoreException {
      LDAPUniqueIdentifier  srcId = (LDAPUniqueIdentifier) srcGroup.getUniqueIdentifier();
      // Two connections are used: one holds the open search results while the other carries the
      // modifications made during the iteration.
      LDAPConnection  updConn = ldapFactory.getApplicationDataConnection(); 
      LDAPConnection  srcConn = ldapFactory.getApplicationDataConnection(); 
      LDAPSearchResults results = null;
      try {
           String filter = "(&(objectclass=ctscPropertyDefinition)(ctscOwner=" +
                           LDAPStore.escapeSearchString(srcId.getDN()) + "))";

           LDAPSearchConstraints  constraints = new LDAPSearchConstraints();
           // In this LDAP SDK a limit of 0 means no limit, so every matching definition is moved
           // however long it takes. A batch size of 1 hands back entries one at a time.
           constraints.setBatchSize(1);
           constraints.setTimeLimit(0);
           constraints.setMaxResults(0);

           results = srcConn.search(filter, null, false, constraints);
           LDAPEntry  entry;
           LDAPUniqueIdentifier  destId = (LDAPUniqueIdentifier) destGroup.getUniqueIdentifier();

           // One modification set is built once and applied to every entry; each definition gets
           // the same new owner DN.
           LDAPModificationSet  mod = new LDAPModificationSet();
           mod.add (LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", destId.getDN()));

           String dn;
           while (results.hasNext()) {
              entry = results.next();
              dn = entry.getDN();
              updConn.modify(dn, mod);
              // When the server cache will be flushed anyway, per-entry update events are skipped.
              if (!serverCacheFlush) {
                  UniqueIdentifier uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.PROPERTY_DEFINITION, dn);
                  DataUpdateEvent.getUpdateEvent(uid).fire();
              }
          }
      } catch (NoSuchEntryException nse) {
           // No matching definitions is not an error. Entries already modified before such an
           // exception stay moved.
           return;
      } finally {
           if (null != srcConn) {
               srcConn.free();
           }
           if (null != updConn){
               updConn.free();
           }
           if (null != results) {
               results.abandon();
           }
      }
    }
      
    /**
     * This method populates the specified persistent store with the
     * LDAPPropertyDefinition data.
     *
     * @exception  DataStoreException  when a store method fails or when the
     * AdministrativeGroup to which this PropertyDefinition belongs cannot be determined
     * @exception  DuplicateEntryException  when the property definition
     * already exists in the store
     */
    public synchronized void persistToStore() throws DataStoreException, DuplicateEntryException {
        // Both DNs are read before validation. The identifiers must therefore be LDAP identifiers
        // even when the data is incomplete.
        String dn = ((LDAPUniqueIdentifier)uid).getDN();
        String adminGroupDN = ((LDAPUniqueIdentifier)administrativeGroupUID).getDN();

        //
        // Validate the required properties.
        //
        if (!(name.isSet() && (null != entityClass) && definitionType.isSet())) {
            // Validation runs before a connection is taken, so nothing needs to be freed on these
            // early failures.
            throw new IncompleteDataException("Name, EntityClass, and definition type are all required fields.");
        }

        //It is possible that the name was set by using the
        //super's setInitialValues call, so we have to validate
        //it before it gets sent off to the server.
        // Name cannot be changed for the entity.
        if (name.hasChanged()) {
            throw new OperationNotSupportedException("The PropertyDefinition name cannot be changed.");
        }

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        LDAPEntry entry = null;
        try {
            // The read only tests whether the entry exists. For an update, the entry read here is
            // used later to decide which attributes to delete.
            entry = connection.read(dn);
            // We are adding a new property definition but that DN
            // already exists.
            if (isNew) {
                // This throw comes before the try block whose finally frees the connection, so it
                // has to be freed here.
                connection.free();
                throw new DuplicateEntryException(getNameString() + " DN=\"" + dn + "\" already exists.");
            }
        } catch (NoSuchEntryException e) {
            if (isNew) {
                // We need to create the entry anyway.
            } else {
                // We need to update this entry, but it doesn't exist.
                connection.free();
                throw new DataStoreException("Attempting to update " + getNameString() + " DN=\"" + dn + "\" but it does not exist.");
            }
        }

        // This variable is used to store all keywords for this
        // property definition. These are stored in a single attribute,
        // ctscPropertyKeywords, in the LDAP directory.
        LDAPAttribute keywords = new LDAPAttribute("ctscPropertyKeywords");

        // Set readOnly state
        if (readOnly) {
            keywords.addValue(READ_ONLY_KEYWORD);
        }

        // Set exportable state
        if (exportable) {
            keywords.addValue(EXPORTABLE_KEYWORD);
        }

        // Set helpDeskAccessible
        if (helpDeskAccessible) {
            keywords.addValue(HELP_DESK_KEYWORD);
        }

        // Set isSingleValued
        if (!isSingleValued) {
            keywords.addValue(MULTI_VALUED_KEYWORD);
        }

        // Set external
        if (external) {
            keywords.addValue(EXTERNAL_KEYWORD);
        }

        // Validate External Info
        validateExternalInfo();

        try {
            if (isNew) {
                if (!external) {
                    // Verify that the attribute exists before adding it.
                    boolean attributeExists = false;
                    try {
                        attributeExists = LDAPEntity.hasAttribute(ldapFactory, connection, name.getStringValue(), entityClass);
                    } catch (OperationNotSupportedException onse) {
                        // If the check is unsupported or fails, the attribute is assumed to exist.
                        // Only a definite negative answer blocks creation.
                        attributeExists = true;
                    } catch (DataStoreException dse) {
                        // The attribute could not be checked; try to add it anyways.
                        attributeExists = true;
                    }

                    // Throw an exception if it does not exist.
                    if (!attributeExists) {
                        throw new OperationNotSupportedException("PropertyDefinitions can only be " + "created on existing LDAP attributes.");
                    }
                }
                // Prohibit property with the same name of the core attributes to be created
                // under any administrative group.
                String newAttribName = name.getStringValue();

                LDAPEntityConfigurationData userConfigData = ldapFactory.getUserConfigData();
                if (newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("name")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("firstname")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("lastname")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("password")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("email")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("certdn")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("lockedout")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("passwordexpirationstatus")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("passwordexpirationstate")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("passwordcreationdate")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("passwordexpirationdate")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("accountstartdate")) || 
                    newAttribName.equalsIgnoreCase(userConfigData.mapRequiredAttribute("accountenddate"))) {
                    throw new DuplicateEntryException("Cannot create attributes with reserved name.");
                }

                // Create a new PropertyDefinition.
                // construct the attribute set to contain only necessary attributes.
                LDAPAttributeSet attrset = new LDAPAttributeSet();
                //---------------------------------
                // Object class is a required attribute at add time
                //---------------------------------
                attrset.add(new LDAPAttribute("objectclass", objectClass));

                //---------------------------------
                // Special attributes
                //---------------------------------
                // CTSC attributes
                // Owner
                attrset.add(new LDAPAttribute("ctscOwner", adminGroupDN));

                //---------------------------------
                // ctsc Property Definition Object Class
                //---------------------------------
                attrset.add(new LDAPAttribute("ctscPropertyName", name.getStringValue()));

                // Required and must be set.
                attrset.add(new LDAPAttribute("ctscPropertyType", definitionType.getStringValue()));
                // Attribute is a required attribute so we must have an EntityClass set.
                attrset.add(new LDAPAttribute("ctscObjectClass", EntityClass.getEntityClassName(entityClass)));

                // Optional description
                if (description.isSet()) {
                    attrset.add(new LDAPAttribute("dlmDescription", description.getStringValue()));
                }

                // Set the external attributes
                if (external) {
                    attrset.add(new LDAPAttribute("ctscProviderName", providerName));
                }

                 attrset.add(new LDAPAttribute("ctscLdapAttributeName", name.getStringValue()));

                //---------------------------------
                // eDirectory compatability attributes
                //---------------------------------

                // The cn is taken from this entry's DN.
                try {
                    // The cn must already be part of the DN chosen for this definition. If it is
                    // missing, the add fails before anything is written.
                    attrset.add(new LDAPAttribute("cn", LDAPStore.getDNAttributeValue(dn, "cn")));
                } catch (NoSuchEntryException e) {
                    throw new DataStoreException(e.getLocalizedMessage());
                }

                // Add the keywords that we have previously set.
                if (keywords.size() > 0) {
                    attrset.add(keywords);
                }

                LDAPOwnableObject.add(attrset, publicState);
                entry = new LDAPEntry(dn, attrset);
                connection.add(entry);

            } else {
                // Must have a definition type.  Set it once at creation time.
                if (definitionType.hasChanged()) {
                    // Only the definition type is checked here; the entity class is simply
                    // rewritten from the current value on every update.
                    throw new OperationNotSupportedException("The " + getNameString() + " definition type or entity class cannot be changed.");
                }
                // Perform all changes in one go by constructing a set of all mods.
                LDAPModificationSet modList = new LDAPModificationSet();

                if (ldapFactory.useDynamicAuxClasses()) {
                    // Existing entries pick up the auxiliary class on their next update.
                    modList.add(LDAPModification.REPLACE, new LDAPAttribute("objectclass", objectClass));
                }

                //---------------------------------
                // CTSC attributes
                //---------------------------------
                // Owner
                modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscOwner", adminGroupDN));

                //---------------------------------
                // ctsc Property Definition Object Class
                //---------------------------------
                modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPropertyName", name.getStringValue()));
                // Required.
                modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscPropertyType", definitionType.getStringValue()));
                modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscObjectClass", EntityClass.getEntityClassName(entityClass)));
                // Add the external attributes, if necessary.
                if (external) {
                    modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscProviderName", providerName));
                }

                //---------------------------------
                // Dlm Properties Object Class
                //---------------------------------
                LDAPStore.updateAttribute(entry, modList, new LDAPAttribute("dlmDescription"), description);

                modList.add(LDAPModification.REPLACE, new LDAPAttribute("ctscLdapAttributeName", name.getStringValue()));
                // Handle the keywords attribute specially.
                if (keywords.size() > 0) {
                    // If no keywords are set, the attribute is deleted, but only when the stored
                    // entry has it. Deleting an attribute that is absent makes the whole LDAP
                    // modify fail.
                    modList.add(LDAPModification.REPLACE, keywords);
                } else {
                      if (entry.getAttribute("ctscPropertyKeywords")!= null) {
                          modList.add(LDAPModification.DELETE, keywords);
                      }
                  }

                // The entry is non-null here because a missing entry on update has already thrown.
                LDAPOwnableObject.update(entry, modList, publicState);

                // Update the entry with all of the modifications in one step.
                connection.modify(dn, modList);

            }

        } finally {
            connection.free();
        }
    }

    /**
     * remove this property definition from any resource group that may be
     * publishing it.
     * @param connection valid connection to the directory server
     * @param propDN the DN of the property definition to remove from the use
     *          lists
     */
     private void removePropFromApps(LDAPConnection connection,String propDN)
     throws DataStoreException {

        LDAPSearchResults results = null;
        String filter = "(&(objectclass=ctscResourceGroup)" + 
                        "(ctscPublishedPropertyDefList=" + 
                        LDAPStore.escapeSearchString(propDN) + "))";

        // The group DNs are collected first and the search is abandoned before any modification.
        // The same connection is therefore not changing entries while it is still returning
        // results.
        List   modentries = new LinkedList();
        // loop through all resource groups that contain this property definition and create
        // your list of resource group dns.

        try{
            results = connection.search(filter, null, true);
            while(results.hasNext()) {
                LDAPEntry entry = results.next();
                modentries.add(entry.getDN());
             }
            }catch (NoSuchEntryException e) {
                  // this is fine. it just means that the no resource group
                  // publish this property definition
                 }finally {
                if (null != results) {
                  results.abandon();
               }
            }

              LDAPModificationSet mods = new LDAPModificationSet();
              // A DELETE with a value removes only this DN from each group's list. The group's
              // other published definitions are kept.
              mods.add(LDAPModification.DELETE, new LDAPAttribute("ctscPublishedPropertyDefList", propDN));
              for (Iterator entryI = modentries.iterator(); entryI.hasNext();) {
               // If one modification fails, the exception propagates and the remaining groups keep
               // the reference.
               connection.modify((String)entryI.next(), mods);
              }
     }

    /**
     * This method removes the LDAPPropertyDefinition from the persistent store.
     *
     * @exception  DataStoreException  when a store method fails
     */
    public void removeFromStore() throws DataStoreException {
        String dn = ((LDAPUniqueIdentifier)uid).getDN();

        LDAPConnection connection = ldapFactory.getApplicationDataConnection();
        try {
            LDAPEntry entry = null;
            try {
                entry = connection.read(dn);
            } catch (NoSuchEntryException e) {
                // A definition that is already gone is reported as a store error rather than as a
                // missing entry.
                throw new DataStoreException(e.getLocalizedMessage());
            }

            // Check to see if the attribute was added manually through
            // the DA Property Definition interface.
            String propertyDefinitionName = LDAPStore.getAttributeValue(entry, "ctscPropertyName");
            LDAPStore.getAttributeValue(entry, "ctscPropertyKeywords");
            // The attribute is only dropped from the schema when this definition added it, which
            // the AttributeAdded keyword records.
            boolean removeFromSchema = connection.attributeContainsValue(dn, new LDAPAttribute("ctscPropertyKeywords", ATTRIBUTE_ADDED_KEYWORD));

            // Try to remove the attribute from the schema.
            try {
                // Order matters: schema first, then references from resource groups, then the
                // entry itself. This way no group lists a DN that no longer exists.
                LDAPEntity.removeFromSchema(ldapFactory, connection, propertyDefinitionName, entityClass, removeFromSchema);
            } catch (NoSuchEntryException e) {
                // This means the attribute is not in the schema, simply continue.
            } catch (OperationNotSupportedException e) {
                // This means the attribute is not in the schema, simply continue.
            }

            removePropFromApps(connection,dn);

            // Remove the DN, which removes both the LDAP object and its
            // corresponding UniqueIdentifier from the persistent store.
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);

        } finally {
            connection.free();
        }
    }

    /**
     * This method creates a string representation of the LDAPPropertyDefinition
     * with all of the variables displayed.  This is an expensive operation and
     * should not be embedded in any method called within an execution loop.
     *
     * @return  a string representation of the object
     */
    public String toString() {
        String string = getNameString() + ":";
        // The group's UID is printed when the group object itself has not been set, as for
        // definitions read from the store.
        if (administrativeGroup == null) {
            string += "AdministrativeGroupID=[" + administrativeGroupUID + "]";
        } else {
            string += AdministrativeGroup.getNameString() + "=[" + administrativeGroup + "]";
        }
        // The External and MultiValued flags and the provider name are not shown.
        string += " Name=[" + name.getStringValue() + "]" + " Entity Class Name=[" + EntityClass.getEntityClassName(entityClass) + "]" + " Description=[" + (description.isSet() ? description.getStringValue() : "null") + "]" + " Type=[" + (definitionType.isSet() ? definitionType.getStringValue() : "null") + "]" + " Public=[" + publicState + "]" + " ReadOnly=[" + readOnly + "]" + " HelpDeskAccessible=[" + helpDeskAccessible + "]" + " Exportable=[" + exportable + "]";

        return string;
    }
}
