/*
 * Creates an application owned by an administrative group. initialize gives the adaptor the client
 * proxy, reads the application data from the stream, and takes the group UID from the adaptor when
 * present. execute resolves that group or the caller's own and creates the application under the
 * client-supplied applicationName_. It then fills the application from the adaptor, logs policy
 * resolution, group and password policy details under verbose logging, and saves it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationAdaptor;
import zenvatia.api.client.command.write.CreateApplicationClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateApplicationCmd
	extends CreateApplicationClientCmd
	implements IAPICommandCreate
{
	APIApplicationAdaptor adaptor = new APIApplicationAdaptor();
	UniqueIdentifier uid = null;

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_APPLICATION);//application created
		
		adaptor.setClientProxy(clientProxy);
		adaptor.readObject(clientProxy.getInStream());

		// Without group bytes, uid stays null and execute uses the calling user's own group.
		if (adaptor.getAdminGroupUniqueIdentifierBytes() != null)
			uid = UniqueIdentifier.fromByteArray(adaptor.getAdminGroupUniqueIdentifierBytes());

		if (clientProxy.isParameterLoggingEnabled())
			event.setApplication(applicationName_);

	}
	
	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		AdministrativeGroup adminGroup = null;
		if (uid != null)
			adminGroup = AdministrativeGroup.getByUniqueIdentifier(uid, clientUser);
		else
			adminGroup = clientUser.getAdministrativeGroup();

		Application application = Application.create(adminGroup, applicationName_, clientUser);
		adaptor.fillInApplication(application, clientUser);

		if (APIClientProxy.isVerboseLoggingEnabled())
		{
			event.setPolicyResolution(application.isPolicyAllowBeforeDeny());
			event.setAdminGroup(adminGroup.getName());
			// Either branch logs the same group's UID: the one sent by the client, or the UID of
			// the caller's group when none was sent.
			event.setAdminGroupUID (uid == null ? 
					adminGroup.getUniqueIdentifier().toBase64() : uid.toBase64());
			event.setPasswordPolicyName (adminGroup.getPasswordPolicy().getName());
			event.setPasswordPolicyUID (adminGroup.getPasswordPolicy().getUniqueIdentifier().toBase64());
		}

		application.save();
		
		return application;
	}
}
