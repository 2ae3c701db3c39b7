package zenvatia.da.auth;

import zenvatia.da.exception.DataStoreException;

/**
 * This class is used to retrieve information from the Resource objects
 * that are referred to by policies.
 *
 */
public abstract class Resource extends UniqueObject
{
	protected boolean policyAllowBeforeDeny = true;
	/**
	 * Defaults to true. It declares DataStoreException so that overriding subclasses may consult
	 * the store.
	 */
	public boolean isPolicyAllowBeforeDeny() throws DataStoreException
	{
		return policyAllowBeforeDeny;
	}

	protected String description = null;
	public String getDescription() { return description; }
}
