/*
 * Reads the format through a DataInputStream, so numbers are big-endian. Strings and byte arrays
 * arrive as an int length then that many bytes, dates as GMT-formatted strings, and Java objects
 * through an ObjectInputStream held to a class allow list. IOExceptions and parse or
 * deserialization failures go to handleException instead of out of the method; if that returns,
 * the reader yields a default such as -1, false, zero or null. hasMoreData and skipIfNull look
 * ahead with mark and reset, so the wrapped stream must support marking. The inherited debugging
 * flag adds a trace line per value.
 */
package zenvatia.util.serialization;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import zenvatia.util.date.GMTStandardDateFormat;
import zenvatia.util.text.StringUtil;

public class SerializedInputStream
      extends SerializedStream
      implements ISerializedInputStream {
            
   /**
    * Cap of 10240 bytes on any string or byte-array length prefix, checked before the buffer is
    * allocated.
    */
   private static final int MAX_COMMAND_LENGTH = 10*1024;

   /**
    * The classes of the serializable objects the API sends (bulk data, changes and results, and
    * the command options maps) and of the values they hold; any other class is refused.
    */
   private static final ObjectInputFilter SERIALIZABLE_OBJECT_FILTER =
      ObjectInputFilter.Config.createFilter(
         "zenvatia.api.client.impl.UserData;zenvatia.api.client.impl.GroupData;" +
         "zenvatia.api.client.impl.EntityChangeImpl;zenvatia.api.client.impl.UserChangeImpl;" +
         "zenvatia.api.client.impl.UserChangeImpl$PropertyChange;zenvatia.api.client.impl.GroupChangeImpl;" +
         "zenvatia.api.client.impl.UniqueIdentifierImpl;zenvatia.api.client.impl.BulkResultImpl;" +
         "java.util.HashMap;java.util.Map$Entry;java.util.ArrayList;java.util.Date;java.lang.Object;" +
         "java.lang.Boolean;java.lang.Number;java.lang.Integer;java.lang.Float;!*");

   /**
    * InStream reads the ClearTrust Serialized Format.
    * Strings and byte arrays are written as an int length followed by
    * their bytes (strings in UTF-8).
   */
   public SerializedInputStream( InputStream inStream )
   {
      try
      {
         setInStream( inStream );
      }   
      catch(ClassCastException e)
      {
         handleException(e);
      }
   }

   public byte readByte()
   {
      byte readVal = (byte)0;      
      try
      {
        // End of stream shows up as an EOFException, so it takes the same handleException path as
        // other read errors; the same holds for each primitive reader below.
        readVal = dataInStream_.readByte();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read byte: " + readVal);
      }
      
      return readVal;
   }


   public int readInt()
   {
      // Callers get -1 when the read fails and handleException returns.
      int readVal = -1;      
      try
      {
        readVal = dataInStream_.readInt();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read int: " + readVal);
      }
      
      return readVal;
   }

   public short readShort()
   {
      short readVal = -1;      
      try
      {
        readVal = dataInStream_.readShort();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read short: " + readVal);
      }
      
      return readVal;
   }

   public long readLong()
   {
      long readVal = -1;      
      try
      {
        readVal = dataInStream_.readLong();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read long: " + readVal);
      }
      
      return readVal;
   }

   public String readString()
   {
      // -1 means no caller limit, leaving only MAX_COMMAND_LENGTH.
      return readString(-1);
   }
   
   public String readString(int lengthLimit) {
      String readVal = null;
      
      if (debugging) {
        debug("Reading String...");
      }
      
      try
      {
        // A failed prefix read gives -1, and a zero or negative length skips the byte loop, so the
        // result is null rather than an empty string.
        int strLen = readInt();
         
        if ( strLen > MAX_COMMAND_LENGTH ||
             ( lengthLimit >= 0 && strLen > lengthLimit ) ) {
            // For example readString(20) over a prefix of 30 throws here, and a prefix of 20000
            // throws with any limit. CommandLengthException is unchecked, so the IOException catch
            // below does not take it and it reaches the caller.
            throw new CommandLengthException ( "String length of " + strLen +
                    " exceeds set limit of " + lengthLimit );
        }
        
        int readLen = 0;
        byte[] aByteArray;
        
        // Lest have to read "" and not have case where 
        // trying to new byte array of size 0...
        if ( strLen > 0 ) {
         aByteArray = new byte[ strLen ];
         
         // read may return fewer bytes than asked, so readLen advances until the buffer is full;
         // -1 means the stream ended early.
         while (readLen < strLen)
         {
            int bytesRead = dataInStream_.read ( aByteArray, readLen, strLen-readLen );
            if ( bytesRead < 0 ) {
               throw new EOFException();
            }
            readLen += bytesRead;
         }
         
         try {
            // strLen counts UTF-8 bytes, not characters: "é" has a prefix of 2.
            readVal = new String( aByteArray, "UTF-8" );
         } catch ( UnsupportedEncodingException uee ) {
            // This is really a fatal error because UTF-8 encoding really
            // should be present --
            throw new RuntimeException ( "Critical failure in the JVM - UTF-8 encoding is not present." );
         }
        }
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Done with String: " + readVal);
      }
      
      return readVal;
   }
   
   public byte[] readBytes() 
   {
      byte readVal[] = null;
      
      if (debugging) {
        debug("Reading bytearray...");
      }
        
      try
      {
        // Same length scheme as readString but with only the fixed cap; a length of zero or less
        // returns null.
        int arrayLen = readInt();
        
        if ( arrayLen > MAX_COMMAND_LENGTH) {
            throw new CommandLengthException ( "Byte array length of " + arrayLen +
                    " exceeds maximum limit of " + MAX_COMMAND_LENGTH );
        }
         
         int readLen = 0;
         
         // Arrays of length 0 are neither instantiated nor read
         if ( arrayLen > 0 ) {
           readVal = new byte[arrayLen];

           while (readLen < arrayLen)
           {
              int bytesRead = dataInStream_.read ( readVal, readLen, arrayLen-readLen );
              if ( bytesRead < 0 ) {
                 throw new EOFException();
              }
              readLen += bytesRead;
           }
         }
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Done with bytearray: " + StringUtil.valueOf(readVal));
      }
        
      return readVal;
   }

   public boolean readBoolean()
   {
      boolean readVal = false;      
      try
      {
        readVal = dataInStream_.readBoolean();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read boolean: " + readVal);
      }
        
      return readVal;
   }


   public float readFloat()
   {
      float readVal = -1;      
      try
      {
        readVal = dataInStream_.readFloat();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read float: " + readVal);
      }
        
      return readVal;
   }


   public double readDouble()
   {
      double readVal = -1;      
      try
      {
        readVal = dataInStream_.readDouble();
      }   
      catch(IOException e)
      {
         handleException(e);
      }
      
      if (debugging) {
        debug("Read double: " + readVal);
      }
        
      return readVal;
   }
   /**
    * Read a Serialized Serializable Object that is in the Stream.
    */

   public java.io.Serializable readSerializableObject()
   {
     java.io.Serializable readObj = null;

      if(debugging)
      {
         debug("Reading SerializableObject...");
      }

      try
      {
        // A new ObjectInputStream reads a serialization header from the current position when
        // built, so every object in this format must be preceded by its own header.
        ObjectInputStream ois = new ObjectInputStream(dataInStream_);
        // The filter is set before readObject, so a class outside the list fails with
        // InvalidClassException, which the catch passes to handleException, leaving readObj null.
        ois.setObjectInputFilter(SERIALIZABLE_OBJECT_FILTER);
        readObj = (java.io.Serializable) ois.readObject();
      }
      catch(Exception e)
      {
         handleException(e);
      }

      if(debugging)
      {
         debug("Done with SerializableObject: " + readObj);
      }

      return readObj;
   }


   
   public int available()
   {
      // -1 on failure, which hasMoreData and skipIfNull treat like no data.
      int bytes = -1;
      try
      {
         bytes = dataInStream_.available();
      }
      catch (IOException ioe)
      {
         handleException(ioe);
      }

      return bytes;
   }

   public void skip(int bytes)
   {
      try
      {
         dataInStream_.skip(bytes);
      }
      catch (IOException ioe)
      {
         handleException(ioe);
      }

   }


   public Date readDate() {
      Date retDate = null;

      if (debugging) {
         debug("Reading Date...");
      }

      // Dates travel as length-prefixed strings; a null string, which includes a zero-length one,
      // yields a null Date without parsing.
      String dateString = readString();
      if (dateString != null) {
         try {
            retDate = GMTStandardDateFormat.getDateFormat().parse(dateString);
         } catch (ParseException pe) {
            handleException(pe);
         }
      }

      if (debugging) {
         debug("Done with Date.");
      }

      return retDate;
   }

   public char readChar() {
      char readVal = (char) 0;
      try {
         readVal = dataInStream_.readChar();
      } catch (IOException ioe) {
         handleException(ioe);
      }

      if (debugging) {
         debug("Read char: " + readVal);
      }

      return readVal;
   }

   public void close() throws IOException
   {
      dataInStream_.close();
   }

   /**
    * Returns the input stream.
    * @return InputStream
    */
   public InputStream getInStream() {
      // Returns the DataInputStream wrapper built by setInStream, not the stream given to the
      // constructor.
      return dataInStream_;
   }

   /**
    * Sets the input stream.
    * @param inStream The inStream to set
    */

   public void setInStream(InputStream inStream) {
      // Each call builds a new wrapper, so a mark set on the previous one is lost.
      dataInStream_= new DataInputStream(inStream);
   }


   /**
    * Set by the constructor through setInStream; every read in this class goes through it.
    */
   DataInputStream dataInStream_ = null ;

   public void mark(int readlimit)
   {
      // DataInputStream passes mark and reset to the wrapped stream; if that stream cannot mark,
      // reset throws an IOException that goes to handleException.
      dataInStream_.mark(readlimit);
   }

   public void reset()
   {
      try
      {
         dataInStream_.reset();
      }
      catch (IOException ioe)
      {
         handleException(ioe);
      }
   }

   
   private byte[] readRawBytes(int numBytes)
   {
     byte[] readVal  = null;
     int count = 0;

     if(debugging)
     {
       debug("Read of " + numBytes + " raw bytes requested.");
     }

     try
     {
       if(numBytes > 0)
       {
          readVal = new byte[numBytes];

          // readFully blocks until exactly numBytes are read or throws EOFException; a count of
          // zero or less returns null.
          dataInStream_.readFully(readVal);
          count = numBytes;
       }
     }
     catch (IOException ioe)
     {
       handleException(ioe);
     }

     if(debugging)
     {
       debug("Done with raw bytes, read " + count + ": " + readVal);
     }

     return readVal;
   }

   /**
     * Does the stream have any more data to read.
     * This method can be called at the end of writing from the server
     * to ensure
     * that the stream has no more data in it.
     */

   public boolean hasMoreData()
   {
      boolean moreData = false;
      int available = available();
      String endTag = ":EOC";

      // available counts only bytes readable without blocking, so 0 gives false even if more data
      // is still on its way.
      if(available > 0)
      {
         // A ":EOC" tag written as a string takes a four-byte prefix plus four bytes, 8 in all, so
         // more than 8 available bytes must hold more than the tag. With 1 to 8, the string is
         // read ahead and rewound; exactly 8 bytes holding the tag give false.
         if(available > endTag.length() + 4)
         {
            moreData = true;
         }

         else
         {
            mark(available);

            String dataEnd = readString();

            if(!endTag.equals(dataEnd))
            {
               moreData = true;
            }

            reset();
         }

      }

      return moreData;
   }

   /**
    * Used only for handling null objects. A header of four zero bytes,
    * or a header followed by a 'p' byte, marks a null object, which is
    * skipped. Otherwise the stream is rewound to where it was.
    */

   public boolean skipIfNull()
   {
     int available = available();
     boolean skippedNull = false;

     byte[] nullObject=new byte[]{0, 0, 0, 0};
     byte[] externalizableObjectHeader=new byte[]{0, 0, 0, 4};

     if(available > 0)
     {
       // read the first four integer bytes.
       mark(available);

       // The mark just set lets reset rewind across all available bytes. Four zero bytes are also
       // how an int 0 is written, such as an empty string's length prefix, so that too is consumed
       // and taken as null.
       byte[] bytes = readRawBytes(4);

       // Four zeros stay consumed and give true; 0,0,0,4 rewinds and gives false; any other header
       // reads a fifth byte, where 'p' leaves all five consumed with true and any other byte
       // rewinds with false.
       if(byteCompare(bytes, nullObject))
       {
         skippedNull = true;
       }

       else if(byteCompare(bytes, externalizableObjectHeader))
       {
         // rewind so the object can be read from its header
         reset();
       }

       else
       {
         // a following 'p' byte also marks a null object
         if(readRawBytes(1)[0] == 'p')
         {
           skippedNull = true;
         }

         else
         {
           reset();
         }
       }

     }

     return skippedNull;
   }

   public boolean byteCompare(byte[] bytes1,  byte[] bytes2)
   {
     boolean isEqual = false;
     int i = 0;
     int last = -1;

     // Arrays of different length leave last at -1, so the loop never runs and i, still 0, differs
     // from last. Equal lengths give true only if the loop reaches the end, two empty arrays
     // compare equal, and a null argument throws NullPointerException.
     if(bytes1.length == bytes2.length)
     {
       last = bytes1.length;
     }

     while(i < last)
     {
       if(bytes1[i] != bytes2[i])
       {
         break;
       }

       i++;
     }

     isEqual = (i == last);

     return isEqual;
   }
}
