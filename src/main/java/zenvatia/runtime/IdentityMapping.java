package zenvatia.runtime;

import java.util.Map;

/**
 * Looks up the identity mapping kept for a user.
 */
public interface IdentityMapping {

    public Map getUserMapping(Map user)
        throws RuntimeAPIException;
}
