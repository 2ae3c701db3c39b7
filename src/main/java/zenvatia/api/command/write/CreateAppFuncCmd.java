/*
 * Adds a named function to an existing application. initialize reads the function data into the
 * adaptor and turns WebAppPK_ into the application UID. execute resolves that UID to a Resource,
 * insists it is an Application and creates the function under it with the adaptor's name. It then
 * logs application and function details under verbose logging, sets name, description, policy
 * order and flush mode from the adaptor, and saves.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationFunctionAdaptor;
import zenvatia.api.client.command.write.CreateAppFuncClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateAppFuncCmd
	extends CreateAppFuncClientCmd
	implements IAPICommandCreate
{
		APIApplicationFunctionAdaptor adaptor = new APIApplicationFunctionAdaptor();
		UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_APPLICATION_FUNCTION);

		adaptor.readObject(clientProxy.getInStream());
		// WebAppPK_ is converted here, so execute depends on initialize having run first.
		id = UniqueIdentifier.fromByteArray(WebAppPK_);

		if (clientProxy.isParameterLoggingEnabled())
			event.setApplicationUID(id.toBase64());
	}

	/**
	 * @return java.lang.Object
	 * @param clientProxy APIClientProxy
	 * @param clientUser ClientUser
	 */
	public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		Application application = null;

		try
		{
			// Lookup failures map to API codes: 2 if no resource exists, 5 if it is not an
			// Application. The RC_TRANSPORT_ERROR exception is not caught below.
			Resource r = Resource.getByUniqueIdentifier(id, clientUser);

			if (!(r instanceof Application))
				throw new APICommandException (5, 
						"Resource group instance is not an application");
	
			// After the instanceof check above, this cast cannot fail.
			application = (Application) r;
		}
		catch (NoSuchEntryException nere)
		{
			throw new APICommandException (2, "The specified application could not be found.");
		}
		
		// create takes the adaptor's name; the same name is set again below, along with the other
		// fields, before the single save.
		ApplicationFunction applicationFunction = ApplicationFunction.create(application, adaptor.getName(), clientUser);

		if (APIClientProxy.isVerboseLoggingEnabled())
		{
			event.setApplication(application.getResourceName());
			event.setApplicationUID(application.getUniqueIdentifier().toBase64());
			event.setFunction(applicationFunction.getResourceName());
			event.setFunctionUID (applicationFunction.getUniqueIdentifier().toBase64());
		}

		applicationFunction.setName(adaptor.getName());
		applicationFunction.setDescription(adaptor.getDescription());
		// The adaptor's smart-rule allow-before-deny flag is copied unchanged as the function's
		// policy order.
		applicationFunction.setPolicyAllowBeforeDeny(adaptor.getSmartRuleAllowBeforeDeny());
		applicationFunction.setFlushMode(adaptor.getFlushMode());
		applicationFunction.save();
		
		return applicationFunction;
	}
}
