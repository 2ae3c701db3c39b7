package zenvatia.util.serialization;

import java.io.Serializable;

public interface ISerializable extends Serializable {
    /**
     * This requires each Class 
     * to be responsible for readObject(ISerializedInputStream) and 
     * writeObject(ISerializedOutputStream)
     */
        
    void readObject(ISerializedInputStream inStream);
    
    /**
     * This requires each Class 
     * to be responsible for readObject(ISerializedInputStream) and 
     * writeObject(ISerializedOutputStream)
     */    
    void writeObject( ISerializedOutputStream outStream );    
}
