/*
 * Applies a client's modification request to an existing administrative user. initialize reads the
 * adaptor data from the proxy's input stream and turns the inherited primary key into userID.
 * execute must run afterwards: it loads the user, copies the new field values onto it, and adds or
 * removes roles. A pre-save hook broadcast can skip the role changes and the save, while a
 * post-save broadcast runs either way. Audit details go to an event fetched from the proxy under
 * the "MODIFY" key, with the fuller fields written only when verbose logging is on.
 */
package zenvatia.api.command.write;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zenvatia.api.adaptors.objects.APIAdministrativeUserAdaptor;
import zenvatia.api.client.command.write.SaveAdministrativeUserClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.impl.EntityHookEventFactory;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * This class handles Modify User command.
 * The details of execution is as follows:
 * First Read the Data stream to get all the
 * data required to get the AdministrativeUser object.
 * Now get the AdministrativeUser object,
 * change the data of the administrative user
 * and update its administrative roles.
 *
 */
public class SaveAdministrativeUserCmd extends SaveAdministrativeUserClientCmd implements IAPICommandModify
{
	/**
	 * Holds the user fields and the added and removed role identifiers read in initialize; execute
	 * consumes what initialize read into it.
	 */
	APIAdministrativeUserAdaptor modifyAdminUserAdaptor = new APIAdministrativeUserAdaptor();
	/**
	 * Stays null until initialize runs; execute looks the user up with it, so initialize has to
	 * come first.
	 */
	UniqueIdentifier userID = null;
    /**
     * This method reads the data stream from the
     * client read all the required data
     * from the stream.
     * @exception zenvatia.da.exception.DAException
     */
	public void initialize(APIClientProxy proxy,ClientUser user) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_ADMIN_USER);
		this.modifyAdminUserAdaptor.readObject(proxy.getInStream());
		// primaryKey is inherited from the client command class; its raw bytes become the
		// identifier that execute uses.
		this.userID = UniqueIdentifier.fromByteArray(this.primaryKey);
        if (proxy.isParameterLoggingEnabled()) {
            // The user identifier is logged in Base64 only when parameter logging is on; the
            // message ID above is set regardless.
            logEntry.setUserUID(this.userID.toBase64());
        }
    }
    
    /**
     * This method changes the data of the administrative user
     * based on the command.
     * @throws DAException
     * @exception zenvatia.da.exception.DAException
     */
    public Object execute(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        //get the administrative user
        AdministrativeUser adminUser = (AdministrativeUser)AdministrativeUser.getByUniqueIdentifier(this.userID, clientUser);
        // The clone is taken before fillInUserData changes anything, so it keeps the pre-change
        // state. The hooks receive it as the original, and it supplies the old superuser flag for
        // the log.
        AdministrativeUser originalAdminUserCloned = (AdministrativeUser) adminUser.clone();

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            logEntry.setOriginalAdminUser(adminUser);
        }
        this.modifyAdminUserAdaptor.fillInUserData(adminUser,clientUser);

        PrivateHookManager pHookManager = PrivateHookManager.getInstance();
        // These lists stay null unless verbose logging is on, and the loops below check for null
        // before recording names, so role names are collected only when they will be logged.
        List addedRoles = null;
        List removedRoles = null;
        try {
            if (APIClientProxy.isVerboseLoggingEnabled()) {
                addedRoles = new ArrayList();
                removedRoles = new ArrayList();
            }

            // If the broadcast returns true, the role changes and the save are skipped, though
            // fillInUserData has already modified the user object in memory.
            if (!pHookManager.broadcastEvent(EntityHookEventFactory.getHook(adminUser, originalAdminUserCloned, "PRE_SAVE"))){
                // add admin roles
                List<byte[]> addedUserRoles = this.modifyAdminUserAdaptor.getAddedAdministrativeRoles();
                Iterator it = addedUserRoles.iterator();
                while (it.hasNext()) {
                    byte[] uidBytes = (byte[]) it.next();
                    // Example: with two identifiers in the added list, each is converted, looked
                    // up for the client user and added, and both names land in addedRoles in list
                    // order.
                    UniqueIdentifier roleid =  UniqueIdentifier.fromByteArray(uidBytes);
                    AdministrativeRole adminRole = AdministrativeRole.getByUniqueIdentifier(roleid,clientUser);
                    adminUser.addToAdministrativeRole(adminRole);
                    if (null != addedRoles) {
                        addedRoles.add(adminRole.getName());
                    }
                }
                // remove admin roles
                List<byte[]> removedUserRoles = this.modifyAdminUserAdaptor.getRemovedAdministrativeRoles();
                // Removals run after additions, so for an identifier present in both lists,
                // deleteFromAdministrativeRole is the last call made for that role.
                it = removedUserRoles.iterator();
                while (it.hasNext()) {
                    byte[] uidBytes = (byte[]) it.next();
                    UniqueIdentifier roleid =  UniqueIdentifier.fromByteArray(uidBytes);
                    AdministrativeRole adminRole = AdministrativeRole.getByUniqueIdentifier(roleid,clientUser);
                    adminUser.deleteFromAdministrativeRole(adminRole);
                    if (null != removedRoles) {
                        removedRoles.add(adminRole.getName());
                    }
                }

                if (APIClientProxy.isVerboseLoggingEnabled()) {
                    logEntry.setUser(adminUser.getName());
                    // The old superuser flag comes from the clone and the updated one from
                    // adminUser, so the log shows both sides of a superuser change.
                    logEntry.setSuperUser(String.valueOf(originalAdminUserCloned.isSuperUser()));
                    logEntry.setUserOwner(adminUser.getAdministrativeGroup().getName());
                    logEntry.setUpdSuperUser(String.valueOf(adminUser.isSuperUser()));
                    logEntry.setAddedRoles(addedRoles);
                    logEntry.setRemovedRoles(removedRoles);
                    logEntry.setNewAdminUser(adminUser);
                }
                adminUser.save();        
            }
        }
        catch (HookListenerException e)
        {
            // Only the listener's localized message is kept; the HookListenerException itself is
            // not attached to the DAException.
            throw new DAException(e.getLocalizedMessage());
        }

        
        try {
            // POST_SAVE is broadcast even when the PRE_SAVE result skipped the save, and its
            // return value is ignored.
            pHookManager.broadcastEvent(EntityHookEventFactory.getHook(adminUser, originalAdminUserCloned, "POST_SAVE"));
        }
        catch (HookListenerException e)          
        {
            throw new DAException(e.getLocalizedMessage());
        }
        // The command returns no payload; success is signalled by returning without an exception.
        return null;
    } 
}
