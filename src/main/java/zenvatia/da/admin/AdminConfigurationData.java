package zenvatia.da.admin;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/**
 * AdminConfigurationData is a convenient representation of configuration
 * properties read from Zenvatia CA's configuration file.
 */
public class AdminConfigurationData {
    /**
     * Gets the default lifetime value to be used by the server in the cases
     * that clients do not provide an alternative value.
     */
    public long getDefaultAccountLifetime () {return defaultAccountLifetime;}
    /**
     * Placeholder only; the constructor always replaces it.
     */
    protected long defaultAccountLifetime = -1;

    /**
     * Indicates whether empty passwords are allowed for users.
     */
    public boolean allowEmptyPassword () {return allowEmptyPassword;}
    protected boolean allowEmptyPassword = false;

    /**
     * Indicates whether an empty password should be allowed to compare against
     * a password stored in the directory store for that user.
     */
    public boolean isAPIcheckPasswordCompareEmptyPassword(){return api_checkPassword_compare_empty_password;}
    protected boolean api_checkPassword_compare_empty_password = false;

    /**
     * Indicates whether the Zenvatia CA API is set to attempt to retrieve objects
     * from the cache.
     */
    public boolean isCachingEnabled () {return cachingEnabled;}
    /**
     * The constructor always overwrites this field. When the property is absent, caching defaults
     * to on (true), not to this false.
     */
    protected boolean cachingEnabled = false;

    /**
     * Gets the delimiter with which qualified administrative group names are
     * separated.
     */
    public String getQualifiedNameDelimiter() {
      return qualifiedNameDelimiter;
    }
    protected String qualifiedNameDelimiter = null;

    /**
     * All properties are read eagerly here, so a bad value fails when AdminDA is built. A
     * delimiter longer than one character throws ConfigurationException. The check is only on
     * length above 1, so an empty delimiter is accepted.
     */
    public AdminConfigurationData (Configurator configurator) throws ConfigurationException {
        // getTime() answers seconds as a long, so the product is computed in long: a value of 3600
        // gives 3600000 without int overflow.
        defaultAccountLifetime = configurator.getTimeProperty(
            "cleartrust.eserver.default_account_lifetime").getTime()*1000;

        allowEmptyPassword = configurator.getBooleanProperty (
            "cleartrust.eserver.allow_empty_password",
            false);

        api_checkPassword_compare_empty_password = configurator.getBooleanProperty(
            "cleartrust.eserver.api.checkPassword.enable_compare_empty_password",
            false);

        cachingEnabled = configurator.getBooleanProperty(
            "cleartrust.eserver.cache.enabled", true);

        // Retrieves the qualified name delimiter (single char) with which
        //  qualified administrative group names are separated.
        qualifiedNameDelimiter = configurator.getStringProperty(
            "cleartrust.eserver.admin_group.qualified_name_delimiter", ":");
        // Ensures that the qualified name delimiter is a single character.
        if (qualifiedNameDelimiter.length() > 1)
            throw new ConfigurationException(
                "cleartrust.eserver.admin_group.qualified_name_delimiter",
                qualifiedNameDelimiter,
                "The qualified name delimiter must be a single character.",
                configurator.getStringProperty(
                    "cleartrust.data.source.configuration"));
    }

}
