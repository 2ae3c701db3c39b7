/*
 * Hands out pooled log events through static accessors, keeping one static EventPool per event
 * class, each building new instances in its createEvent. getEvent readies a generic
 * UserActivityEvent for a chosen message ID, while data store and optimization events come
 * straight from their own pools. authResultToAuthUserEvent turns an AuthResult into the matching
 * event by testing it against each known constant in turn, so callers can log an outcome without
 * choosing an ID.
 */
package zenvatia.logging.auth;

import zenvatia.authserver.AuthResult;
import zenvatia.logging.EventPool;
import zenvatia.logging.LogEvent;

/**
 * Factory for creating UserActivityEvents.  This factory recycles events.
 */
public class UserActivityEventFactory {
   /** Pool of user activity events */
   private static EventPool eventPool = new EventPool() {
      // Builds a new UserActivityEvent for this pool, passing the pool object itself as the
      // event's source.
      protected LogEvent createEvent() {
         return new UserActivityEvent(this);
      }
   };

   /**
    * Obtains an available event from the pool.
    * @param messageID The ID for the given action.
    * @return The <code>UserActivityEvent</code> requested.
    */
   public static UserActivityEvent getEvent(int messageID) {
      UserActivityEvent event = (UserActivityEvent)eventPool.getEvent();
      // A pooled event may still hold user, resource, request and result values from its last use,
      // and reset sets those to null or zero first; reset leaves eventType and the inherited
      // parameters as they are.
      event.reset();
      // The ID set here later decides the level: getEvent(1002) yields an event whose getLogLevel
      // returns LOG_LEVEL_DENY, since 1002 is not below 1000 but is below 2000.
      event.setMessageID(messageID);
      return event;
   }

   /**
    * DataStoreErrorEvent objects live in their own pool, and getEvent draws only from eventPool.
    */
   private static EventPool dataStoreErrorEventPool = new EventPool() {
      protected LogEvent createEvent() {
         return new DataStoreErrorEvent(this);
      }
   };

   /**
    * Obtains an available DataStoreErrorEvent event from the pool.
    *
    * @return The <code>UserActivityEvent</code> requested.
    */
   public static LogEvent getDataStoreErrorEvent() {
      // This path calls neither reset nor setMessageID; the ID was set by the DataStoreErrorEvent
      // constructor, and callers attach the failure with setException.
      return dataStoreErrorEventPool.getEvent();
   }

   /**
    * These events extend LogEvent directly, so the user activity fields and reset do not apply to
    * them; callers record the outcome with setAction.
    */
   private static EventPool optimizeGroupAuthEventPool = new EventPool() {
      protected LogEvent createEvent() {
         return new OptimizeGroupAuthEvent(this);
      }
   };

   /**
    * Obtains a <code>OptimizeGroupAuthEvent</code> event from the event pool
    * @return The <code>OptimizeGroupAuthEvent</code> requested
    */
   public static OptimizeGroupAuthEvent getOptimizeGroupAuthEvent() {
      return (OptimizeGroupAuthEvent)optimizeGroupAuthEventPool.getEvent();
   }

   /**
    * Converts the <code>AuthResult</code> object into an equivalent
    * <code>UserActivityEvent</code> object and returns it.  This is a
    * convenience method so that providers don't have to keep converting
    * returns into the corresponding events.
    *
    * @param authResult The <code>zenvatia.authserver.AuthResult</code> object to be converted.
    * @return The equivalent user activity event corresponding to the authResult.
    */
   public static LogEvent authResultToAuthUserEvent(AuthResult authResult) {
      // Each constant is compared with equals in this order and the first match returns, so a null
      // authResult throws NullPointerException here before any pool is used.
      if (authResult.equals(AuthResult.VALID_USER)) {
         return getEvent(UserActivityEventIDs.VALID_USER_EVENT);
      } else if (authResult.equals(AuthResult.UNKNOWN_USER)) {
         return getEvent(UserActivityEventIDs.UNKNOWN_USER_EVENT);
      } else if (authResult.equals(AuthResult.BAD_PASSWORD)) {
         return getEvent(UserActivityEventIDs.BAD_PASSWORD_EVENT);
      } else if (authResult.equals(AuthResult.PASSWORD_EXPIRED)) {
         return getEvent(UserActivityEventIDs.PASSWORD_EXPIRED_EVENT);
      } else if (authResult.equals(AuthResult.PASSWORD_EXPIRED_FORCED)) {
         return getEvent(UserActivityEventIDs.PASSWORD_EXPIRED_FORCED_EVENT);
      } else if (authResult.equals(AuthResult.PASSWORD_EXPIRED_NEW_USER)) {
         return getEvent(UserActivityEventIDs.PASSWORD_EXPIRED_NEW_USER_EVENT);
      } else if (authResult.equals(AuthResult.CUSTOM_AUTH_FAILED)) {
         // Unlike the other authentication failures, which map to IDs from 1001 to 1021 and log as
         // denials, CUSTOM_AUTH_FAILED maps to 10 and logs at error level.
         return getEvent(UserActivityEventIDs.CUSTOM_AUTH_FAILED_EVENT);
      } else if (authResult.equals(AuthResult.EXPIRED_ACCOUNT)) {
         return getEvent(UserActivityEventIDs.EXPIRED_ACCOUNT_EVENT);
      } else if (authResult.equals(AuthResult.INACTIVE_ACCOUNT)) {
         return getEvent(UserActivityEventIDs.INACTIVE_ACCOUNT_EVENT);
      } else if (authResult.equals(AuthResult.ADMIN_LOCKOUT)) {
         return getEvent(UserActivityEventIDs.ADMIN_LOCKOUT_EVENT);

      } else if (authResult.equals(AuthResult.ACCESS_ALLOWED)) {
         return getEvent(UserActivityEventIDs.ACCESS_ALLOWED_EVENT);
      } else if (authResult.equals(AuthResult.PASSIVE_ALLOW)) {
         return getEvent(UserActivityEventIDs.PASSIVE_ALLOW_EVENT);
      } else if (authResult.equals(AuthResult.CACHED_ALLOW)) {
         return getEvent(UserActivityEventIDs.CACHED_ALLOW_EVENT);
      } else if (authResult.equals(AuthResult.GROUP_ENTITLEMENT_ALLOW)) {
         return getEvent(UserActivityEventIDs.GROUP_ENTITLEMENT_ALLOW_EVENT);
      } else if (authResult.equals(AuthResult.USER_ENTITLEMENT_ALLOW)) {
         return getEvent(UserActivityEventIDs.USER_ENTITLEMENT_ALLOW);
      } else if (authResult.equals(AuthResult.SMART_RULE_ALLOW)) {
         return getEvent(UserActivityEventIDs.SMART_RULE_ALLOW_EVENT);

      } else if (authResult.equals(AuthResult.ACCESS_DENIED)) {
         return getEvent(UserActivityEventIDs.ACCESS_DENIED_EVENT);
      } else if (authResult.equals(AuthResult.NO_ENTITLEMENT_DENY)) {
         return getEvent(UserActivityEventIDs.NO_ENTITLEMENT_DENY_EVENT);
      } else if (authResult.equals(AuthResult.PASSIVE_DENY)) {
         return getEvent(UserActivityEventIDs.PASSIVE_DENY_EVENT);
      } else if (authResult.equals(AuthResult.CACHED_DENY)) {
         return getEvent(UserActivityEventIDs.CACHED_DENY_EVENT);
      } else if (authResult.equals(AuthResult.GROUP_ENTITLEMENT_DENY)) {
         return getEvent(UserActivityEventIDs.GROUP_ENTITLEMENT_DENY_EVENT);
      } else if (authResult.equals(AuthResult.USER_ENTITLEMENT_DENY)) {
         return getEvent(UserActivityEventIDs.USER_ENTITLEMENT_DENY_EVENT);
      } else if (authResult.equals(AuthResult.SMART_RULE_DENY)) {
         return getEvent(UserActivityEventIDs.SMART_RULE_DENY_EVENT);

      } else if (authResult.equals(AuthResult.PROTECTED_RESOURCE)) {
         // Resource checks span two ranges: PROTECTED_RESOURCE gives 2006 and logs at allow level,
         // while UNPROTECTED_RESOURCE and UNKNOWN_RESOURCE give 3003 and 3002 and log as
         // informational.
         return getEvent(UserActivityEventIDs.PROTECTED_RESOURCE_EVENT);
      } else if (authResult.equals(AuthResult.UNPROTECTED_RESOURCE)) {
         return getEvent(UserActivityEventIDs.UNPROTECTED_RESOURCE_EVENT);
      } else if (authResult.equals(AuthResult.UNKNOWN_RESOURCE)) {
         return getEvent(UserActivityEventIDs.UNKNOWN_RESOURCE_EVENT);

      } else if (authResult.equals(AuthResult.SERVER_TEST_SUCCEEDED)) {
         // A successful server test (3001) logs as informational and a failed one (5) as an error.
         return getEvent(UserActivityEventIDs.SERVER_TEST_SUCCEEDED_EVENT);
      } else if (authResult.equals(AuthResult.SERVER_TEST_FAILED)) {
         return getEvent(UserActivityEventIDs.SERVER_TEST_FAILED_EVENT);

      } else if (authResult.equals(AuthResult.UNKNOWN_AUTHENTICATION_TYPE)) {
         return getEvent(UserActivityEventIDs.UNKNOWN_AUTHENTICATION_TYPE_EVENT);
      } else if (authResult.equals(AuthResult.INVALID_ARGUMENT)) {
         return getEvent(UserActivityEventIDs.INVALID_ARGUMENT_EVENT);
      } else if (authResult.equals(AuthResult.LDAP_AUTH_ERROR)) {
         return getEvent(UserActivityEventIDs.LDAP_AUTH_ERROR_EVENT);
      } else if (authResult.equals(AuthResult.DATABASE_ERROR)) {
         // DATABASE_ERROR is the only branch that uses the data store pool, returning a
         // DataStoreErrorEvent with ID 9 through getDataStoreErrorEvent, which is typed LogEvent.
         return getDataStoreErrorEvent();
      } else if (authResult.equals(AuthResult.UNKNOWN_ERROR)) {
         return getEvent(UserActivityEventIDs.UNKNOWN_ERROR_EVENT);
      } else if (authResult.equals(AuthResult.NT_AUTH_PDC_ERROR)) {
         return getEvent(UserActivityEventIDs.NT_AUTH_PDC_ERROR_EVENT);

      } else if (authResult.equals(AuthResult.TOKEN_CREATE_SUCCEEDED) ||
                 authResult.equals(AuthResult.TOKEN_UPDATE_SUCCEEDED) ||
                 authResult.equals(AuthResult.TOKEN_READ_SUCCEEDED) ||
                 authResult.equals(AuthResult.TOKEN_VALIDATE_SUCCEEDED)) {
         // All four token success results collapse onto TOKEN_CREATE_EVENT (2009), so a read or
         // validate success logs with the same ID and text as a create.
         return getEvent(UserActivityEventIDs.TOKEN_CREATE_EVENT);
      } else if (authResult.equals(AuthResult.TOKEN_CREATE_FAILED) ||
                 authResult.equals(AuthResult.TOKEN_UPDATE_FAILED) ||
                 authResult.equals(AuthResult.TOKEN_READ_FAILED) ||
                 authResult.equals(AuthResult.TOKEN_VALIDATE_FAILED) ||
                 authResult.equals(AuthResult.TOKEN_ERROR)) {
         // All five token failure results share TOKEN_ERROR_EVENT (6), which is below 1000 and so
         // logs at error level.
         return getEvent(UserActivityEventIDs.TOKEN_ERROR_EVENT);

      } else if (authResult.equals(AuthResult.PROPERTY_READ_SUCCEEDED)) {
         return getEvent(UserActivityEventIDs.PROPERTY_READ_SUCCEEDED_EVENT);
      } else if (authResult.equals(AuthResult.PROPERTY_NOT_FOUND) ||
                 authResult.equals(AuthResult.PROPERTY_READ_FAILED)) {
         // PROPERTY_READ_FAILED shares PROPERTY_NOT_FOUND_EVENT (1017) and therefore logs at deny
         // level.
         return getEvent(UserActivityEventIDs.PROPERTY_NOT_FOUND_EVENT);

      } else if (authResult.equals(AuthResult.NEXT_CODE_REQUIRED)) {
         return getEvent(UserActivityEventIDs.NEXT_CODE_REQUIRED_EVENT);
      } else if (authResult.equals(AuthResult.NEW_PIN_REQUIRED)) {
         return getEvent(UserActivityEventIDs.NEW_PIN_REQUIRED_EVENT);
      } else if (authResult.equals(AuthResult.NEW_PIN_ACCEPTED)) {
         return getEvent(UserActivityEventIDs.NEW_PIN_ACCEPTED_EVENT);
      } else if (authResult.equals(AuthResult.NEW_PIN_REJECTED)) {
         return getEvent(UserActivityEventIDs.NEW_PIN_REJECTED_EVENT);
      } else if (authResult.equals(AuthResult.SECURID_AUTH_FAILED)) {
         return getEvent(UserActivityEventIDs.SECURID_AUTH_FAILED_EVENT);
      } else if (authResult.equals(AuthResult.USER_IN_GROUP)) {
         return getEvent(UserActivityEventIDs.USER_IN_GROUP_EVENT);
      } else if (authResult.equals(AuthResult.USER_NOT_IN_GROUP)) {
         return getEvent(UserActivityEventIDs.USER_NOT_IN_GROUP_EVENT);
      } else if (authResult.equals(AuthResult.GET_GROUPS_FOR_USER_SUCCEEDED)) {
         return getEvent(UserActivityEventIDs.GET_GROUPS_FOR_USER_SUCCEEDED_EVENT);
      } else if (authResult.equals(AuthResult.GET_USER_MAPPING_SUCCEEDED)) {
         return getEvent(UserActivityEventIDs.GET_USER_MAPPING_SUCCEEDED_EVENT);
      } else if (authResult.equals(AuthResult.GET_FEDIDENTITY_MAPPING_SUCCEEDED)) {
         return getEvent(UserActivityEventIDs.GET_FEDIDENTITY_MAPPING_SUCCEEDED_EVENT);
      } else {
         // Any AuthResult not matched above becomes UNKNOWN_ERROR_EVENT (8), exactly like an
         // explicit UNKNOWN_ERROR, and logs at error level.
         return getEvent(UserActivityEventIDs.UNKNOWN_ERROR_EVENT);
      }
   }
}
