package zenvatia.api.adaptors;

import java.util.Iterator;
import java.util.List;

import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.server.APIClientProxy;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is the superclass for all API vector adaptors.
 * It is used to create IAPIAdaptor objects and store the objects they take.
 */
public abstract class APIVectorAdaptor extends APIWithOptionsAdaptor implements IAPIAdaptor
{
    /**
     * Null until setAdaptedObject is called. size and writeObject need it set first.
     */
    protected List myObjectVector = null;
    protected APIClientProxy clientProxy = null;

    /**
     * This method will create an instance of the proper Adaptor object for the
     * vector.
     */
    public abstract IAPIAdaptor adaptObject(Object anObject);

    /**
     * Method to create an Adaptor with the object.
     * @param anObject - Object to be stored in thisAdaptor
     */
    public void setAdaptedObject(Object anObject) {
        // Any non-List argument fails here with a ClassCastException. Null is accepted and stored.
        myObjectVector = (List)anObject;
    }

    /**
     * Method to retrieve the object stored in the adaptor.
     * @return -  Object stored in this Adaptor
     */
    public Object getAdaptedObject() {
        return myObjectVector;
    }

    /**
     * Set the APIClientProxy that this adaptor was generated for
     */
    public void setClientProxy(APIClientProxy aClient)
    {
        clientProxy = aClient;
    }

    /**
     * Return the APIClientProxy that this adaptor was generated for
     */
    public APIClientProxy getClientProxy()
    {
        return clientProxy;
    }

    /**
     * Method to return the size of the contained collection
     */
    public int size() {
        return myObjectVector.size();
    }

    /**
     * Does nothing; vector adaptors are only written to a stream.
     * @param anInputStream - ISerializedInputStream
     */
    public void readObject(ISerializedInputStream anInputStream)
    {
    }

    /**
    * This method is called by the protocol encoder to write the vector contained by the adaptor.
    * @param anOutputStream - ISerializedOutputStream
    */
    public void writeObject(ISerializedOutputStream anOutputStream) {
        // The element count is written before the elements so the reader knows how many follow.
        // Elements are written in the list's iteration order.
        anOutputStream.writeInt(myObjectVector.size());
        Iterator the_items = myObjectVector.iterator();
        while(the_items.hasNext()) {
            // A fresh element adaptor is made for each item and gets this vector's client proxy
            // and options before it writes. adaptObject must not return null.
            IAPIAdaptor anAdaptor = adaptObject(the_items.next());
            if(anAdaptor instanceof APIAdaptor)
                ((APIAdaptor)anAdaptor).setClientProxy(this.getClientProxy());
            // The element receives this vector's map itself, not a copy. When the map is null, the
            // element keeps its own default map.
            if(getAdaptorOptions() != null) {
                if(anAdaptor instanceof APIWithOptionsAdaptor) {
                    ((APIWithOptionsAdaptor)anAdaptor).setAdaptorOptions(getAdaptorOptions());
                }
            }
            anAdaptor.writeObject(anOutputStream);
        }
    }
}
