package zenvatia.da.sql.auth;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import zenvatia.da.common.EntityClass;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.auth.factory.SQLFactory;
import zenvatia.da.sql.util.SQLEntry;

/**
 * Group based on an EntityClass and JDBC SQL.
 */
public class SQLGroup extends SQLEntity {

    /**
     * Construct a <code>SQLGroup</code> from an SQLEntry.
     *
     * @param sqlFactory factory for getting property definitions.
     * @param entry entry for this entity.
     */
    public
    SQLGroup(SQLFactory sqlFactory, SQLEntry entry) throws DataStoreException, NoSuchEntryException {
        // The super constructor reads group properties from the entry. So entry stays set until it
        // returns and is only cleared at the end.
        super(sqlFactory, entry, EntityClass.GROUP);
        this.uid				            = (UniqueIdentifier)entry.getUniqueIdentifier();
		this.administrativeGroupUID			= (UniqueIdentifier)entry.getAttributeValue( "ADMIN_GROUP_ID" );

            // Initialize fields of Group required by parent-classes
            // API to reasonable values.

// Group specific 
			this.name							= (String)entry.getAttributeValue( sqlFactory.getGroupConfigData().mapAttribute( "name" ) );

// Required by Account interface.
        this.encryptedPasswordHash		        = "";

        // Groups have no account lifetime of their own. Start dates use the epoch, and end and
        // password expiry use a fixed 1 January 2038, so these dates do not expire before then.
        Calendar    calFutureDefault            = Calendar.getInstance();
        // clear() drops the current date and time fields, so only the year, month and day set
        // below remain.
        calFutureDefault.clear();
        calFutureDefault.set( 2038, Calendar.JANUARY, 1 );
        calFutureDefault.setTimeZone( TimeZone.getTimeZone("GMT") );

        this.accountStartDate      		        = new Date(0);
        this.accountEndDate		                = calFutureDefault.getTime();
        this.passwordExpirationDate				= calFutureDefault.getTime();
        this.passwordExpirationStatus   	    = NOT_EXPIRED;
        this.lockedOut							= false;
        this.failedCount						= 0;
        this.lockoutExpirationDate				= new Date(0);

		// Set this instance entry to null to save
		// memory that we do not need.

		this.entry							    = null;
    }

    /**
     * Groups keep no failed-login count, so any increment is ignored.
     */
    public void saveFailedCount( int increment ) {
		// No-op
    }

}
