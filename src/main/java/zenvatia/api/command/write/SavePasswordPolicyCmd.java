/*
 * Modifies an existing password policy. initialize reads the new settings through the adaptor and
 * converts the inherited primary key into id. execute loads the policy, has the adaptor apply the
 * settings and saves it. Data problems raised while applying the settings become bad-argument
 * command errors. With verbose logging on, the "MODIFY" event records the policy name and
 * administrative-group details before and after the change.
 */
package zenvatia.api.command.write;

import java.io.FileNotFoundException;

import zenvatia.api.adaptors.objects.APIPasswordPolicyAdaptor;
import zenvatia.api.client.command.write.SavePasswordPolicyClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * This class handles ModifyPasswordPolicy command.
 *
 */
public class SavePasswordPolicyCmd extends SavePasswordPolicyClientCmd implements IAPICommandModify
{
	APIPasswordPolicyAdaptor passwordPolicyAdaptor = new APIPasswordPolicyAdaptor() ;
	/**
	 * Null until initialize runs; execute depends on it for the lookup.
	 */
	UniqueIdentifier id = null;

	/**
     * This method reads the data stream from the stream.
     * 
     * @exception zenvatia.da.exception.DAException
     */
	public void initialize(APIClientProxy proxy,ClientUser clientUser) throws DAException{
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        logEntry.setMessageID(AdministrativeEventIDs.MODIFY_PASSWORD_POLICY);
		this.passwordPolicyAdaptor.readObject(proxy.getInStream());
		this.id = UniqueIdentifier.fromByteArray(passwordPolicyPrimaryKey_);
        if (proxy.isParameterLoggingEnabled()) {
            logEntry.setPasswordPolicyUID(this.id.toBase64());
        }
    }

    /**
     * This method modifies the existing password policy.
     * @exception zenvatia.da.exception.DAException
     */
	public Object execute(APIClientProxy proxy,ClientUser clientUser) throws DAException {
        AdministrativeActivityEvent logEntry = proxy.getAdministrativeActivityEvent("MODIFY");
        
		PasswordPolicy policy = PasswordPolicy.getByUniqueIdentifier(this.id, clientUser);

		if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Captured before fillInPasswordPolicy, so these hold the pre-change name and group
            // settings.
            logEntry.setOldPolicy(policy.getName());
            logEntry.setOriginalAdminGroupPolicy(policy, clientUser);
        }
        // Both failures become APICommandException RC_BAD_ARGS. For a missing file, the exception's
        // own message is replaced by fixed text.
        try{
		    this.passwordPolicyAdaptor.fillInPasswordPolicy(policy);
		} catch(InvalidDataException ide){
		    throw new APICommandException(APICommandException.RC_BAD_ARGS, ide.getMessage());
		} 
		catch (FileNotFoundException e) {
		    throw new APICommandException(APICommandException.RC_BAD_ARGS, "Invalid dictionary file name.");
		}

		
        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Both calls receive the post-change name, so a rename shows here while setOldPolicy
            // above kept the former name.
            logEntry.setPolicy(policy.getName());
            logEntry.setNewPolicy(policy.getName());
            logEntry.setNewAdminGroupPolicy(policy,clientUser);
		}
		
        // Reached only when fillInPasswordPolicy threw neither caught exception, so settings
        // rejected there are never saved.
        policy.save();

		return null;
	}

}
