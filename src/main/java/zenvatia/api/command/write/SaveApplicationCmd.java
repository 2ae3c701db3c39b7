package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationAdaptor;
import zenvatia.api.client.command.write.SaveApplicationClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This class handles Modify Application action.
 * 
 */
public class SaveApplicationCmd extends SaveApplicationClientCmd implements IAPICommandModify {
	APIApplicationAdaptor applicationAdaptor = new APIApplicationAdaptor();

	UniqueIdentifier id = null;

	/**
	 * This method reads the data stream from the client read all the required
	 * data from the stream.
	 * 
	 * @exception zenvatia.da.exception.DAException
	 */
	public void initialize(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_APPLICATION);
        // The proxy is given to the adaptor before readObject, so the adaptor already has it while
        // reading.
        this.applicationAdaptor.setClientProxy(proxy);
        this.applicationAdaptor.readObject(proxy.getInStream());
		this.id = UniqueIdentifier.fromByteArray(this.applicationPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            logEntry.setResourceUID(this.id.toBase64());
        }
    }

	/**
	 * This method modifies the application data from the client based on the
	 * received command.
	 * 
	 * @exception zenvatia.da.exception.DAException
	 */
	public Object execute(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
		// The type check runs before the cast. A resource that is not an Application, or a null
		// result, is rejected below.
		Resource resource = Resource.getByUniqueIdentifier(this.id, clientUser);

		if (!(resource instanceof Application)) {
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
					"Resource group instance is not an application");
		}
		ResourceGroup resourceGroup = (ResourceGroup) resource;
		
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // The original is logged before fillInApplication changes it.
            logEntry.setOriginalApplication(resourceGroup);
        }
		
		this.applicationAdaptor.fillInApplication((Application) resourceGroup, clientUser);
		
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.setApplication(resourceGroup.getResourceName());
            logEntry.setNewApplication(resourceGroup);
        }

        // Changes made by the adaptor are stored only by this call.
        resourceGroup.save();
		
		return null;
	}

}
