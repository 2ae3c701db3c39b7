package zenvatia.da.sql.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import zenvatia.da.exception.DataStoreException;

/**
 * Performs the operations needed to reserve the sequence values used
 * for assigning unique id's to objects.
 */
class SQLSequenceHelper 
{

    //Let's get the connection data and keep a reference to it.
    private SQLConnectionData m_oConnectionData = null;
    private int m_iQueryTimeOut = 0;

    private List m_lstDuplEntryCodes = null;
    private List m_lstConModCodes = null;
    private List m_lstFatalCodes = null;
    private SQLExceptionHelper m_oExceptionHelper = null;


    SQLSequenceHelper(SQLConnectionData poConnectionData)
    {
        // The exception helper must exist before setConnectionData, which passes the connection
        // data on to it.
        m_oExceptionHelper = new SQLExceptionHelper( poConnectionData );
        setConnectionData( poConnectionData );
    }



    //let's set the COnnectionData to be used.
    void setConnectionData(SQLConnectionData poConnectionData)
    {
        this.m_oConnectionData = poConnectionData;

        //quickly get the common values we need from the ConnectionData.
        //as well as set those values in the SQLExceptionHelper
        this.m_iQueryTimeOut = poConnectionData.getQueryTimeout();
        this.m_lstDuplEntryCodes = poConnectionData.getDuplicateEntryCodes();
        this.m_lstConModCodes = poConnectionData.getConcurrentModCodes();
        this.m_lstFatalCodes = poConnectionData.getDBFatalCodes();
        m_oExceptionHelper.setConnectionData(poConnectionData);
    }





    /**
     * This method is used to obtain the next sequence, based on the block
     * size.  For example, if the stored key is at 50 and the piBlockSize
     * parameter is 10, then the reserved block is 50-59.
     *
     * @param poConnection JDBC connection to complete request with.
     * @param piBlockSize The size of the sequence block that will be reserved
     * @return next sequence number.
     * @throws DataStoreException when an error occurs.
     */
    long reserveSequence(Connection poConnection, int piBlockSize)
        throws DataStoreException
    {
        Statement statement = null;
        ResultSet rs        = null;
        long startValue     = 1;
        long endValue       = -1;

        boolean bInTransaction = false;
        boolean bInException = false;
        try {

            // Auto-commit is turned off so the update and the read commit together. It stays off
            // after this method returns.
            if(poConnection.getAutoCommit())
                poConnection.setAutoCommit(false);
            bInTransaction =true;
            statement = poConnection.createStatement();


            

            // The increment comes before the read, so the value read is the one this transaction
            // wrote. Concurrent reservers wait on the updated row until commit and therefore get
            // separate blocks.
            SQLHelper.executeUpdate(statement,
                                    "UPDATE NEXT_KEY SET NEXT_KEY = NEXT_KEY + " + String.valueOf(piBlockSize) );


            //Let's find out what our sequence is at now.
            rs = SQLHelper.executeQuery(statement,
                                        "SELECT NEXT_KEY FROM NEXT_KEY");


            // Exactly one row is expected. If there is none, the DataStoreException is not caught
            // below, and finally rolls back the increment.
            if(rs.next())
                endValue = rs.getLong(  1 );
            else
                throw new DataStoreException("No sequence number set in Database");


            //commit our transaction
            poConnection.commit();
            // Cleared after commit so finally does not roll back a committed reservation.
            bInTransaction = false;
            
            //Now, let's calculate our starting point.
            //Remember the new value in the tabel is the BEGINNING of the
            //next block, not the value the next block should start at.
            startValue = endValue - piBlockSize;

            // Example: a stored key of 50 and a block of 10 updates the key to 60, reads 60 and
            // returns 50. The caller owns 50 to 59.
            return startValue;
        }
        catch(SQLException sqle) {
            bInException = true;
            throw new DataStoreException(m_oExceptionHelper.getErrorMessage(sqle));
        }
        finally {
            try {
                // Reached only when commit did not happen, either from an SQLException or a
                // missing row, so the increment is undone.
                try {
                    if(bInTransaction) {
                        poConnection.rollback();
                        bInTransaction = false;
                    }
                }
                finally {
                    if(null != rs)
                        rs.close();
                    if(null != statement)
                        statement.close();
                }
            }
            catch(SQLException sqle) {
                // Close errors are thrown only when no SQLException is already being thrown, so
                // they never replace the original error.
                if(bInException == false)
                    throw new DataStoreException(m_oExceptionHelper.getErrorMessage(sqle));
            }
        }


    }






}
