package zenvatia.da.admin;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

/**
 *	A named group of resources.  Deleting the group deletes
 *	the resources it contains.
 *
 *
 */
public abstract class ResourceGroup extends Resource {

    /**
     * These hide Resource's constants; code inside Resource still uses Resource's messages.
     */
    protected static final String MODIFY_PERMISSION_DENIED = "Insufficient permission for modify resource group ";
    protected static final String DELETE_PERMISSION_DENIED = "Insufficient permission to delete resource group ";
    protected static final String CREATE_PERMISSION_DENIED = "Insufficient permission to create resource group ";
    protected static final String VIEW_PERMISSION_DENIED = "No resource group entry for ";


    private static final String NAME_STRING = "Resource Group";

    /**
     *	Use this in exception messages
     */
    public static String getNameString() {
	return NAME_STRING;
    }


    /**
     *	Use this method to get all of the resources for this resource
     *	group.  getResources() must be overriden to provide the correct
     *	behavior with a particular resource type.
     *	@return a <code>List</code> of <code>Resources</code> in this resource group.
     */
    public abstract List getResources()
        throws DataStoreException, NoSuchEntryException;

	protected void deleteResources()
	    throws DataStoreException, NoSuchEntryException, PermissionDeniedException {

	    // This starts as null so the finally block can dispose it even when getResources throws.
	    List resources = null;
	    try  {
		resources = getResources();
		Iterator it = resources.iterator();

		while (it.hasNext()) {
		    Resource resource = (Resource)it.next();
		    // Each resource takes the group's flush mode, and its delete cascades to its own
		    // policy.
		    resource.setFlushMode(flushMode);
		    resource.delete();
		}
	    } catch (NoSuchEntryException nse) {
		//  This is ok because it merely means no resources
		//  exists to be deleted.
	    } finally {
		DisposeUtils.disposeObject(resources);
	    }
	}

    /**
    ** Delete this <code>ResourceGroup</code> and its resources from the datastore.
    ** @exception DataStoreException on error or if the resource group cannot be deleted
    */
    public void delete()
        throws DataStoreException, PermissionDeniedException {

	// When flushMode is 2, member resources are left alone and only the superclass delete runs.
	if (flushMode == 2) {
	    super.delete();
	} else {
	    if (canDelete()) {
		try {
		    // Members are deleted before the group. super.delete then runs Resource.delete, which
		    // checks canDelete again and removes the group's own policy.
		    deleteResources();

		} catch (NoSuchEntryException e) {
			throw new DataStoreException(e.getLocalizedMessage());
		}

		super.delete();
	    } else {
		throw new PermissionDeniedException(DELETE_PERMISSION_DENIED + getName());
	    }
	}
    }

    /**
     *	The name of the resource group.
     */
    protected RequiredProperty name = new RequiredProperty("name");

    /**
     *	Use this method to get the name of this resource group.
     *
     *	@return the name of the resource group.
     *	@exception DataStoreException on error including missing value for name.
     */
    public String getName() throws DataStoreException {
		return name.getStringValue();
    }

    /**
     *	Use this method to set the name of this resource group.
     *
     *	@param name the new name for the resource group.
     *	@exception DataStoreException on error.
     *	@exception PermissionDeniedException if the clientUser is not authorized to set
     *		the name.
     */
    public void setName(String name) throws DataStoreException, PermissionDeniedException {
	if (canModify() || (name != null && name.equals(this.name.getStringValue()))) {
	    this.name.setValue(name);
	} else {
	    throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
	}
    }




}
