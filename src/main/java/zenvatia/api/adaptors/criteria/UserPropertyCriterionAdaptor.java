/*
 * Rebuilds a UserPropertyCriterion from an input stream by reading a property name, then a type
 * name, and then the inner criterion. The type name selects which typed criterion adaptor reads
 * the rest. Each branch creates a fresh typed criterion and reads the operator and value into it
 * through its adaptor. It then attaches that criterion to the held UserPropertyCriterion. This
 * class stands apart from AbstractCriterionAdaptor and only reads.
 */
package zenvatia.api.adaptors.criteria;

import zenvatia.da.admin.search.criteria.BooleanCriterion;
import zenvatia.da.admin.search.criteria.DateCriterion;
import zenvatia.da.admin.search.criteria.FloatCriterion;
import zenvatia.da.admin.search.criteria.IntegerCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.admin.search.criteria.UserPropertyCriterion;
import zenvatia.util.serialization.ISerializedInputStream;

/**
 * Serializer adaptor for UserPropertyCriterion instances.
 *
 */
public class UserPropertyCriterionAdaptor
{
    /**
     * Must be non-null before readObject, which sets fields on this existing instance.
     */
    private UserPropertyCriterion myUserPropertyCriterion = null;
    
    public UserPropertyCriterionAdaptor( UserPropertyCriterion userPropCriterion )
    {
        myUserPropertyCriterion = userPropCriterion;
    }
    
    public UserPropertyCriterion getAdaptedObject()
    {
        return myUserPropertyCriterion;
    }
    
    public void setAdaptedObject( UserPropertyCriterion criterion )
    {
        myUserPropertyCriterion = criterion;
    }
    
    public void readObject( ISerializedInputStream isIn )
    {
        myUserPropertyCriterion.setUserPropertyName( isIn.readString() );
        // A null type name would throw NullPointerException at the first equals call below.
        String criterionObjType = isIn.readString();
        
        // The branches are separate ifs, but the names are all distinct, so at most one runs. An
        // unrecognised name matches none. In that case only the two strings are consumed, and no
        // criterion is set.
        if (criterionObjType.equals( "BooleanCriterion" ))
        {
            BooleanCriterion booleanCriterion = new BooleanCriterion();
            BooleanCriterionAdaptor adaptor =
                new BooleanCriterionAdaptor( booleanCriterion );
            // For example, a stream holding the name, then "BooleanCriterion", an operator int and
            // true gives a BooleanCriterion with that operator and a value of true.
            adaptor.readObject( isIn );
            myUserPropertyCriterion.setCriterion( booleanCriterion );
        }
        
        if (criterionObjType.equals( "DateCriterion" ))
        {
            DateCriterion dateCriterion = new DateCriterion();
            DateCriterionAdaptor adaptor =
                new DateCriterionAdaptor( dateCriterion );
            adaptor.readObject( isIn );
            myUserPropertyCriterion.setCriterion( dateCriterion );
        }
        
        if (criterionObjType.equals( "FloatCriterion" ))
        {
            FloatCriterion floatCriterion = new FloatCriterion();
            FloatCriterionAdaptor adaptor =
                new FloatCriterionAdaptor( floatCriterion );
            adaptor.readObject( isIn );
            myUserPropertyCriterion.setCriterion( floatCriterion );
        }
        
        // A stream holding the name, then "IntegerCriterion", then the ints 2 and 42 gives an
        // IntegerCriterion with operator 2 and value 42.
        if (criterionObjType.equals( "IntegerCriterion" ))
        {
            IntegerCriterion integerCriterion = new IntegerCriterion();
            IntegerCriterionAdaptor adaptor =
                new IntegerCriterionAdaptor( integerCriterion );
            adaptor.readObject( isIn );
            myUserPropertyCriterion.setCriterion( integerCriterion );
        }
        
        if (criterionObjType.equals( "StringCriterion" ))
        {
            StringCriterion stringCriterion = new StringCriterion();
            StringCriterionAdaptor adaptor =
                new StringCriterionAdaptor( stringCriterion );
            adaptor.readObject( isIn );
            // The inner criterion is attached only after the adaptor has read it completely.
            myUserPropertyCriterion.setCriterion( stringCriterion );
        }
    }
}
