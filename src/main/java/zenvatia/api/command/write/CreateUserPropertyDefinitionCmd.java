package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserPropertyDefinitionAdaptor;
import zenvatia.api.client.command.write.CreateUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandCreate;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Wrapper class for creating a new UserPropertyDefinition and filling in its attributes from the client
 * socket stream.
 */
public class CreateUserPropertyDefinitionCmd extends CreateUserPropertyDefinitionClientCmd implements IAPICommandCreate
{

    APIUserPropertyDefinitionAdaptor adaptor = new APIUserPropertyDefinitionAdaptor();
    UniqueIdentifier adminGroupID = null;

    public void initialize(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
        AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
        adminEvent.setMessageID(AdministrativeEventIDs.CREATE_PROPERTY_DEFINITION);

        // The adaptor receives the proxy before readObject, so it is available while reading and
        // in fillInPropertyDefinitionData.
        this.adaptor.setClientProxy(clientProxy);
        // This call reads all bean properties from the stream.  It will throw an InvalidDataException if not enough data
        // can be read from the stream.
        adaptor.readObject(clientProxy.getInStream());

        // Only a null array triggers the fallback to the caller's own administrative group in
        // getAdministrativeGroup.
        if (adaptor.getAdminGroupUniqueIdentifierBytes() != null)
        {
            this.adminGroupID = UniqueIdentifier.fromByteArray(adaptor.getAdminGroupUniqueIdentifierBytes());
        }

        if (clientProxy.isParameterLoggingEnabled())
        {
            adminEvent.setProperty(this.adaptor.getName());
        }
    }

    /**
     * A successful name lookup means the name is taken. The DuplicateEntryException is not caught
     * below, so only a missing name leads to creation.
     */
    public Object execute(APIClientProxy clientProxy, ClientUser clientUser) throws DAException
    {
    	PropertyDefinition propDef = null;
		// The admin group is resolved before the duplicate check because the duplicate message
		// names it.
		AdministrativeGroup adminGroup = getAdministrativeGroup(clientUser);
        String propName = this.adaptor.getName();
        try
        {
            // The lookup takes the USER entity class and the name but no admin group, even though
            // the duplicate message names one.
            PropertyDefinition.getByName(EntityClass.USER, propName, clientUser);
            // get succeeded, so we have a duplicate name - indicate this by throwing the duplicate exception
            throw new DuplicateEntryException(new StringBuffer().append(PropertyDefinition.getNameString()).append(" \"").append(propName).append("\" for ").append(AdministrativeGroup.getNameString()).append(" \"").append(adminGroup.getName()).append("\" already exists.").toString());
        }
        catch (NoSuchEntryException nsee)
        {
            // Property definition lookup failed, let's create this UserPropertyDefinition

            propDef = PropertyDefinition.create(adminGroup, EntityClass.USER, propName, clientUser);

            //log the unique ID
            if (APIClientProxy.isVerboseLoggingEnabled())
            {
                // The UID can only be logged after create has assigned it.
                AdministrativeActivityEvent adminEvent = clientProxy.getAdministrativeActivityEvent("CREATE");
                adminEvent.setPropertyUID(propDef.getUniqueIdentifier().toBase64());
            }

            // collect name and type from the adaptor - values must go in here
            // in order to the fillInPropertyDefinition to succeed
            // ! FIXME ! Handle errors on values that won't map to enums
            propDef.setDefinitionType(PropertyValueTranslator.mapTypeToString(this.adaptor.getDefinitionType()));

            // Fill in the name and starter value list from the adaptor - don't require values in this case.
            // Required values in this case lead to wrapped InvalidData exceptions as a result
            // of the fillIn... attempts.
            this.adaptor.fillInPropertyDefinitionData(propDef, clientUser, true);

            //Should the changes be saved if we're dealing with a snapshot?
            propDef.save();
        }

        // This is always the newly created definition, because the duplicate path throws before
        // reaching here.
        return propDef;
    }

    /**
     * Uses the admin group sent by the client when one was read, and otherwise the caller's own
     * administrative group.
     */
    private AdministrativeGroup getAdministrativeGroup(ClientUser clientUser) throws DAException {

		AdministrativeGroup adminGroup = null;
		if (adminGroupID != null)
		{	adminGroup = AdministrativeGroup.getByUniqueIdentifier(adminGroupID, clientUser); }
		else
		{	adminGroup = clientUser.getAdministrativeGroup(); }
		return adminGroup;
	}

    /**
     * Uses the inherited userPropertyDefinitionName_ field, not the name the adaptor read from the
     * stream.
     */
    public String toString()
    {
        return new String(new StringBuffer().append("Create UserPropertyDefinition[ UserPropertyDefinition = ").append(this.userPropertyDefinitionName_).append(" ]").toString());
    }

}
