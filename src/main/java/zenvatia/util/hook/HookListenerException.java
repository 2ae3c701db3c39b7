/*
 * Final checked exception with only a message, declared by HookListener.handleEvent.
 */
package zenvatia.util.hook;

public final class HookListenerException extends Exception {
	 public HookListenerException(String msg) {
		 super(msg);
	 }
}
