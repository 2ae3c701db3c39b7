/*
 * Callback that receives a HookEvent and may throw HookListenerException.
 */
package zenvatia.util.hook;

public interface HookListener {
	public boolean handleEvent(HookEvent e) throws HookListenerException;	
}
