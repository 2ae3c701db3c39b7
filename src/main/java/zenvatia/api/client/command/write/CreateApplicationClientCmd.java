package zenvatia.api.client.command.write;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Client command naming an application to create. Its wire form is a single string.
 */
public class CreateApplicationClientCmd implements IAPIClientCommand
{
    protected String  applicationName_;
    /**
     * The key used when Strategizing this Command.
     */
    public static final String STRATEGY_KEY = "createApplication";

    /**
     * Used before readObject sets the name. Until then the name is null.
     */
    public CreateApplicationClientCmd()
    {
    }

    public CreateApplicationClientCmd(String newApplicationName)
    {
        applicationName_ = newApplicationName;
    }

    /**
     *	Obtains the strategy for the Command, indicating to
     *	the CommandStrategizer object how this client-side command
     *	should execute on the server.
     *	@see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
     */
    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    /**
     *	Reads the command from the network using the specified reader.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        // Must mirror writeObject exactly, one string and nothing else. Any new field must go in
        // the same position in both methods, or fields would be read out of step.
        applicationName_ = inStream.readString();
    }

    /**
     * Method writeObject.
     * @param outStream
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString( applicationName_ );
    }

}
