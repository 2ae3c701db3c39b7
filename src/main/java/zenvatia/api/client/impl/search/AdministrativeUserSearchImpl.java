/*
 * Searches administrative users using the nine inherited user criteria plus two boolean criteria,
 * super user and super help desk. search() creates a SparseDataImpl over the socket for
 * "AdministrativeUser" objects, driven by five read commands that each reference this search and
 * share its command options. Serialization extends the inherited layout by appending the two extra
 * criteria. Sort keys are the four inherited from AbstractUserSearchImpl, since no override is
 * present.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.HashMap;

import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.read.search.GetInSearchNumOfObjsClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjByIndexClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectsByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchRangeOfObjsClientCmd;
import zenvatia.api.client.criteria.BooleanCriterion;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.search.IAdministrativeUserSearch;
import zenvatia.util.serialization.ISerializedOutputStream;

public class AdministrativeUserSearchImpl extends AbstractUserSearchImpl implements IAdministrativeUserSearch
{
    /**
     * Both extra criteria start as null and are serialized as a true "absent" flag until they are
     * set.
     */
    private BooleanCriterion mySuperUserCriterion = null;
    private BooleanCriterion mySuperHelpDeskCriterion = null;

// ----------------------------------------------------------------------------
//                    PUBLIC Constructor
// ----------------------------------------------------------------------------
    public AdministrativeUserSearchImpl(Socket socket)
    {
        super(socket);
        setObjectType("AdministrativeUserSearch");
    }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
    public ISparseData search()
    {
        // The commands are created with fixed starting arguments: index 0, a range of -1 and -1,
        // and null names. Each one keeps a reference to this search, so criteria changed before a
        // command runs are the ones it sends.
        HashMap options = getCommandOptions();
        return new SparseDataImpl(mySocket_, "AdministrativeUser",
            "AdministrativeUserVector",
            new GetInSearchNumOfObjsClientCmd(this),
            new GetInSearchObjByIndexClientCmd(this, 0, options),
            new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
            new GetInSearchObjectByNameClientCmd(this, null, options),
            new GetInSearchObjectsByNameClientCmd(this, null, options));
    }

// ----------------------------------------------------------------------------
//----------- (IAdministrativeUserSearch) super user criterion  --------------
// ----------------------------------------------------------------------------
    public void setSuperUserCriterion(BooleanCriterion criterion) { mySuperUserCriterion = criterion; }
    public BooleanCriterion getSuperUserCriterion()              { return mySuperUserCriterion; }

// ----------------------------------------------------------------------------
//----------- (IAdministrativeUserSearch) super helpdesk criterion  -------------
// ----------------------------------------------------------------------------
    public void setSuperHelpDeskCriterion(BooleanCriterion criterion) { mySuperHelpDeskCriterion = criterion; }
    public BooleanCriterion getSuperHelpDeskCriterion()              { return mySuperHelpDeskCriterion; }

// ----------------------------------------------------------------------------
// --------------------------------------------- Serializable implementation --
// ----------------------------------------------------------------------------
    public void writeObject(ISerializedOutputStream outStream)
    {
        // The inherited nine criteria come first, then super user, then super help desk. This
        // gives eleven flags in total, each followed by a payload only when its criterion is set.
        super.writeObject(outStream);
        writeBooleanCriterion(outStream, getSuperUserCriterion());
        writeBooleanCriterion(outStream, getSuperHelpDeskCriterion());
    }
}
