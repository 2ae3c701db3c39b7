/*
 * Write side matching ISerializedInputStream: one typed method per value kind, writeObject for an
 * ISerializable whose own writeObject takes this stream type, writeSerializableObject for plain
 * Java Serializable values, plus flush, close and a debug hook.
 */
package zenvatia.util.serialization;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public interface ISerializedOutputStream {
      
    void writeInt(int val);
    void writeBytes(byte[] theArray);
    void writeLong(long val);
    void writeShort(short val);
    void writeString(String val);
    void writeBoolean(boolean val);
    void writeFloat(float val);
    void writeDouble(double val);
    void writeDate(Date val);
    void writeObject(ISerializable serializableObject);
    void writeSerializableObject(Serializable serializableObject);
    void flush();
    void close() throws IOException;

    /**
     * Will log a message if logging is active on the stream.
     */
     void debug(String what);
    
}
