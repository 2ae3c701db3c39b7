package zenvatia.keyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.logging.keyserver.KeyServerEvent;
import zenvatia.logging.keyserver.KeyServerEventFactory;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.InetNetworkAddress;

/**
** The KeyNodeId is used to uniquely identify remote KeyServers.  It accepts an IP address/port to
** define network location and an integer priority used to identify which KeyServer has higher priority
** and should be connected to first during failover.  <p>
** 
*/
public class KeyNodeId implements Comparable,Serializable
{

  protected int    port;
  protected String host;
  protected int    priority;
  
  /**
  ** Construct a KeyNodeId from an input string in the form host:port:priority or host:port.
  **/
  public KeyNodeId(String in) throws BadFormatException
  {    
    int     tmpPort = 0;
    String  tmpHost = null;
    int     tmpPri  = 0;
    int     numTok  = 0;
    
    // StringTokenizer skips empty tokens, so "host::80" counts as two tokens and is accepted as
    // host:80.
    StringTokenizer tok = new StringTokenizer(in, ":");
    numTok = tok.countTokens();                       
   
    if (numTok != 2 && numTok != 3)
    {
      //
      //  A keynode id string must be in the format host:port:pri or host:port
      //
      throw new BadFormatException(
        "KeyNodeId expected \"host:port:pri\" or \"host:port\" but got " + in + 
        " with " + numTok + "tokens!");
    }

    tmpHost = tok.nextToken();
    // A non-numeric port or priority escapes as NumberFormatException rather than
    // BadFormatException.
    tmpPort = Integer.parseInt(tok.nextToken());
    
    if (numTok == 3) 
    {
      //
      //  A lower priority value sorts first
      //
      tmpPri  = Integer.parseInt(tok.nextToken());
    }
    else
    {
      //
      //  Unspecified priority is assumed to be 500
      //
      tmpPri = KeyServerConstants.DEFAULT_KS_NODE_PRIORITY;
    }

    this.host         = tmpHost;
    this.port         = tmpPort;
    this.priority     = tmpPri;
    
  }
  /**
  **  Initialize a KeyNodeId with the given host, port and priority.
  */
  public KeyNodeId(String aHost, int aPort, int aPriority)
  {
    super();
    this.host = aHost;
    this.port = aPort;
    this.priority = aPriority;
  }

  public KeyNodeId(String aHost, int aPort)
  {
    this(aHost, aPort, KeyServerConstants.DEFAULT_KS_NODE_PRIORITY);
  }
  
  /**
  **  Constructs a KeyNode from a corresponding byte[] representation.
  **  
  **  @param in                    A byte array containing the KeyNodeId
  **  @return                      The constructed KeyNodeId
  **  @exception BadFormatException byte array does not represent a KeyNodeId
  */
  public static KeyNodeId fromByteArray(byte[] in) throws BadFormatException
  {
    ByteArrayInputStream inStream = new ByteArrayInputStream(in);
    DataInputStream inDataStream = new DataInputStream(inStream);
    return KeyNodeId.read(inDataStream);
  }

  
  /**
  ** Read a KeyNodeId from the specified data source
  **
  **  @param in                    The DataInputStream to read from
  **  @return                      The constructed KeyNodeId
  **  @exception BadFormatException byte array does not represent a KeyNodeId
  */
  public static KeyNodeId read(DataInputStream in) throws BadFormatException
  {
    short  hostRepLength = 0;
    String tmpHost       = null;
    byte[] hostRep       = null;
    int    tmpPri        = 0;
    int    tmpPort       = 0;
    
    try 
    {
      //
      //  Read host
      //
      hostRepLength = in.readShort();
      hostRep  = new byte[hostRepLength];
      // A stream shorter than the declared length ends in EOFException, which is reported as
      // BadFormatException.
      in.readFully(hostRep,0,hostRepLength);
      try
      {
        tmpHost = new String(hostRep,0,hostRepLength,"US-ASCII");
      }
      catch (UnsupportedEncodingException uee)
      {
        //
        //  US-ASCII is guaranteed to be present
        //
        throw new RuntimeException(
          "Critical failure in the JVM - US-ASCII encoding is not present.");
      }
      //
      //  Read port
      //
      tmpPort = in.readInt();
      //
      //  Read priority
      //
      tmpPri = in.readInt();
    }
    catch (IOException ioe)
    {
      String msg = "bad array format: error was:" + ioe + " " + ioe.getMessage();
      if (Debug.isActive()) Debug.println("SessionKey.fromByteArray:" + msg);
      throw new BadFormatException(msg);
    }

    if (Debug.isActive()) Debug.println(
      "KeyNodeId.read: restoring  KeyNodeId with host: "    + tmpHost +
                                          " port: " + tmpPort +
                                      " priority: " + tmpPri);

    return new KeyNodeId(tmpHost, tmpPort, tmpPri);
  }
  /**
  ** Constructs a byte[] representation of the KeyNodeId
  **
  ** @return byte representation of the KeyNodeId
  ** @exception RuntimeException on IO errors 
  */
  public byte[] toByteArray()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream      dataStream =  new DataOutputStream(out);     
    try 
    {
      byte[] hostRep = null;
      hostRep = host.getBytes("US-ASCII");
      //  write hostname
      dataStream.writeShort((short)hostRep.length);
      dataStream.write(hostRep, 0, hostRep.length);
      //  write port
      dataStream.writeInt(port);
      //  write priority
      dataStream.writeInt(priority);
      dataStream.flush();
    } 
    catch (IOException ioe) 
    {
      if (Debug.isActive()) Debug.println(
        "KeyNodeId.toByteArray(): Caught unexpected IOException" + ioe.getMessage());
      throw new RuntimeException ("KeyNodeId.toArray: Caught unexpected IOException" + ioe.getMessage());
    }
    
    return out.toByteArray();
  
  }
 /**
 ** Return the hashcode of the KeyNodeId.  This is the XOR 
 ** of the hashCodes of the lower-cased host, the port and the priority.
 **
 **/  
  public int hashCode()
  {
    int h  = host.toLowerCase().hashCode();
    // Integer.hashCode is the int value itself, so this folds in port and priority directly. For
    // example, 80 ^ 500 = 436.
    h     ^= new Integer(port).hashCode();
    h     ^= new Integer(priority).hashCode();
    return h;
  }
  
  /*
  ** Simple determine equality of KeyNodeId's
  **/
  public boolean equals(Object o)
  {
    if(o instanceof KeyNodeId)
    {
      KeyNodeId kni = (KeyNodeId)o;
      // Equality compares the lower-cased "host:port:priority" text, so host case is ignored but
      // port and priority must match exactly. This agrees with hashCode, which also lower-cases
      // the host.
      if(this.toString().toLowerCase().equals(kni.toString().toLowerCase()))
          return true;
    }
    return false;
  }
  
  /*
  ** @return A lower value for this indicates a higher priority to be reached.
  */
  public int getPriority()
  {
    return this.priority;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public int getPort()
  {
    return port;
  }

  public String getHostName()
  {
    try
    {
      // This resolves the host on every call. An unresolvable host is logged and gives null, so
      // callers must handle a null result.
      InetAddress ia = InetAddress.getByName(host);
      return InetNetworkAddress.createConnectionID(ia, port);
    }
    catch (UnknownHostException uhe)
    {
      KeyServerEvent logEvent = KeyServerEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
      logEvent.addParameter("description", "Error looking up remote host ");
      logEvent.addParameter("error", uhe);
      LogEventDispatcher.getInstance().fireLogEvent(logEvent);
      return null;
    }
  }

  /** 
  ** Return a string representation of this keynode id
  **
  ** @return A string of the keynode id - same format as the constructor
  */
  public String toString()
  {
    return host + ":" + port + ":" + priority;
  }

  public int compareTo( Object o)
  {
    KeyNodeId other = (KeyNodeId)o;
    int tmp = 0;
    
    /*
    ** Check by priority
    */
    tmp = this.priority - other.getPriority();
    
    if(tmp != 0)
      return tmp;

    /*
    ** No difference in priority, check host
    */
    tmp = this.host.toLowerCase().compareTo(other.host.toLowerCase());
    if(tmp != 0)
      return tmp;
    /*
    ** No difference with priority or host, compare ports
    */
    tmp = other.getPort() - this.port;
    return tmp;
    
  }
}
