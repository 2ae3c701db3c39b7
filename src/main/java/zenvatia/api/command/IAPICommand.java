package zenvatia.api.command;

import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.exception.DAException;
import zenvatia.util.serialization.ISerializable;

/**
 * an interface for all commands that are executed on the server.
 */
public interface IAPICommand extends ISerializable {
    /**
     * prefix character used in command serialization
     */
    public char PREFIX = ':';
    /**
     * indicates the nd of the command serialization
     */
    public java.lang.String EOC_STRING = "EOC";
    /**
     * indicates that the command is of type create
     */
    public java.lang.String COMMAND_TYPE_CREATE = "CREATE";
    /**
     * indicates that the command is of type modify
     */
    public java.lang.String COMMAND_TYPE_MODIFY = "MODIFY";
    /**
     * indicates that the command is of type delete
     */
    public java.lang.String COMMAND_TYPE_DELETE = "DELETE";
    /**
     * indicates that the command is of type fetch
     */
    public java.lang.String COMMAND_TYPE_READ = "READ";
    public java.lang.String END_OF_COMMAND = PREFIX + "EOC";

    /**
     * execute the command on the processes client.
     *
     *@param aClient the client proxy which represents the connection to the server
     *@param clientUser the user that is using the system
     *@return the result of the execution
     *@exception zenvatia.da.exception.DAException
     */
    public Object execute(APIClientProxy aClient, ClientUser clientUser) throws DAException ;
   
    /**
     * initialize the command prior to execution with the probvided parameters. the parameters may be handy
     * in execution.
     *
     *@param aClient the client proxy which represents the connection to the server
     *@param clientUser the user that is using the system
     *@exception zenvatia.da.exception.DAException
     */
    public void initialize(APIClientProxy aClient, ClientUser clientUser) throws DAException;

} // interface IAPICommand
