package zenvatia.da.admin.search;

import zenvatia.da.admin.Application;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.exception.DataStoreException;

/**
 * A query for the Application object.
 */
public class ApplicationSearch extends NameSearch
{
	/** {@inheritDoc} */
	public boolean isSatisfied(PersistentObject obj)
			throws DataStoreException
	{
		// Only Application objects can match. The name must pass both the name and the secondary
		// name criterion.
		if (!(obj instanceof Application))
			return(false);
		else
		{
			Application application = (Application) obj;

			if (!verifyName(application.getName()))
				return(false);

			// nothing failed thus this instance is returned
			return(true);
		}
	}

	/** {@inheritDoc} */
	@Override
    protected void appendAdditionalCriterion(StringBuffer buffer)
	{
		// include the name criterion ... 
		AbstractCriterion criterion = getNameCriterion();
		// Only the name criterion is written, so the secondary name criterion never appears in
		// toString.
		if (criterion != null)
			appendCriterion(buffer, "Application.name", criterion);
	}
}
