package zenvatia.da.ldap.util;

import java.util.List;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSchemaElement;
import netscape.ldap.LDAPSearchConstraints;

import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.MultipleResultsException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.OperationNotSupportedException;

/**
 * The <code>LDAPConnection</code> encapsulates a connection handler for 
 * querying and updating the directory used with LDAP.<p>
 * 
 * Each operation is delegated to a command working on a copy of the
 * hunt/failover matrix of concrete directory connections.<p>
 * 
 */

public class LDAPConnection {


   //----------------------------------------------------------------------
   //                          Constants
   //----------------------------------------------------------------------

   private static final String CONNECTION_BLOCKED = "The connection is " +
      "blocked by a pending search.  Either explicitly abandon the search " +
      "or use another connection.";

   //----------------------------------------------------------------------
   //                          Member Variables                            
   //----------------------------------------------------------------------

   protected LDAPConfigurationData configurationData = null;
   /**
    * Shared matrix. Command methods give each command a clone. The data store type, read-only and
    * schema methods use this instance directly and free() it when done.
    */
   protected HuntFailoverMatrix huntFailoverMatrix = null;

   protected String baseDN = null;
   /**
    * The constructor always overwrites this, so the initial value never survives construction.
    */
   protected int scope = netscape.ldap.LDAPv3.SCOPE_ONE;
   /**
    * Set by search() and cleared only through unblockSearch(). While set, every method that checks
    * isConnectionBlocked() throws. getDataStoreType(), isReadOnly(), free() and disconnect() do
    * not check it.
    */
   protected boolean blockedBySearch = false;

   //----------------------------------------------------------------------
   //                          Constructors
   //----------------------------------------------------------------------

   /**
    * Initialize an instance of an LDAPConnection.
    * @param   configurationData  the LDAP configuration data 
    * @param   connectionList     the prepared list of connections
    * @param   baseDN             the base dn
    * @param   scope              the search scope
    * @throws  DataStoreException if the hunt/failover matrix cannot be created
    */

   
   public LDAPConnection(LDAPConfigurationData configurationData,
                         List connectionList, String baseDN, int scope)
      throws zenvatia.da.exception.DataStoreException {

      this.configurationData = configurationData;
      this.baseDN = baseDN;
      this.scope = scope;
      // A DataStoreException from here escapes the constructor, so every constructed instance has
      // a non-null matrix.
      huntFailoverMatrix = new HuntFailoverMatrix(connectionList, 
                                                      baseDN, scope);

   }

   /**
    * Get an LDAP configuration - the datastoretype parameter
    * @return  the data store type string
    */

   public String getDataStoreType() throws DataStoreException
   {
      try
      {
         // resetHunt() runs before the connection data is read. The finally below frees the matrix
         // on every path, including a failed reset.
         huntFailoverMatrix.resetHunt();
         return huntFailoverMatrix.getLDAPConnectionData().
            getDataStoreType();
      }
      catch (NoSuchEntryException e)
      {
         // Only the message of the NoSuchEntryException is carried into the DataStoreException.
         throw new DataStoreException(e.getLocalizedMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }

   //----------------------------------------------------------------------
   //                          Validation
   //----------------------------------------------------------------------

   protected boolean isConnectionBlocked() {

      return blockedBySearch;
   }


   // ----------------------------------------------------------------------
   //                          Accessors

   public LDAPConfigurationData getConfigurationData() {

      return configurationData;
   }


   // ----------------------------------------------------------------------
   //  LDAP Commands - wrappers to perform ldap commands on LDAPConnection
   //

   /**
    * Free up this connection
    */

   public void free() throws DataStoreException {

      if (huntFailoverMatrix != null) {

        huntFailoverMatrix.free();
      }
   }

   /**
    * Disconnect this connection
    */

   public void disconnect() throws DataStoreException {

      if ( huntFailoverMatrix != null) {

         huntFailoverMatrix.disconnect();
      }
   }

   /**
    * Authenticates the specified user with a password
    * @param  dn        the dn of the user to authenticate
    * @param  password  the <CODE>String</CODE> representation of 
    *                   user password
    * @throws  DataStoreException  if the command fails
    * @throws  NoSuchEntryException  if the user cannot be authenticated
    */

   public void authenticate(String dn, String password) 
      throws NoSuchEntryException, DataStoreException {

      if (isConnectionBlocked()) {
      
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      LDAPAuthenticateCommand authenticateCommand =
         new LDAPAuthenticateCommand(configurationData, 
                                     (HuntFailoverMatrix)huntFailoverMatrix.clone(),  
                                     dn, password);

      Boolean authenticated = Boolean.FALSE;

      try {

         // execute() must yield a non-null Boolean here, because the test below unboxes it.
         authenticated = (Boolean)authenticateCommand.execute();
      }
      catch (NoSuchEntryException e) {

         // The mapping is inverted here. A NoSuchEntryException from the command becomes a
         // DataStoreException, while a false result becomes a NoSuchEntryException. Callers
         // therefore see NoSuchEntryException only when the command returns false.
         throw new DataStoreException(e.getMessage());
      }

      if (!authenticated) {

         throw new NoSuchEntryException("User with given password does not exist.");
      }
   }

   /**
    * Add a new <CODE>LDAPEntry</CODE>
    * @param  entry  the <CODE>LDAPEntry</CODE> to add
    * @throws  DataStoreException  if the command fails
    */

   public void add(LDAPEntry entry) throws DataStoreException {

      if (isConnectionBlocked()) {

         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      LDAPAddCommand addCommand = 
         new LDAPAddCommand(configurationData, 
                            (HuntFailoverMatrix)huntFailoverMatrix.clone(),
                            entry);

      // A NoSuchEntryException from the command reaches the caller as a DataStoreException.
      try {

         addCommand.execute();
      } catch (NoSuchEntryException e) {

         throw new DataStoreException(e.getMessage());
      }
   }


   /**
    * Modify an <CODE>LDAPEntry</CODE>
    * @param  dn    the dn of the entry to modify
    * @param  mods  the modifications to apply
    * @throws  DataStoreException  if the command fails
    */

   public void modify(String dn, LDAPModificationSet mods)
         throws DataStoreException {

      // An empty set returns at once, without a command and without the blocked check, so it
      // succeeds even while a search is pending. mods must not be null.
      if(mods.size() > 0) {

         if (isConnectionBlocked()) {

            throw new DataStoreException(CONNECTION_BLOCKED);
         }

         LDAPModifyCommand modifyCommand = 
            new LDAPModifyCommand(configurationData,
                                  (HuntFailoverMatrix)huntFailoverMatrix.clone(),
                                  dn, mods);
         try {

            modifyCommand.execute();
         } catch (NoSuchEntryException e) {

            throw new DataStoreException(e.getMessage());
         }
      }
   }

   /**
    * Test if a store is read-only
    * @return  <CODE>boolean</CODE>
    */
   
   public boolean isReadOnly() throws DataStoreException
   {
      try
      {
         huntFailoverMatrix.resetHunt();
         return huntFailoverMatrix.getLDAPConnectionData().
            isReadOnly();
      }
      catch (NoSuchEntryException e)
      {
         throw new DataStoreException(e.getLocalizedMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }

   /**
    * Delete an LDAPEntry
    * @param  dn  the dn representing the entry to delete
    * @throws DataStoreException  if the command fails
    */

   public void delete(String dn) throws DataStoreException {

      if (isConnectionBlocked()) {
      
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      LDAPDeleteCommand deleteCommand = 
         new LDAPDeleteCommand(configurationData, 
                               (HuntFailoverMatrix)huntFailoverMatrix.clone(), 
                                dn);

      // A NoSuchEntryException from the command is dropped.
      try {

         deleteCommand.execute();
      } catch (NoSuchEntryException e) {}

   }

   /**
    * Read a specific <CODE>LDAPEntry</CODE>
    * @param  dn  the <String> representaion of the entry to return
    * @return the entry read
    * @throws  DataStoreException  if the command fails
    * @throws  NoSuchEntryException  if the entry is not found
    */

   public LDAPEntry read(String dn) 
      throws DataStoreException, NoSuchEntryException {

      return read(dn, null);
   }

   /**
    * Read specific attribute values of <CODE>LDAPEntry</CODE>
    * @param  dn          the dn of the entry to read
    * @param  attributes  the attributes to read
    * @return the entry read
    * @throws  DataStoreException  if the command fails
    * @throws  NoSuchEntryException  if the entry is not found
    */

   public LDAPEntry read(String dn, String[] attributes) 
      throws DataStoreException, NoSuchEntryException {

      // Checked before the blocked flag, so a null dn reports NoSuchEntryException even while a
      // search is pending.
      if (dn == null){

         throw new NoSuchEntryException("The given dn is null.");
      }

      if (isConnectionBlocked()) {
      
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      LDAPReadCommand readCommand = new LDAPReadCommand(configurationData,
                                                        (HuntFailoverMatrix)huntFailoverMatrix.clone(), 
                                                        dn, attributes);
      return (LDAPEntry)readCommand.execute();
   }

   /**
    * Search for a collection of entries
    * @param  filter  the <String> used to match on for the search
    * @param  attrs   attributes of an <LDAPEntry> to return
    * @param  attrsOnly <CODE>boolean</CODE> result only
    * @param  constraints   the <LDAPSearchConstraints> of the search
    * @return <LDAPSearchResults> of the search
    * @throws  zenvatia.da.exception.DataStoreException  if the connection is blocked
    * @throws  zenvatia.da.exception.NoSuchEntryException
    */

   public LDAPSearchResults search(String filter, String[] attrs,
                                   boolean attrsOnly,
                                   LDAPSearchConstraints constraints) 
   throws zenvatia.da.exception.DataStoreException, NoSuchEntryException {

      // block other attempts to use this connection while the search is pending

      if (isConnectionBlocked()) {
      
         throw new zenvatia.da.exception.DataStoreException(CONNECTION_BLOCKED);
      }

      // Set before the results object exists. this is passed below so the results can call
      // unblockSearch(), the only way the flag is cleared.
      blockedBySearch = true;

      return new LDAPSearchResults( (HuntFailoverMatrix)huntFailoverMatrix.clone(), 
                                   this,
                                   filter, attrs, attrsOnly, constraints);
   }

   /**
    * Search for a collection of entries
    * @param  filter  the <String> used to match on for the search
    * @param  attrs   attributes of an <LDAPEntry> to return
    * @param  attrsOnly <CODE>boolean</CODE> result only
    * @return <LDAPSearchResults> of the search
    * @throws  DataStoreException  if the connection is blocked
    * @throws  NoSuchEntryException
    */

   public LDAPSearchResults search(String filter, String[] attrs,
                                   boolean attrsOnly) 
      throws DataStoreException, NoSuchEntryException {

      LDAPSearchConstraints defaultConstraints = new LDAPSearchConstraints();
      // Zero removes the client-side result limit in the Netscape SDK.
      defaultConstraints.setMaxResults(0);

      return search(filter, attrs, attrsOnly, defaultConstraints);
   }

   /**
    * Return a specific entry corresponding to the filter 
    * (exactly one MUST be returned)
    * @param  filter  the <String> used to match on for the search
    * @param  attrs   attributes of an <LDAPEntry> to return
    * @param  attrsOnly <CODE>boolean</CODE> result only
    * @return <LDAPEntry> returned from the query
    * @throws MultipleResultsException  if there is more than one entry
    * @throws NoSuchEntryException  if there is no entry
    */
   
   public LDAPEntry getSingleEntry(String filter, String[] attrs, 
                                   boolean attrsOnly) 
      throws DataStoreException, MultipleResultsException, 
      NoSuchEntryException {

      if (isConnectionBlocked()) {
      
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      // The single-entry command gets the shared matrix, while the results below get a clone.
      LDAPSearchCommand searchCommand = 
         new LDAPSingleEntrySearchCommand(
            huntFailoverMatrix, configurationData, 
            filter, attrs, attrsOnly, new LDAPSearchConstraints());
	      
      // Unlike search(), this does not set the blocked flag. The finally block abandons the
      // results on every path, including the two exceptions thrown inside.
      LDAPSearchResults results = 
         new LDAPSearchResults((HuntFailoverMatrix)huntFailoverMatrix.clone(), 
                               this, searchCommand);

      LDAPEntry entry = null;

      try {

         if (results.hasNext() == false) {

            throw new NoSuchEntryException("The result set does not " +
                                           "contain any entries.");
         }

         entry = results.next();

         // The second entry is read only to put both DNs into the exception message.
         if (results.hasNext()) {
   
            throw new MultipleResultsException(
               "The result set from query [" + filter + "] contains unexpected "
               + "multiple entries:\n" + entry.getDN() +  " and "
               + results.next().getDN());
         }
      }
      finally {

         results.abandon();
      }

      return entry;
   }

   /**
    * Read a specific <LDAPAtribute> and determine if specific value exists
    *
    * @param  dn         the dn of the entry to compare on
    * @param  attribute  the <LDAPAttribute> to compare on
    * @return  <CODE>boolean</CODE>
    * @throws DataStoreException  if the connection is blocked
    */

   public boolean attributeContainsValue(String dn,
                                         LDAPAttribute attribute)
      throws DataStoreException {

      if (isConnectionBlocked()) {
      
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      LDAPCompareCommand compareCommand = 
         new LDAPCompareCommand(configurationData,
                                (HuntFailoverMatrix)huntFailoverMatrix.clone(), 
                                dn, attribute);

      try {

         // The Boolean result is unboxed and must not be null.
         return ((Boolean)compareCommand.execute()).booleanValue();
      }
      catch (NoSuchEntryException nse) {

         // a missing entry or attribute does not contain the value
      }

      return false;
   }

   /**
    * Retrieve the Schema if available
    * @param  ldapSchema the schema object to initalize
    * @throws <code>DataStoreException</code> if the connection is unavailable
    */

   public void fetchSchema(LDAPSchema ldapSchema)
         throws DataStoreException {

      try
      {
         huntFailoverMatrix.resetHunt();
      }
      catch (NoSuchEntryException e)
      {
         throw new DataStoreException(e.getLocalizedMessage());
      }

      // The order is reset, then capability check, then blocked check. A store without schema
      // access throws OperationNotSupportedException before the blocked state is looked at; the
      // other schema methods follow the same order.
      if (!huntFailoverMatrix.getLDAPConnectionData().canViewSchema())
      {
         huntFailoverMatrix.free();
         throw new zenvatia.da.exception.OperationNotSupportedException(
            "The directory store does not support the " +
            "ability to modify the schema.");
      }

      if (isConnectionBlocked()) {
      
         huntFailoverMatrix.free();
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      try
      {
         // Schema calls use the matrix's current connection directly, without a command. Only the
         // error message of the LDAPException is kept, not its result code; getErrorString() keeps
         // both.
         ldapSchema.fetchSchema(huntFailoverMatrix.getLDAPConnection());
      }
      catch (LDAPException e)
      {
         throw new DataStoreException(e.getLDAPErrorMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }

   /**
    * Add a new schema element if available
    * @param  ldapSchemaElement the schema element to add
    * @throws DataStoreException if the connection is unavailable
    */

   public void addSchemaElement(LDAPSchemaElement ldapSchemaElement)
         throws DataStoreException {

      try
      {
         huntFailoverMatrix.resetHunt();
      }
      catch (NoSuchEntryException e)
      {
         throw new DataStoreException(e.getLocalizedMessage());
      }

      if (!huntFailoverMatrix.getLDAPConnectionData().canViewSchema())
      {
         huntFailoverMatrix.free();
         throw new zenvatia.da.exception.OperationNotSupportedException(
            "The directory store does not support the " +
            "ability to modify the schema.");
      }

      if (isConnectionBlocked()) {

         huntFailoverMatrix.free();
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      try
      {
         ldapSchemaElement.add(huntFailoverMatrix.getLDAPConnection());
      }
      catch (LDAPException e)
      {
         throw new DataStoreException(e.getLDAPErrorMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }

   /**
    * Modify a schema element if available
    * @param  currentSchemaElement the schema element to replace
    * @param  newSchemaElement the new schema element
    * @throws DataStoreException if the connection is unavailable
    */

   public void modifySchemaElement(LDAPSchemaElement currentSchemaElement,
                                   LDAPSchemaElement newSchemaElement)
         throws DataStoreException {

      try
      {
         huntFailoverMatrix.resetHunt();
      }
      catch (NoSuchEntryException e)
      {
         throw new DataStoreException(e.getLocalizedMessage());
      }

      if (!huntFailoverMatrix.getLDAPConnectionData().canViewSchema())
      {
         huntFailoverMatrix.free();
         throw new zenvatia.da.exception.OperationNotSupportedException(
            "The directory store does not support the " +
            "ability to modify the schema.");
      }

      if (isConnectionBlocked()) {

         huntFailoverMatrix.free();
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      try
      {
         currentSchemaElement.modify(
            huntFailoverMatrix.getLDAPConnection(),
            newSchemaElement);
      }
      catch (LDAPException e)
      {
         throw new DataStoreException(e.getLDAPErrorMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }

   /**
    * Remove a schema element if available
    * @param  ldapSchemaElement the schema element to remove
    * @throws DataStoreException if the connection is unavailable
    */

   public void removeSchemaElement(LDAPSchemaElement ldapSchemaElement)
      throws DataStoreException {

      try
      {
         huntFailoverMatrix.resetHunt();
      }
      catch (NoSuchEntryException e)
      {
         throw new DataStoreException(e.getLocalizedMessage());
      }

      if (!huntFailoverMatrix.getLDAPConnectionData().canViewSchema())
      {
         huntFailoverMatrix.free();
         throw new zenvatia.da.exception.OperationNotSupportedException(
            "The directory store does not support the " +
            "ability to modify the schema.");
      }

      if (isConnectionBlocked()) {

         huntFailoverMatrix.free();
         throw new DataStoreException(CONNECTION_BLOCKED);
      }

      try
      {
         ldapSchemaElement.remove(
            huntFailoverMatrix.getLDAPConnection());
      }
      catch (LDAPException e)
      {
         throw new DataStoreException(e.getLDAPErrorMessage());
      }
      finally
      {
         huntFailoverMatrix.free();
      }
   }


   // ----------------------------------------------------------------------
   //                      Auxiliary methods 
   //

   /**
    * This method is for a search command to let this connection
    * know when it had compleated
    */

   void unblockSearch() {

      // Package-private, so only classes in zenvatia.da.ldap.util can clear the blocked flag.
      blockedBySearch = false;
   }


   // ----------------------------------------------------------------------
   //                  Error messaging
   //                     

   public static String getErrorString(LDAPException e) {

      // Gives the message followed by the code text in brackets: a message "m" with code text "c"
      // yields "m [c]".
      StringBuffer buffer = new StringBuffer();

      buffer.append(e.getLDAPErrorMessage());
      buffer.append(" [");
      buffer.append(e.errorCodeToString());
      buffer.append("]");

      return buffer.toString();
   }

}
