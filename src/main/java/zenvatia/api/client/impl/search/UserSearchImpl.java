/*
 * Searches end users using the nine inherited user criteria, plus a group criterion and any number
 * of per-property criteria held in a Hashtable keyed by property name. The constructor can seed
 * the command options with PROPERTIES_OPTION only. search() hands this object and those options to
 * five read commands inside a SparseDataImpl for "User" objects. writeObject appends the group
 * criterion and then a counted list of property criteria to the inherited layout.
 */
package zenvatia.api.client.impl.search;

import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import zenvatia.api.client.ISparseData;
import zenvatia.api.client.command.read.search.GetInSearchNumOfObjsClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjByIndexClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchObjectsByNameClientCmd;
import zenvatia.api.client.command.read.search.GetInSearchRangeOfObjsClientCmd;
import zenvatia.api.client.criteria.StringCriterion;
import zenvatia.api.client.criteria.UserPropertyCriterion;
import zenvatia.api.client.impl.SparseDataImpl;
import zenvatia.api.client.search.IUserSearch;
import zenvatia.util.serialization.ISerializedOutputStream;

public class UserSearchImpl extends AbstractUserSearchImpl implements IUserSearch
{
    /**
     * Holds at most one criterion per property name. Putting a second criterion with the same name
     * replaces the first.
     */
    private Hashtable userPropertyCriterions = new Hashtable();
    private StringCriterion  groupCriterion;

    public UserSearchImpl(Socket socket)
    {
        this(socket, null);
    }

    public UserSearchImpl(Socket socket, Map options)
    {
        super(socket);
        // Only PROPERTIES_OPTION is kept, and other entries are dropped. If the key is missing, a
        // null value is stored under it. A non-Boolean value throws ClassCastException at the
        // cast. A later setSearchOptions call replaces this map completely.
        if(options!=null){
          HashMap optionsHashMap = new HashMap();
          Boolean propOption = (Boolean)options.get("PROPERTIES_OPTION");
          optionsHashMap.put("PROPERTIES_OPTION", propOption);
          this.setCommandOptions(optionsHashMap);

        }
        setObjectType("UserSearch");
    }

// ----------------------------------------------------------------------------
//-------------- IAPIObjectSearch interface implementation---------------------
// ----------------------------------------------------------------------------
    public ISparseData search()
    {
        HashMap options = getCommandOptions();
        return new SparseDataImpl(mySocket_, "User",
            "UserVector",
            new GetInSearchNumOfObjsClientCmd(this),
            new GetInSearchObjByIndexClientCmd(this, 0, options),
            new GetInSearchRangeOfObjsClientCmd(this, -1, -1, options),
            new GetInSearchObjectByNameClientCmd(this, null, options),
            new GetInSearchObjectsByNameClientCmd(this, null, options));
    }

    public void putUserPropertyCriterion(UserPropertyCriterion criterion)
    {
        // The key comes from the criterion itself, so a null criterion, or a criterion with a null
        // property name, throws NullPointerException.
        userPropertyCriterions.put(criterion.getUserPropertyName(), criterion);
    }

    public Enumeration getAllUserPropertyCriterion()
    {
        return userPropertyCriterions.elements();
    }

    public UserPropertyCriterion lookupUserPropertyCriterion(String userPropName)
    {
        return (UserPropertyCriterion)userPropertyCriterions.get(userPropName);
    }

    public void clearUserPropertyCriterion(String userPropName)
    {
        userPropertyCriterions.remove(userPropName);
    }

    public int numOfUserPropertyCriterions()
    {
        return userPropertyCriterions.size();
    }

// ----------------------------------------------------------------------------
// --------------------------------------------- Serializable implementation --
// ----------------------------------------------------------------------------
    public void writeObject(ISerializedOutputStream outStream)
    {
        super.writeObject(outStream);
        // The group criterion uses the usual absent flag, and it is followed by the property
        // criteria.
        writeStringCriterion(outStream, groupCriterion);
        writeUserPropertyCriterions(outStream);
    }

    private void writeUserPropertyCriterions(ISerializedOutputStream outStream)
    {
        // The count comes first so the reader knows how many entries follow. Property criteria
        // have no null flag. They follow Hashtable enumeration order, not insertion order. For
        // example, two entries are written as the int 2 followed by two payloads.
        int size = numOfUserPropertyCriterions();
        outStream.writeInt(size);

        Enumeration userPropCriterions = getAllUserPropertyCriterion();
        while (userPropCriterions.hasMoreElements()) {
            Object o = userPropCriterions.nextElement();
            UserPropertyCriterion upropCriterion = (UserPropertyCriterion)o;
            upropCriterion.writeObject(outStream);
        }
    }

    public StringCriterion getGroupCriterion()
    {
        return groupCriterion;
    }

    public void  setGroupCriterion(StringCriterion groupNameCriterion)
    {
        this.groupCriterion = groupNameCriterion;
    }
}
