package zenvatia.authserver;

import java.util.ArrayList;

import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.ResourceGroup;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.debug.Debug;

/**
 * Runs the registered steps in the order they were added. When all of them deny for lack of
 * entitlement, it climbs to the parent resource group and tries again.
 */
public final class AuthorizationStepManager implements IAuthorizationStep {

    /** Keep track of the authorization steps to perform.  These steps should be added in
        the order they are to be performed. */
    private ArrayList mySteps = new ArrayList();

    /** This can be a null reference. */
    private SmartRuleAuthorizationStep mySmartRuleStep = null;

    /** Loop through the list of authorization steps.  If an AuthResult is returned that is
        not NO_ENTITLEMENT_DENY, the <CODE>isAuthorized</CODE> method stops.
        If all of the authorization steps return NO_ENTITLEMENT_DENY,
        the authorization logic is re-executed on the parent ResourceGroup of the specified
        resource, if it exists. */
    public AuthResult isAuthorized(Entity entity, Resource resource)
        throws DataStoreException
    {
        AuthResult result = AuthResult.NO_ENTITLEMENT_DENY;
        // Goes false if any step at any level returns a non-cacheable result, even when a later
        // step makes the final decision.
        boolean cacheable = true;
        
        // Recording starts before any step runs and ends only after the non-cacheable copy is
        // made, so the smart rule step sees the final result.
        if (mySmartRuleStep != null)
            mySmartRuleStep.beginRecording();
        
        try {
            // Stop looping when sure entity has entitlement
            // or there's an exception condition
            while (result.equals(AuthResult.NO_ENTITLEMENT_DENY)) {
                if (Debug.isActive())
                    Debug.println("Checking authorization for " + entity +
                                  ", " + resource + " ...");
                
                for (int i = 0; i < mySteps.size() &&
                         result.equals(AuthResult.NO_ENTITLEMENT_DENY); i++) {
                    IAuthorizationStep step = (IAuthorizationStep)mySteps.get(i);
                    result = step.isAuthorized(entity, resource);
                    if (! result.isCacheable())
                        cacheable = false;
                }
                
                // if result is still deny, move on to the parent resource group;
                // a NoSuchEntryException ends the loop when there are no more resources
                if (result.equals(AuthResult.NO_ENTITLEMENT_DENY))
                    resource = ResourceGroup.getForResource(resource);
            }
        } catch (NoSuchEntryException nse) {
            // Running out of parent groups is the normal way out when every level denies, leaving
            // the result as NO_ENTITLEMENT_DENY.
            if (Debug.isActive())
                Debug.println("Ran out of resources to check.");
        }
        
        // If any of the steps' calls to isAuthorized() returned a non-cacheable
        // result, return a non-cacheable copy of the result
        
        if (! cacheable) {
            // Copying leaves the object returned by the step unchanged.
            result = new AuthResult(result);
            result.setCacheable(false);
        }
        
        if (mySmartRuleStep != null)
            result = mySmartRuleStep.endRecording(result);
        
        // resource is now the last one checked, which may be a parent group rather than the one
        // passed in.
        if (Debug.isActive())
            Debug.println("AuthorizationStepManager.isAuthorized( " + entity + ", " +
                          resource + ") returning " + result.fullToString());
        
        return(result);
    }

    /** Add a step to perform for authorization. */
    public void addStep(IAuthorizationStep nextStep) {

        // Only the most recently added SmartRuleAuthorizationStep is used for recording. It still
        // runs in its place in the list like any other step.
        if (nextStep instanceof SmartRuleAuthorizationStep)
            mySmartRuleStep = (SmartRuleAuthorizationStep)nextStep;
        
        mySteps.add(nextStep);

    }
    
    /** Clear all caches maintained in the steps. */
    public void clearCaches() {
        
	    // Steps are cleared in the order they were added.
	    for (int i = 0; i < mySteps.size(); i++) {
            IAuthorizationStep step = (IAuthorizationStep)mySteps.get(i);
            step.clearCaches();
	    }
    }

}
