/*
 * Exception for agent-object failures, built from a byte code, a message or a wrapped cause; the
 * cause-taking constructors delegate to the two-argument ones, which attach the cause.
 */
package zenvatia.instrumentation.adaptor.agentobject;

import pt.ipb.agentapi.MessageException;

/**
 * Agent object exceptions are thrown when problems occur during SNMP operations.
 */
public class AgentObjectException extends MessageException {

  public AgentObjectException(byte mssg) {
    super(mssg);
  }


  public AgentObjectException(Throwable e) {
    // A fixed prefix becomes the message, and the Throwable argument picks the (String, Throwable)
    // overload.
    this("AgentObjectException: ", e);
  }


  public AgentObjectException(String mssg) {
    super(mssg);
  }


  public AgentObjectException(Exception e) {
    this(e.getMessage(), e);
  }


  public AgentObjectException(String mssg, Exception e) {
    super(mssg);
    // Unlike the Throwable overload, a null cause is skipped here.
    if (e != null) {
      initCause(e);
    }
  }


  public AgentObjectException(String mssg, Throwable e) {
    super(mssg);
    initCause(e);
  }

}
