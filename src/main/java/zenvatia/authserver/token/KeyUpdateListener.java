/*
 * Callback through which a key source hands over its current key list.
 */
package zenvatia.authserver.token;

import java.util.List;

public interface KeyUpdateListener {
    public void receiveKeys(List newKeys);
}
