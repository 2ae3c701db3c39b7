/*
 * Server-side read command that returns the administrative group of one ownable object, named by
 * the inherited ownableType_ and ownablePK_ fields. initialize builds and initializes an inner
 * GetObjByPKCmd from those fields and tags the proxy's "READ" audit event with a message ID chosen
 * from the type string. execute then runs that inner command and asks the fetched object for its
 * group. initialize must run before execute, because execute relies on the inner command that
 * initialize creates.
 */
package zenvatia.api.command.read.specific;

import zenvatia.api.client.command.read.specific.GetObjAdminGroupRelClientCmd;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.command.read.generic.objects.GetObjByPKCmd;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.OwnableObject;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

public class GetObjAdminGroupRelCmd extends GetObjAdminGroupRelClientCmd
    implements IAPICommandRead
{
	
	UniqueIdentifier id = null;
    /**
     * Created by initialize and used by execute to do the fetch, so it stays null until initialize
     * has run.
     */
    GetObjByPKCmd getObjectCommand = null;



    public void initialize(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
		AdministrativeActivityEvent event = 
			clientProxy.getAdministrativeActivityEvent("READ");

        getObjectCommand = new GetObjByPKCmd();
        getObjectCommand.setObjType(ownableType_);
        getObjectCommand.setObjPK(ownablePK_);
        // Type and key are set before the inner command's own initialize is called, so it sees
        // them.
        getObjectCommand.initialize(clientProxy,clientUser);

        // The message ID is set after the inner command has been initialized, on the event fetched
        // at the start of this method.
        event.setMessageID(getEventID(ownableType_));
	}

	public Object execute(APIClientProxy clientProxy, ClientUser clientUser)
		throws DAException
	{
       // The fetched object is cast to OwnableObject; if it is of any other class, execute fails
       // with a ClassCastException.
       OwnableObject obj = (OwnableObject)getObjectCommand.execute(clientProxy,clientUser);

       return (obj.getAdministrativeGroup());

	}

    /**
     * Maps the type string to an audit message ID with exact, case-sensitive matching; for example
     * "Realm" gets the same ID as "Group", and any type not listed, such as "Policy", falls
     * through to GET_ADMINISTRATIVE_GROUP_FOR_OBJECT.
     */
    private int getEventID(String type) {
        if (type.equals("WebApplication")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_APPLICATION;
        }else
        if (type.equals("Group") || type.equals("Realm")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_GROUP;
        }else
        if (type.equals("UserPropertyDefinition")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_PROPERTY_DEFINITION;
        }else
        if (type.equals("User")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_USER;
        }else
        if (type.equals("AdministrativeUser")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_ADMINISTRATIVE_USER;
        }else
        if (type.equals("WebServer")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_WEB_SERVER;
        }else
        if (type.equals("ServerTree")) {
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_SERVER_TREE;
        }else
            return AdministrativeEventIDs.GET_ADMINISTRATIVE_GROUP_FOR_OBJECT;

    }
	
}
