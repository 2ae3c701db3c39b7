package zenvatia.api.command;

public interface IAPICommandDelete extends IAPICommand {
    /**
     * dialect value for commandType.
     */
    public final String commandType = COMMAND_TYPE_DELETE;
}
