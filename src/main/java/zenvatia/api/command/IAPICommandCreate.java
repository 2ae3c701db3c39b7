package zenvatia.api.command;

public interface IAPICommandCreate extends IAPICommand {
    /**
     * dialect value for commandType.
     */
    public final String commandType = COMMAND_TYPE_CREATE;
}
