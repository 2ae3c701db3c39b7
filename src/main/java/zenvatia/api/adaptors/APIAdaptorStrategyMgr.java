package zenvatia.api.adaptors;

import zenvatia.api.adaptors.objects.APIAdministrativeUserVectorAdaptor;
import zenvatia.api.adaptors.objects.APIUserVectorAdaptor;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.strategy.ObjectCreationStrategy;
import zenvatia.util.strategy.StrategicException;
import zenvatia.util.strategy.StrategyManager;

/**
* This class is a container and instantiator for all Adaptor instances for the API
*/
public class APIAdaptorStrategyMgr extends StrategyManager
{
    /**
    * This creates all the strategy -> ObjectCreation class hashtable entries.
    */
    public APIAdaptorStrategyMgr()
    {
        // Runs while the superclass part is already built, so an overriding createStrategyObjects
        // in a subclass runs before that subclass's own field initializers.
        createStrategyObjects();
    }

    /**
     * Registers one creation strategy per key. Several keys share one adaptor class: Realm and
     * Group, UserPropertyDefinition and ExportableUserPropertyDefinition, and RealmVector and
     * GroupVector.
     */
    protected void createStrategyObjects()
    {
        //Hash map containing adaptor strategies
        createStrategyObject("Realm", (groupAdaptorClass == null ? (groupAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIGroupAdaptor")) : groupAdaptorClass));
        // Shares groupAdaptorClass with the Realm entry above, so the class is already cached here
        // and no second lookup happens.
        createStrategyObject("Group", (groupAdaptorClass == null ? (groupAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIGroupAdaptor")) : groupAdaptorClass));
        createStrategyObject("User", (userAdaptorClass == null ? (userAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserAdaptor")) : userAdaptorClass));
        createStrategyObject("AdministrativeUser", (administrativeUserAdaptorClass == null ? (administrativeUserAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministrativeUserAdaptor")) : administrativeUserAdaptorClass));
        createStrategyObject("UserProperty", (userPropertyAdaptorClass == null ? (userPropertyAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserPropertyAdaptor")) : userPropertyAdaptorClass));
        createStrategyObject("UserPropertyDefinition", (userPropertyDefinitionAdaptorClass == null ? (userPropertyDefinitionAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserPropertyDefinitionAdaptor")) : userPropertyDefinitionAdaptorClass));
        // Reuses the field filled by UserPropertyDefinition, so both keys create the same adaptor
        // type.
        createStrategyObject("ExportableUserPropertyDefinition", (userPropertyDefinitionAdaptorClass == null ? (userPropertyDefinitionAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserPropertyDefinitionAdaptor")) : userPropertyDefinitionAdaptorClass));
        createStrategyObject("AdministrativeGroup", (administrativeGroupAdaptorClass == null ? (administrativeGroupAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministrativeGroupAdaptor")) : administrativeGroupAdaptorClass));
        createStrategyObject("PasswordPolicy", (passwordPolicyAdaptorClass == null ? (passwordPolicyAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIPasswordPolicyAdaptor")) : passwordPolicyAdaptorClass));
        createStrategyObject("WebApplication", (applicationAdaptorClass == null ? (applicationAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationAdaptor")) : applicationAdaptorClass));
        createStrategyObject("WebApplicationURL", (applicationUrlAdaptorClass == null ? (applicationUrlAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationURLAdaptor")) : applicationUrlAdaptorClass));
        createStrategyObject("WebServer", (webServerAdaptorClass == null ? (webServerAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIWebServerAdaptor")) : webServerAdaptorClass));
        createStrategyObject("ServerTree", (serverTreeAdaptorClass == null ? (serverTreeAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIServerTreeAdaptor")) : serverTreeAdaptorClass));
        createStrategyObject("ExplicitEntitlement", (explicitEntitlementAdaptorClass == null ? (explicitEntitlementAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIExplicitEntitlementAdaptor")) : explicitEntitlementAdaptorClass));
        createStrategyObject("SmartRule", (smartRuleAdaptorClass == null ? (smartRuleAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APISmartRuleAdaptor")) : smartRuleAdaptorClass));
        createStrategyObject("ApplicationFunction", (applicationFunctionAdaptorClass == null ? (applicationFunctionAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationFunctionAdaptor")) : applicationFunctionAdaptorClass));
        createStrategyObject("Administrator", (administratorAdaptorClass == null ? (administratorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministratorAdaptor")) : administratorAdaptorClass));
        createStrategyObject("Integer", (integerAdaptorClass == null ? (integerAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIIntegerAdaptor")) : integerAdaptorClass));
        createStrategyObject("Boolean", (booleanAdaptorClass == null ? (booleanAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIBooleanAdaptor")) : booleanAdaptorClass));
        createStrategyObject("Date", (dateAdaptorClass == null ? (dateAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIDateAdaptor")) : dateAdaptorClass));
        createStrategyObject("AdminRoleId", (adminRoleIdAdaptorClass == null ? (adminRoleIdAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdminRoleIdAdaptor")) : adminRoleIdAdaptorClass));

        //Hash map containing Vector adaptor strategies
        createStrategyObject("RealmVector", (groupVectorAdaptorClass == null ? (groupVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIGroupVectorAdaptor")) : groupVectorAdaptorClass));
        // Shares groupVectorAdaptorClass with RealmVector above. Both keys build the same vector
        // adaptor.
        createStrategyObject("GroupVector", (groupVectorAdaptorClass == null ? (groupVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIGroupVectorAdaptor")) : groupVectorAdaptorClass));
        // The key comes from the adaptor class's own STRATEGY_KEY constant instead of a literal.
        // Changing that constant changes the registered key.
        createStrategyObject(APIAdministrativeUserVectorAdaptor.STRATEGY_KEY, (administrativeUserVectorAdaptorClass == null ? (administrativeUserVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministrativeUserVectorAdaptor")) : administrativeUserVectorAdaptorClass));
        createStrategyObject(APIUserVectorAdaptor.STRATEGY_KEY, (userVectorAdaptorClass == null ? (userVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserVectorAdaptor")) : userVectorAdaptorClass));
        createStrategyObject("UserPropertyVector", (userPropertyVectorAdaptorClass == null ? (userPropertyVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserPropertyVectorAdaptor")) : userPropertyVectorAdaptorClass));
        createStrategyObject("UserPropertyDefinitionVector", (userPropertyDefinitionVectorAdaptorClass == null ? (userPropertyDefinitionVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIUserPropertyDefinitionVectorAdaptor")) : userPropertyDefinitionVectorAdaptorClass));
        createStrategyObject("AdministrativeGroupVector", (administrativeGroupVectorAdaptorClass == null ? (administrativeGroupVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministrativeGroupVectorAdaptor")) : administrativeGroupVectorAdaptorClass));
        createStrategyObject("PasswordPolicyVector", (passwordPolicyVectorAdaptorClass == null ? (passwordPolicyVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIPasswordPolicyVectorAdaptor")) : passwordPolicyVectorAdaptorClass));
        createStrategyObject("WebApplicationVector", (applicationVectorAdaptorClass == null ? (applicationVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationVectorAdaptor")) : applicationVectorAdaptorClass));
        createStrategyObject("WebApplicationURLVector", (applicationUrlVectorAdaptorClass == null ? (applicationUrlVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationURLVectorAdaptor")) : applicationUrlVectorAdaptorClass));
        createStrategyObject("WebServerVector", (webServerVectorAdaptorClass == null ? (webServerVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIWebServerVectorAdaptor")) : webServerVectorAdaptorClass));
        createStrategyObject("ServerTreeVector", (serverTreeVectorAdaptorClass == null ? (serverTreeVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIServerTreeVectorAdaptor")) : serverTreeVectorAdaptorClass));
        createStrategyObject("ExplicitEntitlementVector", (explicitEntitlementVectorAdaptorClass == null ? (explicitEntitlementVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIExplicitEntitlementVectorAdaptor")) : explicitEntitlementVectorAdaptorClass));
        createStrategyObject("SmartRuleVector", (smartRuleVectorAdaptorClass == null ? (smartRuleVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APISmartRuleVectorAdaptor")) : smartRuleVectorAdaptorClass));
        createStrategyObject("ApplicationFunctionVector", (applicationFunctionVectorAdaptorClass == null ? (applicationFunctionVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIApplicationFunctionVectorAdaptor")) : applicationFunctionVectorAdaptorClass));
        createStrategyObject("AdministratorVector", (administratorVectorAdaptorClass == null ? (administratorVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdministratorVectorAdaptor")) : administratorVectorAdaptorClass));
        createStrategyObject("AdminRoleIdVector", (adminRoleIdVectorAdaptorClass == null ? (adminRoleIdVectorAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIAdminRoleIdVectorAdaptor")) : adminRoleIdVectorAdaptorClass));
        createStrategyObject("String", (stringAdaptorClass == null ? (stringAdaptorClass = loadClass("zenvatia.api.adaptors.objects.APIStringAdaptor")) : stringAdaptorClass));

        // These adaptors are loaded from the bulk package, not the objects package, so a class
        // moved between them needs its name changed here.
        createStrategyObject("IUserChange",(userChangeAdaptorClass         ==null ? (userChangeAdaptorClass        =loadClass("zenvatia.api.adaptors.bulk.UserChangeAdaptor"))        : userChangeAdaptorClass));
        createStrategyObject("IGroupChange",(groupChangeAdaptorClass        ==null ? (groupChangeAdaptorClass       =loadClass("zenvatia.api.adaptors.bulk.GroupChangeAdaptor"))        : groupChangeAdaptorClass));
        createStrategyObject("IBulkResult",(bulkResultAdaptorClass         ==null ? (bulkResultAdaptorClass        =loadClass("zenvatia.api.adaptors.bulk.BulkResultAdaptor"))        	: bulkResultAdaptorClass));
    }

    /**
     * Static cache of loaded adaptor classes, shared by all instances and filled lazily by
     * createStrategyObjects. Null means not loaded yet. Nothing synchronizes the fill, so
     * concurrent constructors may each call loadClass.
     */
    static Class groupAdaptorClass;
    static Class userAdaptorClass;
    static Class administrativeUserAdaptorClass;
    static Class userPropertyAdaptorClass;
    static Class userPropertyDefinitionAdaptorClass;
    static Class administrativeGroupAdaptorClass;
    static Class passwordPolicyAdaptorClass;
    static Class applicationAdaptorClass;
    static Class applicationUrlAdaptorClass;
    static Class webServerAdaptorClass;
    static Class serverTreeAdaptorClass;
    static Class explicitEntitlementAdaptorClass;
    static Class smartRuleAdaptorClass;
    static Class applicationFunctionAdaptorClass;
    static Class administratorAdaptorClass;
    static Class integerAdaptorClass;
    static Class booleanAdaptorClass;
    static Class dateAdaptorClass;
    static Class adminRoleIdAdaptorClass;
    static Class groupVectorAdaptorClass;
    static Class administrativeUserVectorAdaptorClass;
    static Class userVectorAdaptorClass;
    static Class userPropertyVectorAdaptorClass;
    static Class userPropertyDefinitionVectorAdaptorClass;
    static Class administrativeGroupVectorAdaptorClass;
    static Class passwordPolicyVectorAdaptorClass;
    static Class applicationVectorAdaptorClass;
    static Class applicationUrlVectorAdaptorClass;
    static Class webServerVectorAdaptorClass;
    static Class serverTreeVectorAdaptorClass;
    static Class explicitEntitlementVectorAdaptorClass;
    static Class smartRuleVectorAdaptorClass;
    static Class applicationFunctionVectorAdaptorClass;
    static Class administratorVectorAdaptorClass;
    static Class adminRoleIdVectorAdaptorClass;
    static Class stringAdaptorClass;

    static Class userChangeAdaptorClass;
    static Class groupChangeAdaptorClass;
    static Class bulkResultAdaptorClass;

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // NoClassDefFoundError has no constructor taking a cause, so initCause chains the
            // ClassNotFoundException. The cast is needed because initCause returns Throwable.
            // Being an Error, it is not caught by createStrategyObject and aborts the constructor.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * A StrategicException from addStrategy is reported and then swallowed. That key is left
     * unregistered and the remaining registrations still run. Errors from loadClass are evaluated
     * before this method is entered, so they are not handled here.
     */
    protected void createStrategyObject(String enum_item_name, Class classObject)
    {
        try {
            addStrategy(new ObjectCreationStrategy(enum_item_name,classObject));
        }
        catch(StrategicException e) {
            SecurantMsg aMsg = MsgUtil.createMsg("SVR-00020");
            // The exception text goes into the message's "strategy" parameter so the log shows
            // which registration failed.
            aMsg.setParam("strategy", e.toString());
            MsgUtil.printMsg(aMsg);
        }
    }
}
