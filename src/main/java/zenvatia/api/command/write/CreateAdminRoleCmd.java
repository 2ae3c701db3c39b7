/*
 * Creates an administrative role inside an administrative group and refuses a role name that group
 * already has. initialize reads the role data into the adaptor and, if the client sent a group
 * primary key, turns it into adminGroupID. execute resolves the group and probes for an existing
 * role by name. Only on NoSuchEntryException does it create the role, fill it from the adaptor,
 * log group and role details under verbose logging, and save it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdministratorAdaptor;
import zenvatia.api.client.command.write.CreateAdminRoleClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateAdminRoleCmd
	extends CreateAdminRoleClientCmd
	implements IAPICommandCreate
{
	APIAdministratorAdaptor adaptor = new APIAdministratorAdaptor();
	/**
	 * Stays null when no group key was sent, which puts the role in the calling user's own group.
	 */
	UniqueIdentifier adminGroupID = null;

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_ADMIN_ROLE);
		
		adaptor.readObject(clientProxy.getInStream());

		if (adminGroupPrimaryKey_ != null)
			adminGroupID = UniqueIdentifier.fromByteArray (adminGroupPrimaryKey_);

		if (clientProxy.isParameterLoggingEnabled())
			event.setName(adaptor.getName());
	}

	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeRole adminRole = null;
		AdministrativeGroup adminGroup = getAdministrativeGroup(clientUser);
		String roleName = adaptor.getName();

		try
		{
			// A returned role means the name is taken; only a NoSuchEntryException from this
			// lookup leads to creation.
			AdministrativeRole.getByName(adminGroup, roleName, clientUser);

			throw new DuplicateEntryException(AdministrativeRole.getNameString() + " \"" + roleName +
					"\" for " + AdministrativeGroup.getNameString() +
					" \"" + adminGroup.getQualifiedName() + "\" already exists.");
		}
		catch(NoSuchEntryException e)
		{
			adminRole = AdministrativeRole.create(adminGroup, roleName, clientUser);
			adaptor.fillInAdministrativeRole(adminRole);

			if(APIClientProxy.isVerboseLoggingEnabled())
			{
				AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
				event.setAdminGroup(adminGroup.getName());
				event.setAdminGroupUID(adminGroup.getUniqueIdentifier().toBase64());
				event.setAdminRole(adminRole.getName());
				event.setRoleUID(adminRole.getUniqueIdentifier().toBase64());
			}

			adminRole.save();
		}

		return adminRole;
	}

	/**
	 * Chooses the target group: the one named by adminGroupID when it is set, otherwise the group
	 * of the calling user.
	 */
	private AdministrativeGroup getAdministrativeGroup(ClientUser clientUser)
		throws DAException
	{
		AdministrativeGroup adminGroup = null;
		if (adminGroupID != null)
			adminGroup = AdministrativeGroup.getByUniqueIdentifier(adminGroupID, clientUser);
		else
			adminGroup = clientUser.getAdministrativeGroup();
		
		
		return adminGroup;
		
	}
}
