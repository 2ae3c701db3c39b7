/*
 * Builds the four kinds of node in memory and moves them over a byte stream in the tagged format
 * described below. writeNode walks a node tree depth first and writes each field or argument count
 * before its elements. readNode rebuilds the tree by recursion. It passes a flag that only the
 * outermost call sets, so function and exception nodes are accepted only there. The node classes
 * just hold what they are given and hand conversion back to the INodeConverter, except primitives,
 * which answer their own value.
 */
package zenvatia.util.io.rpc.fope;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.util.io.rpc.IExceptionNode;
import zenvatia.util.io.rpc.IFunctionNode;
import zenvatia.util.io.rpc.INode;
import zenvatia.util.io.rpc.INodeConverter;
import zenvatia.util.io.rpc.INodeFactory;
import zenvatia.util.io.rpc.IObjectNode;
import zenvatia.util.io.rpc.IPrimitiveNode;

/**
 * Function, object, primitive and exception nodes, and their encoding on a stream. Every node starts
 * with a tag byte; numbers are big-endian:
 * <ul>
 * <li>'N' null
 * <li>'I' Integer: int32
 * <li>'S' String: string
 * <li>'O' object: string id, int32 count, count value nodes
 * <li>'F' function: string id, int32 count, count value nodes
 * <li>'E' exception: string id, string message
 * </ul>
 * A string is an int32 byte length (-1 for null) and that many UTF-8 bytes. Value nodes are 'N',
 * 'I', 'S' and 'O'; a function or exception node stands only at the top.
 */
public class NodeFactory implements INodeFactory {

	private static final byte NULL_TAG = (byte) 'N';
	private static final byte INTEGER_TAG = (byte) 'I';
	private static final byte STRING_TAG = (byte) 'S';
	private static final byte OBJECT_TAG = (byte) 'O';
	private static final byte FUNCTION_TAG = (byte) 'F';
	private static final byte EXCEPTION_TAG = (byte) 'E';

	/**
	 * Upper bound for one read in readString and for its buffer, so a declared string length costs
	 * memory only as its bytes actually arrive.
	 */
	private static final int READ_CHUNK_SIZE = 8192;

	public NodeFactory() {
	}

	public IPrimitiveNode createPrimitiveNode() {
		return new PrimitiveNode();
	}

	public IObjectNode createObjectNode(String anId) {
		return new ObjectNode(anId);
	}

	public IFunctionNode createFunctionNode(String anId) {
		return new FunctionNode(anId);
	}

	public IExceptionNode createExceptionNode(String anId) {
		return new ExceptionNode(anId);
	}

	/**
	 * DataOutputStream adds no buffer of its own, so every byte reaches anOutputStream at once;
	 * flushing that stream is left to the caller, as RPCManager does after each node.
	 */
	public void writeNode(INode aNode, OutputStream anOutputStream) throws IOException {
		write(aNode, new DataOutputStream(anOutputStream));
	}

	/**
	 * DataInputStream reads no further ahead than each value needs, so bytes after this node stay
	 * on anInputStream for the next call.
	 */
	public INode readNode(InputStream anInputStream) throws IOException {
		return read(new DataInputStream(anInputStream), true);
	}

	/**
	 * The instanceof order decides the tag: a node implementing more than one node interface is
	 * written as the first that matches. A null node is written as 'N', so it reads back as a
	 * PrimitiveNode holding null rather than as null.
	 */
	private void write(INode aNode, DataOutputStream out) throws IOException {
		if (aNode instanceof IPrimitiveNode) {
			Object value = ((IPrimitiveNode) aNode).getPrimitive();
			// Integer is tested first; any other non-null value is cast to String, the only other
			// type the IPrimitiveNode setters accept.
			if (value instanceof Integer) {
				out.writeByte(INTEGER_TAG);
				out.writeInt(((Integer) value).intValue());
			} else if (value != null) {
				out.writeByte(STRING_TAG);
				writeString((String) value, out);
			} else {
				out.writeByte(NULL_TAG);
			}
		} else if (aNode instanceof IObjectNode) {
			out.writeByte(OBJECT_TAG);
			writeString(aNode.getId(), out);
			writeList(((IObjectNode) aNode).getFields(), out);
		} else if (aNode instanceof IFunctionNode) {
			out.writeByte(FUNCTION_TAG);
			writeString(aNode.getId(), out);
			writeList(((IFunctionNode) aNode).getArguments(), out);
		} else if (aNode instanceof IExceptionNode) {
			out.writeByte(EXCEPTION_TAG);
			writeString(aNode.getId(), out);
			writeString(((IExceptionNode) aNode).getMessage(), out);
		} else if (aNode == null) {
			out.writeByte(NULL_TAG);
		} else {
			throw new IOException("Cannot encode node " + aNode);
		}
	}

	/**
	 * The count must precede the elements but an Iterator has no size, so the nodes are collected
	 * first; three fields give int32 3 followed by the three encoded fields.
	 */
	private void writeList(Iterator nodes, DataOutputStream out) throws IOException {
		List list = new ArrayList();
		while (nodes.hasNext()) {
			list.add(nodes.next());
		}
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			write((INode) list.get(i), out);
		}
	}

	/**
	 * The length counts UTF-8 bytes, not characters: "é" is written as length 2 followed by two
	 * bytes.
	 */
	private void writeString(String aString, DataOutputStream out) throws IOException {
		if (aString == null) {
			out.writeInt(-1);
			return;
		}
		byte[] bytes = aString.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/**
	 * topLevel is true only from readNode; nested fields and arguments are read with false, so an
	 * 'F' or 'E' inside them leaves the switch by break and ends in the IOException below, as does
	 * any unknown tag.
	 */
	private INode read(DataInputStream in, boolean topLevel) throws IOException {
		byte tag = in.readByte();
		// Created before the switch because the 'N', 'I' and 'S' cases all answer it; for 'N' it
		// is answered with no value set.
		PrimitiveNode primitive = new PrimitiveNode();
		switch (tag) {
		case NULL_TAG:
			return primitive;
		case INTEGER_TAG:
			primitive.setPrimitive(new Integer(in.readInt()));
			return primitive;
		case STRING_TAG:
			primitive.setPrimitive(readString(in));
			return primitive;
		case OBJECT_TAG:
			ObjectNode object = new ObjectNode(readString(in));
			// readCount rejects a negative count before the loop starts; a count of zero adds no
			// fields.
			for (int n = readCount(in); n > 0; n--) {
				object.addField(read(in, false));
			}
			return object;
		case FUNCTION_TAG:
			if (topLevel) {
				FunctionNode function = new FunctionNode(readString(in));
				for (int n = readCount(in); n > 0; n--) {
					function.addArgument(read(in, false));
				}
				return function;
			}
			break;
		case EXCEPTION_TAG:
			if (topLevel) {
				ExceptionNode exception = new ExceptionNode(readString(in));
				exception.setMessage(readString(in));
				return exception;
			}
			break;
		}
		// The tag appears in the message as its signed decimal byte value.
		throw new IOException("Invalid node tag \"" + tag + "\" received");
	}

	private int readCount(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid node count \"" + count + "\" received");
		}
		return count;
	}

	/**
	 * Reads in chunks, so a bad length fails at the end of the stream rather than allocating it.
	 */
	private String readString(DataInputStream in) throws IOException {
		// -1 is the marker writeString uses for null; every other negative length is rejected.
		int length = in.readInt();
		if (length == -1) {
			return null;
		}
		if (length < 0) {
			throw new IOException("Invalid string length \"" + length + "\" received");
		}
		// Both sizes are capped at READ_CHUNK_SIZE: a length of 20000 gives an 8192-byte buffer
		// and reads asking for at most 8192, 8192 and 3616 bytes, more reads if one returns fewer;
		// a length of 0 skips the loop and answers the empty string.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, READ_CHUNK_SIZE));
		byte[] buffer = new byte[Math.min(length, READ_CHUNK_SIZE)];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked for, so remaining tracks what is still owed;
			// -1 before it reaches zero means the stream ended inside the string.
			int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n < 0) {
				throw new EOFException();
			}
			bytes.write(buffer, 0, n);
			remaining -= n;
		}
		return bytes.toString("UTF-8");
	}

	private static class PrimitiveNode implements IPrimitiveNode {

		private Object myValue = null;

		/**
		 * Primitives carry no id on the stream, so this is always null.
		 */
		public String getId() {
			return null;
		}

		public void setPrimitive(Integer aValue) {
			myValue = aValue;
		}

		public void setPrimitive(String aValue) {
			myValue = aValue;
		}

		public Object getPrimitive() {
			return myValue;
		}

		/**
		 * The converter is not used: the value that was set, or null, is the object.
		 */
		public Object convertToObject(INodeConverter aConverter) {
			return myValue;
		}

		public String toString() {
			return String.valueOf(myValue);
		}
	}

	private static class ObjectNode implements IObjectNode {

		private final String myId;
		private final List myFields = new ArrayList();

		ObjectNode(String anId) {
			myId = anId;
		}

		public String getId() {
			return myId;
		}

		public void addField(INode aField) {
			myFields.add(aField);
		}

		public Iterator getFields() {
			return myFields.iterator();
		}

		public Object convertToObject(INodeConverter aConverter) throws Exception {
			return aConverter.convertObjectNodeToObject(this);
		}

		/**
		 * The id followed by the list's own form, e.g. point[1, 2].
		 */
		public String toString() {
			return myId + myFields;
		}
	}

	private static class FunctionNode implements IFunctionNode {

		private final String myId;
		private final List myArguments = new ArrayList();
		/**
		 * Not part of the encoding: readNode leaves it null, and the serving side sets it after
		 * reading.
		 */
		private Map myContext = null;

		FunctionNode(String anId) {
			myId = anId;
		}

		public String getId() {
			return myId;
		}

		public void addArgument(INode anArgument) {
			myArguments.add(anArgument);
		}

		public Iterator getArguments() {
			return myArguments.iterator();
		}

		public void setContext(Map aContext) {
			myContext = aContext;
		}

		public Map getContext() {
			return myContext;
		}

		public Object convertToObject(INodeConverter aConverter) throws Exception {
			return aConverter.convertFunctionNodeToObject(this);
		}

		public String toString() {
			return myId + "(" + myArguments + ")";
		}
	}

	private static class ExceptionNode implements IExceptionNode {

		private final String myId;
		private String myMessage = null;

		ExceptionNode(String anId) {
			myId = anId;
		}

		public String getId() {
			return myId;
		}

		public void setMessage(String aMessage) {
			myMessage = aMessage;
		}

		public String getMessage() {
			return myMessage;
		}

		/**
		 * The converter is expected to throw the mapped exception; null is answered only if it
		 * returns normally.
		 */
		public Object convertToObject(INodeConverter aConverter) throws Exception {
			aConverter.convertExceptionNodeToThrownException(this);
			return null;
		}

		public String toString() {
			return myId + ": " + myMessage;
		}
	}

}
