package zenvatia.api.client.command.read.generic.sparse;

/**
 * Interface for range access
 * 
 */
public interface IAPIRangeClientCmd
{
    /**
     * Sets the beginning range of the objects to retrieve
     * 
     * @param startRange the index of an object to start with
     */
    public void setStartRange(int startRange);

    /**
     * gets the beginning range of the objects to retrieve
     * 
     * @return the index of an object to start with
     */
    public int getStartRange();

    /**
     * Sets the ending range of the objects to retrieve
     * 
     * @param endRange the index of the object to end with
     */
    public void setEndRange(int endRange);

    /**
     * gets the ending range of the objects to retrieve
     * 
     * @return the index of the object to end with
     */
    public int getEndRange();
}
