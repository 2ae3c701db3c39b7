/*
 * Matches PropertyDefinition objects on their name alone through NameSearch.verifyName, and
 * renders any name criterion under the label "Propery.name".
 */
package zenvatia.da.admin.search;

import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.exception.DataStoreException;

/**
 * User Property Definition Search, used for searches on Property Definition objects.
 */
public class UserPropDefSearch extends NameSearch
{
    /** Default Constructor */
    public UserPropDefSearch()
    {
    }

    public boolean isSatisfied(PersistentObject obj) throws DataStoreException
    {
        if (!(obj instanceof PropertyDefinition))
            return false; // not the correct object type

        PropertyDefinition definition = (PropertyDefinition) obj;
        return verifyName(definition.getName());
    }

    /**
     * Nothing from the parent is appended, so the name criterion is the only text this search
     * adds.
     */
    protected void appendAdditionalCriterion(StringBuffer buffer)
    {
        AbstractCriterion criterion = getNameCriterion();
        if (criterion != null)
            appendCriterion(buffer, "Propery.name", criterion);

    }

}
