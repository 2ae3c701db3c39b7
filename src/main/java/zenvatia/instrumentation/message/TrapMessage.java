/*
 * Message for one trap notification. It carries a trap type and the sender's uptime alongside the
 * inherited domain, resource type and text. toString renders all five fields as
 * semicolon-separated name = value pairs.
 */
package zenvatia.instrumentation.message;

public class TrapMessage extends InstrumentationMessage {

	private String TRAP_MESSAGE = "A server event has triggered a trap notification";
  /**
   * Uptime in hundredths of a second, as computed by InstrumentationResource.sendTrap.
   */
  private long sysUpTime;
  private String trapType;
  
  public TrapMessage(
  		String domain, 
  		int resourceType, 
  		String trapType,
  		String message,
  		long sysUpTime)
  {
    super(domain, resourceType, message);
    this.sysUpTime = sysUpTime;
    this.trapType = trapType;
  }
  
  public long getSysUpTime() {
  	return sysUpTime;
  }
  
  public String getTrapType() {
  	return trapType;
  }
  
  public String toString() {
  	return "TrapMessage: "+
  	  "domain = "+ getDomain() + "; "+
  	  "resource type = "+ getResourceType() + "; "+
  	  "trap type = "+ getTrapType() + "; "+
  	  "message = "+ getMessage() + "; " +
  	  "system uptime = "+ getSysUpTime();
  }
}
