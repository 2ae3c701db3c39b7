package zenvatia.da.admin;

import zenvatia.da.admin.factory.PolicyFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/**
 * Information about Subjects does the computer need to make real-time access
 * (authorization) decisions?  Need to check for permissions on the resource,
 * and as mentioned in the paragraph on property, check for change of state
 * in the Subject that would validate access to the resource.
 * <p>
 * @see zenvatia.da.admin.SmartRule
 */
public abstract class Policy extends PersistentObject {
    protected static final String VIEW_PERMISSION_DENIED = "No entry for policy";
	protected static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify policy";
	protected static final String CREATE_PERMISSION_DENIED = "Insufficient permissions to create policy";
	protected static final String DELETE_PERMISSION_DENIED = "Insufficient permissions to delete policy";
	
	private static PolicyFactory getFactory(){
		return AdminDA.getInstance().getPolicyFactory();
	}
	
	/**
	 * Looks up a policy through the PolicyFactory and checks that the client user may view it.
	 *
	 * @param id
	 * @return 
	 * @throws DataStoreException
	 * @throws NoSuchEntryException
	 */
	public static Policy getByUniqueIdentifier(UniqueIdentifier id, ClientUser clientUser) throws DataStoreException, NoSuchEntryException {

		// The client user is attached before the view check so that the returned policy carries it
		// for later permission checks.
		Policy policy = getFactory().getPolicyByUniqueIdentifier(id);
		policy.setClientUser(clientUser);

		boolean canView = false;

		// Every policy that is not an Entitlement is cast to SmartRule. Any other Policy subclass
		// makes this lookup throw ClassCastException.
		if(policy instanceof Entitlement)
			canView = Entitlement.canView((Entitlement)policy, clientUser);
		else
			canView = SmartRule.canView((SmartRule)policy, clientUser);

		if(!canView){
			// A policy the user may not view is reported as missing rather than forbidden, so
			// callers cannot tell a hidden policy from an absent one.
			throw new NoSuchEntryException("No entry for policy" + id);
		}
		return policy;
	}
	
	/**
	 * View permissions are granted if the greater of all the following conditions are
	 * met:
	 * <ul>
	 * <li> System user or the super user have full control. </li>
	 * <li> The next greatest access to view a policy is that it is publically accessible.</li>
	 * </ul>
	 *
	 * @param policy - the object to check for viewing permissions
	 * @param clientUser - the user making the request
	 * @throws DataStoreException
	 * @see zenvatia.da.admin.ClientUser
	 */
	public static boolean canView(Policy policy, ClientUser clientUser) throws DataStoreException {
		// Short-circuit order matters: getAdministrativeUser is consulted only for non-system
		// users, and isPublic only when neither user check grants access.
		return (clientUser.isSystemUser() ||
			clientUser.getAdministrativeUser().isSuperUser() ||
			policy.isPublic());
	}
	
	/**
	 * Access to modify policy on a resource is controlled by who is allowed to
	 * modify the resource.
	 */
	public boolean canModify() throws DataStoreException {
		// This may trigger the lazy resource lookup, so it can throw DataStoreException when the
		// resource cannot be found.
		return getResource().canModify();
	}

	/**
	 * Access to delete a policy on a resource is controlled by who is allowed to
	 * modify a resource.
	 */
	public boolean canDelete() throws DataStoreException {
		// Deleting needs exactly the rights required to modify.
		return canModify();
	}
	
	/**
	 * Indicates whether the policy is public or not.
	 */
	public abstract boolean isPublic() throws DataStoreException;

	/**
	 * Gets the resource to which this policy references.
	 */
	protected Resource resource = null;
	protected UniqueIdentifier resourceUID = null;

	public Resource getResource() throws DataStoreException {
		// The resource is loaded once, using the client user present at the first call. Changing
		// the client user afterwards does not reload it.
		if (resource == null) {
			try{
				resource = Resource.getByUniqueIdentifier(resourceUID, getClientUser());
			}catch(NoSuchEntryException nse){
				// Only the message of NoSuchEntryException survives the conversion to
				// DataStoreException.
				throw new DataStoreException(nse.getLocalizedMessage());
			}
		}
		return resource;
	}
	
	/**
	 * Description is treated as a reserved property name.  All Policies will have a required property
	 * by this name.
	 */
	protected RequiredProperty description = new RequiredProperty("description");
	
	/**
	 * Gets the description of the Policy.
	 *
	 * @return String - the description
	 */
	public String getDescription() throws DataStoreException, NoSuchEntryException {
		return description.getStringValue();
	}
	
	/**
	 * Sets the description of a Policy.
	 */
	public void setDescription(String desc) throws DataStoreException, PermissionDeniedException {
		// Without modify rights, setting the description is allowed only when
		// description.equals(desc) holds.
		if (!canModify() && !description.equals(desc))
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		description.setValue(desc);
	}

	public abstract String getPolicyType();
}
