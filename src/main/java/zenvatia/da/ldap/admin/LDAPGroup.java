package zenvatia.da.ldap.admin;

import java.util.Iterator;
import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.ldap.admin.factory.LDAPFactory;
import zenvatia.da.ldap.common.LDAPUniqueIdentifier;
import zenvatia.da.ldap.util.LDAPConnection;
import zenvatia.da.ldap.util.LDAPStore;
import zenvatia.util.data.DataUpdateEvent;
import zenvatia.util.debug.Debug;

/**
 *   This class represents a Group object.
 */
public class LDAPGroup
    extends Group
{
    /**
     *   Security group flag for Windows 2000 LDAP v3.
     */
    public static final long ADS_LOCAL_SECURITY = 0x80000004L;

    /**
     *   Distribution group flag for Windows 2000 LDAP v3.
     */
    public static final int ADS_LOCAL_DIST = 0x00000004;

    /**
     *   Security group flag for Windows 2000 LDAP v3.
     */
    public static final long ADS_GLOBAL_SECURITY = 0x80000002L;

    /**
     *   Distribution group flag for Windows 2000 LDAP v3.
     */
    public static final int ADS_GLOBAL_DIST = 0x00000002;

    /**
     *   Security group flag for Windows 2000 LDAP v3.
     */
    public static final long ADS_UNIVERSAL_SECURITY = 0x80000008L;

    /**
     *   Distribution group flag for Windows 2000 LDAP v3.
     */
    public static final int ADS_UNIVERSAL_DIST = 0x00000008;

    /**
     *   LDAPFactory associated with this object.
     */
    protected LDAPFactory ldapFactory = null;

    /**
     *   The "memberAttribute" used to specify group membership.
     */
    protected LDAPAttribute memberAttribute = null;

    /**
     *   LDAPModificationSet for the "memberAttribute".
     */
    protected LDAPModificationSet memberAttributeMods = null;

    /**
     *   The name of the "memberAttribute".
     */
    protected String memberAttributeName = null;

    /**
     *   This method should be used to retrieve the value of the
     *   "memberAttribute" attribute from the LDAP store.
     */
    public LDAPAttribute getMemberAttribute()
        throws zenvatia.da.exception.DataStoreException
    {
        // Never returns null: a missing entry or an unmapped member attribute gives an empty
        // attribute named by memberAttributeName. The connection is freed on every path, including
        // the early returns.
        LDAPAttribute memberAttr = null;
        String dn = ((LDAPUniqueIdentifier) uid).getDN();
        LDAPConnection connection = ldapFactory.getGroupConnection();
        LDAPEntry entry = null;
        try
        {
            // This local name hides the memberAttribute field; inside this method it is the mapped
            // attribute name as a string.
            String memberAttribute = ldapFactory.getGroupConfigData().mapAttribute("member");

            if (ldapFactory.getGroupConfigData().isWindowsGroup())
            {
                // read the members in ranges of 1000 values
                int inxStart = 0;
                int inxEnd = 999;
                boolean bDone = false;
                boolean bFirst = true;
                String attr;
                do
                {
                    // Only the first pass asks for the plain attribute; later passes ask for the
                    // next slice, e.g. "member;range=1000-1999".
                    attr = memberAttribute;
                    if (!bFirst)
                        attr = new StringBuffer().append(memberAttribute).append(";range=").append(inxStart).
                            append("-").append(inxEnd).toString();

                    String attrs[] = { "member" };

                    attrs[0] = attr;
                    entry = connection.read(dn, attrs);

                    if (bFirst)
                    {
                        bFirst = false;
                        // Values on the plain read mean the whole list came back at once, so no
                        // ranged reads are needed.
                        memberAttr = entry.getAttribute(memberAttribute);
                        if ((memberAttr != null) && (memberAttr.size() > 0))
                            return memberAttr;

                        attr = new StringBuffer().append(memberAttribute).append(";range=").append(inxStart).
                            append("-").append(inxEnd).toString();
                        attrs[0] = attr;
                        entry = connection.read(dn, attrs);

                        // No attribute at all means no members. An attribute that is present but
                        // empty falls through and collects values from the range 0-999 read just
                        // made.
                        if (memberAttr == null)
                        {
                            memberAttr = new LDAPAttribute(memberAttributeName);
                            return memberAttr;
                        }
                    }

                    LDAPAttribute transferAttr = entry.getAttribute(attr);
                    if (transferAttr == null)
                    {
                        // the last range is returned as "start-*"
                        attr = new StringBuffer().append(memberAttribute).
                            append(";range=").append(inxStart).
                            append("-").
                            append("*").toString();
                        transferAttr = entry.getAttribute(attr);
                        // The loop ends here even when neither name is found, so an entry with no
                        // further values cannot loop forever.
                        bDone = true;
                    }

                    if (transferAttr != null)
                    {
                        String transferAttrValues[] = transferAttr.getStringValueArray();
                        // Slices are appended to memberAttr, which keeps the plain mapped name and
                        // not the ";range=" name.
                        for (int i = 0; i < transferAttrValues.length; i++)
                            memberAttr.addValue(transferAttrValues[i]);
                    }

                    // Example with 2500 values: passes read 0-999 and 1000-1999, then 2000-2999 is
                    // not found by that name, 2000-* is, and the loop stops after three slices.
                    inxStart += 1000;
                    inxEnd += 1000;
                } while (bDone == false);
            }
            else
            {
                // Non-Windows stores return the full member list in a single read.
                String attrs[] = { memberAttributeName };
                entry = connection.read(dn, attrs);
                memberAttr = entry.getAttribute(memberAttributeName);
                if (memberAttr == null)
                    memberAttr = new LDAPAttribute(memberAttributeName);
            }
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            // A missing entry gives an empty member list instead of an error.
            memberAttr = new LDAPAttribute(memberAttributeName);
        }
        finally
        {
            connection.free();
        }

        return memberAttr;
    }

    /**
     * Administrative group the stored entry was recorded under before any pending move. It is null
     * while no move is pending and is read by persistToStore and removeFromStore.
     */
    private UniqueIdentifier oldAdministrativeGroupUID = null;

    /**
     *   This constructor is protected to force all new Group objects
     *   to be created using the appropriate LDAPFactory's factory
     *   method.
     */
    protected LDAPGroup(LDAPFactory ldapFactory, boolean isNew){
        super();
        this.ldapFactory = ldapFactory;
            entityClass = EntityClass.GROUP;
        this.isNew = isNew;
    }

    /**
     *   This constructor is called by the ldapFactory to create a
     *   new LDAPGroup instance.  The "isNew" param is set to true.
     */
    public LDAPGroup(LDAPFactory ldapFactory, AdministrativeGroup administrativeGroup,
                     String name, UniqueIdentifier uid)
        throws zenvatia.da.exception.DataStoreException
    {
        this(ldapFactory,true);

        try
        {
            // A new group starts with no queued member changes; addMemberToStore and
            // removeMemberFromStore create the set on first use.
            memberAttributeMods = null;
            memberAttributeName = ldapFactory.getGroupConfigData().mapAttribute("member");
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            throw new zenvatia.da.exception.DataStoreException(
                e.getLocalizedMessage());
        }

        this.uid = uid;
        entityClass = EntityClass.GROUP;
        this.administrativeGroup = administrativeGroup;

        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        // The name is validated before it becomes the initial value, so a rejected name aborts
        // construction.
        LDAPStore.validateName(name);

        this.name.setInitialValue(name);

        // New groups start public unless their administrative group defaults to private.
        publicState = (administrativeGroup.isDefaultPrivate() == false);
    }

    /**
     *   This constructor is called by the ldapFactory to create a new
     *   LDAPGroup instance based on an existing entry in the LDAP
     *   store.  The object is "loaded" with the contents of the entry
     *   in the store.  The "isNew" property is set to false.  Modifications
     *   made to this instance will be written to the LDAP store
     *   when the persistToStore() method is called.
     */
    public LDAPGroup(LDAPFactory ldapFactory, LDAPConnection connection,
                     LDAPEntry entry)
        throws DataStoreException, zenvatia.da.exception.NoSuchEntryException
    {
        this(ldapFactory,false);

        try
        {
            memberAttributeName = ldapFactory.getGroupConfigData().mapAttribute("member");
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            throw new zenvatia.da.exception.DataStoreException(
                e.getLocalizedMessage());
        }

        String dn = entry.getDN();
        uid = ldapFactory.createUniqueIdentifier(UniqueIdentifier.GROUP, dn);
        entityClass = EntityClass.GROUP;
        // Keep the uid assignment above this call. The lookup receives this object, and at this
        // point its uid is the only identifying state it holds.
        AdministrativeGroup administrativeGroup =
            LDAPAdministrativeGroup.getForEntity(this);
        administrativeGroupUID = administrativeGroup.getUniqueIdentifier();
        if (Debug.isActive())
            Debug.println(
                new StringBuffer().append("LDAPGroup: (DN=\"").
                append(dn).
                append("\") AdministrativeGroupID: ").append(administrativeGroupUID).toString());

        try
        {
            // The name is required, so an unmapped name attribute fails construction. An unmapped
            // description below only leaves the description unset.
            String groupName = LDAPStore.getAttributeValue(entry,
                ldapFactory.getGroupConfigData().mapAttribute("name"));
            LDAPStore.validateName(groupName);
            name.setInitialValue(groupName);
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            throw new DataStoreException("The required group attributes cannot be mapped.");
        }

        try
        {
            description.setInitialValue(
                LDAPStore.getAttributeValue(entry,
                    ldapFactory.getGroupConfigData().mapAttribute("description")));
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            description.clearValue();
        }

        // The public state is read from the stored entry, with the configured default-private
        // setting passed along.
        publicState = ((LDAPAdministrativeGroup)administrativeGroup).
            getPublicState(this,
                ldapFactory.getGroupConfigData().isDefaultPrivate());
    }

    /**
     *   This method sets the containing administrative group for
     *   this group.  The default implementation (from the parent class)
     *   is overridden to keep track of the "old" administrative group
     *   UID (in the event this method is called more than once).  This
     *   can be used to "move" a group to another container.
     */
    public void setAdministrativeGroup(AdministrativeGroup administrativeGroup)
        throws DataStoreException, PermissionDeniedException
    {
        UniqueIdentifier holdAdministrativeGroupUID = administrativeGroupUID;

        super.setAdministrativeGroup(administrativeGroup);

        // A call that leaves the group where it was keeps any pending move. Otherwise the oldest
        // group is kept: A to B to C leaves A as the old group, while A to B and back to A clears
        // it.
        if (holdAdministrativeGroupUID.equals(administrativeGroupUID))
            return;

        // we've changed the containing administrative group
        if (oldAdministrativeGroupUID != null &&
            oldAdministrativeGroupUID.equals(administrativeGroupUID))
            oldAdministrativeGroupUID = null;

        // only set the old AdministrativeGroup if it is not already set
        // (to keep the "oldest" AdministrativeGroup)
        else if (oldAdministrativeGroupUID == null)
            oldAdministrativeGroupUID = holdAdministrativeGroupUID;
    }

    /**
     *   Adds a groupMember.
     */
    protected void addMemberToStore(Entity member)
        throws DataStoreException
    {
        // Only queued; nothing reaches the store until persistToStore. Adding and then removing
        // the same member queues both operations in that order.
        String memberDN = ((LDAPUniqueIdentifier)member.getUniqueIdentifier()).getDN();

        if (memberAttributeMods == null)
            memberAttributeMods = new LDAPModificationSet();
        LDAPAttribute attr = new LDAPAttribute(memberAttributeName, memberDN);

        memberAttributeMods.add(LDAPModification.ADD, attr);
    }

    /**
     *   Removes a groupMember.
     */
    protected void removeMemberFromStore(Entity member)
        throws DataStoreException
    {
        // Queued as a DELETE; for a group that is still new, persistToStore applies it to the queued adds.
        String memberDN = ((LDAPUniqueIdentifier)member.getUniqueIdentifier()).getDN();

        if (memberAttributeMods == null)
            memberAttributeMods = new LDAPModificationSet();
        LDAPAttribute attr = new LDAPAttribute(memberAttributeName, memberDN);

        memberAttributeMods.add(LDAPModification.DELETE, attr);
    }

    /**
     *   This method is called to persist any changes to the Group
     *   instance to the LDAP store.
     */
    public synchronized void persistToStore()
        throws DataStoreException, DuplicateEntryException
    {
        // With groups read-only, an existing group under an active aux store saves only its
        // administrative group and public state. Name, description, member and property changes
        // are not written.
        if (ldapFactory.getGroupConfigData().isReadOnly())
        {
            if (ldapFactory.isAuxStoreActive() && isNew == false)
            {
                try{
                    LDAPEntity.updateAdministrativeGroup(ldapFactory, this,
                        oldAdministrativeGroupUID, getAdministrativeGroup(),
                        publicState);
                    return;
                } catch (zenvatia.da.exception.NoSuchEntryException nse){
                    throw new zenvatia.da.exception.DataStoreException(
                        nse.getMessage());
                }
            }
            else
                throw new OperationNotSupportedException("Groups are read-only.  See the \".group.readonly\" configuration parameter.");
        }

        String dn = ((LDAPUniqueIdentifier)uid).getDN();

        // The name must be set before anything is read from the store.
        if (! name.isSet())
            throw new IncompleteDataException("A required field was not " +
                                              "specified for the Group.");

        // Make sure the name didn't change (objects can't be renamed
        // here).
        if (name.hasChanged())
            throw new OperationNotSupportedException("The name of the group cannot be changed.  Delete the group and re-create with the new name.");

        LDAPConnection connection = ldapFactory.getGroupConnection();

        LDAPEntry entry = null;

        try
        {
            // This existence check sits outside the try/finally below, so each throw here frees
            // the connection itself.
            entry = connection.read(dn);

            // if we got here, the group already exists
            if (isNew == true)
            {
                connection.free();
                throw new zenvatia.da.exception.DuplicateEntryException(
                    new StringBuffer().append("Group DN=\"").append(dn).
                        append("\" already exists.").toString());
            }
        }
        catch (zenvatia.da.exception.NoSuchEntryException e)
        {
            // if we got here, the group does not exist

            // if we're not new, something bad has happened!
            if (isNew == false)
            {
                connection.free();
                throw new DataStoreException(
                    new StringBuffer().append("Attempting to update Group DN=\"").
                        append(dn).
                        append("\" but it does not exist.").toString());
            }
        }
        catch (DataStoreException e)
        {
            connection.free();
            throw e;
        }


        try
        {
            if (isNew == true)
            {
                LDAPAttributeSet attributes = new LDAPAttributeSet();

                attributes.add(new LDAPAttribute("objectclass",
                    ldapFactory.getGroupConfigData().getObjectClass()));

                try
                {
                    attributes.add(
                        new LDAPAttribute(
                            ldapFactory.getGroupConfigData().mapAttribute("name"),
                            name.getStringValue()));
                }
                catch (zenvatia.da.exception.NoSuchEntryException e)
                {
                    throw new DataStoreException("The required group attributes cannot be mapped.");
                }

                // For Windows groups, sAMAccountName is given the same value as the group name.
                if (ldapFactory.getGroupConfigData().isWindowsGroup())
                {
                    // Microsoft Active Directory wants the sAMAccountName to be set
                    attributes.add(new LDAPAttribute("sAMAccountName",
                        name.getStringValue()));

                    LDAPAttribute groupAttribute =
                        new LDAPAttribute( "groupType",
                                ldapFactory.getGroupConfigData().getGroupTypeValue());
                    attributes.add(groupAttribute);
                }

                if (memberAttributeMods != null)
                {
                    // Queued adds and deletes are applied in order; the members left go into
                    // the new entry.
                    LDAPAttribute members = new LDAPAttribute(memberAttributeName);
                    int n = memberAttributeMods.size();
                    for (int i = 0; i < n; ++i)
                    {
                        LDAPModification m= memberAttributeMods.elementAt(i);
                        String values[] = m.getAttribute().getStringValueArray();
                        for (int j = 0; j < values.length; ++j)
                        {
                            if (m.getOp() == LDAPModification.ADD)
                                members.addValue(values[j]);
                            else if (m.getOp() == LDAPModification.DELETE)
                                members.removeValue(values[j]);
                        }
                    }
                    if (members.size() > 0)
                        attributes.add(members);
                }

                try
                {
                    // The description is optional, and an unmapped description attribute is
                    // skipped silently.
                    if (description.isSet())
                    {
                        attributes.add(
                            new LDAPAttribute(
                                ldapFactory.getGroupConfigData().mapAttribute("description"),
                                description.getStringValue()));
                    }
                }
                catch (zenvatia.da.exception.NoSuchEntryException e)
                {}

                if (propertyMap != null)
                {
                    List list = LDAPEntity.createPropertyAttributes(
                        ldapFactory, connection, propertyMap);

                    Iterator attributeIterator = list.iterator();

                    while (attributeIterator.hasNext())
                        attributes.add((LDAPAttribute)attributeIterator.next());
                }

                entry = new LDAPEntry(dn, attributes);

                // The entry is created before it is linked to its administrative group, so a
                // failed add leaves no link behind.
                connection.add(entry);

                try{
                    LDAPEntity.addToAdministrativeGroup(this, getAdministrativeGroup(), publicState);
                } catch (zenvatia.da.exception.NoSuchEntryException nse){
                    throw new zenvatia.da.exception.DataStoreException(
                        nse.getMessage());
                }
            }
            else
            {
                LDAPModificationSet mods = new LDAPModificationSet();

                if (ldapFactory.getGroupConfigData().updateObjectClassOnModify())
                {
                    // replace the object classes with the union of the entry's
                    // object classes and the configured ones
                    mods.add(LDAPModification.REPLACE, new LDAPAttribute("objectclass",
                        LDAPStore.unionObjectClassesForUpdate(entry,
                            ldapFactory.getGroupConfigData().getObjectClass())));
                }

                // Queued member changes are replayed in the order they were queued, each with its
                // original operation.
                if (memberAttributeMods != null)
                {
                    int n = memberAttributeMods.size();
                    for (int i = 0; i < n; ++i)
                    {
                        LDAPModification m =
                            memberAttributeMods.elementAt(i);

                        mods.add(m.getOp(), m.getAttribute());
                    }
                }

                try
                {
                    // An unmapped description attribute is skipped rather than failing the save.
                    LDAPStore.updateAttribute(entry, mods,
                        new LDAPAttribute(
                            ldapFactory.getGroupConfigData().mapAttribute(
                                "description")),
                        description);
                }
                catch (zenvatia.da.exception.NoSuchEntryException e)
                {}


                if (propertyMap != null)
                {
                    List list = LDAPEntity.createPropertyAttributes(
                        ldapFactory, connection, propertyMap);

                    Iterator attributeIterator = list.iterator();

                    // Property attributes always replace the stored values rather than adding to
                    // them.
                    while (attributeIterator.hasNext())
                        mods.add(LDAPModification.REPLACE,
                            (LDAPAttribute)attributeIterator.next());
                }

                try
                {
                    // An empty modification set skips the server call, but the clear event still
                    // fires.
                    if (mods.size() > 0)
                        connection.modify(dn, mods);

                    DataUpdateEvent.getClearEvent().fire();
                }
                catch (DataStoreException e)
                {
                    if (ldapFactory.getGroupConfigData().isWindowsGroup() &&
                        e.getLDAPErrorCode() == LDAPException.UNWILLING_TO_PERFORM)
                        throw new DataStoreException("A Windows 2000 " +
                            "constraint on Groups was encountered while saving this " +
                            "group.  You may have added a group member of unacceptable scope");

                    if (e.getLDAPErrorCode() == LDAPException.ATTRIBUTE_OR_VALUE_EXISTS ||
			e.getLDAPErrorCode() == LDAPException.ENTRY_ALREADY_EXISTS)
		    {
			throw new DuplicateEntryException("Duplicate group or Member");
		    }
                    // NO_SUCH_ATTRIBUTE is ignored
                    if (e.getLDAPErrorCode() != LDAPException.NO_SUCH_ATTRIBUTE)
                        throw e;
                }

                // Reached after a successful modify or after an ignored NO_SUCH_ATTRIBUTE, so the
                // administrative group is still updated in that case.
                try{
                    LDAPEntity.updateAdministrativeGroup(ldapFactory, this,
                        oldAdministrativeGroupUID, getAdministrativeGroup(), publicState);
                } catch (zenvatia.da.exception.NoSuchEntryException nse){
                    throw new zenvatia.da.exception.DataStoreException(
                        nse.getMessage());
                }
            }

        } // try-finally block to make sure connection is freed
        finally
        {
            connection.free();
        }
    }


    /**
     *   This method is called to remove a Group object from the LDAP store.
     */
    public synchronized void removeFromStore()
        throws DataStoreException
    {
        if (ldapFactory.getGroupConfigData().isReadOnly())
            throw new OperationNotSupportedException("Groups are read-only.  See the \".group.readonly\" configuration parameter.");

        // With no pending move, the current administrative group is the one holding the entry.
        if (oldAdministrativeGroupUID == null)
            oldAdministrativeGroupUID = administrativeGroupUID;

        // The administrative group link is removed before the entry itself is deleted.
        LDAPEntity.removeFromAdministrativeGroup(ldapFactory, this,
            oldAdministrativeGroupUID);

        LDAPConnection connection = ldapFactory.getGroupConnection();

        try
        {
            LDAPPersistentObject.removeFromStore(ldapFactory, connection, uid);
        }
        finally
        {
            connection.free();
        }
    }

    public String toString()
    {
        String string = "Group: ";

        // The UID is shown when no group object is held, as after loading from an entry, where
        // that constructor assigns only the UID.
        if (administrativeGroup == null)
            string += " AdministrativeGroup=[" +
                      administrativeGroupUID.toString() +
                      "]";
        else
            string += " AdministrativeGroup=[" +
                      administrativeGroup.toString() +
                      "]";

        string += " Name=[" + name.getStringValue() + "]";
        string += " Description=[" +
                  (description.isSet() ? description.getStringValue() : "null") +
                  "]";

        string += " PublicState=[" + publicState + "]";

        return string;
    }

    /**
     *   This method returns the auxstore active status.
     *
     *   @return auxstore active status
     */
    public boolean isAuxstoreActive()
    {
        return ldapFactory.isAuxStoreActive();
    }

    /**
     *   This method returns the entity auxstore status.
     *
     *   @return entity auxstore status
     */
    public boolean isAuxstoreEntity()
    {
        // Reports the same factory status as isAuxstoreActive.
        return ldapFactory.isAuxStoreActive();
    }

    /**
     *   This method returns whether or not this entity is read-only.
     *
     *   @return true if the entity is read-only; otherwise, false
     */
    public boolean isEntityReadonly() throws DataStoreException
    {
        return ldapFactory.getGroupConfigData().isReadOnly();
    }

    /**
     *   This method returns whether or not this "critical" entity is read-only.
     *
     *   @return true if the critical entity is read-only; otherwise, false
     */
    public boolean isCTEntityReadonly() throws DataStoreException
    {
        // Reflects the same group read-only setting as isEntityReadonly.
        return ldapFactory.getGroupConfigData().isReadOnly();
    }
}
