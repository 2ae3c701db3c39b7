/*
 * Models an administrative user whose permissions are judged against the ClientUser bound to it.
 * Static methods fetch or create instances through the AdministrativeUserFactory held by AdminDA.
 * They bind the requesting client with setClientUser, then apply canCreate or canView before
 * handing the object out. Instance methods read that bound client to decide permissions, so a
 * client must be set before they are called. Role membership is kept twice: administrativeRoleUIDs
 * holds the identifiers, while administrativeRoles and administrativeRoleNames are lists built
 * lazily from it. Adding or deleting a role updates the identifier set and the cached role list
 * together.
 */
package zenvatia.da.admin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import zenvatia.da.admin.factory.AdministrativeUserFactory;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.util.data.DataUpdateEvent;

public abstract class AdministrativeUser extends User {

   private static final String DUPLICATE_ROLE = "Duplicate administrative role for ";

   private static final String NO_SUCH_ROLE = "Missing administrative role for ";

   private static final String NO_ADMIN_ROLES = "No administrative roles defined for user";

   private static final String NAME_STRING = "Administrative User";

   public static String getNameString() {
      return NAME_STRING;
   }

   private static AdministrativeUserFactory getFactory() {
      return AdminDA.getInstance().getAdministrativeUserFactory();
   }

   /**
    * Permission is checked before anything is created, so a refused caller never reaches the
    * factory. On success the new user is bound to the caller, and a DataUpdateEvent keyed by its
    * unique identifier is fired before it is returned.
    */
   public static User create(AdministrativeGroup adminGroup, String name,
         ClientUser clientUser) throws DataStoreException,
         DuplicateEntryException, PermissionDeniedException {

      if (canCreate(clientUser, adminGroup)) {
         AdministrativeUser adminUser = getFactory()
               .createAdministrativeUser(adminGroup, name);
         adminUser.setClientUser(clientUser);
         DataUpdateEvent.getUpdateEvent(adminUser.getUniqueIdentifier())
               .fire();
         return adminUser;
      } else {
         throw new PermissionDeniedException(
               "Insufficient permission to create entity " + name);
      }
   }

   /**
    * The client is bound before canView runs, because the check reads it. An entry the caller may
    * not view raises NoSuchEntryException, the same as a missing one, so callers cannot tell the
    * two cases apart.
    */
   public static Entity getByUniqueIdentifier(UniqueIdentifier id,
         ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
      AdministrativeUser adminUser = getFactory()
            .getAdministrativeUserByUniqueIdentifier(id);
      adminUser.setClientUser(clientUser);
      if (canView(adminUser, clientUser)) {
         return adminUser;
      } else {
         throw new NoSuchEntryException("No entry for " + id);
      }

   }

   /**
    * Same sequence as getByUniqueIdentifier (load, bind the client, then check visibility), keyed
    * by name instead.
    */
   public static User getByName(String name, ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      AdministrativeUser adminUser = getFactory().getAdministrativeUserByName(
            name);
      adminUser.setClientUser(clientUser);
      if (canView(adminUser, clientUser)) {
         return adminUser;
      } else {
         throw new NoSuchEntryException("No entry for " + name);
      }
   }

   public static List getAllVisibleBy(ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      // This method does no filtering itself; the factory receives the client and decides which
      // users are visible.
      return getFactory().getAdministrativeUsers(clientUser);
   }

   public static List getForAdministrativeGroup(
         AdministrativeGroup adminGroup, ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      return getFactory().getAdministrativeUsersForAdministrativeGroup(
            adminGroup, clientUser);
   }

   public static List getForAdministrativeRole(AdministrativeRole adminRole,
         ClientUser clientUser) throws DataStoreException, NoSuchEntryException {
      return getFactory().getAdministrativeUsersForAdministrativeRole(
            adminRole, clientUser);
   }

   protected AdministrativeUser() {
      super();
   }

   /**
    * Returns whether the client can associate (add) the passed administrative
    * role to this adminstrative user.
    * 
    * @param adminRole
    *           zenvatia.da.admin.AdministrativeRole
    * @return boolean
    * @exception zenvatia.da.exception.DataStoreException
    */
   public boolean canAddAdminRole(AdministrativeRole adminRole)
         throws DataStoreException {
      boolean retVal = false;

      // The system user or a super user is granted this outright. Otherwise the client's own role
      // must have more privileges than the role being added, as
      // AdministrativeRole.hasMorePrivileges judges it.
      retVal = getClientUser().isSystemUser()
            || getClientUser().getAdministrativeUser().isSuperUser()
            || AdministrativeRole.hasMorePrivileges(getClientUser()
                  .getAdministrativeRole(), adminRole);

      return retVal;
   }

   protected boolean canViewInternal(Entity entity, ClientUser clientUser)
         throws DataStoreException {
      // Viewing is open to the system user, super users and super help desk users, to any public
      // entity, and to a client that isAncestorOf the entity.
      return clientUser.isSystemUser()
            || clientUser.getAdministrativeUser().isSuperUser()
            || clientUser.getAdministrativeUser().isSuperHelpDesk()
            || entity.isPublic() || clientUser.isAncestorOf(entity);
   }

   public boolean canModifyPassword() throws DataStoreException {
      // The system user needs no role comparison, so it returns before any roles are loaded.
      if (getClientUser().isSystemUser())
         return true;
      boolean hasAdministrativeRoles = false;
      boolean hasMorePrivs = false;
      try {
         ClientUser originalClientUser = getClientUser();
         List roles = null;
         try {
            // Roles are loaded with SYSTEM_USER bound, so the lookup is not limited by the
            // caller's visibility. The finally block restores the original client even when the
            // lookup throws, and the loaded list stays cached in administrativeRoles.
            setClientUser(ClientUser.SYSTEM_USER);
            roles = getAdministrativeRoles();
         } finally {
            setClientUser(originalClientUser);
         }
         // Reached only if loading did not throw. A user with no role identifiers makes
         // getAdministrativeRoles throw NoSuchEntryException, which leaves both flags false.
         hasAdministrativeRoles = true;
         // Stops at the first of this user's roles that the client's role outranks; one such role
         // is enough to set hasMorePrivs.
         for (Iterator it = roles.iterator(); it.hasNext();) {
            AdministrativeRole adminRole = (AdministrativeRole) it.next();
            hasMorePrivs = AdministrativeRole.hasMorePrivileges(getClientUser()
                  .getAdministrativeRole(), adminRole);
            if (hasMorePrivs)
               break;
         }
      } catch (NoSuchEntryException nse) {
      }
      try {
         // Because && binds tighter than ||, this is true in five cases. They are: the system
         // user; a super user; a super help desk client, when the target has no roles and is not a
         // super user; a client above the target's group whose role can reset passwords or modify
         // administrative users, when it outranks at least one target role and the target is not a
         // super user; or a new target, when the client's role may create administrative users.
         // Example: a help desk client editing a user with one role fails the third case because
         // hasAdministrativeRoles is true.
         return clientUser.isSystemUser()
               || clientUser.getAdministrativeUser().isSuperUser()
               || clientUser.getAdministrativeUser().isSuperHelpDesk()
               && !hasAdministrativeRoles && !isSuperUser()
               || clientUser.isAncestorOf(getAdministrativeGroup())
               && (clientUser.getAdministrativeRole().getResetPassword() || clientUser
                     .getAdministrativeRole().getModifyAdministrativeUser())
               && hasMorePrivs && !isSuperUser() || isNew
               && clientUser.getAdministrativeRole()
                     .getCreateAdministrativeUser();
      } catch (NoSuchEntryException nse) {
         // A missing group or role behind any of those calls means no permission rather than an
         // error.
         return false;
      }
   }

   public static boolean canCreate(ClientUser clientUser,
         AdministrativeGroup adminGroup) throws DataStoreException {
      // && binds tighter than ||. The group check and the create right must both hold unless the
      // client is the system user or a super user.
      return clientUser.isSystemUser()
            || clientUser.getAdministrativeUser().isSuperUser()
            || clientUser.isAncestorOf(adminGroup)
            && clientUser.getAdministrativeRole()
                  .getCreateAdministrativeUser();
   }

   /**
    * True means that this user is able to view or modify all entities in the
    * system.
    */
   protected boolean superUser = false;

   /**
    * @return true if this is a super user.
    */
   public boolean isSuperUser() throws DataStoreException {
      return superUser;
   }

   /**
    * Set the super user status of this user or security class
    * 
    * @param aBoolean
    *           boolean
    */
   public void setSuperUser(boolean aBoolean) throws DataStoreException,
         PermissionDeniedException {
      // Only a real change needs privilege. Setting the current value again is allowed for any
      // client, while flipping it needs the system user or a super user.
      if (!getClientUser().isSystemUser()
            && !getClientUser().getAdministrativeUser().isSuperUser()
            && aBoolean != superUser) {
         throw new PermissionDeniedException(
               "Insufficient permission for modify entity " + getName());
      }
      this.superUser = aBoolean;
   }

   /**
    * Super help desk status - can modify users PASSWORD only.
    */
   protected boolean superHelpDesk = false;

   /**
    * @return true if this is a super help desk user.
    */
   public boolean isSuperHelpDesk() throws DataStoreException {
      return superHelpDesk;
   }

   /**
    * Set the super help desk status of this user or security class
    * 
    * @param aBoolean
    *           boolean
    */
   public void setSuperHelpDesk(boolean aBoolean) throws DataStoreException,
         PermissionDeniedException {
      // Same rule as setSuperUser, applied to the help desk flag: re-setting the current value
      // passes for any client.
      if (!getClientUser().isSystemUser()
            && !getClientUser().getAdministrativeUser().isSuperUser()
            && aBoolean != superHelpDesk) {
         throw new PermissionDeniedException(
               "Insufficient permission for modify entity " + getName());
      }
      this.superHelpDesk = aBoolean;
   }

   /**
    * The unique identifiers of the administrative roles to which the
    * administrative user belongs.
    */
   protected Set administrativeRoleUIDs = new HashSet();

   /**
    * Filled lazily from administrativeRoleUIDs by getAdministrativeRoles; null means not yet
    * loaded.
    */
   protected List administrativeRoles = null;

   /**
    * Rebuilt from administrativeRoles on every getAdministrativeRoleNames call, reusing this same
    * list object.
    */
   protected List administrativeRoleNames = null;

   public List getAdministrativeRoles() throws DataStoreException,
         NoSuchEntryException {
      // Built once and cached. Later calls return the same list object, which
      // addToAdministrativeRole and deleteFromAdministrativeRole then edit in place.
      if (this.administrativeRoles == null) {
         // An empty identifier set is reported as NoSuchEntryException rather than returned as an
         // empty list.
         if (administrativeRoleUIDs.size() == 0)
            throw new NoSuchEntryException(NO_ADMIN_ROLES);
         this.administrativeRoles = new LinkedList();
         for (Iterator it = administrativeRoleUIDs.iterator(); it.hasNext();) {
            UniqueIdentifier uid = (UniqueIdentifier) it.next();
            // A role whose lookup raises NoSuchEntryException is skipped, so the list can hold
            // fewer entries than the identifier set.
            try {
               administrativeRoles.add(AdministrativeRole
                     .getByUniqueIdentifier(uid, this.getClientUser()));
            } catch (NoSuchEntryException nse) {
            }
         }
      }
      return this.administrativeRoles;
   }

   /**
    * Builds a one-line bracketed description of the user. Each field is read separately, so a
    * DataStoreException on one field only replaces that field with * (the roles field with [*]).
    */
   public String getState() {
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
      String roleslist = "";
      String sadminrights = "";
      String hdrights = "";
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
         islockedout = isAdminLockedout() ? "true" : "false";
      } catch (DataStoreException dse) {
         islockedout = "*";
      }
      // A user with no role identifiers raises NoSuchEntryException here and is shown as [*].
      try {
         roleslist = AdministrativeActivityEvent
               .toString(getAdministrativeRoleNames());
      } catch (DataStoreException dse) {
         roleslist = "[*]";
      } catch (NoSuchEntryException nse) {
         roleslist = "[*]";
      }

      try {
         sadminrights = isSuperUser() ? "true" : "false";
      } catch (DataStoreException dse) {
         sadminrights = "*";
      }
      try {
         hdrights = isSuperHelpDesk() ? "true" : "false";
      } catch (DataStoreException dse) {
         hdrights = "*";
      }
      try {
         isactive = isAccountValid() ? "true" : "false";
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
         ispublic = isPublic() ? "true" : "false";
      } catch (DataStoreException dse) {
         ispublic = "*";
      }

      // Output has the form [userid:[...] firstname:[...] ... ispublic:[...]]. Null first name,
      // last name, email and certificate values print as empty brackets.
      buf.append("[userid:[").append(userid).append("] ");
      buf.append("firstname:[").append(fname == null ? "" : fname).append(
            "] ");
      buf.append("lastname:[").append(lname == null ? "" : lname).append("] ");
      buf.append("email:[").append(email == null ? "" : email).append("] ");
      buf.append("certdn:[").append(certdn == null ? "" : certdn).append("] ");
      buf.append("properties:").append(properties).append(" ");
      buf.append("account_start_date:[").append(asdate).append("] ");
      buf.append("account_expiry_date:[").append(aedate).append("] ");
      buf.append("islockedout:[").append(islockedout).append("] ");
      buf.append("roles:").append(roleslist).append(" ");
      buf.append("superadmin_rights:[").append(sadminrights).append("] ");
      buf.append("helpdesk_rights:[").append(hdrights).append("] ");
      buf.append("isactive:[").append(isactive).append("] ");
      buf.append("passwordexpiry_date:[").append(pwdexpdate).append("] ");
      buf.append("admin_group:[").append(admingroup).append("] ");
      buf.append("ispublic:[").append(ispublic).append("]]");

      return buf.toString();
   }

   /**
    * Returns the same list object on every call, cleared and refilled from the role list, so a
    * caller holding an earlier result sees it change.
    */
   public List getAdministrativeRoleNames() throws DataStoreException,
         NoSuchEntryException {
      if (this.administrativeRoleNames == null) {
         this.administrativeRoleNames = new LinkedList();
      }

      // Loads the roles first if needed. This throws NoSuchEntryException for a user with no role
      // identifiers, before any names are built.
      if (administrativeRoles == null) {
         getAdministrativeRoles();
      }
      if (administrativeRoleNames.size() > 0) {
         administrativeRoleNames.clear();
      }
      if (administrativeRoles.size() > 0) {
         Iterator it = administrativeRoles.iterator();
         while (it.hasNext()) {
            administrativeRoleNames.add(((AdministrativeRole) it.next())
                  .getName());
         }
      }
      return this.administrativeRoleNames;
   }

   /**
    * Adds the given administrative role to the administrative user.
    */
   public void addToAdministrativeRole(AdministrativeRole role)
         throws DataStoreException, DuplicateEntryException,
         PermissionDeniedException {
      // Requires both general modify rights on this user and rights over the specific role being
      // added.
      if (canModify() && canAddAdminRole(role)) {
         try {
            if (getAdministrativeRoles().contains(role)) {
               throw new DuplicateEntryException(DUPLICATE_ROLE + getName());
            }
         } catch (NoSuchEntryException nse) {
            // A user with no roles yet gets an empty cached list. The next getAdministrativeRoles
            // call then returns that list instead of throwing again, so the add below can proceed.
            administrativeRoles = new LinkedList();
         }
         try {
            // The role goes into the cached list and its identifier into the identifier set
            // together, keeping the two in step.
            getAdministrativeRoles().add(role);
            administrativeRoleUIDs.add(role.getUniqueIdentifier());
         } catch (NoSuchEntryException nse) {
            // Exception can't happen here
         }
      } else {
         throw new PermissionDeniedException(
               "Insufficient permission for modify entity " + getName());
      }
   }

   /**
    * Removes the given administrative role from the administrative user.
    */
   public void deleteFromAdministrativeRole(AdministrativeRole role)
         throws DataStoreException, NoSuchEntryException,
         PermissionDeniedException {
      if (canModify()) {
         // For a user with no roles, getAdministrativeRoles throws NoSuchEntryException, which
         // propagates to the caller here.
         if (!getAdministrativeRoles().contains(role)) {
            throw new NoSuchEntryException(NO_SUCH_ROLE + getName());
         }
         // Removes the role from both the cached list and the identifier set so they stay in step.
         getAdministrativeRoles().remove(role);
         administrativeRoleUIDs.remove(role.getUniqueIdentifier());
      } else {
         throw new PermissionDeniedException(
               "Insufficient permission for modify entity " + getName());
      }
   }
}
