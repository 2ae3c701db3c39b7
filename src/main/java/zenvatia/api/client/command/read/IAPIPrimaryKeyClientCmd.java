package zenvatia.api.client.command.read;

/**
 * This interface indicates that a command operates on a single object by a primary key.
 * 
 */
public interface IAPIPrimaryKeyClientCmd
{

    /**
     * This method sets the primary key of the object to be retrieved.
     * 
     * @param nPK the primary key to use when processing the command.
     */
    public void setObjPK(byte[] nPK);

    /**
     * This method returns the primary key of the object.
     * 
     * @return This method returns the primary key of the object.
     */
    public byte[] getObjPK();
}
