package zenvatia.util.msg;

import java.util.Hashtable;
import java.util.Vector;

import zenvatia.util.exception.ExceptionUtil;
import zenvatia.util.tokenizer.CharacterTokenizer;

/**
 A secuarnt message object combines message ID's into text messages.
 Messages are tokenized and parameterized with a text token enclosed
 by brackets <TOKEN>.  Implements cloneable by default, but conditional
 behavior should be expected with this implementation.  At a minimum,
 the user should maintain only a stateless discardable reference of this
 object.
 <P>
 The major design constraint is to support message pre-parsing as
 much as possible and support streaming message creation during
 runtime by message ID. The text message is expected to be segmented
 into a Vector storing String objects containing the parameter tokens.
 All message token enclosure characters are removed. The message toString()
 method is responsible for inserting parameters directly.
 <P>
 Poor choice of the private/public keyword or simple oversight has
  put a few unnecessary public methods on this class.
 **/
public class SecurantMsg implements Cloneable {


//*****************************************************************************
// Public static members

public static final int INFORMATIONAL = 0;
public static final int WARNING = 1;
public static final int ERROR = 2;


//*****************************************************************************
// Private constants

      static final int INITIAL_CAPACITY = 4;

//*****************************************************************************
// Private members

      // App-defined or expected member vars
      private int    myMsgType;
      private String myHelpURL;
      private String myMsg;
      private String myDetailMsg;
      private String myMsgId;

      private Vector myArray;
      /**
       * Parameters persist across getMsg() calls until they are overwritten by setParam or removed
       * by clearAllParam().
       */
      private Hashtable myParamTable = new Hashtable(INITIAL_CAPACITY);

//*****************************************************************************
// Constructor

public SecurantMsg( String msgId, int msgType, String helpURL, String aMsg, String aDetailMsg )
{
   myMsgId        = msgId;
   myMsgType      = msgType;
   myHelpURL      = helpURL;
   myDetailMsg    = aDetailMsg;

   // Tokenize message.
   tokenizeMsg( aMsg );
}
//*****************************************************************************
// Public interface methods

    public String getMsgId()
    { return myMsgId; }

    public void setMsgId(String msgId)
    {
        myMsgId = msgId;
    }


    public int getMsgType()
    { return myMsgType; }

    public void setMsgType(int msgType)
     {
        myMsgType = msgType;
     }


    public String getHelpURL()
     { return myHelpURL; }

    public void setHelpURL(String helpURL)
     {
        myHelpURL = helpURL;
     }

    public String getMsg()
    {
        // The text is rebuilt from the tokens and the current parameters on every call.
        return concatMsg();
    }

    public void setMsg(String aMsg)
    {
        tokenizeMsg( aMsg );
    }

    public String getDetails() { return myDetailMsg; }
    

    public void setDetails(String aDetailMsg)
    {myDetailMsg = aDetailMsg;}


    public void setThrowableAsDetails(Throwable t) {
        
        // This replaces any existing details.
        myDetailMsg = "Details: " + t.toString() + "\n\nStack Trace: " +
                            ExceptionUtil.getStackTrace(t);
         
    }
    public void clearAllParam()
     {
          myParamTable.clear();
     }

    public void setParam(String param, String value)
     {
         // Hashtable rejects null values, so a null value is stored as the visible text "<null>".
         String tmpValue = (value != null) ? value : "<null>";
         myParamTable.put( param, tmpValue );
     }

/**
 * Clones this object.  This object implements <code>Cloneable</code>.
 * @return A reference to the cloned version, or <code>null</code> if
 * cloning is not supported.
 */
    public Object clone()
     {
         SecurantMsg aMsg = null;

         // super.clone() is shallow: the clone shares myArray and myParamTable, so setParam or
         // clearAllParam on either copy affects both. setMsg on one copy replaces only its own
         // myArray.
         try { aMsg = (SecurantMsg)super.clone(); }
         catch ( CloneNotSupportedException e ) { e.printStackTrace(); }

         return aMsg;
     }

    public String toString()
     {
        String retStr = getMsg();

        // Details follow the message after a blank line; getMsg() alone never includes them.
        if (myDetailMsg != null) {
             retStr = new StringBuffer(retStr).append("\n\n").append(this.getDetails()).toString();
        }
             

        return retStr;
     }

//*****************************************************************************
// Private/helper methods

   /**
    Breaks apart the message into location sensitive easy to parse data
    elements. The token substition character is the brackets. This should
    give us basic substitution capabilities and the expense of tokenization
    up front.
    <P>
    All token field markers are removed before being stored in
    myArray. The field ordering is establised with bracketing
    characters absent.

    @param aMsg message text string
    **/
   protected void tokenizeMsg( String aMsg )
   {
      
      String token;

      int index    = 0;
      int paramPos = 0;

      // Reading up to '<' and then up to '>' alternates text and token names in myArray, with the
      // brackets dropped.
      CharacterTokenizer tokenizer = new CharacterTokenizer(aMsg, "<");
      myArray = new Vector();

          while (tokenizer.hasMoreTokens()) {

            myArray.add(tokenizer.next());
            tokenizer.setDelimiter(">");
            token = tokenizer.next();
            if (token != null) {

              try {

               myArray.add(token);
              } catch (NumberFormatException e) {

                // Just ignore it as it isn't really a parameter we want.
              }
            }
            tokenizer.setDelimiter("<");
          }
   }

   protected String concatMsg() {

      StringBuffer sb = new StringBuffer(200);
      String str;
      String param;

      for (int i=0; i < myArray.size(); i++) {

        // Every element, whether text or token name, is looked up as a parameter key. For example,
        // the elements "Attribute ", "VTNTA" and " not valid", with VTNTA set to "mtu", give
        // "Attribute mtu not valid". Text equal to a parameter name is replaced too, and an unset
        // token prints as its bare name.
        str = (String)myArray.elementAt(i);
        param = (String)myParamTable.get(str);
        if (param==null) sb.append(str);
        else sb.append(param);
      }
      return sb.toString();
   }
}
