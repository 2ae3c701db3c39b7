package zenvatia.util.serialization;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import zenvatia.util.date.GMTStandardDateFormat;
import zenvatia.util.text.StringUtil;

/**
 * Gives a standard way to serialize basic types to an output stream.  All streams must
 * have 1-to-1 mappings to other SerializedInputStreams in order to deserialize an object
 * properly.
 */

public class SerializedOutputStream extends SerializedStream implements ISerializedOutputStream
{
  //~ Member Fields =========================================================================================

  /** Stream to write data to. */
  private DataOutputStream myDataOutStream_ = null;

  //~ Constructors ==========================================================================================

  /**
   * Creates a new SerializedOutputStream object.
   *
   * @param  outStream  the stream to write to
   */
  public SerializedOutputStream(OutputStream outStream)
  {
    // handleException always throws, so a ClassCastException here escapes the constructor as a
    // SerializationException.
    try
    {
      setOutStream(outStream);
    }
    catch (ClassCastException e)
    {
      handleException(e);
    }
  }

  //~ Methods ===============================================================================================

  /**
   * Writes an int to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeInt(int writeVal)
  {
    if (debugging)
      debug("Writing int: " + writeVal);
    try
    {
      // DataOutputStream writes 4 bytes, high byte first. For example, 258 becomes 00 00 01 02.
      // handleException declares no checked exception, so the SerializationException it throws is
      // unchecked.
      myDataOutStream_.writeInt(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a long to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeLong(long writeVal)
  {
    if (debugging)
      debug("Writing long: " + writeVal);
    try
    {
      myDataOutStream_.writeLong(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a short to the OutputStream.
   *
   * @param  writeVal  the value to write
   */
  public void writeShort(short writeVal)
  {
    if (debugging)
      debug("Writing short: " + writeVal);
    try
    {
      myDataOutStream_.writeShort(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a string to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeString(String writeVal)
  {
    if (debugging)
      debug("Writing String: " + writeVal + "...");

    try
    {
      // The length prefix counts UTF-8 bytes, not chars. For example, "é" writes length 2 then 2
      // bytes. A null string and "" both produce a bare 0 length, so a reader cannot tell them
      // apart.
      if (writeVal != null)
        writeBytes(writeVal.getBytes("UTF-8"));
      else
      {
        if (debugging)
          debug("String was null, writing int.");
        writeInt(0);
      } // end if-else
    }
    catch (Exception e)
    {
      handleException(e);
    } // end try-catch

    if (debugging)
      debug("Done with String.");
  }

  /**
   * Writes the length of a byte array followed by its contents.
   *
   * @param  writeVal  the bytes to write, may be null
   */
  public void writeBytes(byte[] writeVal)
  {
    try
    {
      // Null and an empty array both encode as just a 0 length. For example, {1,2,3} becomes 00 00
      // 00 03 01 02 03, 7 bytes in all.
      int writeValLen = (writeVal == null ? 0 : writeVal.length);
      writeInt(writeValLen);
      // With a zero length nothing follows the prefix, so the reader must not try to read a body.
      if (writeValLen > 0)
      {
        if (debugging)
          debug("Writing bytearray: " + StringUtil.valueOf(writeVal));

        myDataOutStream_.write(writeVal, 0, writeValLen);
      } // end if
    }
    catch (Exception e)
    {
      handleException(e);
    } // end try-catch
  }

  /**
   * Writes a boolean to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeBoolean(boolean writeVal)
  {
    if (debugging)
      debug("Writing boolean: " + writeVal);
    try
    {
      myDataOutStream_.writeBoolean(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a float to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeFloat(float writeVal)
  {
    if (debugging)
      debug("Writing float: " + writeVal);
    try
    {
      myDataOutStream_.writeFloat(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a double to the OutputStream
   *
   * @param  writeVal  the value to write
   */
  public void writeDouble(double writeVal)
  {
    if (debugging)
      debug("Writing double: " + writeVal);
    try
    {
      myDataOutStream_.writeDouble(writeVal);
    }
    catch (IOException e)
    {
      handleException(e);
    }
  }

  /**
   * Writes a Date to the OutputStream.
   *
   * @param  writeVal  the value to write
   */
  public void writeDate(Date writeVal)
  {
    if (debugging)
      debug("Writing Date as String...");
    // A null date is the same zero-length string as a null string. A non-null date is sent as
    // text, which the reader has to parse with the same GMTStandardDateFormat pattern.
    if (writeVal == null)
    {
      writeString(null);
    }
    else
    {
      writeString(GMTStandardDateFormat.getDateFormat().format(writeVal));
    } // end if-else
    if (debugging)
      debug("Done with Date.");
  }

  /**
   * flushes the data to the output stream
   */
  public void flush()
  {
    if (debugging)
      debug("Flushing output stream...");
    try
    {
      myDataOutStream_.flush();
    }
    catch (IOException e)
    {
      handleException(e);
    } // end try-catch
    if (debugging)
      debug("Done with flush.");
  }

  /**
   * We make the following contract: it is the implementing clients duty to send or read
   * the CLASS NAME, and ONLY the class name to a stream.  After this, or doing any forms
   * of handshaking together, the object can be dealt applications internally to it.
   *
   * @param  writeObj  the object to write, may be null
   */
  public void writeObject(ISerializable writeObj)
  {
    if (debugging)
      debug("Writing Object: " + writeObj + "...");

    try
    {
      // A reader expecting a class name finds a 0 length here and treats it as a null object.
      if (writeObj == null)
      {
        // write the String base form of null, to show it will be a null
        // object and not a string that says 'null'.
        writeString(null);
      }
      else
        writeObj.writeObject(this);
    } // end try
    catch (Exception e)
    {
      handleException(e);
    } // end try-catch
    if (debugging)
      debug("Done with Object.");
  }

  /**
   * Writes an object using Java serialization.
   *
   * @param  writeObj  the object to write
   */
  public void writeSerializableObject(Serializable writeObj)
  {
    if (debugging)
      debug("Writing SerializableObject: " + writeObj + "...");
    try
    {
      // A new ObjectOutputStream is built on every call, so each object is preceded by its own
      // serialization stream header. The reading side needs a fresh ObjectInputStream per object
      // to match.
      ObjectOutputStream oos = new ObjectOutputStream(myDataOutStream_);
      oos.writeObject(writeObj);
    } // end try
    catch (IOException e)
    {
      handleException(e);
    }
    if (debugging)
      debug("Done with SerializableObject.");
  } // end writeSerializableObject( )

  /**
   * Flush this stream, and close the underlying output stream
   *
   * @throws  IOException  throws it from the vanilla stream
   */
  public void close() throws IOException
  {
    // Closing the DataOutputStream flushes it and also closes the stream passed to setOutStream.
    myDataOutStream_.close();
  }

  /*-----------------------------------------------------*/
  //////////////////// Setters/Getters /////////////////////
  /*-----------------------------------------------------*/

  /**
   * Gets the output stream being used by this serializer
   *
   * @return  the output stream
   */
  public OutputStream getOutStream()
  {
    // This returns the DataOutputStream wrapper, not the stream that was passed in.
    return (myDataOutStream_);
  }

  /**
   * Sets the 'raw' output stream to write to.
   *
   * @param  outStream  the stream to write to
   */
  public void setOutStream(OutputStream outStream)
  {
    // Each call replaces the wrapper, and every later write goes only to the new stream.
    myDataOutStream_ = new DataOutputStream(outStream);
  }
}
