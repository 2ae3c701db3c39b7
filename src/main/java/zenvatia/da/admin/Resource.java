package zenvatia.da.admin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.factory.ResourceFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/**
* This class represents a single resource that can be accessed
* by an agent or be the objective of an action.
*/
public abstract class Resource extends OwnableObject {



    /**
     *	Messages for exceptions thrown when the <code>ClientUser</code>
     *	lacks permission to view, modify, delete or create a resource.
     */
    protected static final String VIEW_PERMISSION_DENIED = "No entry for resource ";
    protected static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify resource ";
    protected static final String DELETE_PERMISSION_DENIED = "Insufficient permission to delete resource ";
    protected static final String CREATE_PERMISSION_DENIED = "Insufficient permission to create resource ";


    public Resource() {
	
    }

        /**
     *	Get the factory for this class.
     *	@return an factory object for the class
     */
    private static ResourceFactory getFactory() {
        return AdminDA.getInstance().getResourceFactory();
    }

    /**
    ** Get the <code>Resource</code> with the given unique identifier.
    ** @param id Unique identifier of the <code>Resource</code>.
    ** @exception DataStoreException on error.
    ** @exception NoSuchEntryException if there is no <code>Resource</code> with the given id
    **    that the clientUser may view.
    */
    public static Resource getByUniqueIdentifier(
            UniqueIdentifier id, 
	    ClientUser clientUser) throws DataStoreException, NoSuchEntryException {

	// A resource the user may not view raises the same exception as a missing one; the message
	// carries the id.
	Resource resource = getFactory().getResourceByUniqueIdentifier(id);
	resource.setClientUser(clientUser);
	if (canView(clientUser, resource)) {
	    return resource;
	} else {
	    throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + id);
	}
    }


    /**
     *	Use this method to delete all policy for this object.
     *	
     *	
     *	@exception DataStoreException on error.
     *	
     */
    protected void deletePolicy()
	throws DataStoreException, NoSuchEntryException, PermissionDeniedException {

	// Names are collected only when auto logging is on and a log event exists.
	List policyLogList = null;

	if (IsAutoLoggingMode && (logEvent != null)) {
	    policyLogList = new LinkedList();
	}

	try {
	    // Entitlements and smart rules are deleted with this resource's flush mode. A
	    // NoSuchEntryException here means there is no policy to remove.
	    List policyList = getPolicy();
	    Iterator it = policyList.iterator();

	    while (it.hasNext()) {
		Policy policy = (Policy)it.next();
		policy.setFlushMode(flushMode);
		policy.delete();

		if (policyLogList != null) {
		    policyLogList.add(policy.getName());
		    // Each deleted policy adds its name and then its base64 uid, two entries per policy.
		    policyLogList.add(policy.getUniqueIdentifier().toBase64());
		}
	    }

	} catch (NoSuchEntryException nse) {
	    
	    //  This is ok because it merely means no policy
	    //  exists to be deleted.

	} finally {
	    // This runs even if a policy delete throws, so the log lists what was already removed. An
	    // empty list is not logged.
	    if ((policyLogList != null) && (policyLogList.size() > 0)) {
		logEvent.setPoliciesDependentOnResource(policyLogList);
	    }
	}
    }




    
    /**
    ** Delete this <code>Resource</code> from the datastore.
    ** @exception DataStoreException on error or if the resource cannot be deleted
    */
    public void delete()
	throws DataStoreException, PermissionDeniedException {
	
	// When flushMode is 2, the permission check and policy removal are skipped.
	if (flushMode == 2) {
	    super.delete();
	} else {
	    if (canDelete()) {

		try {
		    // Policy is removed before the resource itself. NoSuchEntryException is rewrapped
		    // because delete does not declare it.
		    deletePolicy();
		} catch (NoSuchEntryException e) {
		    throw new DataStoreException(e.getLocalizedMessage());
		}
		super.delete();
	    } else {
		throw new PermissionDeniedException(DELETE_PERMISSION_DENIED);
	    }
	}
    }



    /**
     *	Use this method to determine if the clientUser may view the resource.
     *	
     *	
     *	@param clientUser the possible viewer.
     *	@param resource the resource to be checked.
     *	@exception DataStoreException on error.
     */
    public static boolean canView(ClientUser clientUser, Resource resource)
	throws DataStoreException {


	// This has no help-desk clause. isPublic reads the resource group, which may load it.
	return (clientUser.isSystemUser() ||
		clientUser.getAdministrativeUser().isSuperUser() ||
		resource.isPublic() ||
		clientUser.isAncestorOf(resource));
    }




	
    /**
     *	Use this method to determine if the clientUser may modify the resource.
     *	
     *	
     *	@return <CODE>true</CODE> if the clientUser may modify the resource; <CODE>false
     *	</CODE> otherwise.
     *	@exception DataStoreException on error.
     */
    public abstract boolean canModify() throws DataStoreException;


	
    /**
     *	Use this method to determine if the clientUser may delete the resource.
     *	
     *	
     *	@return <CODE>true</CODE> if the clientUser may delete the resource; <CODE>false
     *	</CODE> otherwise.
     *	@exception DataStoreException on error.
     */
    public abstract boolean canDelete() throws DataStoreException;


     /**
     *	Use this method to get all of the policy (entitlements and smart rules)
     *	for this resource.
     *	@return a <code>List</code> of the policy entries for this resource.
     *	@exception NoSuchEntryException if no policy exists.
     */
    public List getPolicy()
        throws DataStoreException, NoSuchEntryException {

	// Entitlements come first, then smart rules. Either lookup failing with NoSuchEntryException
	// is ignored; only an empty combined list throws.
	List policyList = new LinkedList();

	try {
	    Iterator it = getEntitlements().iterator();
	    while (it.hasNext()) {
		policyList.add(it.next());
	    }
	} catch (NoSuchEntryException nse) {
	    // do nothing;
	}

	try {
	    Iterator it = getSmartRules().iterator();
	    while (it.hasNext()) {
		policyList.add(it.next());
	    }
	} catch (NoSuchEntryException nse) {
	    // do nothing;
	}


	if (policyList.size() < 1) {
	    throw new NoSuchEntryException("No resources defined for resource group");
	}

	return policyList;
    }


    public List getEntitlements()
            throws DataStoreException, NoSuchEntryException {

	return Entitlement.getForResource(this, getClientUser());
    }


    public List getSmartRules()
            throws DataStoreException, NoSuchEntryException {

	return SmartRule.getForResource(this, getClientUser());
    }




    /**
       The resource group that contains this resource, loaded on first use.
    */
    protected ResourceGroup resourceGroup = null;
    
    /**
    ** Unique identifier of the resource group that contains this resource.
    */
    
    protected UniqueIdentifier resourceGroupUID = null;

    public ResourceGroup getResourceGroup() throws DataStoreException {
	// The group is loaded once, with the client user current at first use, and cached. A missing
	// group surfaces as DataStoreException.
	if (resourceGroup == null) {
	    try {
		resourceGroup = (ResourceGroup)ResourceGroup.getByUniqueIdentifier(
			resourceGroupUID, getClientUser());
	    } catch (NoSuchEntryException e) {
		throw new DataStoreException(e.getLocalizedMessage());
	    }
	}

	return resourceGroup;
    }
    
    /**
     *	The description of this resource.
     */
    protected RequiredProperty description = new RequiredProperty("description");


    /**
    ** Get the description of the resource.
    ** @return description of the resource
    ** @exception DataStoreException on error.
    */
    public String getDescription() throws DataStoreException, NoSuchEntryException {
        return description.getStringValue();
    }
    
    /**
    ** Set the description of the resource.
    ** @param desc description of the resource
    ** @exception DataStoreException on error.
    ** @exception PermissionDeniedException if the <code>ClientUser</code> does not have sufficient
    ** permissions to set the description of the resource.
    */
    public void setDescription(String desc)
        throws DataStoreException, NoSuchEntryException, PermissionDeniedException {

	// Writing back the current value needs no modify permission. Unlike PropertyDefinition, null
	// is passed to setValue rather than clearing.
	if (canModify() || description.equals(desc)) {
	    description.setValue(desc);
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }

    /**
    ** Flag to indicate whether access policy is evaluated by searching
    ** for Allow entries before Deny entries.
    */
    protected boolean policyAllowBeforeDeny = true;
    
    /**
    ** Should access policy be evaluated by searching for Allow entries
    ** before looking for Deny entries.
    ** @return true if access evaluated by Allow first, false if by Deny first
    */     
    public boolean isPolicyAllowBeforeDeny() throws DataStoreException {
	return policyAllowBeforeDeny;
    }
    
    /**
    ** Set whether access evaluation searches for Allows first.
    ** @param aBoolean if false then search for Deny first
    */
   
    public void setPolicyAllowBeforeDeny(boolean aBoolean)
        throws DataStoreException, PermissionDeniedException {

	if (canModify() || aBoolean == policyAllowBeforeDeny) {
	    policyAllowBeforeDeny = aBoolean;
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
	}
    }

    /**
    ** Get the administrative group with which this resource is
    ** associated, through its resource group.
    ** @return administrative group
    */
    public AdministrativeGroup getAdministrativeGroup()
        throws DataStoreException, NoSuchEntryException {
        // The administrative group and public flag belong to the resource group, so these
        // accessors and setters read and change the group, not this resource alone.
        return getResourceGroup().getAdministrativeGroup();
    }

    /**
    ** Get the unique identifier of the administrative group with which this
    ** resource is associated.
    ** @return unique identifier for administrative group
    */
    public UniqueIdentifier getAdministrativeGroupUniqueIdentifier()
        throws DataStoreException {
        return getResourceGroup().getAdministrativeGroupUniqueIdentifier();
    }
        
    /**
    ** Associate this resource's group with an administrative group.
    ** @param adminGroup Set the group with which this resource is associated
    */
    public void setAdministrativeGroup(AdministrativeGroup adminGroup)
        throws DataStoreException, PermissionDeniedException {
        
	// Permission checks are those of the resource group's setter.
	getResourceGroup().setAdministrativeGroup(adminGroup);
    }

    /**
    ** Determine if the resource group of this resource is accessible to general public
    ** or only to members of the administrative group.
    ** @return true if publically accessible, false otherwise
    */
    public boolean isPublic() throws DataStoreException {
        return getResourceGroup().isPublic();
    }

    /**
    ** Set the accessibility to the general public.
    ** @param aBoolean if true publically accessible, if false then not
    */
    public void setPublic(boolean aBoolean)
        throws DataStoreException, PermissionDeniedException {
        getResourceGroup().setPublic(aBoolean);
    }



    public abstract String getResourceType() throws DataStoreException;

    /**
     * Get this resource name.
     * @return name of resource
     */
    public abstract String getResourceName() throws DataStoreException;


}
