/*
 * Creates an administrative group after checking that its name is free. initialize reads the group
 * description from the client stream into the adaptor and logs the name. execute then checks for a
 * clash, creates the group under the adaptor's name, copies the adaptor's other data into it, adds
 * UID and password policy details to the event under verbose logging, and saves it. The name check
 * depends on whether the adaptor carries a parent UID: with a parent, only that parent's direct
 * children are compared; without one, the name is looked up by AdministrativeGroup.getByName for
 * the caller.
 */
package zenvatia.api.command.write;

import java.util.Iterator;

import zenvatia.api.adaptors.objects.APIAdministrativeGroupAdaptor;
import zenvatia.api.client.command.write.CreateAdminGroupClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateAdminGroupCmd
	extends CreateAdminGroupClientCmd
	implements IAPICommandCreate
{
	APIAdministrativeGroupAdaptor adminGroupAdaptor = new APIAdministrativeGroupAdaptor();
	
	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_ADMIN_GROUP);//admin group created

		adminGroupAdaptor.readObject (clientProxy.getInStream());

		if (clientProxy.isParameterLoggingEnabled())
			event.setName(adminGroupAdaptor.getName());
	}
	
	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeGroup group = null;
		String name = adminGroupAdaptor.getName();
		UniqueIdentifier parentUID = adminGroupAdaptor.getParentUID();
		AdministrativeGroup parentGroup = parentUID == null ? 
				null : AdministrativeGroup.getByUniqueIdentifier(parentUID, clientUser);
		
		// Both branches end in an exception on purpose: a DuplicateEntryException leaves the
		// method, while a NoSuchEntryException is the signal to fall into the creation code in the
		// catch block.
		try
		{
			if (parentGroup != null)
			{
				Iterator i = parentGroup.getChildren().iterator();
				
				while (i.hasNext())
				{
					if (((AdministrativeGroup) i.next()).getName().equals(name))
					{
						throw new DuplicateEntryException("The " + AdministrativeGroup.getNameString() + 
								" with name \"" + parentGroup.getQualifiedName() +
								"\" already contains a child with name \"" + name + "\".");
					}
				}
				
				// Reached only when no child matched. For a parent with children East and West,
				// the name North gets here and is created, while East fails with a duplicate.
				throw new NoSuchEntryException("");
			}
			else
			{
				AdministrativeGroup.getByName (name, clientUser);//throws NoSuchEntry if does not exist, otherwise group is retrieved
				throw new DuplicateEntryException("The " + AdministrativeGroup.getNameString() + " with name \"" + name + "\" already exists.");//if group object is retrieved
			}
		}
		catch (NoSuchEntryException e)//then group does not exist and we can create it
		{
			// The group is created from the adaptor's name, and fillInAdministrativeGroup then
			// copies the remaining fields before the single save at the end.
			group = AdministrativeGroup.create (name, clientUser);
		
			adminGroupAdaptor.fillInAdministrativeGroup (group);
	
			if (APIClientProxy.isVerboseLoggingEnabled())
			{
				AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
				
				event.setAdminGroupUID (group.getUniqueIdentifier().toBase64());
				event.setPasswordPolicyName (group.getPasswordPolicy().getName());
				event.setPasswordPolicyUID (group.getPasswordPolicyUniqueIdentifier().toBase64());
			}
			group.save();
		}
		
		return group;
	}
}
