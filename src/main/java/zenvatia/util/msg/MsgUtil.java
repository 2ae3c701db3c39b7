/*
 * Turns message IDs into SecurantMsg objects through a shared MessageFactory and hands each one to
 * one of three Command objects, chosen by message type. All settings are static, so each setter
 * changes behavior for every caller in the process. createMsg(Throwable) reads the exception table
 * with no null check, so setExceptionTable must be called first.
 */
package zenvatia.util.msg;

import zenvatia.util.command.Command;

public class MsgUtil
                  {

              
//Members
              protected static Command     myInfoLogCmd    = null;
              protected static Command     myWarningLogCmd = null;
              protected static Command     myErrorLogCmd   = null;
              protected static MessageFactory myMsgFactory = new MessageFactory();
              protected static ExceptionTable myTable = null;
              
//***************************************************************************
//Public static methods

        
 public static void setMsgFactory(MessageFactory aMsgFactory) {

    myMsgFactory = aMsgFactory;
 }

 public static void setExceptionTable(ExceptionTable aTable) {
     myTable = aTable;
 }
 public static void setErrorLogCmd(Command aCmd) {

     myErrorLogCmd = aCmd;
 }

 public static void setInfoLogCmd(Command aCmd) {

     myInfoLogCmd = aCmd;
 }

 public static void setWarningLogCmd(Command aCmd) {

     myWarningLogCmd = aCmd;
 }

 public static SecurantMsg createMsg(String msgId) {

    return myMsgFactory.createMsg(msgId);
 }

 public static void printMsg(String msgId) {
    printMsg(createMsg(msgId));
 }
    
        /**
         * Passes the message to the log command for its type; prints it
         * to standard output if no command handled it.
         */
 public static void printMsg(SecurantMsg aMsg) {

   Boolean handleMsg = null;
   Command aLogCmd = getLogCmd(aMsg);

   if (aLogCmd != null) {

     // The command must return a Boolean or null; any other result makes this cast throw
     // ClassCastException.
     handleMsg = (Boolean) aLogCmd.executeOn(aMsg);
   }

   // A null result counts as unhandled, just like a missing command, so the message still reaches
   // standard output.
   if ((handleMsg == null) || !(handleMsg.booleanValue())) {

      System.out.println(aMsg);
   }
 }
 public static SecurantMsg createMsg(Throwable t) {

     // The table maps the throwable to a message ID. If the factory returns null, the generic
     // GUI-00001 message is used instead, and the stack trace becomes its details.
     SecurantMsg msg = createMsg(myTable.getMsgId(t));

     if (msg == null) {
         msg = createMsg("GUI-00001");
     }
     msg.setThrowableAsDetails(t);
     return msg;
 }

 public static String getString(String msgId) {

     String retString = null;
     SecurantMsg msg = createMsg(msgId);

     if (msg == null) {
       retString = createMsg("GUI-00001").getMsg();
     } else {
       retString = msg.getMsg();
     }
     return retString;
 }

 public static Command getLogCmd(SecurantMsg aMsg) {

     Command retCmd = null;

     // A type other than the three constants yields null, which printMsg treats as no command.
     switch (aMsg.getMsgType()) {

       case SecurantMsg.INFORMATIONAL:
         retCmd = myInfoLogCmd;
         break;
       case SecurantMsg.WARNING:
         retCmd = myWarningLogCmd;
         break;
       case SecurantMsg.ERROR:
         retCmd = myErrorLogCmd;
         break;
       default:
         break;
     }
     return retCmd;
 }

    
 
}
