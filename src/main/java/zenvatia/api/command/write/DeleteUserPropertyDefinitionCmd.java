/*
 * Deletes a user property definition chosen by the key the client sends. initialize reads the
 * request and converts userPropertyDefinitionPrimaryKey_ to an identifier. execute loads the
 * definition with the caller's user, applies the adaptor's data and deletes it. In verbose mode
 * the definition holds the activity event and auto-logging is on during the delete, and a finally
 * block turns both off again.
 */
package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.write.DeleteUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandDelete;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class DeleteUserPropertyDefinitionCmd extends DeleteUserPropertyDefinitionClientCmd 
	implements IAPICommandDelete
{
	APIAdaptor adaptor = new APIAdaptor();
	/**
	 * Stays null until initialize has read the request.
	 */
	UniqueIdentifier id = null;

    	public void initialize(APIClientProxy clientProxy, ClientUser user) 
		throws DAException
    	{
        	AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
		ale.setMessageID(AdministrativeEventIDs.DELETE_PROPERTY_DEFINITION);

		adaptor.readObject(clientProxy.getInStream());
		id = UniqueIdentifier.fromByteArray(userPropertyDefinitionPrimaryKey_);
        	if(clientProxy.isParameterLoggingEnabled())
            		ale.setPropertyUID(id.toBase64());
    	}

    	public Object execute(APIClientProxy clientProxy, ClientUser user)
        	throws DAException
    	{
        	AdministrativeActivityEvent ale = clientProxy.getAdministrativeActivityEvent("DELETE");
		PropertyDefinition propDef = PropertyDefinition.getByUniqueIdentifier(id, user);
		// The name and the attached event are set up only in verbose mode, before the delete, so
		// the delete can report into the event.
		if(clientProxy.isVerboseLoggingEnabled())
        	{
            		ale.setProperty(propDef.getName());
			propDef.setAdminLogEvent(ale);
			propDef.setAutoLoggingMode(true);
        	}
		adaptor.fillInPersistent(propDef);
		// The finally block runs whether delete succeeds or throws, so the definition never keeps
		// the event or auto-logging afterwards.
		try
		{
			propDef.delete();
		}
		finally
		{
			// This checks the same flag as the setup, so it resets only what was set.
			if (clientProxy.isVerboseLoggingEnabled())
			{
				propDef.setAutoLoggingMode(false);
				propDef.setAdminLogEvent(null);
			}
		}
        	return null;
	}
}
