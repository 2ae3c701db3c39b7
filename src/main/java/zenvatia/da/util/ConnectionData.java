/*
 * Holds the retry settings for a data store connection: how many attempts, how long between them,
 * and whether a final failure is HARD or SOFT. The configured constructor reads each value under
 * the given property prefix, and the field values serve as defaults. Subclasses supply the host
 * description, string form and sensitive parameter list.
 */
package zenvatia.da.util;

import java.util.List;

import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;

/******************************************************************************
**
** Class: ConnectionData
**
** This class provides common retry information common to all instances.
**
******************************************************************************/

public abstract class ConnectionData
    implements DALConfigurationParameters
{
    /**
     * These initial values remain only when the no-argument constructor is used.
     */
    protected int retryCount = 3;
    protected int retryInterval = 3000;
    protected String retryFailureMode = "SOFT";
    protected String propPrefix = null;

    /**
     * Do nothing constructor.
     */
    public ConnectionData() {}


    /**
     * Set all the attributes for this object from values contained
     * in the specified Configurator.
     *
     * @param configurator A Configurator for this object.
     * @param propertyPrefix The prefix used to lookup a property.
     */
    public ConnectionData(Configurator configurator,
                          String propertyPrefix
                          ) throws ConfigurationException
    {
        this.propPrefix = propertyPrefix;

        // The key is built by appending to the prefix, so prefix "p" reads
        // "p.connection.retrycount".
        retryCount =
            configurator.getPositiveIntProperty(propertyPrefix + ".connection.retrycount", 3);

        retryInterval =
            configurator.getNonNegativeIntProperty(propertyPrefix + ".connection.retryinterval", 3000);

        retryFailureMode =
            configurator.getStringProperty(propertyPrefix + ".connection.retryfailuremode", "SOFT");

        // The check ignores case, so "hard" is kept as typed and still recognised by
        // exitOnRetryFailure.
        if(!(retryFailureMode.equalsIgnoreCase("HARD") ||
             retryFailureMode.equalsIgnoreCase("SOFT")))
        {
            configurator.warn(
                    new ConfigurationException(propertyPrefix + ".connection.retryfailuremode",
                                               retryFailureMode,
                                               "Parameter can only be set to either HARD or SOFT.",
                                               configurator.getStringProperty("cleartrust.data.source.configuration")
                                               ),
                    "SOFT"
                    );
            // Only a warning is issued, so the field is reset here to keep it one of the two
            // accepted modes.
            retryFailureMode = "SOFT";
        }
    }

    public int getRetryCount() { return retryCount; }
    public int getRetryInterval() { return retryInterval; }
    public boolean exitOnRetryFailure() {
        // Any value other than HARD, in any case, yields false.
        return retryFailureMode.equalsIgnoreCase("HARD");
    }

    public abstract String getHostInfo();

    public abstract String toString();
    public abstract List getSensitiveParams();
}
