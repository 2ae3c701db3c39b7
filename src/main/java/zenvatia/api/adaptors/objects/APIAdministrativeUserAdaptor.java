/*
 * Carries an AdministrativeUser across the API. readObject fills the protected fields from the
 * stream, and fillInUserData then copies them onto a user after fillInOwnable has applied the
 * inherited data. writeObject sends the held user, with the ID placed before or after the
 * inherited data depending on isVersionSafeToFlush, so both ends must agree on the protocol
 * version. The password is always sent as an empty string. readObject also reads two role lists
 * that writeObject does not write.
 */
package zenvatia.api.adaptors.objects;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeUser;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.InvalidTypeException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * API implementation of user functional group.
 */
public class APIAdministrativeUserAdaptor extends APIOwnableAdaptor {

    public final static String STRATEGY_KEY = "AdministrativeUser";

    /**
     * No-op constructor (requires explicit calls to setAdaptedObject() or
     * readObject()).
     */
    public APIAdministrativeUserAdaptor() {
    }

    /**
     * Create an APIAdministrativeUserAdaptor from an existing AdministrativeUser
     * object.
     */
    public APIAdministrativeUserAdaptor(AdministrativeUser user) {
        // Going through setAdaptedObject applies its type check. A null user fails the instanceof
        // test, and building the message then throws NullPointerException.
        setAdaptedObject(user);
    }

    /**
     * Sets the AdministrativeUser object that this APIAdaptor is based on.
     */
    public void setAdaptedObject(Object o) {
        if (o instanceof AdministrativeUser) {
            super.setAdaptedObject(o);
        } else {
            throw new APICommandException(APICommandException.RC_INVALID_TYPE, "Attempt to pass " + o.getClass()
                    + " to administrative user adaptor");
        }
    }

    public String getStrategyKey() {
        return STRATEGY_KEY;
    }

    public Object getAdaptedObject() {
        return ownableObject;
    }

    protected String firstName;

    public String getFirstName() {
        return firstName;
    }

    protected String lastName;

    public String getLastName() {
        return lastName;
    }

    protected String password;

    public String getPassword() {
        return password;
    }

    protected boolean adminLockout;

    public boolean getAdminLockout() {
        return adminLockout;
    }

    protected Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    protected Date endDate;

    public Date getEndDate() {
        return endDate;
    }

    protected Date passwordExpirationDate;

    public Date getPasswordExpirationDate() {
        return passwordExpirationDate;
    }

    protected boolean superUser;

    public boolean getSuperUser() {
        return superUser;
    }

    protected boolean superHelpDesk;

    public boolean getSuperHelpDesk() {
        return superHelpDesk;
    }

    /**
     * Email address. Set by readObject() on the server side.
     */
    protected String emailAddress;

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Username. Set by readObject() on the server side.
     */
    protected String name;

    public String getName() {
        return name;
    }

    /**
     * This holds raw UID byte arrays from readByteArray, not UniqueIdentifiers, and is empty until
     * readObject runs.
     */
    protected List addedAdministrativeRoles = new LinkedList();

    public List getAddedAdministrativeRoles() {
        return addedAdministrativeRoles;
    }

    protected List removedAdministrativeRoles = new LinkedList();

    public List getRemovedAdministrativeRoles() {
        return removedAdministrativeRoles;
    }

    /**
     * Read the user from the stream. The user's ID is read after the
     * inherited data when flushing is supported, before it otherwise.
     * 
     * @param inStream
     *            the stream to read from.
     */
    public void readObject(ISerializedInputStream inStream) {

        // The position of the ID depends on the flush-capable protocol. With it, the inherited
        // data comes first; without it, the ID bytes come first. The branches mirror writeObject.
        if (isVersionSafeToFlush()) {
            super.readObject(inStream);
            // The ID is consumed only to keep the stream aligned. Its value is discarded here.
            inStream.readBytes(); // ID
        } else {
            inStream.readBytes(); // ID
            super.readObject(inStream);
        }

        name = inStream.readString();
        firstName = inStream.readString();
        lastName = inStream.readString();
        emailAddress = inStream.readString();
        superUser = inStream.readBoolean();
        superHelpDesk = inStream.readBoolean();
        // When the other end is this class's writeObject, this is an empty string rather than
        // null. fillInUserData passes any non-null password on to setPassword.
        password = inStream.readString();
        adminLockout = inStream.readBoolean();
        startDate = inStream.readDate();
        endDate = inStream.readDate();
        passwordExpirationDate = inStream.readDate();
        // The role lists are read last, after the three dates.
        addedAdministrativeRoles = readByteArray(inStream);
        removedAdministrativeRoles = readByteArray(inStream);
    }

    /**
     * Write the user to the stream, in the same order as readObject()
     * reads it.
     */
    public void writeObject(ISerializedOutputStream outStream) {
        // The cast needs an AdministrativeUser to have been set through the constructor or
        // setAdaptedObject.
        AdministrativeUser user = (AdministrativeUser) getAdaptedObject();
        try {
            if (isVersionSafeToFlush()) {
                super.writeObject(outStream);
                outStream.writeBytes(user.getUniqueIdentifier().toByteArray());
            } else {
                outStream.writeBytes(user.getUniqueIdentifier().toByteArray());
                super.writeObject(outStream);
            }
            outStream.writeString(user.getName());
            outStream.writeString(user.getFirstName());
            outStream.writeString(user.getLastName());
            outStream.writeString(user.getEmailAddress());
            outStream.writeBoolean(user.isSuperUser());
            outStream.writeBoolean(user.isSuperHelpDesk());
            // the password is never sent back
            outStream.writeString("");
            outStream.writeBoolean(user.isAdminLockedout());
            outStream.writeDate(user.getStartDate());
            outStream.writeDate(user.getEndDate());
            outStream.writeDate(user.getPasswordExpirationDate());
        } catch (DataStoreException dse) {
            // Any DataStoreException while reading the user becomes RC_TRANSPORT_ERROR carrying
            // the exception's text.
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
        }
    }

    /**
     * Set the data in the AdministrativeUser object with that
     * from the streamed in AdministrativeUser data. Call readObject()
     * before calling this.
     * 
     * @throws IllegalPasswordException
     *             if the password is rejected
     * @see #readObject(ISerializedInputStream)
     */
    public void fillInUserData(AdministrativeUser user, ClientUser clientUser) throws DataStoreException,
            PermissionDeniedException, NoSuchEntryException, InvalidTypeException, IllegalPasswordException {
        fillInOwnable(user, clientUser);

        // A group that cannot be found is reported as PermissionDeniedException. A malformed ID
        // throws InvalidTypeException.
        if (adminGroupIDBytes != null) {
            try {
                UniqueIdentifier id = UniqueIdentifier.fromByteArray(adminGroupIDBytes);
                AdministrativeGroup adminGroup = AdministrativeGroup.getByUniqueIdentifier(id, clientUser);
                user.setAdministrativeGroup(adminGroup);
            } catch (NoSuchEntryException nse) {
                throw new PermissionDeniedException("No permissions for administrative group");
            }
        }

        // A null name keeps the user's current name.
        if (getName() != null) {
            user.setName(getName());
        }

        user.setPublic(isPublic());

        // These five values are copied unconditionally, so nulls read from the stream are passed
        // on.
        user.setFirstName(getFirstName());
        user.setLastName(getLastName());
        user.setEmailAddress(getEmailAddress());
        user.setSuperUser(getSuperUser());
        user.setSuperHelpDesk(getSuperHelpDesk());

        // The current expiration date is captured before setPassword runs. truncateDate
        // dereferences it, so it must be non-null.
        long oldPWExpDate = truncateDate(user.getPasswordExpirationDate());
        if (getPassword() != null) {
            user.setPassword(getPassword());
        }

        if (getPasswordExpirationDate() != null) {
            long newPWExpDate = truncateDate(getPasswordExpirationDate());
            // The new date is applied only if it differs at minute granularity. For example,
            // 10:15:30 and 10:15:59 both truncate to 10:15:00, so no update is made.
            if (newPWExpDate != oldPWExpDate) {
                user.setPasswordExpirationDate(getPasswordExpirationDate());
            }
        }

        user.setAdminLockedout(getAdminLockout());

        // A null start or end date keeps the user's existing value.
        if (getStartDate() != null) {
            user.setStartDate(getStartDate());
        }
        if (getEndDate() != null) {
            user.setEndDate(getEndDate());
        }
    }

    /**
     * This rounds down to a whole minute by integer division. For example, 125000 ms becomes 2 ×
     * 60000 = 120000. Java division truncates toward zero, so -30000 ms becomes 0.
     */
    private static long truncateDate(Date d) {
        return (d.getTime() / 60000) * 60000;
    }
}
