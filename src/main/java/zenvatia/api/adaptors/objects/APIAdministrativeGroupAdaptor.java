/*
 * Carries an AdministrativeGroup across the API in both directions. On the receiving side,
 * readObject parses the stream into the adaptor's own fields, and fillInAdministrativeGroup then
 * copies them onto a group object, so readObject must run first. On the sending side, writeObject
 * serializes the group held in administrativeGroup. Both directions share the same leading layout:
 * UID bytes, name, description, password policy UID twice, then two booleans. Clients at ADMIN_60
 * or later get an extra block, but its contents differ by direction: the read block holds child
 * lists and a parent, while the write block holds a parent and a qualified name.
 */
package zenvatia.api.adaptors.objects;

import java.util.LinkedList;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.debug.Debug;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;
import zenvatia.util.version.ProtocolVersion;

/**
 * Implementation of the API version of the <h1>AdministrativeGroup<h1>
 * function group.
 */
public class APIAdministrativeGroupAdaptor extends APIAdaptor {

    /**
     * These hold raw UID byte arrays rather than UniqueIdentifiers. When the client is older than
     * ADMIN_60 they stay empty, so fillInAdministrativeGroup passes empty lists to the group.
     */
    private LinkedList childrenToAdd = new LinkedList();
    private LinkedList childrenToRemove = new LinkedList();
    /**
     * This stays null for clients older than ADMIN_60, when the parent bytes are null, or when
     * they fail to convert.
     */
    protected UniqueIdentifier parentUID = null;

    /**
     * This is the group that writeObject sends, supplied by the constructor or setAdaptedObject.
     * It must be non-null before writeObject runs.
     */
    AdministrativeGroup administrativeGroup;

    public final static String STRATEGY_KEY = "AdministrativeGroup";

    private byte[] uniqueIdentifierBytes;

    private String name;

    private String description;

    private byte[] passwordPolicyUID;

    private byte[] originalPasswordPolicyUID; // No longer used, left
                                              // for safe keeping

    private boolean defaultPrivate;

    private boolean forcedPasswordExpiry;

    public APIAdministrativeGroupAdaptor(AdministrativeGroup anAdministrativeGroup) {
        administrativeGroup = anAdministrativeGroup;
    }

    public APIAdministrativeGroupAdaptor() {
    }

    public void setAdaptedObject(Object o) {
        administrativeGroup = (AdministrativeGroup) o;
    }

    public byte[] getUniqueIdentifierBytes() {
        return uniqueIdentifierBytes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getPasswordPolicyUniqueIdentifierBytes() {
        return passwordPolicyUID;
    }

    public boolean getDefaultPrivate() {
        return defaultPrivate;
    }

    public boolean getForcedPasswordExpiry() {
        return forcedPasswordExpiry;
    }

    /**
     * fillInPersistent copies the flush mode onto the group first. Any InvalidTypeException,
     * NoSuchEntryException or DataStoreException from a lookup leaves the group partly filled.
     */
    public void fillInAdministrativeGroup(AdministrativeGroup group) throws DataStoreException,
            PermissionDeniedException, NoSuchEntryException, InvalidTypeException {
        fillInPersistent(group);

        if (getName() != null) {
            group.setName(getName());
        }

        // The description is copied unconditionally, so a null read from the stream is passed on
        // as null.
        group.setDescription(getDescription());

        // A null policy UID leaves the group's current password policy in place. Otherwise the
        // policy is looked up as the group's client user.
        if (passwordPolicyUID != null) {
            UniqueIdentifier uid = UniqueIdentifier.fromByteArray(passwordPolicyUID);
            group.setPasswordPolicy(PasswordPolicy.getByUniqueIdentifier(uid, group.getClientUser()));
        }

        group.setDefaultPrivate(getDefaultPrivate());
        group.setForcedPasswordExpiry(getForcedPasswordExpiry());

        // The first malformed child UID throws InvalidTypeException, before the removals and the
        // parent are applied.
        group.setChildrenToAdd(uidListFromByteArrayList(childrenToAdd));
        group.setChildrenToRemove(uidListFromByteArrayList(childrenToRemove));

        if (getParentUID() != null) {
            group.setParent(AdministrativeGroup.getByUniqueIdentifier(getParentUID(), group.getClientUser()));
        }

    }

    public void readObject(ISerializedInputStream inStream) {
        super.readObject(inStream);
        uniqueIdentifierBytes = inStream.readBytes();
        name = inStream.readString();
        // A null or empty name aborts the read here with RC_BAD_ARGS. The remaining fields stay
        // unread in the stream.
        if ((name == null) || (name.length() == 0)) {
            throw new APICommandException(APICommandException.RC_BAD_ARGS,
                    "The administrative group's name cannot be null or of zero length.");
        }
        description = inStream.readString();
        passwordPolicyUID = inStream.readBytes();
        // This array must still be consumed, or every later field would be read at the wrong
        // position.
        originalPasswordPolicyUID = inStream.readBytes();
        defaultPrivate = inStream.readBoolean();
        forcedPasswordExpiry = inStream.readBoolean();

        // This gate must match the writer's protocol version. Otherwise the child lists and the
        // parent bytes would be read from the wrong data.
        if (getClientProxy().versionAtLeast(ProtocolVersion.ADMIN_60)) {
            // Read the child uid's to add and remove
            childrenToAdd = readByteArray(inStream);
            childrenToRemove = readByteArray(inStream);
            byte[] parentByte = inStream.readBytes();
            try {
                // On InvalidTypeException nothing is assigned, so parentUID keeps its previous
                // value, which is null on a fresh adaptor.
                parentUID = (parentByte != null) ? UniqueIdentifier.fromByteArray(parentByte) : null;
            } catch (InvalidTypeException ite) {
                // just swallow, if there's a problem, don't assign parent
            }

        }
    }

    public UniqueIdentifier getParentUID() {
        return parentUID;
    }

    /**
     * Writing the AdministrativeGroup to the client.
     */
    public void writeObject(ISerializedOutputStream outStream) {
        // APIAdaptor's writeObject writes nothing, so the UID bytes are the first field on the
        // stream.
        super.writeObject(outStream);
        try {
            Debug.println("objadaptors", getClass().getName() + " admin group is "
                    + administrativeGroup.getName());

            outStream.writeBytes(administrativeGroup.getUniqueIdentifier().toByteArray());
            outStream.writeString(administrativeGroup.getName());

            try {
                // A missing description is sent as an empty string, so the field count still
                // matches the reader.
                outStream.writeString(administrativeGroup.getDescription());
            } catch (NoSuchEntryException nse) {
                outStream.writeString("");
            }

            byte[] ppUid = administrativeGroup.getPasswordPolicyUniqueIdentifier().toByteArray();
            outStream.writeBytes(ppUid);
            // Writing the same bytes twice fills both policy slots that readObject consumes.
            outStream.writeBytes(ppUid); // also sent as the original password policy UID

            outStream.writeBoolean(administrativeGroup.isDefaultPrivate());
            outStream.writeBoolean(administrativeGroup.isForcedPasswordExpiry());

            // write out extra data
            if (getClientProxy().versionAtLeast(ProtocolVersion.ADMIN_60)) {
                // write parent UID
                UniqueIdentifier parentUid = administrativeGroup.getParentUID();
                if (parentUid != null) {
                    outStream.writeBytes(parentUid.toByteArray());
                } else {
                    // A null parent is written as null bytes, which readObject maps to a null
                    // parentUID.
                    outStream.writeBytes(null);
                }

                // The qualified name appears only in this direction. readObject's ADMIN_60 block
                // reads child lists and a parent instead.
                outStream.writeString(administrativeGroup.getQualifiedName());

            }

            Debug.println("objadaptors", getClass().getName() + " finished admin group write");

        } catch (DataStoreException dse) {
            if (Debug.isActive()) {
                dse.printStackTrace();
            }
            // The client gets RC_TRANSPORT_ERROR. The stack trace is printed only when debugging is
            // active.
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, "Error writing administrative group info");
        }
    }

    public Object getAdaptedObject() {
        return administrativeGroup;
    }

    public String getStrategyKey() {
        return STRATEGY_KEY;
    }

}
