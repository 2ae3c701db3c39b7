package zenvatia.api.command.write;

import zenvatia.api.adaptors.objects.APIUserPropertyDefinitionAdaptor;
import zenvatia.api.client.command.write.SaveUserPropertyDefinitionClientCmd;
import zenvatia.api.command.IAPICommandModify;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.common.PropertyValueTranslator;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Saves user property definitions specified in
 * the the APIPropertyDefinitionService class by updating
 * the property definition's attributes.
 *
 * <p><b>Security Information:</b><br>
 *
 * If this command does not fail with a permission exception, then the operation
 * completed successfully.
 *
 * <b>Parameters:</b><br>
 *
 * <dl>
 *   <dt><b>getUserPropertyDefinitionPK</b><dd>the id for the property definition to be modified
 *   <dt><b>isHidden</b><dd> (optional) whether or not the property definition is hidden
 *   <dt><b>isRequireApproval</b><dd> (optional) whether or not the property definition requires approval
 *   <dt><b>getDefaultValue</b><dd> (optional) the default value for the property definition.<br>
 *                                  <b>Note :</b> if null is passed then the return type must be set
 *   <dt><b>getValues</b><dd> (optional) the possible values for the property definition
 *   <dt><b>getMask</b><dd> (optional) the regular expression that values of the property definition need to match
 *   <dt><b>getReturnType</b><dd> (optional) the return type for the property definition
 * </dl>
 *
 * <b>Returns:</b><br>
 * PropertyDefinition the property definition just modified.
 */

public class SaveUserPropertyDefinitionCmd
extends SaveUserPropertyDefinitionClientCmd
implements IAPICommandModify {

    /**
     * Filled from the request stream in initialize. execute applies it to the definition.
     */
    APIUserPropertyDefinitionAdaptor adaptor = new APIUserPropertyDefinitionAdaptor();

    UniqueIdentifier id = null;

    public void initialize(APIClientProxy clientProxy, ClientUser user)
    throws DAException {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
             "MODIFY");
        // The adaptor gets the proxy before reading the stream.
        event.setMessageID(AdministrativeEventIDs.MODIFY_PROPERTY_DEFINITION);

        adaptor.setClientProxy(clientProxy);
        adaptor.readObject(clientProxy.getInStream());

        // Kept for execute, which looks up the definition by this identifier.
        id = UniqueIdentifier.fromByteArray(userPropertyDefinitionPrimaryKey_);
        if (clientProxy.isParameterLoggingEnabled()) {
            event.setPropertyUID(id.toBase64());
        }
    }

    public Object execute(APIClientProxy clientProxy, ClientUser user)
    throws DAException {
        AdministrativeActivityEvent event = clientProxy.getAdministrativeActivityEvent(
              "MODIFY");

        PropertyDefinition propDef = PropertyDefinition.getByUniqueIdentifier(id, user);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // The original is captured before any attribute changes.
            event.setOriginalProperty(propDef);
        }
        // The name comes from userPropertyDefinitionName_, not from the adaptor. Name and
        // definition type are set before the adaptor applies the remaining attributes.
        propDef.setName(userPropertyDefinitionName_);
        // The adaptor's type is converted to its string form before it is stored.
        propDef.setDefinitionType(PropertyValueTranslator.mapTypeToString(adaptor.getDefinitionType()));
        adaptor.fillInPropertyDefinitionData(propDef, user, false);

        if (APIClientProxy.isVerboseLoggingEnabled()) {
            // Read after the changes, so the logged name is the new one.
            event.setProperty(propDef.getName());
            event.setNewProperty(propDef);
        }

        propDef.save();

        // Returns the saved definition to the caller, unlike the commands that return null.
        return propDef;
    }

}
