/*
 * Models an administrative role: a named set of 22 yes/no privileges kept in one BitSet, tied to
 * an administrative group and checked against the client user acting on it. Static methods find or
 * create roles through a factory held by AdminDA, and attach the calling ClientUser to each role
 * they return. Later setter calls are then gated by canModify against that client. A setter passes
 * without permission only when it would leave the value unchanged. hasMorePrivileges compares two
 * roles flag by flag, and the modify and delete checks use it to keep a client from acting on a
 * role that holds privileges their own role lacks.
 */
package zenvatia.da.admin;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.factory.AdministrativeRoleFactory;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;

/**
 * Abstract, so instances come from the factory returned by getFactory; the persistence inherited
 * from PersistentObject stays with the superclass.
 */
public abstract class AdministrativeRole extends PersistentObject
{
    /**
     * Gives the fixed display label for this kind of object, usable without an instance.
     */
    public static String getNameString()
    {
        return NAME_STRING;
    }

    /**
     * Builds a one-line dump of the role name and all 22 privilege flags, for logging or display;
     * it never throws a DataStoreException to the caller.
     */
    public String getState()
    {
        // 512 is only the starting capacity; the buffer grows if the name makes the text longer.
        StringBuffer  buf = new StringBuffer( 512 );

        String role  = null;
        String csrvr = null;
        String cappl = null;
        String cgrup = null;
        String cadmr = null;
        String cadmu = null;
        String cuser = null;
        String cprop = null;
        String msrvr = null;
        String mappl = null;
        String mgrup = null;
        String madmr = null;
        String madmu = null;
        String muser = null;
        String mprop = null;
        String mpass = null;
        String dsrvr = null;
        String dappl = null;
        String dgrup = null;
        String dadmr = null;
        String dadmu = null;
        String duser = null;
        String dprop = null;

        // The name is read without a try block because getName declares no checked exception.
        role = getName();

        // Each flag is read on its own so that one failing read does not hide the others: a getter
        // that throws DataStoreException is shown as "*" instead of true or false.
        try { csrvr = ( getCreateServer()                 ) ? "true" : "false"; } catch (DataStoreException dse){ csrvr = "*"; }
        try { cappl = ( getCreateApplication()            ) ? "true" : "false"; } catch (DataStoreException dse){ cappl = "*"; }
        try { cgrup = ( getCreateGroup()                  ) ? "true" : "false"; } catch (DataStoreException dse){ cgrup = "*"; }
        try { cadmr = ( getCreateAdministrativeRole()     ) ? "true" : "false"; } catch (DataStoreException dse){ cadmr = "*"; }
        try { cadmu = ( getCreateAdministrativeUser()     ) ? "true" : "false"; } catch (DataStoreException dse){ cadmu = "*"; }
        try { cuser = ( getCreateUser()                   ) ? "true" : "false"; } catch (DataStoreException dse){ cuser = "*"; }
        try { cprop = ( getCreatePropertyDefinition()     ) ? "true" : "false"; } catch (DataStoreException dse){ cprop = "*"; }
        try { msrvr = ( getModifyServer()                 ) ? "true" : "false"; } catch (DataStoreException dse){ msrvr = "*"; }
        try { mappl = ( getModifyApplication()            ) ? "true" : "false"; } catch (DataStoreException dse){ mappl = "*"; }
        try { mgrup = ( getModifyGroup()                  ) ? "true" : "false"; } catch (DataStoreException dse){ mgrup = "*"; }
        try { madmr = ( getModifyAdministrativeRole()     ) ? "true" : "false"; } catch (DataStoreException dse){ madmr = "*"; }
        try { madmu = ( getModifyAdministrativeUser()     ) ? "true" : "false"; } catch (DataStoreException dse){ madmu = "*"; }
        try { muser = ( getModifyUser()                   ) ? "true" : "false"; } catch (DataStoreException dse){ muser = "*"; }
        try { mprop = ( getModifyPropertyDefinition()     ) ? "true" : "false"; } catch (DataStoreException dse){ mprop = "*"; }
        try { mpass = ( getResetPassword()                ) ? "true" : "false"; } catch (DataStoreException dse){ mpass = "*"; }
        try { dsrvr = ( getDeleteServer()                 ) ? "true" : "false"; } catch (DataStoreException dse){ dsrvr = "*"; }
        try { dappl = ( getDeleteApplication()            ) ? "true" : "false"; } catch (DataStoreException dse){ dappl = "*"; }
        try { dgrup = ( getDeleteGroup()                  ) ? "true" : "false"; } catch (DataStoreException dse){ dgrup = "*"; }
        try { dadmr = ( getDeleteAdministrativeRole()     ) ? "true" : "false"; } catch (DataStoreException dse){ dadmr = "*"; }
        try { dadmu = ( getDeleteAdministrativeUser()     ) ? "true" : "false"; } catch (DataStoreException dse){ dadmu = "*"; }
        try { duser = ( getDeleteUser()                   ) ? "true" : "false"; } catch (DataStoreException dse){ duser = "*"; }
        try { dprop = ( getDeletePropertyDefinition()     ) ? "true" : "false"; } catch (DataStoreException dse){ dprop = "*"; }

        // The output order is fixed by this append sequence, not by bit index; for a role named
        // Ops that can only create users it reads "[role:[Ops]:privileges:[CSRVR:[false] ...
        // CUSER:[true] ... DPROP:[false]]]".
        buf.append("[role:[").append(role).append("]:");
        buf.append("privileges:[");
        buf.append("CSRVR:[").append(csrvr).append("] ");
        buf.append("CAPPL:[").append(cappl).append("] ");
        buf.append("CGRUP:[").append(cgrup).append("] ");
        buf.append("CADMR:[").append(cadmr).append("] ");
        buf.append("CADMU:[").append(cadmu).append("] ");
        buf.append("CUSER:[").append(cuser).append("] ");
        buf.append("CPROP:[").append(cprop).append("] ");
        buf.append("MSRVR:[").append(msrvr).append("] ");
        buf.append("MAPPL:[").append(mappl).append("] ");
        buf.append("MGRUP:[").append(mgrup).append("] ");
        buf.append("MADMR:[").append(madmr).append("] ");
        buf.append("MADMU:[").append(madmu).append("] ");
        buf.append("MUSER:[").append(muser).append("] ");
        buf.append("MPROP:[").append(mprop).append("] ");
        buf.append("MPASS:[").append(mpass).append("] ");
        buf.append("DSRVR:[").append(dsrvr).append("] ");
        buf.append("DAPPL:[").append(dappl).append("] ");
        buf.append("DGRUP:[").append(dgrup).append("] ");
        buf.append("DADMR:[").append(dadmr).append("] ");
        buf.append("DADMU:[").append(dadmu).append("] ");
        buf.append("DUSER:[").append(duser).append("] ");
        // The last entry closes the flag entry, the privileges list and the outer role bracket,
        // hence the three closing brackets.
        buf.append("DPROP:[").append(dprop).append("]]]");

        return buf.toString();
    }

    /**
     * Looks the factory up on each call rather than caching it, so every static lookup goes
     * through whatever AdminDA.getInstance returns at that moment.
     */
    private static AdministrativeRoleFactory getFactory()
    {
        return AdminDA.getInstance().getAdministrativeRoleFactory();
    }

    /**
     * Creates a role in the given group on behalf of clientUser, or throws before the factory is
     * touched if canCreate refuses, so nothing is created on denial.
     */
    public static AdministrativeRole create( AdministrativeGroup adminGroup,
                                             String              name,
                                             ClientUser          clientUser )
        throws DataStoreException, DuplicateEntryException, PermissionDeniedException
    {
        if( ! canCreate(clientUser, adminGroup) )
        {
            // The message is the fixed prefix followed by the requested name, for example
            // "Insufficient permission to create administrative role Ops".
            throw new PermissionDeniedException( new StringBuffer( CREATE_PERMISSION_DENIED )
                                                                 .append(name)
                                                                 .toString() );
        }

        AdministrativeRole role = getFactory().createAdministrativeRole(adminGroup,name);
        // Attaching the client here is what makes the later setters on the new role check
        // canModify against this user.
        role.setClientUser( clientUser );

        return role;
    }

    /**
     * Fetches a role by name within a group, then applies canView; a role the client may not see
     * is reported exactly like a missing one.
     */
    public static AdministrativeRole getByName( AdministrativeGroup adminGroup,
                                                String              name,
                                                ClientUser          client )
        throws DataStoreException, NoSuchEntryException
    {
        AdministrativeRole role = getFactory().getAdministrativeRoleByName(adminGroup,name);
        // The client must be set before the role is returned, because its setters and canModify
        // read getClientUser.
        role.setClientUser(client);

        if( canView(role,client) )
        {
            return role;
        }
        else
        {
            // NoSuchEntryException rather than PermissionDeniedException is thrown, so callers
            // cannot tell an invisible role from a nonexistent one.
            throw new NoSuchEntryException( new StringBuffer( VIEW_PERMISSION_DENIED )
                                                                 .append(name)
                                                                 .toString() );
        }
    }

    /**
     * Same flow as getByName but keyed by unique identifier; the denial message carries the
     * identifier's string form in place of a name.
     */
    public static AdministrativeRole getByUniqueIdentifier( UniqueIdentifier id,
                                                            ClientUser       clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        AdministrativeRole role = getFactory().getAdministrativeRoleByUniqueIdentifier(id);
        role.setClientUser(clientUser);

        if( canView(role,clientUser) )
        {
            return role;
        }
        else
        {
            throw new NoSuchEntryException( new StringBuffer( VIEW_PERMISSION_DENIED )
                                                                 .append(id)
                                                                 .toString() );
        }
    }

    /**
     * These three list lookups pass the client straight to the factory; no canView check is
     * applied in this class, and no client is attached to the returned roles here.
     */
    public static List getForAdministrativeUser( AdministrativeUser adminUser,
                                                 ClientUser         clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getAdministrativeRolesForAdministrativeUser(adminUser, clientUser);
    }

    public static List getForAllAdministrativeGroups(ClientUser clientUser)
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getAdministrativeRolesForAllAdministrativeGroups(clientUser);
    }

    public static List getForAdministrativeGroup( AdministrativeGroup adminGroup,
                                                  ClientUser          clientUser )
        throws DataStoreException, NoSuchEntryException
    {
        return getFactory().getAdministrativeRolesForAdministrativeGroup(adminGroup, clientUser);
    }

    /**
     * Delete the role.
     *
     * @throws PermissionDeniedException if the clientUser does not
     * have permission to delete the administrative role.
     * @throws DataStoreException if the delete operation cannot
     * be performed.
     */
    public void delete()
        throws PermissionDeniedException, DataStoreException
    {
        // Delegates wholly to PersistentObject.delete; this override adds no canDelete call of its
        // own.
        super.delete();
    }

    /**
     * Grants creation to a system user, to a super user, or to a client that is an ancestor of the
     * target group and whose own role has the create-administrative-role flag. Short-circuit order
     * means getAdministrativeUser is not called at all for a system user.
     */
    public static boolean canCreate( ClientUser          client,
                                     AdministrativeGroup group )
        throws DataStoreException
    {
        return (   client.isSystemUser() ||
                 ( client.getAdministrativeUser().isSuperUser() ) ||
                 ( client.isAncestorOf(group) &&
                   client.getAdministrativeRole().getCreateAdministrativeRole() ));
    }

    /**
     * True in any of four cases: system user; super user; a client above this role's group whose
     * role may modify roles, is not this role and has every flag this role has; or a role still
     * marked isNew that the client may create and whose flags the client's role fully covers.
     */
    public boolean canModify()
        throws DataStoreException
    {
        return (   getClientUser().isSystemUser() ||
                 ( getClientUser().getAdministrativeUser().isSuperUser() ) ||
                 ( getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                   getClientUser().getAdministrativeRole().getModifyAdministrativeRole() &&
                   ! getClientUser().getAdministrativeRole().equals( this ) &&
                   hasMorePrivileges(getClientUser().getAdministrativeRole(),this) ) ||
                 ( isNew &&
                   canCreate(getClientUser(), getAdministrativeGroup() ) &&
                   hasMorePrivileges(getClientUser().getAdministrativeRole(),this) ));
    }

    /**
     * The own-role test sits outside the alternatives, so no client, not even a system or super
     * user, can delete the role returned by their own getAdministrativeRole.
     */
    public boolean canDelete()
        throws DataStoreException
    {
        return ( ! getClientUser().getAdministrativeRole().equals( this ) &&
                 (   getClientUser().isSystemUser() ||
                   ( getClientUser().getAdministrativeUser().isSuperUser() ) ||
                   ( getClientUser().isAncestorOf(getAdministrativeGroup()) &&
                     getClientUser().getAdministrativeRole().getDeleteAdministrativeRole() &&
                     hasMorePrivileges(getClientUser().getAdministrativeRole(),this) ) ));
    }

    /**
     * Visibility needs no privilege flag: system user, super user, or being an ancestor of the
     * role's group is enough.
     */
    public static boolean canView( AdministrativeRole role,
                                   ClientUser         client )
        throws DataStoreException
    {
        return (   client.isSystemUser() ||
                 ( client.getAdministrativeUser().isSuperUser() ) ||
                 ( client.isAncestorOf(role.getAdministrativeGroup()) ));
    }

    /**
     * The name property is declared next to its accessors; getName returns the property's current
     * string value.
     */
    protected RequiredProperty   name = new RequiredProperty("name");
    public    String    getName()    { return name.getStringValue();}
    /**
     * Rename is allowed when canModify holds, or when the property's equals reports a match for
     * the new value, so a same-value write succeeds even without permission.
     */
    public    void      setName( String name )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || this.name.equals(name) )
        {
            this.name.setValue(name);
        }
        else
        {
            // The message uses the current name, not the requested one, so the log shows which
            // role the client was refused.
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    protected RequiredProperty   description = new RequiredProperty("description");
    /**
     * Declares NoSuchEntryException although the body only reads the property; callers must still
     * handle it.
     */
    public    String             getDescription()
        throws DataStoreException, NoSuchEntryException
    {
        return description.getStringValue();
    }
    /**
     * Same gate as setName: canModify, or an unchanged value according to the property's equals.
     */
    public    void               setDescription( String desc )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || description.equals(desc) )
        {
            description.setValue(desc);
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    /**
     * Both list lookups pass this role and its attached client to the other classes' static
     * finders, so results depend on that client.
     */
    public List getAdministrativeUsers()
        throws DataStoreException, NoSuchEntryException
    {
        return AdministrativeUser.getForAdministrativeRole( this, getClientUser() );
    }

    public List getUsers()
        throws DataStoreException, NoSuchEntryException
    {
        return User.getForAdministrativeRole( this, getClientUser() );
    }

    /**
     * Group object, cached after the first lookup; administrativeGroupUID is the key used to load
     * it while this is still null.
     */
    protected AdministrativeGroup  administrativeGroup    = null;
    protected UniqueIdentifier administrativeGroupUID = null;
    public AdministrativeGroup getAdministrativeGroup()
        throws DataStoreException
    {
        // Lazy load: only the first call hits the data store, and later calls return the cached
        // object.
        if( administrativeGroup == null )
        {
            try
            {
                // The lookup runs as ClientUser.SYSTEM_USER so the role's own client lacking view
                // rights on the group cannot block resolving it; canView and canModify depend on
                // this.
                administrativeGroup = AdministrativeGroup.getByUniqueIdentifier(
                                                                administrativeGroupUID,
                                                                ClientUser.SYSTEM_USER );
            }
            catch( NoSuchEntryException e )
            {
                // A missing group is turned into a DataStoreException, matching this method's
                // declared exceptions; only the message text is kept.
                throw new DataStoreException(e.getLocalizedMessage());
            }
        }
        return administrativeGroup;
    }


    /**
     * Returns true when firstRole has every flag that secondRole has, so equal sets also give true
     * and an empty secondRole always gives true. Example: first has only create-user, second has
     * create-user and delete-user; the create check passes and the delete-user line returns false.
     */
    public static boolean hasMorePrivileges( AdministrativeRole firstRole,
                                             AdministrativeRole secondRole )
        throws DataStoreException
    {
        // Each line rejects only when second holds a flag that first lacks; extra flags in first
        // never cause a false. Adding a new privilege needs a matching line here or it is ignored
        // in the comparison.
        if( ! firstRole.getCreateUser() && secondRole.getCreateUser()  ) return false;
        if( ! firstRole.getModifyUser() && secondRole.getModifyUser()  ) return false;
        if( ! firstRole.getDeleteUser() && secondRole.getDeleteUser()  ) return false;
        if( ! firstRole.getCreateGroup() && secondRole.getCreateGroup()  ) return false;
        if( ! firstRole.getModifyGroup() && secondRole.getModifyGroup()  ) return false;
        if( ! firstRole.getDeleteGroup() && secondRole.getDeleteGroup()  ) return false;
        if( ! firstRole.getCreateApplication() && secondRole.getCreateApplication()  ) return false;
        if( ! firstRole.getModifyApplication() && secondRole.getModifyApplication()  ) return false;
        if( ! firstRole.getDeleteApplication() && secondRole.getDeleteApplication()  ) return false;
        if( ! firstRole.getCreateServer() && secondRole.getCreateServer()  ) return false;
        if( ! firstRole.getModifyServer() && secondRole.getModifyServer()  ) return false;
        if( ! firstRole.getDeleteServer() && secondRole.getDeleteServer()  ) return false;
        if( ! firstRole.getCreatePropertyDefinition() && secondRole.getCreatePropertyDefinition()  ) return false;
        if( ! firstRole.getModifyPropertyDefinition() && secondRole.getModifyPropertyDefinition()  ) return false;
        if( ! firstRole.getDeletePropertyDefinition() && secondRole.getDeletePropertyDefinition()  ) return false;
        if( ! firstRole.getCreateAdministrativeRole() && secondRole.getCreateAdministrativeRole()  ) return false;
        if( ! firstRole.getModifyAdministrativeRole() && secondRole.getModifyAdministrativeRole()  ) return false;
        if( ! firstRole.getDeleteAdministrativeRole() && secondRole.getDeleteAdministrativeRole()  ) return false;
        if( ! firstRole.getCreateAdministrativeUser() && secondRole.getCreateAdministrativeUser()  ) return false;
        if( ! firstRole.getModifyAdministrativeUser() && secondRole.getModifyAdministrativeUser()  ) return false;
        if( ! firstRole.getDeleteAdministrativeUser() && secondRole.getDeleteAdministrativeUser()  ) return false;
        if( ! firstRole.getResetPassword() && secondRole.getResetPassword()  ) return false;

        // Reached only when no flag of secondRole is missing from firstRole.
        return true;
     }

    /**
    * Property permission methods
    **/
    protected BitSet permissions = new BitSet();
    /**
     * Bit positions in permissions, running 0 to 21; permissionMap and permissionBitList must use
     * the same numbering. A new BitSet has every bit clear, so a fresh role starts with no
     * privileges.
     */
    public static final int ADD_ADMINISTRATIVEROLE      = 0;
    public static final int MODIFY_ADMINISTRATIVEROLE   = 1;
    public static final int DELETE_ADMINISTRATIVEROLE   = 2;
    public static final int ADD_ADMINISTRATIVEUSER      = 3;
    public static final int MODIFY_ADMINISTRATIVEUSER   = 4;
    public static final int DELETE_ADMINISTRATIVEUSER   = 5;
    public static final int ADD_APPLICATION             = 6;
    public static final int MODIFY_APPLICATION          = 7;
    public static final int DELETE_APPLICATION          = 8;
    public static final int ADD_GROUP                   = 9;
    public static final int MODIFY_GROUP                = 10;
    public static final int DELETE_GROUP                = 11;
    public static final int ADD_PROPERTYDEFINITION      = 12;
    public static final int MODIFY_PROPERTYDEFINITION   = 13;
    public static final int DELETE_PROPERTYDEFINITION   = 14;
    public static final int ADD_USER                    = 15;
    public static final int MODIFY_USER                 = 16;
    public static final int DELETE_USER                 = 17;
    public static final int ADD_WEBSERVER               = 18;
    public static final int MODIFY_WEBSERVER            = 19;
    public static final int DELETE_WEBSERVER            = 20;
    public static final int RESET_PASSWORD              = 21;

    /**
     * Raw write with no permission check; only the gated setters and subclasses should call it. A
     * negative index makes BitSet throw IndexOutOfBoundsException.
     */
    protected void          setPermissionBit( int bitIndex, boolean value )
    {
        if( value )
        {
            permissions.set(bitIndex);
        }
        else
        {
            permissions.clear(bitIndex);
        }
    }

    // create administrative role
    public boolean          getCreateAdministrativeRole()
        throws DataStoreException
    {
        // Each getter reads one bit and does not itself throw, but declares DataStoreException,
        // which is why getState guards every read.
        return permissions.get(ADD_ADMINISTRATIVEROLE);
    }
    /**
     * Every flag setter follows this pattern: write if canModify holds, or if the value already
     * equals the current bit, which makes the write a no-op; otherwise throw
     * PermissionDeniedException naming the role.
     */
    public void             setCreateAdministrativeRole( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        // The cheap equality test comes second, so canModify, which may load the group, runs even
        // for unchanged values.
        if( canModify() || value == permissions.get(ADD_ADMINISTRATIVEROLE) )
        {
            setPermissionBit( ADD_ADMINISTRATIVEROLE, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify administrative role
    public boolean          getModifyAdministrativeRole()
        throws DataStoreException
    {
        return permissions.get(MODIFY_ADMINISTRATIVEROLE);
    }
    /**
     * Granting this flag lets the role's holders pass the modify branch of canModify on other
     * roles in groups below them.
     */
    public void             setModifyAdministrativeRole( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_ADMINISTRATIVEROLE) )
        {
            setPermissionBit( MODIFY_ADMINISTRATIVEROLE, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete administrative role
    public boolean          getDeleteAdministrativeRole()
        throws DataStoreException
    {
        return permissions.get(DELETE_ADMINISTRATIVEROLE);
    }
    /**
     * Pairs with the delete branch of canDelete for roles held by others.
     */
    public void             setDeleteAdministrativeRole( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_ADMINISTRATIVEROLE) )
        {
            setPermissionBit( DELETE_ADMINISTRATIVEROLE, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create administrative user
    public boolean          getCreateAdministrativeUser()
        throws DataStoreException
    {
        return permissions.get(ADD_ADMINISTRATIVEUSER);
    }
    /**
     * The three administrative-user setters use the same gate; only the bit index differs.
     */
    public void             setCreateAdministrativeUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_ADMINISTRATIVEUSER) )
        {
            setPermissionBit( ADD_ADMINISTRATIVEUSER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify administrative user
    public boolean          getModifyAdministrativeUser()
        throws DataStoreException
    {
        return permissions.get(MODIFY_ADMINISTRATIVEUSER);
    }
    public void             setModifyAdministrativeUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_ADMINISTRATIVEUSER) )
        {
            setPermissionBit( MODIFY_ADMINISTRATIVEUSER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete administrative user
    public boolean          getDeleteAdministrativeUser()
        throws DataStoreException
    {
        return permissions.get(DELETE_ADMINISTRATIVEUSER);
    }
    public void             setDeleteAdministrativeUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_ADMINISTRATIVEUSER) )
        {
            setPermissionBit( DELETE_ADMINISTRATIVEUSER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create user
    public boolean          getCreateUser()
        throws DataStoreException
    {
        return permissions.get(ADD_USER);
    }
    /**
     * Writes bit 15; the user flags occupy positions 15 to 17.
     */
    public void             setCreateUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_USER) )
        {
            setPermissionBit( ADD_USER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify user
    public boolean          getModifyUser()
        throws DataStoreException
    {
        return permissions.get(MODIFY_USER);
    }
    /**
     * Writes bit 16.
     */
    public void             setModifyUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_USER) )
        {
            setPermissionBit( MODIFY_USER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete user
    public boolean          getDeleteUser()
        throws DataStoreException
    {
        return permissions.get(DELETE_USER);
    }
    /**
     * Writes bit 17.
     */
    public void             setDeleteUser( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_USER) )
        {
            setPermissionBit( DELETE_USER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create group
    public boolean          getCreateGroup()
        throws DataStoreException
    {
        return permissions.get(ADD_GROUP);
    }
    /**
     * Writes bit 9, whose permissionMap key is spelled ADDRGROUP.
     */
    public void             setCreateGroup( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_GROUP) )
        {
            setPermissionBit( ADD_GROUP, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify group
    public boolean          getModifyGroup()
        throws DataStoreException
    {
        return permissions.get(MODIFY_GROUP);
    }
    /**
     * Writes bit 10.
     */
    public void             setModifyGroup( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_GROUP) )
        {
            setPermissionBit( MODIFY_GROUP, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete group
    public boolean          getDeleteGroup()
        throws DataStoreException
    {
        return permissions.get(DELETE_GROUP);
    }
    /**
     * Writes bit 11.
     */
    public void             setDeleteGroup( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_GROUP) )
        {
            setPermissionBit( DELETE_GROUP, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create application
    public boolean          getCreateApplication()
        throws DataStoreException
    {
        return permissions.get(ADD_APPLICATION);
    }
    /**
     * Application flags occupy bits 6 to 8; this writes bit 6.
     */
    public void             setCreateApplication( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_APPLICATION) )
        {
            setPermissionBit( ADD_APPLICATION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify application
    public boolean          getModifyApplication()
        throws DataStoreException
    {
        return permissions.get(MODIFY_APPLICATION);
    }
    /**
     * Writes bit 7.
     */
    public void             setModifyApplication( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_APPLICATION) )
        {
            setPermissionBit( MODIFY_APPLICATION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete application
    public boolean          getDeleteApplication()
        throws DataStoreException
    {
        return permissions.get(DELETE_APPLICATION);
    }
    /**
     * Writes bit 8.
     */
    public void             setDeleteApplication( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_APPLICATION) )
        {
            setPermissionBit( DELETE_APPLICATION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create server
    public boolean          getCreateServer()
        throws DataStoreException
    {
        return permissions.get(ADD_WEBSERVER);
    }
    /**
     * The server accessors use the WEBSERVER constants, bits 18 to 20; this writes bit 18.
     */
    public void             setCreateServer( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_WEBSERVER) )
        {
            setPermissionBit( ADD_WEBSERVER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify server
    public boolean          getModifyServer()
        throws DataStoreException
    {
        return permissions.get(MODIFY_WEBSERVER);
    }
    /**
     * Writes bit 19.
     */
    public void             setModifyServer( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_WEBSERVER) )
        {
            setPermissionBit( MODIFY_WEBSERVER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete server
    public boolean          getDeleteServer()
        throws DataStoreException
    {
        return permissions.get(DELETE_WEBSERVER);
    }
    /**
     * Writes bit 20.
     */
    public void             setDeleteServer( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_WEBSERVER) )
        {
            setPermissionBit( DELETE_WEBSERVER, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // create property
    public boolean          getCreatePropertyDefinition()
        throws DataStoreException
    {
        return permissions.get(ADD_PROPERTYDEFINITION);
    }
    /**
     * Property-definition flags occupy bits 12 to 14; this writes bit 12.
     */
    public void             setCreatePropertyDefinition( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(ADD_PROPERTYDEFINITION) )
        {
            setPermissionBit( ADD_PROPERTYDEFINITION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // modify property
    public boolean          getModifyPropertyDefinition()
        throws DataStoreException
    {
        return permissions.get(MODIFY_PROPERTYDEFINITION);
    }
    /**
     * Writes bit 13.
     */
    public void             setModifyPropertyDefinition( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(MODIFY_PROPERTYDEFINITION) )
        {
            setPermissionBit( MODIFY_PROPERTYDEFINITION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // delete property
    public boolean          getDeletePropertyDefinition()
        throws DataStoreException
    {
        return permissions.get(DELETE_PROPERTYDEFINITION);
    }
    /**
     * Writes bit 14.
     */
    public void             setDeletePropertyDefinition( boolean value )
        throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(DELETE_PROPERTYDEFINITION) )
        {
            setPermissionBit( DELETE_PROPERTYDEFINITION, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    // reset password
    public boolean          getResetPassword()
        throws DataStoreException
    {
        return permissions.get(RESET_PASSWORD);
    }
    /**
     * Writes bit 21, the highest index, so permissions never needs more than 22 bits.
     */
    public void             setResetPassword( boolean value )
            throws DataStoreException, PermissionDeniedException
    {
        if( canModify() || value == permissions.get(RESET_PASSWORD) )
        {
            setPermissionBit( RESET_PASSWORD, value );
        }
        else
        {
            throw new PermissionDeniedException( new StringBuffer( MODIFY_PERMISSION_DENIED )
                                                                 .append(getName())
                                                                 .toString() );
        }
    }

    /**
    * Error message prefixes and the display name.
    */
    private static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify administrative role ";
    /**
     * Used by create with the requested name appended.
     */
    private static final String CREATE_PERMISSION_DENIED = "Insufficient permission to create administrative role ";
    /**
     * Used by both single-role lookups with the name or identifier appended; the wording matches
     * the not-found case on purpose so that nothing about hidden roles is revealed.
     */
    private static final String VIEW_PERMISSION_DENIED = "No administrative role entry for ";
    private static final String NAME_STRING = "Administrative Role";

    /**
     * Maps each permission keyword to its bit index, boxed as Integer for the raw Map; it is
     * shared by every instance.
     */
    protected static Map  permissionMap = new HashMap();
    /**
     * Lists the same keywords in bit order, so get(i) gives the keyword for bit i; it is filled by
     * the second static block.
     */
    protected static List permissionBitList;

    /**
     * Static blocks run in textual order when the class loads, after the permissionMap field
     * initializer, so the map already exists here.
     */
    static
    {
        permissionMap.put("ADDADMINISTRATIVEROLE"     , new Integer( ADD_ADMINISTRATIVEROLE      ));
        permissionMap.put("MODIFYADMINISTRATIVEROLE"  , new Integer( MODIFY_ADMINISTRATIVEROLE   ));
        permissionMap.put("DELETEADMINISTRATIVEROLE"  , new Integer( DELETE_ADMINISTRATIVEROLE   ));
        permissionMap.put("ADDADMINISTRATIVEUSER"     , new Integer( ADD_ADMINISTRATIVEUSER      ));
        permissionMap.put("MODIFYADMINISTRATIVEUSER"  , new Integer( MODIFY_ADMINISTRATIVEUSER   ));
        permissionMap.put("DELETEADMINISTRATIVEUSER"  , new Integer( DELETE_ADMINISTRATIVEUSER   ));
        permissionMap.put("ADDAPPLICATION"            , new Integer( ADD_APPLICATION             ));
        permissionMap.put("MODIFYAPPLICATION"         , new Integer( MODIFY_APPLICATION          ));
        permissionMap.put("DELETEAPPLICATION"         , new Integer( DELETE_APPLICATION          ));
        // The key is spelled ADDRGROUP; any code looking up the group-create bit by keyword must
        // use this exact string.
        permissionMap.put("ADDRGROUP"                 , new Integer( ADD_GROUP                   ));
        permissionMap.put("MODIFYGROUP"               , new Integer( MODIFY_GROUP                ));
        permissionMap.put("DELETEGROUP"               , new Integer( DELETE_GROUP                ));
        permissionMap.put("ADDPROPERTYDEFINITION"     , new Integer( ADD_PROPERTYDEFINITION      ));
        permissionMap.put("MODIFYPROPERTYDEFINITION"  , new Integer( MODIFY_PROPERTYDEFINITION   ));
        permissionMap.put("DELETEPROPERTYDEFINITION"  , new Integer( DELETE_PROPERTYDEFINITION   ));
        permissionMap.put("ADDUSER"                   , new Integer( ADD_USER                    ));
        permissionMap.put("MODIFYUSER"                , new Integer( MODIFY_USER                 ));
        permissionMap.put("DELETEUSER"                , new Integer( DELETE_USER                 ));
        permissionMap.put("ADDWEBSERVER"              , new Integer( ADD_WEBSERVER               ));
        permissionMap.put("MODIFYWEBSERVER"           , new Integer( MODIFY_WEBSERVER            ));
        permissionMap.put("DELETEWEBSERVER"           , new Integer( DELETE_WEBSERVER            ));
        permissionMap.put("RESETPASSWORD"             , new Integer( RESET_PASSWORD              ));
    }

    /**
     * Order matters: the list position of each keyword must equal its bit constant, from
     * ADDADMINISTRATIVEROLE at 0 to RESETPASSWORD at 21.
     */
    static
    {
        permissionBitList = new ArrayList();
        permissionBitList.add( "ADDADMINISTRATIVEROLE"    );
        permissionBitList.add( "MODIFYADMINISTRATIVEROLE" );
        permissionBitList.add( "DELETEADMINISTRATIVEROLE" );
        permissionBitList.add( "ADDADMINISTRATIVEUSER"    );
        permissionBitList.add( "MODIFYADMINISTRATIVEUSER" );
        permissionBitList.add( "DELETEADMINISTRATIVEUSER" );
        permissionBitList.add( "ADDAPPLICATION"           );
        permissionBitList.add( "MODIFYAPPLICATION"        );
        permissionBitList.add( "DELETEAPPLICATION"        );
        // Position 9, matching ADD_GROUP, with the same ADDRGROUP spelling as in permissionMap.
        permissionBitList.add( "ADDRGROUP"                );
        permissionBitList.add( "MODIFYGROUP"              );
        permissionBitList.add( "DELETEGROUP"              );
        permissionBitList.add( "ADDPROPERTYDEFINITION"    );
        permissionBitList.add( "MODIFYPROPERTYDEFINITION" );
        permissionBitList.add( "DELETEPROPERTYDEFINITION" );
        permissionBitList.add( "ADDUSER"                  );
        permissionBitList.add( "MODIFYUSER"               );
        permissionBitList.add( "DELETEUSER"               );
        permissionBitList.add( "ADDWEBSERVER"             );
        permissionBitList.add( "MODIFYWEBSERVER"          );
        permissionBitList.add( "DELETEWEBSERVER"          );
        permissionBitList.add( "RESETPASSWORD"            );
    }

    /**
     * Replaces the cached group directly without a permission check and without changing
     * administrativeGroupUID; getAdministrativeGroup then returns this object without a lookup,
     * and passing null makes the next call reload from the UID.
     */
    public void setAdministrativeGroup(AdministrativeGroup adminGroup)
    {
        this.administrativeGroup = adminGroup;
    }
}
