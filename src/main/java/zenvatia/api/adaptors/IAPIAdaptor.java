package zenvatia.api.adaptors;

import zenvatia.util.serialization.ISerializable;

/**
 * This interface defines the Adaptor used to wrap an object that will be returned be the API.
 */
public interface IAPIAdaptor extends ISerializable
{
    /**
     * Method to create an Adaptor with the object.
     * @param anObject - Object to be stored in thisAdaptor
     */
    public void setAdaptedObject(Object anObject);

    /**
     * Method to retrieve the object stored in the adaptor.
     * @return -  Object stored in this Adaptor
     */
    public Object getAdaptedObject();

    /**
     * Method to retrieve the key this adaptor is registered under; null for an adaptor without one.
     * @return -  the adaptor's strategy key
     */
    public default String getStrategyKey()
    {
        return null;
    }
}
