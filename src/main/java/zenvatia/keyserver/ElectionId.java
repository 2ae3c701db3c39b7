/*
 * Identifies one election by the node that started it, that node's incarnation and a per-node
 * election counter, with equality and hashing over all three. toByteArray and read share one
 * binary layout: a signed short giving the length of the node bytes, those bytes, then the
 * incarnation and election number as big-endian longs.
 */
package zenvatia.keyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import zenvatia.util.debug.Debug;

public class ElectionId implements Serializable 
{
    protected KeyNodeId node;
    protected long incarnation;
    protected long electionNumber;

    public ElectionId(KeyNodeId id, long inc, long elecNum)
    {
	this.node = id;
	this.incarnation = inc;
	this.electionNumber = elecNum;
    }

    public static ElectionId fromByteArray(byte[] in)
	throws BadFormatException
    {
	ByteArrayInputStream inStream = new ByteArrayInputStream(in);
	DataInputStream inDataStream = new DataInputStream(inStream);
	return read(inDataStream);
    }

    /**
     * Reads the layout written by toByteArray from the stream's current position and leaves the
     * stream just after the two longs; truncated input surfaces as an IOException and is rethrown
     * as BadFormatException.
     */
    public static ElectionId read(DataInputStream in)
	throws BadFormatException
    {
	short nodeIdRepLength = 0;
	long tmpInc = 0;
	byte[] nodeIdRep = null;
	long tmpElecNum = 0;
	KeyNodeId tmpId = null;

	try
	{
	    nodeIdRepLength = in.readShort();
	    
	    nodeIdRep = new byte[nodeIdRepLength];

	    in.readFully(nodeIdRep, 0, nodeIdRepLength);
	    tmpId = KeyNodeId.fromByteArray(nodeIdRep);

            tmpInc = in.readLong();
	    tmpElecNum = in.readLong();
	}
	catch(IOException ioe)
	{
	    String msg = "bad array format: error was:" + ioe + " " +
		ioe.getMessage();
	    if (Debug.isActive())
	    {
		Debug.println("SessionKey.fromByteArray:" + msg);
	    }
	    throw new BadFormatException(msg);
	}
	return new ElectionId(tmpId, tmpInc, tmpElecNum);
    }

    /**
     * Writing to an in-memory stream is not expected to fail, so an IOException becomes an
     * unchecked RuntimeException rather than a declared one.
     */
    public byte[] toByteArray()
    {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	DataOutputStream dataStream = new DataOutputStream(out);

	byte[] nodeIdRep = node.toByteArray();

	try
	{
	    dataStream.writeShort((short)nodeIdRep.length);
	    dataStream.write(nodeIdRep, 0, nodeIdRep.length);
	    dataStream.writeLong(incarnation);
	    dataStream.writeLong(electionNumber);
	    dataStream.flush();
	}
	catch(IOException ioe)
	{
	    if (Debug.isActive())
	    {
		Debug.println("ElectionIdtoByteArray(): Caught unexpected IOException" + ioe.getMessage());
	    }
	    throw new RuntimeException("ElectionId.toArray: Caught unexpected IOException" + ioe.getMessage());
	}
	return out.toByteArray();
    }

    public KeyNodeId getNode()
    {
	return node;
    }

    public long getIncarnation()
    {
	return incarnation;
    }

    public long getElectionNumber()
    {
	return electionNumber;
    }

    /**
     * XOR of the hashes of the three parts; equal ids hash alike because equals compares the same
     * three fields.
     */
    public int hashCode()
    {
	int h = node.hashCode();
	h ^= (new Long(incarnation)).hashCode();
	h ^= (new Long(electionNumber)).hashCode();
	return h;
    }

    /**
     * Any object that is not an ElectionId, including null, is unequal.
     */
    public boolean equals(Object o)
    {
	if(o instanceof ElectionId)
	{
	    ElectionId ei = (ElectionId)o;
	    if((node.equals(ei.getNode()))&&
	       (incarnation == ei.getIncarnation())&&
	       (electionNumber == ei.getElectionNumber()))
	    {
		return true;
	    }

	}
	return false;
    }
	
    public String toString()
    {
	return "node: " + node.toString() + " incarnation: " + incarnation + " electionNumber: " + electionNumber;
    }

}
