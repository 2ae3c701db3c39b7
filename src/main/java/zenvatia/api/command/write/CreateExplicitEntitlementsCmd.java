/*
 * Creates an explicit entitlement that links one entity to one application function, with an allow
 * flag taken from isAccessible_. initialize may read extra persistent data into a plain
 * APIAdaptor, then turns entityPK_ and webAppPK_ into UIDs. execute resolves the entity, the
 * application and its function named funcName_, and logs resource and entity details under verbose
 * logging. It then creates the entitlement, sets its allow flag, copies the adaptor's data onto it
 * and saves it.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.CreateExplicitEntitlementsClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CreateExplicitEntitlementsCmd
	extends CreateExplicitEntitlementsClientCmd
	implements IAPICommandCreate
{
	APIAdaptor adaptor = new APIAdaptor();
	UniqueIdentifier id = null;
	UniqueIdentifier appid = null;

	public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
	{
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("CREATE");
		
		event.setMessageID(AdministrativeEventIDs.CREATE_ENTITLEMENT);

		// The stream is read only when the adaptor reports its version as safe to flush; otherwise
		// the adaptor stays as constructed, and execute still passes it to fillInPersistent.
		if(adaptor.isVersionSafeToFlush())
			adaptor.readObject(clientProxy.getInStream());

		id = UniqueIdentifier.fromByteArray(entityPK_);
		appid = UniqueIdentifier.fromByteArray(webAppPK_);

		if (clientProxy.isParameterLoggingEnabled())
		{
			event.setEntityUID (id.toBase64());
			event.setApplicationUID (appid.toBase64());
			event.setFunction(funcName_);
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

		Entity entity = Entity.getByUniqueIdentifier (id, clientUser);
		// The cast assumes appid names an Application; any other Resource type ends in a
		// ClassCastException rather than an APICommandException.
		Application application = (Application) Resource.getByUniqueIdentifier (appid, clientUser);
		ApplicationFunction applicationFunction = ApplicationFunction.getByName(application, funcName_, clientUser);
		
		if (APIClientProxy.isVerboseLoggingEnabled())
		{
			event.setResourceType (applicationFunction.getResourceType());
			event.setResourceName (applicationFunction.getResourceName());
			event.setEntityType (entity.getType());
			event.setEntityName (entity.getName());
		}

		// Only a duplicate from Entitlement.create is mapped, to RC_DUPLICATE_OBJ. Lookup errors above
		// propagate unchanged.
		try
		{
			Entitlement entitlement = //throws DuplicateEntry if we do not catch it here
				Entitlement.create(applicationFunction, entity, clientUser);
			
			if (APIClientProxy.isVerboseLoggingEnabled())
				event.setPolicyUID (entitlement.getUniqueIdentifier().toBase64());
			// isAccessible_ is stored unchanged as the entitlement's allow flag.
			entitlement.setAllowEntitlement(isAccessible_);
			adaptor.fillInPersistent(entitlement);
			entitlement.save();
	
			return entitlement;
		}
		catch(DuplicateEntryException de)
		{
			throw new APICommandException(APICommandException.RC_DUPLICATE_OBJ, 
					"Explicit entitlement already exists: " + de.getMessage());
		}
	}
}
