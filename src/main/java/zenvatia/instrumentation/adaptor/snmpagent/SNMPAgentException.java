package zenvatia.instrumentation.adaptor.snmpagent;

public class SNMPAgentException extends Exception {

	public SNMPAgentException(Throwable e) {
		this("SNMPAgentException: ",e);
	}

	public SNMPAgentException(String mssg) {
		super(mssg);
	}

	/**
	 * The new exception copies e's message and cause, so e itself is not kept as the cause.
	 */
	public SNMPAgentException(Exception e) {
		this(e.getMessage(),e.getCause());
	}

	/**
	 * Only e's cause is chained, not e.
	 */
	public SNMPAgentException(String mssg,Exception e) {
		this(mssg,e.getCause());
	}

	public SNMPAgentException(String mssg,Throwable e) {
		super(mssg,e);
	}

}
