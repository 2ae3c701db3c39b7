package zenvatia.authserver.customauth;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import zenvatia.da.exception.DataStoreException;
import zenvatia.logging.auth.DataStoreErrorEvent;
import zenvatia.logging.auth.UserActivityEventFactory;
import zenvatia.runtime.customauth.Authenticator;
import zenvatia.util.conf.ConfigurationException;
import zenvatia.util.conf.Configurator;
import zenvatia.util.debug.Debug;

/**
 * Authentication manager maintains a list of authenticators
 */
public class AuthenticationManager {

  /**
   * Upper limit on entries in the customauth classes property; a longer list makes initialize()
   * fail before any class is loaded.
   */
  public static final int MAX_CUSTOM_AUTH_TYPES = 10;

  // singleton object
  private static final AuthenticationManager authnManager =
    new AuthenticationManager();

  // authenticators are put here during initialize()
  private static HashMap authenticators = new HashMap(MAX_CUSTOM_AUTH_TYPES);

  // index based on the position in the config line, starting at 1
  private final Map authrIndices = new HashMap(MAX_CUSTOM_AUTH_TYPES);

  /**
   * Return this singleton
   */
  public static AuthenticationManager getInstance() {
    return authnManager;
  }

  /**
   * Initializes the authentication manager.   Fetches the authenticator
   * classes from the configuration manager, and instantiates them into our
   * list.
   * <p>
   * If there are errors made during configuration (e.g., duplicated
   * authentication types), an exception is thrown.
   *
   * @return  String representing the list of authentication types
   * @param   configurator   The server configuration
   * @exception ConfigurationException thrown if there are any mis-configurations
   */
  public String initialize(Configurator configurator)
    throws ConfigurationException {

    // Loaded types joined with ", ", returned to the caller.
    StringBuffer authrNames = new StringBuffer(64);

    // get the list of authenticators for this authLoader
    String paramName = "cleartrust.aserver.customauth.classes";
    List authrList = configurator.getListProperty(paramName);

    // if there are too many custom auth plugins, then bail 
    if (authrList.size() > MAX_CUSTOM_AUTH_TYPES) {
      String errMsg = "At most " + MAX_CUSTOM_AUTH_TYPES +
                      " custom authentication types are allowed.";
      throw new ConfigurationException(paramName, authrList.toString(),
        errMsg, configurator.getPropertiesFileName());
    }

    // instantiate and initialize each class, doing error checking
    ListIterator li = authrList.listIterator();
    while (li.hasNext()) {
      // nextIndex() is read before next(), so i is the entry's 1-based position; the third class
      // in the list gets index 3.
      int i = li.nextIndex() + 1;  // so we start at 1
      String className = (String)li.next();
      if (Debug.isActive()) {
        Debug.println("Loading authenticator: " + className);
      }

      // instantiate the authenticator
      Authenticator authr;
      try { // instantiate the authenticator
        // Needs a public no-argument constructor. A missing class, a class that is not an
        // Authenticator, or a failing constructor all become a ConfigurationException with the
        // original as cause.
        authr = (Authenticator)Class.forName(className).newInstance();
      } catch (Exception e) {
        String errMsg = "Problem loading custom authenticator";
        ConfigurationException ce = new ConfigurationException(paramName,
          authrList.toString(), errMsg, configurator.getPropertiesFileName());
        ce.initCause(e);
        throw ce;
      }

      // get and validate the authentication type
      String type;
      try {
        type = authr.getAuthenticationType();
      } catch (RuntimeException re) {
        throw new ConfigurationException(paramName, authrList.toString(),
          "Custom authenticator threw RuntimeException: " + re,
          configurator.getPropertiesFileName());
      }
      // Checks against every type already registered, including earlier entries in this list.
      // Entries loaded before a failing one stay registered.
      if (authenticators.get(type) != null) {  // bail on duplicates
        String errMsg = "Duplicate authentication type \"" + type + "\"";
        throw new ConfigurationException(paramName, authrList.toString(),
          errMsg, configurator.getPropertiesFileName());
      }

      // finally: keep the authr if everything's cool
      if (Debug.isActive()) {
        Debug.println("Authenticator loaded, provides " + type + ".");
      }
      authenticators.put(type, authr);
      authrIndices.put(type, new Integer(i));
      authrNames.append(type).append(", ");
    }

    // truncate the trailing ", "
    authrNames.setLength(Math.max(0, authrNames.length() - 2));
    return authrNames.toString();
  }

  /**
   * Authenticate a user based on the provided authentication type and
   * credentials.
   *
   * @param authType  Type of authentication to perform - determines which authenticator is used
   * @param credentials  A Map of key/Object values used by the authenticator to authenticate the user
   * @param userRecord The userRecord - authenticator can modify this
   * @return true if authentication successful, false if denied
   * @throws DataStoreException if there was a problem accessing data
   * @throws UnknownAuthenticationTypeException if authenticator not found for this authType
   */
  public boolean authenticate(String authType, 
                          Map credentials, Map userRecord) 
      throws UnknownAuthenticationTypeException, DataStoreException {

    // A type no authenticator provides is reported as UnknownAuthenticationTypeException, not as a
    // denial.
    Authenticator authenticator = (Authenticator)authenticators.get(authType);
    if (authenticator == null) 
      throw new UnknownAuthenticationTypeException(authType);

    try {
      return authenticator.authenticate(credentials, userRecord);
    } catch (RuntimeException re) {
      if (Debug.isActive()) {
        Debug.println("Authenticator for authentication type \"" + authType
        + "\" threw RuntimeException: " + re);
        re.printStackTrace(Debug.getPrintStream());
      }
      DataStoreErrorEvent event = (DataStoreErrorEvent)UserActivityEventFactory.getDataStoreErrorEvent();
      DataStoreException exception = new DataStoreException("Authenticator for authentication type \"" + authType
                                + "\" threw a RuntimeException");
      event.setException(exception);
      event.fire();
      throw exception;
    }
  }

  /**
   * Return the integer identifying this auth. These indices start at 1-N,
   * increasing in the order of their definition in the properties file.
   *
   * @param   customAuthType        The custom auth type.
   * @return  index                 The index (or -1 if not found).
   */
  public int getCustomAuthIndex(String customAuthType) {


    // Stays -1 for a type that was never loaded.
    int index = -1;

    Object indexObject = authrIndices.get(customAuthType);

    if (indexObject != null && indexObject instanceof Integer) {
        index = ((Integer)indexObject).intValue();
    }

    return index;
  }

  /**
   * Returns the list of custom authentication types configured.
   *
   * @return  set of custom authentication types.
   */
  public Set getCustomAuthTypes() {
    // The live key set of the shared map, not a copy.
    return authenticators.keySet();
  }

  // prevent outsiders from instantiating
  protected AuthenticationManager() {}

}
