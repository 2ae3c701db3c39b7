package zenvatia.api.client.command.read.generic.sparse;

/**
 * This interface is used to mark a command as being a "number" based command.
 * 
 */
public interface IAPINumberClientCmd
{
    // marker interface
}
