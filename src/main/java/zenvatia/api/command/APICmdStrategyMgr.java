/*
 * Builds one eagerly created registry that maps string command keys to API command classes and
 * hands execution requests to its StrategyManager base. Class initialization creates the instance,
 * whose constructor runs createStrategyObjects. Each statement there loads a command class by its
 * fully qualified name through classForName, caches it in a static Class field, and passes key and
 * class to createCmdStrategy, which wraps them in an APICmdStrategy and registers it with
 * addStrategy. Callers obtain the instance through getInstance and call executeStrategyFor with a
 * key and an argument object; the override only adds a debug trace before delegating to the
 * inherited implementation. A registration rejected with StrategicException is reported and
 * skipped, while a command class that cannot be found stops class initialization altogether.
 */
package zenvatia.api.command;

import zenvatia.api.command.read.generic.objects.GetObjectByNameCmd;
import zenvatia.api.command.read.search.GetInSearchObjectByNameCmd;
import zenvatia.api.command.read.specific.GetAppsForUserCmd;
import zenvatia.api.command.read.specific.GetEntitlementCmd;
import zenvatia.api.command.read.specific.GetURLEntitlementCmd;
import zenvatia.api.command.read.specific.GetUserByDNCmd;
import zenvatia.api.command.read.specific.GetUserCmd;
import zenvatia.api.command.write.CreateExplicitEntitlementsCmd;
import zenvatia.api.command.write.CreateFedIdentityMappingCmd;
import zenvatia.api.command.write.CreateURLExplicitEntitlementsCmd;
import zenvatia.api.command.write.CreateUserCmd;
import zenvatia.api.command.write.DeleteFedIdentityMappingCmd;
import zenvatia.api.command.write.DeleteFedIdentityMappingsCmd;
import zenvatia.api.command.write.DeleteFedSecurityProviderIdentityMappingCmd;
import zenvatia.api.command.write.ResetAdministrativeUserPasswordCmd;
import zenvatia.api.command.write.ResetUserPasswordCmd;
import zenvatia.api.command.write.SaveSmartRuleCmd;
import zenvatia.api.command.write.SetUserPasswordCmd;
import zenvatia.api.command.write.mapping.CreateUserMappingCmd;
import zenvatia.api.command.write.mapping.DeleteUserDomainMappingsCmd;
import zenvatia.api.command.write.mapping.DeleteUserMappingCmd;
import zenvatia.api.command.write.mapping.DeleteUserMappingsCmd;
import zenvatia.util.debug.Debug;
import zenvatia.util.msg.MsgUtil;
import zenvatia.util.msg.SecurantMsg;
import zenvatia.util.strategy.StrategicException;
import zenvatia.util.strategy.StrategyManager;

/**
 * This class keeps track of APICmd strategies.
 *
 *
 */
public class APICmdStrategyMgr extends StrategyManager {
   /**
    * Created during static initialization of this class, so the JVM's class-initialization locking
    * guarantees that every thread calling getInstance sees the same, fully registered instance. It
    * is declared before the cache fields below. Because those fields carry no initializers, the
    * values the constructor stores in them are not reset afterward. Giving any of them an explicit
    * initializer, even null, would run after this line in textual order and overwrite the Class
    * the constructor had already cached.
    */
   private static APICmdStrategyMgr instanceOf_ = new APICmdStrategyMgr();

   // command classes
   static Class APISetClientsUserCmdClass;
   /**
    * Like the field above, each of these is named after the simple class name it holds plus Class.
    * In this class each is read and set only by its matching statement in createStrategyObjects:
    * null means the class has not been loaded there yet, and a non-null value is reused instead of
    * calling classForName again. The strategy key a class is registered under is chosen separately
    * and often differs from the field name.
    */
   static Class GetAdminRoleIdsForUserCmdClass;
   static Class GetSessionAdministrativeGroupCmdClass;
   static Class GetSessionAdministrativeRoleCmdClass;
   static Class GetSessionUserCmdClass;
   static Class CheckAccessibleCmdClass;
   static Class CheckFunctionCmdClass;
   static Class ValidateUserCmdClass;
   static Class FlushCacheCmdClass;
   static Class GetObjByPKCmdClass;
   static Class GetObjectByNameCmdClass;
   static Class GetObjectsByNameCmdClass;
   static Class GetObjByIndexCmdClass;
   static Class GetRangeOfObjsCmdClass;
   static Class GetNumOfObjsCmdClass;
   static Class GetObjByRelIndexCmdClass;
   static Class GetObjsByRelRangeCmdClass;
   /**
    * Named without the Cmd suffix because the class it receives, loaded from the sparse.relations
    * package, is itself named GetNumOfRelObjs.
    */
   static Class GetNumOfRelObjsClass;
   static Class GetByRelNameCmdClass;
   static Class GetByRelNamesCmdClass;
   static Class CreateAdministrativeUserCmdClass;
   static Class SaveAdministrativeUserCmdClass;
   static Class RevertAdministrativeUserPasswordExpiryDateCmdClass;
   static Class CheckCreateAdministrativeUserCmdClass;
   static Class IsAdministrativeUserCmdClass;
   static Class TestServerCmdClass;
   static Class GetDefaultAccountLifetimeCmdClass;
   static Class GetDefaultPasswordLifetimeCmdClass;
   static Class GetUserByDNCmdClass;
   static Class GetPasswordExpiryDateCmdClass;
   static Class SetUserPasswordCmdClass;
   static Class GetUserCmdClass;
   static Class CreateUserCmdClass;
   static Class SaveUserCmdClass;
   static Class CheckCreateUserCmdClass;
   static Class CheckChangePasswordCmdClass;
   static Class CheckViewPasswordPoliciesCmdClass;
   static Class ResetUserPasswordCmdClass;
   static Class ResetAdministrativeUserPasswordCmdClass;
   static Class ForcePasswordExpirationCmdClass;
   static Class SetPasswordExpiryDateCmdClass;
   static Class RevertPasswordExpiryDateCmdClass;
   static Class IsPasswordExpirationDateOverriddenCmdClass;
   static Class CheckDeleteEntityCmdClass;
   static Class CheckModifyEntityCmdClass;
   static Class DeleteEntityCmdClass;
   static Class CheckModifyUserPropertyCmdClass;
   static Class CreateGroupCmdClass;
   static Class SaveGroupCmdClass;
   static Class CheckAddEntityToGroupCmdClass;
   static Class CheckRemoveEntityFromGroupCmdClass;
   static Class CheckCreateGroupCmdClass;
   static Class DeleteUserPropertyDefinitionCmdClass;
   static Class CreateUserPropertyDefinitionCmdClass;
   static Class SaveUserPropertyDefinitionCmdClass;
   static Class CheckCreateUserPropertyDefinitionCmdClass;
   static Class CheckModifyUserPropertyDefinitionCmdClass;
   static Class CheckDeleteUserPropertyDefinitionCmdClass;
   static Class DeleteResourceCmdClass;
   static Class GetResourceGroupForResourceCmdClass;
   static Class CheckModifyResourceCmdClass;
   static Class CheckDeleteResourceCmdClass;
   static Class SaveApplicationCmdClass;
   static Class CreateApplicationCmdClass;
   static Class GetAppsForUserCmdClass;
   static Class CheckCreateApplicationCmdClass;
   static Class CreateWebAppURLCmdClass;
   static Class SaveAppURLCmdClass;
   /**
    * Holds the class registered under the key getWebAppURLWebServerRelationship. The key and this
    * field share few words, so look up a command by its key in createStrategyObjects rather than
    * by the field name.
    */
   static Class GetWebServerForApplicationURLCmdClass;
   static Class CheckCreateApplicationURLCmdClass;
   static Class GetApplicationFunctionByNameCmdClass;
   static Class GetApplicationFunctionsByNameCmdClass;
   static Class SaveApplicationFunctionCmdClass;
   static Class CreateAppFuncCmdClass;
   static Class CheckCreateApplicationFunctionCmdClass;
   static Class CreateWebServerCmdClass;
   static Class SaveWebServerCmdClass;
   static Class DeleteWebServerCmdClass;
   static Class CheckCreateWebServerCmdClass;
   static Class CheckModifyWebServerCmdClass;
   static Class CheckDeleteWebServerCmdClass;
   static Class GetServerTreeForWebServerByURICmdClass;
   static Class GetServerTreesForWebServerByURIsCmdClass;
   static Class CreateServerTreeCmdClass;
   static Class SaveServerTreeCmdClass;
   static Class DeleteServerTreeCmdClass;
   static Class CheckCreateServerTreeCmdClass;
   static Class CheckModifyServerTreeCmdClass;
   static Class CheckDeleteServerTreeCmdClass;
   static Class DeletePolicyCmdClass;
   static Class GetResourceForPolicyCmdClass;
   static Class CheckModifyPolicyCmdClass;
   static Class CheckDeletePolicyCmdClass;
   static Class CreateExplicitEntitlementsCmdClass;
   static Class CreateURLExplicitEntitlementsCmdClass;
   static Class SaveExplicitEntitlementCmdClass;
   static Class GetEntitlementCmdClass;
   static Class GetURLEntitlementCmdClass;
   static Class GetEntityForExplicitEntitlementCmdClass;
   static Class CheckCreateExplicitEntitlementCmdClass;
   static Class CreateSmartRuleCmdClass;
   static Class SaveSmartRuleCmdClass;
   static Class GetUserPropDefForSmartRuleCmdClass;
   static Class CheckCreateSmartRuleCmdClass;
   static Class ChangeAdministrativeGroupPasswordPolicyCmdClass;
   static Class CreatePasswordPolicyCmdClass;
   static Class SavePasswordPolicyCmdClass;
   static Class DeletePasswordPolicyCmdClass;
   static Class SetDefaultPasswordPolicyCmdClass;
   static Class GetDefaultPasswordPolicyCmdClass;
   static Class GetPasswordPolicyCmdClass;
   static Class GetPasswordPolicyByNameCmdClass;
   static Class CheckCreatePasswordPolicyCmdClass;
   static Class CheckModifyPasswordPolicyCmdClass;
   static Class CheckDeletePasswordPolicyCmdClass;
   static Class CheckSetDefaultPasswordPolicyCmdClass;
   static Class CreateAdminGroupCmdClass;
   static Class SaveAdminGroupCmdClass;
   static Class DeleteAdminGroupCmdClass;
   static Class TransferOwnershipCmdClass;
   static Class GetObjAdminGroupRelCmdClass;
   static Class GetAdminGroupByNameCmdClass;
   static Class GetAdminGroupChildrenCmdClass;
   static Class GetAdminGroupCmdClass;
   static Class CheckCreateAdministrativeGroupCmdClass;
   static Class CheckModifyAdministrativeGroupCmdClass;
   static Class CheckDeleteAdministrativeGroupCmdClass;
   static Class CreateAdminRoleCmdClass;
   static Class DeleteAdminRoleCmdClass;
   static Class SaveAdminRoleCmdClass;
   static Class CheckCreateAdministrativeRoleCmdClass;
   static Class CheckCreateAdministrativeRoleInAdministrativeGroupCmdClass;
   static Class CheckModifyAdministrativeRoleCmdClass;
   static Class CheckDeleteAdministrativeRoleCmdClass;
   static Class GetAllAdministrativeRolesCmdClass;
   /**
    * The five GetInSearch fields hold classes from the read.search package. Their keys are the
    * generic read keys registered earlier with InSearch inserted after get, except the last, which
    * comes from a constant.
    */
   static Class GetInSearchNumOfObjsCmdClass;
   static Class GetInSearchObjByIndexCmdClass;
   static Class GetInSearchRangeOfObjsCmdClass;
   static Class GetInSearchObjectsByNameCmdClass;
   static Class GetInSearchObjectByNameCmdClass;
   /**
    * The bulk fields hold classes from the write package. BulkDeleteCmdClass is registered under
    * bulkDeleteObjects, so not every bulk key matches its class name.
    */
   static Class BulkCreateGroupsCmdClass;
   static Class BulkCreateUsersCmdClass;
   static Class BulkModifyUsersByIDCmdClass;
   static Class BulkModifyGroupsCmdClass;
   static Class BulkAddToGroupCmdClass;
   static Class BulkRemoveFromGroupCmdClass;
   static Class BulkDeleteCmdClass;
   /**
    * These four federation fields and the four user-mapping fields after them pair with imported
    * classes. Their keys therefore come from each class's STRATEGY_KEY constant instead of a
    * string literal.
    */
   static Class CreateFedIdentityMappingCmdClass;
   static Class DeleteFedIdentityMappingCmdClass;
   static Class DeleteFedIdentityMappingsCmdClass;
   static Class DeleteFedSecurityProviderIdentityMappingCmdClass;
   /**
    * The user-mapping classes live in the write.mapping subpackage, so the names handed to
    * classForName for them carry that extra package segment.
    */
   static Class CreateUserMappingCmdClass;
   static Class DeleteUserMappingCmdClass;
   static Class DeleteUserMappingsCmdClass;
   static Class DeleteUserDomainMappingsCmdClass;

   /**
    * Private, so instanceOf_ is the only instance. Registration happens here once, while
    * APICmdStrategyMgr itself is being initialized. A NoClassDefFoundError from classForName
    * therefore escapes this constructor and marks the class as failed, and later attempts to use
    * it in the same class loader, including getInstance, also fail with NoClassDefFoundError.
    */
   private APICmdStrategyMgr() {
      // Runs only after the StrategyManager constructor has completed, since Java always runs the
      // superclass constructor first, so registration starts on a base object that has finished
      // its own construction.
      createStrategyObjects();
   }

   /**
    * Adds only a debug trace. Finding the key, using args and producing the returned value all
    * come from the inherited StrategyManager implementation, so an unregistered key is handled
    * however the base class handles it.
    */
   @Override
   public Object executeStrategyFor(Object key, Object args) {
      // Testing isActive first keeps the string concatenation below from running when debugging is
      // off, which saves that work on every call of this method.
      if (Debug.isActive()) {
         // String concatenation converts the key with String.valueOf, so a null key prints as null
         // here instead of throwing. The trace names the key only, never the args.
         Debug.println("APICmdStrategyMgr: Execute strategy: " + key);
      }

      // Returns the base result unchanged. Any exception from the base propagates without being
      // caught or logged here.
      return super.executeStrategyFor(key, args);
   }

   /**
    * No lazy creation or locking is needed because instanceOf_ is assigned during class
    * initialization. The first active use of the class, such as the first call here, triggers that
    * initialization and with it the loading of every command class listed in
    * createStrategyObjects.
    */
   public static APICmdStrategyMgr getInstance() {
      return instanceOf_;
   }

   /**
    * Each statement evaluates its arguments before createCmdStrategy runs: first the key, then
    * either the cached Class or, when the field is still null, the result of classForName, which
    * the assignment expression also stores in the field. Keys come either from string literals or
    * from a STRATEGY_KEY constant on an imported command class, and those imports serve only to
    * supply the constants. The statements run top to bottom, which fixes the order of the
    * addStrategy calls.
    */
   protected void createStrategyObjects() {
      // The first five keys load classes from the command.server package. As on every line here, a
      // missing class throws NoClassDefFoundError from classForName before createCmdStrategy is
      // entered, so that method's StrategicException handler cannot catch it.
      createCmdStrategy("setUser", APISetClientsUserCmdClass != null ? APISetClientsUserCmdClass : (APISetClientsUserCmdClass=classForName("zenvatia.api.command.server.APISetClientsUserCmd")));
      // This key ends in Cmd while most keys do not. Keys are plain strings handed on to
      // APICmdStrategy, so callers have to use each one exactly as written here.
      createCmdStrategy("getAdminRoleIdsForUserCmd", GetAdminRoleIdsForUserCmdClass != null ? GetAdminRoleIdsForUserCmdClass : (GetAdminRoleIdsForUserCmdClass=classForName("zenvatia.api.command.server.GetAdminRoleIdsForUserCmd")));
      createCmdStrategy("getSessionAdministrativeGroup", GetSessionAdministrativeGroupCmdClass != null ? GetSessionAdministrativeGroupCmdClass : (GetSessionAdministrativeGroupCmdClass=classForName("zenvatia.api.command.server.GetSessionAdministrativeGroupCmd")));
      createCmdStrategy("getSessionAdministrativeRole", GetSessionAdministrativeRoleCmdClass != null ? GetSessionAdministrativeRoleCmdClass : (GetSessionAdministrativeRoleCmdClass=classForName("zenvatia.api.command.server.GetSessionAdministrativeRoleCmd")));
      createCmdStrategy("getSessionUser", GetSessionUserCmdClass != null ? GetSessionUserCmdClass : (GetSessionUserCmdClass=classForName("zenvatia.api.command.server.GetSessionUserCmd")));
      // checkAccessible and checkFunction load classes from read.specific, while every later check
      // key ending in Permission loads from the permissions package. The key prefix alone does not
      // tell which package holds the class.
      createCmdStrategy("checkAccessible", CheckAccessibleCmdClass != null ? CheckAccessibleCmdClass : (CheckAccessibleCmdClass=classForName("zenvatia.api.command.read.specific.CheckAccessibleCmd")));
      createCmdStrategy("checkFunction", CheckFunctionCmdClass != null ? CheckFunctionCmdClass : (CheckFunctionCmdClass=classForName("zenvatia.api.command.read.specific.CheckFunctionCmd")));
      createCmdStrategy("validateUser", ValidateUserCmdClass != null ? ValidateUserCmdClass : (ValidateUserCmdClass=classForName("zenvatia.api.command.read.specific.ValidateUserCmd")));
      createCmdStrategy("flushCache", FlushCacheCmdClass != null ? FlushCacheCmdClass : (FlushCacheCmdClass=classForName("zenvatia.api.command.read.specific.FlushCacheCmd")));
      // The key spells out getObjectByPrimaryKey while the class name abbreviates it to
      // GetObjByPKCmd. Registration pairs the two only through this statement.
      createCmdStrategy("getObjectByPrimaryKey", GetObjByPKCmdClass != null ? GetObjByPKCmdClass : (GetObjByPKCmdClass=classForName("zenvatia.api.command.read.generic.objects.GetObjByPKCmd")));
      // The key is read from GetObjectByNameCmd.STRATEGY_KEY, but the registered Class is still
      // the one loaded by name. Changing that constant changes the key callers must pass to
      // executeStrategyFor without touching this line.
      createCmdStrategy(GetObjectByNameCmd.STRATEGY_KEY, GetObjectByNameCmdClass != null ? GetObjectByNameCmdClass : (GetObjectByNameCmdClass=classForName("zenvatia.api.command.read.generic.objects.GetObjectByNameCmd")));
      // The key getObjectsByNames is plural in both words while the class is GetObjectsByNameCmd.
      // Only the key string decides what callers must send.
      createCmdStrategy("getObjectsByNames", GetObjectsByNameCmdClass != null ? GetObjectsByNameCmdClass : (GetObjectsByNameCmdClass=classForName("zenvatia.api.command.read.generic.objects.GetObjectsByNameCmd")));
      // The next three keys load classes from read.generic.sparse.objects. Of these,
      // getRangeOfObjsCmd keeps a Cmd suffix, while getObjectByIndex and getNumberOfObjects spell
      // their words out.
      createCmdStrategy("getObjectByIndex", GetObjByIndexCmdClass != null ? GetObjByIndexCmdClass : (GetObjByIndexCmdClass=classForName("zenvatia.api.command.read.generic.sparse.objects.GetObjByIndexCmd")));
      createCmdStrategy("getRangeOfObjsCmd", GetRangeOfObjsCmdClass != null ? GetRangeOfObjsCmdClass : (GetRangeOfObjsCmdClass=classForName("zenvatia.api.command.read.generic.sparse.objects.GetRangeOfObjsCmd")));
      createCmdStrategy("getNumberOfObjects", GetNumOfObjsCmdClass != null ? GetNumOfObjsCmdClass : (GetNumOfObjsCmdClass=classForName("zenvatia.api.command.read.generic.sparse.objects.GetNumOfObjsCmd")));
      // The next five keys load classes from read.generic.sparse.relations, in the same index,
      // range, count and by-name pattern as the object commands above.
      createCmdStrategy("getObjByRelIndex", GetObjByRelIndexCmdClass != null ? GetObjByRelIndexCmdClass : (GetObjByRelIndexCmdClass=classForName("zenvatia.api.command.read.generic.sparse.relations.GetObjByRelIndexCmd")));
      createCmdStrategy("getObjsByRelRangeCmd", GetObjsByRelRangeCmdClass != null ? GetObjsByRelRangeCmdClass : (GetObjsByRelRangeCmdClass=classForName("zenvatia.api.command.read.generic.sparse.relations.GetObjsByRelRangeCmd")));
      // The class name here has no Cmd suffix. The string must match the class's binary name
      // exactly, or classForName throws and initialization of this whole manager stops.
      createCmdStrategy("getNumOfRelObjs", GetNumOfRelObjsClass != null ? GetNumOfRelObjsClass : (GetNumOfRelObjsClass=classForName("zenvatia.api.command.read.generic.sparse.relations.GetNumOfRelObjs")));
      createCmdStrategy("getByRelName", GetByRelNameCmdClass != null ? GetByRelNameCmdClass : (GetByRelNameCmdClass=classForName("zenvatia.api.command.read.generic.sparse.relations.GetByRelNameCmd")));
      createCmdStrategy("getByRelNames", GetByRelNamesCmdClass != null ? GetByRelNamesCmdClass : (GetByRelNamesCmdClass=classForName("zenvatia.api.command.read.generic.sparse.relations.GetByRelNamesCmd")));
      // The administrative-user commands are split across three packages: write for create, save
      // and revert, permissions for the create check, and read.specific for isAdministrativeUser.
      createCmdStrategy("createAdministrativeUser", CreateAdministrativeUserCmdClass != null ? CreateAdministrativeUserCmdClass : (CreateAdministrativeUserCmdClass=classForName("zenvatia.api.command.write.CreateAdministrativeUserCmd")));
      createCmdStrategy("saveAdministrativeUser", SaveAdministrativeUserCmdClass != null ? SaveAdministrativeUserCmdClass : (SaveAdministrativeUserCmdClass=classForName("zenvatia.api.command.write.SaveAdministrativeUserCmd")));
      // The key revertAdminUserPWExpiryDate abbreviates both Administrative and Password, unlike
      // its class name. No key in this method is derived from a class name, so each must be copied
      // as written.
      createCmdStrategy("revertAdminUserPWExpiryDate", RevertAdministrativeUserPasswordExpiryDateCmdClass != null ? RevertAdministrativeUserPasswordExpiryDateCmdClass : (RevertAdministrativeUserPasswordExpiryDateCmdClass=classForName("zenvatia.api.command.write.RevertAdministrativeUserPasswordExpiryDateCmd")));
      createCmdStrategy("checkCreateAdminUserPermission", CheckCreateAdministrativeUserCmdClass != null ? CheckCreateAdministrativeUserCmdClass : (CheckCreateAdministrativeUserCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateAdministrativeUserCmd")));
      createCmdStrategy("isAdministrativeUser", IsAdministrativeUserCmdClass != null ? IsAdministrativeUserCmdClass : (IsAdministrativeUserCmdClass=classForName("zenvatia.api.command.read.specific.IsAdministrativeUserCmd")));
      createCmdStrategy("testServer", TestServerCmdClass != null ? TestServerCmdClass : (TestServerCmdClass=classForName("zenvatia.api.command.read.specific.TestServerCmd")));
      createCmdStrategy("getDefaultAccountLifetime", GetDefaultAccountLifetimeCmdClass != null ? GetDefaultAccountLifetimeCmdClass : (GetDefaultAccountLifetimeCmdClass=classForName("zenvatia.api.command.read.specific.GetDefaultAccountLifetimeCmd")));
      createCmdStrategy("getDefaultPasswordLifetime", GetDefaultPasswordLifetimeCmdClass != null ? GetDefaultPasswordLifetimeCmdClass : (GetDefaultPasswordLifetimeCmdClass=classForName("zenvatia.api.command.read.specific.GetDefaultPasswordLifetimeCmd")));
      // From here several user commands take their keys from STRATEGY_KEY constants, interleaved
      // with literal keys. Both kinds reach createCmdStrategy as the same String argument.
      createCmdStrategy(GetUserByDNCmd.STRATEGY_KEY, GetUserByDNCmdClass != null ? GetUserByDNCmdClass : (GetUserByDNCmdClass=classForName("zenvatia.api.command.read.specific.GetUserByDNCmd")));
      // The keys getPWExpiryDate, setPWExpiryDate, revertPWExpiryDate and isPWExpiryDateOverridden
      // all use the PW abbreviation, even though their classes spell out Password, and the last
      // one spells out Expiration.
      createCmdStrategy("getPWExpiryDate", GetPasswordExpiryDateCmdClass != null ? GetPasswordExpiryDateCmdClass : (GetPasswordExpiryDateCmdClass=classForName("zenvatia.api.command.read.specific.GetPasswordExpiryDateCmd")));
      createCmdStrategy(SetUserPasswordCmd.STRATEGY_KEY, SetUserPasswordCmdClass != null ? SetUserPasswordCmdClass : (SetUserPasswordCmdClass=classForName("zenvatia.api.command.write.SetUserPasswordCmd")));
      createCmdStrategy(GetUserCmd.STRATEGY_KEY, GetUserCmdClass != null ? GetUserCmdClass : (GetUserCmdClass=classForName("zenvatia.api.command.read.specific.GetUserCmd")));
      createCmdStrategy(CreateUserCmd.STRATEGY_KEY, CreateUserCmdClass != null ? CreateUserCmdClass : (CreateUserCmdClass=classForName("zenvatia.api.command.write.CreateUserCmd")));
      createCmdStrategy("saveUser", SaveUserCmdClass != null ? SaveUserCmdClass : (SaveUserCmdClass=classForName("zenvatia.api.command.write.SaveUserCmd")));
      createCmdStrategy("checkCreateUserPermission", CheckCreateUserCmdClass != null ? CheckCreateUserCmdClass : (CheckCreateUserCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateUserCmd")));
      createCmdStrategy("checkChangePasswordPermission", CheckChangePasswordCmdClass != null ? CheckChangePasswordCmdClass : (CheckChangePasswordCmdClass=classForName("zenvatia.api.command.permissions.CheckChangePasswordCmd")));
      createCmdStrategy("checkViewPasswordPoliciesPermission", CheckViewPasswordPoliciesCmdClass != null ? CheckViewPasswordPoliciesCmdClass : (CheckViewPasswordPoliciesCmdClass=classForName("zenvatia.api.command.permissions.CheckViewPasswordPoliciesCmd")));
      // The two reset commands are keyed by their own constants and load different classes, so
      // each key reaches its own command class.
      createCmdStrategy(ResetUserPasswordCmd.STRATEGY_KEY, ResetUserPasswordCmdClass != null ? ResetUserPasswordCmdClass : (ResetUserPasswordCmdClass=classForName("zenvatia.api.command.write.ResetUserPasswordCmd")));
      createCmdStrategy(ResetAdministrativeUserPasswordCmd.STRATEGY_KEY, ResetAdministrativeUserPasswordCmdClass != null ? ResetAdministrativeUserPasswordCmdClass : (ResetAdministrativeUserPasswordCmdClass=classForName("zenvatia.api.command.write.ResetAdministrativeUserPasswordCmd")));
      createCmdStrategy("forcePWExp", ForcePasswordExpirationCmdClass != null ? ForcePasswordExpirationCmdClass : (ForcePasswordExpirationCmdClass=classForName("zenvatia.api.command.write.ForcePasswordExpirationCmd")));
      createCmdStrategy("setPWExpiryDate", SetPasswordExpiryDateCmdClass != null ? SetPasswordExpiryDateCmdClass : (SetPasswordExpiryDateCmdClass=classForName("zenvatia.api.command.write.SetPasswordExpiryDateCmd")));
      createCmdStrategy("revertPWExpiryDate", RevertPasswordExpiryDateCmdClass != null ? RevertPasswordExpiryDateCmdClass : (RevertPasswordExpiryDateCmdClass=classForName("zenvatia.api.command.write.RevertPasswordExpiryDateCmd")));
      createCmdStrategy("isPWExpiryDateOverridden", IsPasswordExpirationDateOverriddenCmdClass != null ? IsPasswordExpirationDateOverriddenCmdClass : (IsPasswordExpirationDateOverriddenCmdClass=classForName("zenvatia.api.command.read.specific.IsPasswordExpirationDateOverriddenCmd")));
      createCmdStrategy("checkDeleteEntityPermission", CheckDeleteEntityCmdClass != null ? CheckDeleteEntityCmdClass : (CheckDeleteEntityCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteEntityCmd")));
      createCmdStrategy("checkModifyEntityPermission", CheckModifyEntityCmdClass != null ? CheckModifyEntityCmdClass : (CheckModifyEntityCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyEntityCmd")));
      createCmdStrategy("deleteEntity", DeleteEntityCmdClass != null ? DeleteEntityCmdClass : (DeleteEntityCmdClass=classForName("zenvatia.api.command.write.DeleteEntityCmd")));
      createCmdStrategy("checkModifyUserPropertyPermission", CheckModifyUserPropertyCmdClass != null ? CheckModifyUserPropertyCmdClass : (CheckModifyUserPropertyCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyUserPropertyCmd")));
      createCmdStrategy("createGroup", CreateGroupCmdClass != null ? CreateGroupCmdClass : (CreateGroupCmdClass=classForName("zenvatia.api.command.write.CreateGroupCmd")));
      createCmdStrategy("saveGroup", SaveGroupCmdClass != null ? SaveGroupCmdClass : (SaveGroupCmdClass=classForName("zenvatia.api.command.write.SaveGroupCmd")));
      createCmdStrategy("checkAddEntityToGroupPermission", CheckAddEntityToGroupCmdClass != null ? CheckAddEntityToGroupCmdClass : (CheckAddEntityToGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckAddEntityToGroupCmd")));
      createCmdStrategy("checkRemoveEntityFromGroupPermission", CheckRemoveEntityFromGroupCmdClass != null ? CheckRemoveEntityFromGroupCmdClass : (CheckRemoveEntityFromGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckRemoveEntityFromGroupCmd")));
      createCmdStrategy("checkCreateGroupPermission", CheckCreateGroupCmdClass != null ? CheckCreateGroupCmdClass : (CheckCreateGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateGroupCmd")));
      createCmdStrategy("deleteUserPropertyDefinition", DeleteUserPropertyDefinitionCmdClass != null ? DeleteUserPropertyDefinitionCmdClass : (DeleteUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.write.DeleteUserPropertyDefinitionCmd")));
      createCmdStrategy("createUserPropertyDefinition", CreateUserPropertyDefinitionCmdClass != null ? CreateUserPropertyDefinitionCmdClass : (CreateUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.write.CreateUserPropertyDefinitionCmd")));
      createCmdStrategy("saveUserPropertyDefinition", SaveUserPropertyDefinitionCmdClass != null ? SaveUserPropertyDefinitionCmdClass : (SaveUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.write.SaveUserPropertyDefinitionCmd")));
      createCmdStrategy("checkCreateUserPropertyDefinitionPermission", CheckCreateUserPropertyDefinitionCmdClass != null ? CheckCreateUserPropertyDefinitionCmdClass : (CheckCreateUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateUserPropertyDefinitionCmd")));
      createCmdStrategy("checkModifyUserPropertyDefinitionPermission", CheckModifyUserPropertyDefinitionCmdClass != null ? CheckModifyUserPropertyDefinitionCmdClass : (CheckModifyUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyUserPropertyDefinitionCmd")));
      createCmdStrategy("checkDeleteUserPropertyDefinitionPermission", CheckDeleteUserPropertyDefinitionCmdClass != null ? CheckDeleteUserPropertyDefinitionCmdClass : (CheckDeleteUserPropertyDefinitionCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteUserPropertyDefinitionCmd")));
      createCmdStrategy("deleteResource", DeleteResourceCmdClass != null ? DeleteResourceCmdClass : (DeleteResourceCmdClass=classForName("zenvatia.api.command.write.DeleteResourceCmd")));
      createCmdStrategy("getResourceGroupForResource", GetResourceGroupForResourceCmdClass != null ? GetResourceGroupForResourceCmdClass : (GetResourceGroupForResourceCmdClass=classForName("zenvatia.api.command.read.specific.GetResourceGroupForResourceCmd")));
      createCmdStrategy("checkModifyResourcePermission", CheckModifyResourceCmdClass != null ? CheckModifyResourceCmdClass : (CheckModifyResourceCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyResourceCmd")));
      createCmdStrategy("checkDeleteResourcePermission", CheckDeleteResourceCmdClass != null ? CheckDeleteResourceCmdClass : (CheckDeleteResourceCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteResourceCmd")));
      createCmdStrategy("saveApplication", SaveApplicationCmdClass != null ? SaveApplicationCmdClass : (SaveApplicationCmdClass=classForName("zenvatia.api.command.write.SaveApplicationCmd")));
      createCmdStrategy("createApplication", CreateApplicationCmdClass != null ? CreateApplicationCmdClass : (CreateApplicationCmdClass=classForName("zenvatia.api.command.write.CreateApplicationCmd")));
      // Only this application command takes its key from a constant,
      // GetAppsForUserCmd.STRATEGY_KEY; the surrounding application keys are literals.
      createCmdStrategy(GetAppsForUserCmd.STRATEGY_KEY, GetAppsForUserCmdClass != null ? GetAppsForUserCmdClass : (GetAppsForUserCmdClass=classForName("zenvatia.api.command.read.specific.GetAppsForUserCmd")));
      createCmdStrategy("checkCreateApplicationPermission", CheckCreateApplicationCmdClass != null ? CheckCreateApplicationCmdClass : (CheckCreateApplicationCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateApplicationCmd")));
      createCmdStrategy("createWebAppURL", CreateWebAppURLCmdClass != null ? CreateWebAppURLCmdClass : (CreateWebAppURLCmdClass=classForName("zenvatia.api.command.write.CreateWebAppURLCmd")));
      createCmdStrategy("saveAppURL", SaveAppURLCmdClass != null ? SaveAppURLCmdClass : (SaveAppURLCmdClass=classForName("zenvatia.api.command.write.SaveAppURLCmd")));
      // The key getWebAppURLWebServerRelationship loads GetWebServerForApplicationURLCmd. This is
      // one of the clearest cases where the key and the class name share few words.
      createCmdStrategy("getWebAppURLWebServerRelationship", GetWebServerForApplicationURLCmdClass != null ? GetWebServerForApplicationURLCmdClass : (GetWebServerForApplicationURLCmdClass=classForName("zenvatia.api.command.read.specific.GetWebServerForApplicationURLCmd")));
      createCmdStrategy("checkCreateApplicationURLPermission", CheckCreateApplicationURLCmdClass != null ? CheckCreateApplicationURLCmdClass : (CheckCreateApplicationURLCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateApplicationURLCmd")));
      createCmdStrategy("getApplicationFunctionByName", GetApplicationFunctionByNameCmdClass != null ? GetApplicationFunctionByNameCmdClass : (GetApplicationFunctionByNameCmdClass=classForName("zenvatia.api.command.read.specific.GetApplicationFunctionByNameCmd")));
      createCmdStrategy("getApplicationFunctionsByName", GetApplicationFunctionsByNameCmdClass != null ? GetApplicationFunctionsByNameCmdClass : (GetApplicationFunctionsByNameCmdClass=classForName("zenvatia.api.command.read.specific.GetApplicationFunctionsByNameCmd")));
      createCmdStrategy("saveApplicationFunction", SaveApplicationFunctionCmdClass != null ? SaveApplicationFunctionCmdClass : (SaveApplicationFunctionCmdClass=classForName("zenvatia.api.command.write.SaveApplicationFunctionCmd")));
      // The key createAppFunc abbreviates its words, while saveApplicationFunction and the two
      // getApplicationFunction keys spell them out. Callers must use each spelling as registered.
      createCmdStrategy("createAppFunc", CreateAppFuncCmdClass != null ? CreateAppFuncCmdClass : (CreateAppFuncCmdClass=classForName("zenvatia.api.command.write.CreateAppFuncCmd")));
      createCmdStrategy("checkCreateApplicationFunctionPermission", CheckCreateApplicationFunctionCmdClass != null ? CheckCreateApplicationFunctionCmdClass : (CheckCreateApplicationFunctionCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateApplicationFunctionCmd")));
      createCmdStrategy("createWebServer", CreateWebServerCmdClass != null ? CreateWebServerCmdClass : (CreateWebServerCmdClass=classForName("zenvatia.api.command.write.CreateWebServerCmd")));
      createCmdStrategy("saveWebServer", SaveWebServerCmdClass != null ? SaveWebServerCmdClass : (SaveWebServerCmdClass=classForName("zenvatia.api.command.write.SaveWebServerCmd")));
      createCmdStrategy("deleteWebServer", DeleteWebServerCmdClass != null ? DeleteWebServerCmdClass : (DeleteWebServerCmdClass=classForName("zenvatia.api.command.write.DeleteWebServerCmd")));
      createCmdStrategy("checkCreateWebServerPermission", CheckCreateWebServerCmdClass != null ? CheckCreateWebServerCmdClass : (CheckCreateWebServerCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateWebServerCmd")));
      createCmdStrategy("checkModifyWebServerPermission", CheckModifyWebServerCmdClass != null ? CheckModifyWebServerCmdClass : (CheckModifyWebServerCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyWebServerCmd")));
      createCmdStrategy("checkDeleteWebServerPermission", CheckDeleteWebServerCmdClass != null ? CheckDeleteWebServerCmdClass : (CheckDeleteWebServerCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteWebServerCmd")));
      // These two keys end in Cmd and differ only by the plural Trees and URIs. Each loads its own
      // class, GetServerTreeForWebServerByURICmd or GetServerTreesForWebServerByURIsCmd.
      createCmdStrategy("getServerTreeForWebServerByURICmd", GetServerTreeForWebServerByURICmdClass != null ? GetServerTreeForWebServerByURICmdClass : (GetServerTreeForWebServerByURICmdClass=classForName("zenvatia.api.command.read.specific.GetServerTreeForWebServerByURICmd")));
      createCmdStrategy("getServerTreesForWebServerByURIsCmd", GetServerTreesForWebServerByURIsCmdClass != null ? GetServerTreesForWebServerByURIsCmdClass : (GetServerTreesForWebServerByURIsCmdClass=classForName("zenvatia.api.command.read.specific.GetServerTreesForWebServerByURIsCmd")));
      createCmdStrategy("createServerTree", CreateServerTreeCmdClass != null ? CreateServerTreeCmdClass : (CreateServerTreeCmdClass=classForName("zenvatia.api.command.write.CreateServerTreeCmd")));
      createCmdStrategy("saveServerTree", SaveServerTreeCmdClass != null ? SaveServerTreeCmdClass : (SaveServerTreeCmdClass=classForName("zenvatia.api.command.write.SaveServerTreeCmd")));
      createCmdStrategy("deleteServerTree", DeleteServerTreeCmdClass != null ? DeleteServerTreeCmdClass : (DeleteServerTreeCmdClass=classForName("zenvatia.api.command.write.DeleteServerTreeCmd")));
      createCmdStrategy("checkCreateServerTreePermission", CheckCreateServerTreeCmdClass != null ? CheckCreateServerTreeCmdClass : (CheckCreateServerTreeCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateServerTreeCmd")));
      createCmdStrategy("checkModifyServerTreePermission", CheckModifyServerTreeCmdClass != null ? CheckModifyServerTreeCmdClass : (CheckModifyServerTreeCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyServerTreeCmd")));
      createCmdStrategy("checkDeleteServerTreePermission", CheckDeleteServerTreeCmdClass != null ? CheckDeleteServerTreeCmdClass : (CheckDeleteServerTreeCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteServerTreeCmd")));
      // The policy entries are a delete, a lookup and two permission checks. No create or save key
      // for policies is registered in this method.
      createCmdStrategy("deletePolicy", DeletePolicyCmdClass != null ? DeletePolicyCmdClass : (DeletePolicyCmdClass=classForName("zenvatia.api.command.write.DeletePolicyCmd")));
      createCmdStrategy("getResourceForPolicy", GetResourceForPolicyCmdClass != null ? GetResourceForPolicyCmdClass : (GetResourceForPolicyCmdClass=classForName("zenvatia.api.command.read.specific.GetResourceForPolicyCmd")));
      createCmdStrategy("checkModifyPolicyPermission", CheckModifyPolicyCmdClass != null ? CheckModifyPolicyCmdClass : (CheckModifyPolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyPolicyCmd")));
      createCmdStrategy("checkDeletePolicyPermission", CheckDeletePolicyCmdClass != null ? CheckDeletePolicyCmdClass : (CheckDeletePolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckDeletePolicyCmd")));
      // Entitlement creation has two entries, one keyed by
      // CreateExplicitEntitlementsCmd.STRATEGY_KEY and a URL variant keyed by its own constant.
      // The same split repeats for the two entitlement getters below.
      createCmdStrategy(CreateExplicitEntitlementsCmd.STRATEGY_KEY, CreateExplicitEntitlementsCmdClass != null ? CreateExplicitEntitlementsCmdClass : (CreateExplicitEntitlementsCmdClass=classForName("zenvatia.api.command.write.CreateExplicitEntitlementsCmd")));
      createCmdStrategy(CreateURLExplicitEntitlementsCmd.STRATEGY_KEY, CreateURLExplicitEntitlementsCmdClass != null ? CreateURLExplicitEntitlementsCmdClass : (CreateURLExplicitEntitlementsCmdClass=classForName("zenvatia.api.command.write.CreateURLExplicitEntitlementsCmd")));
      createCmdStrategy("saveExplicitEntitlement", SaveExplicitEntitlementCmdClass != null ? SaveExplicitEntitlementCmdClass : (SaveExplicitEntitlementCmdClass=classForName("zenvatia.api.command.write.SaveExplicitEntitlementCmd")));
      createCmdStrategy(GetEntitlementCmd.STRATEGY_KEY, GetEntitlementCmdClass != null ? GetEntitlementCmdClass : (GetEntitlementCmdClass=classForName("zenvatia.api.command.read.specific.GetEntitlementCmd")));
      createCmdStrategy(GetURLEntitlementCmd.STRATEGY_KEY, GetURLEntitlementCmdClass != null ? GetURLEntitlementCmdClass : (GetURLEntitlementCmdClass=classForName("zenvatia.api.command.read.specific.GetURLEntitlementCmd")));
      createCmdStrategy("getEntityForExplicitEntitlement", GetEntityForExplicitEntitlementCmdClass != null ? GetEntityForExplicitEntitlementCmdClass : (GetEntityForExplicitEntitlementCmdClass=classForName("zenvatia.api.command.read.specific.GetEntityForExplicitEntitlementCmd")));
      createCmdStrategy("checkCreateExplicitEntitlementPermission", CheckCreateExplicitEntitlementCmdClass != null ? CheckCreateExplicitEntitlementCmdClass : (CheckCreateExplicitEntitlementCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateExplicitEntitlementCmd")));
      // Smart rules mix a literal key for creation with SaveSmartRuleCmd.STRATEGY_KEY for saving.
      createCmdStrategy("createSmartRule", CreateSmartRuleCmdClass != null ? CreateSmartRuleCmdClass : (CreateSmartRuleCmdClass=classForName("zenvatia.api.command.write.CreateSmartRuleCmd")));
      createCmdStrategy(SaveSmartRuleCmd.STRATEGY_KEY, SaveSmartRuleCmdClass != null ? SaveSmartRuleCmdClass : (SaveSmartRuleCmdClass=classForName("zenvatia.api.command.write.SaveSmartRuleCmd")));
      createCmdStrategy("getUserPropDefForSmartRule", GetUserPropDefForSmartRuleCmdClass != null ? GetUserPropDefForSmartRuleCmdClass : (GetUserPropDefForSmartRuleCmdClass=classForName("zenvatia.api.command.read.specific.GetUserPropDefForSmartRuleCmd")));
      createCmdStrategy("checkCreateSmartRulePermission", CheckCreateSmartRuleCmdClass != null ? CheckCreateSmartRuleCmdClass : (CheckCreateSmartRuleCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateSmartRuleCmd")));
      // The password-policy commands load from the write, read.specific and permissions packages.
      // changeAdministrativeGroupPasswordPolicy is registered with them although its key also
      // names an administrative group.
      createCmdStrategy("changeAdministrativeGroupPasswordPolicy", ChangeAdministrativeGroupPasswordPolicyCmdClass != null ? ChangeAdministrativeGroupPasswordPolicyCmdClass : (ChangeAdministrativeGroupPasswordPolicyCmdClass=classForName("zenvatia.api.command.write.ChangeAdministrativeGroupPasswordPolicyCmd")));
      createCmdStrategy("createPasswordPolicy", CreatePasswordPolicyCmdClass != null ? CreatePasswordPolicyCmdClass : (CreatePasswordPolicyCmdClass=classForName("zenvatia.api.command.write.CreatePasswordPolicyCmd")));
      createCmdStrategy("savePasswordPolicy", SavePasswordPolicyCmdClass != null ? SavePasswordPolicyCmdClass : (SavePasswordPolicyCmdClass=classForName("zenvatia.api.command.write.SavePasswordPolicyCmd")));
      createCmdStrategy("deletePasswordPolicy", DeletePasswordPolicyCmdClass != null ? DeletePasswordPolicyCmdClass : (DeletePasswordPolicyCmdClass=classForName("zenvatia.api.command.write.DeletePasswordPolicyCmd")));
      createCmdStrategy("setDefaultPasswordPolicy", SetDefaultPasswordPolicyCmdClass != null ? SetDefaultPasswordPolicyCmdClass : (SetDefaultPasswordPolicyCmdClass=classForName("zenvatia.api.command.write.SetDefaultPasswordPolicyCmd")));
      createCmdStrategy("getDefaultPasswordPolicy", GetDefaultPasswordPolicyCmdClass != null ? GetDefaultPasswordPolicyCmdClass : (GetDefaultPasswordPolicyCmdClass=classForName("zenvatia.api.command.read.specific.GetDefaultPasswordPolicyCmd")));
      createCmdStrategy("getPasswordPolicy", GetPasswordPolicyCmdClass != null ? GetPasswordPolicyCmdClass : (GetPasswordPolicyCmdClass=classForName("zenvatia.api.command.read.specific.GetPasswordPolicyCmd")));
      createCmdStrategy("getPasswordPolicyByName", GetPasswordPolicyByNameCmdClass != null ? GetPasswordPolicyByNameCmdClass : (GetPasswordPolicyByNameCmdClass=classForName("zenvatia.api.command.read.specific.GetPasswordPolicyByNameCmd")));
      createCmdStrategy("checkCreatePasswordPolicyPermission", CheckCreatePasswordPolicyCmdClass != null ? CheckCreatePasswordPolicyCmdClass : (CheckCreatePasswordPolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckCreatePasswordPolicyCmd")));
      createCmdStrategy("checkModifyPasswordPolicyPermission", CheckModifyPasswordPolicyCmdClass != null ? CheckModifyPasswordPolicyCmdClass : (CheckModifyPasswordPolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyPasswordPolicyCmd")));
      createCmdStrategy("checkDeletePasswordPolicyPermission", CheckDeletePasswordPolicyCmdClass != null ? CheckDeletePasswordPolicyCmdClass : (CheckDeletePasswordPolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckDeletePasswordPolicyCmd")));
      createCmdStrategy("checkSetDefaultPasswordPolicyPermission", CheckSetDefaultPasswordPolicyCmdClass != null ? CheckSetDefaultPasswordPolicyCmdClass : (CheckSetDefaultPasswordPolicyCmdClass=classForName("zenvatia.api.command.permissions.CheckSetDefaultPasswordPolicyCmd")));
      // The administrative-group block registers create, save, delete, transferOwnership, four
      // getters and three permission checks. transferOwnership sits here although its key does not
      // name a group.
      createCmdStrategy("createAdminGroup", CreateAdminGroupCmdClass != null ? CreateAdminGroupCmdClass : (CreateAdminGroupCmdClass=classForName("zenvatia.api.command.write.CreateAdminGroupCmd")));
      createCmdStrategy("saveAdminGroup", SaveAdminGroupCmdClass != null ? SaveAdminGroupCmdClass : (SaveAdminGroupCmdClass=classForName("zenvatia.api.command.write.SaveAdminGroupCmd")));
      createCmdStrategy("deleteAdminGroup", DeleteAdminGroupCmdClass != null ? DeleteAdminGroupCmdClass : (DeleteAdminGroupCmdClass=classForName("zenvatia.api.command.write.DeleteAdminGroupCmd")));
      createCmdStrategy("transferOwnership", TransferOwnershipCmdClass != null ? TransferOwnershipCmdClass : (TransferOwnershipCmdClass=classForName("zenvatia.api.command.write.TransferOwnershipCmd")));
      createCmdStrategy("getObjAdminGroupRel", GetObjAdminGroupRelCmdClass != null ? GetObjAdminGroupRelCmdClass : (GetObjAdminGroupRelCmdClass=classForName("zenvatia.api.command.read.specific.GetObjAdminGroupRelCmd")));
      createCmdStrategy("getAdminGroupByName", GetAdminGroupByNameCmdClass != null ? GetAdminGroupByNameCmdClass : (GetAdminGroupByNameCmdClass=classForName("zenvatia.api.command.read.specific.GetAdminGroupByNameCmd")));
      createCmdStrategy("getAdminGroupChildren", GetAdminGroupChildrenCmdClass != null ? GetAdminGroupChildrenCmdClass : (GetAdminGroupChildrenCmdClass=classForName("zenvatia.api.command.read.specific.GetAdminGroupChildrenCmd")));
      createCmdStrategy("getAdminGroup", GetAdminGroupCmdClass != null ? GetAdminGroupCmdClass : (GetAdminGroupCmdClass=classForName("zenvatia.api.command.read.specific.GetAdminGroupCmd")));
      createCmdStrategy("checkCreateAdministrativeGroupPermission", CheckCreateAdministrativeGroupCmdClass != null ? CheckCreateAdministrativeGroupCmdClass : (CheckCreateAdministrativeGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateAdministrativeGroupCmd")));
      createCmdStrategy("checkModifyAdministrativeGroupPermission", CheckModifyAdministrativeGroupCmdClass != null ? CheckModifyAdministrativeGroupCmdClass : (CheckModifyAdministrativeGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyAdministrativeGroupCmd")));
      createCmdStrategy("checkDeleteAdministrativeGroupPermission", CheckDeleteAdministrativeGroupCmdClass != null ? CheckDeleteAdministrativeGroupCmdClass : (CheckDeleteAdministrativeGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteAdministrativeGroupCmd")));
      createCmdStrategy("createAdminRole", CreateAdminRoleCmdClass != null ? CreateAdminRoleCmdClass : (CreateAdminRoleCmdClass=classForName("zenvatia.api.command.write.CreateAdminRoleCmd")));
      createCmdStrategy("deleteAdminRole", DeleteAdminRoleCmdClass != null ? DeleteAdminRoleCmdClass : (DeleteAdminRoleCmdClass=classForName("zenvatia.api.command.write.DeleteAdminRoleCmd")));
      createCmdStrategy("saveAdminRole", SaveAdminRoleCmdClass != null ? SaveAdminRoleCmdClass : (SaveAdminRoleCmdClass=classForName("zenvatia.api.command.write.SaveAdminRoleCmd")));
      createCmdStrategy("checkCreateAdministrativeRolePermission", CheckCreateAdministrativeRoleCmdClass != null ? CheckCreateAdministrativeRoleCmdClass : (CheckCreateAdministrativeRoleCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateAdministrativeRoleCmd")));
      // This key differs from checkCreateAdministrativeRolePermission above by the
      // InAdministrativeGroup part and loads its own class.
      createCmdStrategy("checkCreateAdministrativeRoleInAdministrativeGroupPermission", CheckCreateAdministrativeRoleInAdministrativeGroupCmdClass != null ? CheckCreateAdministrativeRoleInAdministrativeGroupCmdClass : (CheckCreateAdministrativeRoleInAdministrativeGroupCmdClass=classForName("zenvatia.api.command.permissions.CheckCreateAdministrativeRoleInAdministrativeGroupCmd")));
      createCmdStrategy("checkModifyAdministrativeRolePermission", CheckModifyAdministrativeRoleCmdClass != null ? CheckModifyAdministrativeRoleCmdClass : (CheckModifyAdministrativeRoleCmdClass=classForName("zenvatia.api.command.permissions.CheckModifyAdministrativeRoleCmd")));
      createCmdStrategy("checkDeleteAdministrativeRolePermission", CheckDeleteAdministrativeRoleCmdClass != null ? CheckDeleteAdministrativeRoleCmdClass : (CheckDeleteAdministrativeRoleCmdClass=classForName("zenvatia.api.command.permissions.CheckDeleteAdministrativeRoleCmd")));
      // This key begins with a capital letter, unlike its neighbours. It is passed on exactly as
      // written, so callers must send GetAllAdministrativeRoles in that form.
      createCmdStrategy("GetAllAdministrativeRoles", GetAllAdministrativeRolesCmdClass != null ? GetAllAdministrativeRolesCmdClass : (GetAllAdministrativeRolesCmdClass=classForName("zenvatia.api.command.read.specific.GetAllAdministrativeRolesCmd")));
      // Each of the first four in-search keys is the matching generic key with InSearch inserted
      // after get. For example, getNumberOfObjects becomes getInSearchNumberOfObjects, and
      // getRangeOfObjsCmd becomes getInSearchRangeOfObjsCmd, keeping its Cmd suffix.
      createCmdStrategy("getInSearchNumberOfObjects", GetInSearchNumOfObjsCmdClass != null ? GetInSearchNumOfObjsCmdClass : (GetInSearchNumOfObjsCmdClass=classForName("zenvatia.api.command.read.search.GetInSearchNumOfObjsCmd")));
      createCmdStrategy("getInSearchObjectByIndex", GetInSearchObjByIndexCmdClass != null ? GetInSearchObjByIndexCmdClass : (GetInSearchObjByIndexCmdClass=classForName("zenvatia.api.command.read.search.GetInSearchObjByIndexCmd")));
      createCmdStrategy("getInSearchRangeOfObjsCmd", GetInSearchRangeOfObjsCmdClass != null ? GetInSearchRangeOfObjsCmdClass : (GetInSearchRangeOfObjsCmdClass=classForName("zenvatia.api.command.read.search.GetInSearchRangeOfObjsCmd")));
      createCmdStrategy("getInSearchObjectsByNames", GetInSearchObjectsByNameCmdClass != null ? GetInSearchObjectsByNameCmdClass : (GetInSearchObjectsByNameCmdClass=classForName("zenvatia.api.command.read.search.GetInSearchObjectsByNameCmd")));
      // The fifth in-search entry uses GetInSearchObjectByNameCmd.STRATEGY_KEY, just as the
      // generic by-name entry uses GetObjectByNameCmd.STRATEGY_KEY.
      createCmdStrategy(GetInSearchObjectByNameCmd.STRATEGY_KEY, GetInSearchObjectByNameCmdClass != null ? GetInSearchObjectByNameCmdClass : (GetInSearchObjectByNameCmdClass=classForName("zenvatia.api.command.read.search.GetInSearchObjectByNameCmd")));
      // The bulk keys all start with bulk and load classes from the write package.
      createCmdStrategy("bulkCreateGroups", BulkCreateGroupsCmdClass != null ? BulkCreateGroupsCmdClass : (BulkCreateGroupsCmdClass=classForName("zenvatia.api.command.write.BulkCreateGroupsCmd")));
      createCmdStrategy("bulkCreateUsers", BulkCreateUsersCmdClass != null ? BulkCreateUsersCmdClass : (BulkCreateUsersCmdClass=classForName("zenvatia.api.command.write.BulkCreateUsersCmd")));
      createCmdStrategy("bulkModifyUsersByID", BulkModifyUsersByIDCmdClass != null ? BulkModifyUsersByIDCmdClass : (BulkModifyUsersByIDCmdClass=classForName("zenvatia.api.command.write.BulkModifyUsersByIDCmd")));
      createCmdStrategy("bulkModifyGroups", BulkModifyGroupsCmdClass != null ? BulkModifyGroupsCmdClass : (BulkModifyGroupsCmdClass=classForName("zenvatia.api.command.write.BulkModifyGroupsCmd")));
      createCmdStrategy("bulkAddToGroup", BulkAddToGroupCmdClass != null ? BulkAddToGroupCmdClass : (BulkAddToGroupCmdClass=classForName("zenvatia.api.command.write.BulkAddToGroupCmd")));
      createCmdStrategy("bulkRemoveFromGroup", BulkRemoveFromGroupCmdClass != null ? BulkRemoveFromGroupCmdClass : (BulkRemoveFromGroupCmdClass=classForName("zenvatia.api.command.write.BulkRemoveFromGroupCmd")));
      // The key bulkDeleteObjects does not match its class name BulkDeleteCmd, so a search for the
      // key by class name will not find it.
      createCmdStrategy("bulkDeleteObjects", BulkDeleteCmdClass != null ? BulkDeleteCmdClass : (BulkDeleteCmdClass=classForName("zenvatia.api.command.write.BulkDeleteCmd")));
      // All eight remaining entries take their keys from STRATEGY_KEY constants on imported
      // classes. The four federation commands load from the write package.
      createCmdStrategy(CreateFedIdentityMappingCmd.STRATEGY_KEY, CreateFedIdentityMappingCmdClass != null ? CreateFedIdentityMappingCmdClass : (CreateFedIdentityMappingCmdClass=classForName("zenvatia.api.command.write.CreateFedIdentityMappingCmd")));
      createCmdStrategy(DeleteFedIdentityMappingCmd.STRATEGY_KEY, DeleteFedIdentityMappingCmdClass != null ? DeleteFedIdentityMappingCmdClass : (DeleteFedIdentityMappingCmdClass=classForName("zenvatia.api.command.write.DeleteFedIdentityMappingCmd")));
      createCmdStrategy(DeleteFedIdentityMappingsCmd.STRATEGY_KEY, DeleteFedIdentityMappingsCmdClass != null ? DeleteFedIdentityMappingsCmdClass : (DeleteFedIdentityMappingsCmdClass=classForName("zenvatia.api.command.write.DeleteFedIdentityMappingsCmd")));
      createCmdStrategy(DeleteFedSecurityProviderIdentityMappingCmd.STRATEGY_KEY, DeleteFedSecurityProviderIdentityMappingCmdClass != null ? DeleteFedSecurityProviderIdentityMappingCmdClass : (DeleteFedSecurityProviderIdentityMappingCmdClass=classForName("zenvatia.api.command.write.DeleteFedSecurityProviderIdentityMappingCmd")));
      // The four user-mapping commands load from write.mapping. The class name strings here must
      // include that subpackage.
      createCmdStrategy(CreateUserMappingCmd.STRATEGY_KEY, CreateUserMappingCmdClass != null ? CreateUserMappingCmdClass : (CreateUserMappingCmdClass=classForName("zenvatia.api.command.write.mapping.CreateUserMappingCmd")));
      createCmdStrategy(DeleteUserMappingCmd.STRATEGY_KEY, DeleteUserMappingCmdClass != null ? DeleteUserMappingCmdClass : (DeleteUserMappingCmdClass=classForName("zenvatia.api.command.write.mapping.DeleteUserMappingCmd")));
      createCmdStrategy(DeleteUserMappingsCmd.STRATEGY_KEY, DeleteUserMappingsCmdClass != null ? DeleteUserMappingsCmdClass : (DeleteUserMappingsCmdClass=classForName("zenvatia.api.command.write.mapping.DeleteUserMappingsCmd")));
      // A new command follows the same form: a static Class field, a key, and the fully qualified
      // class name in one createCmdStrategy statement. A name that does not resolve fails the
      // whole initialization rather than only that entry.
      createCmdStrategy(DeleteUserDomainMappingsCmd.STRATEGY_KEY, DeleteUserDomainMappingsCmdClass != null ? DeleteUserDomainMappingsCmdClass : (DeleteUserDomainMappingsCmdClass=classForName("zenvatia.api.command.write.mapping.DeleteUserDomainMappingsCmd")));
   }

   /**
    * Wraps one key and class in an APICmdStrategy and registers it. If either APICmdStrategy's
    * constructor or addStrategy throws StrategicException, the failure is reported as a message
    * and this method returns normally, so createStrategyObjects goes on with the next command.
    */
   protected void createCmdStrategy(String strategyKey, Class aCmdClass) {
      // The try block covers both creating the APICmdStrategy and adding it, so a
      // StrategicException from either step is handled the same way.
      try {
         addStrategy(new APICmdStrategy(strategyKey, aCmdClass));
      } catch (StrategicException e) {
         // MsgUtil resolves the identifier SVR-00020 into a message. The exception's toString,
         // which gives its class name followed by its message when one is set, fills the strategy
         // parameter.
         SecurantMsg aMsg = MsgUtil.createMsg("SVR-00020");
         aMsg.setParam("strategy", e.toString());

         // Printing is the only record of the failure. The exception is not rethrown, and only its
         // toString text is passed on, without the stack trace.
         MsgUtil.printMsg(aMsg);
      }
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked Error, so each conditional
    * expression in createStrategyObjects can call it inline without a try block per statement.
    */
   static Class classForName(String className) {
      try {
         // Class.forName(String) uses the defining class loader of this class and also initializes
         // the loaded class. Any static initializer of each command therefore runs here, during
         // registration.
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // NoClassDefFoundError has no constructor that takes a cause, so the cause is attached
         // with initCause. Because initCause returns Throwable, the result is cast back before
         // being thrown. The error carries no message of its own, and the ClassNotFoundException
         // holding the missing name stays reachable through getCause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
