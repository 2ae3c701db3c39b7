package zenvatia.da.admin.search;

import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.exception.DataStoreException;

/**
 * The base class for a query on an Administrative Group object.
 */
public class AdministrativeGroupSearch extends NameSearch
{
    /**
     * The qualified name criterion
     */
    protected StringCriterion qualifiedNameCriterion = null;

    /**
     * Set the qualified name of the adminsitrative group.
     */
    public void setQualifiedNameCriterion(StringCriterion criterion)
    {
        qualifiedNameCriterion = criterion;
    }

    /** 
     * return the qualified name of the administrative group.
     */
    public StringCriterion getQualifiedNameCriterion()
    {
        return (qualifiedNameCriterion);
    }

    /** {@inheritDoc} */
    public boolean isSatisfied(PersistentObject obj)
            throws DataStoreException
    {
        // Only AdministrativeGroup instances can match.
        if (!(obj instanceof AdministrativeGroup))
        {
            return (false);
        }
        else
        {
            // verifyName applies the name and secondary name criteria to the group's name. The
            // qualified name criterion is applied to the group's qualified name.
            AdministrativeGroup adminGroup = (AdministrativeGroup) obj;

            // check first and second names ...
            if (!verifyName(adminGroup.getName()))
            {
                return (false);
            }

            // check the qualified name ...
            if (qualifiedNameCriterion != null
                    && !qualifiedNameCriterion.isSatisfied(adminGroup.getQualifiedName()))
            {
                return (false);
            }

            // nothing failed thus this instance is returned
            return (true);
        }
    }

    /** {@inheritDoc} */
    protected void appendAdditionalCriterion(StringBuffer buffer)
    {
        // include the name criterion ...
        AbstractCriterion criterion = getNameCriterion();
        // Only the name criterion is written. With it unset, toString shows "<no criteria>".
        if (criterion != null)
        {
            appendCriterion(buffer, "AdministrativeGroup.name", criterion);
        }
    }

    /** {@inheritDoc} */
    public boolean equals(Object otherObject)
    {
        if (!(otherObject instanceof AdministrativeGroupSearch))
            return false;
        AdministrativeGroupSearch as = (AdministrativeGroupSearch)
                otherObject;

        // super.equals covers the name, secondary name, object type and sort control. Only the
        // qualified name criterion is added here.
        return super.equals(otherObject)
                && criteriaEqual(qualifiedNameCriterion,
                as.qualifiedNameCriterion);
    }

}
