package zenvatia.api.client.command.read.generic.sparse;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This class is used to get objects by their names
 * 
 */
public abstract class GetByNamesClientCmd implements IAPIClientCommand, IAPIByNamesClientCmd
{
    /** An array of names */
    protected String[] names_;

    /**
     * Empty constructor
     */
    public GetByNamesClientCmd()
    {
        super();
    }

    /**
     * Creates an instance of this command that can retrieve all of the objects that have names specified in the array.
     * 
     * @param names Array of names of objects to return.
     */
    public GetByNamesClientCmd(String[] names)
    {
        super();
        // The array is kept by reference, not copied.
        names_ = names;
    }

    /** {@inheritDoc} */
    public abstract Object strategyFor();

    /** {@inheritDoc} */
    public void setNames(String[] names)
    {
        this.names_ = names;
    }

    /** {@inheritDoc} */
    public String[] getNames()
    {
        return names_;
    }

    /** {@inheritDoc} */
    public void writeObject(ISerializedOutputStream outStream)
    {

        // The layout is the name count followed by each name, with no type string in front. names_
        // must be set first, or this throws NullPointerException.
        outStream.writeInt(names_.length);
        for (int i = 0; i < names_.length; i++)
        {
            outStream.writeString(names_[i]);
        }
    }

    /** {@inheritDoc} */
    public void readObject(ISerializedInputStream inStream)
    {
        // A negative count fails with IllegalArgumentException; a count of zero yields an empty
        // array rather than null.
        int size = inStream.readInt();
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
}
