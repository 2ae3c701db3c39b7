package zenvatia.api.client.impl;

import java.io.Serializable;

import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.IUniqueIdentifier;

/**
 * A class to define the method overrides for entity change classes
 * 
 */
public abstract class EntityChangeImpl implements Serializable {

	/**
	 * Stays null until setPublic is called, so getPublic can return null as well as true or false.
	 */
	private static final long serialVersionUID = 5561886062349569136L;
	private Boolean isPublic;
	private IUniqueIdentifier adminGroup;

	/**
	 * Set the option for the publicness of the entity
	 * 
	 * @param isPublic
	 *            whether the entity is public.
	 */
	public void setPublic(boolean isPublic) {
		// The stored value always matches the argument.
		this.isPublic = Boolean.valueOf(new StringBuffer().append("").append(isPublic).toString());
	}

	/**
	 * Set the administration group for the entity
	 *
	 * @param adminGroup
	 *            the group whose unique identifier is recorded.
	 */
	public void setAdministrativeGroup(IAdministrativeGroup adminGroup) {
		// Only the group's unique identifier is kept, not the group itself. A null group throws
		// NullPointerException.
		this.adminGroup = adminGroup.getUniqueIdentifier();
	}

	/**
	 * Do nothing, this is here just as a place holder
	 */
	public void addToGroup(IGroup group) {

	}

	/**
	 * Do nothing, this is here just as a place holder
	 */
	public void removeFromGroup(IGroup group) {

	}

	public Boolean getPublic() {
		return isPublic;
	}

	public IUniqueIdentifier getAdministrativeGroup() {
		return adminGroup;
	}
}
