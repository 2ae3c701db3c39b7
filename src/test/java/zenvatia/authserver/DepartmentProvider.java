/*
 * Supplies one external property for the tests: get returns a new mutable list holding "sales"
 * only for attribute "department" and user "erin", and null for any other pair. isCacheable
 * answers false for every pair, and initialize and dispose do nothing.
 */
package zenvatia.authserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvatia.util.property.PropertyCallback;
import zenvatia.util.property.PropertyProvider;

/** An external property provider for the tests: erin's department is sales. */
public class DepartmentProvider implements PropertyProvider {

    public void initialize(PropertyCallback callback) {
    }

    public void dispose() {
    }

    public boolean isCacheable(String attribute, String who) {
        return false;
    }

    public List get(String attribute, String who) {
        return "department".equals(attribute) && "erin".equals(who) ? new ArrayList(Collections.singletonList("sales")) : null;
    }
}
