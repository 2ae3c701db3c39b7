package zenvatia.dispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import zenvatia.util.data.PersistentSet;

/**
 * A persistent set to hold auth server details
 */
public class AuthServerDetailsSet extends PersistentSet {

	/**
	 * The underlying set containing the auth servers
	 */
	private Set underlyingSet;


	/**
	 * Constructs the set with the given file name.
	 **/
	public AuthServerDetailsSet(String s){
		super(s);
	}

	/**
	 * Created lazily as a TreeSet, so entries are ordered and deduplicated by compareTo, not
	 * equals.
	 */
	protected Set getUnderlyingSet(){
		if( underlyingSet == null )
			underlyingSet = new TreeSet();
		return underlyingSet;
	}

	/**
	 * Write the given object to a PrintWriter
	 **/
	protected void writeObjectToWriter(PrintWriter writer, Object obj)
		throws IOException {
		try{
			// A non-AuthServerDetails element surfaces as an IOException naming its class.
			AuthServerDetails asd = (AuthServerDetails) obj;
			
			// start a new server block
			writer.println("[server]");
			
			// print out all the fields for this server
			writer.println("address=" + asd.getHostName());
			writer.println("port=" + asd.getPort());
			// An empty exportAddress line is still written so every block keeps the fixed
			// four-line layout the reader expects.
			if( asd.hasExportAddress() )
				writer.println("exportAddress=" + asd.getExportAddress());
			else
				writer.println("exportAddress=");

			writer.println("locationClass=" + asd.getLocationClass());
		}catch(java.lang.ClassCastException cce){
			throw new IOException("Attempt to store object of type " + 
									obj.getClass().getName() + 
									" in AuthServerDetailsSet");
		}
	}

	/**
	 * Returns the value of a key=value line, or null unless there are exactly two tokens. Example:
	 * "exportAddress=" yields one token, so null. A value containing '=' also gives null.
	 */
	private String getSecondToken(String s){
		StringTokenizer tk = new StringTokenizer(s,"=");
		if( tk.countTokens() != 2 )
			return null;
		tk.nextToken();
		return tk.nextToken();
	}

	/**
	 * Reads one server block from the BufferedReader given.
	 * @param inputReader the reader from which to construct an Object
	 * @return the AuthServerDetails read.
	 * @throws IOException if the block does not start with [server]
	 **/
	protected Object readObjectFromBufferedReader(BufferedReader inputReader)
		throws IOException{
		
		// first thing we read must be [server]
		String headerString = inputReader.readLine();
		if( headerString.equals("[server]") == false )
			throw new IOException("Object read error: Missing [server] deliminator in "+getFileName());

		// Lines are read by position: address, port, exportAddress, locationClass. The keys
		// themselves are never checked.
		String hostName = getSecondToken(inputReader.readLine());
		// A port line without a value gives null, and Integer.valueOf then throws
		// NumberFormatException.
		int port = Integer.valueOf(getSecondToken(inputReader.readLine())).intValue();
		String exportAddress = getSecondToken(inputReader.readLine());
		String locationClass = getSecondToken(inputReader.readLine());

		return new AuthServerDetails(hostName,port,exportAddress,locationClass);
	}
}
