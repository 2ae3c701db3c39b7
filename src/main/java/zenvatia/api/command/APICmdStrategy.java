package zenvatia.api.command;

import java.util.HashMap;

import zenvatia.api.adaptors.APIAdaptorStrategyMgr;
import zenvatia.api.adaptors.APIWithOptionsAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.api.adaptors.objects.APIAdaptor;
import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DeferredLoadException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.exception.ResultSetThresholdException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeActivityEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.strategy.Strategy;

/**
 * Strategy for executing commands.  Creates an instance of an IAPICommand and
 * executes the command against that object with the given parameter
 *
 * @see zenvatia.util.strategy.Strategy
 */
public class APICmdStrategy implements Strategy {
    private APIAdaptorStrategyMgr adaptorStrategyMgr = new APIAdaptorStrategyMgr();
    private String myStrategyKey = null;

    private Class myCmdClass_ = null;
    private ThreadLocal commandOptions = new ThreadLocal();

    /**
     * Creates a strategy for the given key and command class
     */
    public APICmdStrategy(String strategyKey, Class aCmdClass) {
        myStrategyKey = strategyKey;
        myCmdClass_ = aCmdClass;
    }

    /**
     * execute the command on the given object
     *
     * @param anObject an object that represents the parameters of the command,
     * in this case an instance of an APICmdParms should be passed in.
     */
    public Object executeOn(Object anObject) {
        //convert anObject to the APICmdParms object for ease of use
        APICmdParms cmdParms = (APICmdParms) anObject;

        //get the parameters from the cmd parms object
        ISerializedInputStream inStream = cmdParms.getInStream();
        APIClientProxy aClient = cmdParms.getClientProxy();

        //read the adaptor strategy that the caller wants
        inStream.debug("*** Reading adaptor key.");
        String adaptorKey = inStream.readString();

        Object retAdaptor = null;

        //execute the instance of the command on our object
        Object retCmdObj = executeCmd(inStream, aClient);

        if ((retCmdObj != null) && (adaptorKey != null)) {
            //since we have a result adapt it
            retAdaptor = adaptObject(adaptorKey, retCmdObj);

            if (retAdaptor instanceof APIAdaptor) {
                ((APIAdaptor) retAdaptor).setClientProxy(aClient);
            }
        }

        //return the return object
        return retAdaptor;
    }

    /**
     * returns the key this strategy applies to.
     *
     * @return a tag for this strategy, typicallly of type String
     */
    public Object strategyFor() {
        return myStrategyKey;
    }

    private IAPICommand createAPICommand() {
        try {
            return (IAPICommand) myCmdClass_.newInstance();
        } catch (InstantiationException ie) {
            throw new Error(
                "createAPICommand Error " + myCmdClass_.getName());
        } catch (IllegalAccessException iae) {
            throw new Error(
                "createAPICommand Error " + myCmdClass_.getName());
        }
    }

    /**
     * Reads, initializes and executes the command, mapping data access
     * exceptions to APICommandExceptions with error codes.
     */
    protected Object executeCmd(
        ISerializedInputStream inStream,
        APIClientProxy aClient) {
        //create an instance of the command we are to execute
        IAPICommand apiCmd = this.createAPICommand();
        commandOptions.set(null);

        //read it (mostly used for finders since we have passed a bunch of
        //stuff with the super
        //command name)
        inStream.debug("*** Reading command.");
        apiCmd.readObject(inStream);
        try {
            // initialize the command
            inStream.debug("*** Reading object (command init).");
            apiCmd.initialize(aClient, aClient.getClientUser());
            
            // if this is a command with options extract and set them if present
            if (apiCmd instanceof APIWithOptionsCommand ) {                
                while(inStream.skipIfNull()) {}
                if(inStream.hasMoreData()) {
                    HashMap options = (HashMap) inStream.readSerializableObject();
                    commandOptions.set(options);
                    if(options != null) {
                        ((APIWithOptionsCommand) apiCmd).setCommandOptions(options);
                        if (Debug.isActive()) {
                            Debug.println("APICmdStrategy: command options: "+((APIWithOptionsCommand) apiCmd).getCommandOptions());
                        }
                    }
                }    
            }      	
            
            if (aClient.isTwoPhaseLoggingEnabled())
            {
                AdministrativeActivityEvent event
                    =  aClient.getAdministrativeActivityEvent();
                AdministrativeActivityEvent commandStartEvent
                    = AdministrativeActivityEventFactory.getEvent(event);
                commandStartEvent.fire();
                event.clearParameters();
            }
            
            return apiCmd.execute(aClient, aClient.getClientUser());
            
        }
       // map exceptions to old error codes
            catch (PermissionDeniedException pde)
            {
                pde.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_NOT_AUTHORIZED, pde.getMessage());
            } // catch (PermissionDeniedException pde)
            catch(IllegalPasswordException ipe) 
            {
            	ipe.printStackTrace(Debug.getPrintStream());
            	throw new APICommandException(APICommandException.RC_ILLEGAL_PASSWORD, ipe.getLocalizedMessage());
            }//catch(IllegalPasswordException ipe) 
            catch (NoSuchEntryException nse)
            { 
                nse.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_OBJ_NOT_FOUND, nse.getLocalizedMessage());
            } // catch (NoSuchEntryException nse)
            catch (DuplicateEntryException de)
            {
                de.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_DUPLICATE_OBJ, de.getLocalizedMessage());
            } // catch (DuplicateEntryException de)
            catch (InvalidTypeException ivt)
            {
                ivt.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_TRANSPORT_ERROR, ivt.getLocalizedMessage());
            }
            catch (IncompleteDataException ide) {
                ide.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_INCOMPLETE_DATA, ide.getLocalizedMessage());                        
            } //catch (IncompleteDataException ide) {
            catch (OperationNotSupportedException ons) {
                ons.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_OPERATION_NOT_SUPPORTED, ons.getLocalizedMessage());                            
            }
            catch (ResultSetThresholdException rste) {
                rste.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_RANGE_EXCEEDS_LIMIT, rste.getLocalizedMessage());               
            }
            catch (DeferredLoadException dle) {
                Throwable cause = dle.getCause();
                if(cause instanceof ResultSetThresholdException) {
                    cause.printStackTrace(Debug.getPrintStream());
                    throw new APICommandException(
                        APICommandException.RC_RANGE_EXCEEDS_LIMIT, cause.getLocalizedMessage()); 
                }
                else {
                    throw dle;
                }
            }
            catch (DataStoreException de)
            {
                de.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_TRANSPORT_ERROR, de.getLocalizedMessage());
            } // catch (DataStoreException)
            catch (DAException de)
            {
                de.printStackTrace(Debug.getPrintStream());
                throw new APICommandException(
                    APICommandException.RC_TRANSPORT_ERROR, de.getLocalizedMessage());
            } // catch (DAException)

        
    }

    /**
     * Wraps the command result in the adaptor registered for the given key.
     */
    protected Object adaptObject(String key, Object obj) {
        IAPIAdaptor objectAdaptor =
            (IAPIAdaptor) adaptorStrategyMgr.executeStrategyFor(key, null);

        objectAdaptor.setAdaptedObject(obj);
        
        // Set any adaptor options if appropriate
        HashMap options = (HashMap) commandOptions.get();
        if(options != null && objectAdaptor instanceof APIWithOptionsAdaptor) {
        	((APIWithOptionsAdaptor) objectAdaptor).setAdaptorOptions(options);
        }

        return objectAdaptor;
    } //protected Object adaptObject(String key, Object obj)


} // APICmdStrategy
