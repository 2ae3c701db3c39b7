package zenvatia.api.server;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;

/**
 * ClientUser implementation for connections without a logged-on user.  
 * All accessors throw an <code>APICommandException</code>.
 * 
 * 
 */
public class AnonymousClientUser extends ClientUser {
    
    private static final String NOT_CONNECTED = "Client User Not Logged On";
    
    /**
     * Package-private, so only classes in zenvatia.api.server can create one.
     */
    AnonymousClientUser() {
    }

    /* (non-Javadoc)
     * @see zenvatia.da.admin.ClientUser#getAdministrativeUser()
     */
    public AdministrativeUser getAdministrativeUser(){
        // Every accessor throws RC_NOT_AUTHORIZED with the same message instead of returning null. Callers
        // must catch APICommandException to detect a missing logon.
        throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED, NOT_CONNECTED);
    }
    
    /* (non-Javadoc)
     * @see zenvatia.da.admin.ClientUser#getAdministrativeRole()
     */
    public AdministrativeRole getAdministrativeRole(){
        throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED, NOT_CONNECTED);
    }
    
    /* (non-Javadoc)
     * @see zenvatia.da.admin.ClientUser#getAdministrativeGroup()
     */
    public AdministrativeGroup getAdministrativeGroup(){
        throw new APICommandException(APICommandException.RC_NOT_AUTHORIZED, NOT_CONNECTED);
    }

   

}
