/*
 * Updates an existing application URL resource. initialize reads the new values through the
 * adaptor and converts the inherited primary key into id. execute depends on that id: it loads the
 * resource, checks its type, applies the values and saves. With verbose logging on, a bracketed
 * text snapshot of the resource is written to the "MODIFY" event before and after the change,
 * along with its application and administrative group.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIApplicationURLAdaptor;
import zenvatia.api.client.command.write.SaveAppURLClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This class handles SaveAppURL command.
 *
 */
public class SaveAppURLCmd extends SaveAppURLClientCmd implements IAPICommandModify {
	/**
	 * Null until initialize runs; execute passes it to the resource lookup.
	 */
	UniqueIdentifier id = null;

	APIApplicationURLAdaptor urlAdaptor = new APIApplicationURLAdaptor();

	/**
	 * This method reads the data stream from the client read all the required
	 * data from the stream.
	 * 
     * @exception zenvatia.da.exception.DAException
	 */
	public void initialize(APIClientProxy proxy, ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_APPLICATION_URL);
        this.urlAdaptor.readObject(proxy.getInStream());
		// appURLPrimaryKey_ is inherited; its bytes are converted once here and reused by execute.
		this.id = UniqueIdentifier.fromByteArray(this.appURLPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            logEntry.setResourceUID(this.id.toBase64());
        }
    }

	/**
	 * This method changes the data of the application url based on the command.
	 * 
     * @exception zenvatia.da.exception.DAException
	 */
	public Object execute(APIClientProxy proxy, ClientUser clientUser)
			 throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
		Resource resource = Resource.getByUniqueIdentifier(this.id, clientUser);
		
		// This check runs before any cast to ApplicationURL. A null lookup result also fails
		// instanceof and gets the same RC_TRANSPORT_ERROR.
		if (!(resource instanceof ApplicationURL)) {
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,
					"Resource instance is not an application url");
		}

		if (APIClientProxy.isVerboseLoggingEnabled()) {
			// The snapshot has the form "[Name:[a] ResourceType:[b] ResourceName:[c] Server:[d]
			// isAllowBeforeDeny:[true]]", built from the values as they are before
			// fillInApplicationURL runs.
			StringBuffer resourceString = new StringBuffer();
			resourceString.append("[");
            resourceString.append("Name:[").append(resource.getName()).append("] ");
            resourceString.append("ResourceType:[").append(((ApplicationURL)resource).getResourceType()).append("] ");
            resourceString.append("ResourceName:[").append(((ApplicationURL)resource).getResourceName()).append("] ");
            resourceString.append("Server:[").append(((ApplicationURL)resource).getWebServer().getName()).append("] ");
            resourceString.append("isAllowBeforeDeny:[").append(resource.isPolicyAllowBeforeDeny()).append("]");
			resourceString.append("]");

			logEntry.setOriginalResource(resourceString.toString());
		}

		// The adaptor writes the client's values onto the loaded object, so everything logged
		// after this line reflects the new state.
		this.urlAdaptor.fillInApplicationURL((ApplicationURL) resource);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.setResource(resource.getResourceName());
            logEntry.setApplication(resource.getResourceGroup().getName());
            logEntry.setApplicationUID(resource.getResourceGroup().getUniqueIdentifier().toBase64());
            logEntry.setAdminGroup(resource.getAdministrativeGroup().getQualifiedName());
			// The same fields are read again after the update; the labels here are "Resource type"
			// and "Resource name" rather than the run-together forms in the original snapshot.
			StringBuffer resourceString = new StringBuffer();
			resourceString.append("[");
            resourceString.append("Name:[").append(resource.getName()).append("] ");
            resourceString.append("Resource type:[").append(((ApplicationURL)resource).getResourceType()).append("] ");
            resourceString.append("Resource name:[").append(((ApplicationURL)resource).getResourceName()).append("] ");
            resourceString.append("Server:[").append(((ApplicationURL)resource).getWebServer().getName()).append("] ");
            resourceString.append("isAllowBeforeDeny:[").append(resource.isPolicyAllowBeforeDeny()).append("]");
			resourceString.append("]");

			logEntry.setNewResource(resourceString.toString());
		}
		
		// The save happens whether or not verbose logging ran, and no hook broadcast precedes it.
		resource.save();

		// null signals plain success to the caller.
		return null;
	}
}
