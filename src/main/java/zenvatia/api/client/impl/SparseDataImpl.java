/*
 * Runs index, range, name and multi-name lookups of server objects over one socket, using command
 * objects supplied at construction. Any command may be null, and its lookup then throws
 * OperationNotApplicableException. Each lookup locks this instance and then the socket, fills the
 * reused command with its parameters and options, executes it and reads the reply from the same
 * socket. Holding both locks keeps other threads from changing a command or interleaving a
 * request/reply exchange on the socket. setSocket takes the instance lock, so it waits for any
 * lookup in progress.
 */
package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IAPIObject;
import zenvatia.api.client.ISparseData;
import zenvatia.api.client.NotConnectedException;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.OperationNotApplicableException;
import zenvatia.api.client.RangeLimitException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.command.APIWithOptionsCommand;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIIndexClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPINumberClientCmd;
import zenvatia.api.client.command.read.generic.sparse.IAPIRangeClientCmd;

public class SparseDataImpl implements ISparseData
{
  /**
   * Null means not connected; setSocket can replace it while the command objects stay the same.
   */
  private Socket mySocket_;

  /**
   * Reply keys given to execute: the object key for single-object lookups and the array key for
   * range and name-list lookups.
   */
  private String returnObjKey_;
  private String returnArrayKey_;

  /**
   * Each command is changed in place by every call to its lookup method, which is why those
   * methods hold both locks while they set parameters and execute.
   */
  private IAPINumberClientCmd getNumCmd_;
  private IAPIIndexClientCmd getByIndexCmd_;
  private IAPIRangeClientCmd getByRangeCmd_;
  private IAPIByNameClientCmd getByNameCmd_;
  private IAPIByNamesClientCmd getByNamesCmd_;

  public SparseDataImpl(  Socket aSocket,
                          String returnObjKey,
                          String returnArrayKey,
                          IAPINumberClientCmd getNumCmd,
                          IAPIIndexClientCmd getByIndexCmd,
                          IAPIRangeClientCmd getByRangeCmd,
                          IAPIByNameClientCmd getByNameCmd,
                          IAPIByNamesClientCmd getByNamesCmd )
  {
    mySocket_ = null;
    returnObjKey_ = null;
    returnArrayKey_ = null;

    getNumCmd_ = null;
    getByIndexCmd_ = null;
    getByRangeCmd_ = null;
    getByNameCmd_ = null;
    getByNamesCmd_ = null;

    mySocket_ = aSocket;
    returnObjKey_ = returnObjKey;
    returnArrayKey_ = returnArrayKey;

    getNumCmd_ = getNumCmd;
    getByIndexCmd_ = getByIndexCmd;
    getByRangeCmd_ = getByRangeCmd;
    getByNameCmd_ = getByNameCmd;
    getByNamesCmd_ = getByNamesCmd;
  }

  public IAPIObject getByIndex( int index )
    throws BadArgumentException, ObjectNotFoundException, TransportException, IOException
  {
    return getByIndex( index, null );
  }

  /**
   * The socket check runs before the missing-command check, so a disconnected instance fails with
   * NotConnectedException even when no index command exists. BadArgument, ObjectNotFound and
   * Transport exceptions pass through, any other APIException is wrapped as a TransportException,
   * and IOException propagates.
   */
  public synchronized IAPIObject getByIndex( int index, Map options )
    throws BadArgumentException, ObjectNotFoundException, TransportException, IOException
  {
    IAPIObject retObj;

    synchronized( getAndCheckSocket() )
    {
      if( getByIndexCmd_ == null )
        throw new OperationNotApplicableException();

      getByIndexCmd_.setIndex( index );
      setOptions( getByIndexCmd_, options );

      try
      {
        execute( (IAPIClientCommand)getByIndexCmd_, returnObjKey_ );
        retObj = getRetObj();
      }
      catch( BadArgumentException e )
      {
        throw e;
      }
      catch( ObjectNotFoundException e )
      {
        throw e;
      }
      catch( TransportException e )
      {
        throw e;
      }
      catch( APIException e )
      {
        throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
      }
    }

    return retObj;
  }


  public IAPIObject[] getByRange( int startRange, int endRange )
    throws BadArgumentException, TransportException, IOException
  {
    return getByRange( startRange, endRange, null );
  }

  /**
   * Both bounds are set on the shared range command before it executes; RangeLimitException is
   * passed through along with BadArgument and Transport exceptions.
   */
  public synchronized IAPIObject[] getByRange( int startRange, int endRange, Map options )
    throws BadArgumentException, TransportException, IOException
  {
    IAPIObject[] retArray;

    synchronized( getAndCheckSocket() )
    {
      if( getByRangeCmd_ == null )
        throw new OperationNotApplicableException();

      getByRangeCmd_.setStartRange( startRange );
      getByRangeCmd_.setEndRange( endRange );
      setOptions( getByRangeCmd_, options );

      try
      {
        execute( (IAPIClientCommand)getByRangeCmd_, returnArrayKey_ );
        retArray = getRetArray();
      }
      catch( RangeLimitException e )
      {
        throw e;
      }
      catch( BadArgumentException e )
      {
        throw e;
      }
      catch( TransportException e )
      {
        throw e;
      }
      catch( APIException e )
      {
        throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
      }
    }

    return retArray;
  }

  public IAPIObject getByName( String name )
    throws IOException, ObjectNotFoundException, TransportException
  {
    return getByName( name, null );
  }

  public synchronized IAPIObject getByName( String name, Map options )
    throws IOException, ObjectNotFoundException, TransportException
  {
    IAPIObject retObj;

    synchronized( getAndCheckSocket() )
    {
      if( getByNameCmd_ == null )
        throw new OperationNotApplicableException();

      // The name goes to the command as given, with no null or empty check here.
      getByNameCmd_.setName( name );
      setOptions( getByNameCmd_, options );

      try
      {
        execute( (IAPIClientCommand)getByNameCmd_, returnObjKey_ );
        retObj = getRetObj();
      }
      catch( ObjectNotFoundException e )
      {
        throw e;
      }
      catch( TransportException e )
      {
        throw e;
      }
      catch( APIException e )
      {
        throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
      }
    }

    return retObj;
  }

  public IAPIObject[] getByNames( String[] names )
    throws IOException, ObjectNotFoundException, TransportException
  {
    return getByNames( names, null );
  }

  public synchronized IAPIObject[] getByNames( String[] names, Map options )
    throws IOException, ObjectNotFoundException, TransportException
  {
    IAPIObject[] retArray;

    synchronized( getAndCheckSocket() )
    {
      if( getByNamesCmd_ == null )
        throw new OperationNotApplicableException();

      // The names array is handed to the command as is, and errors are mapped as in getByName.
      getByNamesCmd_.setNames( names );
      setOptions( getByNamesCmd_, options );

      try
      {
        execute( (IAPIClientCommand)getByNamesCmd_, returnArrayKey_ );
        retArray = getRetArray();
      }
      catch( ObjectNotFoundException e )
      {
        throw e;
      }
      catch( TransportException e )
      {
        throw e;
      }
      catch( APIException e )
      {
        throw new TransportException( "API call failed unexpectedly: the connection may no longer be valid.", e );
      }
    }

    return retArray;
  }

  public Socket getSocket()
  {
    return mySocket_;
  }

  /**
   * The lookups synchronize on the returned socket, so a null socket has to be rejected here,
   * because synchronized on null would throw NullPointerException.
   */
  public Socket getAndCheckSocket()
    throws NotConnectedException
  {
    if( mySocket_ == null )
      throw new NotConnectedException( "You are not connected to an Entitlements Server." );

    return mySocket_;
  }

  /**
   * A lookup in progress keeps the old socket, as this waits for it; later calls lock the new socket.
   */
  public synchronized void setSocket( Socket aSocket )
  {
    mySocket_ = aSocket;
  }

  /**
   * Sends the command on the current socket field and names the reply key; the lookups call this
   * while holding the socket lock.
   */
  protected void execute( IAPIClientCommand aCmd, String retKey )
    throws IOException, APIException
  {
    APIServerComm.execute( mySocket_, aCmd, retKey );
  }

  /**
   * Reads the reply that follows an execute call on the same socket, so it must come after
   * execute.
   */
  protected IAPIObject getRetObj()
    throws IOException, APIException
  {
    return APIServerComm.getRetObj( returnObjKey_, getSocket() );
  }

  protected IAPIObject[] getRetArray()
    throws IOException, APIException
  {
    return APIServerComm.getRetArray( returnObjKey_, getSocket() );
  }

  /**
  * Method which will set up the options map on the command.
  * This method is safe to call regardless of whether or not the command can support options.
  */
  private void setOptions( Object command, Map options )
  {
    // For example, a null map or a command that does not implement APIWithOptionsCommand leaves
    // the command unchanged.
    if( options != null && command instanceof APIWithOptionsCommand )
    {
      HashMap optionsHashMap = convertOptionsMap( options );
      ((APIWithOptionsCommand)command).setCommandOptions( optionsHashMap );
    }
  }

  /**
  * Given a Map, converts it to a HashMap, and returns the results.
  */
  private HashMap convertOptionsMap( Map optionsMap )
  {
    // The copy gives the command its own map, so later edits to the caller's map do not reach it.
    HashMap retMap = new HashMap();
    retMap.putAll( optionsMap );
    return retMap;
  }
}
