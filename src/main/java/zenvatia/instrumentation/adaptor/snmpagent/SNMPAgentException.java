package zenvatia.instrumentation.adaptor.snmpagent;

public class SNMPAgentException extends Exception {

	public SNMPAgentException(Throwable e) {
		this("SNMPAgentException: ",e);
	}

	public SNMPAgentException(String mssg) {
		super(mssg);
	}

	/**
	 * The new exception copies e's message and keeps e as the cause.
	 */
	public SNMPAgentException(Exception e) {
		this(e.getMessage(),(Throwable)e);
	}

	/**
	 * e is chained as the cause.
	 */
	public SNMPAgentException(String mssg,Exception e) {
		super(mssg,e);
	}

	public SNMPAgentException(String mssg,Throwable e) {
		super(mssg,e);
	}

}
