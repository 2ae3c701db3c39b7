package zenvatia.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Result maps made on the client side.
 */
class MapUtil {

    // shared empty result
    static final Map EMPTY_MAP = Collections.EMPTY_MAP;

    /**
     * @return a new map holding RETURN_CODE SERVER_TEST_FAILED
     */
    static Map makeServerTestFailedMap() {
	Map map = new HashMap();
	map.put( "RETURN_CODE", "SERVER_TEST_FAILED");
	return map;
    }
}
