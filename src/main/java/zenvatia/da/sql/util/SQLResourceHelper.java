/*
 * Reads and writes the rows behind applications, application functions, application URLs, web
 * servers and owned URLs over a JDBC connection that the caller passes in. Lookups by unique key
 * build a WHERE clause through SQLFilterHelper, run it with SQLHelper and turn the first row into
 * an SQLEntry through SQLResultSetConvertor. Listings build a SELECT with a filter and sort clause
 * and pass it to the inherited executeSearch. Creates and updates bind an SQLEntry's attributes
 * into prepared statements inside a transaction that is committed on success and rolled back if
 * anything fails after it starts. Applications, functions and application URLs also get a
 * RESOURCES row carrying their type code, which getResource and getParentApplication read to pick
 * a table. Caught SQLExceptions are handed to SQLExceptionHelper and then rethrown as
 * DataStoreException.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.search.ApplicationSearch;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.admin.search.WebServerSearch;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.ConcurrentModificationException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;
import zenvatia.util.debug.Debug;

/**
 * Package-private helper that owns one sequence, filter and exception helper per instance. The
 * data methods take the Connection as an argument and store it nowhere. The helpers, however, hold
 * whatever connection data was last passed to setConnectionData.
 */
class SQLResourceHelper extends SQLObjectHelper
{
  // truth values written to the PUBLIC_STATE and
  // ALLOW_BEFORE_DENY columns
  static short DAL_TRUE = 1;
  static short DAL_FALSE = 0;
  
  
  /**
   * Built once in the constructor and never replaced. setConnectionData only pushes new connection
   * data into the three helpers, so they must exist before it is first called.
   */
  private  SQLSequenceHelper        m_oSequenceHelper      = null;
  private  SQLFilterHelper          m_oFilterHelper        = null;
  private  SQLExceptionHelper       m_oExceptionHelper     = null;
	
	
	/**
	 * Each helper is created with the connection data and is then given it again through
	 * setConnectionData. The three assignments must come first, because setConnectionData
	 * dereferences all three helpers and would throw NullPointerException on a null field. Within
	 * this class, the ClientUser is used only here, by the filter helper.
	 */
	SQLResourceHelper(ClientUser poClientUser, SQLConnectionData poConnectionData)
	{
    m_oSequenceHelper = new SQLSequenceHelper(poConnectionData);
    m_oFilterHelper = new SQLFilterHelper(poClientUser, poConnectionData);
    m_oExceptionHelper = new SQLExceptionHelper(poConnectionData);
    this.setConnectionData(poConnectionData);
	}
	
	
	/**
	 * passes the connection data on to the helper objects
	 */
	void setConnectionData(SQLConnectionData poConnectionData)
	{
		// Nothing is stored on this class itself; the connection data lives only inside the three
		// helpers.
		m_oSequenceHelper.setConnectionData(poConnectionData);
		m_oFilterHelper.setConnectionData(poConnectionData);
		m_oExceptionHelper.setConnectionData(poConnectionData);
	}
	
	
  /**
   * Returns the APP row that matches the unique key values in pmapUniqueKey, converted with code
   * APPLICATION. The filter text from createUniqueKeyFilter is appended after WHERE as it is
   * returned. getResource calls this method with the key map it was given.
   */
  SQLEntry getApplication(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    String        sFilter     = null;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;
    StringBuffer  sql         = null;
    boolean       bInException = false;
    
    try {
      // we have APP, ADMIN_GROUP, RESOURCES.
      // choose from APP...but, what about the admin group?
      
      // create the filter to use with the key values
      sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.APPLICATION, pmapUniqueKey, null);
      
      // create the SQL string and then execute it
      sql = new StringBuffer(255);
      // The nine columns, in this order, are what makeSQLEntry reads for code APPLICATION.
      // getApplicationForURL, getParentApplication and the private getApplications select the same
      // list, so a column change has to be made in all four places.
      sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,VERSION_NUM,CREATION_DATE,ALLOW_BEFORE_DENY,")
         .append("PUBLIC_STATE,PARENT_APP_ID ")
         .append("FROM APP WHERE ")
         .append(sFilter);
  
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getApplication:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      // The cursor starts before the first row, so next() returning false means the filter matched
      // nothing. When several rows match, only the first is read.
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such application defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.APPLICATION, null);  
      return oReturn;
    }
    catch (SQLException e) {
      // Records that an SQLException is being handled, so a failure while closing in finally is
      // not reported on top of it. A NoSuchEntryException thrown above is not an SQLException, so
      // this flag stays false in that case.
      bInException = true;
      // Only errors that the exception helper classes as fatal go to handleFatalSQLException. Once
      // that call returns, the SQLException is rethrown as a DataStoreException that carries the
      // helper's message.
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getApplication");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      // The result set is closed before its statement. A close failure is passed to
      // handleUnknownSQLException only when the try block did not already fail with an
      // SQLException, so the first error is the one the caller sees.
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getApplication");          
      }
    }      
  }


  
  /**
   * this is a specialized query which pulls the parent application for the specified url
   */
  SQLEntry getApplicationForURL(Connection poConnection, SQLUniqueIdentifier poUrlUID)
    throws NoSuchEntryException, DataStoreException
  {
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;    
    StringBuffer  sql         = null;
    boolean       bInException = false;
    
    try {
      // build the query
      sql = new StringBuffer(255);
      // Finds the APP row whose ID is the APP_ID of the WEB_APP_URL row with the URL's sequence
      // number. For example, seqNum 42 ends the query with WHERE WEB_APP_URL.ID = 42). Only the
      // sequence number of poUrlUID is used; its object class is not checked.
      sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,VERSION_NUM,CREATION_DATE,ALLOW_BEFORE_DENY,")
         .append("PUBLIC_STATE,PARENT_APP_ID ")
         .append("FROM APP ")
         .append("WHERE APP.ID IN (SELECT APP_ID FROM WEB_APP_URL ")
         .append("WHERE WEB_APP_URL.ID = ")
         .append(poUrlUID.getSeqNum())
         .append(") ");
         
      // create the statement and execute it
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getApplicationForURL:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      // Two cases both end here with NoSuchEntryException: an unknown URL ID, and a URL whose
      // APP_ID matches no APP row.
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such application defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.APPLICATION, null);
      return oReturn;
    }
    catch (SQLException e) {
      // Same handling as the other readers: only a fatal error gets the extra handler call, and
      // every caught SQLException leaves as a DataStoreException.
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getApplicationForURL");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getApplicationForURL");          
      }
    }      
  }

  
  
  
  /**
   * Finds the application that contains a resource. An identifier of class RESOURCE is resolved to
   * its stored type through RESOURCES; any other class is used as the type directly. Type
   * APPLICATION gives an application's parent, APPLICATION_FUNCTION the owner of a function and
   * APPLICATION_URL the owner of a URL; any other type throws DataStoreException. An application
   * whose PARENT_APP_ID matches no APP row gives NoSuchEntryException.
   */
  SQLEntry getParentApplication(Connection poConnection, SQLUniqueIdentifier poResourceUID)
    throws NoSuchEntryException, DataStoreException
  {
    // Filled either from RESOURCES or from the identifier's own class. It is then used only to
    // choose the query in the switch below.
    int           resourceType = -1;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;    
    StringBuffer  sql         = null;
    boolean       bInException = false;
    
    try {
      // find the resource type, determine the query, execute it and return the results
      // (a generic resource, whose type is looked up in RESOURCES)
      if (UniqueIdentifier.RESOURCE == poResourceUID.getObjectClassIdentifier())
      {
        // build the query
        sql = new StringBuffer(255);
        sql.append("SELECT RESOURCE_TYPE FROM RESOURCES WHERE ID = ")
           .append(poResourceUID.getSeqNum());
           
        if (Debug.isActive())
          Debug.println("getParentApplication:SQL <"+sql.toString()+">");
        // execute the query
        statement = poConnection.createStatement();
        // The statement created just above stays open and is reused for the parent query further
        // down. Only this branch creates it, which is why the later createStatement is guarded by
        // a null check.
        rs = SQLHelper.executeQuery(statement, sql);
        
        // get the resource type
        
        if (rs.next() == false)
        {
          // Closed and set to null before the throw, so finally does not close it a second time;
          // the statement is still closed there.
          rs.close();
          rs = null;
          throw new NoSuchEntryException("No such resource defined.");
        }

        // Column 1 is RESOURCE_TYPE, the code written by createApplication,
        // createApplicationFunction and createApplicationURL.
        resourceType = rs.getInt(1);        
          
        // now close the result set
        rs.close();
        // The same statement runs the parent query next. Closing this result set first keeps only
        // one open per statement, and setting it to null stops finally from closing it twice.
        rs = null;
      }
      else
      {
        // An identifier of any other class is taken to name its own type. For example, an
        // APPLICATION_FUNCTION identifier with sequence number 12 goes straight to the function
        // case and queries ID 12.
        resourceType = poResourceUID.getObjectClassIdentifier();
      }
      
      switch (resourceType)
      {
        case UniqueIdentifier.APPLICATION:
          // build the query
          sql = new StringBuffer(255);
          
          // Self-join of APP: APP_CHILD is the application named by the identifier, and APP is the
          // row that its PARENT_APP_ID points at. A child with ID 7 and PARENT_APP_ID 3 returns
          // APP row 3. A child whose PARENT_APP_ID is NULL joins nothing.
          sql.append("SELECT APP.ID,APP.ADMIN_GROUP_ID,APP.NAME,APP.DESCRIPTION,APP.VERSION_NUM,APP.CREATION_DATE,")
             .append("APP.ALLOW_BEFORE_DENY,APP.PUBLIC_STATE,APP.PARENT_APP_ID FROM APP , APP APP_CHILD ")
             .append("WHERE APP.ID = APP_CHILD.PARENT_APP_ID AND APP_CHILD.ID = ")
             .append(poResourceUID.getSeqNum());
          break;

        case UniqueIdentifier.APPLICATION_FUNCTION:
          // build the query
          sql = new StringBuffer(255);
          // Joins through APP_FUNCTION.APP_ID, so the result is the application that owns the
          // function with this ID.
          sql.append("SELECT APP.ID,APP.ADMIN_GROUP_ID,APP.NAME,APP.DESCRIPTION,APP.VERSION_NUM,APP.CREATION_DATE,")
             .append("APP.ALLOW_BEFORE_DENY,APP.PUBLIC_STATE,APP.PARENT_APP_ID FROM APP, APP_FUNCTION ")
             .append("WHERE APP.ID = APP_FUNCTION.APP_ID AND APP_FUNCTION.ID = ")
             .append(poResourceUID.getSeqNum());
          break;
        
        case UniqueIdentifier.APPLICATION_URL:
          // build the query
          sql = new StringBuffer(255);
          // Joins through WEB_APP_URL.APP_ID. This gives the same row as getApplicationForURL, but
          // the query uses an explicit join and table-prefixed columns.
          sql.append("SELECT APP.ID,APP.ADMIN_GROUP_ID,APP.NAME,APP.DESCRIPTION,APP.VERSION_NUM,APP.CREATION_DATE,")
             .append("APP.ALLOW_BEFORE_DENY,APP.PUBLIC_STATE,APP.PARENT_APP_ID FROM APP, WEB_APP_URL ")
             .append("WHERE APP.ID = WEB_APP_URL.APP_ID AND WEB_APP_URL.ID = ")
             .append(poResourceUID.getSeqNum());
          break;

        // Reached for classes such as OWNED_URL and WEBSERVER, and for a RESOURCE_TYPE that is
        // still RESOURCE after the lookup.
        default:
          String msg = "SQLConnectionImpl : Can't dispatch.  Unknown ObjectClassIdentifier " +
              String.valueOf(resourceType);
          // DataStoreException is not an SQLException, so it skips the catch below. finally still
          // closes the statement if the RESOURCE branch created one.
          throw new DataStoreException(msg);
      }
      
      // if we got here, then we should have a valid sql query
      if (null == statement)
        statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getParentApplication:SQL <"+sql.toString()+">");
      // Execution reaches this point only after one of the three cases has built sql, because the
      // default case throws. Each case selects the same nine APP columns in the same order, so the
      // row converts with code APPLICATION whichever case ran.
      rs = SQLHelper.executeQuery(statement, sql);
          
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No parent application defined.");
      }
      
      // convert the results
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.APPLICATION, null);      
      return oReturn;
    }
    catch (SQLException e) {
      // Errors from either query, the RESOURCES lookup or the parent query, are handled here in
      // the same way.
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getParentApplication");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "getParentApplication");          
      }
    }      
  }

  
  
  /**
   * Lists applications for one admin group. The four-argument createVisibilityFilter receives the
   * group's identifier, null and the ADMIN_GROUP_ID column, and no caller filter is joined in.
   * Sorting is done in the private getApplications.
   */
  SQLSearchResults getApplicationsForAdminGroup(Connection poConnection,
                                                SQLUniqueIdentifier poAdminGroupUID,
                                                SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter             = null;

    sFilter = m_oFilterHelper.createVisibilityFilter(poAdminGroupUID, null, "ADMIN_GROUP_ID", true);
    return getApplications(poConnection, sFilter, sortControl);
  }
  

  /**
   * Combines two filters: the visibility filter on ADMIN_GROUP_ID from the three-argument
   * createVisibilityFilter, and the non-key filter built from pmapFilter. joinFilters merges them,
   * and a null result makes the private overload leave out WHERE.
   */
  SQLSearchResults getApplications(Connection poConnection, 
                                   Map pmapFilter,
                                   SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;
        
    sFilter1 = m_oFilterHelper.createVisibilityFilter(null, "ADMIN_GROUP_ID", true);
    sFilter2 = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);
    sFilter = m_oFilterHelper.joinFilters(sFilter1, sFilter2);
    
    return getApplications(poConnection, sFilter, sortControl);
  }
  

  /**
   * Works like the map form, but the second filter comes from the ApplicationSearch criteria and
   * the sort order from the search object itself. poAppSearch therefore must not be null, or
   * getSortControl throws NullPointerException.
   */
  SQLSearchResults getApplications(Connection poConnection,
                                   ApplicationSearch poAppSearch)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;
        
    sFilter1 = m_oFilterHelper.createVisibilityFilter(null, "ADMIN_GROUP_ID", true);
    sFilter2 = m_oFilterHelper.createAdvancedSearchFilter(poAppSearch, null);
    sFilter = m_oFilterHelper.joinFilters(sFilter1, sFilter2);
    
    return getApplications(poConnection, sFilter, poAppSearch.getSortControl());
  }
  

  /**
   * Shared SELECT for every application listing. When psFilter is not null it follows WHERE
   * verbatim; a null filter lists every APP row. Without a SortControl the rows are ordered by
   * NAME; otherwise SQLHelper.makeSortClause supplies the ORDER BY text.
   */
  private SQLSearchResults getApplications(Connection poConnection, 
                                           String psFilter,
                                           SortControl sortControl)
    throws DataStoreException
  {
               
    StringBuffer  sql                 = null;
    
    try {
      // create the SQL string and then execute it
      sql = new StringBuffer(512);
      sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,VERSION_NUM,CREATION_DATE,ALLOW_BEFORE_DENY,")
         .append("PUBLIC_STATE,PARENT_APP_ID ")
         .append("FROM APP ");
      if (null != psFilter)
        sql.append("WHERE ").append(psFilter);
        
      String sortClause = (sortControl == null ? "ORDER BY NAME" : SQLHelper.makeSortClause(sortControl));               
      sql.append(sortClause);
      
      if (Debug.isActive())
        Debug.println("getApplications:SQL <"+sql.toString()+">");
  
      // APPLICATION is the same application code used for the key filter, makeSQLEntry and
      // RESOURCE_TYPE.
      return executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.APPLICATION);
    }
    catch (SQLException e) {
      // This method opens no statement or result set of its own, so there is no finally block
      // here.
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getEntity");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
  }
  



  /**
   * Updates the RESOURCE_PROPERTY rows of one resource by set difference. Pairs found only in
   * origList are deleted, pairs found only in replaceList are inserted, and shared pairs are left
   * alone. For example, orig {A,B} and replace {B,C} delete A and insert C. Matching depends on
   * PropertyDefinition equals and hashCode. The method runs inside the caller's transaction and
   * neither commits nor rolls back.
   */
  private void updateResourceProperty(Connection connection, long appUID, List replaceList, List origList)
    throws SQLException, DataStoreException
  {
    String        		insSql = "INSERT INTO RESOURCE_PROPERTY (RESOURCE_ID, PROPERTY_DEF_ID) VALUES (?, ?)";
    String        		delSql = "DELETE FROM RESOURCE_PROPERTY WHERE RESOURCE_ID = ? and PROPERTY_DEF_ID = ?";
    PreparedStatement stmt = null;
    Iterator          itr = null;
    
    // A null replaceList means no change was requested, and origList is then never read. When
    // replaceList is set, origList must not be null, because new HashSet(null) throws
    // NullPointerException.
    if (replaceList == null)
      return;
      
    try
    {
    	HashSet	set = new HashSet(origList);
    	
    	// With an empty replaceList the removeAll is skipped, so every original property is
    	// deleted and nothing is inserted.
    	if(!replaceList.isEmpty())
    		set.removeAll(replaceList);
    		
    	if(!set.isEmpty())
    	{
    		// delete removed properties
	    	itr = set.iterator();	
	    	stmt = connection.prepareStatement(delSql);
	   
	    	// Parameter 1 stays bound across executions of the prepared statement, so the loop
	    	// rebinds only the property ID.
	    	stmt.setLong(1, appUID);
	    	while(itr.hasNext())
	    	{
	    		PropertyDefinition	prop = (PropertyDefinition) itr.next();
	    		// Each list entry must be a PropertyDefinition whose identifier is an
	    		// SQLUniqueIdentifier; otherwise the casts throw ClassCastException.
	    		long propUID = ((SQLUniqueIdentifier) prop.getUniqueIdentifier()).getSeqNum();
	    		
	    		stmt.setLong(2, propUID);
	    		if(Debug.isActive())
	    			Debug.println(delSql + " rsrc_id=" + appUID + "  prop_id=" + propUID);
	    		SQLHelper.executeUpdate(stmt,delSql);
	    	}
	    	
	    	// Closed and set to null so the insert phase can reuse the variable and finally does
	    	// not close it again.
	    	stmt.close();
	    	stmt = null;
    	}
    	
    	// The same set is reused: it is cleared and refilled with replaceList minus origList,
    	// which are the properties to add.
    	set.clear();
    	set.addAll(replaceList);
    	set.removeAll(origList);
    	if(!set.isEmpty())
    	{
    	  	// add new properties
	    	itr = set.iterator();	
	    	stmt = connection.prepareStatement(insSql);
	    
	    	stmt.setLong(1, appUID);
	    	while(itr.hasNext())
	    	{
	    		PropertyDefinition	prop = (PropertyDefinition) itr.next();
	    		long propUID = ((SQLUniqueIdentifier) prop.getUniqueIdentifier()).getSeqNum();
	    		
	    		stmt.setLong(2, propUID);
	    		if(Debug.isActive())
	    			Debug.println(insSql + " rsrc_id=" + appUID + " prop_id=" + propUID);
	    		SQLHelper.executeUpdate(stmt,insSql);
	    	}
	    	stmt.close();
	    	stmt = null;
    	}
    }
    finally
    {
    	// Close errors are ignored here. SQLExceptions from the deletes or inserts propagate to
    	// the calling method, whose catch and finally handle the rollback.
    	try
    	{
	      if (null != stmt)
    	  	stmt.close();
	    }
    	catch (SQLException e)
    	{
	    }
    }
  }
  
  
  /**
   * Replaces all RESOURCE_PROPERTY rows of one resource: it deletes every existing pair, then
   * inserts one row per entry of propDefs. A null propDefs leaves the resource with no properties.
   * Like the four-argument form, it works inside the caller's transaction.
   */
  private void updateResourceProperty(Connection connection, long appUID, List propDefs)
    throws SQLException, DataStoreException
  {
    PreparedStatement stmt = null;
    Iterator          itty = null;
    
    try
    { 
      // delete all the old ones
      String sql = "DELETE FROM RESOURCE_PROPERTY WHERE RESOURCE_ID = ?";
      
      stmt = connection.prepareStatement(sql.toString());
      stmt.setLong(1, appUID);
      if(Debug.isActive())
      	Debug.println(sql + " rsrc_id=" + appUID);
      SQLHelper.executeUpdate(stmt,sql);

      // Closed and set to null before the insert statement is prepared into the same variable, so
      // finally never closes the delete statement twice.
      stmt.close();
      stmt = null;
      
      if(propDefs != null)
      {
	      // add the ones they gave you
	      sql = "INSERT INTO RESOURCE_PROPERTY (RESOURCE_ID, PROPERTY_DEF_ID) VALUES (?, ?)";
	      
	      stmt = connection.prepareStatement(sql.toString());
	      
	      itty = propDefs.iterator();
	      
	      // RESOURCE_ID is bound once, and each pass of the loop rebinds only PROPERTY_DEF_ID. An
	      // empty list inserts nothing after the delete.
	      stmt.setLong(1, appUID);
	      while(itty.hasNext())
	      {
	        PropertyDefinition	prop = (PropertyDefinition) itty.next();
	        long propUID = ((SQLUniqueIdentifier) prop.getUniqueIdentifier()).getSeqNum();
	        
	        stmt.setLong(2, propUID);
	        if(Debug.isActive())
	        	Debug.println(sql + " rsrc_id=" + appUID + " prop_id=" + propUID);
	        SQLHelper.executeUpdate(stmt,sql);
	      }
      }
    }
    finally {
      try {
        if (null != stmt)
          stmt.close();
      }
      catch (SQLException e) {}      
    }
  }
  
  
  
  /**
   * Inserts the RESOURCES row, the APP row with the same ID and any PROPERTY_DEF rows in one
   * transaction. RESOURCE_TYPE is written as APPLICATION, the code getResource and
   * getParentApplication use to find the APP table. ADMIN_GROUP_ID must be set: a null there throws
   * NullPointerException before any SQL runs, and that exception is not wrapped in
   * DataStoreException. Each attribute value must have the type it is cast to.
   */
  void createApplication(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                   = null;
    long                resourceID            = 0;
    String              appName               = null;
    String              appDescription        = null;
    String              appVersion            = null;
    Date                appCreationDate       = null;
    Boolean             allowBeforeDenyFlag   = null;
    Boolean             publicStateFlag       = null;
    SQLUniqueIdentifier parentResourceUID     = null;
    SQLUniqueIdentifier adminGroupUID         = null;
    List								propDefList						= null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
        
    PreparedStatement prepStatement1  = null;
    PreparedStatement prepStatement2  = null;    
    StringBuffer  sql1                = null;
    StringBuffer  sql2                = null;
    boolean       bInException        = false;
  
    try {
      uid                             = poEntry.getUniqueIdentifier();
      resourceID                      = uid.getSeqNum();
      appName                         = (String)poEntry.getAttributeValue("NAME");
      appDescription                  = (String)poEntry.getAttributeValue("DESCRIPTION");
      appVersion                      = (String)poEntry.getAttributeValue("VERSION_NUM");      
      appCreationDate                 = (Date)poEntry.getAttributeValue("CREATION_DATE");
      allowBeforeDenyFlag             = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");
      publicStateFlag                 = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");
      parentResourceUID               = (SQLUniqueIdentifier)poEntry.getAttributeValue("PARENT_APP_ID");
      adminGroupUID                   = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");     
      // PROPERTY_DEF is optional. When present, it is a List of PropertyDefinition objects that
      // becomes RESOURCE_PROPERTY rows.
      propDefList										= (List)poEntry.getAttributeValue("PROPERTY_DEF");

      // first, add a row to the resources table
      sql1 = new StringBuffer(255);
      sql1.append("INSERT INTO RESOURCES (ID,RESOURCE_TYPE) ");
      sql1.append("VALUES (?,?) ");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());  
      
      // The RESOURCES row shares its ID with the APP row. That shared ID is what lets getResource
      // go from an ID to the APP table.
      prepStatement1.setLong(1, resourceID);
      prepStatement1.setInt(2, UniqueIdentifier.APPLICATION); 
  
      sql2 = new StringBuffer(255);
      sql2.append("INSERT INTO APP (ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,VERSION_NUM,CREATION_DATE,")
          .append("ALLOW_BEFORE_DENY,PUBLIC_STATE,PARENT_APP_ID) ");
      sql2.append("VALUES (?,?,?,?,?,?,?,?,?) ");
      prepStatement2 = poConnection.prepareStatement(sql2.toString());
             
      prepStatement2.setLong(1, resourceID);
      prepStatement2.setLong(2, adminGroupUID.getSeqNum());
      prepStatement2.setString(3, appName);
        
      // Optional text columns are bound as a VARCHAR NULL when the attribute is absent. NAME is
      // bound as given, with no null branch.
      if (null == appDescription)
        prepStatement2.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement2.setString(4, appDescription);
      }
        
      if (null == appVersion)
        prepStatement2.setNull(5, java.sql.Types.VARCHAR);
      else {
        prepStatement2.setString(5, appVersion);
      } 
        
      // The filter helper converts the Date into the java.sql.Timestamp bound to CREATION_DATE.
      prepStatement2.setTimestamp(6, m_oFilterHelper.convertToSQLTimestamp(appCreationDate));
  
      // Tri-state flag: TRUE writes DAL_TRUE (1), FALSE writes DAL_FALSE (0), and a missing value
      // writes a NULL typed DECIMAL. So ALLOW_BEFORE_DENY set to false is stored as 0.
      if (null != allowBeforeDenyFlag)
        prepStatement2.setShort(7, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement2.setNull(7, java.sql.Types.DECIMAL);  
        
      if (null != publicStateFlag)
        prepStatement2.setShort(8, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement2.setNull(8, java.sql.Types.DECIMAL);  
  
      // A top-level application has no parent and stores NULL here. getParentApplication then
      // finds nothing for it.
      if (null != parentResourceUID)
        prepStatement2.setLong(9, parentResourceUID.getSeqNum());
      else
        prepStatement2.setNull(9, java.sql.Types.DECIMAL);  
      
      
      // Both statements are prepared and bound before the transaction starts, so a failure while
      // binding leaves nothing to roll back. bInTransaction is set right after autocommit is
      // turned off, so finally rolls back if anything below throws.
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
    
      if (Debug.isActive())
        Debug.println("createApplication:SQL <"+sql1.toString()+">");
      // The RESOURCES row is inserted before the APP row. Both rows, plus any property rows,
      // become visible together at the commit.
      SQLHelper.executeUpdate(prepStatement1, sql1);
            
      if (Debug.isActive())
        Debug.println("createApplication:SQL <"+sql2.toString()+">");
      SQLHelper.executeUpdate(prepStatement2, sql2);

			if(propDefList != null)
				updateResourceProperty(poConnection, resourceID, propDefList);
					
      // Clearing the flag right after the commit keeps finally from rolling back work that has
      // already been committed.
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      // Unlike the readers, the writers pass every SQLException to handleSQLException, not only
      // fatal ones, and then rethrow it as DataStoreException.
      m_oExceptionHelper.handleSQLException(e, "createApplication");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        // Runs for any exception raised after autocommit was turned off, including runtime
        // exceptions, not only a caught SQLException.
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement1)
          prepStatement1.close();

        if (null != prepStatement2)
          prepStatement2.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "createApplication");
      }
    }
  }

  
  /**
   * Overwrites all eight data columns of the APP row whose ID is the entry's sequence number. When
   * PROPERTY_DEF_CHANGED is TRUE it also applies the property difference, all in one transaction.
   * Optional attributes missing from the entry are written as NULL rather than keeping their
   * stored values. ADMIN_GROUP_ID must be set. The RESOURCES row is left as it is.
   */
  void updateApplication(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                   = null;
    long                resourceID            = 0;
    String              appName               = null;
    String              appDescription        = null;
    String              appVersion          = null;
    Date                appCreationDate       = null;
    Boolean             allowBeforeDenyFlag   = null;
    Boolean             publicStateFlag       = null;
    SQLUniqueIdentifier parentResourceUID     = null;
    SQLUniqueIdentifier adminGroupUID         = null;
    List								propDefList					= null;
    List								propDefListOrig					  = null;
    Boolean							propDefListChanged				= null;
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement1  = null;
    StringBuffer  sql1                = null;

    // return value holder.
    int           count               = 0;
    
    boolean       bInException        = false;
  
    try {
      uid                             = poEntry.getUniqueIdentifier();
      resourceID                = uid.getSeqNum();
      appName                 = (String)poEntry.getAttributeValue("NAME");
      appDescription              = (String)poEntry.getAttributeValue("DESCRIPTION");
      appVersion                = (String)poEntry.getAttributeValue("VERSION_NUM");      
      appCreationDate               = (Date)poEntry.getAttributeValue("CREATION_DATE");
      allowBeforeDenyFlag             = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");
      publicStateFlag                 = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");
      parentResourceUID           = (SQLUniqueIdentifier)poEntry.getAttributeValue("PARENT_APP_ID");
      adminGroupUID               = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");      
      propDefList						= (List)poEntry.getAttributeValue("PROPERTY_DEF");
      // PROPERTY_DEF_ORIG is the list the property difference starts from. It must be present when
      // the changed flag is TRUE and PROPERTY_DEF is not null.
      propDefListOrig							= (List)poEntry.getAttributeValue("PROPERTY_DEF_ORIG");
      propDefListChanged					= (Boolean)poEntry.getAttributeValue("PROPERTY_DEF_CHANGED");     

      sql1 = new StringBuffer(255);
      sql1.append("UPDATE APP SET ADMIN_GROUP_ID = ?,NAME = ?,DESCRIPTION = ?,")
          .append("VERSION_NUM = ?,CREATION_DATE = ?,ALLOW_BEFORE_DENY = ?,")
          .append("PUBLIC_STATE = ?,PARENT_APP_ID = ? WHERE ID = ?");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());
        
      prepStatement1.setLong(1, adminGroupUID.getSeqNum());
      prepStatement1.setString(2, appName);
        
      if (null == appDescription)
        prepStatement1.setNull(3, java.sql.Types.VARCHAR);
      else {
        prepStatement1.setString(3, appDescription);
      }
        
      if (null == appVersion)
        prepStatement1.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement1.setString(4, appVersion);
      }
        
      prepStatement1.setTimestamp(5, m_oFilterHelper.convertToSQLTimestamp(appCreationDate));
  
      if (null != allowBeforeDenyFlag)
        prepStatement1.setShort(6, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement1.setNull(6, java.sql.Types.DECIMAL);  
        
      if (null != publicStateFlag)
        prepStatement1.setShort(7, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement1.setNull(7, java.sql.Types.DECIMAL);  
        
      if (null != parentResourceUID)
        prepStatement1.setLong(8, parentResourceUID.getSeqNum());
      else
        prepStatement1.setNull(8, java.sql.Types.DECIMAL);
  
    
      // Parameter 9 is the WHERE key; the eight parameters before it follow the order of the SET
      // list.
      prepStatement1.setLong(9, resourceID);
        
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("updateApplication:SQL <"+sql1.toString()+">");
      count = SQLHelper.executeUpdate(prepStatement1, sql1);
      
      // An update count of 0 means no APP row has this ID. bInException is set before the throw,
      // so a rollback or close failure in finally is not reported over it. bInTransaction is still
      // true, so finally rolls back.
      if (count == 0)
      {
        bInException = true;
        throw new NoSuchEntryException("Application could not be updated because it does not exist.");
      }
      
      // the resource properties are the property definitions
      // attached to the resource; update them only if the
      // list has changed.
      if(propDefListChanged != null && propDefListChanged.booleanValue())
      	updateResourceProperty(poConnection, resourceID, propDefList, propDefListOrig);
    
      // One commit covers both the APP update and any property changes. If updateResourceProperty
      // throws, finally rolls back the APP update as well.
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      // A failure in either the APP update or the property statements arrives here as one
      // SQLException.
      m_oExceptionHelper.handleSQLException(e, "updateApplication");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
      	if (bInTransaction)
      	{
          poConnection.rollback();
          bInTransaction = false;
      	}
        
        if (null != prepStatement1)
          prepStatement1.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "updateApplication");
      }
    }    
  }



  /**
   * Fetches one APP_FUNCTION row by its unique key values, using code
   * APPLICATION_FUNCTION. If several rows match, only the first is used.
   */
  SQLEntry getApplicationFunction(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    String        sFilter     = null;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;
    StringBuffer  sql         = null;
    boolean       bInException = false;
    
    try {
      // create the filter to use with the key values
      sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.APPLICATION_FUNCTION, pmapUniqueKey, null);
      
      // create the SQL string and then execute it
      sql = new StringBuffer(255);
      // Five columns, in the order makeSQLEntry expects for APPLICATION_FUNCTION. The private
      // getApplicationFunctions selects the same list with the AF prefix.
      sql.append("SELECT ID,APP_ID,NAME,DESCRIPTION,ALLOW_BEFORE_DENY ")
         .append("FROM APP_FUNCTION WHERE ")
         .append(sFilter);
  
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getApplicationFunction:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such application function defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.APPLICATION_FUNCTION, null);  
      return oReturn;
    }
    catch (SQLException e) {
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getApplicationFunction");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getApplicationFunction");          
      }
    }      
  }



  /**
   * Function listings apply only the non-key filter built from pmapFilter against alias AF. No
   * visibility filter is added here, unlike the application, web server and URL listings.
   */
  SQLSearchResults getApplicationFunctions(Connection poConnection, 
                                           Map pmapFilter,
                                           SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter             = null;
            
    sFilter = m_oFilterHelper.createNonKeyFilter(pmapFilter, "AF");
    
    return getApplicationFunctions(poConnection, sFilter, sortControl);
  }
  

  /**
   * Joins APP_FUNCTION to APP, so a function whose APP_ID matches no APP row is left out. Only the
   * sort key SORT_BY_NAME goes through makeSortClause, on AF.NAME. A null SortControl or any other
   * key orders by APP_ID and then NAME, so the functions of app 3 come before those of app 5.
   */
  private SQLSearchResults getApplicationFunctions(Connection poConnection, 
                                           String psFilter,
                                           SortControl sortControl)
    throws DataStoreException
  {
               
    StringBuffer  sql                 = null;
    
    try {
      // create the SQL string and then execute it
      sql = new StringBuffer(512);
      sql.append("SELECT AF.ID,AF.APP_ID,AF.NAME,AF.DESCRIPTION,AF.ALLOW_BEFORE_DENY ")
         .append("FROM APP_FUNCTION AF , APP ")
         .append("WHERE AF.APP_ID = APP.ID ");
      // The caller's filter is joined with AND because WHERE already holds the join condition.
      if (null != psFilter)
        sql.append(" AND ").append(psFilter);

			// equals is called on getSortKey(), so a non-null SortControl must carry a non-null
			// key.
			if (sortControl != null && sortControl.getSortKey().equals("SORT_BY_NAME"))
      	sql.append(SQLHelper.makeSortClause(sortControl, "AF.NAME"));
      else      
	      sql.append(" ORDER BY AF.APP_ID,AF.NAME");
      
      if (Debug.isActive())
        Debug.println("getApplicationFunctions:SQL <"+sql.toString()+">");
  
      return executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.APPLICATION_FUNCTION);
    }
    catch (SQLException e) {
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getApplicationFunctions");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
  }
  
  
  /**
   * Writes RESOURCES type APPLICATION_FUNCTION and the APP_FUNCTION row with the same ID in one
   * transaction, so a failure in either leaves neither. APP_ID must be set, or a
   * NullPointerException escapes unwrapped before any SQL runs.
   */
  void createApplicationFunction(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                       = null;
    long                resourceID                = 0;
    String              appFunctionName           = null;
    String              appFunctionDescription    = null;
    Boolean             allowBeforeDenyFlag       = null;
    SQLUniqueIdentifier parentResourceUID         = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    
    PreparedStatement prepStatement1  = null;
    PreparedStatement prepStatement2  = null;
        
    StringBuffer  sql1                = null;
    StringBuffer  sql2                = null;
    boolean       bInException        = false;
  
    try {
      uid                             = poEntry.getUniqueIdentifier();
      resourceID                = uid.getSeqNum();
      appFunctionName           = (String)poEntry.getAttributeValue("NAME");
      appFunctionDescription    = (String)poEntry.getAttributeValue("DESCRIPTION");
      allowBeforeDenyFlag       = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");        
      parentResourceUID         = (SQLUniqueIdentifier)poEntry.getAttributeValue("APP_ID");      
      
      // first, add a row to the resources table
      sql1 = new StringBuffer(255);
      sql1.append("INSERT INTO RESOURCES (ID,RESOURCE_TYPE) ");
      sql1.append("VALUES (?,?) ");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());  
      
      prepStatement1.setLong(1, resourceID);
      // The type code APPLICATION_FUNCTION sends this ID to getApplicationFunction in getResource,
      // and to the APP_FUNCTION join in getParentApplication.
      prepStatement1.setInt(2, UniqueIdentifier.APPLICATION_FUNCTION); 
  
      sql2 = new StringBuffer(255);
      sql2.append("INSERT INTO APP_FUNCTION (ID,APP_ID,NAME,DESCRIPTION,ALLOW_BEFORE_DENY) ")
          .append("VALUES (?,?,?,?,?) ");
      prepStatement2 = poConnection.prepareStatement(sql2.toString());
             
      prepStatement2.setLong(1, resourceID);
      // The owning application's sequence number goes into APP_ID. getParentApplication follows
      // this column back to the owner.
      prepStatement2.setLong(2, parentResourceUID.getSeqNum());
      prepStatement2.setString(3, appFunctionName);
        
      if (null == appFunctionDescription)
        prepStatement2.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement2.setString(4, appFunctionDescription);
      }
        
      if (null != allowBeforeDenyFlag)
        prepStatement2.setShort(5, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement2.setNull(5, java.sql.Types.DECIMAL);      
      
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("createApplicationFunction:SQL <"+sql1.toString()+">");
      // RESOURCES is written first, then APP_FUNCTION. The commit below makes both rows visible
      // together; if either insert fails, finally rolls back both.
      SQLHelper.executeUpdate(prepStatement1, sql1);
            
      if (Debug.isActive())
        Debug.println("createApplicationFunction:SQL <"+sql2.toString()+">");
      SQLHelper.executeUpdate(prepStatement2, sql2);
      poConnection.commit();
      bInTransaction = false;    
    }   
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "createApplicationFunction");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement1)
          prepStatement1.close();

        if (null != prepStatement2)
          prepStatement2.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "createApplicationFunction");
      }
    }
  }
  
  
  
  /**
   * Rewrites APP_ID, NAME, DESCRIPTION and ALLOW_BEFORE_DENY of the APP_FUNCTION row with the
   * entry's ID, in one transaction. Changing APP_ID moves the function to another application.
   * APP_ID must be set. The function's RESOURCES row is not touched.
   */
  void updateApplicationFunction(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                       = null;
    long                resourceID                = 0;
    String              appFunctionName           = null;
    String              appFunctionDescription    = null;
    Boolean             allowBeforeDenyFlag       = null;
    SQLUniqueIdentifier parentResourceUID         = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement1  = null;
    StringBuffer  sql1                = null;

    // return value holder.
    int           count               = 0;
    
    boolean       bInException        = false;
  
    try {
        uid                             = poEntry.getUniqueIdentifier();
        resourceID                = uid.getSeqNum();
        appFunctionName                 = (String)poEntry.getAttributeValue("NAME");
        appFunctionDescription              = (String)poEntry.getAttributeValue("DESCRIPTION");
        allowBeforeDenyFlag          = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");
        parentResourceUID      = (SQLUniqueIdentifier)poEntry.getAttributeValue("APP_ID");
      
      sql1 = new StringBuffer(255);
      sql1.append("UPDATE APP_FUNCTION SET APP_ID = ?, NAME = ?, DESCRIPTION = ? ,ALLOW_BEFORE_DENY = ? ")
          .append("WHERE ID = ? ");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());
        
      
      prepStatement1.setLong(1, parentResourceUID.getSeqNum());
    
      prepStatement1.setString(2, appFunctionName);
        
      if (null == appFunctionDescription)
        prepStatement1.setNull(3, java.sql.Types.VARCHAR);
      else {
        prepStatement1.setString(3, appFunctionDescription);
      }
        
  
      if (null != allowBeforeDenyFlag)
        prepStatement1.setShort(4, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement1.setNull(4, java.sql.Types.DECIMAL);  
  
      // Parameter 5 is the WHERE key, which is the function's own sequence number.
      prepStatement1.setLong(5, resourceID);
        
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("updateApplicationFunction:SQL <"+sql1.toString()+">");
      count = SQLHelper.executeUpdate(prepStatement1, sql1);
      
      // Zero updated rows means the ID is unknown. The transaction is still marked open, so
      // finally rolls it back.
      if (count == 0)
      {
        bInException = true;
        throw new NoSuchEntryException("Application Function could not be updated because it does not exist.");
      }
    
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "updateApplicationFunction");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        // The rollback comes before the close, inside the same try. A failure there is reported
        // only if neither an SQLException nor the missing-row exception is already being thrown.
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement1)
          prepStatement1.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "updateApplicationFunction");          
      }
    }    
  }




  /**
   * Fetches one WEB_SERVER row by its unique key values, using code WEBSERVER. If several
   * rows match, only the first is used.
   */
  SQLEntry getWebServer(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    String        sFilter     = null;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;
    StringBuffer sql         = new StringBuffer(255);
    boolean       bInException = false;
    
    try {
      // we have WEB_SERVER, ADMIN_GROUP.
      // choose from WEB_SERVER...but, what about the admin group?
      
      // create the filter to use with the key values
      sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.WEBSERVER, pmapUniqueKey, null);
      
      // create the SQL string and then execute it
      sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,URLPREFIX,MANUFACTURER,PUBLIC_STATE ")
         .append("FROM WEB_SERVER WHERE ")
         .append(sFilter);
  
      // Seven columns, in the order makeSQLEntry expects for WEBSERVER. The private getWebServers
      // selects the same list.
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getWebServer:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such web server defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.WEBSERVER, null);  
      return oReturn;
    }
    catch (SQLException e) {
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getWebServer");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getWebServer");                  
      }
    }      
  }




  /**
   * Mirrors getApplicationsForAdminGroup for WEB_SERVER: the group identifier goes to the
   * four-argument visibility filter, and no caller filter is added.
   */
  SQLSearchResults getWebServersForAdminGroup(Connection poConnection,
                                              SQLUniqueIdentifier poAdminGroupUID,
                                              SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter             = null;

    sFilter = m_oFilterHelper.createVisibilityFilter(poAdminGroupUID, null, "ADMIN_GROUP_ID", true);    
    return getWebServers(poConnection, sFilter, sortControl);
  }
  
  
  /**
   * Builds the visibility filter on ADMIN_GROUP_ID and the non-key filter from pmapFilter, then
   * merges them with joinFilters, as the application listing does.
   */
  SQLSearchResults getWebServers(Connection poConnection, 
                                 Map pmapFilter,
                                 SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;
        
    sFilter1 = m_oFilterHelper.createVisibilityFilter(null, "ADMIN_GROUP_ID", true);
    sFilter2 = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);
    sFilter = m_oFilterHelper.joinFilters(sFilter1, sFilter2);
    
    return getWebServers(poConnection, sFilter, sortControl);
  }




  /**
   * Both the criteria and the sort order come from the WebServerSearch object, so it must not be
   * null.
   */
  SQLSearchResults getWebServers(Connection poConnection,
                                 WebServerSearch poWebSearch)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;
        
    sFilter1 = m_oFilterHelper.createVisibilityFilter(null, "ADMIN_GROUP_ID", true);
    sFilter2 = m_oFilterHelper.createAdvancedSearchFilter(poWebSearch, null);
    sFilter = m_oFilterHelper.joinFilters(sFilter1, sFilter2);
    
    return getWebServers(poConnection, sFilter, poWebSearch.getSortControl());
  }

  


  /**
   * A null psFilter lists every WEB_SERVER row. The default order is by NAME, and the leading
   * space in the default clause separates it from the filter text.
   */
  private SQLSearchResults getWebServers(Connection poConnection, 
                                         String psFilter,
                                         SortControl sortControl)
    throws DataStoreException
  {               
    SQLSearchResults  oReturn               = null;
    Statement         statement             = null;
    ResultSet         rs                    = null;          
    StringBuffer      sql                   = null;
    
    try {
      // create the SQL string and then execute it
      sql = new StringBuffer(512);
      sql.append("SELECT ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,URLPREFIX,MANUFACTURER,PUBLIC_STATE ")
         .append("FROM WEB_SERVER ");
      if (null != psFilter)
        sql.append("WHERE ").append(psFilter);
  
      String sortClause = (sortControl == null ? " ORDER BY NAME" : SQLHelper.makeSortClause(sortControl));               
      sql.append(sortClause); 
      
      if (Debug.isActive())
        Debug.println("getWebServers:SQL <"+sql.toString()+">");
      
      return executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.WEBSERVER);     
    }   
    catch (SQLException e) {
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getWebServers");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
  }
    
    








  /**
   * Inserts one WEB_SERVER row keyed by the entry's sequence number, in its own transaction.
   * Unlike applications, only this one table is written. ADMIN_GROUP_ID must be set, or
   * NullPointerException escapes before the transaction starts.
   */
  void createWebServer(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                 = null;
    long                webServerID         = -1;
    String              webServerName       = null;
    String              webServerDescription  = null;
    String              webServerUrlPrefix  = null;
    String              webServerManufacturer = null;
    Boolean             publicStateFlag     = null;
    SQLUniqueIdentifier adminGroupUID       = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;


    PreparedStatement prepStatement   = null;
    StringBuffer  sql                 = null;
    boolean       bInException        = false;
  
    try {      
      uid = poEntry.getUniqueIdentifier();
      webServerID = uid.getSeqNum();
      webServerName = (String)poEntry.getAttributeValue("NAME");
      webServerDescription = (String)poEntry.getAttributeValue("DESCRIPTION");
      webServerUrlPrefix = (String)poEntry.getAttributeValue("URLPREFIX");
      webServerManufacturer = (String)poEntry.getAttributeValue("MANUFACTURER");
      publicStateFlag = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");      
      adminGroupUID                   = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");

      // now, add a row to the web_server table
      sql = new StringBuffer(255);
      sql.append("INSERT INTO WEB_SERVER (ID,ADMIN_GROUP_ID,NAME,DESCRIPTION,URLPREFIX,");
      sql.append("MANUFACTURER,PUBLIC_STATE) VALUES (?,?,?,?,?,?,?) ");
      prepStatement = poConnection.prepareStatement(sql.toString());  
      
      prepStatement.setLong(1, webServerID);
      prepStatement.setLong(2, adminGroupUID.getSeqNum());
      prepStatement.setString(3, webServerName);
        
      if (null == webServerDescription)
        prepStatement.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement.setString(4, webServerDescription);
      }

      // URLPREFIX and MANUFACTURER are bound with setString directly; they have no NULL branch
      // like the one DESCRIPTION has.
      prepStatement.setString(5, webServerUrlPrefix);
        
      prepStatement.setString(6, webServerManufacturer);        
  
      if (null != publicStateFlag)
        prepStatement.setShort(7, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement.setNull(7, java.sql.Types.DECIMAL);      
      
      // Even a single insert runs with autocommit off. The commit below ends the transaction, and
      // finally rolls it back if the insert throws.
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("createWebServer:SQL <"+sql.toString()+">");
      SQLHelper.executeUpdate(prepStatement, sql);
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "createWebServer");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement)
          prepStatement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "createWebServer");
      }
    }
  }






  /**
   * Rewrites every data column of the WEB_SERVER row with the entry's ID, in one transaction. A
   * description or flag missing from the entry is written as NULL. ADMIN_GROUP_ID must be set.
   */
  void updateWebServer(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                 = null;
    long                webServerID         = -1;
    String              webServerName       = null;
    String              webServerDescription  = null;
    String              webServerUrlPrefix  = null;
    String              webServerManufacturer = null;
    Boolean             publicStateFlag     = null;
    SQLUniqueIdentifier adminGroupUID       = null;

    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement   = null;
    StringBuffer  sql                 = null;

    // return value holder.
    int           count               = 0;
    
    boolean       bInException        = false;
  
    try {
      uid = poEntry.getUniqueIdentifier();
      webServerID = uid.getSeqNum();
      webServerName = (String)poEntry.getAttributeValue("NAME");
      webServerDescription  = (String)poEntry.getAttributeValue("DESCRIPTION");
      webServerUrlPrefix  = (String)poEntry.getAttributeValue("URLPREFIX");
      webServerManufacturer = (String)poEntry.getAttributeValue("MANUFACTURER");
      publicStateFlag     = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");
      adminGroupUID       = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");
      
      sql = new StringBuffer(255);
      sql.append("UPDATE WEB_SERVER SET ADMIN_GROUP_ID = ? ,NAME = ?,DESCRIPTION = ?,") 
         .append("URLPREFIX = ?,MANUFACTURER = ?,PUBLIC_STATE = ? ")
         .append("WHERE ID = ? ");
      prepStatement = poConnection.prepareStatement(sql.toString());
        
      prepStatement.setLong(1, adminGroupUID.getSeqNum());
      prepStatement.setString(2, webServerName);
        
      if (null == webServerDescription)
        prepStatement.setNull(3, java.sql.Types.VARCHAR);
      else {
        prepStatement.setString(3, webServerDescription);
      }

      prepStatement.setString(4, webServerUrlPrefix);
      prepStatement.setString(5, webServerManufacturer);

      
      if (null != publicStateFlag)
        prepStatement.setShort(6, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement.setNull(6, java.sql.Types.DECIMAL);

      // Parameter 7 selects the row to update.
      prepStatement.setLong(7, webServerID);        

      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("updateWebServer:SQL <"+sql.toString()+">");
      count = SQLHelper.executeUpdate(prepStatement, sql);
      
      // With no matching row, finally rolls back, and bInException keeps a cleanup error from
      // being reported over this exception.
      if (count == 0)
      {
        bInException = true;
        throw new NoSuchEntryException("WebServer could not be updated because it does not exist.");
      }


      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "updateWebServer");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement)
          prepStatement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "updateWebServer");
      }
    }    
  }
  



  /**
   * Fetches one WEB_APP_URL row by its unique key values, using code APPLICATION_URL. If
   * several rows match, only the first is used.
   */
  SQLEntry getAppURL(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    String        sFilter     = null;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;
    StringBuffer sql         = new StringBuffer(255);
    boolean       bInException = false;
    
    try {
      // we have APP_URL, APP, WEB_SERVER
      
      // create the filter to use with the key values
      sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.APPLICATION_URL, pmapUniqueKey, null);
      
      // create the SQL string and then execute it
      sql.append("SELECT ID,APP_ID,WEB_SERVER_ID,URI,DESCRIPTION,ALLOW_BEFORE_DENY ")
         .append("FROM WEB_APP_URL WHERE ")
         .append(sFilter);
  
      // Six columns, in the order makeSQLEntry expects for APPLICATION_URL. They match the private
      // getAppURLs list without the WA prefix.
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getAppURL:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such application function defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.APPLICATION_URL, null);  
      return oReturn;
    }
    catch (SQLException e) {
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getAppURL");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getAppURL");          
      }
    }      
  }
  
  
  
  
  
  
  
  
  
  /**
   * Lists application URLs; the private method joins each one with its application and web server.
   * A URL is visible when the visibility filter on APP passes, or when both its application and
   * its web server are public. pmapFilter adds conditions on WEB_APP_URL through alias WA.
   */
  SQLSearchResults getAppURLs(Connection poConnection, 
                              Map pmapFilter,
                              SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;

    // Built for table APP, with false as the last argument, unlike the other listings, which pass
    // null and true.
    sFilter1 = m_oFilterHelper.createVisibilityFilter("APP", "ADMIN_GROUP_ID", false);
    if (null != sFilter1)
    {
      // If the visibility filter is V, the two appends give (V OR (APP.PUBLIC_STATE = 1 AND
      // WS.PUBLIC_STATE = 1)), with DAL_TRUE written as 1. APP and WS name tables of the private
      // getAppURLs query, so the filter works only there. When V is null, the public-state clause
      // is not added either.
      sFilter1 = new StringBuffer().append("(").append(sFilter1).append(" OR (APP.PUBLIC_STATE = ")
                                   .append(String.valueOf(SQLResourceHelper.DAL_TRUE)).append(" ").toString();
      sFilter1 = new StringBuffer().append(sFilter1).append("AND WS.PUBLIC_STATE = ")
                                   .append(String.valueOf(SQLResourceHelper.DAL_TRUE)).append(")) ").toString();
    }
    sFilter2 = m_oFilterHelper.createNonKeyFilter(pmapFilter, "WA");
    // The two filters are joined by hand with AND instead of joinFilters. Either side may be null;
    // if both are null, sFilter stays null and every joined row is listed.
    if (sFilter1 == null)
    {
      sFilter = sFilter2;
    }
    else if (sFilter2 == null)
    {
      sFilter = sFilter1;
    }
    else
    {
      sFilter = new StringBuffer().append(sFilter1).append(" AND ").append(sFilter2).toString();
    }
            
    return getAppURLs(poConnection, sFilter, sortControl);
  }
  

  /**
   * Three-way join of WEB_APP_URL with APP and WEB_SERVER, so a URL whose application or web
   * server row is missing is not listed. The caller's filter follows with AND. A SORT_BY_NAME key
   * sorts on WA.URI through makeSortClause; any other case orders by WA.URI.
   */
  private SQLSearchResults getAppURLs(Connection poConnection, 
                                      String psFilter,
                                      SortControl sortControl)
    throws DataStoreException
  {               
    SQLSearchResults  oReturn               = null;
    Statement         statement             = null;
    ResultSet         rs                    = null;    
    StringBuffer      sql                   = null;
    
    try {
      // create the SQL string and then execute it
      sql = new StringBuffer(512);
      sql.append("SELECT WA.ID,WA.APP_ID,WA.WEB_SERVER_ID,WA.URI,WA.DESCRIPTION,WA.ALLOW_BEFORE_DENY ")
         .append("FROM WEB_APP_URL WA , APP , WEB_SERVER WS ")
         .append("WHERE WS.ID = WA.WEB_SERVER_ID AND ")
         .append("WA.APP_ID = APP.ID ");
      if (null != psFilter)
        sql.append(" AND ").append(psFilter);

			if (sortControl != null && sortControl.getSortKey().equals("SORT_BY_NAME"))
      	sql.append(SQLHelper.makeSortClause(sortControl, "WA.URI"));
      else      
	      sql.append(" ORDER BY WA.URI");
      
      if (Debug.isActive())
        Debug.println("getAppURLs:SQL <"+sql.toString()+">");
  
      return executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.APPLICATION_URL);
    }
    catch (SQLException e) {
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getAppURLs");
		
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
  }
  
  
  /**
   * Writes RESOURCES type APPLICATION_URL and the WEB_APP_URL row with the same ID in one
   * transaction. APP_ID and WEB_SERVER_ID must both be set.
   */
  void createApplicationURL(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                    = null;
    long                resourceID             = 0;
    String              appURI                 = null;
    String              appURIDescription      = null;
    Boolean             allowBeforeDenyFlag    = null;
    SQLUniqueIdentifier parentResourceUID      = null;
    SQLUniqueIdentifier parentWebServerUID     = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement1  = null;
    PreparedStatement prepStatement2  = null;

    StringBuffer  sql1                = null;
    StringBuffer  sql2                = null;
    boolean       bInException        = false;
  
    try {
      uid                             = poEntry.getUniqueIdentifier();
      resourceID                      = uid.getSeqNum();
      appURI                          = (String)poEntry.getAttributeValue("URI");
      appURIDescription               = (String)poEntry.getAttributeValue("DESCRIPTION");
      allowBeforeDenyFlag             = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");
      parentResourceUID               = (SQLUniqueIdentifier)poEntry.getAttributeValue("APP_ID");
      parentWebServerUID              = (SQLUniqueIdentifier)poEntry.getAttributeValue("WEB_SERVER_ID");
  
      // first, add a row to the resources table
      sql1 = new StringBuffer(255);
      sql1.append("INSERT INTO RESOURCES (ID,RESOURCE_TYPE) ");
      sql1.append("VALUES (?,?) ");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());  
      
      prepStatement1.setLong(1, resourceID);
      // The type code APPLICATION_URL sends this ID to getAppURL in getResource, and to the
      // WEB_APP_URL join in getParentApplication.
      prepStatement1.setInt(2, UniqueIdentifier.APPLICATION_URL); 
  
      sql2 = new StringBuffer(255);
      sql2.append("INSERT INTO WEB_APP_URL (ID,APP_ID,WEB_SERVER_ID,URI,DESCRIPTION,ALLOW_BEFORE_DENY) ")
          .append("VALUES (?,?,?,?,?,?) ");
      prepStatement2 = poConnection.prepareStatement(sql2.toString());
             
      prepStatement2.setLong(1, resourceID);
      // Both parent identifiers are dereferenced here, before the transaction starts. A null one
      // throws NullPointerException, which is not wrapped in DataStoreException.
      prepStatement2.setLong(2, parentResourceUID.getSeqNum());
      prepStatement2.setLong(3, parentWebServerUID.getSeqNum());
      prepStatement2.setString(4, appURI);
        
      if (null == appURIDescription)
        prepStatement2.setNull(5, java.sql.Types.VARCHAR);
      else {
        prepStatement2.setString(5, appURIDescription);
      }        
              
      if (null != allowBeforeDenyFlag)
        prepStatement2.setShort(6, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement2.setNull(6, java.sql.Types.DECIMAL);      
                
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
    
      if (Debug.isActive())
        Debug.println("createAppURL:SQL <"+sql1.toString()+">");
      SQLHelper.executeUpdate(prepStatement1, sql1);
            
      if (Debug.isActive())
        Debug.println("createAppURL:SQL <"+sql2.toString()+">");
      SQLHelper.executeUpdate(prepStatement2, sql2);
      poConnection.commit();
      bInTransaction = false;    
    }   
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "createAppURL");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement1)
          prepStatement1.close();

        if (null != prepStatement2)
          prepStatement2.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "createAppURL");
      }
    }
  }
  

  
  
  /**
   * Rewrites APP_ID, WEB_SERVER_ID, URI, DESCRIPTION and ALLOW_BEFORE_DENY of the WEB_APP_URL row
   * with the entry's ID, in one transaction. This lets a URL move to another application or web
   * server. Both identifiers must be set. The URL's RESOURCES row is unchanged.
   */
  void updateApplicationURL(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                    = null;
    long                resourceID             = 0;
    String              appURI                 = null;
    String              appURIDescription      = null;
    Boolean             allowBeforeDenyFlag    = null;
    SQLUniqueIdentifier parentResourceUID      = null;
    SQLUniqueIdentifier parentWebServerUID     = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement1  = null;
    StringBuffer  sql1                = null;

    // return value holder.
    int           count               = 0;
    
    boolean       bInException        = false;
  
    try {
        uid                             = poEntry.getUniqueIdentifier();
        resourceID                      = uid.getSeqNum();
        appURI                          = (String)poEntry.getAttributeValue("URI");
        appURIDescription               = (String)poEntry.getAttributeValue("DESCRIPTION");
        allowBeforeDenyFlag             = (Boolean)poEntry.getAttributeValue("ALLOW_BEFORE_DENY");
        parentResourceUID               = (SQLUniqueIdentifier)poEntry.getAttributeValue("APP_ID");
        parentWebServerUID              = (SQLUniqueIdentifier)poEntry.getAttributeValue("WEB_SERVER_ID");

      
      sql1 = new StringBuffer(255);
      sql1.append("UPDATE WEB_APP_URL SET APP_ID = ?, WEB_SERVER_ID = ?, URI = ?,")
          .append("DESCRIPTION = ?, ALLOW_BEFORE_DENY = ? ")
          .append("WHERE ID = ? ");
      prepStatement1 = poConnection.prepareStatement(sql1.toString());
        
      prepStatement1.setLong(1, parentResourceUID.getSeqNum());
      prepStatement1.setLong(2, parentWebServerUID.getSeqNum());
      prepStatement1.setString(3, appURI);
    
      if (null == appURIDescription)
        prepStatement1.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement1.setString(4, appURIDescription);
      }
        
  
      if (null != allowBeforeDenyFlag)
        prepStatement1.setShort(5, allowBeforeDenyFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement1.setNull(5, java.sql.Types.DECIMAL);  
  
      prepStatement1.setLong(6, resourceID);
        
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("updateAppURL:SQL <"+sql1.toString()+">");
      count = SQLHelper.executeUpdate(prepStatement1, sql1);
      
      // Zero updated rows means no URL has this ID. finally rolls back the open transaction.
      if (count == 0)
      {
        bInException = true;
        throw new NoSuchEntryException("Application URL could not be updated because it does not exist.");
      }
    
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "updateAppURL");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement1)
          prepStatement1.close();
      }
      catch (SQLException e) {
        if (bInException == false)
        m_oExceptionHelper.handleUnknownSQLException(e, "updateAppURL");
      }
    }    
  }
  


  /**
   * Fetches one OWNED_WEB_SERVER_URI row by its unique key values, using code OWNED_URL. If
   * several rows match, only the first is used.
   */
  SQLEntry getOwnedURL(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    String        sFilter     = null;
    SQLEntry      oReturn     = null;
    Statement     statement   = null;
    ResultSet     rs          = null;
    StringBuffer sql         = new StringBuffer(255);
    boolean       bInException = false;
    
    try {
      // we have OWNED_WEB_SERVER_URI, ADMIN_GROUP, WEB_SERVER
      
      // create the filter to use with the key values
      sFilter = m_oFilterHelper.createUniqueKeyFilter(poConnection, UniqueIdentifier.OWNED_URL, pmapUniqueKey, null);
      
      // create the SQL string and then execute it
      sql.append("SELECT ID,ADMIN_GROUP_ID,WEB_SERVER_ID,URI,DESCRIPTION,PUBLIC_STATE ")
         .append("FROM OWNED_WEB_SERVER_URI WHERE ")
         .append(sFilter);
  
      // Columns in the order makeSQLEntry expects for OWNED_URL; this is the same list the private
      // getOwnedURLs selects.
      statement = poConnection.createStatement();
      if (Debug.isActive())
        Debug.println("getOwnedURL:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement, sql);
      
      if (rs.next() == false)
      {
        throw new NoSuchEntryException("No such application function defined.");
      }
      
      oReturn = SQLResultSetConvertor.makeSQLEntry(
                          rs, UniqueIdentifier.OWNED_URL, null);  
      return oReturn;
    }
    catch (SQLException e) {
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getOwnedURL");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "getOwnedURL");          
      }
    }      
  }
  
  
  /**
   * Same pattern as the other admin-group listings: only the group's visibility filter on
   * ADMIN_GROUP_ID is applied.
   */
  SQLSearchResults getOwnedURLsForAdminGroup(Connection poConnection,
                                             SQLUniqueIdentifier poAdminGroupUID,
                                             SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter             = null;

    sFilter = m_oFilterHelper.createVisibilityFilter(poAdminGroupUID, null, "ADMIN_GROUP_ID", true);
    
    return getOwnedURLs(poConnection, sFilter, sortControl);
  }


  /**
   * The visibility filter and the non-key filter from pmapFilter are merged with joinFilters
   * before the shared query runs.
   */
  SQLSearchResults getOwnedURLs(Connection poConnection, 
                                Map pmapFilter,
                                SortControl sortControl)
    throws DataStoreException
  {
    String        sFilter1            = null;
    String        sFilter2            = null;
    String        sFilter             = null;
        
    sFilter1 = m_oFilterHelper.createVisibilityFilter(null, "ADMIN_GROUP_ID", true);
    sFilter2 = m_oFilterHelper.createNonKeyFilter(pmapFilter, null);
    sFilter = m_oFilterHelper.joinFilters(sFilter1, sFilter2);
    
    return getOwnedURLs(poConnection, sFilter, sortControl);
  }
  

  /**
   * Owned URLs are always sorted by URI. sortControl changes no ORDER BY here and is only passed
   * on to executeSearch.
   */
  private SQLSearchResults getOwnedURLs(Connection poConnection, 
                                        String psFilter,
                                        SortControl sortControl)
    throws DataStoreException
  {          
    SQLSearchResults  oReturn               = null;      
    Statement         statement             = null;    
    ResultSet         rs                    = null;          
    StringBuffer   sql                    = null;
        
    try {
      // create the SQL string and then execute it
      sql = new StringBuffer(512);
      sql.append("SELECT ID,ADMIN_GROUP_ID,WEB_SERVER_ID,URI,DESCRIPTION,PUBLIC_STATE ")
         .append("FROM OWNED_WEB_SERVER_URI ");
      if (null != psFilter)
        sql.append("WHERE ").append(psFilter);
                    
      sql.append(" ORDER BY URI");
      
      if (Debug.isActive())
        Debug.println("getOwnedURLs:SQL <"+sql.toString()+">");
  
      return executeSearch(poConnection, sql.toString(), sortControl, UniqueIdentifier.OWNED_URL);           
    }   
    catch (SQLException e) {
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getOwnedURLs");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
  }
  
  
  /**
   * Inserts one OWNED_WEB_SERVER_URI row keyed by the entry's sequence number, in its own
   * transaction. Only this table is written.
   */
  void createOwnedURL(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                     = null;
    long                ownedID                 = 0;
    String              ownedURI              = null;
    String              ownedURIDescription = null;
    Boolean             publicStateFlag     = null;
    SQLUniqueIdentifier parentWebServerUID  = null;
    SQLUniqueIdentifier adminGroupUID       = null;
    
    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement   = null;
    StringBuffer  sql                 = null;
    boolean       bInException        = false;
  
    try {
      uid                             = poEntry.getUniqueIdentifier();
      ownedID                      = uid.getSeqNum();
      ownedURI                   = (String)poEntry.getAttributeValue("URI");
      ownedURIDescription        = (String)poEntry.getAttributeValue("DESCRIPTION");
      publicStateFlag            = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");
      parentWebServerUID         = (SQLUniqueIdentifier)poEntry.getAttributeValue("WEB_SERVER_ID");
      adminGroupUID              = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");
      
      
      // add a row to the owned url table
      sql = new StringBuffer(255);
      sql.append("INSERT INTO OWNED_WEB_SERVER_URI (ID,ADMIN_GROUP_ID,WEB_SERVER_ID,URI,DESCRIPTION,PUBLIC_STATE) ");
      sql.append("VALUES (?,?,?,?,?,?) ");
      prepStatement = poConnection.prepareStatement(sql.toString());  
      
      prepStatement.setLong(1, ownedID);
      // ADMIN_GROUP_ID and WEB_SERVER_ID must both be set. A null one throws NullPointerException
      // before the transaction starts, and that exception is not wrapped.
      prepStatement.setLong(2, adminGroupUID.getSeqNum());
  
      prepStatement.setLong(3, parentWebServerUID.getSeqNum());
      prepStatement.setString(4, ownedURI);
        
      if (null == ownedURIDescription)
        prepStatement.setNull(5, java.sql.Types.VARCHAR);
      else {
        prepStatement.setString(5, ownedURIDescription);
      }        
              
      if (null != publicStateFlag)
        prepStatement.setShort(6, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement.setNull(6, java.sql.Types.DECIMAL);      
                
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
    
      if (Debug.isActive())
        Debug.println("createOwnedURL:SQL <"+sql.toString()+">");
      SQLHelper.executeUpdate(prepStatement, sql);
      poConnection.commit();
      bInTransaction = false;    
    }   
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "createOwnedURL");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement)
          prepStatement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "createOwnedURL");
      }
    }
  }
  

  
  /**
   * Rewrites the admin group, web server, URI, description and public state of the
   * OWNED_WEB_SERVER_URI row with the entry's ID, in one transaction. A missing description or
   * flag is written as NULL.
   */
  void updateOwnedURL(Connection poConnection, SQLEntry poEntry)
    throws ConcurrentModificationException, DuplicateEntryException, NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier uid                     = null;
    long                ownedID                 = 0;
    String              ownedURI              = null;
    String              ownedURIDescription = null;
    Boolean             publicStateFlag     = null;
    SQLUniqueIdentifier parentWebServerUID  = null;
    SQLUniqueIdentifier adminGroupUID       = null;

    // set a flag to track whether or not we 
    // are inside a transaction
    boolean       bInTransaction      = false;
    
    PreparedStatement prepStatement   = null;
    StringBuffer  sql                 = null;

    // return value holder.
    int           count               = 0;
    
    boolean       bInException        = false;
  
    try {
        uid                             = poEntry.getUniqueIdentifier();
        ownedID                      = uid.getSeqNum();
        ownedURI                   = (String)poEntry.getAttributeValue("URI");
        ownedURIDescription        = (String)poEntry.getAttributeValue("DESCRIPTION");
        publicStateFlag            = (Boolean)poEntry.getAttributeValue("PUBLIC_STATE");
        parentWebServerUID         = (SQLUniqueIdentifier)poEntry.getAttributeValue("WEB_SERVER_ID");
        adminGroupUID              = (SQLUniqueIdentifier)poEntry.getAttributeValue("ADMIN_GROUP_ID");
        
      sql = new StringBuffer(255);
      sql.append("UPDATE OWNED_WEB_SERVER_URI SET ADMIN_GROUP_ID = ?, WEB_SERVER_ID = ?,")
         .append("URI = ?, DESCRIPTION = ?, PUBLIC_STATE = ? ")
         .append("WHERE ID = ?");
      prepStatement = poConnection.prepareStatement(sql.toString());
        
      prepStatement.setLong(1, adminGroupUID.getSeqNum());
      prepStatement.setLong(2, parentWebServerUID.getSeqNum());
      prepStatement.setString(3, ownedURI);        
        
      if (null == ownedURIDescription)
        prepStatement.setNull(4, java.sql.Types.VARCHAR);
      else {
        prepStatement.setString(4, ownedURIDescription);
      }


      if (null != publicStateFlag)
        prepStatement.setShort(5, publicStateFlag.booleanValue() ? SQLResourceHelper.DAL_TRUE : SQLResourceHelper.DAL_FALSE);
      else
        prepStatement.setNull(5, java.sql.Types.DECIMAL);  
        
      prepStatement.setLong(6, ownedID);
        
      if (poConnection.getAutoCommit())
        poConnection.setAutoCommit(false);
      bInTransaction = true;
      
      if (Debug.isActive())
        Debug.println("updateOwnedURL:SQL <"+sql.toString()+">");
      count = SQLHelper.executeUpdate(prepStatement, sql);
      
      // An update count of 0 means no owned URL has this ID. The flag set here and the open
      // transaction make finally roll back quietly.
      if (count == 0)
      {
        bInException = true;
        throw new NoSuchEntryException("Owned URL could be updated because it does not exist.");
      }
    
      poConnection.commit();
      bInTransaction = false;    
    }
    catch (SQLException e) {
      bInException = true;
      m_oExceptionHelper.handleSQLException(e, "updateOwnedURL");
                  
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try 
      {
        if (bInTransaction) {
          poConnection.rollback();
          bInTransaction = false;
        }
        
        if (null != prepStatement)
          prepStatement.close();
      }
      catch (SQLException e) {
        if (bInException == false)
          m_oExceptionHelper.handleUnknownSQLException(e, "updateOwnedURL");
      }
    }    
  }
  
  
  
  
  /**
   * Looks up an application, function or URL by ID alone. The stored RESOURCE_TYPE picks the
   * table, and the same key map is then passed to the matching getter. pmapUniqueKey must hold an
   * SQLUniqueIdentifier under "ID". Types other than APPLICATION, APPLICATION_FUNCTION and
   * APPLICATION_URL throw DataStoreException.
   * createWebServer and createOwnedURL write no RESOURCES row, so web servers and owned URLs are
   * not found here.
   */
  SQLEntry getResource(Connection poConnection, Map pmapUniqueKey)
    throws NoSuchEntryException, DataStoreException
  {
    SQLUniqueIdentifier domainObjectUID = null;
    long                domainObjectID  = -1;
    int                 resourceType    = -1;
    SQLEntry            oReturn         = null;
    String              sql             = null;
    Statement           statement       = null;
    ResultSet           rs              = null;
    boolean             bInException = false;
      
    try {
      // look up the resource type from the ID in pmapUniqueKey,
      // then fetch the entry from the matching table.

      // Now, pull the resource id
      domainObjectUID = (SQLUniqueIdentifier)pmapUniqueKey.get("ID");
      // A missing ID throws DataStoreException before any statement exists, so finally has nothing
      // to close.
      if (null == domainObjectUID) 
        throw new DataStoreException("Invalid Arguments. Resource ID must be set in SQLEntry");
      domainObjectID = domainObjectUID.getSeqNum();
        
      // pull the resource information
      statement = poConnection.createStatement();
      // ID 15 gives SELECT RESOURCE_TYPE FROM RESOURCES WHERE ID = 15. Only the sequence number is
      // used, not the identifier's class.
      sql = new StringBuffer().append("SELECT RESOURCE_TYPE FROM RESOURCES WHERE ID = ").append(String.valueOf(domainObjectID)).toString();
      if (Debug.isActive())
        Debug.println("getResource:SQL <"+sql.toString()+">");
      rs = SQLHelper.executeQuery(statement,sql);

      if (rs.next() == false)
      {
        rs.close();
        rs = null;

        throw new NoSuchEntryException("No such resource defined.");
      }

      // Now, get the result set.
      resourceType = rs.getInt(1);

      // We must close this result set so as not to conflict with a new one.
      rs.close();
      // The statement itself stays open until finally. Each getter below opens and closes its own
      // statement.
      rs = null;
        
      // this will find the application
      if (resourceType == UniqueIdentifier.APPLICATION)
      {
        // A NoSuchEntryException or DataStoreException from the getter is not an SQLException, so
        // it passes the catch below unchanged; finally still closes this method's statement.
        oReturn = this.getApplication(poConnection, pmapUniqueKey);
      }
      // this will find the application function
      else if (resourceType == UniqueIdentifier.APPLICATION_FUNCTION)
      {
        oReturn = this.getApplicationFunction(poConnection, pmapUniqueKey);
      }
      // this will find the application url
      else if (resourceType == UniqueIdentifier.APPLICATION_URL)
      {
        oReturn = this.getAppURL(poConnection, pmapUniqueKey);
      }
      else
      {
        throw new DataStoreException("Invalid Arguments. Unknown object type in identifier.");
      }
        
      return oReturn;
    }
    catch (SQLException e) {
      // Only an SQLException from the RESOURCES lookup reaches this catch; the getters have
      // already converted their own.
      bInException = true;
      if (m_oExceptionHelper.isDBFatalException(e))
        m_oExceptionHelper.handleFatalSQLException(e, "getResource");
        
      throw new DataStoreException(m_oExceptionHelper.getErrorMessage(e));
    }
    finally {
      try {
        if (null != rs)
          rs.close();
          
        if (null != statement)
          statement.close();
      }
      catch (SQLException e) {
        if (bInException == false)         
          m_oExceptionHelper.handleUnknownSQLException(e, "getResource");
      }
    }      
  }

}
