package zenvatia.runtime;

import java.util.List;

/**
 * Source of the ServerDescriptors an AuthServerPool connects to.
 */
interface IServerListProvider {

    /**
     * @param startingLoc which location to list, 0 first
     * @return the ServerDescriptors there, or null past the last location
     */
    List getServerList( int startingLoc) throws ServerListException;
}
