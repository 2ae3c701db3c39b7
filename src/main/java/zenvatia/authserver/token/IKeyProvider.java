package zenvatia.authserver.token;

/** 
 * Callback interface for implementations of key providers.
 *
 */
public interface IKeyProvider {


    /**
	 * Adds a key listener.
	 * @param keyUpdateListener
	 */
	public void addKeyListener(KeyUpdateListener keyUpdateListener);

	/**
	 * Removes a key listener.
	 * @param keyUpdateListener
	 */
	public void removeKeyListener(KeyUpdateListener keyUpdateListener);


}
