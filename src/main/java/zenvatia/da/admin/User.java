/*
 * Models a user account in administrative groups. It combines permission checks against the
 * calling ClientUser with password handling: hashing, reuse and minimum-lifetime rules, expiration
 * state, and failed-login lockout. Static methods look up or create users through the UserFactory
 * held by AdminDA and attach the calling client, whose rights the later instance checks read.
 * Policy and role lookups act as ClientUser.SYSTEM_USER for a moment and restore the caller
 * afterwards. Failed logins collect in a pending increment, and save() runs
 * updatePasswordLockoutFields() to decide on lockout before the superclass persists the entity.
 */
package zenvatia.da.admin;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.factory.UserFactory;
import zenvatia.da.admin.util.EmailNotificationHandler;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.LoginFailureExceededException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.util.data.EmailNotificationEvent;

/**
 * Instance permission checks read the caller through getClientUser() or the clientUser field, so a
 * user must have its client set, as the static lookups do, before its setters or can* methods are
 * used.
 */
public abstract class User extends Entity {

    /** The password has expired as dictated by the password policy */
    public static final int NORMAL_EXPIRATION = 0;
    
    /** The password has been forced to expire for a new user */
    public static final int NEW_USER_EXPIRATION = 1;
    
    /** The password has been forced to expire for an existing user */
    public static final int NORMAL_FORCED_EXPIRATION = 2;
    
    /** The password has not expired */
    public static final int NOT_EXPIRED = 3;

    /**
     * Values of passwordExpirationState:
     *     FORCED              - the password expiration date has been
     *                           explicitly set for the user
     *     USE_PASSWORD_POLICY - the password expiration date follows
     *                           the password policy
     */
    public static final int FORCED = 0;      // expiration date explicitly set
    /**
     * FORCED shares the value 0 with NORMAL_EXPIRATION. Assigning NORMAL_EXPIRATION to
     * passwordExpirationState, as setPasswordExpirationDate does, therefore makes
     * isPasswordPolicyExpirationDateOverridden return true, and getPasswordExpirationDate then
     * returns the stored date.
     */
    public static final int USE_PASSWORD_POLICY = 1; // use password policy
    
    private static UserFactory getFactory()
    {
        // Resolved from the AdminDA singleton on every call rather than cached in a field.
        return (AdminDA.getInstance().getUserFactory());
    }

    public static User create(AdministrativeGroup adminGroup, 
                              String name, 
                              ClientUser clientUser)
        throws DataStoreException, DuplicateEntryException, 
               PermissionDeniedException
    {
        // The permission check runs before the factory call, so a denied caller never reaches the
        // data store. The new user keeps the caller as its client, so later setters and save() are
        // checked against the same rights.
        if (canCreate(clientUser, adminGroup)) {
            User user = getFactory().createUser(adminGroup, name);
            user.setClientUser(clientUser);
            return user;
        } else {
            throw new PermissionDeniedException
                ("Insufficient permission to create entity "+name);
        }
    }

    public static void createFedIdentityMapping(ClientUser clientUser, 
                                                String providerType, 
                                                String ctUser, 
                                                Map mappedIdentity)
                    throws DataStoreException, DuplicateEntryException, 
                           PermissionDeniedException, NoSuchEntryException	
    {
        // getByName raises NoSuchEntryException for an unknown or invisible user before any
        // permission check is made.
        User user = getByName(ctUser, clientUser);
        if (user.canModify()) {
            // The caller's map is modified in place: CT_NAME is added with ctUser before the map
            // is handed to the factory, keyed by the user's unique identifier.
            mappedIdentity.put("CT_NAME", ctUser);
            getFactory().createFedIdentityMapping(providerType, 
                                                  user.getUniqueIdentifier(), 
                                                  mappedIdentity);
        }
        else
            throw new PermissionDeniedException("Insufficent permission to create identity mapping");
    }

    public static void deleteFedUserIdentityMapping(ClientUser clientUser, 
                                                    String providerType, 
                                                    String ctUser, 
                                                    String mappedDomain)
                               throws DataStoreException, NoSuchEntryException,
                                      PermissionDeniedException
    {
        // Uses the same lookup-then-canModify pattern as createFedIdentityMapping. Only the
        // mapping for mappedDomain under providerType is passed for removal.
        User user = getByName(ctUser, clientUser);
        if (user.canModify())
            getFactory().deleteFedIdentityMapping(providerType, 
                                                  user.getUniqueIdentifier(), 
                                                  mappedDomain);
        else
            throw new PermissionDeniedException("Insufficent permission to delete identity mapping");	
    }

    public static void deleteFedUserIdentityMappings(ClientUser clientUser, 
                                                     String providerType, 
                                                     String ctUser)
                          throws DataStoreException, NoSuchEntryException,
                                 PermissionDeniedException
    {
        // Asks the factory to remove this user's mappings under providerType, after the same
        // visibility and canModify checks as the single-mapping delete.
        User user = getByName(ctUser, clientUser);
        if (user.canModify())
            getFactory().deleteFedUserIdentityMappings(providerType, 
                                                  user.getUniqueIdentifier());
        else
            throw new PermissionDeniedException("Insufficent permission to delete identity mappings");
    }

    public static void deleteFedSecurityProviderIdentityMappings(ClientUser clientUser, 
                                                                 String providerType, 
                                                                 String mappedDomain)
                                  throws DataStoreException, PermissionDeniedException
    {
        // No single user is involved, so only the caller's own rights count. Any one of the two
        // modify rights or super-user status is enough.
        if ((clientUser.getAdministrativeRole().getModifyUser()) ||
            (clientUser.getAdministrativeRole().getModifyAdministrativeUser()) ||
            (clientUser.getAdministrativeUser().isSuperUser()))
            getFactory().deleteFedSecurityProviderIdentityMappings(providerType, 
                                              mappedDomain);
        else
            throw new PermissionDeniedException("Insufficent permission to delete identity mappings");
    }

    public static User getByName(String name, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        User user = getFactory().getUserByName(name);
        user.setClientUser(clientUser);
        // A user the caller may not view raises the same NoSuchEntryException as a missing one, so
        // callers cannot tell the two cases apart.
        if (canView(user, clientUser))
            return user;
        else
            throw new NoSuchEntryException("No entry for "+name);
    }

    public static List getAllVisibleBy(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        // Unlike getByName, no canView check is applied here; the caller is simply passed to the
        // factory along with the request.
        return (getFactory().getUsers(clientUser));
    }

    public static User getByCertDN(String dn, ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        User user = getFactory().getUserByCertDN(dn);
        user.setClientUser(clientUser);
        // Applies the same visibility rule as getByName, with the lookup keyed by certificate DN.
        if (canView(user, clientUser))
            return user;
        else
            throw new NoSuchEntryException("No entry for "+dn);
    }

    public static List getForAdministrativeGroup (AdministrativeGroup adminGroup,
                                                  ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getUsersForAdministrativeGroup(adminGroup, clientUser);
    }

    public static List getForAdministrativeRole(AdministrativeRole adminRole,
                                                ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getUsersForAdministrativeRole(adminRole, clientUser);
    }

    public List getParentGroups() throws DataStoreException, 
                                         NoSuchEntryException
    {
        // Uses this instance's attached client, so the result depends on who loaded the user.
        return (getFactory().getGroupsForUser(this, getClientUser()));
    }
    
    protected boolean canSave() throws DataStoreException {
        // Either right is enough, so a client that may only reset passwords can still persist the
        // user after setPassword or setPasswordExpirationDate.
        return (canModify() || canModifyPassword());
    }

    protected boolean canViewInternal(Entity adminUser, ClientUser clientUser)
        throws DataStoreException
    {
        // Any one of five conditions grants view: system user, super user, super help desk, a
        // public target, or a caller for which isAncestorOf(adminUser) holds.
        return (clientUser.isSystemUser() 
                || clientUser.getAdministrativeUser().isSuperUser()
                || clientUser.getAdministrativeUser().isSuperHelpDesk()
                || adminUser.isPublic()
                || clientUser.isAncestorOf(adminUser));
    }
    
    public static boolean canCreate(ClientUser clientUser, 
                                    AdministrativeGroup adminGroup)
        throws DataStoreException
    {
        // System users and super users may create in any group. Other callers need isAncestorOf on
        // the target group plus either create right. For example, a caller with CreateUser but no
        // ancestry over the group gets false.
        return (clientUser.isSystemUser() ||
                clientUser.getAdministrativeUser().isSuperUser() ||
                (clientUser.isAncestorOf(adminGroup) &&
                 (clientUser.getAdministrativeRole().getCreateAdministrativeUser() ||
                  clientUser.getAdministrativeRole().getCreateUser())));
    }

    public boolean canModify()
        throws DataStoreException
    {	
        // Non-admin targets accept either modify right, while targets for which isAdminUser holds
        // accept only ModifyAdministrativeUser. While isNew, the matching create right also
        // counts, so a creator can fill in the user before its first save. A NoSuchEntryException
        // from the group or role lookups is swallowed and yields false.
        boolean bAdminUser = false;
        try	{
            bAdminUser = isAdminUser();
            if (bAdminUser == false) {
                return ((super.canModify()) ||
                        ((getClientUser().isAncestorOf(getAdministrativeGroup())) &&
                         ((getClientUser().getAdministrativeRole().getModifyUser()) ||
                          (getClientUser().getAdministrativeRole().getModifyAdministrativeUser()) ||
                          (isNew && getClientUser().getAdministrativeRole().getCreateUser()) ||
                          (isNew && getClientUser().getAdministrativeRole().getCreateAdministrativeUser()))));
            }
            else { 
                // Administrative users require the Modify Administrative User right
                return ((super.canModify()) ||			
                        ((getClientUser().isAncestorOf(getAdministrativeGroup())) &&
                         ((getClientUser().getAdministrativeRole().getModifyAdministrativeUser()) ||
                          (isNew && getClientUser().getAdministrativeRole().getCreateAdministrativeUser()))));
            }
        }
        catch (NoSuchEntryException nse) {
        }
        return false;
    }

    public boolean canDelete()
        throws DataStoreException
    {
        // Unlike canModify, super.canModify() is not consulted and isNew adds no right. System and
        // super users are allowed explicitly, and admin targets need DeleteAdministrativeUser.
        boolean bAdminUser = false;
        try	{
            bAdminUser = isAdminUser();
            if (bAdminUser == false) {
                return ((getClientUser().isSystemUser()) ||
                        (getClientUser().getAdministrativeUser().isSuperUser()) ||
                        ((getClientUser().isAncestorOf(getAdministrativeGroup())) &&
                         ((getClientUser().getAdministrativeRole().getDeleteUser()) ||
                          (getClientUser().getAdministrativeRole().getDeleteAdministrativeUser()))));
            }
            else { // Administrative users require the Delete Administrative User right
                return ((getClientUser().isSystemUser()) ||
                        (getClientUser().getAdministrativeUser().isSuperUser()) ||
                        ((getClientUser().isAncestorOf(getAdministrativeGroup())) &&
                         (getClientUser().getAdministrativeRole().getDeleteAdministrativeUser())));
            }
        }
        catch (NoSuchEntryException nse) {
        }
        return false;
    }

    abstract protected boolean isAdminUser()
        throws DataStoreException;
    
    abstract protected boolean isAdminUserAlsoSuperUser()
        throws DataStoreException;

    public boolean canModifyPassword()
        throws DataStoreException
    {
        boolean bAdminUser = false;
        try	{
            bAdminUser = isAdminUser();
            if (bAdminUser == false) {
                // For ordinary users, the ResetPassword and create rights count only when the
                // caller's group equals the target's group exactly, not merely when it is an
                // ancestor. canModify or super help desk status is enough on its own.
                return ((canModify()) ||
                        (getClientUser().getAdministrativeUser().isSuperHelpDesk()) ||
                        ((getClientUser().getAdministrativeGroup().equals(getAdministrativeGroup())) &&
                         ((getClientUser().getAdministrativeRole().getResetPassword()) ||
                          (isNew && getClientUser().getAdministrativeRole().getCreateUser()) ||
                          (isNew && getClientUser().getAdministrativeRole().getCreateAdministrativeUser()))));
            }
            else {
                if (getClientUser().isSystemUser()) {
                    return (true);
                }
                else {
                    boolean hasAdministrativeRoles = false;
                    boolean hasMorePrivs = false;
                    try {
                        List roles = null;
                        ClientUser originalClientUser = getClientUser();
                        try {
                            // Roles are read as SYSTEM_USER so the caller's own visibility cannot
                            // block the lookup. The finally block restores the caller even if the
                            // lookup throws.
                            setClientUser(ClientUser.SYSTEM_USER);
                            roles = getAdministrativeRoles();
                        }
                        finally {
                            setClientUser(originalClientUser);
                        }
                        // This is reached only when getAdministrativeRoles returned without
                        // NoSuchEntryException. So a super help desk caller may reset an admin
                        // user's password only when that role lookup failed.
                        hasAdministrativeRoles = true;
                        // The loop stops at the first target role that the caller's role outranks.
                        // For example, with target roles [A, B] where the caller outranks only B,
                        // hasMorePrivs becomes true on B.
                        for (Iterator it = roles.iterator() ; it.hasNext() ; ) {
                            AdministrativeRole adminRole = (AdministrativeRole) it.next();
                            hasMorePrivs = AdministrativeRole.hasMorePrivileges(
                                                  getClientUser().getAdministrativeRole(),
                                                  adminRole);
                            if (hasMorePrivs == true) {
                                break;
                            }
                        }
                    }
                    catch (NoSuchEntryException nse) {
                    }
                    try 
                    {
                        // For administrative users, a client in the same group
                        // may reset the password only if its role has more
                        // privileges than one of the user's roles and the
                        // user is not also a super user
                        return ((getClientUser().isSystemUser()) ||
                                (getClientUser().getAdministrativeUser().isSuperUser()) ||
                                ((getClientUser().getAdministrativeUser().isSuperHelpDesk()) &&
                                 (!hasAdministrativeRoles) &&
                                 (!isAdminUserAlsoSuperUser())) ||
                                ((getClientUser().getAdministrativeGroup().equals(getAdministrativeGroup())) &&
                                 ((getClientUser().getAdministrativeRole().getResetPassword()) ||
                                  (getClientUser().getAdministrativeRole().getModifyAdministrativeUser())) &&
                                 (hasMorePrivs) &&
                                 (!isAdminUserAlsoSuperUser())) ||
                                (isNew && getClientUser().getAdministrativeRole().getCreateAdministrativeUser()));
                    }
                    catch (NoSuchEntryException nse) {
                    }
                }
            }
        }
        catch (NoSuchEntryException nse) {
        }
        // Reached when any group, role or user lookup above raised NoSuchEntryException, which
        // denies the change.
        return false;
    }

    public boolean canUnlock()
        throws DataStoreException
    {
        // Reads the clientUser field directly. Super help desk may unlock without modify rights,
        // and so may a creator with CreateUser while the user isNew.
        return (canModify() ||
                clientUser.getAdministrativeUser().isSuperHelpDesk() ||
                (isNew && clientUser.getAdministrativeRole().getCreateUser()));
    }

    public abstract List getAdministrativeRoles()
        throws DataStoreException, NoSuchEntryException;

    public void validatePassword(String passwordToBeChecked) 
        throws NoSuchEntryException, DataStoreException, 
               LoginFailureExceededException 
    {
        PasswordPolicy policy = getPasswordPolicy();
	
	// Allow clients to configure whether Empty Password should be compared
	boolean allow_compare_unset_password = AdminDA.getAdminConfigurationData().isAPIcheckPasswordCompareEmptyPassword();
	
	// A mismatch takes the failure path below. A match falls through to clearing earlier failures.
	if (!HashLibrary.comparePassword(passwordToBeChecked, getHashedPassword(), 
					 allow_compare_unset_password)) {
	    
            // A failure counts only when lockout is enabled with a positive maxFailure and a
            // positive reset interval, and only for a non-empty attempt, so null or blank attempts
            // never move the account toward lockout.
            if (policy.getPasswordLockout() && policy.getMaxFailure() > 0 
			&& policy.getFailureResetInterval() > 0 
			&& (passwordToBeChecked != null) 
			&& !"".equals(passwordToBeChecked) ) {
                // Adds to the pending increment rather than failedCount;
                // updatePasswordLockoutFields compares increment+failedCount with maxFailure.
                incrementFailedCount(1);

                // Persist the failed count as the system user; save() calls
                // updatePasswordLockoutFields(), which decides on the lockout
                ClientUser oldUser = clientUser;
                try {
                    setClientUser(ClientUser.SYSTEM_USER);
                    // Save errors are ignored so the caller still receives the login failure
                    // below.
                    save();
                } catch (Exception e) {
                    //We are just trying to save the failedcount
                } finally {
                    setClientUser(oldUser);
                }

                // Checked after the save, so a lockout decided during that save is reported as
                // LoginFailureExceededException instead of a plain mismatch.
                if (isAdminLockedout()) {
                    throw new LoginFailureExceededException ("Please contact your administrator");
                }
            }

            // The same exception as for a missing user, so a wrong password cannot be told apart
            // from an unknown account.
            throw new NoSuchEntryException("User with given password does not exist.");
        }
	
        // A successful login clears earlier failures only while the account is not locked; a
        // locked account keeps its failedCount.
        if (policy.getPasswordLockout() && 
	    failedCount > 0 && 
	    !isAdminLockedout()) {
	    
            resetCount = true;
            failedCount = 0;
	    
            // Discards any pending increment so it is not counted again on the save below.
            getResetFailedCountIncrement();

            // Persist the reset failed count as the system user
            ClientUser oldUser = clientUser;
            try {
                setClientUser(ClientUser.SYSTEM_USER);
                save();
            } catch (Exception e) {
                //We are just trying to save the failedcount
            } finally {
                setClientUser(oldUser);
            }
        }
    }

    abstract public String getPasswordHashAlgorithm();
    abstract public List getPasswordHistory() throws DataStoreException;

    /**
     * hashedPassword holds the stored hash. clearPassword holds the plain value last passed to
     * setPassword.
     */
    protected RequiredProperty hashedPassword = new RequiredProperty("hashedPassword");
    protected RequiredProperty clearPassword = new RequiredProperty("clearPassword");

    public boolean isPasswordOld(String aPassword) throws DataStoreException 
    {
        // When the policy cannot be read, 24 history entries are checked. Otherwise at most
        // historySize entries from the front of getPasswordHistory() are compared, and a size of 0
        // checks nothing and returns false.
        int historySize = 24;
        try {
            PasswordPolicy passwordPolicy = getPasswordPolicy();
            historySize = passwordPolicy.getHistorySize();
        } catch (DataStoreException e) {
            //Fall back to the default history size
        }

        Iterator passIter = getPasswordHistory().iterator();
        for (int i=0; i<historySize && passIter.hasNext(); i++) {
            if (HashLibrary.comparePassword(aPassword, (String) passIter.next()))
                return true;
        }
        return false;
    }

    protected int failedCount = 0;
    /**
     * unlockDate marks the end of a timed lockout; a date in the past means no timed lockout is in
     * force.
     */
    protected Date unlockDate = null;

    public Date getLockoutExpirationDate() {
        return unlockDate;
    }

    public void setLockoutExpirationDate(Date date) {
        unlockDate = date;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setPassword(String aPassword) 
        throws DataStoreException, PermissionDeniedException, IllegalPasswordException 
    {
        try {
            if (canModifyPassword() == true) {
                PasswordPolicy policy = getPasswordPolicy();
                // A null password skips policy validation and is stored as null in both password
                // properties.
                if (aPassword != null) 
                    policy.validatePassword(aPassword);

                // Reuse and minimum-lifetime rules apply only to existing users; a new user may
                // set any password the policy accepts.
                if (isNew == false) {
                    // Rejects the current password as well as any entry in the checked history.
                    if (policy.getHistorySize() > 0) {
                        if (HashLibrary.comparePassword(aPassword, 
                                                        getHashedPassword()) || 
                            isPasswordOld(aPassword))
                            throw new IllegalPasswordException(
                                "Reused Password Error");
                    }

                    Date now = new Date();
                    // The minimum lifetime applies only while the status is NOT_EXPIRED. For
                    // example, with a password created at 10:00 and a one-hour minimum, a change
                    // at 10:30 fails and names 11:00, but an expired or forced-expired password
                    // can be changed at once.
                    if ((passwordExpirationStatus == NOT_EXPIRED) &&
                         (passwordCreationDate.getTime() + 
                          policy.getMinimumLifetime() > now.getTime())) {
                      throw (new IllegalPasswordException(
                        "Password cannot be changed until " + new Date(passwordCreationDate.getTime() + policy.getMinimumLifetime()) + ", time now is " + now));
                    }
                }
                String hashString = 
                      (aPassword == null) ? aPassword : 
                                    HashLibrary.hashPassword(aPassword, 
                                    getPasswordHashAlgorithm());

                hashedPassword.setValue(hashString);
                clearPassword.setValue(aPassword);
                // A fresh creation date restarts the policy expiration, which is creation date
                // plus lifetime. A state equal to NORMAL_EXPIRATION, which is the same value as
                // FORCED, reverts to following the policy.
                passwordCreationDate = new Date();
                if (passwordExpirationState == NORMAL_EXPIRATION)
                    passwordExpirationState = USE_PASSWORD_POLICY;
                passwordExpirationStatus = NOT_EXPIRED;

                // A new password also clears failures and ends any timed lockout by moving
                // unlockDate to now; adminLockedout is left unchanged.
                resetCount = true;
                failedCount = 0;
                unlockDate = new Date();
            }
            else 
            {
                throw new PermissionDeniedException
                        ("Insufficient permission for modify entity "+getName());
            }
        } catch (NoSuchAlgorithmException nsa) {
            throw new DataStoreException(nsa.getMessage());
        }
    }

    protected RequiredProperty certDN = new RequiredProperty("certDN");

    public String getCertDN()
        throws DataStoreException
    {
        return (certDN.getStringValue());
    }

    public void setCertDN(String dn)
        throws DataStoreException, PermissionDeniedException
    {
        // Without modify rights, supplying the current DN (compared ignoring case, or null when
        // unset) is a silent no-op, and any other value is refused. Unlike the name setters, the
        // value is not rewritten in that case.
        if (canModify() == true) {
            certDN.setValue(dn);
        } else if (((dn == null) && (certDN.getStringValue() != null)) || ((dn != null) && (!dn.equalsIgnoreCase(certDN.getStringValue()))))
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    }

    protected RequiredProperty firstName = new RequiredProperty("firstName");

    public String getFirstName()
        throws DataStoreException
    {
        return (firstName.getStringValue());
    }

    public void setFirstName(String aFirstName)
        throws DataStoreException, PermissionDeniedException
    {
        // Callers without modify rights may only pass a value that the property's equals reports
        // as unchanged. The value is then written anyway.
        if ((canModify() != true) && (firstName.equals(aFirstName) == false)) 
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
                
        firstName.setValue(aFirstName);
    }

    protected RequiredProperty lastName = new RequiredProperty("lastName");

    public String getLastName()
        throws DataStoreException
    {
        return (lastName.getStringValue());
    }
    
    public String getState() {
        // Builds a one-line bracketed summary, for example [userid:[u1] firstname:[] ...
        // ispublic:[false]]. Any attribute whose getter throws DataStoreException appears as '*',
        // so one failing lookup does not stop the rest.
        StringBuffer buf = new StringBuffer(512);
        
        String fname = "";
        String userid = "";
        String lname = "";
        String email = "";
        String certdn = "";
        String properties = "";
        String asdate = "";
        String aedate = "";
        String islockedout = "";
        String isactive = "";
        String pwdexpdate = "";
        String admingroup = "";
        String ispublic = "";
        
        try {
            userid = getName();
        } catch (DataStoreException dse) {
            userid = "*";
        }
        
        try {
            fname = getFirstName();
        } catch (DataStoreException dse) {
            fname = "*";
        }
        
        try {
            lname = getLastName();
        } catch (DataStoreException dse) {
            lname = "*";
        }
        
        try {
            email = getEmailAddress();
        } catch (DataStoreException dse) {
            email = "*";
        }
        
        try {
            certdn = getCertDN();
        } catch (DataStoreException dse) {
            certdn = "*";
        }
        
        try {
            properties = getProperties().toString();
        } catch (DataStoreException dse) {
            properties = "*";            
        }
        
        try {
            asdate = getStartDate().toLocaleString();
        } catch (DataStoreException dse) {
            asdate = "*";            
        }
        
        try {
            aedate = getEndDate().toLocaleString();
        } catch (DataStoreException dse) {
            aedate = "*";            
        }
        
        try {
            islockedout = (isAdminLockedout() ? "true" : "false");
        } catch (DataStoreException dse) {
            islockedout = "*";
        }
        
        try {
            isactive = (isAccountValid() ? "true" : "false");
        } catch (DataStoreException dse) {
            isactive = "*";
        }
        
        try {
            pwdexpdate = getPasswordExpirationDate().toLocaleString();
        } catch (DataStoreException dse) {
            pwdexpdate = "*";
        }            

        try {
            admingroup = getAdministrativeGroup().getQualifiedName();
        } catch (DataStoreException dse) {
            admingroup = "*";            
        } catch (NoSuchEntryException nse) {
            admingroup = "*";            
        }            
        
        try {
            ispublic = (isPublic() ? "true" : "false");
        } catch (DataStoreException dse) {
            ispublic = "*";
        }

        // Null names and addresses print as empty brackets. Dates use toLocaleString, and
        // properties is printed without brackets because it is the list's own toString.
        buf.append("[userid:[").append(userid).append("] ");
        buf.append("firstname:[").append(fname == null ? "" : fname).append("] ");        
        buf.append("lastname:[").append(lname == null ? "" : lname).append("] ");        
        buf.append("email:[").append(email == null ? "" : email).append("] ");        
        buf.append("certdn:[").append(certdn == null ? "" : certdn).append("] ");        
        buf.append("properties:").append(properties).append(" ");        
        buf.append("account_start_date:[").append(asdate).append("] ");        
        buf.append("account_expiry_date:[").append(aedate).append("] ");        
        buf.append("islockedout:[").append(islockedout).append("] ");        
        buf.append("isactive:[").append(isactive).append("] ");        
        buf.append("passwordexpiry_date:[").append(pwdexpdate).append("] ");                    
        buf.append("admin_group:[").append(admingroup).append("] ");                    
        buf.append("ispublic:[").append(ispublic).append("]]");                            
        
        return buf.toString();
    }     
    
    public void setLastName(String aLastName)
        throws DataStoreException, PermissionDeniedException
    {
        // Follows the same rule as setFirstName: without modify rights only an unchanged value
        // passes, and it is still written.
        if ((canModify() != true) && (lastName.equals(aLastName) == false))
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    
        lastName.setValue(aLastName);
    }

    protected RequiredProperty emailAddress = new RequiredProperty("emailAddress");

    public String getEmailAddress()
        throws DataStoreException
    {
        return (emailAddress.getStringValue());
    }

    public void setEmailAddress(String aEmailAddress)
        throws DataStoreException, PermissionDeniedException
    {
        // Follows the same rule as setFirstName for the email address.
        if ((canModify() != true) && (emailAddress.equals(aEmailAddress) == false))
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    
        emailAddress.setValue(aEmailAddress);
    }

    protected boolean adminLockedout = false;
    protected boolean resetCount = false;

    public boolean isAdminLockedout()
        throws DataStoreException
    {
        PasswordPolicy policy = getPasswordPolicy();

        // The account is locked either by the explicit flag or, when the policy uses timed lockout
        // rather than admin unlock, while unlockDate lies in the future.
        return (adminLockedout || 
                (policy.getPasswordLockout() && 
                 !policy.getAdminUnlock() && 
                 unlockDate.after(new Date())));
    }

    public void setAdminLockedout(boolean isLocked)
        throws DataStoreException, PermissionDeniedException
    {
        // Permission is needed only when the flag would change, so setting the current value
        // always passes.
        if ((canUnlock() != true) && (isLocked != adminLockedout))
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    
        // Unlocking resets the failed count and moves unlockDate to now when a timed lockout is
        // still running or the admin flag was set, so both kinds of lock end together.
        if ((isLocked == false) &&
            (unlockDate.after(new Date()) || (isLocked != adminLockedout))) 
        {
            // Reset the password failed count.
            resetCount = true;
            failedCount = 0;
            unlockDate = new Date();
        }
        adminLockedout = isLocked;
    }

    public boolean isPasswordExpired()
        throws DataStoreException
    {
        // Uses the effective date from getPasswordExpirationDate, so a forced date overrides the
        // policy date.
        return (getPasswordExpirationDate().before(new Date()));
    }
    
    /** 
     *  passwordExpirationStatus may be NORMAL_EXPIRATION, NEW_USER_EXPIRATION,
     *  NORMAL_FORCED_EXPIRATION or NOT_EXPIRED
     **/
    protected int passwordExpirationStatus = NOT_EXPIRED;

    /**
     * This getter has a side effect: the first call after the date passes turns a NOT_EXPIRED
     * status into NORMAL_EXPIRATION in memory. Other statuses are returned as stored.
     */
    public int getPasswordExpirationStatus()
        throws DataStoreException
    {
        /* check to see if the expiration date has expired */
        if ((passwordExpirationStatus == NOT_EXPIRED) &&
            (getPasswordExpirationDate().before(new Date())))
            passwordExpirationStatus = NORMAL_EXPIRATION;

        return (passwordExpirationStatus);
    }

    protected int passwordExpirationState = USE_PASSWORD_POLICY;
    protected Date passwordCreationDate = null;

    public Date getPasswordCreationDate() {
        return (passwordCreationDate);
    }

    /**
     * Consulted only while passwordExpirationState is FORCED; otherwise the date is derived from
     * passwordCreationDate.
     */
    protected Date passwordExpirationDate = null;

    protected Date startDate;
    protected Date endDate;

    public void setPasswordExpirationDate(Date passwordExpirationDate) 
        throws DataStoreException, PermissionDeniedException 
    {
        // Requires canSave, so password-reset rights suffice. A changed date is stored with state
        // NORMAL_EXPIRATION, which equals FORCED, so it overrides the policy from then on. A past
        // date then yields NORMAL_FORCED_EXPIRATION. An unchanged date under USE_PASSWORD_POLICY
        // that has passed yields NORMAL_EXPIRATION.
        if (canSave() == true) {
            if (getPasswordExpirationDate().equals(passwordExpirationDate) == 
                false) {
                this.passwordExpirationDate = passwordExpirationDate;
                passwordExpirationState = NORMAL_EXPIRATION;
            } 

            if (getPasswordExpirationDate().before(new Date())) {
                if (passwordExpirationState == FORCED)
                    passwordExpirationStatus = NORMAL_FORCED_EXPIRATION;
                else
                    passwordExpirationStatus = NORMAL_EXPIRATION;
            } else {
                passwordExpirationStatus = NOT_EXPIRED;
            }
        }
        else {
            throw new PermissionDeniedException(
                "Insufficient permission for modify entity "+getName());
        }
    }

    public Date getPasswordExpirationDate() 
        throws DataStoreException 
    {
        if (isPasswordPolicyExpirationDateOverridden()) 
            return (passwordExpirationDate);
        else
            return (getPasswordPolicyExpirationDate());
    }

    protected Date getPasswordPolicyExpirationDate() 
        throws DataStoreException 
    {
        PasswordPolicy passwordPolicy = getPasswordPolicy();
        // For example, a lifetime of 86,400,000 ms on a password created at midnight gives expiry
        // at the next midnight. passwordCreationDate must be set before this is called.
        return(new Date(getPasswordCreationDate().getTime()+
                        passwordPolicy.getLifetime()));
    }

    public void revertPasswordExpirationDate() 
        throws DataStoreException, PermissionDeniedException
    {
        if (canModify() == true) {
            passwordExpirationState = USE_PASSWORD_POLICY;
                
            // This will set the password expiration date only in memory.
            // It is up to the caller to perform persistence of this value.
            passwordExpirationDate = getPasswordPolicyExpirationDate();

            // The status is recomputed against the current time, so a policy date that has already
            // passed shows as expired.
            if (passwordExpirationDate.before(new Date()))
                passwordExpirationStatus = NORMAL_EXPIRATION;
            else
                passwordExpirationStatus = NOT_EXPIRED;
        }
        else {
            throw new PermissionDeniedException(
                "Insufficient permission for modify entity "+getName());
        }
    }

    public void forcePasswordExpiration(boolean newUser) 
        throws DataStoreException, PermissionDeniedException
    {
        if (canModify() == true) {
            // The expiration is set to the current instant and marked FORCED so it overrides the
            // policy date; isPasswordExpired becomes true as soon as the clock moves past it.
            // newUser chooses NEW_USER_EXPIRATION, and otherwise NORMAL_EXPIRATION is used.
            passwordExpirationDate = new Date();
            passwordExpirationState = FORCED;
            if (newUser)
                passwordExpirationStatus = NEW_USER_EXPIRATION;
            else
                passwordExpirationStatus = NORMAL_EXPIRATION;
        }
        else {
            throw new PermissionDeniedException(
                "Insufficient permission for modify entity "+getName());
        }
    }

    public boolean isAccountValid()
        throws DataStoreException
    {
        // The account is valid only when all four conditions hold: the password has not expired,
        // the start date is not in the future, the end date is not past, and the account is not
        // locked. Start or end dates equal to the current time count as valid.
        return (!isPasswordExpired() && !getStartDate().after(new Date()) && 
                !getEndDate().before(new Date()) && 
                !isAdminLockedout());
    }

    public boolean isPasswordPolicyExpirationDateOverridden() 
        throws DataStoreException
    {
        // Only the FORCED state, whose value 0 is shared with NORMAL_EXPIRATION, overrides the
        // policy.
        if (passwordExpirationState == FORCED)
            return (true);

        return (false);
    }

    public static long getDefaultAccountLifetime() {
        return (AdminDA.getAdminConfigurationData().getDefaultAccountLifetime());
    }

    public Date getStartDate () throws DataStoreException {
        return (startDate);
    }

    public void setStartDate (Date aDate)
        throws DataStoreException, PermissionDeniedException
    {
        // Without modify rights only an unchanged date passes the check. The comparison calls
        // equals on the stored startDate.
        if ((canModify() != true) && (startDate.equals(aDate) != true)) 
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    
        startDate = aDate;
    }

    public Date getEndDate () throws DataStoreException {
        return (endDate);
    }

    public void setEndDate (Date aDate)
        throws DataStoreException, PermissionDeniedException
    {
        // Uses the same rule as setStartDate, applied to the end date.
        if ((canModify() != true) && (endDate.equals(aDate) != true)) 
            throw new PermissionDeniedException
                ("Insufficient permission for modify entity "+getName());
    
        endDate = aDate;
    }

    /**
     * Marks the start of the current failure-counting window. updatePasswordLockoutFields zeroes
     * failedCount once the policy's reset interval has passed since this time.
     */
    protected Date lastResetDate = new Date();

    public Date getLastResetDate() {
        return lastResetDate;
    }

    public void save() 
        throws DataStoreException, DuplicateEntryException, 
               PermissionDeniedException 
    {
		// name, lastName, passwordCreationDate, startDate and endDate must all be present;
		// otherwise IncompleteDataException is thrown before anything is persisted.
		if (!name.isSet() || 
            !lastName.isSet() || 
            passwordCreationDate == null || 
            startDate == null || 
            endDate == null) {
            
			throw new IncompleteDataException
                ("A required field was not specified for the User.");
		}
        
        // The empty-password rule is checked only when a password property changed or the user is
        // new, so changing other fields never triggers it for an existing user.
        if ((hashedPassword.hasChanged() || clearPassword.hasChanged() || isNew()) && 
             !hashedPassword.isSet() && !clearPassword.isSet() && !AdminDA.getAdminConfigurationData().allowEmptyPassword())
            throw new IncompleteDataException
                ("The password field cannot be empty");

 		// Lockout fields are updated before super.save() so the new counts and dates are persisted
 		// in the same save.
 		updatePasswordLockoutFields();
        super.save();
        // resetCount is cleared only after super.save() returns; if the save throws, the flag
        // stays true.
        resetCount = false;
    }

    private boolean updatePasswordLockoutFields() 
        throws DataStoreException 
    {
        PasswordPolicy policy = getPasswordPolicy();
        boolean lockout = false;
    
        // Window reset example: with a 15-minute interval and lastResetDate 20 minutes ago,
        // failedCount is zeroed and a new window starts now.
        if (policy.getPasswordLockout() && 
            (lastResetDate.getTime() + policy.getFailureResetInterval()) < 
             System.currentTimeMillis()) {
            resetCount = true;
            failedCount = 0;
            lastResetDate = new Date();
        }

        // A non-positive reset interval disables counting, so pending failures are dropped.
        if (policy.getFailureResetInterval() <= 0) 
            increment = 0;

        // Example: maxFailure 3, failedCount 2 and one pending failure give 2+1 >= 3, so the
        // account locks.
        if (policy.getPasswordLockout() && 
            ((increment+failedCount) >= policy.getMaxFailure()) && 
            policy.getMaxFailure() > 0 && 
            policy.getFailureResetInterval() > 0) {

            // With admin unlock the flag is set only once; passing the threshold again while
            // already locked reports no new lockout.
            if (policy.getAdminUnlock()) {
                if (adminLockedout == false) {
                    adminLockedout = true;
                    lockout = true;
                }
            } else {
                Date lockoutExpiration = new Date();
                lockoutExpiration.setTime(System.currentTimeMillis()+
                    policy.getLockoutDuration());
                // A timed lockout starts only if the previous one has ended, so extra failures
                // during a lockout do not extend it. The pending and stored counts then restart at
                // zero.
                if (getLockoutExpirationDate().before(new Date())) {
                    setLockoutExpirationDate(lockoutExpiration);
                    resetCount = true;
                    getResetFailedCountIncrement();
                    failedCount = 0;
                    lockout=true;
                }
            }

            //Send an email notification when the account has just been locked out
            if (lockout && EmailNotificationHandler.getInstance()!=null) {
                // The event carries the policy's notification addresses and this user's name.
                EmailNotificationEvent event = 
                    new EmailNotificationEvent(
                        policy.getNotificationEmails(),
                        getName());
                EmailNotificationHandler.getInstance().queueObject(event);
            }
        }
		// save() ignores this result.
		return (lockout);
    }

    public String getHashedPassword()
        throws DataStoreException
    {
        return (hashedPassword.getStringValue());
    }

    protected int increment = 0;
    protected Object lock = new Object();
    public void incrementFailedCount(int increment) {
        // Guarded by lock so that concurrent failed logins on one instance add up.
        // getResetFailedCountIncrement reads and clears the total under the same lock.
        synchronized (lock) {
            this.increment+=increment;
        }
    }

    protected int getResetFailedCountIncrement() {
        int temp = 0;
        synchronized (lock) {
            // The read and the clear happen together under the lock, so an increment added
            // concurrently is either returned here or kept for later, never lost between them.
            temp = increment;
            increment = 0;
        }
        return temp;
    }

    protected PasswordPolicy getPasswordPolicy() 
        throws DataStoreException
    {
        PasswordPolicy policy;
        ClientUser originalClientUser = getClientUser();
        try {
            // The policy comes from the user's administrative group and is read as SYSTEM_USER, so
            // the caller's visibility cannot block it. The finally block restores the caller.
            setClientUser(ClientUser.SYSTEM_USER);
            try {
                AdministrativeGroup adminGroup = getAdministrativeGroup();
                policy = adminGroup.getPasswordPolicy();
            }
            catch (NoSuchEntryException nse) {
                // A missing group is reported as DataStoreException, so callers of
                // getPasswordPolicy see only that exception type.
                throw new DataStoreException(nse.getMessage());
            }
        }
        finally {
            setClientUser(originalClientUser);
        }
        return (policy);
    }

    public String toString()
    {
        String string="User: ";
        // Falls back to the stored group UID when the group reference is null.
        if (administrativeGroup == null)
            string += " AdministrativeGroup=["+administrativeGroupUID+"]";
        else
            string += " AdministrativeGroup=["+administrativeGroup+"]";
        string += " Name=["+name.getStringValue()+"]";
        string += " FirstName=["+(firstName.isSet()?firstName.getStringValue():
                    "null")+"]";
        string += " LastName=["+(lastName.isSet()?lastName.getStringValue():
                    "null")+"]";
        string += " Email=["+(emailAddress.isSet()?emailAddress.getStringValue():
                    "null")+"]";
        string += " Password Hash=["+(hashedPassword.isSet()?
                                      hashedPassword.getStringValue():
                                      "unset")+"]";
        if (passwordCreationDate != null)
          string += " Password Creation Date=["+passwordCreationDate+"]";
        string += " Account Start Date=["+startDate+"]";
        string += " Account End Date=["+endDate+"]";
        if (passwordExpirationDate != null)
          string += " Password Expiration Date=["+passwordExpirationDate+"]";
        // State and status are used as indexes into keyword arrays, so they must stay within the
        // defined codes.
        string += " Password Expiration State=["+PASSWORD_EXPIRATION_STATE_KEYWORD[passwordExpirationState]+"]";
        string += " Password Expiration Status=["+PASSWORD_EXPIRATION_STATUS_KEYWORD[passwordExpirationStatus]+"]";
        if (certDN.isSet())
          string += " CertDN=["+certDN.getStringValue()+"]";
        string += " Public State=["+publicState+"]";

        {
            List properties = null;
            try {
                // If the property list cannot be read, the Properties section is left out
                // entirely.
                properties = getProperties();
                Iterator it = properties.iterator();
                string += " Properties=[";
                while (it.hasNext()) {
                    Property property = (Property) it.next();
                    PropertyDefinition propertyDefinition = property.getPropertyDefinition();
                    // A property whose value cannot be read contributes only a trailing space.
                    try {
                        string += propertyDefinition.getName() + "='" + 
                                  property.getValue() + "'";
                    }
                    catch (DataStoreException e) {}
                    string += " ";
                }
                string += "]";
            }
            catch (DataStoreException e) {}
        }
        
        return (string);
    }

    public String getType()
    {
        return ("user");
    }
	
	/**
	 * Strips spaces around each attribute name and value of a certificate DN. A null DN gives
	 * null, and malformed input is returned unchanged.
	 */
	public static String normalizeCertDN(String DN) {
		return removeSpacesFromDN(DN);
	}
	
	private static String removeSpacesFromDN(String DN) {

		StringBuffer newDN = new StringBuffer();
		int lastComma = 0;
		int endQuote = 0;
		int equal = 0;
		int value = 0;

		if (DN == null){
			return null;
		}

		try
		{
			lastComma = 0;
			// Trace for "CN = Jo Smith , O=Example": the first '=' gives name "CN", the value
			// starts at 'J' and runs to the comma, and it is trimmed to "Jo Smith". The next pass
			// gives "O" and "Example", so the result is "CN=Jo Smith,O=Example".
			while (lastComma != -1) {
				// first get the equal sign seperating name & value
				equal = DN.indexOf('=', lastComma);
				// A DN with no further '=' or one starting with '=' is returned as given, and any
				// partial output is discarded.
				if (equal == -1) {
					return DN;
				}

				if (equal == 0) {
					return DN;
				}

				//get the name of the name & value pair
				newDN.append(DN.substring(lastComma, equal).trim());
				newDN.append('=');

				value = equal;

				// now get the value of the name & value pair
				do {
					// Skips spaces after '='. If this runs past the end of the string, charAt
					// throws and the catch below returns the input unchanged.
					value++;
				} while (DN.charAt(value) == ' ');

				// A quoted value is scanned to its closing quote first, so commas inside the
				// quotes are not taken as separators.
				if (DN.charAt(value) == '"') {
					endQuote = DN.indexOf('"', value + 1);
					lastComma = DN.indexOf(',', endQuote);
				} else {
					lastComma = DN.indexOf(',', value);
				}

				// finish up value 
				if (lastComma != -1) {
					// Each value is trimmed and followed by a bare comma; lastComma then points
					// just past that comma for the next name.
					newDN.append(DN.substring(value, lastComma).trim());
					newDN.append(',');
					lastComma++;
				}
				else
					newDN.append(DN.substring(value).trim());
			}
		}
		catch (Exception ignore)
		{
			return DN;
		}

		return newDN.toString();
	}
	
}
