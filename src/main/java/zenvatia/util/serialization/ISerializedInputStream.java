package zenvatia.util.serialization;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public interface ISerializedInputStream {
    byte readByte();
    byte[] readBytes();
    int readInt();
    short readShort();
    long readLong();
    String readString();
    boolean readBoolean();
    float readFloat();
    double readDouble();
    Date readDate();
    char readChar();
    Serializable readSerializableObject();
    int available();
    void skip( int bytes );
    void close() throws IOException;
    void mark( int readlimit );
    void reset();

        // if there is more data to read
    boolean hasMoreData();
    
    //1. Another way of stuffing a null in the stream (already support null strings, arrays, Serializable Objects)
    //2. Since .Objects when recreated will need their own way of "header" the "Header" for a null
    //   is the ultimate version of handling the specific case (more flexible)
    boolean skipIfNull();

    
    /**
     * Will log a message if logging is active on the stream.
     */
     void debug(String what);
}
