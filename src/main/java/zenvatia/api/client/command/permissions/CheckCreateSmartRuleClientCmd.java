package zenvatia.api.client.command.permissions;

import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * The APIClientCommand for checking permission to create new SmartRules.
 *  
 */
public class CheckCreateSmartRuleClientCmd implements IAPIClientCommand {

	/**
	 * strategyFor returns this key for every instance, whatever the two keys hold.
	 */
	public static final String STRATEGY_KEY = "checkCreateSmartRulePermission";

	/**
	 * The constructor keeps the caller's arrays, not copies, so later changes to them show up in
	 * what writeObject sends.
	 */
	protected byte[] appFuncPrimaryKey_;
	protected byte[] userPropDefPrimaryKey_;

	public CheckCreateSmartRuleClientCmd() {
		super();
	}

	/**
	 * 
	 * @param appFuncPK
	 *            primary key of the application function being bound to the rule
	 * @param userPropDefPK
	 *            primary key of the user property definition being bound to the
	 *            rule
	 */
	public CheckCreateSmartRuleClientCmd(byte[] appFuncPK, byte[] userPropDefPK) {
		this.appFuncPrimaryKey_ = appFuncPK;
		this.userPropDefPrimaryKey_ = userPropDefPK;
	}

	@Override
	public void readObject(ISerializedInputStream inStream) {
		// Must mirror writeObject: application function key first, then user property definition
		// key. Both are byte arrays, so a swapped order would not fail; it would silently exchange
		// the keys.
		appFuncPrimaryKey_ = inStream.readBytes();
		userPropDefPrimaryKey_ = inStream.readBytes();
	}

	@Override
	public void writeObject(ISerializedOutputStream outStream) {
		outStream.writeBytes(appFuncPrimaryKey_);
		outStream.writeBytes(userPropDefPrimaryKey_);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see zenvatia.api.client.command.IAPIClientCommand#strategyFor()
	 */
	@Override
	public Object strategyFor() {
		return STRATEGY_KEY;
	}

}
