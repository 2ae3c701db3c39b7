/*
 * Carries a web server key and one URI and maps them onto generic interfaces. getName/setName act
 * on the URI and getObjPK/setObjPK act on the server key, so code written against
 * IAPIByNameClientCmd or IAPIPrimaryKeyClientCmd can fill the command. writeObject sends the key
 * bytes and then the URI string, and readObject reads them in that order.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.read.IAPIByNameClientCmd;
import zenvatia.api.client.command.read.IAPIPrimaryKeyClientCmd;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class GetServerTreeForWebServerByURIClientCmd implements IAPIClientCommand, IAPIByNameClientCmd, IAPIPrimaryKeyClientCmd {
    public static final String STRATEGY_KEY = "getServerTreeForWebServerByURICmd";

    protected byte[] _webServerPK = null;
    protected String _URI = null;

    public GetServerTreeForWebServerByURIClientCmd(byte[] aWebServerPK, String aUri) {
        _webServerPK = aWebServerPK;
        _URI = aUri;
    }

    public GetServerTreeForWebServerByURIClientCmd() {
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        _webServerPK = inStream.readBytes();
        _URI = inStream.readString();
    }

    public void writeObject(ISerializedOutputStream outStream) {
        outStream.writeBytes(_webServerPK);
        outStream.writeString(_URI);
    }

    /**
     * The by-name slot holds the URI, so a generic caller's setName changes _URI.
     */
    public void setName(String uri) {
        _URI = uri;
    }

    /**
     * The primary-key slot holds the web server key.
     */
    public void setObjPK(byte[] pk) {
        _webServerPK = pk;
    }

    public String getName() {
        return _URI;
    }

    public byte[] getObjPK() {
        return _webServerPK;
    }

}
