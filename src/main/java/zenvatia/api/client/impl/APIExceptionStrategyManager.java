/*
 * Builds a table that turns numeric API return codes into exception objects. The constructor
 * registers one ExceptionCreationStrategy per code through createStrategyObject, which checks that
 * the class extends Exception before passing the strategy to addStrategy. Exception classes are
 * resolved by name through loadClass and cached in shared static fields, so later managers reuse
 * them. Each strategy later builds its exception by calling the class's single-String constructor
 * with the message it receives.
 */
package zenvatia.api.client.impl;

import zenvatia.api.client.command.APIClientCommandException;
import zenvatia.util.strategy.StrategicException;
import zenvatia.util.strategy.Strategy;
import zenvatia.util.strategy.StrategyManager;

/**
 * <code>APIExceptionStrategyManager</code> provides strategies
 * for converting error codes into the appropriate Exception instance.
 */

public class APIExceptionStrategyManager extends StrategyManager {

    /**
     * Maps numeric error codes to exception classes. Each exception is built later from a single
     * String message. Codes not registered here, such as 6 and 12, get no strategy from this
     * manager.
     */
    public APIExceptionStrategyManager() {
        // Each call below keys a strategy by an Integer wrapping the return code, and that Integer
        // is what strategyFor later returns.
        super();
        // Each class argument reads a static field; if the field is still null, the class is
        // loaded by name and stored there, so later registrations and later managers reuse it. The
        // invalid-password code shares ObjectNotFoundException with the object-not-found code.
        createStrategyObject(new Integer(APIClientCommandException.RC_INVALID_PASSWORD),
                             objectNotFoundExceptionClass == null ? objectNotFoundExceptionClass = loadClass(
                                     "zenvatia.api.client.ObjectNotFoundException") : objectNotFoundExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_OBJ_NOT_FOUND),
                             objectNotFoundExceptionClass == null ? objectNotFoundExceptionClass = loadClass(
                                     "zenvatia.api.client.ObjectNotFoundException") : objectNotFoundExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_INVALID_TYPE),
                             invalidTypeExceptionClass == null ? invalidTypeExceptionClass = loadClass(
                                     "zenvatia.api.client.InvalidTypeException") : invalidTypeExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_NOT_AUTHORIZED),
                             userNotAuthorizedExceptionClass == null ? userNotAuthorizedExceptionClass = loadClass(
                                     "zenvatia.api.client.UserNotAuthorizedException") : userNotAuthorizedExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_TRANSPORT_ERROR), transportExceptionClass == null
                ? transportExceptionClass = loadClass("zenvatia.api.client.TransportException")
                : transportExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_DUPLICATE_OBJ),
                             duplicateObjectExceptionClass == null ? duplicateObjectExceptionClass = loadClass(
                                     "zenvatia.api.client.DuplicateObjectException") : duplicateObjectExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_RANGE_OUT_OF_BOUNDS),
                             rangeOutOfBoundsExceptionClass == null ? rangeOutOfBoundsExceptionClass = loadClass(
                                     "zenvatia.api.client.RangeOutOfBoundsException") : rangeOutOfBoundsExceptionClass);
        // The administrator-not-found code maps to the same UserNotAuthorizedException class as
        // the not-authorized code, reusing the class already cached for that code.
        createStrategyObject(new Integer(APIClientCommandException.RC_ADMINISTRATOR_NOT_FOUND),
                             userNotAuthorizedExceptionClass == null ? userNotAuthorizedExceptionClass = loadClass(
                                     "zenvatia.api.client.UserNotAuthorizedException") : userNotAuthorizedExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_NO_AUTH_SERVERS),
                             noAuthorizersAvailableExceptionClass == null ? noAuthorizersAvailableExceptionClass =
                                     loadClass("zenvatia.api.client.NoAuthorizersAvailableException")
                                     : noAuthorizersAvailableExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_RANGE_EXCEEDS_LIMIT),
                             rangeLimitExceptionClass == null ? rangeLimitExceptionClass = loadClass(
                                     "zenvatia.api.client.RangeLimitException") : rangeLimitExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_ILLEGAL_PASSWORD),
                             illegalPasswordExceptionClass == null ? illegalPasswordExceptionClass =
                                     loadClass("zenvatia.api.client.IllegalPasswordException")
                                     : illegalPasswordExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_EXPIRED_PASSWORD),
                             expiredPasswordExceptionClass == null ? expiredPasswordExceptionClass =
                                     loadClass("zenvatia.api.client.ExpiredPasswordException")
                                     : expiredPasswordExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_BAD_ARGS), badArgumentExceptionClass == null
                ? badArgumentExceptionClass = loadClass("zenvatia.api.client.BadArgumentException")
                : badArgumentExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_INCOMPLETE_DATA),
                             incompleteDataExceptionClass == null ? incompleteDataExceptionClass =
                                     loadClass("zenvatia.api.client.IncompleteDataException")
                                     : incompleteDataExceptionClass);
        createStrategyObject(new Integer(APIClientCommandException.RC_OPERATION_NOT_SUPPORTED),
                             operationNotSupportedExceptionClass == null ? operationNotSupportedExceptionClass =
                                     loadClass("zenvatia.api.client.OperationNotSupportedException")
                                     : operationNotSupportedExceptionClass);
        // To add a code, add one more call here with an exception class that declares a String
        // constructor; without that constructor, building the manager fails with a
        // RuntimeException.
        createStrategyObject(new Integer(APIClientCommandException.RC_LOGIN_RETRY_EXCEEDED),
                             loginFailureExceededExceptionClass == null ? loginFailureExceededExceptionClass =
                                     loadClass("zenvatia.api.client.LoginFailureExceededException")
                                     : loginFailureExceededExceptionClass);
    }

    // Class references for all instances that we instantiate
    static Class objectNotFoundExceptionClass, invalidTypeExceptionClass, userNotAuthorizedExceptionClass,
                 transportExceptionClass, duplicateObjectExceptionClass, rangeOutOfBoundsExceptionClass,
                 noAuthorizersAvailableExceptionClass, rangeLimitExceptionClass, illegalPasswordExceptionClass,
                 expiredPasswordExceptionClass, badArgumentExceptionClass, incompleteDataExceptionClass,
                 operationNotSupportedExceptionClass, loginFailureExceededExceptionClass, exceptionClass, stringClass;

    /**
     * Makes an ExceptionCreationStrategy for the given value
     */
    protected void createStrategyObject(Object key, Class value) {
        try {
            // A class that does not extend Exception is rejected here. A null value makes
            // isAssignableFrom throw NullPointerException, which this catch does not handle.
            if (!(exceptionClass == null ? exceptionClass = loadClass("java.lang.Exception") : exceptionClass)
                    .isAssignableFrom(value)) {
                throw new StrategicException("Should only be instantiating Exception subclasses");
            }
            // The strategy constructor throws StrategicException when the class declares no
            // (String) constructor, and that exception reaches the same catch.
            addStrategy(new ExceptionCreationStrategy(key, value));
        } catch (StrategicException e) {
            // The exception is rethrown unchecked, carrying only its toString text with no cause
            // attached, so building the manager fails.
            throw new RuntimeException(e.toString());
        }
    }

    /* Classes are loaded lazily by name on first use. A "ClassNotFoundException"
     * is converted to NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        Class clazz = null;

        try {
            // Class.forName loads and initializes the class through the caller's class loader; a
            // missing class shows up as ClassNotFoundException.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {

            // Fatal: the class must be present
            NoClassDefFoundError ncde = new NoClassDefFoundError();
            // The ClassNotFoundException is kept as the cause. Because NoClassDefFoundError is an
            // Error, it passes through the StrategicException catch and out to whoever built the
            // manager.
            ncde.initCause(e);
            throw ncde;
        }
        return clazz;
    }

    /**
     * Strategy that creates the appropriate strategy-specific Exception
     */
    private class ExceptionCreationStrategy implements Strategy {

        private Object theStrategyKey;
        /**
         * The class is stored only after it has been checked to be non-null and to declare a
         * (String) constructor.
         */
        private Class theClass;

        // Constructor signature: a single String message
        protected final Class arguments[] = {
                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass
        };

        /**
         * Field initializers such as arguments run before this body, so the parameter-type array
         * is ready for the check. Because the check happens at registration, a bad class fails
         * when the manager is built, not when its code first arrives.
         */
        public ExceptionCreationStrategy(Object aStrategyKey, Class aClass) {
            // Check up front that the class has the expected constructor
            if (aClass == null) {
                throw new StrategicException("Can't have null class in ExceptionCreationStrategy");
            }
            try {
                // The returned constructor is discarded here; only the lookup's exceptions matter,
                // and the lookup covers a constructor of any access level declared on the class
                // itself.
                aClass.getDeclaredConstructor(arguments);
            } catch (NoSuchMethodException nsme) {
                throw new StrategicException("Class doesn't have constructor with appropriate arguments.");
            } catch (SecurityException se) {
                throw new StrategicException("You don't have permission to call the appropriate constructor.");
            }

            theStrategyKey = aStrategyKey;
            theClass = aClass;
        }

        public Object strategyFor() {
            return theStrategyKey;
        }

        /**
         * Instantiates an Exception given the String message
         */
        public Object executeOn(Object anObject) {

            try {
                // A non-String argument throws ClassCastException here, while a null argument
                // passes the cast as a null message. For example, the RC_BAD_ARGS strategy given
                // "bad index" builds a BadArgumentException with "bad index" as its argument.
                Object args[] = {
                        (String)anObject
                };

                // The constructor is looked up again on each call and invoked reflectively; the
                // new exception is returned, not thrown, so the caller decides what to do with it.
                return theClass.getDeclaredConstructor(arguments).newInstance(args);

            } catch (Exception e) {
                // Any failure, such as a cast error, an access error on a non-public constructor
                // or an exception thrown by the constructor itself, becomes an InstantiationError
                // naming the class, without the underlying exception.
                throw new InstantiationError(new StringBuffer().append("Unable to create instance of class ").append(
                                     theClass.getName()).append(" within strategy").toString());
            }

        }

    }

}
