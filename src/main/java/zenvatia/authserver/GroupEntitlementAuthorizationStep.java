/*
 * Decides whether an entity reaches a resource through the entitlements of the groups it belongs
 * to, directly or through parent groups. isAuthorized takes one of two paths. If optimization is
 * configured and Entity reports fewer than three group levels, it fetches parent-group
 * entitlements at depth 1, then depth 2. Otherwise a local authorizer walks the group hierarchy
 * breadth-first, one level at a time. Both paths pass the allow/deny values they collect to
 * authDecision, which settles conflicts using the resource's allow-before-deny policy.
 * m_lastOptEventIs4Enable records the last logged optimization state, so isAuthorized fires a log
 * event only when that state flips.
 */
package zenvatia.authserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.auth.Entitlement;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.auth.OptimizeGroupAuthEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.util.debug.Debug;

public class GroupEntitlementAuthorizationStep implements IAuthorizationStep
{

   // whether do optimize group entitlement authorization
   private boolean m_optimizeGroupEntitlementAuth = false;

   // last optimization event
   private boolean m_lastOptEventIs4Enable = false;

   // optimize disabled reason for event
   private final static String OPTIMIZE_DISABLED_REASON = "Can not enable the optimization for group entitlement authorization because the group structure has more than 2 levels.  Will enable the optimization as soon as the group structure is lowed down to 1 or 2 levels.";

   // optimize enabled reason for event
   private final static String OPTIMIZE_ENABLED_REASON = "The optimization for group entitlement authorization is enabled because it is configured and the group structure has 1-2 levels.";

   /**
    * When optimization is requested, the group depth is checked once here and either an enabled or
    * a disabled event is fired, so the first isAuthorized call does not log the same state again.
    * If the depth check throws, no event fires and the flag stays false. The first isAuthorized
    * call that then finds a shallow structure logs the enabled event.
    */
   public GroupEntitlementAuthorizationStep(boolean optimizeGroupEntitlementAuth)
   {
      m_optimizeGroupEntitlementAuth = optimizeGroupEntitlementAuth;
      if (m_optimizeGroupEntitlementAuth)
      {
         try
         {
            if (Entity.isGroupLevelLessThan3())
            {
               OptimizeGroupAuthEvent logevent = UserActivityEventFactory.getOptimizeGroupAuthEvent();
               logevent.setAction(true, OPTIMIZE_ENABLED_REASON);
               logevent.fire();

               m_lastOptEventIs4Enable = true;
            }
            else
            {
               OptimizeGroupAuthEvent logevent = UserActivityEventFactory.getOptimizeGroupAuthEvent();
               logevent.setAction(false, OPTIMIZE_DISABLED_REASON);
               logevent.fire();

               m_lastOptEventIs4Enable = false;
            }
         }
         catch (DataStoreException e)
         {
         }
      }
   }

   /**
    * Inner, non-static template for the full breadth-first walk. Subclasses supply the per-group
    * entitlement lookup and may set policyAllowBeforeDeny before getAuthResult runs.
    */
   abstract class AbstractGroupEntitlementAuthorizer
   {

      protected abstract boolean getEntitlementForGroup(Entity group)
         throws NoSuchEntryException, DataStoreException;

      /**
       * The nearest level that has any entitlement decides, and deeper levels are never read.
       * Example: a user is in A and B, so level 0 has 2 groups. Neither has an entitlement, so
       * that level ends with an empty list and the walk moves on. Level 1 holds A's parent C,
       * which has an allow, so the result is GROUP_ENTITLEMENT_ALLOW.
       */
      public AuthResult getAuthResult(Entity entity) throws DataStoreException
      {
         AuthResult result = AuthResult.NO_ENTITLEMENT_DENY;

         List groupsForUser = null;
         try
         {
            groupsForUser = Entity.getGroupsForEntity(entity);
         }
         catch (NoSuchEntryException nse)
         {
            // An entity with no group entry has nothing to traverse, so it ends with
            // NO_ENTITLEMENT_DENY.
            return result;
         }

         // The pending list is a FIFO queue seeded with the direct groups. The visited list stops
         // a group reachable by several paths, or through a cycle, from being processed twice.
         LinkedList visitedGroupList = new LinkedList();
         LinkedList pendingVisitGroupList = new LinkedList();
         Iterator it = groupsForUser.iterator();
         while(it.hasNext()) {
            pendingVisitGroupList.add(it.next());
         }

         // groupsInLevel is the size of the level being drained. groupsInNextLevel counts the
         // parents queued while draining it. distance is the level number and is read only by
         // debug output.
         int distance = 0;
         int groupsInLevel = pendingVisitGroupList.size();
         int groupsInNextLevel = 0;
         int groupsVisitedInLevel = 0;
         List entitlementsAtLevel =  new LinkedList();

         // Runs until the queue is empty. An empty iterator's hasNext is the emptiness test.
         while (pendingVisitGroupList.iterator().hasNext())
         {        
            Entity parentEntity = (Entity)pendingVisitGroupList.removeFirst();
            boolean foundUnvisitedParent = true;

            // Already visited groups are skipped, and each skip counts toward the current level's
            // progress. If a skip completes the level or empties the queue, nothing new is
            // processed in this pass.
            while (visitedGroupList.contains(parentEntity))
            {
               if (
                   ( 
                    ++groupsVisitedInLevel >= groupsInLevel //done this level
                    ) ||
                   (
                    !pendingVisitGroupList.iterator().hasNext() //cycle, done
                    ) ) {
                  foundUnvisitedParent = false;
                  break;
               }
               else 
               {
                  parentEntity = (Entity)pendingVisitGroupList.removeFirst();
               }
            }

            if (foundUnvisitedParent) {
               // first time visited, process the parent
               
               try {

                  // Parents are appended to the tail, so they are handled only after every group
                  // of the current level. A NoSuchEntryException means the group has no parents
                  // and nothing is queued.
                  List parentEntityGroups = Entity.getGroupsForEntity(parentEntity);

                  if (Debug.isActive())
                  { 
                     try
                     {
                        Debug.println("Entity: " + parentEntity.getName() + 
                                      " is in " + parentEntityGroups.size() + 
                                      " groups");
                     }
                     catch (DataStoreException dse)
                     {
                        dse.printStackTrace();
                     }
                  }
                  int cnt = 0;
                  it = parentEntityGroups.iterator();
                  while(it.hasNext()){
                     pendingVisitGroupList.add(it.next());
                     cnt++;
                  }
                  groupsInNextLevel += cnt;
               }
               catch (NoSuchEntryException nse) {
               }
               // A NoSuchEntryException here means the group has no entitlement for the resource.
               // Nothing is added, but the group still counts as visited.
               try {
                  boolean entitlement = 
                     getEntitlementForGroup(parentEntity);
                  if (Debug.isActive()) {
                     Debug.println("Found group entitlement: " + entitlement + " entity is " + parentEntity);
                  }                        
                  entitlementsAtLevel.add(Boolean.valueOf(entitlement)); 
               }
               catch (NoSuchEntryException nse) {
               }
               groupsVisitedInLevel++;
               visitedGroupList.add(parentEntity);
            }
         
            if (Debug.isActive())
            {
               
               Debug.println("Visited " + groupsVisitedInLevel + " of the " + groupsInLevel + " in this level.");
               Debug.println("User " + entity.getName() + " has " +
                             entitlementsAtLevel.size() +  " entitlements at distance " +
                             distance + " after visiting " + parentEntity.getName());
            }   
            // The level is finished only when the visited count exactly equals the level size.
            // Only then are the entitlements gathered at this level turned into a decision.
            if (groupsVisitedInLevel == groupsInLevel)
            {
               if (Debug.isActive()) 
               {
                  try
                  {
                     Debug.println("User " + entity.getName() + " has " +
                                   entitlementsAtLevel.size() + " entitlements");
                     Debug.println("Entitled entity is: " + parentEntity.getName() + " at distance " + distance);
                  }
                  catch (DataStoreException dse)
                  {
                     dse.printStackTrace();
                  }
               }
               result = GroupEntitlementAuthorizationStep.authDecision(
                  entitlementsAtLevel, policyAllowBeforeDeny);

               // With no entitlement at this level, the list is still empty. Counters move to the
               // next level, and the walk continues with the parents already queued.
               if (result.equals(AuthResult.NO_ENTITLEMENT_DENY)) 
               {
                  groupsVisitedInLevel = 0;
                  groupsInLevel = groupsInNextLevel;
                  groupsInNextLevel = 0;
                  distance++;
                  continue;
               }
               if (Debug.isActive()) {
                  try
                  {
                     Debug.println("GroupEntitlementAuthorizationStep.isAuthorized( " + entity.getName() + " ) returning " + result);
                  }
                  catch (DataStoreException dse)
                  {
                     dse.printStackTrace();
                  }
               }
               // A level yielded an allow or a deny, so the walk stops without draining the rest
               // of the queue.
               break;
            }
         }
         // Either a level produced a decision, or no level did and
         // the result is still NO_ENTITLEMENT_DENY.
         return result;
      }

      /**
       * false means deny wins a conflict. The resource-based subclass overwrites this value from
       * the resource.
       */
      protected boolean policyAllowBeforeDeny = false;
   }

   /**
    * Scans in list order. Each element is either an Entitlement or a Boolean. The first element
    * sets ALLOW or DENY, and the first later element that disagrees ends the scan, with the policy
    * alone picking the winner. Example: for [allow, allow, deny] with policy false, the result is
    * ALLOW after two elements and DENY at the third. With policy true the result is ALLOW. A null
    * or empty list gives NO_ENTITLEMENT_DENY.
    */
   protected static AuthResult authDecision(List entitlements, boolean policyAllowBeforeDeny)
      throws DataStoreException
   {
      if (Debug.isActive())
      {
         Debug.println("We have " + ((entitlements == null) ? 0 : entitlements.size()) + " entitlements");
      }
      if (entitlements != null && entitlements.size() != 0)
      {
         AuthResult currentResult = AuthResult.NO_ENTITLEMENT_DENY;

         Iterator it = entitlements.iterator();
         while(it.hasNext()) {
            Object anEntitlement = it.next();
            boolean allowed;
            if (anEntitlement instanceof Entitlement) {
               allowed = ((Entitlement)anEntitlement).isAllowEntitlement();
            }
            else {
               allowed = ((Boolean)anEntitlement).booleanValue();
            }
            
            if (Debug.isActive())
            {
               Debug.println("Entitlement is allow: " + allowed);
            }
            if (allowed) 
            {
               // got allow
               if (currentResult != AuthResult.GROUP_ENTITLEMENT_DENY) 
               {
                  // no DENY entitlement, so remember this allow entitlement
                  currentResult = AuthResult.GROUP_ENTITLEMENT_ALLOW;
               }
               else // have a deny entitlement
               {  
                  if (policyAllowBeforeDeny) 
                  {
                     // Allow before deny, so allow wins now
                     currentResult = AuthResult.GROUP_ENTITLEMENT_ALLOW;
                  }
                  else 
                  {
                     // deny before allow, so deny wins
                     currentResult = AuthResult.GROUP_ENTITLEMENT_DENY;
                  }
                  // Further elements cannot change the outcome once both kinds have been seen.
                  break; // done -- found both allow and deny
               }
            }
            else 
            {
               // got deny
               if (currentResult != AuthResult.GROUP_ENTITLEMENT_ALLOW) 
               {
                  currentResult = AuthResult.GROUP_ENTITLEMENT_DENY;
               }
               else // have a allow entitlement 
               {         
                  if (policyAllowBeforeDeny)
                  {
                     // Allow before deny, so allow wins now
                     currentResult = AuthResult.GROUP_ENTITLEMENT_ALLOW;
                  }
                  else
                  {
                     // deny before allow, so deny wins
                     currentResult = AuthResult.GROUP_ENTITLEMENT_DENY;
                  }
                  // Same cut-off as the allow branch: a conflict has been found and the policy has
                  // already decided it.
                  break; // done -- found both allow and deny
               }  
            }
         }
         if (Debug.isActive())
         {
            Debug.println("Auth Decision is " + currentResult);
         }
         return currentResult;
      }
      else 
      {
         return AuthResult.NO_ENTITLEMENT_DENY;
      }
   }

   /**
    * The group depth is rechecked on every call, so the path chosen can change while the object
    * lives.
    */
   public AuthResult isAuthorized(Entity e, Resource r) throws DataStoreException
   {
      if (Debug.isActive())
      {
         Debug.println("Evaluating group entitlements ...");
      }

      if(m_optimizeGroupEntitlementAuth)
      {
         if (Entity.isGroupLevelLessThan3())
         {
            // Logs the enabled state only when it differs from the last event fired.
            if (!m_lastOptEventIs4Enable)
            {
               m_lastOptEventIs4Enable = true;
               OptimizeGroupAuthEvent logevent = UserActivityEventFactory.getOptimizeGroupAuthEvent();
               logevent.setAction(m_lastOptEventIs4Enable, OPTIMIZE_ENABLED_REASON);
               logevent.fire();
            }
            // Depth 2 is queried only when depth 1 has no entitlement. This mirrors the full
            // walk's rule that the nearest level wins.
            List entitlements = Entitlement.getForParentGroups(e, r, 1);
            AuthResult result = authDecision(entitlements, r.isPolicyAllowBeforeDeny());
            if (result.equals(AuthResult.NO_ENTITLEMENT_DENY))
            {
               entitlements = Entitlement.getForParentGroups(e, r, 2);
               result = authDecision(entitlements, r.isPolicyAllowBeforeDeny());
            }
            return result;
         }
         else //group structure > 2 levels
         {
            // The structure is too deep. The disabled event is logged once per flip, and control
            // falls through to the full traversal below.
            if (m_lastOptEventIs4Enable)
            {
               m_lastOptEventIs4Enable = false;
               OptimizeGroupAuthEvent logevent = UserActivityEventFactory.getOptimizeGroupAuthEvent();
               logevent.setAction(m_lastOptEventIs4Enable, OPTIMIZE_DISABLED_REASON);
               logevent.fire();
            }
         }
      }

      // full traversal of the group hierarchy
      class ResourceGroupEntitlementAuthorizer extends AbstractGroupEntitlementAuthorizer
      {

         /**
          * Copies the resource's policy into the inherited field, so getAuthResult resolves
          * conflicts the same way the optimized path does.
          */
         public ResourceGroupEntitlementAuthorizer(Resource res) throws DataStoreException
         {
            resource = res;
            policyAllowBeforeDeny = resource.isPolicyAllowBeforeDeny();
         }

         protected boolean getEntitlementForGroup(Entity group)
            throws DataStoreException, NoSuchEntryException
         {
            if (Debug.isActive())
            {
               Debug.println("Get entitlement for group, group is : " + group + " resource is " + resource);
            }
            // A NoSuchEntryException from this lookup propagates to getAuthResult, where it means
            // the group has no entitlement for this resource.
            return Entitlement.getForResource(group, resource).isAllowEntitlement();
         }

         protected Resource resource;

      }
    
      // A new authorizer is built on each call, and the resource is captured in its field.
      ResourceGroupEntitlementAuthorizer authorizer = new ResourceGroupEntitlementAuthorizer(r);
      return authorizer.getAuthResult(e);
   }// end of isAuthorized(Entity, Resource)

   // No caches to clear
   public void clearCaches()
   {
   }
}
