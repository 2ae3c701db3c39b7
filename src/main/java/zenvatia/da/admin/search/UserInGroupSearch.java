/*
 * Restricts a user search to members of one group, given by its unique identifier.
 * setGroupUniqueIdentifier stores the identifier and tries to resolve the group's name as the
 * system user, keeping that name for appendAdditionalCriterion, which falls back to a Base64 form
 * of the identifier bytes. isSatisfied first applies every UserSearch check and only then scans
 * the user's parent groups for the identifier. equals and clone build on the parent versions and
 * add the identifier.
 */
package zenvatia.da.admin.search;

import java.util.Iterator;
import java.util.List;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.Group;
import zenvatia.da.admin.PersistentObject;
import zenvatia.da.admin.User;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.encoding.Base64;

public class UserInGroupSearch extends UserSearch
{
   private UniqueIdentifier uniqueIdentifier;
   private String groupName = null;
   
   public boolean equals(Object otherObject)
   {
      if (this == otherObject)
      {
         return true;
      }
      if (otherObject == null || !(otherObject instanceof UserInGroupSearch))
      {
         return false;
      }
      UserInGroupSearch us = (UserInGroupSearch) otherObject;
      boolean equal = true;
      // Only the identifier is compared here; the cached group name is not, so two searches with
      // the same identifier are equal even if only one resolved a name.
      if (uniqueIdentifier != null)
      {
         equal = equal && uniqueIdentifier.equals(us.getGroupUniqueIdentifier());
      }
      else
      {
         equal = equal && us.getGroupUniqueIdentifier() == null;
      }
      return equal && super.equals(otherObject);
   }

   public Object clone()
   {
      // Going through the setter makes the copy resolve its group name again instead of taking
      // this one's.
      UserInGroupSearch userInGroupSearch = (UserInGroupSearch)super.clone();
      if(uniqueIdentifier != null)
         userInGroupSearch.setGroupUniqueIdentifier((UniqueIdentifier)uniqueIdentifier.clone());
      return userInGroupSearch;
   }

   public void setGroupUniqueIdentifier(UniqueIdentifier id)
   {
      uniqueIdentifier = id;
      groupName = null;
      if(uniqueIdentifier != null)
      {
         try
         {
            // A lookup failure or an entity that is not a Group lands in the catch below and
            // leaves groupName null.
            Group group = (Group) Entity.getByUniqueIdentifier(id, ClientUser.SYSTEM_USER);
			groupName = group.getName();
         }
         catch(Exception e)
         {
            // group name stays unknown; the uid is used instead
         }
      }
   }

   public UniqueIdentifier getGroupUniqueIdentifier()
   {
      return uniqueIdentifier;
   }

   // Check Attributes Satisfaction
   public boolean isSatisfied(PersistentObject obj) throws DataStoreException
   {
      if(!(obj instanceof User))
         return false;  // not correct object type

      User user = (User)obj;

      if(!super.isSatisfied(obj))
         return false; // not correct root criterion

      // now check group membership
      if(getGroupUniqueIdentifier() == null)
         return true;   // group is null so any group is ok
      try
      {
         // An empty group list falls through to false; the first group whose identifier equals the
         // wanted one ends the scan with true.
         List groups = user.getParentGroups();
		 Iterator it = groups.iterator();
		 while(it.hasNext())
		 {
			Group gr = (Group) it.next();
			if(gr.getUniqueIdentifier().equals(getGroupUniqueIdentifier()))
				return true;
		 }
		 return false;
      }
      catch(NoSuchEntryException nse)
      {
         return false;  // something is wrong
      }
   }

   protected void appendAdditionalCriterion(StringBuffer buffer)
   {
      UniqueIdentifier id = getGroupUniqueIdentifier();
      if (id != null)
      {
         buffer.append('(');
         buffer.append("User memberof ");
		 // Renders "(User memberof Admins)" when the name is known, else "(User memberof uid:...)"
		 // with the encoded identifier; parent criteria follow.
		 if(groupName != null)
			 buffer.append(groupName);
		 else
		 {
			buffer.append("uid:");
			buffer.append(Base64.encode(id.toByteArray()));
		 }
		 buffer.append(')');
      }
      super.appendAdditionalCriterion(buffer);

   }
}
