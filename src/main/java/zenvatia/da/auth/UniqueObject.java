package zenvatia.da.auth;

import zenvatia.da.common.UniqueIdentifier;

/**
 * This is an internal class used for comparison purposes.
 *
 */
public abstract class UniqueObject
{
	protected UniqueIdentifier uid = null;

	/**
	 * Returns the value of the <code>uid</code> property.
	 *
	 * @return the value of the <code>uid</code> property
	 */
	public UniqueIdentifier getUniqueIdentifier() {
		return uid;
	}

	/**
	 * Compares this object's unique identifiers to another object's for
	 * equality.
	 *
	 * @param otherObject the object with which to compare this one
	 * @return <code>true</code> if they are equivalent, and
	 * <code>false</code> otherwise
	 */
	public boolean equals(Object otherObject) {
		// Equality rests on uid alone. Any two UniqueObjects with equal uids match, even of
		// different subclasses, and a bare UniqueIdentifier matches as well. uid must be non-null
		// here.
		if (otherObject instanceof UniqueObject) {
			return (((UniqueObject)otherObject).uid.equals(this.uid));
		} else if (otherObject instanceof UniqueIdentifier) {
			return (this.uid.equals((UniqueIdentifier)otherObject));
		} else {
			return false;
		}
	}

	/**
	 * Returns the hash code of the <code>uid</code> property.
	 *
	 * @return the hash code of the <code>uid</code> property
	 */
	public int hashCode() {
		// Hashes uid only, which keeps this consistent with equals.
		return uid.hashCode();
	}
}
