package zenvatia.api.client.command.read;

/**
 * This interface indicates that a command operates on a single object by name.
 * 
 */
public interface IAPIByNameClientCmd
{

    /**
     * This method sets the name of the object to be retrieved.
     * 
     * @param nName - the name to use when retrieving the specified object
     */
    public void setName(String nName);

    /**
     * This method returns the name of the object.
     * 
     * @return This method returns the name of the object.
     */
    public String getName();
}
