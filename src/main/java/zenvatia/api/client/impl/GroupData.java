/*
 * Holds a serializable snapshot of a group's name, public flag and description, copied in the
 * constructor.
 */
package zenvatia.api.client.impl;

import java.io.Serializable;

import zenvatia.api.client.IGroup;

public class GroupData implements Serializable {

	private static final long serialVersionUID = -9176872876786733580L;
	private String myName;
	private boolean myIsPublic;
	private String myDescription;

	/**
	 * The group is read only here; later changes to the group do not show up, and the setters
	 * change only this copy.
	 */
	public GroupData(IGroup group) {
		setName(group.getName());
		setPublic(group.isPublic());
		setDescription(group.getDescription());
	}
	
	public String getName() {
		return myName;
	}

	public void setName(String name) {
		this.myName = name;
	}

	public boolean isPublic() {
		return myIsPublic;
	}

	public void setPublic(boolean isPublic) {
		this.myIsPublic = isPublic;
	}

	public String getDescription() {
		return myDescription;
	}

	public void setDescription(String isDescription) {
		myDescription = isDescription;
	}

}
