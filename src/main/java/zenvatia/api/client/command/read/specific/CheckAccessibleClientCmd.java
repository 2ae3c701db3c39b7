/*
 * Carries a user name, password, web server and URI as one command keyed by "checkAccessible". The
 * values come from the four-argument constructor or the setters, and the stream methods send and
 * restore them as four strings in a fixed order.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckAccessibleClientCmd implements IAPIClientCommand
{
    public static final String STRATEGY_KEY = "checkAccessible";
    protected String myUserName;
    protected String myPW;
    protected String myWebServer;
    protected String myURI;

    public CheckAccessibleClientCmd(String userName, String pw, String webServer, String URI)
    {
        myUserName  = userName;
        myPW        = pw;
        myWebServer = webServer;
        myURI       = URI;
    }

    /**
     * Leaves all four fields null; meant for an instance that readObject then fills from a stream.
     */
    public CheckAccessibleClientCmd()
    {
    }

    public Object strategyFor()
    {
        return STRATEGY_KEY;
    }

    public void setUserName(String aUserName)
    {
        myUserName = aUserName;
    }

    public String getUserName()
    {
        return myUserName;
    }

    public void setPassword(String aPW)
    {
        myPW = aPW;
    }

    public String getPassword()
    {
        return myPW;
    }
    
    public void setWebServer(String aWebServer)
    {
        myWebServer = aWebServer;
    }

    public String getWebServer()
    {
        return myWebServer;
    }

    public void setURI(String aURI)
    {
        myURI = aURI;
    }

    public String getURI()
    {
        return myURI;
    }

    /**
     * Reads user name, password, web server, then URI, the same order writeObject writes them;
     * changing the order on one side only would put each value into the wrong field.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        setUserName(inStream.readString());
        setPassword(inStream.readString());
        setWebServer(inStream.readString());
        setURI(inStream.readString());
    }

    /**
     * Writes through the getters, so values set by the setters after construction are the ones
     * sent.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(getUserName());
        outStream.writeString(getPassword());
        outStream.writeString(getWebServer());
        outStream.writeString(getURI());
    }
}
