package zenvatia.api.client.impl;

import java.net.Socket;

import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.IAdministrativeGroup;
import zenvatia.api.client.IAdministrativePermissionChecker;
import zenvatia.api.client.IAdministrativeUser;
import zenvatia.api.client.IAdministrator;
import zenvatia.api.client.IApplication;
import zenvatia.api.client.IApplicationFunction;
import zenvatia.api.client.IApplicationURL;
import zenvatia.api.client.IEntity;
import zenvatia.api.client.IExplicitEntitlement;
import zenvatia.api.client.IGroup;
import zenvatia.api.client.IPasswordPolicy;
import zenvatia.api.client.IServerTree;
import zenvatia.api.client.ISmartRule;
import zenvatia.api.client.IUser;
import zenvatia.api.client.IUserProperty;
import zenvatia.api.client.IUserPropertyDefinition;
import zenvatia.api.client.IWebServer;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.permissions.CheckAddEntityToGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckChangePasswordClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateAdministrativeGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateAdministrativeRoleClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateAdministrativeUserClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateApplicationClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateApplicationFunctionClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateApplicationURLClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateExplicitEntitlementClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckCreatePasswordPolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateServerTreeClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateSmartRuleClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateUserClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateUserPropertyDefinitionClientCmd;
import zenvatia.api.client.command.permissions.CheckCreateWebServerClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteAdministrativeGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteAdministrativeRoleClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteEntityClientCmd;
import zenvatia.api.client.command.permissions.CheckDeletePasswordPolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckDeletePolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteResourceClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteServerTreeClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteUserPropertyDefinitionClientCmd;
import zenvatia.api.client.command.permissions.CheckDeleteWebServerClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyAdministrativeGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyAdministrativeRoleClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyEntityClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyPasswordPolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyPolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyResourceClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyServerTreeClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyUserPropertyClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyUserPropertyDefinitionClientCmd;
import zenvatia.api.client.command.permissions.CheckModifyWebServerClientCmd;
import zenvatia.api.client.command.permissions.CheckRemoveEntityFromGroupClientCmd;
import zenvatia.api.client.command.permissions.CheckSetDefaultPasswordPolicyClientCmd;
import zenvatia.api.client.command.permissions.CheckViewPasswordPoliciesClientCmd;

/**
 * This class is responsible for handling all requests to the server to determine whether or not the
 * current user has the appropriate permission to perform an administrative action.
 */
public class AdministrativePermissionCheckerImpl
    implements IAdministrativePermissionChecker
{
    /**
     * The APIServerProxy used to communicate with the server.
     */
    private APIServerProxy apiServerProxy;
    
    /**
     * Constructs the administrative permission checker implementation with the appropriate APIServerProxy.
     *
     * @param serverProxy The APIServerProxy used to communicate with the server.
     */
    public AdministrativePermissionCheckerImpl(APIServerProxy serverProxy) {
        // serverProxy is not checked here. A null proxy first fails with NullPointerException
        // inside getSocket on the first permission check.
        this.apiServerProxy = serverProxy;
    }
    
    /**
     * Executes the aCmd permission command and returns true or false based on the result.
     *
     * @param aCmd The permission check command to execute.
     *
     * @return True if the current user has permission for the aCmd permission check command, false otherwise.
     */
    private boolean executePermissionCommand(IAPIClientCommand aCmd)
    {
        boolean result;
        
        // The lock is held on the socket object across both the write and the read. This makes the
        // reply read by getRetBoolean the answer to the command just sent, even when several
        // threads share the proxy. Without it, two checks could interleave their requests and take
        // each other's answers. Other code that writes to this socket only keeps that pairing if
        // it locks the same object. If getSocket returns null, synchronized throws
        // NullPointerException here, outside the try, so the caller gets the exception rather than
        // false.
        synchronized (this.getSocket())
        {
            boolean perm = false;
            
            try
            {
                // The socket is looked up again for each call, so the lock and the I/O refer to
                // the same stream only while the proxy keeps returning one socket. "Boolean" names
                // the reply type the command expects. getRetBoolean has to be the next read on
                // this socket for the reply to line up.
                APIServerComm.execute(this.getSocket(), aCmd, "Boolean");
                perm = APIServerComm.getRetBoolean(this.getSocket());
            }
            catch (Exception e)
            {
                // Every failure is reported as no permission: an I/O error, a server-side error or
                // an unexpected reply. A caller cannot tell a denial from a lost connection.
                // Nothing here drains or resets the socket after a partial exchange.
                perm = false;
            }
            
            result = perm;
        }
        
        return result;
    }
    
    /**
     * Checks if the current user may create an <code>IUser</code>.
     *
     * @return True if the current user may create an <code>IUser</code>, false otherwise.
     */
    public boolean checkCreateUser()
    {
        // Each check is a fresh round trip to the server, and no result is cached in this class.
        // Repeated calls therefore see permission changes on the server, but each one pays the
        // network cost and waits for the socket lock.
        return executePermissionCommand(new CheckCreateUserClientCmd());
    }
    
    /**
     * Checks if the current user may create an <code>IAdministrativeUser</code>. This method
     * will return true if and only if the current user has permission to create <code>IAdministrator</code>
     * <b>OR</b> <code>IAdministrativeUser</code>'s (administrative users are a subtype of administrators)
     * and at least one of these must be true.
     *
     * @return True if the current user may create an <code>IAdministrativeUser</code>, false otherwise.
     */
    public boolean checkCreateAdministrativeUser()
    {
        return executePermissionCommand(new CheckCreateAdministrativeUserClientCmd());
    }

    /**
     * Checks if the current user may modify an <code>IUser</code>.
     *
     * @param aUser The user of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IUser</code>, false otherwise.
     */
    public boolean checkModifyUser(IUser aUser)
    {
        // The argument must be an APIObjectImpl. Any other IUser implementation throws
        // ClassCastException on this cast, and null throws NullPointerException. Both happen
        // before executePermissionCommand's try block, so the exception reaches the caller instead
        // of becoming false. Every method here that casts its argument behaves the same way.
        return executePermissionCommand(new CheckModifyEntityClientCmd(((APIObjectImpl)aUser).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may modify an <code>IAdministrativeUser</code>.
     *
     * @param user The administrative user of which to check the current user's permission.
     *
     * @return True if the current user may modify an <code>IAdministrativeUser</code>, false otherwise.
     */
    public boolean checkModifyAdministrativeUser(IAdministrativeUser user)
    {
        // Users, administrative users and groups all share CheckModifyEntityClientCmd. Only the
        // primary key tells the server which kind of entity is meant.
        return executePermissionCommand(new CheckModifyEntityClientCmd(((APIObjectImpl)user).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete an <code>IAdministrativeUser</code>.
     *
     * @param user The administrative user of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IAdministrativeUser</code>, false otherwise.
     */
    public boolean checkDeleteAdministrativeUser(IAdministrativeUser user)
    {
        // This shares CheckDeleteEntityClientCmd with checkDeleteUser and checkDeleteGroup, keyed
        // the same way.
        return executePermissionCommand(new CheckDeleteEntityClientCmd(((APIObjectImpl)user).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may change the password for the specified <code>IAdministrativeUser</code>
     * aUser.
     *
     * @param aUser The <code>IAdministrativeUser</code> for which we want to check permission to change the
     * password.
     *
     * @return True if the current user may change the password for the specified
     * <code>IAdministrativeUser</code> aUser, false otherwise.
     */
    public boolean checkChangePassword(IAdministrativeUser aUser)
    {
        // Both checkChangePassword overloads send the same command with the same kind of key.
        // Which overload runs depends on the static type of the argument at the call site, not its
        // runtime type.
        return executePermissionCommand(new CheckChangePasswordClientCmd(((APIObjectImpl)aUser).getPrimaryKeyBytes()));
    }
   
    /**
     * Checks if the current user may change the password for the specified <code>IUser</code> aUser.
     *
     * @param aUser The <code>IUser</code> for which we want to check permission to change the password.
     *
     * @return True if the current user may change the password for the specified <code>IUser</code> aUser,
     * false otherwise.
     */
    public boolean checkChangePassword(IUser aUser)
    {
        return executePermissionCommand(new CheckChangePasswordClientCmd(((APIObjectImpl)aUser).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete an <code>IUser</code>.
     *
     * @param aUser The user of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IUser</code>, false otherwise.
     */
    public boolean checkDeleteUser(IUser aUser)
    {
        return executePermissionCommand(new CheckDeleteEntityClientCmd(((APIObjectImpl)aUser).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may add the specified <code>IUser</code> aUser to the specified <code>IGroup</code>
     * aGroup.
     *
     * @param aUser The <code>IUser</code> to check permission for in adding to the specified <code>IGroup</code> aGroup.
     * @param aGroup The <code>IGroup</code> that the current user is attempting to add the specified <code>IUser</code> aUser.
     *
     * @return True if the current user may add the specified <code>IUser</code> aUser to the specified <code>IGroup</code>
     * aGroup, false otherwise.
     */
    public boolean checkAddUserToGroup(IUser aUser, IGroup aGroup)
    {
        // The key order is the entity first, then the group. Swapping them sends the group as the
        // entity.
        return executePermissionCommand(new CheckAddEntityToGroupClientCmd(((APIObjectImpl)aUser).getPrimaryKeyBytes(),
                                                                           ((APIObjectImpl)aGroup).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may remove the specified <code>IUser</code> aUser from the specified 
     * <code>IGroup</code> aGroup.
     *
     * @param aUser The <code>IUser</code> to check permission for in removing from the specified 
     * <code>IGroup</code> aGroup.
     * @param aGroup The <code>IGroup</code> that the current user is attempting to remove the specified 
     * <code>IUser</code> aUser from.
     *
     * @return True if the current user may remove the specified <code>IUser</code> aUser from the specified 
     * <code>IGroup</code> aGroup, false otherwise.
     */
    public boolean checkRemoveUserFromGroup(IUser aUser, IGroup aGroup)
    {
        // Unlike the add check, this passes getUniqueIdentifier values instead of primary key
        // bytes. No cast is done, so any IUser and IGroup implementation is accepted. A null
        // argument still throws NullPointerException outside the try.
        return executePermissionCommand(new CheckRemoveEntityFromGroupClientCmd(aUser.getUniqueIdentifier(),
                                                                                aGroup.getUniqueIdentifier()));
    }

    /**
     * Checks if the current user may create an <code>IGroup</code>.
     *
     * @return True if the current user may create an <code>IGroup</code>, false otherwise.
     */
    public boolean checkCreateGroup()
    {
        return executePermissionCommand(new CheckCreateGroupClientCmd());
    }

    /**
     * Checks if the current user may modify an <code>IGroup</code>.
     *
     * @param aGroup The group of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IGroup</code>, false otherwise.
     */
    public boolean checkModifyGroup(IGroup aGroup)
    {
        // This is the same command as the user modify checks, keyed by the group's primary key.
        return executePermissionCommand(new CheckModifyEntityClientCmd(((APIObjectImpl)aGroup).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete an <code>IGroup</code>.
     *
     * @param aGroup The group of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IGroup</code>, false otherwise.
     */
    public boolean checkDeleteGroup(IGroup aGroup)
    {
        return executePermissionCommand(new CheckDeleteEntityClientCmd(((APIObjectImpl)aGroup).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may create an <code>IApplication</code>.
     *
     * @return True if the current user may create an <code>IApplication</code>, false otherwise.
     */
    public boolean checkCreateApplication()
    {
        return executePermissionCommand(new CheckCreateApplicationClientCmd());
    }
    
    /**
     * Checks if the current user may modify an <code>IApplication</code>.
     *
     * @param aApplication The application of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IApplication</code>, false otherwise.
     */
    public boolean checkModifyApplication(IApplication aApplication)
    {
        // Applications, application URLs and application functions share
        // CheckModifyResourceClientCmd and CheckDeleteResourceClientCmd, told apart only by
        // primary key.
        return executePermissionCommand(new CheckModifyResourceClientCmd(((APIObjectImpl)aApplication).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete an <code>IApplication</code>.
     *
     * @param aApplication The application of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IApplication</code>, false otherwise.
     */
    public boolean checkDeleteApplication(IApplication aApplication)
    {
        return executePermissionCommand(new CheckDeleteResourceClientCmd(((APIObjectImpl)aApplication).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may create an <code>IApplicationURL</code> for the specified web server,
     * <code>IApplication</code> application and URI.
     *
     * @param webServer The web server of which to check the current user's permission.
     * @param application The application of which to check the current user's permission
     * @param uri The URI of which to check the current user's permission.
     *
     * @return True if the current user may create an <code>IApplicationURL</code> for the specified
     * web server, <code>IApplication</code> application and URI, false otherwise.
     */
    public boolean checkCreateApplicationURL(IWebServer webServer, IApplication application, String uri)
    {
        // The argument order is web server key, application key, then uri. The uri string is
        // passed to the command as given.
        return executePermissionCommand(new CheckCreateApplicationURLClientCmd(((APIObjectImpl)webServer).getPrimaryKeyBytes(),
                                                                               ((APIObjectImpl)application).getPrimaryKeyBytes(),
                                                                               uri));
    }
    
    /**
     * Checks if the current user may modify an <code>IApplicationURL</code>.
     *
     * @param url The application URL of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IApplicationURL</code>, false
     * otherwise.
     */
    public boolean checkModifyApplicationURL(IApplicationURL url)
    {
        return executePermissionCommand(new CheckModifyResourceClientCmd(((APIObjectImpl)url).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete an <code>IApplicationURL</code>
     *
     * @param url The application URL of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IApplicationURL</code>, false
     * otherwise.
     */
    public boolean checkDeleteApplicationURL(IApplicationURL url)
    {
        return executePermissionCommand(new CheckDeleteResourceClientCmd(((APIObjectImpl)url).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may create an <code>IApplicationFunction</code> in the specified
     * <code>IApplication</code> application.
     *
     * @param aApplication The application of which to check the current user's permission
     *
     * @return True if the current user may create an <code>IApplicationFunction</code> in the specified
     * <code>IApplication</code> application, false otherwise.
     */
    public boolean checkCreateApplicationFunction(IApplication aApplication)
    {
        // Creation is checked against the parent application's key. Only
        // checkCreateApplicationFunction takes a parent.
        return executePermissionCommand(new CheckCreateApplicationFunctionClientCmd(((APIObjectImpl)aApplication).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may modify an <code>IApplicationFunction</code>.
     *
     * @param aApplicationFunction The application function of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IApplicationFunction</code>, false otherwise.
     */
    public boolean checkModifyApplicationFunction(IApplicationFunction aApplicationFunction)
    {
        return executePermissionCommand(new CheckModifyResourceClientCmd(((APIObjectImpl)aApplicationFunction).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete an <code>IApplicationFunction</code>.
     *
     * @param aApplicationFunction The application function of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IApplicationFunction</code>, false otherwise.
     */
    public boolean checkDeleteApplicationFunction(IApplicationFunction aApplicationFunction)
    {
        return executePermissionCommand(new CheckDeleteResourceClientCmd(((APIObjectImpl)aApplicationFunction).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may create a <code>IUserPropertyDefinition</code>.
     *
     * @return True if the current user may create a <code>IUserPropertyDefinition</code>, false otherwise.
     */
    public boolean checkCreateUserPropertyDefinition()
    {
        return executePermissionCommand(new CheckCreateUserPropertyDefinitionClientCmd());
    }

    /**
     * Checks if the current user may modify a <code>IUserPropertyDefinition</code>.
     *
     * @param aUserPropertyDefinition The user property definition of which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IUserPropertyDefinition</code>, false otherwise.
     */
    public boolean checkModifyUserPropertyDefinition(IUserPropertyDefinition aUserPropertyDefinition)
    {
        // User property definitions have their own modify and delete commands rather than the
        // resource or entity ones.
        return executePermissionCommand(new CheckModifyUserPropertyDefinitionClientCmd(((APIObjectImpl)aUserPropertyDefinition).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete an <code>IUserPropertyDefinition</code>.
     *
     * @param aUserPropertyDefinition The user property definition of which to check the current user's permission
     *
     * @return True if the current user may delete an <code>IUserPropertyDefinition</code>, false otherwise.
     */
    public boolean checkDeleteUserPropertyDefinition(IUserPropertyDefinition aUserPropertyDefinition)
    {
        return executePermissionCommand(new CheckDeleteUserPropertyDefinitionClientCmd(((APIObjectImpl)aUserPropertyDefinition).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may create an <code>IAdministrativeGroup</code>.
     *
     * @return True if the current user may create an <code>IAdministrativeGroup</code>, false otherwise.
     */
    public boolean checkCreateAdministrativeGroup()
    {
        return executePermissionCommand(new CheckCreateAdministrativeGroupClientCmd());
    }

    /**
     * Checks if the current user may modify an <code>IAdministrativeGroup</code>.
     *
     * @param aAdministrativeGroup The administrative group for which to check the current user's permission
     *
     * @return True if the current user may modify an <code>IAdministrativeGroup</code>, false otherwise.
     */
    public boolean checkModifyAdministrativeGroup(IAdministrativeGroup aAdministrativeGroup)
    {
        // This casts and sends primary key bytes, while checkDeleteAdministrativeGroup below uses
        // the unique identifier instead.
        return executePermissionCommand(new CheckModifyAdministrativeGroupClientCmd(((APIObjectImpl)aAdministrativeGroup).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete an <code>IAdministrativeGroup</code>.

     * @param aAdministrativeGroup The administrative group for which to check the current user's permission

     * @return True if the current user may delete an <code>IAdministrativeGroup</code>, false otherwise.
     */
    public boolean checkDeleteAdministrativeGroup(IAdministrativeGroup aAdministrativeGroup)
    {
        // Passing getUniqueIdentifier means no cast, so any IAdministrativeGroup implementation is
        // accepted here. Null still throws before the try.
        return executePermissionCommand(new CheckDeleteAdministrativeGroupClientCmd(aAdministrativeGroup.getUniqueIdentifier()));
    }

    /**
     * Checks if the current user may view password policies.
     *
     * @return True if the current user may view password policies, false otherwise.
     */
    public boolean checkViewPasswordPolicies()
    {
        return executePermissionCommand(new CheckViewPasswordPoliciesClientCmd());
    }

    /**
     * Checks if the current user may set a default password policy.
     *
     * @return True if the current user may set a default password policy, false otherwise.
     */
    public boolean checkSetDefaultPasswordPolicy()
    {
        return executePermissionCommand(new CheckSetDefaultPasswordPolicyClientCmd());
    }

    /**
     * Checks if the current user may create a password policy.
     *
     * @return True if the current user may create a password policy, false otherwise.
     */
    public boolean checkCreatePasswordPolicy()
    {
        return executePermissionCommand(new CheckCreatePasswordPolicyClientCmd());
    }
    
    /**
     * Checks if the current user may modify the specified password policy aPasswordPolicy.
     * 
     * @param aPasswordPolicy The <code>IPasswordPolicy</code> for which to check the current user's permission to modify.
     * 
     * @return True if the current user may modify the specified password policy aPasswordPolicy, false otherwise.
     */
    public boolean checkModifyPasswordPolicy(IPasswordPolicy aPasswordPolicy)
    {
        return executePermissionCommand(new CheckModifyPasswordPolicyClientCmd(((APIObjectImpl)aPasswordPolicy).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete the specified password policy.
     * 
     * @param aPasswordPolicy The <code>IPasswordPolicy</code> as whose permission to delete we are checking.
     * 
     * @return True if the current user may delete the specified password policy, false otherwise.
     */
    public boolean checkDeletePasswordPolicy(IPasswordPolicy aPasswordPolicy)
    {
        return executePermissionCommand(new CheckDeletePasswordPolicyClientCmd(((APIObjectImpl)aPasswordPolicy).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may delete an <code>IAdministrativeRole</code> or <code>IAdministrativeGroupRole</code>
     * for an administrative user or administrative group, respectively. This method will return true if and only if the
     * current user has permission to delete the specified administrative role aAdministrativeRole <b>OR</b> an administrative
     * group role in the group to which the specified administrative role aAdministrativeRole is assigned (administrative
     * group roles are a subtype of administrative roles) and at least one of these must be true.
     *
     * @param aAdministrativeRole The role for which to check permission.
     *
     * @return True if the current user has permission to delete an <code>IAdministrativeRole</code> or 
     * <code>IAdministrativeGroupRole</code> specified by the passed administrative role, false otherwise.
     */
    public boolean checkDeleteAdministrativeRole(IAdministrator aAdministrativeRole)
    {
        // The parameter is typed IAdministrator, and it still has to be an APIObjectImpl for the
        // cast to succeed.
        return executePermissionCommand(new CheckDeleteAdministrativeRoleClientCmd(((APIObjectImpl)aAdministrativeRole).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IAdministrativeRole</code> for an administrative user
     * or an <code>IAdministrativeGroupRole</code> for an administrative group in the specified administrative 
     * group aAdministrativeGroup. This method will return true if and only if the current user has permission 
     * to create <i>an administrative role</i> <b>OR</b> <i>the administrative group role in the specified 
     * administrative group aAdministrativeGroup</i> (administrative group roles are a subtype of administrative 
     * roles) and at least one of these must be <b>true</b>.
     *
     * @param aAdministrativeGroup The administrative group of which to check for the ability to create 
     * an administrative role within it.
     *
     * @return True if the current user has permission to create an <code>IAdministrativeRole</code> or 
     * <code>IAdministrativeGroupRole</code> within the specified administrative group aAdministrativeGroup,
     * false otherwise.
     */
    public boolean checkCreateAdministrativeRole(IAdministrativeGroup aAdministrativeGroup)
    {
        // This overload sends CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd, a
        // different command from the no-argument checkCreateAdministrativeRole. The group's key
        // scopes the check.
        return executePermissionCommand(new CheckCreateAdministrativeRoleInAdministrativeGroupClientCmd(((APIObjectImpl)aAdministrativeGroup).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IAdministrativeRole</code> for an administrative user
     * or an <code>IAdministrativeGroupRole</code> for an administrative group. This method will return true 
     * if and only if the current user has permission to create an administrative role <b>OR</b> an administrative 
     * group role (administrative group roles are a subtype of administrative roles) and at least one of these 
     * must be <b>true</b>.
     *
     * @return True if the current user may create an <code>IAdministrativeRole</code> for an administrative 
     * user or an <code>IAdministrativeGroupRole</code> for an administrative group, false otherwise.
     */
    public boolean checkCreateAdministrativeRole()
    {
        // This is the unscoped form and carries no key.
        return executePermissionCommand(new CheckCreateAdministrativeRoleClientCmd());
    }

    /**
     * Checks if the current user may modify an <code>IAdministrativeRole</code> for the specified administrative
     * user or an <code>IAdministrativeGroupRole</code> for the specified administrative group aAdministrativeRole.
     * This method will return true if and only if the current user has permission to modify <i>the specified 
     * administrative role aAdministrativeRole</i> <b>OR</b> <i>the administrative group role in the administrative group
     * under which the specified administrative role is assigned</i> (administrative group roles are a subtype of
     * administrative roles) and at least one of these must be <b>true</b>.
     *
     * @param aAdministrativeRole The administrative role for which to check the current user's permission.
     *
     * @return True if the current user may modify an <code>IAdministrativeRole</code> for an administrative
     * user or an <code>IAdministrativeGroupRole</code> for the specified administrative group
     * aAdministrativeRole, false otherwise.
     */
    public boolean checkModifyAdministrativeRole(IAdministrator aAdministrativeRole)
    {
        // This has its own command, not the generic entity modify command.
        return executePermissionCommand(new CheckModifyAdministrativeRoleClientCmd(((APIObjectImpl)aAdministrativeRole).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IServerTree</code> for the specified web server
     * aWebServer. This method will return true if and only if the current user has permission to create 
     * <i>a server tree</i> <b>OR</b> <i>the server tree for the specified web server aWebServer</i> and at 
     * least one of these must be <b>true</b>.
     *
     * @param aWebServer The web server for which to check the current user's permission to create a server 
     * tree.
     *
     * @return True if the current user may create an <code>IServerTree</code> for the specified web server
     * aWebServer, false otherwise.
     */
    public boolean checkCreateServerTree(IWebServer aWebServer)
    {
        // Creation is scoped by the web server's primary key.
        return executePermissionCommand(new CheckCreateServerTreeClientCmd(((APIObjectImpl)aWebServer).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may modify the specified <code>IServerTree</code> aServerTree. This method
     * will return true if and only if the current user has permission to modify <i>a server tree</i> <b>OR</b>
     * <i>the specified server tree aServerTree</i> and at least one of these must be <b>true</b>.
     *
     * @param aServerTree The server tree of which to check the current user's permission to modify.
     *
     * @return True if the current user may modify the specified <code>IServerTree</code> aServerTree, false
     * otherwise.
     */
    public boolean checkModifyServerTree(IServerTree aServerTree)
    {
        return executePermissionCommand(new CheckModifyServerTreeClientCmd(((APIObjectImpl)aServerTree).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete the specified <code>IServerTree</code> aServerTree. This method
     * will return true if and only if the current user has permission to delete <i>a server tree</i> <b>OR</b>
     * <i>the specified server tree aServerTree</i> and at least one of these must be <b>true</b>.
     * 
     * @param aServerTree The server tree as whose permission to delete we are checking.
     *
     * @return True if the current user may delete the specified server tree aServerTree, false otherwise. 
     */
    public boolean checkDeleteServerTree(IServerTree aServerTree)
    {
        return executePermissionCommand(new CheckDeleteServerTreeClientCmd(((APIObjectImpl)aServerTree).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IWebServer</code>. This method will return true if and 
     * only if the current user has permission to create <i>a web server</i> <b>OR</b> <i>any web server</i> 
     * and at least one of these must be <b>true</b>.
     *
     * @return True if the current user may create an <code>IWebServer</code>, false otherwise.
     */
    public boolean checkCreateWebServer()
    {
        // This takes no arguments, so no cast or key is involved.
        return executePermissionCommand(new CheckCreateWebServerClientCmd());
    }

    /**
     * Checks if the current user may modify the specified <code>IWebServer</code> aWebServer. This method will 
     * return true if and only if the current user has permission to modify <i>a web server</i> <b>OR</b> <i>the 
     * specified web server aWebServer</i> and at least one of these must be <b>true</b>.
     *
     * @param aWebServer The web server of which to check the current user's permission to modify.
     *
     * @return True if the current user may modify the specified <code>IWebServer</code> aWebServer, false otherwise.
     */
    public boolean checkModifyWebServer(IWebServer aWebServer)
    {
        return executePermissionCommand(new CheckModifyWebServerClientCmd(((APIObjectImpl)aWebServer).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete the specified <code>IWebServer</code> aWebServer. This method will 
     * return true if and only if the current user has permission to delete <i>a web server</i> <b>OR</b> <i>the 
     * specified web server aWebServer</i> and at least one of these must be <b>true</b>.
     *
     * @param aWebServer The web server as whose permission to delete we are checking.
     *
     * @return True if the current user may delete the specified <code>IWebServer</code> aWebServer, false otherwise.
     */
    public boolean checkDeleteWebServer(IWebServer aWebServer)
    {
        return executePermissionCommand(new CheckDeleteWebServerClientCmd(((APIObjectImpl)aWebServer).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IExplicitEntitlement</code> for the specified application 
     * function aApplicationFunction <b>AND</b> the specified <code>IEntity</code> aEntity. This method will return 
     * true if and only if the current user has permission to create <i>an explicit entitlement for the specified 
     * <code>IEntity</code> aEntity to the specified application function aApplicationFunction</i> <b>OR</b> <i>an 
     * explicit entitlement for the specified <code>IEntity</code> aEntity</i> <b>OR</b> <i>an explicit entitlement 
     * to the specified application function aApplicationFunction</i> <b>OR</b> <i>an explicit entitlement for any 
     * <code>IEntity</code></i> and at least one of these must be <b>true</b>.
     *
     * @param aApplicationFunction The application function for which to check the current user's permission to create
     * an entitlement to.
     * @param aEntity The entity for which to check the current user's permission to create an explicit 
     * entitlement to the specified aApplicationFunction.
     *
     * @return True if the current user may create an <code>IExplicitEntitlement</code> for the specified 
     * application function aApplicationFunction <b>AND</b> the specified <code>IEntity</code> aEntity, false
     * otherwise.
     */
    public boolean checkCreateExplicitEntitlement(IApplicationFunction aApplicationFunction, IEntity aEntity)
    {
        // The three checkCreateExplicitEntitlement overloads build the same command. The first key
        // is the target (application function, application or URL) and the second is the entity.
        // The server can tell the target kinds apart only by key.
        return executePermissionCommand(new CheckCreateExplicitEntitlementClientCmd(((APIObjectImpl)aApplicationFunction).getPrimaryKeyBytes(),
                                                 ((APIObjectImpl)aEntity).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IExplicitEntitlement</code> for the specified application 
     * application <b>AND</b> the specified <code>IEntity</code> aEntity. This method will return true if and only 
     * if the current user has permission to create <i>an explicit entitlement for the specified <code>IEntity</code> 
     * aEntity to the specified application application</i> <b>OR</b> <i>an explicit entitlement for the 
     * specified <code>IEntity</code> aEntity</i> <b>OR</b> <i>an explicit entitlement to the specified application 
     * application</i> <b>OR</b> <i>an explicit entitlement for any <code>IEntity</code></i> and at least 
     * one of these must be true.
     *
     * @param application The application for which to check the current user's permission to create an entitlement to.
     * @param aEntity The entity for which to check the current user's permission to create an explicit entitlement 
     * to the specified application.
     *
     * @return True if the current user may create an <code>IExplicitEntitlement</code> for the specified  
     * <code>IApplication</code> application <b>AND</b> the specified <code>IEntity</code> aEntity, false otherwise.
     */
    public boolean checkCreateExplicitEntitlement(IApplication application, IEntity aEntity)
    {
        // This builds the same command as the application function overload, with the
        // application's key first.
        return executePermissionCommand(new CheckCreateExplicitEntitlementClientCmd(((APIObjectImpl)application).getPrimaryKeyBytes(),
                                                                                    ((APIObjectImpl)aEntity).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>IExplicitEntitlement</code> for the specified application URL 
     * <b>AND</b> the specified <code>IEntity</code> aEntity. This method will return true if and only if the current 
     * user has permission to create <i>an explicit entitlement for the specified <code>IEntity</code> aEntity to the 
     * specified application URL url</i> <b>OR</b> <i>an explicit entitlement for the specified <code>IEntity</code> 
     * aEntity</i> <b>OR</b> <i>an explicit entitlement to the specified application URL url</i> <b>OR</b> <i>an 
     * explicit entitlement for any <code>IEntity</code></i> and at least one of these must be true.
     *
     * @param url The application URL for which to check the current user's permission to create an entitlement to.
     * @param aEntity The entity for which to check the current user's permission to create an explicit entitlement 
     * to the specified application URL url.
     *
     * @return True if the current user may create an <code>IExplicitEntitlement</code> for the specified 
     * <code>IApplicationURL</code> url <b>AND</b> the specified <code>IEntity</code> aEntity, false otherwise.
     */
    public boolean checkCreateExplicitEntitlement(IApplicationURL url, IEntity aEntity)
    {
        // This builds the same command as the other overloads, with the URL's key first.
        return executePermissionCommand(new CheckCreateExplicitEntitlementClientCmd(((APIObjectImpl)url).getPrimaryKeyBytes(),
                                                                                    ((APIObjectImpl)aEntity).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may modify the specified <code>IExplicitEntitlement</code> aExplicitEntitlement.
     * This method will return true if and only if the current user has permission to modify <i>an explicit 
     * entitlement</i> <b>OR</b> <i>the specified explicit entitlement aExplicitEntitlement</i> and at least 
     * one of these must be <b>true</b>.
     *
     * @param aExplicitEntitlement The explicit entitlement of which to check the current user's permission
     * to modify.
     *
     * @return True if the current user may modify the specified <code>IExplicitEntitlement</code> 
     * aExplicitEntitlement, false otherwise.
     */
    public boolean checkModifyExplicitEntitlement(IExplicitEntitlement aExplicitEntitlement)
    {
        // Explicit entitlements and smart rules share CheckModifyPolicyClientCmd and
        // CheckDeletePolicyClientCmd, keyed by primary key.
        return executePermissionCommand(new CheckModifyPolicyClientCmd(((APIObjectImpl)aExplicitEntitlement).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete the specified <code>IExplicitEntitlement</code> 
     * aExplicitEntitlement. This method will return true if and only if the current user has permission to 
     * delete <i>an explicit entitlement</i> <b>OR</b> <i>the specified explicit entitlement 
     * aExplicitEntitlement</i> and at least one of these must be <b>true</b>.
     *
     * @param aExplicitEntitlement The explicit entitlement as whose permission to delete we are checking.
     *
     * @return True if the current user may delete the specified <code>IExplicitEntitlement</code> 
     * aExplicitEntitlement, false otherwise.
     */
    public boolean checkDeleteExplicitEntitlement(IExplicitEntitlement aExplicitEntitlement)
    {
        return executePermissionCommand(new CheckDeletePolicyClientCmd(((APIObjectImpl)aExplicitEntitlement).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>ISmartRule</code> for the specified application function 
     * aApplicationFunction <b>AND</b> the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition. This method will return true if and only if the current user has permission to 
     * create <i>a smart rule for the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition to the specified application function aApplicationFunction</i> <b>OR</b>
     * <i>a smart rule for the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition</i> <b>OR</b> <i>a smart rule to the specified 
     * application function aApplicationFunction</i> <b>OR</b> <i>a smart rule for any 
     * <code>IUserPropertyDefinition</code></i> and at least one of these must be <b>true</b>.
     *
     * @param aApplicationFunction The application function for which to check the current user's permission 
     * to create a smart rule to.
     * @param aUserPropertyDefinition The <code>IUserPropertyDefinition</code> for which to check the current 
     * user's permission to create a smart rule to the specified aApplicationFunction.
     *
     * @return True if the current user may create an <code>ISmartRule</code> for the specified 
     * application function aApplicationFunction <b>AND</b> the specified 
     * <code>IUserPropertyDefinition</code> aUserPropertyDefinition, false otherwise.
     */
    public boolean checkCreateSmartRule(IApplicationFunction aApplicationFunction, IUserPropertyDefinition aUserPropertyDefinition)
    {
        // The three checkCreateSmartRule overloads build the same command. The first key is the
        // target (application function, application or URL) and the second is the user property
        // definition.
        return executePermissionCommand(new CheckCreateSmartRuleClientCmd(((APIObjectImpl)aApplicationFunction).getPrimaryKeyBytes(),
                                                 ((APIObjectImpl)aUserPropertyDefinition).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>ISmartRule</code> for the specified application application 
     * <b>AND</b> the specified <code>IUserPropertyDefinition</code> aUserPropertyDefinition. This method will 
     * return true if and only if the current user has permission to create <i>a smart rule for the specified 
     * <code>IUserPropertyDefinition</code> aUserPropertyDefinition to the specified application 
     * application</i> <b>OR</b> <i>a smart rule for the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition</i> <b>OR</b> <i>a smart rule to the specified application 
     * application</i> <b>OR</b> <i>a smart rule for any <code>IUserPropertyDefinition</code></i> and at least
     * one of these must be true.
     *
     * @param application The application for which to check the current user's permission to create a smart rule to.
     * @param aUserPropertyDefinition The <code>IUserPropertyDefinition</code> for which to check the current 
     * user's permission to create a smart rule to the specified application.
     *
     * @return True if the current user may create an <code>ISmartRule</code> for the specified 
     * <code>IApplication</code> application <b>AND</b> the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition, false otherwise.
     */
    public boolean checkCreateSmartRule(IApplication application, IUserPropertyDefinition aUserPropertyDefinition)
    {
        return executePermissionCommand(new CheckCreateSmartRuleClientCmd(((APIObjectImpl)application).getPrimaryKeyBytes(),
                                                                          ((APIObjectImpl)aUserPropertyDefinition).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may create an <code>ISmartRule</code> for the specified application URL 
     * <b>AND</b> the specified <code>IUserPropertyDefinition</code> aUserPropertyDefinition. This method 
     * will return true if and only if the current user has permission to create <i>a smart rule for the specified 
     * <code>IUserPropertyDefinition</code> aUserPropertyDefinition to the specified application URL url</i> 
     * <b>OR</b> <i>a smart rule for the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition</i> <b>OR</b> <i>a smart rule to the specified application URL url</i>
     * <b>OR</b> <i>a smart rule for any <code>IUserPropertyDefinition</code></i> and at least one of these must 
     * be <b>true</b>.
     *
     * @param url The application URL for which to check the current user's permission to create a smart rule to.
     * @param aUserPropertyDefinition The <code>IUserPropertyDefinition</code> for which to check the current 
     * user's permission to create a smart rule to the specified application URL url.
     *
     * @return True if the current user may create an <code>ISmartRule</code> for the specified 
     * <code>IApplicationURL</code> url <b>AND</b> the specified <code>IUserPropertyDefinition</code> 
     * aUserPropertyDefinition, false otherwise.
     */
    public boolean checkCreateSmartRule(IApplicationURL url, IUserPropertyDefinition aUserPropertyDefinition)
    {
        return executePermissionCommand(new CheckCreateSmartRuleClientCmd(((APIObjectImpl)url).getPrimaryKeyBytes(),
                                                                          ((APIObjectImpl)aUserPropertyDefinition).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may modify the specified <code>ISmartRule</code> aSmartRule. This method will
     * return true if and only if the current user has permission to modify <i>a smart rule</i> <b>OR</b> <i>the 
     * specified smart rule aSmartRule</i> and at least one of these must be <b>true</b>.
     *
     * @param aSmartRule The smart rule of which to check the current user's permission to modify.
     *
     * @return True if the current user may modify the specified <code>ISmartRule</code> aSmartRule, false
     * otherwise.
     */
    public boolean checkModifySmartRule(ISmartRule aSmartRule)
    {
        // This is the same policy command used for explicit entitlements.
        return executePermissionCommand(new CheckModifyPolicyClientCmd(((APIObjectImpl)aSmartRule).getPrimaryKeyBytes()));
    }

    /**
     * Checks if the current user may delete the specified <code>ISmartRule</code> aSmartRule. This method will
     * return true if and only if the current user has permission to delete <i>a smart rule</i> <b>OR</b> <i>the
     * specified smart rule aSmartRule</i> and at least one of these must be <b>true</b>.
     *
     * @param aSmartRule The smart rule as whose permission to delete we are checking.
     *
     * @return True if the current user may delete the specified <code>ISmartRule</code> aSmartRule, false 
     * otherwise.
     */
    public boolean checkDeleteSmartRule(ISmartRule aSmartRule)
    {
        return executePermissionCommand(new CheckDeletePolicyClientCmd(((APIObjectImpl)aSmartRule).getPrimaryKeyBytes()));
    }
    
    /**
     * Checks if the current user may modify the specified user property aUserProp value for the specified 
     * user. Returns true if the current user may, otherwise false.
     * 
     * @param aUserProp The <code>IUserProperty</code> as whose value to modify permission we are checking 
     * for the specified user.
     */
    public boolean checkModifyUserProperty(IUserProperty aUserProp)
    {
        // The property object itself goes to the command, not a key, so nothing is cast here. What
        // is sent to the server is decided inside CheckModifyUserPropertyClientCmd.
        return executePermissionCommand(new CheckModifyUserPropertyClientCmd(aUserProp));
    }
    
    private Socket getSocket()
    {
        // The socket is fetched from the proxy on every call, so a socket the proxy replaces is
        // used by later checks. executePermissionCommand calls this three times per check.
        return this.apiServerProxy.getSocket();
    }
}
