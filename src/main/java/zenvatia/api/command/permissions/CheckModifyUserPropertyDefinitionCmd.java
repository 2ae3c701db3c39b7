/*
 * Reports whether the calling user may modify a user property definition. initialize decodes
 * primaryKey_ into the id field and records it as propertyUID on the READ event. execute depends
 * on that id: it loads the definition with the user's identity, adds the definition's name when
 * verbose logging is on, and returns canModify as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyUserPropertyDefinitionCmd extends CheckModifyUserPropertyDefinitionClientCmd implements IAPICommandRead{
	
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_PROPERTY_DEFINITION);

		id= UniqueIdentifier.fromByteArray(primaryKey_);	
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("propertyUID", id.toBase64());
		}
	}

	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		PropertyDefinition def = PropertyDefinition.getByUniqueIdentifier(id, user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			athObj.addParameter("property", def.getName());
		}
		// The shared Boolean.TRUE and Boolean.FALSE constants are returned, so the Object result
		// is always one of those two instances.
		return (def.canModify() ? Boolean.TRUE  : Boolean.FALSE);
	}

}
