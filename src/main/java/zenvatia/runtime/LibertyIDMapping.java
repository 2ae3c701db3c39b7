package zenvatia.runtime;

import java.util.Map;

/**
 * Looks up the federated identity mapping kept for a user.
 */
public interface LibertyIDMapping {

    public Map getFedIdentityMapping(Map user)
        throws RuntimeAPIException;
}
