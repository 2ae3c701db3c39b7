package zenvatia.util.io;

import java.io.ByteArrayOutputStream;

/**
 * Simple wrapper to allow external reuse of the ByteArrayOutputStream
 * buffer, with a method that reports whether the buffer was replaced.
 */
public class FastByteArrayOutputStream
    extends ByteArrayOutputStream
{
	/**
	 * The buffer supplied by the caller, kept so that checkOverrun can
	 * tell by identity whether the stream has grown into a new buffer.
	 */
	protected byte[] origArray = null ;
	
    public FastByteArrayOutputStream()
    {
        super();
    }

	/**
	 * This creates an output stream using this buffer, using the filled in
	 * value of count. If the buffer grows then checkOverrun will return
	 * true.
	 * 
     * @param buf a pointer to a buffer containing filled data
     * @param count the number of bytes filled
     */
	public FastByteArrayOutputStream(byte[] buf, int count)
	{
		super() ;
		// The caller's array is used in place without copying, and count must not exceed its
		// length. Writing past its length makes the stream allocate a larger array.
		this.buf = buf ;
		origArray = buf ;
		this.count = count ;
	}
	
	/**
	 * Once this returns true, later writes are absent from the caller's array and must be read
	 * through toByteArray or buf.
	 */
	public boolean checkOverrun()
	{
		// Return true if an external buffer was set and has since been replaced
		if (origArray == null || origArray == buf)
			return false ;
		return true ;
	}	
}
