/*
 * Updates an existing application function. initialize reads name, description, allow-before-deny
 * flag and flush mode through the adaptor and converts the inherited primary key into id. execute
 * then loads the resource, rejects anything that is not an ApplicationFunction, copies those four
 * values onto it and saves. With verbose logging on, execute writes a bracketed text snapshot of
 * the function to the "MODIFY" event before and after the values change, so the log shows both
 * versions.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationFunctionAdaptor;
import zenvatia.api.client.command.write.SaveApplicationFunctionClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This class handles SaveApplicationFunction command.
 * 
 */
public class SaveApplicationFunctionCmd extends SaveApplicationFunctionClientCmd implements IAPICommandModify
{
	/**
	 * Holds the values read from the stream in initialize; execute reads them back through its
	 * getters.
	 */
	APIApplicationFunctionAdaptor functionAdaptor = new APIApplicationFunctionAdaptor();
	/**
	 * Null until initialize sets it, so initialize must run before execute.
	 */
	UniqueIdentifier id = null;

    /**
     * This method reads the data stream from the
     * client read all the required data from the stream.
     * 
     * @exception zenvatia.da.exception.DAException
     */
	public void initialize(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_APPLICATION_FUNCTION);
        this.functionAdaptor.readObject(proxy.getInStream());
		this.id = UniqueIdentifier.fromByteArray(this.applicationFunctionPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            // Parameter logging controls only the UID entry; the message ID is always set.
            logEntry.setResourceUID(this.id.toBase64());
        }
    }
	
	/**
     * This method changes the data of the application function based on the
     * command.
     * 
     * @exception zenvatia.da.exception.DAException
     */
	public Object execute(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
		Resource resource = Resource.getByUniqueIdentifier(this.id, clientUser);
		
		// A null lookup result also fails instanceof and is rejected with RC_TRANSPORT_ERROR before the
		// cast.
		if (!(resource instanceof ApplicationFunction)) {
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
					"Resource instance is not an application function");
		}
		
		ApplicationFunction function = (ApplicationFunction) resource;
		
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			// Example result: "[AdminGroup:[g] Name:[f] ResourceType:[t] ResourceName:[n]
			// isAllowBeforeDeny:[false]]", taken before any setter below runs.
			StringBuffer resourceString = new StringBuffer();
			resourceString.append("[");
			resourceString.append("AdminGroup:[").append(resource.getAdministrativeGroup().getQualifiedName()).append("] ");
            resourceString.append("Name:[").append(((ApplicationFunction)resource).getName()).append("] ");
            resourceString.append("ResourceType:[").append(((ApplicationFunction)resource).getResourceType()).append("] ");
            resourceString.append("ResourceName:[").append(((ApplicationFunction)resource).getResourceName()).append("] ");
            resourceString.append("isAllowBeforeDeny:[").append(resource.isPolicyAllowBeforeDeny()).append("]");
			resourceString.append("]");

			logEntry.setOriginalResource(resourceString.toString());
		}
		
		// Only these four properties are changed; every other property of the function keeps its
		// stored value.
		function.setName(this.functionAdaptor.getName());
		function.setDescription(this.functionAdaptor.getDescription());
		// The adaptor's smart-rule allow-before-deny value sets the flag that both snapshots print
		// as isAllowBeforeDeny.
		function.setPolicyAllowBeforeDeny(this.functionAdaptor.getSmartRuleAllowBeforeDeny());
		function.setFlushMode(this.functionAdaptor.getFlushMode());
		
		if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.setApplication(resource.getResourceGroup().getName());
            logEntry.setApplicationUID(resource.getResourceGroup().getUniqueIdentifier().toBase64());
            logEntry.setFunction(resource.getResourceName());
			// Rebuilt with the same labels after the setters, so the original and new strings
			// differ only where a value changed.
			StringBuffer resourceString = new StringBuffer();
			resourceString.append("[");
			resourceString.append("AdminGroup:[").append(resource.getAdministrativeGroup().getQualifiedName()).append("] ");
            resourceString.append("Name:[").append(((ApplicationFunction)resource).getName()).append("] ");
            resourceString.append("ResourceType:[").append(((ApplicationFunction)resource).getResourceType()).append("] ");
            resourceString.append("ResourceName:[").append(((ApplicationFunction)resource).getResourceName()).append("] ");
            resourceString.append("isAllowBeforeDeny:[").append(resource.isPolicyAllowBeforeDeny()).append("]");
			resourceString.append("]");

			logEntry.setNewResource(resourceString.toString());
		}
		
		// No hook broadcast precedes this save.
		function.save();
		
		return null;
	}
	
}
