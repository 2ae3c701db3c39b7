/*
 * Server-side batch lookup of application functions by a list of names within one application.
 * initialize decodes the application identifier and logs it with the names. execute rejects an
 * empty name list and checks that the resource is an application. It then looks each name up in
 * order, skipping names with no entry and stopping once the proxy's maximum search range is
 * reached. At least one match is required, otherwise the command fails.
 */
package zenvatia.api.command.read.specific;

import java.util.ArrayList;
import java.util.List;

import zenvatia.api.client.command.read.specific.GetApplicationFunctionsByNameClientCmd;
import zenvatia.api.command.APICommandException;
import zenvatia.api.command.IAPICommandRead;
import zenvatia.api.server.APIClientProxy;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Resource;
import zenvatia.da.admin.ResourceGroup;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.admin.AdministrativeActivityEvent;
import zenvatia.logging.admin.AdministrativeEventIDs;

/**
 * Returns the ApplicationFunctions with the given names in the given
 * Application.
 * <p>
 * Requires the unique identifier of the Application and the names of the
 * requested ApplicationFunctions.
 */
public class GetApplicationFunctionsByNameCmd
    extends GetApplicationFunctionsByNameClientCmd
    implements IAPICommandRead
{
    /**
     * Messages for the not-found and bad-argument errors raised in execute.
     */
    private final String NO_MATCH = "No matches found";
    private final String NULL_NAME = "No name specified";
    UniqueIdentifier id = null;
    
    public void initialize(APIClientProxy cp, ClientUser cu)
    throws DAException
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        aae.setMessageID(AdministrativeEventIDs.GET_FUNCTIONS_FOR_APPLICATION_BY_NAME);
        id = UniqueIdentifier.fromByteArray(webAppPK_);
        if (cp.isParameterLoggingEnabled()) {
            aae.addParameter("applicationUID", id.toBase64());
            aae.addParameter("functions", names_);
        }
    }

    public Object execute(APIClientProxy cp, ClientUser cu)
    throws DAException 
    {
        AdministrativeActivityEvent aae = cp.getAdministrativeActivityEvent("READ");
        // Null or empty name lists fail with the bad-arguments code before any lookup is made.
        if ( names_ == null || names_.length == 0 ){
            throw new APICommandException(APICommandException.RC_BAD_ARGS,NULL_NAME);
        }
        Resource res = Resource.getByUniqueIdentifier(id, cu);
        if (!(res instanceof Application)) {
            throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR,"Resource group instance is not an application");
        }
        ResourceGroup resGroup = (ResourceGroup) res;
        if (APIClientProxy.isVerboseLoggingEnabled()){
            aae.addParameter("application", resGroup.getName());
        }
        
        // a non-positive search range means no limit
        int maxResultSize = cp.getMaximumSearchRange();
        // max counts how many matches may still be collected; for example 5 names with a range of
        // 3 give 3, while a range of 0 or less keeps all 5.
        int max = maxResultSize > 0? Math.min(names_.length, maxResultSize) : names_.length;
        // Initial capacity is capped at 1000 so a very long name list does not allocate a large
        // list up front; the list still grows if needed.
        List results = new ArrayList(Math.min(max,1000));
        // Names are looked up in their given order, so when the limit cuts the search short the
        // earliest matching names win; a duplicated name is looked up and added once per
        // occurrence.
        for ( int i = 0, m = names_.length; i < m; i++ ){
            try {
                results.add(ApplicationFunction.getByName((Application)resGroup, names_[i], cu));
                // The count drops only after a successful add, because a missing name throws
                // before this line and is caught below, so unmatched names do not use up the
                // limit.
                if (--max==0) break;
            } catch (NoSuchEntryException e ) {}
        }
        // When no name matched, the result is an object-not-found error rather than an empty list.
        if (results.size() ==0 ) {
            throw new APICommandException(APICommandException.RC_OBJ_NOT_FOUND, NO_MATCH);
        }
        return results;
    }
}
