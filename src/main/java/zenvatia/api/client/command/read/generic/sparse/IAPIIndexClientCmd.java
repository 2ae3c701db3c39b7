package zenvatia.api.client.command.read.generic.sparse;

/**
 * Interface for index access
 * 
 */
public interface IAPIIndexClientCmd
{
    /**
     * Sets the index for the object to be retrieved.
     * 
     * @param index - the logical index for the object to be retrieved.
     */
    public void setIndex(int index);

    /**
     * Gets the index of the object to be retrieved.
     * 
     * @return the logical index of the object to be retrieved.
     */
    public int getIndex();
}
