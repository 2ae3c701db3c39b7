package zenvatia.api.client.command.read;

/**
 * This interface indicates that the command operates on multiple objects by names.
 * 
 */
public interface IAPIByNamesClientCmd
{

    /**
     * This method sets the array of names to be retrieved.
     * 
     * @param names An array of names that should be used to retrieve the specified objects.
     */
    public void setNames(String[] names);

    /**
     * This method returns the names that should be used to retrieve the specified objects.
     * 
     * @return This method returns the names that should be used to retrieve the specified objects.
     */
    public String[] getNames();
}
