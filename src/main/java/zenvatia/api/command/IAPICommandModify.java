package zenvatia.api.command;

public interface IAPICommandModify extends IAPICommand {
    /**
     * dialect value for commandType.
     */
    public final String commandType = COMMAND_TYPE_MODIFY;
}
