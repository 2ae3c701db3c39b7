/*
 * Writes and reads a StringCriterion as the inherited operator int followed by a string.
 * readObject fills the criterion already held, so one must be set first.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * Serializer adaptor for StringCriterion instances.
 *
 */
public class StringCriterionAdaptor extends AbstractCriterionAdaptor
{
    private StringCriterion myStringCriterion = null;
    
    public StringCriterionAdaptor( StringCriterion stringCriterion )
    {
        myStringCriterion = stringCriterion;
    }
    
    @Override
    public AbstractCriterion getAdaptedObject()
    {
        return myStringCriterion;
    }
    
    @Override
    public void setAdaptedObject( AbstractCriterion criterion )
    {
        // Any other criterion subclass throws ClassCastException.
        myStringCriterion = (StringCriterion) criterion;
    }
    
    @Override
    public void readObject( ISerializedInputStream isIn )
    {
        // Reads the operator before the string, matching writeObject.
        super.readObject( isIn );
        // Needs a non-null criterion; nothing is created here.
        myStringCriterion.setStringValue( isIn.readString() );
    }
    
    @Override
    public void writeObject( ISerializedOutputStream osOut )
    {
        // Writes the operator before the string value so readObject can mirror it.
        super.writeObject( osOut );
        osOut.writeString( myStringCriterion.getStringValue() );
    }
}
