package zenvatia.util.msg;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import zenvatia.util.debug.Debug;

/**
 A simple message factory that maps message IDs to text messages.
 All messages are stored in a text resource bundle.

 A typical message resource file contains three entries per message.

 Using a message ID of VTNIDW22 as an example,

 VTNIDW22.msg   = <VTNM>: Attribute <VTNTA> not valid in <VTNTY>; deleted.
 VTNIDW22.type  = WARNING
 VTNIDW22.url   = (help page address)

 Once created the parameter substitution fields should not
 be localized.

 Sample output message:

 The trusted network <VTNM>: Attribute <VTNTA> not valid in <VTNTY>;
 deleted.
 Valid <VTNTY> attributes are: <VALIDATA>

 Please verify that the correct trusted network or parameters were
 specified.
 **/
public class MessageFactory
{


//*****************************************************************************
// Private static members

  private static final String propertiesFileName = "zenvatia/util/msg/SecurantMessages";

//*****************************************************************************
// Private members

  private ResourceBundle internalResourceBundle;

  /**
   * The bundle is loaded once per factory and cached, so later changes to the resource file are
   * not seen by this instance.
   */
  private ResourceBundle getResourceBundle()
  throws MissingResourceException {
    if ( internalResourceBundle == null ) {

       // Wired for just one property set for all text messages per product.
       internalResourceBundle =
        ResourceBundle.getBundle(propertiesFileName);
    }
    return internalResourceBundle;
  }

//*****************************************************************************
// Public interface methods

//-----------------------------------------------------------------------------
  /**
    Create the specified message object
    @param msgid message id string
    @return message object
    */
  public SecurantMsg createMsg(String msgid)
  {
    if ( Debug.isActive() )
      Debug.println( "MessageFactory: fetch message " + msgid );

    ResourceBundle resourceBundle = null;
    // A missing bundle prints a fixed message and exits the process with status 1, so createMsg
    // does not return.
    try { resourceBundle = getResourceBundle(); } // Terminal if bundle not found.
    catch ( MissingResourceException mre ) {
        System.out.println( "SVR-00000-E: Missing or corrupt message resource file: "
                                + MessageFactory.propertiesFileName );
        System.exit(1);
        }

    // Now lets try to format the stupid text messages. If the
    // attempt fails return a default message.
    String helpProperty     = new StringBuffer().append(msgid).append(".url").toString();  
    String messageProperty  = new StringBuffer().append(msgid).append(".msg").toString(); 
    String typeProperty     = new StringBuffer().append(msgid).append(".type").toString();
    String helpUrl          = null;
    String message          = null;
    String typeString       = null;
    
    // If any one of the three keys is missing, all three are replaced by the fallback, discarding
    // any values already read.
    try 
    {
      helpUrl     = resourceBundle.getString( helpProperty );
      message     = resourceBundle.getString( messageProperty );
      typeString  = resourceBundle.getString( typeProperty );
    }
    
    catch ( MissingResourceException mre ) {

        // Don't return null gracefully handle by building a still
        // friendly message.
        helpUrl     = "http://www.msgvendor.example";
        message     = new StringBuffer("Missing text message ")
                            .append(msgid).append(": check ").append(MessageFactory.propertiesFileName)
                            .toString();
        typeString  = "ERROR";
    }

    // Any type string other than exactly "WARNING" or "ERROR", including a difference in case,
    // yields INFORMATIONAL.
    int type = SecurantMsg.INFORMATIONAL;     
    if ( typeString.equals("WARNING")) type = SecurantMsg.WARNING; 
    if ( typeString.equals("ERROR"))   type = SecurantMsg.ERROR;
     
    // Details start as null; callers add them with setDetails or setThrowableAsDetails.
    return new SecurantMsg(msgid, type, helpUrl, message, null);
  }
}
