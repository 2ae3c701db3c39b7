package zenvatia.api.client.command.read.generic.sparse;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is used to get objects by their names
 * 
 */
public abstract class GetByNameClientCmd implements IAPIClientCommand, IAPIByNameClientCmd
{

    /** The name of the object */
    protected String objectName_ = "";

    /**
     * Empty constructor
     */
    public GetByNameClientCmd()
    {
        // objectName_ keeps its empty-string default until readObject or setName assigns it.
        super();
    }

    /**
     * Constructor that takes the name of an object
     * 
     * @param name the name of the object
     */
    public GetByNameClientCmd(String name)
    {
        super();
        objectName_ = name;
    }

    /**
     * This method returns the key for dispatch lookup
     */
    public abstract Object strategyFor();

    /**
     * The method to write data to the stream
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The name is the only field streamed. A subclass that adds fields must write and read
        // them in the same order on both sides.
        outStream.writeString(objectName_);
    }

    /**
     * The method to read data from the stream
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Reads the single string written by writeObject.
        objectName_ = inStream.readString();
    }

    /**
     * Sets the name of the object to retrieve
     * 
     * @param name the name of the object
     */
    public void setName(String name)
    {
        objectName_ = name;
    }

    /**
     * Gets the name of the object to retrieve
     * 
     * @return The name of the object to retrieve
     */
    public String getName()
    {
        return objectName_;
    }
}
