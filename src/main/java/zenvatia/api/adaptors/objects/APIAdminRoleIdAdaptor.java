/*
 * Serializes one AdminRoleId for the API protocol. readObject first lets APIAdaptor read the flush
 * mode, then has a fresh AdminRoleId read its own fields from the stream. writeObject runs the
 * inherited write, which writes nothing, then lets the held AdminRoleId write itself.
 */
package zenvatia.api.adaptors.objects;

import zenvatia.api.client.AdminRoleId;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Administrative Role UID Adaptor.
 */
public class APIAdminRoleIdAdaptor extends APIAdaptor {

    public final static String STRATEGY_KEY = "AdminRoleId";

    /**
     * Stays null after the no-argument constructor until setAdaptedObject or readObject assigns
     * it, and writeObject dereferences it.
     */
    private AdminRoleId myAdminRoleId = null;

    public APIAdminRoleIdAdaptor() {
    }

    /**
     * @param adminRoleId the AdminRoleId that this adaptor is based on
     */
    public APIAdminRoleIdAdaptor(AdminRoleId adminRoleId) {
        super();
        myAdminRoleId = adminRoleId;
    }

    public void setAdaptedObject(Object o) {
        myAdminRoleId = (AdminRoleId) o;
    }

    public Object getAdaptedObject() {
        return myAdminRoleId;
    }

    public String getStrategyKey() {
        return STRATEGY_KEY;
    }

    public void readObject(ISerializedInputStream inStream) {
        super.readObject(inStream);
        // Each read replaces the held id with a new instance, so an id passed to the constructor
        // is not modified by a read.
        myAdminRoleId = new AdminRoleId();
        myAdminRoleId.readObject(inStream);
    }

    public void writeObject(ISerializedOutputStream outStream) {
        super.writeObject(outStream);
        myAdminRoleId.writeObject(outStream);
    }

}
