package zenvatia.da.auth.factory;

import zenvatia.da.auth.AdministrativeGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * A manager of {@link AdministrativeGroup AdministrativeGroups}.
 */
public interface AdministrativeGroupFactory {

	/**
	 * Gets the {@link AdministrativeGroup} that contains the specified {@link User User}
	 * entity.
	 * 
	 * @param userUID A {@link User User} entity's {@link UniqueIdentifier uid}
	 * 
	 * @return An {@link AdministrativeGroup} object for the specified administered user.
	 * 
 * @throws NoSuchEntryException If no {@link User User} group with the specified {@link UniqueIdentifier uid} is found. 
	 * @throws DataStoreException
	 */
	public AdministrativeGroup getForUserUniqueIdentifier(UniqueIdentifier userUID) throws DataStoreException, NoSuchEntryException;
	
	/**
	 * Gets the {@link AdministrativeGroup} corresponding to the specified {@link UniqueIdentifier uid}.
	 * 
	 * @param uid An {@link AdministrativeGroup AdministrativeGroup's} {@link UUID universally unique identifier}
	 * 
	 * @return An {@link AdministrativeGroup} associated with the {@link UniqueIdentifier uid} 
	 * 
 * @throws NoSuchEntryException If no {@link User User} group with the specified {@link UniqueIdentifier uid} is found. 
	 * @throws DataStoreException
	 */
	public AdministrativeGroup getByUniqueIdentifier(UniqueIdentifier uid) throws DataStoreException, NoSuchEntryException;
	
	/**
	 * Gets the default {@link AdministrativeGroup} for this tenant. Every tenant should have
	 * one such group. This group contains all {@link User Users}, {@link Group Groups}, {@link Entitlement Entitlements},
	 * and {@link ResourceGroup ResourceGroups}
	 * 
	 * @return The default {@link AdministrativeGroup} for the current tenant
	 * 
	 * @throws DataStoreException
	 */
	public AdministrativeGroup getDefaultAdministrativeGroup() throws DataStoreException;

}
