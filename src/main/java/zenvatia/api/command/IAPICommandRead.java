package zenvatia.api.command;

public interface IAPICommandRead extends IAPICommand {
    /**
     * dialect value for commandType.
     */
    public final String commandType = COMMAND_TYPE_READ;
}
