package zenvatia.api.client.command.read.generic.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This client command is used to retrieve objects from the server by their type and their name. This is done in a list
 * so that multiple objects can be retrieved at any one time.
 * 
 */
public class GetObjectsByNameClientCmd extends APIWithOptionsCommand implements IAPIClientCommand, IAPIByNamesClientCmd
{
    /** This is the key used to store and look up the strategy for this command. */
    public static final String STRATEGY_KEY = "getObjectsByNames";

    /** An array of names of objects to be retrieved. */
    protected String[] names_ = null;

    /** The type of the objects that should be retrieved. */
    protected String type_ = null;

    /** This is an empty constructor that is used by the factory to stream in this object */
    public GetObjectsByNameClientCmd()
    {
        // names_ and type_ stay null until readObject or a setter assigns them.
        super();
    }

    /**
     * This constructor should be used by the client to construct a GetObjectsByNameClientCmd.
     * 
     * @param nType - the type of object to be retrieved.
     * @param nNames - an array of names of the objects to be retrieved.
     */
    public GetObjectsByNameClientCmd(String nType, String[] nNames)
    {
        // Passes a fresh empty options map, so callers without options still go through
        // setCommandOptions.
        this(nType, nNames, new HashMap());
    }

    /**
     * This constructor should be used by the client to construct a GetObjectsByNameClientCmd.
     * 
     * @param nType - the type of object to be retrieved.
     * @param nNames - an array of names of the objects to be retrieved.
     * @param commandOptions - the command options that should be set on the command.
     */
    public GetObjectsByNameClientCmd(String nType, String[] nNames, HashMap commandOptions)
    {
        super();
        type_ = nType;
        // The array is stored by reference; later changes the caller makes to it change what gets
        // written.
        names_ = nNames;
        setCommandOptions(commandOptions);
    }

    /**
     * Reads the type and the names from the stream.
     * 
     * @param inStream the stream to read from
     */
    public void readObject(ISerializedInputStream inStream)
    {
        type_ = inStream.readString();
        // The layout is the type string, the name count as an int, then that many strings.
        // Example: type "T" with names {"a","b"} is written as "T", 2, "a", "b".
        int size = inStream.readInt();
        // A negative count is rejected before any names are read. A count of zero gives an empty
        // array, never null.
        if (size < 0)
        {
            throw new IllegalArgumentException("Invalid number of names: " + size);
        }
        List names = new ArrayList();
        for (int i = 0; i < size; i++)
        {
            names.add(inStream.readString());
        }
        names_ = (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Writes the type and the names to the stream.
     * 
     * @param outStream the stream to write to
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(type_);
        // names_ must be non-null here, or this throws NullPointerException. Command options are
        // not written by this method.
        outStream.writeInt(names_.length);
        for (int i = 0; i < names_.length; i++)
        {
            outStream.writeString(names_[i]);
        }
    }

    /**
     * This method returns a key that will be used to lookup the strategy for performing this command object.
     * 
     * @return This method returns a key that will be used to lookup the strategy for performing this command object.
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     * This method returns the type of object that is being asked for.
     * 
     * @return This method returns the type of object that is being asked for.
     */
    public String getType()
    {
        return type_;
    }

    /**
     * This method returns the size of the array of names for objects to be retrieved.
     * 
     * @return This method returns the size of the array of names for objects to be retrieved.
     */
    public int getSize()
    {
        // Throws NullPointerException if no names have been set yet.
        return names_.length;
    }

    /**
     * This method returns the names associated with the objects that we want to retrieve.
     * 
     * @return This method returns the names associated with the objects that we want to retrieve.
     */
    public String[] getNames()
    {
        return names_;
    }

    /**
     * This method sets the type of object that is being asked for.
     * 
     * @param nType - the type of object that is being asked for.
     */
    public void setType(String nType)
    {
        type_ = nType;
    }

    /**
     * This method sets the array of names to be used to retrieve the objects.
     * 
     * @param names - the array of names to be used to retrieve the objects.
     */
    public void setNames(String[] names)
    {
        names_ = names;
    }
}
