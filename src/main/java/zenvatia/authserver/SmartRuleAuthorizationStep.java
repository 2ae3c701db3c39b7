package zenvatia.authserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenvatia.authserver.property.impl.PropertyCallbackImpl;
import zenvatia.authserver.property.impl.PropertyManager;
import zenvatia.authserver.property.impl.SmartRuleInfoImpl;
import zenvatia.da.auth.Entity;
import zenvatia.da.auth.Resource;
import zenvatia.da.auth.SmartRule;
import zenvatia.da.common.SmartRuleCategory;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.runtime.TokenException;
import zenvatia.util.debug.Debug;
import zenvatia.util.hook.HookListenerException;
import zenvatia.util.hook.SmartRuleDenyHookEvent;
import zenvatia.util.hook.impl.PrivateHookManager;

/**
 * An authorization step that checks for the best applicable SmartRule pass/fail
 * 
 */
public class SmartRuleAuthorizationStep implements IAuthorizationStep {

	
	/**
	 * Implies that the asserted order with respect to CREATION_ORDER or REQUEST_ORDER will not be obeyed.
	 * This option causes the policy on the resource to determine which takes priority.
	 */
	public static final int DEFAULT_ORDER = 0;

	/**
	 * Implies that the rules on a resource are evaluated in creation order,
	 * regardless of their category.
	 */
	public static final int CREATION_ORDER = 1;


	/**
	 * Implies that the rules on a resource are evaluated in creation order only
	 * when the request asks for it; otherwise the resource policy decides.
	 */
	public static final int REQUEST_ORDER = 2;
	
	private static SmartRuleCategory[] allowBeforeDenyOrder = {
		SmartRuleCategory.ALLOW,
		SmartRuleCategory.DENY,
		SmartRuleCategory.REQUIRE
	};

	private static SmartRuleCategory[] denyBeforeAllowOrder = {
		SmartRuleCategory.DENY,
		SmartRuleCategory.ALLOW,
		SmartRuleCategory.REQUIRE
	};

	private static SmartRuleCategory[] creationOrder = { // NOT a user specifiable option
		null
	};
	
	private static String eventType = "SMART_RULE_DENY";
	
	private boolean wantExtendedResult = false;
	private boolean wantEncryptedResult = false;
	private int overrideOrder = DEFAULT_ORDER;
	
	
	/**
	 * Constructor.
	 * @param overrideOrder A flag as to whether the creation order or request order
	 * take priority over the default order. In the absence of this flag the
	 * policy on the resource determines the order.
	 * See {@link #CREATION_ORDER CREATION_ORDER}.
	 * @param extResultSettings The extended result detail desired.
	 */
	public SmartRuleAuthorizationStep(Set extResultSettings, int overrideOrder) {
		if (extResultSettings != null) {
			wantExtendedResult = extResultSettings.contains("smartrule-deny");
			wantEncryptedResult = extResultSettings.contains("encrypted");
		}
		this.overrideOrder = overrideOrder;
	}



	public AuthResult isAuthorized(Entity entity, Resource resource) throws DataStoreException {
		
		// see which rule(s) is to take precedence
		SmartRuleCategory order[] = null;
		if (Debug.isActive()) Debug.println("Evaluating Smart Rules ...");
		
		AuthResult result = null;
		
		List cacheable = new ArrayList();
		
		// get the order of evaluation. If creation order is forced, or requested
		// under request order, use it; otherwise defer to the policy.
		if (overrideOrder == CREATION_ORDER ||
			(overrideOrder == REQUEST_ORDER && getCallback().getUser().containsKey("CREATION_ORDER"))) {
			order = creationOrder;
		} else {
			order = resource.isPolicyAllowBeforeDeny() ?
					allowBeforeDenyOrder : denyBeforeAllowOrder;
		}

		for (int i=0; i < order.length && result==null; i++) {
			if (Debug.isActive()) Debug.println("Looking for "+order[i]+ " rules");
			try {
				List rules = SmartRule.getForResource(order[i], resource);
				result = evaluate(entity, rules, resource, cacheable);
				if (Debug.isActive()) Debug.println("Returned " +(result!=null? result.fullToString() : null));
			} catch (NoSuchEntryException nse ) {} // No rules
		}


		if (result == null) {

			Debug.println("No matches");
			result = AuthResult.NO_ENTITLEMENT_DENY;


		}
		
		if (cacheable.contains("NOCACHE")) {
			
			// take a copy of it, and make it uncacheable
			result = new AuthResult(result);
			result.setCacheable(false);
		}
		
		if (Debug.isActive()) Debug.println("Evaluation returning "+result.fullToString());
		return result;

	}


	/**
	 * Evaluate the rules looking for a single match
	 * @param entity
	 * @param rules
	 * @param rsrc
	 * @param cacheInfo receives "NOCACHE" if the result is not cacheable
	 * @return the matching result, or null if none
	 * @throws DataStoreException
	 */
	private AuthResult evaluate(Entity entity, List rules, Resource rsrc, List cacheInfo) throws DataStoreException {
		Iterator it = rules.iterator();
		AuthResult result = null;
		String pn = null;
		boolean reqValid = false;
		boolean cacheable = true;
		while ( it.hasNext() && result == null ) {

			SmartRule sr = (SmartRule)it.next();
			
			pn = sr.getPropertyDefinitionName();
			SmartRuleCategory src = sr.getCategory();
			List vals = null;

			recStart(rsrc, sr);

			boolean valid;
			try {
				
				vals = entity.getProperty(pn);
				valid = sr.isRulePassed(vals);
				
			} catch (NoSuchEntryException nse) {
				// entity does not possess this property
				valid = sr.isRulePassed((Comparable)null);
			}

            if( src == SmartRuleCategory.ALLOW ) {

            	if( valid ) {
            		result = AuthResult.SMART_RULE_ALLOW;
            	} else {
            		recSave(vals); // reject, so save it in case nothing else is found
            	}

			} else if( src == SmartRuleCategory.DENY) {
				if( valid ) {
					recSave(vals);
					result = AuthResult.SMART_RULE_DENY;
				}
			} else {
				
				if( valid ){
					reqValid = true;
				} else {
					
					result = AuthResult.SMART_RULE_DENY;
					recSave(vals);
				}
			}
            
			// once uncacheable, only keep checking when extended results are wanted
			if (cacheable || wantExtendedResult) {
				cacheable = entity.isPropertyCacheable(pn) && cacheable;
			}
				
		}

		if( result == null && reqValid) {
			result = AuthResult.SMART_RULE_ALLOW;
		}
		
		if (!cacheable) {
			Debug.println("Result will be uncacheable.");
			cacheInfo.add("NOCACHE");
		}
		
		return result;
	}

	public void clearCaches() {

	}
	
	public void beginRecording() {
		
		if (wantExtendedResult) { // clear any existing recording info
			List l = getCallback().getContext().getSmartRuleInfoList();
			if (l != null) {
				l.clear();
			}
		}
	}
	
	public AuthResult endRecording(AuthResult result) throws DataStoreException {
		
		if (!wantExtendedResult) {
			return result;
		}
		
		RequestContext cntxt = getCallback().getContext();
		
		List l = cntxt.getSmartRuleInfoList();
		
		if (l == null) {
			return result;
		}
		final int len = l.size();
		
		if (len == 0 ||
			result == null || result.isAllowResult()) {
			
			l.clear(); // discard recorded info
			return result;
		}

		SmartRuleInfoImpl si = (SmartRuleInfoImpl)l.get(len-1);
		if (!si.saved()) { // if no fail set, then this one was allowed
			l.remove(len-1);
		}
		
		if (result.isImmutable()) { // need a copy
			
			result = new AuthResult(result);
		}
		
		PrivateHookManager.getInstance();
		
		SmartRuleDenyHookEvent event = null;
		
		HashMap resultMap = new HashMap();
		
		try {
			// see if we have anyone listening
			if (PrivateHookManager.hasListeners(eventType)) {
				
				event = new SmartRuleDenyHookEvent(
					getCallback().getUser(), getCallback().getResource(),
					l);

				PrivateHookManager.broadcastEvent(event);
			}
		
		} catch (HookListenerException e) {
			e.printStackTrace();
			throw new DataStoreException("Hook failed: "+e.getMessage());
		}
		
		
		String clearText = (event != null ?
						event.getCleartextResult() : null);
				
		if (clearText == null) {
			
			StringBuffer sb = new StringBuffer();
			Iterator i = l.iterator();

			HashSet done = new HashSet();
	
			while (i.hasNext()) {
				
				si = (SmartRuleInfoImpl)i.next();
				if (sb.length() > 0) {
					
					sb.append(';');
				}
				sb.append(si.getStr(done.add(si.getPropertyName())));
			}		
	
			clearText = sb.toString();
		}
		
		if (clearText != null) {
			resultMap.put("ext_result_clear", clearText);
		}

		String encResult = (event != null ?
				event.getEncryptedResult() : null);
		
		result.setExtendedResults(resultMap);
		
		if (wantEncryptedResult &&
			encResult == null &&
			(result.isCacheable() || encryptedResultRequested())) {
		
			try {
				
				encResult = AuthorizationServer.getAuthorizationServer()
						.getAuthorizationAPI()
						.encryptData(clearText);
				
			} catch (TokenException te) {
				te.printStackTrace();
				throw new DataStoreException(te.getMessage());
			}
		}
		if (encResult != null) {
			resultMap.put("ext_result", encResult);
		}
		
		l.clear();
		return result;
	}
	
	private void recStart(Resource rsrc, SmartRule rule) {

		if (!wantExtendedResult) {
			return;
		}
		
		RequestContext cntxt = getCallback().getContext();
		List l = cntxt.getSmartRuleInfoList();
		
		SmartRuleInfoImpl si = null;
		if (l == null) {
			l = new ArrayList();
			cntxt.setSmartRuleInfoList(l);
		}
		int i = l.size();
		
		if (i > 0) {
			si = (SmartRuleInfoImpl)l.get(i-1);
			
			if ( si.saved() ) { // existing si no good
				si = null;
			}
		} 
		
		if (si == null) { // new instance required
		
			si = new SmartRuleInfoImpl();
			l.add(si);
		}
		
		si.init(rule, rsrc);
	}


	private void recSave(List propertyValues) {

		if (!wantExtendedResult) {
			return;
		}
		
		RequestContext cntxt = getCallback().getContext();
		List l = cntxt.getSmartRuleInfoList();
		
		SmartRuleInfoImpl si = (SmartRuleInfoImpl)l.get(l.size()-1);
		
		si.setValues(propertyValues);
		
		si.save();
	}

	// true only for a top-level request whose user asks for an encrypted result
	private boolean encryptedResultRequested() {
		
		boolean rc = false;
		
		PropertyCallbackImpl pc = getCallback();
		
		if (pc.getRequestDepth() > 1) {
			
			return rc;
		}
		
		Map user = pc.getUser();

		if (user == null)
			return rc;

		String e = (String)user.get("ext_result");
		if (e != null && e.indexOf('e') >= 0) {
			
			rc = true;
		}
		
		return rc;

	}

	static PropertyCallbackImpl getCallback() {
		
		return PropertyManager.getInstance().getCallback();		
	}

}
