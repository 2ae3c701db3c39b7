/*
 * Builds fragments of SQL WHERE clauses as strings: filters that pick one row by its unique key,
 * visibility filters that limit rows to the caller's administrative group, equality filters from a
 * column-to-value map, and LIKE or comparison filters from name search criteria. The constructor
 * reads from the client user whether the caller is a system or super user, the caller's admin
 * group sequence number and its qualified name, and the visibility filters depend on those fields.
 * The connection data decides only whether timestamps keep milliseconds. String values are
 * embedded as literals after replaceChar doubles their single quotes. Only the unique-key filter
 * touches the database, through queryID, to turn application and function names into IDs.
 */
package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.search.AdministrativeGroupSearch;
import zenvatia.da.admin.search.NameSearch;
import zenvatia.da.admin.search.criteria.AbstractCriterion;
import zenvatia.da.admin.search.criteria.StringCriterion;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.sql.common.SQLUniqueIdentifier;

/**
 * Per-caller state is set once in the constructor; setConnectionData can replace the connection
 * data later, which changes only timestamp precision.
 */
class SQLFilterHelper
{
    // m_bSystemUser == true if user is a system user or a super user 
    // m_lAdminGroupID == the Admin Group to which the user belongs    
    private SQLConnectionData m_oConnectionData = null;
    /**
     * When true, the qualified-name visibility filter returns null, and the ID-based one always
     * emits a plain owner-equality test.
     */
    private boolean           m_bSystemUser     = false;
    /**
     * Stays at -1 for system users because the constructor only sets it for non-system users.
     */
    private long              m_lAdminGroupID   = -1; 
    /**
     * Stays empty when the user has no administrative group or the group lookup throws; used as
     * the LIKE prefix in the qualified-name visibility filter.
     */
    private String qualifiedName = "";

    // We cannot store any boolean fields, so we use a short instead. 
    // These are the values used for True and False 
    static short DAL_TRUE  = 1;
    static short DAL_FALSE = 0;

    // One Has to be used depending on the DBMS support for milliseconds
    private static SimpleDateFormat m_dateFormatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Both formatters are static and shared by every helper, and SimpleDateFormat is not
     * thread-safe, so formatToSQLTimestamp synchronizes on whichever one it uses.
     */
    private static SimpleDateFormat m_dateFormatterWithMillis =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    // Constructor is package visible 
    SQLFilterHelper(ClientUser poClientUser, 
                    SQLConnectionData poConnectionData)
    {
        SQLUniqueIdentifier adminGroupUID = null;

        // A DataStoreException from any of these lookups is swallowed, leaving the field defaults
        // in place.
        try
        {
            // A super user is treated exactly like a system user for filtering.
            m_bSystemUser = 
                poClientUser.isSystemUser() || poClientUser.getAdministrativeUser().isSuperUser();
                if ( poClientUser.getAdministrativeGroup() != null)
                {
                    qualifiedName = poClientUser.
                             getAdministrativeGroup().getQualifiedName();
                }
        }
        catch (DataStoreException exc) {}  // ignore

        // Only non-system users need a group ID, because the visibility filters compare it only
        // when m_bSystemUser is false.
        if (m_bSystemUser == false)
        {
            try
            {
                adminGroupUID = (SQLUniqueIdentifier) 
                    poClientUser.getAdministrativeGroup().getUniqueIdentifier();
            }
            catch (DataStoreException exc) {}  // ignore
            m_lAdminGroupID = adminGroupUID.getSeqNum();
        }

        // Set last so the connection data is assigned whatever happened in the user lookups above.
        setConnectionData(poConnectionData);
    }

    void setConnectionData(SQLConnectionData poConnectionData)
    {
        m_oConnectionData = poConnectionData;
    }
    
    /**
     * Returns a parenthesized filter that identifies one row of the class given by
     * piObjectClassID. An "ID" entry with a sequence number above zero always wins; otherwise each
     * class falls back to its own natural key from the map. When neither is present, or the class
     * is unknown, a DataStoreException is thrown. For applications and application functions the
     * name is first turned into an ID through queryID, so the connection is used only in those two
     * cases.
     */
    String createUniqueKeyFilter(Connection poConnection, 
                                     int piObjectClassID, 
                                     Map pmapUniqueKey,
                                     String psTableAlias) throws DataStoreException,
                                                                 SQLException
    {
        SQLUniqueIdentifier adminGroupUID = null, appUID=null, webServerUID=null, entityUID=null, resourceUID=null ;
        String domainObjectName = null, userDN = null , urlPrefix = null;

        long adminGroupID   = -1, appID=-1, webServerID = -1;

        String sFilter = null;
        String sql = null;
        String sAlias = "";
        
        // With alias "t" the columns become "t.ID", "t.NAME" and so on; a null alias leaves them
        // unqualified.
        if (null != psTableAlias)
        {
            sAlias = psTableAlias + ".";
        }
        
        // Every instance of SQLEntry has an ID, which should be checked first.
        SQLUniqueIdentifier domainObjectUID = 
                (SQLUniqueIdentifier) pmapUniqueKey.get("ID");
        // -1 means no ID was supplied; every branch tests domainObjectID > 0, so an ID of zero or
        // below is also treated as absent.
        long domainObjectID = -1;
        if(null != domainObjectUID)
        {
            domainObjectID = domainObjectUID.getSeqNum();
        }

        // We can now retrieve the domainObjectName based on the entry type
        domainObjectName = replaceChar((String) 
            pmapUniqueKey.get(piObjectClassID == UniqueIdentifier.ADMINISTRATIVE_GROUP ?
            "QUALIFIED_NAME" : "NAME"), new char[] {'\''}, '\'');

        // We can now form the key for each class of Identifiable entries
        switch (piObjectClassID) 
        {
            // Example: alias "g" and ID 42 give " (g.ID = 42) "; without an ID, qualified name
            // "a.b" gives " (g.QUALIFIED_NAME = 'a.b') ".
            case UniqueIdentifier.ADMINISTRATIVE_GROUP :

                // Domains can have their ID or qualified name in the unique key
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + 
                    		String.valueOf(domainObjectID) + ") ";
                    break;
                } // if 
                if (null != domainObjectName)
                {
                    sFilter = " (" + sAlias + "QUALIFIED_NAME = '" + domainObjectName + "') ";
                    break;
                } // if                
                throw new DataStoreException(
                    "Invalid Arguments. ID / Qualified Name must be set in SQLEntry");
                
            // A role is identified by its own ID or by the pair of its admin group's sequence
            // number and its NAME.
            case UniqueIdentifier.ADMINISTRATIVE_ROLE:
            
                // Admin groups can have their ID or (admin group id + group name) in the unique key
                adminGroupUID = 
                        (SQLUniqueIdentifier) pmapUniqueKey.get("ADMIN_GROUP_ID");
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if
                
                if (null != adminGroupUID &&
                    null != domainObjectName)
                {
                    adminGroupID = adminGroupUID.getSeqNum();
                    // With alias "r", group 7 and name "x" this yields " (r.ADMIN_GROUP_ID = 7)AND
                    // (r.NAME = 'x') ".
                    sFilter = " (" + sAlias + "ADMIN_GROUP_ID = " + String.valueOf(adminGroupID) + ")"; 
                    sFilter += "AND (" + sAlias + "NAME = '" + domainObjectName + "') ";
                    break;
                } // if                
                throw new DataStoreException(
                    "Invalid Arguments. ID / (Admin Group ID + Name) must be set in SQLEntry");

            case UniqueIdentifier.APPLICATION:
              
                // Applications can have their ID or name in the unique key
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if                
                if (null != domainObjectName)
                {
                    // queryID returns the -1 passed in when no APP row has this name, so the
                    // filter then becomes " (ID = -1) ".
                    domainObjectID = queryID(poConnection,
                            "SELECT ID FROM APP WHERE NAME = '" + domainObjectName + "'", domainObjectID);
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if                
                throw new DataStoreException(
                    "Invalid Arguments. Application ID / Name must be set in SQLEntry");

            case UniqueIdentifier.APPLICATION_FUNCTION:

                // Functions can have their ID or (app id + function name) in the unique key
                appUID = 
                    (SQLUniqueIdentifier) pmapUniqueKey.get("APP_ID");
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if
                
                if (null != domainObjectName &&
                    null != appUID)
                {
                    appID = appUID.getSeqNum();
                    // The function name is looked up within the given application, because the
                    // name alone is paired with APP_ID here.
                    sql = "SELECT ID FROM APP_FUNCTION WHERE NAME = '" + domainObjectName + "' AND ";
                    sql = sql + "APP_ID = " + String.valueOf(appID);
                    domainObjectID = queryID(poConnection, sql, domainObjectID);
                    sFilter = " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if                
                throw new DataStoreException(
                    "Invalid Arguments. Function ID / (App ID + Function Name) must be set in SQLEntry");
                               
            case UniqueIdentifier.APPLICATION_URL: 

                // App URLs can have their ID or (web server id + URI) in the unique key
                webServerUID = 
                  (SQLUniqueIdentifier) pmapUniqueKey.get("WEB_SERVER_ID");
                // For URLs the natural key is the URI, so the NAME value read before the switch is
                // replaced by the URI with quotes doubled.
                domainObjectName = replaceChar((String) 
                        pmapUniqueKey.get(("URI")), new char[] {'\''}, '\'');
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if                
                
                if (null != domainObjectName &&
                    null != webServerUID)
                {
                    webServerID = webServerUID.getSeqNum();                  
                    sFilter = " (" + sAlias + "WEB_SERVER_ID = " + String.valueOf(webServerID) + ") AND ";
                    sFilter += "(" + sAlias + "URI = '" + domainObjectName + "') ";
                    break;
                } // if    
                            
                throw new DataStoreException(
                   "Invalid Arguments. Application Web URL ID / (WebServerID + URI) must be set in SQLEntry");
              
            // For users the name is tried before the DN, so when both are present only NAME is
            // used.
            case UniqueIdentifier.USER:

                // Users can have their ID, name or DN in the unique key
                userDN = 
                  replaceChar((String) pmapUniqueKey.get("DN"), new char[] {'\''}, '\'');
              
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if
                
                if (null != domainObjectName)
                {
                    sFilter = " (" + sAlias + "NAME = '" + domainObjectName + "') ";
                    break;
                } // if                 

                if (null != userDN)
                {
                    sFilter = " (" + sAlias + "DN = '" + userDN + "') ";
                    break;
                } // if                 
                
                throw new DataStoreException(
                    "Invalid Arguments. ID / Name / DN must be set in SQLEntry");                                
                
            // Order of preference is ID, then NAME, then URLPREFIX; only the first one present
            // goes into the filter.
            case UniqueIdentifier.WEBSERVER: 

                // Authenticators can have their ID, name or URL prefix in the unique key 
                urlPrefix = 
                replaceChar((String) pmapUniqueKey.get("URLPREFIX"), new char[] {'\''}, '\'');
            
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                    break;
                } // if
            
                if (null != domainObjectName)
                {
                    sFilter = " (" + sAlias + "NAME = '" + domainObjectName + "') ";
                    break;
                } // if                 

                if (null != urlPrefix)
                {
                    sFilter = " (" + sAlias + "URLPREFIX = '" + urlPrefix + "') ";
                    break;
                } // if                 
              
                throw new DataStoreException(
                    "Invalid Arguments. ID / Name / URLPrefix must be set in SQLEntry");                                          
                
            // Both entity and resource identifiers must be present; either one alone falls through
            // to the exception.
            case UniqueIdentifier.ENTITLEMENT:

                // Policies (Entitlements) can have their ID or (entity id + resource id) in the unique key
                entityUID = (SQLUniqueIdentifier) 
                            pmapUniqueKey.get("ENTITY_ID");
                resourceUID = (SQLUniqueIdentifier) 
                            pmapUniqueKey.get("RESOURCE_ID");
                            
                if (domainObjectID > 0)
                {
                    sFilter =   " (" + sAlias + "ID = " + 
                        String.valueOf(domainObjectID) + ") ";
                    break;
                } // if
        
                // Example: entity 3 and resource 8 with alias "e" give " (e.ENTITY_ID = 3) AND
                // (e.RESOURCE_ID = 8) ".
                if (entityUID !=null && resourceUID !=null)
                {
                    sFilter = " (" + sAlias + "ENTITY_ID = " + 
                        String.valueOf(entityUID.getSeqNum()) + ")";
                    sFilter += " AND (" + sAlias + "RESOURCE_ID = " + 
                        String.valueOf(resourceUID.getSeqNum()) + ") ";
                    break;
                } // if                 
		
                throw new DataStoreException(
                "Invalid Arguments. Policy (Entitlement) ID or EntityID and ResourceID must be set in SQLEntry");										

            // No natural key is accepted for rules, so a missing or non-positive ID always throws.
            case UniqueIdentifier.SMART_RULE:
				// Rules can only have their ID in the unique key
				if (domainObjectID > 0)
				{
					sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
					break;
				} // if
				else
				{
					throw new DataStoreException(
					"Invalid Arguments. Policy (SmartRule) ID must be set in SQLEntry");
				}
			// These three classes share the ID-or-NAME rule and the same error message.
			case UniqueIdentifier.GROUP:
            case UniqueIdentifier.PASSWORD_POLICY:
			case UniqueIdentifier.PROPERTY_DEFINITION:
      		    // These classes can have their ID or name in the unique key
		        if (domainObjectID > 0)
		        {
					sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
		            break;
				} // if
		        if (null != domainObjectName)
		        {
					sFilter = " (" + sAlias + "NAME = '" + domainObjectName + "') ";
					break;
	            } // if
            
				throw new DataStoreException(
				"Invalid Arguments. ID / Name must be set in SQLEntry");
            	
            // Same key rule and filter shape as APPLICATION_URL; only the error message differs.
            case UniqueIdentifier.OWNED_URL:
                // Owned URLs can have their ID or (web server id + URI) in the unique key
                webServerUID = 
                    (SQLUniqueIdentifier) pmapUniqueKey.get("WEB_SERVER_ID");
                domainObjectName = replaceChar((String) 
                        pmapUniqueKey.get(("URI")), new char[] {'\''}, '\'');
                if (domainObjectID > 0)
                {
                  sFilter =   " (" + sAlias + "ID = " + String.valueOf(domainObjectID) + ") ";
                  break;
                } // if                
                if (null != domainObjectName &&
                    null != webServerUID)
                {
                    webServerID = webServerUID.getSeqNum();                  
                    sFilter = " (" + sAlias + "WEB_SERVER_ID = " + String.valueOf(webServerID) + ") AND ";
                    sFilter += "(" + sAlias + "URI = '" + domainObjectName + "') ";
                    break;
                }                
                throw new DataStoreException(
                    "Invalid Arguments. Owned URL ID / (WebServerID + URI) must be set in SQLEntry");

            // Any class code not handled above is rejected with its numeric value in the message.
            default:
                throw new DataStoreException(
                    "Illegal Call : Unknown Domain Object Identifier : " +
                    String.valueOf(piObjectClassID));

        }

        // Every case either breaks with sFilter set or throws, so a returned value is never null.
        return sFilter;
    }

    /**
     * Returns the ID column of the first row of the query, or noRowID when there is none. The
     * statement is closed afterwards, which also closes its result set.
     */
    private static long queryID(Connection poConnection, String sql, long noRowID) throws SQLException
    {
        Statement statement = poConnection.createStatement();
        try
        {
            ResultSet rs = SQLHelper.executeQuery(statement, sql);
            return rs.next() ? rs.getLong("ID") : noRowID;
        }
        finally
        {
            // Runs in finally so the statement is released even when the query or getLong throws.
            statement.close();
        }
    }

    /**
     * Filters on the owner column for the given admin group. When that group is not the caller's
     * and the caller is not a system user, pbIncludePublic adds a PUBLIC_STATE test. Example:
     * caller group 5, group 9, alias "t", column "OWNER", include public: "(t.OWNER = 9 AND
     * t.PUBLIC_STATE = 1) ". With caller group 9, or a system user, it is "(t.OWNER = 9) ".
     */
    String createVisibilityFilter(SQLUniqueIdentifier poAdminGroupUID, 
                                      String psTableAlias,
                                      String psOwnerColumn,
                                      boolean pbIncludePublic)

    {
        // Non-system users can access objects owned by either their admin group,
        // or by a public admin group

        long adminGroupID   = -1;
        
        String sAlias = "";
        StringBuffer sql = null;
        if (null != psTableAlias)
        {
            sAlias = psTableAlias + ".";
        } 
        // poAdminGroupUID must not be null; its sequence number is used unchanged in both
        // branches.
        adminGroupID = poAdminGroupUID.getSeqNum();
        
        if (m_lAdminGroupID != adminGroupID && !m_bSystemUser)
        {
            sql = new StringBuffer(255);
            sql.append("(" ).append( sAlias )
                    .append( psOwnerColumn )
                    .append( " = " )
                    .append( adminGroupID )
                    .append( " ");
            if (pbIncludePublic)
            {
                sql.append( "AND " )
                        .append( sAlias )
                        .append( "PUBLIC_STATE = " )
                        .append( DAL_TRUE )
                        .append( ") ");
            }
            else
                sql.append(")");
        }
        else
        {
        	sql = new StringBuffer(255);
        	sql.append("(" )
        	        .append( sAlias )
        	        .append( psOwnerColumn )
        	        .append( " = " )
        	        .append( adminGroupID )
        	        .append( ") ");
        }

        return sql.toString();
    }

    /**
     * Matches rows whose owner is any admin group whose qualified name begins with the caller's
     * qualified name. Returns null for system users, so callers must handle a null filter, for
     * example with joinFilters. Example: qualified name "ab", alias "t", column "OWNER", include
     * public: "(t.OWNER IN ( SELECT ID FROM ADMIN_GROUP WHERE QUALIFIED_NAME LIKE 'ab%' ) OR
     * t.PUBLIC_STATE = 1) ".
     */
    String createVisibilityFilter(String psTableAlias,
    								String psOwnerColumn,
    								boolean pbIncludePublic)
    
    {
    	// This call uses the qualified name of the admin group rather than the ID
    	// Can be used as an alternative instead of in place of the version that uses
    	// the admin group unique identifier
    	
    	String sAlias = "";
    	StringBuffer sql = null;
    
    	// if system user return null
   	   if (m_bSystemUser)
	  	   return null;    
    	
    	if (null != psTableAlias)
    	{
    		sAlias = psTableAlias + ".";
    	} 
        
    	sql = new StringBuffer(255);
    	sql.append("(" ).append( sAlias )
    	        .append( psOwnerColumn )
    	        .append( " IN " );
    	sql.append("( SELECT ID FROM ADMIN_GROUP WHERE QUALIFIED_NAME LIKE '");
    	// Single quotes in the stored qualified name are doubled before it becomes part of the
    	// literal.
    	sql.append(replaceChar(qualifiedName, new char[] {'\''}, '\'')).append("%' ) ");
    	// Here the public test is joined with OR, so public rows are accepted even outside the
    	// group subtree.
    	if (pbIncludePublic)
    	{
    		sql.append( "OR " )
    		        .append( sAlias )
    		        .append( "PUBLIC_STATE = " )
    		        .append( DAL_TRUE )
    		        .append( ") ");
    	}
    	else
    		sql.append(")");
    	
    	return sql.toString();
    }   

    /**
     * Builds one equality test for each map entry and joins them with AND in the map's iteration
     * order. A null map returns null, and an empty map also returns null because sFilter is never
     * set. Example: {ACTIVE=true, NAME="o'x"} with alias "t" can give "( t.ACTIVE = 1  AND  t.NAME
     * = 'o''x' )".
     */
    String createNonKeyFilter(Map pmapQuery, 
                                 String psTableAlias)
    {

        if (pmapQuery == null)
            return null;

        Object oVal = null;
        String sCol = null;
        Iterator it = null;
        String sFilter = null;
        String sExp    = "";
        
        for (it = pmapQuery.keySet().iterator(); it.hasNext(); ) 
        {
            sCol = (String) it.next();
            oVal = pmapQuery.get(sCol);
            if (null != psTableAlias)
            {
                sCol =  psTableAlias + "." + sCol;
            } 
            
            // Booleans are stored as shorts, so true becomes DAL_TRUE (1) and false becomes
            // DAL_FALSE (0).
            if (oVal instanceof Boolean) 
            {
                sExp = " " + sCol.toString() + " = " + 
                (((Boolean) oVal).booleanValue() ? DAL_TRUE : DAL_FALSE) + " ";
            }
            else if (oVal instanceof SQLUniqueIdentifier) 
            {
                // Identifiers are compared by their numeric sequence number, not by the object.
                long lvalue = ((SQLUniqueIdentifier) oVal).getSeqNum();
                sExp = " " + sCol.toString() + " = " + lvalue + " ";
            } 
            else if (oVal instanceof String) 
            {
                // Quotes are doubled so the value stays inside its single-quoted literal.
                String sValue = replaceChar((String) oVal, new char[] { '\''}, '\'');
                sExp = " " + sCol.toString() + " = '" + sValue + "' ";
            }
            else if (oVal instanceof Integer) 
            {
                int ivalue = ((Integer) oVal).intValue();
                sExp = " " + sCol.toString() + " = " + ivalue + " ";
            }
            else if ( oVal instanceof Short) 
            {
                short shortvalue = ((Short) oVal).shortValue();
                sExp = " " + sCol.toString() + " = " + shortvalue + " ";
            }
            else if (oVal instanceof Long) 
            {
                long lvalue = ((Long) oVal).longValue();
                sExp = " " + sCol.toString() + " = " + lvalue + " ";
            }
            else if (oVal instanceof Date) 
            {
                // Uses the JDBC timestamp escape {ts '...'}, filled with the UTC-shifted text from
                // formatToSQLTimestamp.
                sExp = " " + sCol.toString() + " = {ts '" + 
                       formatToSQLTimestamp((Date) oVal) + "' } ";
            } 
            
            else 
            {
                // Any value type not listed above is rejected before it can reach the filter.
                throw new IllegalArgumentException("value in Map has " +
                        "illegal type " + oVal.getClass().getName());
            }
            
            // The first expression starts the filter; later ones are appended after " AND ".
            if (sFilter == null)
            {
                sFilter = sExp;
            }
            else
            {
                sFilter = sFilter + " AND " + sExp;
            }
        }

        if (null != sFilter)
        {
            sFilter = "(" + sFilter + ")";
        }
        return sFilter;
    }

    /**
     * Shifts the date's epoch milliseconds by the default zone's raw offset and, while the date is
     * in daylight time, by the DST offset too. Example: raw offset +1h and DST +1h turn 14:00
     * local into a Timestamp whose local rendering reads 12:00. The result carries that UTC wall
     * time.
     */
    Timestamp convertToSQLTimestamp(Date poDate)
    {
        // Convert Time Zone to UTC / GMT

        Calendar cal;

        // First general conversion (DST ignored)
        TimeZone tz = TimeZone.getDefault();
        Timestamp ts = 
            new Timestamp(poDate.getTime() - tz.getRawOffset());
        // DST adjust                
        if (tz.useDaylightTime() && tz.inDaylightTime(poDate)) {
            // Need to create a Calendar to obtain amount of daylight savings
            cal = Calendar.getInstance(tz);
            cal.setTime(poDate);
            // DST_OFFSET is read from a Calendar set to the original date, so the amount is the
            // one in force on that date.
            ts.setTime(ts.getTime() - cal.get(Calendar.DST_OFFSET));
        } // if DST
  
        // When the DBMS lacks millisecond support the nanos, including milliseconds, are zeroed
        // before returning.
        if (m_oConnectionData.isMillisecondSupported())
        {
            return ts;
        }
        else
        {
            // Milliseconds not supported, so remove them from new time
            ts.setNanos(0);
            return ts;
        }
 
    }

    /**
     * Applies the same UTC shift as convertToSQLTimestamp and formats the result as text, with
     * milliseconds only when the connection supports them.
     */
    String formatToSQLTimestamp(Date poDate)
    {
        TimeZone tz = TimeZone.getDefault();

        Calendar cal;
        Date utc = null;
        // Starts as the negated raw offset; for +1h this is -3600000 ms, and a further 1h of DST
        // makes it -7200000.
        long offset = - (long) tz.getRawOffset();

        if (tz.useDaylightTime() && tz.inDaylightTime(poDate)) 
        {
            // Need to create a Calendar to obtain amount of daylight savings
            cal = Calendar.getInstance(tz);
            cal.setTime(poDate);
            offset -= cal.get(Calendar.DST_OFFSET);
        }

        // java.sql.Date extends java.util.Date, so it can be passed to SimpleDateFormat here; only
        // its millisecond value matters.
        utc = new java.sql.Date(poDate.getTime() + offset);
        if (m_oConnectionData.isMillisecondSupported())
        {
            synchronized (m_dateFormatterWithMillis)
            {
                return m_dateFormatterWithMillis.format(utc);
            }
        }
        else
        {
            synchronized (m_dateFormatter)
            {
                return m_dateFormatter.format(utc);
            }
        }
    }
    
    /**
     * Applies the primary and secondary name criteria to the NAME column. Returns null for a null
     * search or when neither criterion is set. Both set gives "((NAME LIKE ...) AND (NAME LIKE
     * ...))".
     */
    String createAdvancedSearchFilter(NameSearch poSearch, 
                                         String psTableAlias)
    {

        if (poSearch == null)
            return null;
        
        String sNameColumn = "NAME"; 
        if (null != psTableAlias)
        {
            sNameColumn = psTableAlias + ".NAME";
        } 

        String sFilter = null;
        String sFilter2 = null;
        StringCriterion crit1 = poSearch.getNameCriterion();

        // get name criterion
        if (crit1 != null) 
        {
            sFilter = "(" + convertToString(sNameColumn, crit1) + ")";
        }
        StringCriterion crit2 = poSearch.getSecondaryNameCriterion();
        
        // get secondary name criterion
        if (crit2 != null) 
        {
            sFilter2 = "(" + convertToString(sNameColumn, crit2) + ")";
            // Without a primary criterion the secondary filter stands alone; otherwise the two are
            // wrapped together with AND.
            sFilter = (crit1 == null ? sFilter2 : "(" + sFilter + " AND "
                    + sFilter2 + ")");
        }

        return sFilter;
    }
    
    /**
     * The name criterion applies to NAME and a second criterion applies to QUALIFIED_NAME, with
     * the two results joined by AND. A null search, or a search with no criteria, returns null.
     */
    String createAdvancedSearchFilter(AdministrativeGroupSearch adminSearch, String tableName) 
        {
        String filter = null;
		String nameColumn = "NAME";        

        if(adminSearch == null)
        {
            return null;
        }
        if(tableName != null)
        {
            nameColumn = new StringBuffer().append(tableName).append(".").append(nameColumn).toString();
        }
        
        // get primary name criterion
        StringCriterion nameCrit = adminSearch.getNameCriterion();
        String nameFilter = null;
        if(nameCrit != null)
        {            
            nameFilter = new StringBuffer().append("(").append(convertToString(nameColumn, nameCrit)).append(")").toString();
        }
        
        // get qualified name criterion        
        String qualifiedNameFilter = null;
        StringCriterion secnNameCrit = adminSearch.getSecondaryNameCriterion();
        // A secondary name criterion takes precedence; the qualified-name criterion is used only
        // when no secondary one is set.
        StringCriterion qualNameCrit = secnNameCrit != null ? secnNameCrit : adminSearch.getQualifiedNameCriterion();
        if(qualNameCrit != null)
        {
			String qualifiedNameColumn = "QUALIFIED_NAME";
			if(tableName != null)
			{
				qualifiedNameColumn = new StringBuffer().append(tableName).append(".").append(qualifiedNameColumn).toString();
			}            
            qualifiedNameFilter = new StringBuffer().append("(").append(convertToString(qualifiedNameColumn, qualNameCrit)).append(")").toString();
        }
        
        // The last branch covers both "only qualified name" and "neither", and in the second case
        // it returns null.
        if(nameFilter != null && qualifiedNameFilter != null)
        {
            filter = new StringBuffer().append("(").append(nameFilter).append(" AND ").append(qualifiedNameFilter).append(")").toString();   
        }
        else if(nameFilter != null && qualifiedNameFilter == null)
        {
            filter = nameFilter;
        }
        else if(nameFilter == null)
        {
        	filter = qualifiedNameFilter;
        }
        
    	return filter;
    }
    
    /**
     * Either argument may be null, for example from the system-user visibility filter. Both null
     * returns null. The result is not wrapped in extra parentheses.
     */
    String joinFilters(String filter1, String filter2)
    {
    	if (filter1 == null)
    		return filter2;
		
	   	if (filter2 == null)
    		return filter1;
	   	    
    	return new StringBuffer().append(filter1).append(" AND ").append(filter2).toString();
    }
    
    /**
     * Maps the six comparison codes to SQL operators with spaces around them; any other code
     * throws IllegalArgumentException.
     */
    private String getSQLOperator( int op) 
    {

        String s;

        switch (op) {

      case AbstractCriterion.NOT_EQUALS :
         s = " != ";
         break;
         
      case AbstractCriterion.LESS_THAN :
         s = " < ";
         break;
         
      case AbstractCriterion.LESS_THAN_OR_EQUAL :
         s = " <= ";
         break;
         
      case AbstractCriterion.EQUALS :
         s = " = ";
         break;
         
      case AbstractCriterion.GREATER_THAN_OR_EQUAL :
         s = " >= ";
         break;
         
      case AbstractCriterion.GREATER_THAN :
         s = " > ";
         break;
         
      default :
         throw new IllegalArgumentException("Bad Operator");
      }

      return s;

    }

    /**
     * Renders one string criterion against a column. The LIKE operators escape '#', '_' and '%'
     * with '#' and declare ESCAPE '#', so those characters match literally. Example: STARTS_WITH
     * "50%_a" gives "NAME LIKE '50#%#_a%' ESCAPE '#' ". Other operators use getSQLOperator with no
     * wildcard escaping, so EQUALS "o'k" gives "NAME =  'o''k' ".
     */
    private String convertToString(String name, StringCriterion stringCriterion) 
    {   
            // A mutable copy of the criterion's value, so quotes can be inserted in place.
            StringBuffer filter = new StringBuffer(stringCriterion.getStringValue());
        StringBuffer result = new StringBuffer(name);    
        
        // this array represents all special characters that need to be 
        // escaped
        char[] needEscaping  = new char[]{'#', '_', '%'};
        
        // double check all 's and escape them as double 's
        for(int i=filter.length()-1;i>=0;i--)
        {
            // Walking from the end means the quote inserted at i pushes the original to i+1, which
            // has already been visited, so each quote is doubled exactly once.
            char c = filter.charAt(i);
            if(c == '\'')
                filter.insert(i, '\'');
        }
        
        // Quote doubling has already happened; the quote is not in needEscaping, so wildcard
        // escaping does not touch it.
        switch (stringCriterion.getOperator()) 
        {
            case StringCriterion.DOES_NOT_CONTAIN:
            
                result.append(" NOT LIKE '%")
                    .append(replaceChar(filter.toString(),needEscaping, '#'))
                    .append("%' ESCAPE '#' ");
                break;
            
            case StringCriterion.ENDS_WITH:
                
                result.append(" LIKE '%")
                    .append(replaceChar(filter.toString(),needEscaping, '#'))
                    .append("' ESCAPE '#' ");
                break;
            
            case StringCriterion.STARTS_WITH:
        
                result.append(" LIKE '")
                    .append(replaceChar(filter.toString(),needEscaping, '#'))
                    .append("%' ESCAPE '#' ");
                break;
                
            case StringCriterion.CONTAINS:
    
                result.append(" LIKE '%")
                    .append(replaceChar(filter.toString(),needEscaping, '#'))
                    .append("%' ESCAPE '#' ");
                break;
            default:

                result
                    .append(getSQLOperator(stringCriterion.getOperator()))
                    .append(" '")
                    .append(filter.toString())
                    .append("' ");
        }
    
        return result.toString();
    }
    /**
     * Puts the escape character before each occurrence of any character in letters and returns
     * null for null input. With letters {'\''} and escape '\'', "it's" becomes "it''s".
     */
    private String replaceChar(String name, char[] letters, char escape) 
    {

        if (name == null)
            return name;
    
        char[]       nameChars = name.toCharArray();    
        StringBuffer buf       = new StringBuffer();

        for (int i = 0; i < nameChars.length; i++) 
        {
            for (int j = 0; j < letters.length; j++)
            {
                // The inner break stops at the first match, so a character is escaped only once
                // even if it appears twice in letters.
                if (nameChars[i] == letters[j])
                {
                    buf.append(escape);
                    break;
                }
            }
            buf.append(nameChars[i]);
        }
        return buf.toString();
    }
    
}
