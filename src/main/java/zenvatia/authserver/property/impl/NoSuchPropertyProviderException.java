package zenvatia.authserver.property.impl;

import zenvatia.da.exception.DataStoreException;

/**
 * Thrown when no property provider exists under a requested name.
 */
public class
NoSuchPropertyProviderException extends DataStoreException {

    /**
     * Carries the message built in PropertyManager.getProvider, which names the missing provider.
     */
    public
    NoSuchPropertyProviderException(String msg) {
        super(msg);
    } // NoSuchPropertyProviderException


} // class NoSuchPropertyProviderException
