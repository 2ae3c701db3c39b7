package zenvatia.da.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.factory.PropertyDefinitionFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

/**
 * A property definition describes a property that entities of a
 * given entity class may expose: its name, data type and flags
 * such as read-only, exportable, required and multi-valued.
 *
 */
public abstract class PropertyDefinition extends OwnableObject { 


    /**
     * This text is the message of the NoSuchEntryException thrown when the caller may not view a
     * definition, so a hidden definition reports the same way as a missing one.
     */
    private static final String VIEW_PERMISSION_DENIED = 
        "No entry for property definition";

    private static final String CREATE_PERMISSION_DENIED = 
	"Insufficient permission to create property definition";

    private static final String MODIFY_PERMISSION_DENIED = 
	"Insufficient permission to modify property definition";

    private static final String DELETE_PERMISSION_DENIED =
	"Insufficient permission to delete property definition";

    protected int nativeDataType = 0;

    public int getNativeDataType() {
        return nativeDataType;
    }
    
    public void setNativeDataType(int nativeDataType) {
        this.nativeDataType = nativeDataType;
    }


    public PropertyDefinition() {
    }



    private static final String NAME_STRING = "Property Definition";

    /**
     *	Use this in exception messages
     */
    public static String getNameString() {
	return NAME_STRING;
    }

    /**
    ** Get the factory for this class.
    ** @return an factory object for the class
    */
    private static PropertyDefinitionFactory getFactory() {
        // The factory is fetched from the AdminDA singleton on every call; nothing is cached in
        // this class.
        return AdminDA.getInstance().getPropertyDefinitionFactory();
    }

    /**
     *	Use to create a property definition.
     *
     *
     */
    public static PropertyDefinition create(
	AdministrativeGroup adminGroup,
	EntityClass entityClass,
	String name,
	ClientUser clientUser)
        throws DataStoreException, PermissionDeniedException, DuplicateEntryException {


	// The permission check comes before the factory call, so a denied caller causes nothing to be
	// created in the store.
	if (canCreate(clientUser, adminGroup)) {
	    PropertyDefinition propertyDefinition = 
		getFactory().createPropertyDefinition(adminGroup, entityClass, name);
	    // The creating user is attached before the object is returned, so later setters check
	    // canModify against that user.
	    propertyDefinition.setClientUser(clientUser);
	    return propertyDefinition;
	} else {
	    throw new PermissionDeniedException(CREATE_PERMISSION_DENIED);
	}

    }


    /**
     *	Use this method to get a reference to a unique property definition based on the name.
     *
     */
    public static PropertyDefinition getByName(
	    EntityClass entityClass, 
	    String name, 
	    ClientUser clientUser)
	    throws DataStoreException, NoSuchEntryException {

	// A NoSuchEntryException from the factory passes straight through, and an entry the user may
	// not view raises the same exception, so callers cannot tell missing from hidden.
	PropertyDefinition definition = 
	    getFactory().getPropertyDefinitionByName(entityClass, name);
	definition.setClientUser(clientUser);
	if (canView(definition, clientUser)) {
	    return definition;
	} else {
	    throw new NoSuchEntryException(VIEW_PERMISSION_DENIED);
	}
    }
        

    /**
     *	Use this method to get a reference to a unique property definition
     *	using the unique identifier (uid).
     *
     */
    public static PropertyDefinition getByUniqueIdentifier(
	    UniqueIdentifier id,
	    ClientUser clientUser)
	    throws DataStoreException, NoSuchEntryException {
	PropertyDefinition definition =
	    getFactory().getPropertyDefinitionByUniqueIdentifier(id);
        definition.setClientUser(clientUser);
	if (canView(definition, clientUser)) {
	    return definition;
	} else {
	    throw new NoSuchEntryException(VIEW_PERMISSION_DENIED);
	}

	}

    /**
     *	Get a list of all property definitions defined for an administrative group.
     *	
     *	
     *	@param adminGroup the administrative group for which the properties are to be gotten.
     *	@return  a list of property definitions.
     *	@exception NoSuchEntryException if none are found
     *
     */
    public static List getForAdministrativeGroup(
	    AdministrativeGroup adminGroup,
	    ClientUser clientUser)  
	throws DataStoreException, NoSuchEntryException {
	// No canView screening happens here; the list is whatever the factory returns for this user.
	return getFactory().getPropertyDefinitionsForAdministrativeGroup(adminGroup, clientUser);
    }
    

    /**
     *	Get a list of all property definitions defined for a particular entity
     *	class.
     *	
     *	
     *	@param entityClass the entity class for which the properties are to be gotten.
     *	@return  a list of property definitions for the entityClass
     *	@exception NoSuchEntryException if none are found
     *	@exception DataStoreException on error.
     *	
     */
    public static List getForEntity(
	    EntityClass entityClass,
	    ClientUser clientUser)
	throws DataStoreException, NoSuchEntryException {

	// Super help desk users get the full list, fetched as SYSTEM_USER, screened here by canView.
	// This lets in definitions they see only through the help-desk flag. A user with no
	// administrative user takes the plain factory path.
	if (clientUser.getAdministrativeUser() != null &&
	    clientUser.getAdministrativeUser().isSuperHelpDesk()) {
	    List allProps = 
		getFactory().getPropertyDefinitionsForEntity(entityClass, ClientUser.SYSTEM_USER);
	    // The result is a new list holding only the kept entries; the source list goes to
	    // DisposeUtils once screening is done.
	    ArrayList screenedProps = new ArrayList();
	    Iterator li = allProps.iterator();
	    while (li.hasNext()) {
		PropertyDefinition def = (PropertyDefinition)li.next();
		if (canView(def, clientUser)) {
		    // Only kept definitions are rebound to the caller; dropped ones are not returned.
		    def.setClientUser(clientUser);
		    screenedProps.add(def);
		}
	    } 
	    DisposeUtils.disposeObject(allProps);
	    return screenedProps;
	} else {
	    return getFactory().getPropertyDefinitionsForEntity(entityClass, clientUser);
	}

	}





    /**
     *	Get a list of all exportable property definitions defined for a particular entity class.
     *	
     *	
     *	@param entityClass the entity class for which the properties are to be gotten.
     *	@return  a list of exportable property definitions for the entityClass
     *	@exception NoSuchEntryException if none are found
     *	@exception DataStoreException on error.
     *	
     */
    public static List getExportableForEntity(
	    EntityClass entityClass,
	    ClientUser clientUser)
	throws DataStoreException, NoSuchEntryException {


	// This uses the same screening as getForEntity, limited to exportable definitions.
	if (clientUser.getAdministrativeUser() != null &&
	    clientUser.getAdministrativeUser().isSuperHelpDesk()) {
	    List allProps = 
		getFactory().getExportablePropertyDefinitionsForEntity(entityClass, ClientUser.SYSTEM_USER);
	    ArrayList screenedProps = new ArrayList();
	    Iterator li = allProps.iterator();
	    while (li.hasNext()) {
		PropertyDefinition def = (PropertyDefinition)li.next();
		if (canView(def, clientUser)) {
		    def.setClientUser(clientUser);
		    screenedProps.add(def);
		}
	    } 
	    DisposeUtils.disposeObject(allProps);
	    return screenedProps;
	} else {
	    return  getFactory().getExportablePropertyDefinitionsForEntity(entityClass, clientUser);
	}

    }
    
    
    /**
     *	Use this method to delete this property definition.
     *	
     *	
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser of this property is not
     *	authorized to delete the property.
     *	
     */
    public void delete()
        throws DataStoreException, PermissionDeniedException {

	// When flushMode is 2, the permission check and the removal of dependent smart rules are
	// skipped, and the superclass delete runs directly.
	if (flushMode == 2) {
	    super.delete();
	} else {
	    if (canDelete()) {
		
		// This starts as null so the finally block can dispose it even when the lookup itself
		// throws.
		List smartRules = null; 
		List logList = null;

		// Names are collected only when auto logging is on and a log event exists; otherwise
		// logList stays null and nothing is recorded.
		if (IsAutoLoggingMode && (logEvent != null)) {
		    logList = new LinkedList();
		}

		try {
		    // Dependent smart rules are deleted before the definition, each with this delete's
		    // flush mode, so the cascade follows the same mode.
		    smartRules = SmartRule.getForPropertyDefinition(this, getClientUser());
		    Iterator it = smartRules.iterator();
		    while (it.hasNext()) {
			SmartRule smartRule = (SmartRule)it.next();
			smartRule.setFlushMode(flushMode);
			smartRule.delete();

			if (logList != null) {
			    // Each deleted rule adds two entries, its name and then its base64 uid. For
			    // example, two rules give four entries, read in pairs.
			    logList.add(smartRule.getName());
			    logList.add(smartRule.getUniqueIdentifier().toBase64());
			}
		    }
		} catch (NoSuchEntryException nse) {
		    //  No smart rules depend on this property definition.
		} finally {
		    DisposeUtils.disposeObject(smartRules);

		    // This runs even when a rule delete throws, so the log records the rules already
		    // removed. An empty list is not logged.
		    if ((logList != null) && (logList.size() > 0)) {
			logEvent.setSmartRuleDependentOnProperty(logList);
		    }
		}
		// This is reached only after every dependent rule has been deleted; a NoSuchEntryException
		// from the lookup means there were none. Any other exception skips this delete.
		super.delete();
		     
	    } else {
		throw new PermissionDeniedException(DELETE_PERMISSION_DENIED);
	    }
	}

    }


    /**
     *	Use this method to determine if the clientUser may view the property definition
     *	
     *	
     *	@param definition the property definition to be checked.
     *	@param clientUser the possible viewer.
     *	@exception DataStoreException on error.
     */
    public static boolean canView(PropertyDefinition definition, ClientUser clientUser)
	    throws DataStoreException {
	// Any one clause grants view, checked in order: system user, superuser, super help desk on a
	// help-desk-accessible definition, public definition, or ancestor of the definition.
	return (clientUser.isSystemUser() ||
		clientUser.getAdministrativeUser().isSuperUser() ||
		(clientUser.getAdministrativeUser().isSuperHelpDesk() && definition.isHelpDeskAccessible()) ||
		definition.isPublic() ||
		clientUser.isAncestorOf(definition));
    }


    /**
     *	Use this method to determine if the clientUser may create the property definition
     *	
     *	
     *	@param clientUser the possible creator.
     *	@param adminGroup the administrative group within which the property will be created.
     *	@exception DataStoreException on error.
     */

    public static boolean canCreate(ClientUser clientUser, AdministrativeGroup adminGroup)
        throws DataStoreException {

	// Outside system and superusers, both the ancestor relation to the group and the role's create
	// flag are required.
	return (clientUser.isSystemUser() ||
		clientUser.getAdministrativeUser().isSuperUser() ||
		(clientUser.isAncestorOf(adminGroup) && 
		    clientUser.getAdministrativeRole().getCreatePropertyDefinition()));
    }


	

    /**
     *	Use this method to determine if the clientUser may modify the property.
     *	
     *	
     *	@return <CODE>true</CODE> if the clientUser may modify the property; <CODE>false
     *	</CODE> otherwise.
     *	@exception DataStoreException on error.
     */
    public boolean canModify() throws DataStoreException {

	try {
	    // A new definition may be edited by a holder of the create flag who lacks the modify flag,
	    // so create() followed by setters works for such a role.
	    return (super.canModify() ||
		 (getClientUser().isAncestorOf(getAdministrativeGroup()) &&
		     (getClientUser().getAdministrativeRole().getModifyPropertyDefinition() ||
		      (isNew && getClientUser().getAdministrativeRole().getCreatePropertyDefinition() ))));
	} catch (NoSuchEntryException nse) {
	    // A NoSuchEntryException while resolving the group or role means no permission rather than
	    // an error.
	    return false;
	}
    }


    
    /**
     *	Use this method to determine if the clientUser may delete the property.
     *	
     *	
     *	@return <CODE>true</CODE> if the clientUser may delete the property; <CODE>false
     *	</CODE> otherwise.
     *	@exception DataStoreException on error.
     */
    public boolean canDelete() throws DataStoreException {

	try {
	    // Only the role's delete flag counts here; modify and create flags do not grant delete.
	    return (super.canDelete() || 
		(getClientUser().isAncestorOf(getAdministrativeGroup()) && 
		 getClientUser().getAdministrativeRole().getDeletePropertyDefinition()));

	} catch (NoSuchEntryException nse) {
	    return false;
	}
    }
    
    
    /**
    ** Name of this property definition.
    */
    protected RequiredProperty name = new RequiredProperty("name");


    /**
     *	Use this method to get the descriptive name of this property definition.
     *
     *	@return the name of the property definition.
     *	@exception DataStoreException on error including missing value for name.
     */
    public String getName() throws DataStoreException {

	return name.getStringValue();
    }

    
    /**
     *	Provides formatted information about the property
     *	defined by the definition
     */
    public String getState() {
	// getState never throws. Each field that fails to read shows as "*", for example
	// "[admin_group:[*] name:[x] ...]".
	StringBuffer buf = new StringBuffer(512);

	String groupName = null;
	try {
	    AdministrativeGroup adminGroup = getAdministrativeGroup();
	    if (adminGroup != null) {
		groupName = adminGroup.getQualifiedName();
	    }
	} catch (DataStoreException dse) {
	    groupName = "*";
	} catch (NoSuchEntryException nse) {
            groupName = "*";
        }

	String name = null;
	try {
	    name = getName();
	} catch (DataStoreException dse) {
	    name = "*";
	} 

	String type = null;
	try {
	    type = getDefinitionType();
	} catch (DataStoreException dse) {
	    type = "*";
	} 

	String isexportable = null;
	try {
	    isexportable = (isExportable())?("true"):("false");
	} catch (DataStoreException dse) {
	    isexportable = "*";
	} 

	String ishelpdeskacc = null;
	try {
	    ishelpdeskacc = (isHelpDeskAccessible())?("true"):("false");
	} catch (DataStoreException dse) {
	    ishelpdeskacc = "*";
	} 

	String ispublic = null;
	try {
	    ispublic = (isPublic())?("true"):("false");
	} catch (DataStoreException dse) {
	    ispublic = "*";
	} 

	String isreadonly = null;
	try {
	    isreadonly = (isReadOnly())?("true"):("false");
	} catch (DataStoreException dse) {
	    isreadonly = "*";
	} 

	// A null provider prints as empty brackets, not "*", which marks only read failures.
	String extprovider = getProviderName();
	if (extprovider == null) {
	    extprovider = "";
	}

	buf.append("[admin_group:[").append(groupName).append("] ");
	buf.append("name:[").append(name).append("] "); 
	buf.append("datatype:[").append(type).append("] "); 
	buf.append("isexternal:[").append((isExternal())?("true"):("false")).append("] "); 
	buf.append("extprovider:[").append(extprovider).append("] "); 
	buf.append("isurlexport:[").append(isexportable).append("] "); 
	buf.append("ishelpdeskacc:[").append(ishelpdeskacc).append("] "); 
	buf.append("ispublic:[").append(ispublic).append("] "); 
	buf.append("isreadonly:[").append(isreadonly).append("] "); 
	buf.append("ismultivalue:[").append(isMultiValued()).append("]"); 
	buf.append("]");

	return buf.toString();
    }


    /**
     *	Use this method to set the descriptive name of this property definition.
     *
     *	@param name the new name for the property definition.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set
     *		the name.
     */
    public void setName(String name)
	throws DataStoreException, PermissionDeniedException {
	if (canModify() || this.name.equals(name)) {
	    this.name.setValue(name);
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
	}
    }


	
    /**
     *	The entity class that this property definition affects.
     */
    protected EntityClass entityClass = null;


    /**
     *	Use this method to get the entity class that this property definition affects.
     *
     *	@return the entity.
     *	@exception DataStoreException on error including missing value for entity class. 
     */
    public EntityClass getEntityClass() throws DataStoreException {
		return entityClass;
    }
    

    /**
     *	Use this method to set the entity class that this property definition affects.
     *
     *	@param entityClass the entity class.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set the
     *		entity.
     */
    public void setEntityClass(EntityClass entityClass)
        throws DataStoreException, PermissionDeniedException {

	// Reassigning the same entity class instance (compared by reference) needs no modify
	// permission; only a real change does.
	if (canModify() || this.entityClass == entityClass) {
	    this.entityClass = entityClass;
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }
    
    
    /**
     *	A textual description of this property definition.  This field is optional.
     */
    protected RequiredProperty description = new RequiredProperty("description");

    /**
    ** Get the description of the property definition.
    ** @return description of the property definition
    ** @exception DataStoreException on error.
    ** @exception NoSuchEntryException if there is no value for description.
    */
    public String getDescription()
        throws DataStoreException, NoSuchEntryException {
        return description.getStringValue();
    }


    /**
    ** Set the description of the property definition.
    ** @param desc description of the property definition, or null to clear it
    ** @exception DataStoreException on error.
    ** @exception PermissionDeniedException if the clientUser is not
    **    authorized to set the description.
    */
    public void setDescription(String desc)
        throws DataStoreException, PermissionDeniedException {

	// A null desc clears the stored value instead of storing null. An unchanged value needs no
	// modify permission.
	if (canModify() || description.equals(desc)) {
	    if (desc == null) {
		description.clearValue();
	    } else {
		description.setValue(desc);
	    }
	} else {
	    throw new PermissionDeniedException(
		    MODIFY_PERMISSION_DENIED + getName());
	}
    }
	
    
    /**
     *	The ReadOnly flag for this property definition.
     */
    protected boolean readOnly = false;
    
    /**
     *	Use this method to get the Read Only flag property definition.
     *
     *	@return the readOnly.
     *	@exception DataStoreException on error including missing value for readOnly.
     */
    public boolean isReadOnly() throws DataStoreException {
	return readOnly;
    }

    
    /**
     *	Use this method to set the Read Only flag property definition.
     *
     *	@param aBoolean the new readOnly flag.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set the 
     *		flag.
     */
    public void setReadOnly(boolean aBoolean)
	throws DataStoreException, PermissionDeniedException {
	// Writing back the current value is allowed without permission; only a change from false to
	// true or back needs canModify.
	if (canModify() || aBoolean == readOnly) {
	    readOnly = aBoolean;	
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }
    
    
    /**
     *	The single-valued flag.
     */
    protected boolean isSingleValued = true;
    
    
    /**
     *	Use this method to determine if this property definition holds a single value.
     *
     *	@return <CODE>true</CODE> if the property definition is single-valued; 
     *		<CODE>false</CODE> otherwise.
     */
    public boolean isSingleValued() {
	return isSingleValued;
    }

    
    /**
     *	Use this method to set whether this property definition may hold multiple values.
     *
     *	@param isMultiValued the new multi-valued flag for this property definition.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to
     *		set the property.
     */
    public void setMultiValued(boolean isMultiValued) 
	throws DataStoreException, PermissionDeniedException {

	// The flag is stored inverted. Passing true sets isSingleValued to false, and the default is
	// single-valued.
	if (canModify() || isMultiValued == !isSingleValued) {
	    isSingleValued = !isMultiValued;
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }

    public boolean isMultiValued() {
	return !isSingleValued;
    }
	
	/**
	** External flag of this property definition.
	*/
	protected boolean external = false;
    
	/**
	** Use this method to set the configuration kind of this
	** property definition, external or internal.  When set to
	** true, the value of this property definition is expected to
	** come externally from a framework.
	**
	** @param external indicates this property definition is external
	**
	** @exception DataStoreException on error.
	**
	** @exception PermissionDeniedException if the clientUser is not
	** 		authorized to modify the property definition.
	*/
	public void setExternal(boolean external) throws DataStoreException, PermissionDeniedException {

		// Unlike the flag setters, this always requires canModify, even when the value is
		// unchanged; setProviderName below does the same.
		if (canModify()) { 
			this.external = external;
		} else {
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
    
	/**
	** Use this method to determine if the value of this
	** property definition is expected from an external framework.
	**
	** @return a boolean
	*/ 
	public boolean isExternal() {
		return external;
	}
    
    
	/**
	** Name of the external provider of this property definition.
	*/
	protected String providerName = null;
    
	/**
	** Use this method to set the external provider name of this property definition.
	** This attribute is optional.
	**
	** @param providerName the external provider name of this property definition.
	**
	** @exception DataStoreException on error.
	**
	** @exception PermissionDeniedException if the clientUser is not
	** 		authorized to modify the property definition.
	*/
	public void setProviderName(String providerName) throws DataStoreException, PermissionDeniedException {

	    if (canModify()) {
		this.providerName = providerName;
	    } else {
		throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	    }
	}
    
	/**
	**  Use this method to get the external provider name of this property definition.
	**
	** @return the external provider name
	*/ 
	public String getProviderName() {
	    return providerName;
	}

	/**
	** Validate this external property definition info.
	*/
	protected void validateExternalInfo() throws IncompleteDataException, InvalidDataException {
	    // An external definition needs a provider name free of ',' and ':' ("a:b" is rejected). An
	    // internal one must have no provider name, so set external and providerName together
	    // before validating.
	    if (external) {
		if (providerName == null) {
		    throw new IncompleteDataException("External property must have a provider name ");
		} else if (providerName.indexOf(",") >= 0 || providerName.indexOf(":") >= 0) { 
		    throw new InvalidDataException("The provider name should not contain either \",\" or \":\"");
		}
	    } else {
		if (providerName != null) {
		    throw new IncompleteDataException("Internal property cannot have a provider name");
		}
	    }
	}
    
    /**
     *	The exportable flag for this property definition.
     */
    protected boolean exportable = false;
    
    /**
     *	Use this method to get the exportable flag property definition.
     *
     *	@return the exportable.
     *	@exception DataStoreException on error including missing value for exportable.
     */
    public boolean isExportable() throws DataStoreException {
	return exportable;
    }

    
    /**
     *	Use this method to set the exportable flag property definition.
     *
     *	@param aBoolean the new exportable flag.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set the 
     *		flag.
     */
    public void setExportable(boolean aBoolean)
	throws DataStoreException, PermissionDeniedException {
	
	if (canModify() || aBoolean == exportable) {
	    exportable = aBoolean;	
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }
    
    
    /**
     *	The required flag for this property definition.
     */
    protected boolean required = false;
    
    /**
     *	Use this method to get the required flag property definition.
     *
     *	@return the required flag.
     *	@exception DataStoreException on error including missing value for required.
     */
    public boolean isRequired() throws DataStoreException {
	return required;
    }

    
    /**
     *	Use this method to set the required flag property definition.
     *
     *	@param tf the new required flag.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set the 
     *		flag.
     */
    public void setRequired(boolean tf)
	throws DataStoreException, PermissionDeniedException {

	if (canModify() || tf == required) {
	    required = tf;	
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }




    /**
     *	The helpdeskAccessible flag for this property definition.
     */
    protected boolean helpDeskAccessible = true;
    
    /**
     *	Use this method to get the helpDeskAccessible flag property definition.
     *
     *	@return the helpDeskAccessible.
     *	@exception DataStoreException on error including missing value for helpDeskAccessible.
     */
    public boolean isHelpDeskAccessible() throws DataStoreException {
	return helpDeskAccessible;
    }

    
    /**
     *	Use this method to set the helpDeskAccessible flag property definition.
     *
     *	@param aBoolean the new helpDeskAccessible flag.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set the 
     *		flag.
     */
    public void setHelpDeskAccessible(boolean aBoolean)
	throws DataStoreException, PermissionDeniedException {
	
	if (canModify() || aBoolean == helpDeskAccessible) {
	    helpDeskAccessible = aBoolean;	
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }
    

    /**
     *	The allowed property data types.
     */
    protected static final String[] definitionTypes = { "STRING", "DATE", "BOOLEAN", "INT" ,"FLOAT"};

    public static String[] getAllDefinitionTypes() {
        // This returns the shared static array itself, whose contents are what validDefinitionType
        // checks against.
        return definitionTypes;
    }

    public boolean validDefinitionType(String type) {
	// The match is exact and case-sensitive, so "string" is rejected and null returns false.
	return java.util.Arrays.asList(definitionTypes).contains(type);
    }

    protected RequiredProperty definitionType = new RequiredProperty("definitionType");


    /**
     *	Use this method to get the data type of the property definition.
     *	It is one of <code>definitionTypes</code>.
     *
     *	@return the type.
     *	@exception DataStoreException on error including missing value for type.
     *	@see #getAllDefinitionTypes
     */
    public String getDefinitionType() throws DataStoreException {
	return definitionType.getStringValue();
    }

    
    /**
     *	Use this method to set the data type of the property definition.
     *	It must be one of <code>definitionTypes</code>.
     *
     *	@param aType the data type of the property definition.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized
     *		or the type string is invalid.
     *	@see #getAllDefinitionTypes
     */
    public void setDefinitionType(String aType) throws DataStoreException, PermissionDeniedException, InvalidTypeException {
	// The type is checked first. An invalid type is reported as PermissionDeniedException even for
	// a caller who may modify.
	if (validDefinitionType(aType) && (canModify() || definitionType.equals(aType))) {
	    definitionType.setValue(aType);	
	} else {
            throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }

}
