/*
 * Reports whether the user property definition named by the command's primary key can be deleted.
 * initialize tags the READ event, decodes the inherited primaryKey_ into id, and logs it in Base64
 * when parameter logging is on. execute loads the definition for the calling user, logs its name
 * under verbose logging, and returns canDelete as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckDeleteUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckDeleteUserPropertyDefinitionCmd extends CheckDeleteUserPropertyDefinitionClientCmd implements IAPICommandRead {

	/**
	 * Null until initialize runs; execute passes it to the lookup, so the two must be called in
	 * that order.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_DELETE_PROPERTY_DEFINITION);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);

		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("propertyUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		PropertyDefinition definition  = PropertyDefinition.getByUniqueIdentifier(id,user);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("property",definition.getName());
		}

		if(definition.canDelete()){
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}


}
