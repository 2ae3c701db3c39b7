/*
 * Message a resource sends to register its JMX listen port; the inherited message text is always
 * empty.
 */
package zenvatia.instrumentation.message;

public class RegistrationMessage extends InstrumentationMessage {
  
  private int listenPort;
  
  public RegistrationMessage(
  		String domain, 
  		int resourceType,
  		int listenPort) {
  	super(domain, resourceType,"");
		this.listenPort = listenPort;  	
  }
  
  public int getListenPort() {
  	return listenPort;
  }

}
