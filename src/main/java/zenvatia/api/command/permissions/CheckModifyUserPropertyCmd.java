/*
 * Reports whether the calling user may modify one named property of a given user. initialize
 * decodes userPrimaryKey into id and logs it together with the property name. execute loads the
 * user entity and resolves propertyDefinitionName among the USER property definitions. It then
 * fetches that property from the entity and asks the entity whether the property can be modified.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyUserPropertyClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Property;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyUserPropertyCmd extends CheckModifyUserPropertyClientCmd implements IAPICommandRead{
	
	UniqueIdentifier id = null;
	
	public void initialize(APIClientProxy proxy, ClientUser user) throws DAException {
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");
		athObj.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_USER_PROPERTY); 
		
		id = UniqueIdentifier.fromByteArray(userPrimaryKey);
		if (proxy.isParameterLoggingEnabled()) {
			athObj.addParameter("userUID",id.toBase64());
			athObj.addParameter("property",propertyDefinitionName);
		}
	}


	public Object execute(APIClientProxy proxy, ClientUser user)
	throws DAException {
		
		AdministrativeActivityEvent athObj = proxy.getAdministrativeActivityEvent("READ");

		Entity e = Entity.getByUniqueIdentifier(id, user);
		// The name is matched only against property definitions of the USER entity class.
		PropertyDefinition p = PropertyDefinition.getByName(EntityClass.USER, propertyDefinitionName, user);
		Property prop = e.getProperty(p);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
			athObj.addParameter("user", e.getName());
		}
		// The permission is asked of the entity for this specific property, not of the property
		// definition on its own.
		return (e.canModifyProperty(prop) ? Boolean.TRUE  : Boolean.FALSE);
	}

}
