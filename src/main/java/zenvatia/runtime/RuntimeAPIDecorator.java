package zenvatia.runtime;

/**
 * Base for RuntimeAPI implementations that add behaviour around another
 * one. The connection management calls go straight to the delegate.
 */
abstract class RuntimeAPIDecorator implements RuntimeAPI {

    RuntimeAPIDecorator( RuntimeAPI delegate) {
	myDelegate = delegate;
    }

    protected RuntimeAPI getDelegate() {
	return myDelegate;
    }

    public void refresh() throws RuntimeAPIException {
	myDelegate.refresh();
    }

    public void close() {
	myDelegate.close();
    }

    public AuthServerStatus[] getConnectionStatus() {
	return myDelegate.getConnectionStatus();
    }

    private final RuntimeAPI myDelegate;
}
