/*
 * Models an application: a resource group whose resources are its application URLs and application
 * functions. Permissions are judged against the ClientUser bound to the application. Static
 * methods create or fetch applications through the ApplicationFactory held by AdminDA, bind the
 * requesting client, and check canCreate or canView first. Instance setters consult canModify,
 * which also grants rights on a new object when its client could create it. The owning group is
 * loaded lazily from its stored identifier and cached, and getState renders the fields as a
 * bracketed string.
 */
package zenvatia.da.admin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.factory.ApplicationFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;

/** The application object */
public abstract class Application extends ResourceGroup {

   private static ApplicationFactory getFactory() {
      return AdminDA.getInstance().getApplicationFactory();
   }

   public static Application create(AdministrativeGroup adminGroup,
         String name, ClientUser clientUser) throws DataStoreException,
         DuplicateEntryException, PermissionDeniedException {
      // Permission is checked before the factory is called. The new application is bound to the
      // caller before it is returned.
      if (canCreate(clientUser, adminGroup)) {
         Application application = getFactory().createApplication(adminGroup,
               name);
         application.setClientUser(clientUser);
         return application;
      } else {
         throw new PermissionDeniedException(
               "Insufficient permission to create resource group " + name);
      }
   }

   public static Application getByName(String name, ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      Application application = getFactory().getApplicationByName(name);
      // The client is bound before canView runs. An application the caller may not view raises
      // NoSuchEntryException, just like a missing one.
      application.setClientUser(clientUser);
      if (canView(clientUser, application)) {
         return application;
      } else {
         throw new NoSuchEntryException("No resource group entry for " + name);
      }
   }

   public static List getAllVisibleBy(ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      return getFactory().getApplications(clientUser);
   }

   public static List getForAdministrativeGroup(
         AdministrativeGroup adminGroup, ClientUser clientUser)
         throws DataStoreException, NoSuchEntryException {
      return getFactory().getApplicationsForAdministrativeGroup(adminGroup,
            clientUser);
   }

   /** Checks to see if the user has permission to create */
   public static boolean canCreate(ClientUser client,
         AdministrativeGroup adminGroup) throws DataStoreException {

      // && binds tighter than ||. The system user or a super user may always create; any other
      // client must be above the group and hold the create-application right.
      return client.isSystemUser()
            || client.getAdministrativeUser().isSuperUser()
            || client.isAncestorOf(adminGroup)
            && client.getAdministrativeRole().getCreateApplication();

   }

   /** A user may modify an application if they are in the legal chain and have modify rights
    * or if they have super user rights.
    */
   public boolean canModify() throws DataStoreException {
      try {
         // Besides the modify right, a new object passes when its client could create it in its
         // group. A missing group or role yields false instead of an exception.
         return clientUser.isSystemUser()
               || clientUser.getAdministrativeUser().isSuperUser()
               || getClientUser().isAncestorOf(getAdministrativeGroup())
               && getClientUser().getAdministrativeRole().getModifyApplication()
               || isNew
               && canCreate(getClientUser(), getAdministrativeGroup());
      } catch (NoSuchEntryException nse) {
         return false;
      }
   }

   public boolean canDelete() throws DataStoreException {
      try {
         // Same shape as canModify, but checks the delete right and makes no allowance for new
         // objects.
         return clientUser.isSystemUser()
               || clientUser.getAdministrativeUser().isSuperUser()
               || getClientUser().isAncestorOf(getAdministrativeGroup())
               && getClientUser().getAdministrativeRole().getDeleteApplication();
      } catch (NoSuchEntryException nse) {
         return false;
      }
   }

   /**
    * Returns a list of the application resources for the application.
    */
   public List getResources() throws DataStoreException, NoSuchEntryException {
      // URLs come first, then functions. Either kind may be absent; the method throws only when
      // both are.
      List resourceList = new LinkedList();
      List appURLs = null;
      try {
         appURLs = getApplicationURLs();
         for (Iterator it = appURLs.iterator(); it.hasNext();) {
            resourceList.add(it.next());
         }
      } catch (NoSuchEntryException nse) {

      } finally {
         // Runs in finally, so it is also reached with null when the URL lookup threw.
         DisposeUtils.disposeObject(appURLs);
      }
      List appFuncs = null;
      try {
         appFuncs = getApplicationFunctions();
         for (Iterator it = appFuncs.iterator(); it.hasNext();) {
            resourceList.add(it.next());
         }
      } catch (NoSuchEntryException nse) {

      } finally {
         // Like the URL list, the function list is handed over even when its lookup threw and the
         // variable is still null.
         DisposeUtils.disposeObject(appFuncs);
      }
      // An empty result after both kinds are merged is reported as NoSuchEntryException.
      if (resourceList.size() < 1) {
         throw new NoSuchEntryException(
               "No resources defined for resource group");
      }
      return resourceList;
   }

   public List getApplicationFunctions() throws DataStoreException,
         NoSuchEntryException {
      return ApplicationFunction.getForResourceGroup(this, getClientUser());
   }

   public List getApplicationURLs() throws DataStoreException,
         NoSuchEntryException {
      return ApplicationURL.getForResourceGroup(this, getClientUser());
   }

   /**
    * Each part is read separately, so a failed group lookup or property definition read shows as *
    * in its own slot. Output has the form [admin_group:[...] application:[...] properties:[...]
    * isPolicyAllowBeforeDeny:[...] visibility:[...]].
    */
   public String getState() {
      StringBuffer buf = new StringBuffer(256);
      String groupName = null;
      try {
         groupName = getAdministrativeGroup().getQualifiedName();
      } catch (DataStoreException dse) {
         groupName = "*";
      } catch (NoSuchEntryException nse) {
         groupName = "*";
      }
      String appName = "";
      // A null or unset name prints as an empty value.
      if (name != null) {
         appName = name.isSet() ? name.getStringValue() : "";
      }
      String isPolicyAllowBeforeDeny = policyAllowBeforeDeny ? "true" : "false";
      StringBuffer pdbuf = new StringBuffer(256);
      String pdString = null;
      try {
         // With no definitions the slot is empty, giving properties:[].
         if (propertyDefinitions != null) {
            Iterator it = propertyDefinitions.listIterator();
            PropertyDefinition pd = null;
            while (it.hasNext()) {
               pd = (PropertyDefinition) it.next();
               pdbuf.append("[name:[").append(pd.getName()).append("] ");
               pdbuf.append("data type:[").append(pd.getDefinitionType())
                     .append("]] ");
            }
         }
         pdString = pdbuf.toString();
      } catch (DataStoreException dse) {
         pdString = "*";
      }
      String isPublic = publicState ? "true" : "false";
      buf.append("[admin_group:[").append(groupName).append("] ");
      buf.append("application:[").append(appName).append("] ");
      buf.append("properties:[").append(pdString).append("] ");
      buf.append("isPolicyAllowBeforeDeny:[").append(isPolicyAllowBeforeDeny)
            .append("] ");
      buf.append("visibility:[").append(isPublic).append("]]");
      return buf.toString();
   }

   /**List of property definitions for this application.*/
   protected List propertyDefinitions = null;

   /**
    * Set true whenever setPropertyDefinitions stores a list.
    */
   protected boolean propDefListDirty = false;

   public List getPropertyDefinitions() throws DataStoreException {
      return propertyDefinitions;
   }

   /**Sets the property definitions for this object. These are the properties
    * required by the application for this object.*/
   public void setPropertyDefinitions(List propDefs)
         throws DataStoreException, PermissionDeniedException {
      if (canModify()) {
         // Keeps the list passed in and marks the property definitions dirty.
         propertyDefinitions = propDefs;
         propDefListDirty = true;
      } else {
         throw new PermissionDeniedException(
               "Insufficient permission for modify resource group " + getName());
      }
   }

   /**
    * True means that this resource is able to be viewed by all security entities
    * and users in the system. It may not be modified without access rights.
    */
   public boolean isPublic() throws DataStoreException {
      return publicState;
   }

   /**
    * Set the public state of this resource group
    */
   public void setPublic(boolean aBoolean) throws DataStoreException,
         PermissionDeniedException {
      // Only a change needs modify rights; re-setting the current value is allowed for any client.
      if (!canModify() && aBoolean != publicState) {
         throw new PermissionDeniedException(
               "Insufficient permission for modify resource group ");
      }
      this.publicState = aBoolean;
   }

   public void setAdministrativeGroup(AdministrativeGroup administrativeGroup)
         throws DataStoreException, PermissionDeniedException {
      try {
         // The system user and super users may move an object to any group. Others may only pass
         // the group it already has. A current group that cannot be looked up ends in
         // PermissionDeniedException.
         if (getClientUser().isSystemUser()
               || getClientUser().getAdministrativeUser().isSuperUser()
               || administrativeGroup.equals(getAdministrativeGroup())) {
            // Both the cached group and its stored identifier are updated, so a later lazy load
            // finds the same group.
            this.administrativeGroup = administrativeGroup;
            administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
            return;
         }
      } catch (NoSuchEntryException nse) {

      }
      throw new PermissionDeniedException(
            "You must be superuser to modify the ownership of an object");
   }

   /**
    * Returns the administrative group to which this entity belongs.
    */
   public AdministrativeGroup getAdministrativeGroup()
         throws DataStoreException, NoSuchEntryException {
      // Looked up as SYSTEM_USER so the load is not restricted by the caller's visibility, then
      // bound to this object's client and cached.
      if (administrativeGroup == null) {
         administrativeGroup = AdministrativeGroup.getByUniqueIdentifier(
               administrativeGroupUID, ClientUser.SYSTEM_USER);
         administrativeGroup.setClientUser(getClientUser());
      }
      return administrativeGroup;
   }

   public UniqueIdentifier getAdministrativeGroupUniqueIdentifier()
         throws DataStoreException {
      return administrativeGroupUID;
   }

   protected RequiredProperty version = new RequiredProperty("version");

   public String getVersion() throws DataStoreException {
      return version.getStringValue();
   }

   public void setVersion(String aVersion) throws DataStoreException,
         PermissionDeniedException {
      // As with setPublic, the check applies only when the version property does not equal the new
      // value.
      if (!canModify() && !version.equals(aVersion)) {
         throw new PermissionDeniedException(
               "Insufficient permission for modify resource group "
                     + getName());
      }
      this.version.setValue(aVersion);
   }

   public String getResourceType() throws DataStoreException {
      // Constant type label, the same for every application.
      return "application";
   }

   public String getResourceName() throws DataStoreException {
      return getName();
   }
}
