/*
 * Builds the configuration for one entity type, chosen by an entity suffix of ".user", ".group" or
 * ".admin.group", by having the inherited loadAttributes read required and then allowed attribute
 * names under prefix + entity + ".attributemap". Only the user branch also picks a password hash
 * algorithm, falling back to SSHA with a configurator warning when HashLibrary rejects the
 * configured name, and sets the hash library's character set. Any other suffix loads nothing and
 * leaves the algorithm null.
 */
package zenvatia.da.sql.util;

import zenvatia.da.util.DALEntityConfigurationData;
import zenvatia.da.util.password.HashLibrary;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 *  This class handles configuration information for users, groups, and
 *  admin groups.  It only handles one entity.
 **/

public class
SQLEntityConfigurationData extends DALEntityConfigurationData
                           implements SQLConfigurationParameters
{
   /**
    * Passed to loadAttributes with true, marking these names as required; the ALLOWED arrays go
    * with false.
    */
   private static final String[] REQUIRED_USER_ATTRIBS =
   {
      //Required Attributes for Users
      "name",
      "firstname",
      "lastname",
      "password",
      "email"
   };

   private static final String[] ALLOWED_USER_ATTRIBS =
   {
      //Allowed Attributes for Users
      "certdn",
      "description",
      "lockedout",
      "passwordexpirationstatus",
      "passwordexpirationstate",
      "passwordcreationdate",
      "passwordexpirationdate",
      "accountstartdate",
      "accountenddate"
   };

   private static final String[] REQUIRED_GROUP_ATTRIBS =
   {
      //Required Attributes for Groups
      "name"
   };

   private static final String[] ALLOWED_GROUP_ATTRIBS =
   {
      //Allowed Attributes for Groups
      "description"
   };

   private static final String[] REQUIRED_ADMIN_GROUP_ATTRIBS =
   {
      //Required Attributes for Admin Groups
      "name"
   };

   private static final String[] ALLOWED_ADMIN_GROUP_ATTRIBS =
   {
      //Allowed Attributes for Admin Groups
      "description"
   };

   public static final String EMPTY_USER_PASSWORD =
          "{MD5}INVALID_MD5";


   /**
    * Assigned only for the user entity; group and admin group configurations return null from the
    * getter.
    */
   private String passwordHashAlgorithm;

   /**
    * Private, so instances come only from the package-private constructor below, which always
    * receives an entity suffix.
    */
   private
   SQLEntityConfigurationData()
   {
      //Disable the default constructor
   }

   SQLEntityConfigurationData(Configurator configurator,
                              String propertyPrefix,
                              String entity) throws ConfigurationException
   {
      // Suffixes are matched exactly, leading dot and letter case included; a null entity throws
      // NullPointerException here.
      if(entity.equals(".user"))
      {
         // Get password hash algorithm. Default hash algorithm is SSHA.
         this.passwordHashAlgorithm =
            configurator.getStringProperty(propertyPrefix + entity
               + ".password_hash_algorithm", "SSHA");

         if (!HashLibrary.checkAlgorithm(this.passwordHashAlgorithm))
         {
            // The warning carries the offending key, its value and the data source configuration
            // path read from the configurator, with SSHA named as the value used instead.
            configurator.warn(
                  new ConfigurationException(
                        propertyPrefix + entity + ".password_hash_algorithm",
                        this.passwordHashAlgorithm,
                        "Hash algorithm is not valid.",
                        configurator.getStringProperty(
                              "cleartrust.data.source.configuration")),
                  "SSHA");

            // Overwritten so that getPasswordHashAlgorithm never returns the rejected name.
            this.passwordHashAlgorithm = "SSHA";
         }

         // Called on each user configuration load, after the algorithm is settled and before the
         // attribute names are read.
         HashLibrary.setCharset("UTF-8");

         // Required names are loaded before allowed ones, both from the same key, e.g. prefix "db"
         // gives "db.user.attributemap".
         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap", REQUIRED_USER_ATTRIBS, true);

         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap", ALLOWED_USER_ATTRIBS, false);
      }
      else if(entity.equals(".group"))
      {
         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap", REQUIRED_GROUP_ATTRIBS, true);

         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap", ALLOWED_GROUP_ATTRIBS, false);
      }
      else if(entity.equals(".admin.group"))
      {
         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap",
                        REQUIRED_ADMIN_GROUP_ATTRIBS, true);

         loadAttributes(configurator, propertyPrefix + entity
                        + ".attributemap",
                        ALLOWED_ADMIN_GROUP_ATTRIBS, false);
      }
   }

   /**
    * Get password hash algorithm.
    **/

   public String
   getPasswordHashAlgorithm()
   {
      // Null unless this object was built for the ".user" entity.
      return passwordHashAlgorithm;
   }
}
