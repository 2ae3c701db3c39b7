/*
 * Creates an administrative user, gives it roles and runs entity hooks around the creation.
 * initialize reads the user data into the adaptor and takes the target group's UID from it.
 * execute resolves that group, or falls back to the caller's own, creates the user, fills in its
 * data and broadcasts PRE_CREATE. Unless that broadcast returns true, each requested role is
 * looked up and added, password expiry is forced when the group demands it, and the user is saved.
 * POST_CREATE is broadcast afterwards whatever the PRE_CREATE result, and hook listener failures
 * become DAExceptions.
 */
package zenvatia.api.command.write;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.adaptors.objects.APIAdministrativeUserAdaptor;
import zenvatia.api.client.command.write.CreateAdministrativeUserClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

public class CreateAdministrativeUserCmd
	extends CreateAdministrativeUserClientCmd
	implements IAPICommandCreate
{
	APIAdministrativeUserAdaptor adaptor = new APIAdministrativeUserAdaptor();
	UniqueIdentifier adminGroupID = null;
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_ADMIN_USER);

		adaptor.readObject(clientProxy.getInStream());

		byte[] adminGroupIDBytes = adaptor.getAdminGroupUniqueIdentifierBytes();
		
		// A null or empty byte array leaves adminGroupID null, so the user goes into the calling
		// user's group; a zero-length array is treated exactly like no group at all.
		if (adminGroupIDBytes != null && adminGroupIDBytes.length > 0)
			adminGroupID = UniqueIdentifier.fromByteArray (adminGroupIDBytes);

		if (clientProxy.isParameterLoggingEnabled())
		{
			event.setName(adaptor.getName());
			event.setUser(adaptor.getName());
		}
	}

	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");

		// A NoSuchEntryException from the group or role lookups below is returned to the client as
		// APICommandException RC_TRANSPORT_ERROR.
		try
		{
			AdministrativeGroup adminGroup = null;
			if (adminGroupID != null)
				adminGroup = AdministrativeGroup.getByUniqueIdentifier (adminGroupID, clientUser);
			else
				adminGroup = clientUser.getAdministrativeGroup();

			AdministrativeUser createdUser =
				(AdministrativeUser) AdministrativeUser.create (adminGroup, adaptor.getName(), clientUser);
			
			adaptor.fillInUserData(createdUser, clientUser);
	
			if (APIClientProxy.isVerboseLoggingEnabled())
			{
				event.setAdminGroup (adminGroup.getName());
				event.setAdminGroupUID (adminGroup.getUniqueIdentifier().toBase64());
				event.setUserOwner (adminGroup.getName() + "");
				event.setSuperUser(createdUser.isSuperUser() + "");
			}
				
			PrivateHookManager pm = PrivateHookManager.getInstance();

			List addedRoles = new ArrayList();

			try
			{
				// When broadcastEvent returns true, role assignment, forced expiry and
				// createdUser.save() are all skipped here, yet POST_CREATE below still runs and
				// createdUser is returned.
				if(!pm.broadcastEvent(EntityHookEventFactory.getHook(createdUser, "PRE_CREATE")))
				{
					Iterator it = adaptor.getAddedAdministrativeRoles().iterator();
					while(it.hasNext())
					{
						// Each added-role entry is the raw UID bytes of a role. A role that cannot
						// be found ends the command with RC_TRANSPORT_ERROR.
						UniqueIdentifier roleid = UniqueIdentifier.fromByteArray((byte[])it.next());
						AdministrativeRole role = AdministrativeRole.getByUniqueIdentifier(roleid, clientUser);
						createdUser.addToAdministrativeRole(role);
	
						// Role names are gathered so the verbose event can list every added role,
						// in the order the adaptor's list supplies them.
						addedRoles.add(role.getName());
			
						if (APIClientProxy.isVerboseLoggingEnabled())
							event.setRoleUID (roleid.toBase64());
					}
					
					if (APIClientProxy.isVerboseLoggingEnabled())
					{
						event.setAddedRoles(addedRoles);
						event.setPasswordPolicyUID (adminGroup.getPasswordPolicyUniqueIdentifier().toBase64());
					}
	
					// The expiry flag is read from the created user's own group, so it follows
					// whichever group was chosen above.
					if (createdUser.getAdministrativeGroup().isForcedPasswordExpiry())
					{
						createdUser.forcePasswordExpiration(true);
					}
	
					createdUser.save();
				}
			}
			catch(HookListenerException e)
			{
				// Only the listener's localized message is carried into the DAException.
				throw new DAException(e.getLocalizedMessage());
			}
	
			try
			{
				pm.broadcastEvent(EntityHookEventFactory.getHook(createdUser, "POST_CREATE"));
			}
			catch(HookListenerException e)
			{
				throw new DAException(e.getLocalizedMessage());
			}
	
			return createdUser;
		}
		catch (NoSuchEntryException nse)
		{
			throw new APICommandException (5, nse.getMessage());
		}
	}
}
