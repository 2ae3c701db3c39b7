/*
 * Carries a web server key plus an array of URIs under STRATEGY_KEY. The URIs are exposed through
 * the by-names accessors and the key through the primary-key accessors. The wire form is the key
 * bytes, then an int count, then that many strings; writeObject and readObject must agree on this
 * layout.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNamesClientCmd;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

import java.util.ArrayList;
import java.util.List;

public class GetServerTreesForWebServerByURIsClientCmd implements IAPIClientCommand, IAPIByNamesClientCmd, IAPIPrimaryKeyClientCmd {
    public static final String STRATEGY_KEY = "getServerTreesForWebServerByURIsCmd";

    protected byte[] _webServerPK = null;
    protected String[] _URIs = null;

    public GetServerTreesForWebServerByURIsClientCmd(byte[] aWebServerPK, String[] aUris) {
        _webServerPK = aWebServerPK;
        _URIs = aUris;
    }

    public GetServerTreesForWebServerByURIsClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        _webServerPK = inStream.readBytes();
        // The count that writeObject wrote precedes the strings; a negative count is rejected
        // before any string is read.
        int length = inStream.readInt();
        if ( length < 0 )
            throw new IllegalArgumentException("Invalid URI count: " + length);
        // Collects the strings into a list, then copies them into a String[]. A count of zero
        // gives an empty array, not null.
        List uris = new ArrayList();
        for ( int i = 0; i < length; i++ )
            uris.add(inStream.readString());
        _URIs = (String[]) uris.toArray(new String[uris.size()]);
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(_webServerPK);
        // _URIs must be non-null here, or reading .length throws NullPointerException. For
        // example, key K with {"/a","/b"} writes K, then 2, then "/a", then "/b".
        outStream.writeInt(_URIs.length);
        for ( int i = 0; i < _URIs.length; i++ )
            outStream.writeString(_URIs[i]);
    }

    public void setNames(String[] uris) {
        _URIs = uris;
    }

    public void setObjPK(byte[] pk) {
        _webServerPK = pk;
    }

    public String[] getNames() {
        return _URIs;
    }

    public byte[] getObjPK() {
        return _webServerPK;
    }

}
