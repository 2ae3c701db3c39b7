/*
 * Matches WebServer objects on their name alone through NameSearch.verifyName and renders any name
 * criterion under "Server.name"; other object types never match, and no parent criteria are
 * appended.
 */
package zenvatia.da.admin.search;

import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.exception.DataStoreException;

public class WebServerSearch extends NameSearch
{

	public boolean isSatisfied(PersistentObject obj) throws DataStoreException
	{
		if(!(obj instanceof WebServer))
			return false;  // not the correct object type
			
		WebServer webServer = (WebServer)obj;
		return verifyName(webServer.getName());
	}

	protected void appendAdditionalCriterion(StringBuffer buffer)
	{
		AbstractCriterion criterion = getNameCriterion();
		if (criterion != null)
		{
		   appendCriterion(buffer, "Server.name", criterion);
		}
	}

}
