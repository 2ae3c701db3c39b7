/*
 * Reports whether the entity named by the command's primary key can be modified. initialize tags
 * the READ event with a generic entity message, narrows it by the object class encoded in the
 * decoded id, and logs the id in Base64 when parameter logging is on. execute loads the entity for
 * the calling user, logs its name under verbose logging, and returns canModify as a Boolean.
 */
package zenvatia.api.command.permissions;

import zenvatia.api.client.command.permissions.CheckModifyEntityClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class CheckModifyEntityCmd extends CheckModifyEntityClientCmd implements IAPICommandRead {

	/**
	 * Set by initialize from the inherited primaryKey_; execute needs it, so initialize must run
	 * first.
	 */
	UniqueIdentifier id = null;

	public void initialize(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_ENTITY);
		
		id = UniqueIdentifier.fromByteArray(primaryKey_);
		// refine the message by the entity's object class
		switch (id.getObjectClassIdentifier()) {
			// A GROUP id, for example, ends with CHECK_MODIFY_GROUP, while any class other than
			// these three keeps the generic CHECK_MODIFY_ENTITY message.
			case UniqueIdentifier.ADMINISTRATIVE_USER:
								event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_ADMINISTRATIVE_USER);
								break;
			case UniqueIdentifier.GROUP:
								event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_GROUP);
								break;
			case UniqueIdentifier.USER:
								event.setMessageID(AdministrativeEventIDs.CHECK_MODIFY_USER);
								break;
		}

		if (clientProxy.isParameterLoggingEnabled()) {
			event.addParameter("entityUID",id.toBase64());
		}
	}

	public Object execute(APIClientProxy clientProxy, ClientUser  user) throws DAException {
		AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent("READ");
		Entity entity = Entity.getByUniqueIdentifier(id,user);
		if (APIClientProxy.isVerboseLoggingEnabled()) {
			event.addParameter("entity_name",entity.getName());
		}

		if(entity.canModify()){
			return Boolean.TRUE;
		}
		else{
			return Boolean.FALSE;
		}
	}


}
