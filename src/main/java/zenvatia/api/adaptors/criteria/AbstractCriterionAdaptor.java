package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor base class for Criterion instances.
 * 
 */
public abstract class AbstractCriterionAdaptor
{
    /**
     * Returns the Criterion instance to be serialized.
     * @return Criterion instance to be serialized
     */
    public abstract AbstractCriterion getAdaptedObject();

    /**
     * Sets the Criterion instance to be serialized or deserialized.
     * @param crit Criterion instance to be serialized.
     */
    public abstract void setAdaptedObject( AbstractCriterion crit );

    /**
     * Reads the Criterion data from the ISerializedInputStream supplied.
     * @param isIn ISerializedInputStream instance on which to read data.
     */
    public void readObject( ISerializedInputStream isIn )
    {
        // The operator is always the first field. Subclasses read their value after calling this,
        // so read and write order must match. getAdaptedObject must return an existing instance,
        // because this fills it in rather than creating one.
        int operator = isIn.readInt();
        getAdaptedObject().setOperator( operator );
    }

    /**
     * Writes the Criterion data to the ISerializedOutputStream supplied.
     * @param osOut ISerializedOutputStream instance to which to write data.
     */
    public void writeObject( ISerializedOutputStream osOut )
    {
        // Written first, mirroring the order readObject expects.
        int operator = getAdaptedObject().getOperator();
        osOut.writeInt( operator );
    }
}
