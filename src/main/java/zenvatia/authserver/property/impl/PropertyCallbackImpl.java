/*
 * Gives property providers access to the request being authorized and to user data. Each thread
 * keeps its own stack of request contexts in a static ThreadLocal that all instances share:
 * addContext pushes a context, removeContext pops one, and the context accessors read the top.
 * User properties come from the entity store and groups from the authorization API.
 */
package zenvatia.authserver.property.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import zenvatia.authserver.AuthorizationAPI;
import zenvatia.authserver.RequestContext;
import zenvatia.authserver.runtime.InternalRuntimeAPI;
import zenvatia.authserver.runtime.impl.InternalRuntimeAPIImpl;
import zenvatia.authserver.token.TokenManager;
import zenvatia.da.auth.Entity;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.logging.common.InternalErrorEvent;
import zenvatia.runtime.TokenException;
import zenvatia.util.property.NoResourceException;
import zenvatia.util.property.NoTokenException;
import zenvatia.util.property.PropertyCallback;
import zenvatia.util.property.SmartRuleInfo;

public class
PropertyCallbackImpl implements PropertyCallback {

    private AuthorizationAPI api;
    private TokenManager tokenManager;
    private InternalRuntimeAPIImpl rtapi;

    /**
     * Stack of RequestContexts per Thread.
     */
    private static ThreadLocal localContextStack = new ThreadLocal();

    PropertyCallbackImpl(AuthorizationAPI api, TokenManager tokenManager) {

        this.api          = api;
        this.tokenManager = tokenManager;
        // The runtime API is handed this same callback, so its calls see the same per-thread
        // contexts.
        rtapi = new InternalRuntimeAPIImpl(api, tokenManager, this);

    } // PropertyCallbackImpl


    /**
     * Returns the values of a standard attribute or a custom property of the named user. An
     * unknown user gives an empty list. Other data store failures fire an internal error event and
     * return the list held at that point, so no exception reaches the caller.
     */
    public List
    getInternalProperty(String userName, String propertyName) {

        List result = new ArrayList();
        try {

            Entity entity = Entity.getUserByName(userName);
            if (Entity.isStandardAttribute(propertyName))
                result = entity.getStandardAttribute(propertyName);
            else
                result = entity.getProperty(propertyName);

             /* The certificate subject DN may hold a placeholder
             * starting with "null_", in which case the DN is
             * cleared from the results.
             */
             if (propertyName.equals("certdn")) {
                 if (result != null && 
                     ((String)result.get(0)).startsWith("null_"))
                         result.clear();
             }

        }
        catch (NoSuchEntryException nsee) {
            // Result is empty
        }
        catch (DataStoreException dse) {
            InternalErrorEvent event = InternalErrorEvent.getInternalErrorEvent();
            event.setThrowable(dse);
            event.fire();
        }

        return result;

    } // getInternalProperty


    /**
     * Splits the comma-separated RESULT string from the authorization API, e.g. "admins,staff"
     * becomes [admins, staff]. StringTokenizer drops empty pieces, so "a,,b" gives [a, b], and a
     * missing RESULT gives an empty list.
     */
    public List
    getGroups(String userName) {

        Map user = new HashMap();
        user.put("SC_USER_ID", userName);
        Map resultMap
            = api.getGroupsForUser(user, null);
        String result = (String)resultMap.get("RESULT");
        List resultList = new ArrayList();
        if (result != null) {
            StringTokenizer tokens = new StringTokenizer(result, ",");
            while (tokens.hasMoreTokens())
                resultList.add(tokens.nextToken());
        }

        return resultList;

    } // getGroups


    public InternalRuntimeAPI
    getRuntimeAPI() {

        return rtapi;

    } // getRuntimeAPI


    /**
     * The token is the SC_TOKEN entry of the current user map. A missing user map or token raises
     * NoTokenException, but a token the manager rejects yields null, so callers must check for
     * null.
     */
    public Map
    getTokenContent()
        throws NoTokenException {

        String token = null;
        Map userMap = getContext().getUser();
        if (userMap != null)
            token = (String)userMap.get("SC_TOKEN");
        if (token == null)
            throw
                new NoTokenException("No token available in this request context");
        Map returnMap = null;
        try {
            returnMap = tokenManager.getTokenValues(token);
        }
        catch (TokenException te) {
            // Silently ignore
        }

        return returnMap;

    } // getTokenContent


    /**
     * @exception NoResourceException if there is no resource in the context.
     */
    public Map
    getResource()
        throws NoResourceException {

        Map resource = getContext().getResource();
        if (resource == null)
            throw
                new NoResourceException("No resource available in this request context");

        return resource;

    } // getResource


    /**
     * May return null, since unlike getResource no check is made.
     */
    public Map
    getUser() {

        Map user = getContext().getUser();

        return user;

    } // getUser


    public void
    setSmartRuleInfoList(List infoList) {

        getContext().setSmartRuleInfoList(infoList);

    } // setSmartRuleInfoList


    public SmartRuleInfo
    getSmartRuleInfo() {

        return getContext().getSmartRuleInfo();

    } // getSmartRuleInfo


    /**
     * Reads the top of the calling thread's stack. addContext must have run on this thread first,
     * or the ThreadLocal holds null and this call fails.
     */
    public RequestContext
    getContext() {

        return ((RequestContextStack)localContextStack.get()).peek();

    } // getContext


    public void
    addContext(Map user, Map resource, Map request) {

        // The constructor takes request, resource, user, the reverse of this method's parameter
        // order.
        RequestContext context
            = new RequestContext(request, resource, user);
        RequestContextStack contextStack
            = (RequestContextStack)localContextStack.get();
        // The stack is created on a thread's first addContext and kept for that thread from then
        // on.
        if (contextStack == null) {
            contextStack = new RequestContextStack();
            localContextStack.set(contextStack);
        }
        contextStack.push(context);
        return;

    } // addContext


    /**
     * The stack refuses to pop its last context, so the first context pushed on a thread stays
     * there, and a removeContext with one context left throws NoSuchElementException.
     */
    public void
    removeContext() {

        ((RequestContextStack)localContextStack.get()).pop();

    } // removeContext


    /**
     * Returns the request's RECURSION_DEPTH entry, or 1 when it is absent.
     */
    public int
    getRequestDepth() {
        Map request = getContext().getRequest();
        Integer depth = (Integer)request.get("RECURSION_DEPTH");
        if (depth != null)
            return depth.intValue();
        return 1;
    } // getRequestDepth

    public Map
    getRequest() {

        return getContext().getRequest();

    } // getRequest


} // class PropertyCallbackImpl
