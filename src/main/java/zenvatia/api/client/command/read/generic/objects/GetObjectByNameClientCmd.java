package zenvatia.api.client.command.read.generic.objects;

import java.util.HashMap;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class allows for the retrieval of an object by name.
 * 
 */
public class GetObjectByNameClientCmd extends APIWithOptionsCommand implements IAPIClientCommand, IAPIByNameClientCmd
{
    /** This attribute contains the key for the strategy */
    public static String STRATEGY_KEY = "getObjectByName";

    /** An attribute that stores the type of this object */
    protected String type_ = "";

    /** The name of the object we want to retrieve */
    protected String objectName_ = "";

    /** This is an empty constructor that is used by the factory to stream in this object */
    public GetObjectByNameClientCmd()
    {
        // The streaming constructor leaves type_ and objectName_ as empty strings until readObject
        // runs, and sets no command options.
        super();
    }

    /**
     * This constructor should be used by the client to construct a GetObjectByNameClientCmd. A blank hashmap of command
     * options will be constructed and set on this command
     * 
     * @param ntype The object type we are requesting from the system
     * @param name The name of the object we are requesting
     */
    public GetObjectByNameClientCmd(String ntype, String name)
    {
        // Passes a fresh empty options map, so callers without options still go through
        // setCommandOptions.
        this(ntype, name, new HashMap());
    }

    /**
     * This constructor should be used by the client to construct a GetObjectByNameClientCmd.
     * 
     * @param ntype The object type we are requesting from the system
     * @param name The name of the object we are requesting
     * @param commandOptions The command options that should be set on the command
     */
    public GetObjectByNameClientCmd(String ntype, String name, HashMap commandOptions)
    {
        super();
        type_ = ntype;
        objectName_ = name;
        setCommandOptions(commandOptions);
    }

    /**
     * This method returns a key that will be used to lookup the strategy for performing this command object.
     * 
     * @return This method returns a key that will be used to lookup the strategy for performing this command object.
     */
    public Object strategyFor()
    {
        // STRATEGY_KEY here is not final, so assigning it anywhere changes which strategy every
        // instance resolves to.
        return STRATEGY_KEY;
    }

    /**
     * Reads the type and name from the stream.
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Reads the type, then the name, in the same order writeObject writes them. Command
        // options are not read here.
        type_ = inStream.readString();
        objectName_ = inStream.readString();
    }

    /**
     * Writes the type and name to the stream.
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        // Only the type and name are written by this method; the command options given to the
        // constructor do not appear in this output.
        outStream.writeString(type_);
        outStream.writeString(objectName_);
    }

    /**
     * This method sets the name of the object type to be requested
     * 
     * @param nType Name of object type to be requested
     */
    public void setType(String nType)
    {
        type_ = nType;
    }

    /**
     * This method sets the name of the object.
     * 
     * @param name Name of the object to be requested
     */
    public void setName(String name)
    {
        // Part of IAPIByNameClientCmd, so generic by-name code can change the target without
        // knowing the concrete type.
        objectName_ = name;
    }

    /**
     * This method returns the name of the object type to be retrieved
     * 
     * @return type of object to be retrieved
     */
    public String getType()
    {
        return type_;
    }

    /**
     * This method gets the name of the object
     * 
     * @return Name of the desired object
     */
    public String getName()
    {
        return objectName_;
    }
}
