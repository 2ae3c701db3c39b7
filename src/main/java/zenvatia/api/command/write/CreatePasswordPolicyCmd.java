package zenvatia.api.command.write;

import java.io.FileNotFoundException;

import zenvatia.api.adaptors.objects.APIPasswordPolicyAdaptor;
import zenvatia.api.client.command.write.CreatePasswordPolicyClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Wrapper class for creating a new PasswordPolicy and filling in its attributes from the client
 * socket stream.
 */
public class CreatePasswordPolicyCmd extends CreatePasswordPolicyClientCmd implements IAPICommandCreate
{

    /**
     * Filled from the stream in initialize and read again in execute for the name and attributes.
     */
    APIPasswordPolicyAdaptor passwordPolicyAdaptor = new APIPasswordPolicyAdaptor();

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_PASSWORD_POLICY);
        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        passwordPolicyAdaptor.readObject(clientProxy.getInStream());

        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setPolicy(passwordPolicyAdaptor.getName());
        }

    }

    /**
     * The name lookup acts as a duplicate check. Only the NoSuchEntryException path creates a
     * policy, and every other path throws.
     */
    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        PasswordPolicy passwordPolicy = null;
        String policyName = passwordPolicyAdaptor.getName();
        try
        {
            // The lookup result is discarded. The DuplicateEntryException below is not caught by
            // this catch clause, so it reaches the caller.
            PasswordPolicy.getByName(policyName, clientUser);
            // PasswordPolicy password policy get request succeeded - duplicate name detected
            throw new DuplicateEntryException(new StringBuffer().append("The ").append(PasswordPolicy.getNameString()).append(" with name \"").append(policyName).append("\" already exists.").toString());
        }
        catch (NoSuchEntryException nsee)
        {
            //PasswordPolicy password policy get request failed - no duplicate name
            passwordPolicy = PasswordPolicy.create(policyName, clientUser);

            // The UID can only be logged after create has assigned it.
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
                adminEvent.setPasswordPolicyUID(passwordPolicy.getUniqueIdentifier().toBase64());
            }

            // Both failures are converted to APICommandException RC_BAD_ARGS, so the client receives a
            // message it can act on rather than a bare attribute name.
            try
            {
                passwordPolicyAdaptor.fillInPasswordPolicy(passwordPolicy);
            }
            catch (InvalidDataException ide)
            {
                //The InvalidDataException thrown by the PasswordPolicy class above has an error message consisting only
                // of the name of the entity and the attribute that failed validation.  That's unintelligible for the
                // SDK, so we will throw our generic APICommandException with more details in the error message field.
                throw new APICommandException(APICommandException.RC_BAD_ARGS, ide.getMessage());
            }
            catch (FileNotFoundException e)
            {
                // The exception thrown by PasswordPolicy if the dictionary file cannot be located does NOT have any information at
                // all in it that would be useful to the SDK user.  This exception is worth distinguishing; it would be handy to
                // know exactly why it was invalid.  So we will throw our generic APICommandException with more details in the error
                // message field.
                throw new APICommandException(APICommandException.RC_BAD_ARGS, "Invalid dictionary file name.");
            }

            //Should the changes be saved if we're dealing with a snapshot?
            passwordPolicy.save();
        }

        // This is always the newly created policy, because the duplicate path throws before
        // reaching here.
        return passwordPolicy;
    }

}
