/*
 * Command-line tool that loads configuration and builds the administrative-group data access
 * factory by reflection from a configured class name. It then searches every administrative group
 * and fills in the qualified-name attribute wherever it is absent or has no values, using the
 * group's own name. Control runs main, initializeConfiguration, initializeDAL and
 * populateQualifiedNames in that order. Any failure is printed by main, and progress and per-group
 * outcomes go to standard output.
 */
package zenvatia.da.ldap.tools;

import java.lang.reflect.Constructor;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdminConfigurationData;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPEntityConfigurationData;
import zenvatia.da.ldap.util.LDAPSearchResults;
import zenvatia.util.conf.Configurator;
import zenvatia.util.exception.InitializationException;

public class PopulateQualifiedNames {

  public PopulateQualifiedNames() {
  }

  /**
   * Command line utility that retrieves all of the administrative groups from
   * the directory. If they're lacking a qualified name the name will be set to
   * be the administrative group's name.
   *
   * @param argv the command line arguments
   */
  public static void main(String argv[]) {
    try {
      Configurator configurator = initializeConfiguration();
      // The property names the factory class; when it is unset, the admin LDAPFactory class is
      // used.
      String storeClassName = configurator.getStringProperty(
                                  "cleartrust.data.source",
                                  "zenvatia.da.ldap.admin.factory.LDAPFactory");
      LDAPFactory factory = initializeDAL(storeClassName, configurator);
      populateQualifiedNames(factory);
    }
    catch (Exception exception) {
      // Errors are only printed, so main still returns normally.
      exception.printStackTrace();
    }
  }

  /**
   * Initialize the configuration.
   *
   * @return zenvatia.util.conf.Configurator
   * @exception zenvatia.util.exception.InitializationException
   */
  private static Configurator initializeConfiguration() throws InitializationException {
    try {
      Configurator configurator = new Configurator();
      configurator.initialize("eserver.conf",
                              "cleartrust.data.source.configuration");
      configurator.loadEncryptedProperties();

      return configurator;
    }
    catch (Exception exception) {
      // Every failure, including a runtime one, is rewrapped carrying only the cause's message
      // text.
      throw new InitializationException("Couldn't initialize " +
                                        "configuration: " +
                                        exception.getMessage());
    }
  }

  /**
   * Initialize and return an instance of the LDAP DAL.
   *
   * @param storeClassName the store implementation class to load
   * @param configurator the configuration object
   * @return LDAPFactory
   * @exception zenvatia.util.exception.InitializationException
   */
  @SuppressWarnings("nls")
private static LDAPFactory initializeDAL(String storeClassName, Configurator configurator)
      throws InitializationException {
    System.out.println("\n");

    try {
      AdminConfigurationData adminConfigurationData =
          new AdminConfigurationData(configurator);

      // The factory class comes from configuration and must have a public constructor taking
      // exactly one Configurator, as AdminDA builds it.
      Class adminDAFactory = Class.forName(storeClassName);
      Class args[] = { Configurator.class };
      Constructor adminDAFactoryConstructor = adminDAFactory.getConstructor(args);
      Object pars[] = { configurator };

      // A class that lacks that constructor or is not an LDAPFactory fails here or at the cast,
      // and is reported as an InitializationException.
      return (LDAPFactory) adminDAFactoryConstructor.newInstance(pars);
    }
    catch (Exception exception) {
      throw new InitializationException("Couldn't initialize " +
                                        "LDAP DAL: " + exception.getMessage());
    }
  }

  /**
   * Retrieve all of the administrative groups and update
   * their qualified name if necessary.
   *
   * @param dataAccessLayer the initialized DAL
   * @exception DataStoreException
   */
  @SuppressWarnings("nls")
private static void populateQualifiedNames(LDAPFactory dataAccessLayer)
      throws DataStoreException {
    LDAPConnection adminGroupConnection = null;
    LDAPConnection modifyConnection = null;

    try {
      LDAPEntityConfigurationData adminGroupConfigData =
          dataAccessLayer.getAdministrativeGroupConfigData();
      String filter = adminGroupConfigData.getFilter();
      String attributes[] = new String[2];
      // The name attribute is mapped through configuration, while the qualified-name attribute is
      // requested by its fixed directory name. Only these two attributes are fetched.
      attributes[0] = adminGroupConfigData.mapRequiredAttribute("name");
      attributes[1] = "ctscAdministrativeGroupQualifiedName";
      adminGroupConnection =
          dataAccessLayer.getAdministrativeGroupConnection();

      LDAPSearchResults adminGroups = adminGroupConnection.search(filter,
          attributes, false);

      System.out.println("\nProcessing administrative groups:");
      // Modifications go through a second connection, separate from the one whose search results
      // are still being iterated.
      modifyConnection = dataAccessLayer.getAdministrativeGroupConnection();

      while (adminGroups.hasNext()) {
        LDAPEntry adminGroup = adminGroups.next();
        LDAPAttribute qualifiedNameAttribute = adminGroup.
            getAttribute("ctscAdministrativeGroupQualifiedName");
        LDAPAttribute nameAttribute = adminGroup.getAttribute(attributes[0]);
        // Only the first value of the group's name is used.
        String adminGroupName = nameAttribute.getStringValueArray()[0];

        // A missing attribute and one present without values are both treated as unset.
        if (qualifiedNameAttribute == null || qualifiedNameAttribute.size() == 0) {
          System.out.println("\tSetting " + adminGroupName);

          // When the attribute exists but is empty, the entry's own attribute object is reused and
          // receives the value.
          if (qualifiedNameAttribute == null) {
            qualifiedNameAttribute = new LDAPAttribute(
              "ctscAdministrativeGroupQualifiedName");
          }

          qualifiedNameAttribute.addValue(adminGroupName);

          LDAPModificationSet modifications = new LDAPModificationSet();
          // REPLACE makes the stored attribute hold exactly this one value; for example, a group
          // named Ops ends up with qualified name Ops.
          modifications.add(LDAPModification.REPLACE,
                            qualifiedNameAttribute);
          modifyConnection.modify(adminGroup.getDN(), modifications);
        }
        else {
          System.out.println("\tThe qualified name for " + adminGroupName +
                             " is already set.");
        }
      }
    }
    catch (NoSuchEntryException exception) {
      // A NoSuchEntryException from anywhere in the try block lands here, so processing stops with
      // this message.
      System.out.println("No administrative groups are defined!");
    }
    finally {
      // Each free is guarded separately, so a failure in one, including for a connection that was
      // never obtained, does not skip the other.
      try {
        adminGroupConnection.free();
      }
      catch (Exception exception) {}

      try {
        modifyConnection.free();
      }
      catch (Exception exception) {}
    }
  }
}
