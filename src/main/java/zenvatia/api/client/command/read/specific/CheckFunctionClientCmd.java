/*
 * Carries a user name, password, application name and function name as one command keyed by
 * "checkFunction". The values come from the four-argument constructor or the setters, and the
 * stream methods send and restore them as four strings in a fixed order.
 */
package zenvatia.api.client.command.read.specific;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

public class CheckFunctionClientCmd implements IAPIClientCommand
{
    public static final String STRATEGY_KEY = "checkFunction";
    protected String myUserName;
    protected String myPW;
    protected String myAppName;
    protected String myFuncName;

    public CheckFunctionClientCmd(String userName, String pw, String appName, String funcName)
    {
        myUserName  = userName;
        myPW        = pw;
        myAppName   = appName;
        myFuncName  = funcName;
    }

    /**
     * Leaves all four fields null; meant for an instance that readObject then fills from a stream.
     */
    public CheckFunctionClientCmd()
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
    
    public void setAppName(String anAppName)
    {
        myAppName = anAppName;
    }

    public String getAppName()
    {
        return myAppName;
    }

    public void setFuncName(String aFuncName)
    {
        myFuncName = aFuncName;
    }

    public String getFuncName()
    {
        return myFuncName;
    }

    /**
     * Reads user name, password, application name, then function name, the same order writeObject
     * writes them; changing the order on one side only would put each value into the wrong field.
     */
    public void readObject(ISerializedInputStream inStream)
    {
        setUserName(inStream.readString());
        setPassword(inStream.readString());
        setAppName(inStream.readString());
        setFuncName(inStream.readString()); 
    }

    /**
     * Writes through the getters, so values set after construction are the ones sent.
     */
    public void writeObject(ISerializedOutputStream outStream)
    {
        outStream.writeString(getUserName());
        outStream.writeString(getPassword());
        outStream.writeString(getAppName());
        outStream.writeString(getFuncName()); 
    }
}
