package zenvatia.util.hook;

import java.util.List;
import java.util.Map;

/**
 * This HookEvent is created when a SmartRules API call results in a DENY
 * response.  These event objects are of type SmartRuleDenyHookEvent.
 */
public class SmartRuleDenyHookEvent extends RuntimeAPIHookEvent {

	/**
	 * The event is of this type when an Authorization SmartRules call returns
	 * with a DENY response.
	 */
        public final static String EVENT_TYPE_SMART_RULE_DENY = "SMART_RULE_DENY";

	/**
	 * The character that is used to delimit a list of SmartRule names and error
	 * messages for the Authorization event type.
	 */
	public final static char DELIMITER = ';';

	private List smartRuleInfo;
		/**
		 * Both stay null until their setters run; nothing here links the two values.
		 */
		private String cleartextResult;
		private String encryptedResult;


	/** Construct a new SmartRuleDenyHookEvent with the user and resource maps and the SmartRule information; the result map is null. */
	public SmartRuleDenyHookEvent(Map user, Map resource, List smartRuleInfo) {
		// The type is fixed, so getEventType always returns SMART_RULE_DENY and getResults always
		// returns null.
		super(user, resource, null, EVENT_TYPE_SMART_RULE_DENY);
		this.smartRuleInfo = smartRuleInfo;
	}

	/**
	 * Get the List containing information about the SmartRules involved in
	 * producing this DENY.
	 */
	public List getSmartRuleInfo() {
		return smartRuleInfo;
	}

	/**
	 * Set the cleartext result.
	 */
	public void setCleartextResult(String result) {
		this.cleartextResult = result;
	}

	/**
	 * Set the encrypted result.
	 */
	public void setEncryptedResult(String result) {
		this.encryptedResult = result;
	}

	/**
	 * Gets the cleartext result.
	 */
	public String getCleartextResult() {
		return cleartextResult;
	}

	/**
	 * Gets the encrypted result.
	 */
	public String getEncryptedResult() {
		return encryptedResult;
	}


}
