/*
 * Hands out sequence numbers in blocks of 1000 reserved from the SQL store. Each method takes a
 * connection from the shared SQLFactory and calls reserveSequence(1000). It frees that connection
 * in a finally block, then builds a ReservedSequence or a ReservedSequenceMomento whose upper
 * bound is the returned start plus 1000. Each ReservedSequence built here is given this factory as
 * its last argument.
 */
package zenvatia.da.sql.admin.factory.util;

import zenvatia.da.admin.factory.util.PersistentReservedSequenceFactory;
import zenvatia.da.admin.util.ReservedSequence;
import zenvatia.da.admin.util.ReservedSequenceMomento;
import zenvatia.da.admin.util.Sequence;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.sql.admin.factory.SQLFactory;
import zenvatia.da.sql.util.SQLConnection;
import zenvatia.util.debug.Debug;

/**
 * The SQLReservedSequenceFactory interprets Sequence requests using a
 * SQL database.
 */
public class SQLReservedSequenceFactory implements
    PersistentReservedSequenceFactory
{
    /**
     * The SQLFactory for which this is the ReservedSequenceFactory.
     */
    private SQLFactory sqlFactory = null;

    /**
     * Constructs a new SQLReservedSequenceFactory for the given SQLFactory.
     *
     * @param sqlFactory The SQLFactory using this ReservedSequenceFactory.
     */
    public SQLReservedSequenceFactory (SQLFactory sqlFactory) {
        this.sqlFactory = sqlFactory;
    }

    // Implementation of PersistentReservedSequenceFactory

    public synchronized Sequence createSequence (String name)
        throws DataStoreException
    {
        ReservedSequence sequence = null;

        SQLConnection connection
            = sqlFactory.getSQLConnection();
        try {
            // Reserves the next block from the store; if it returns 5000, the sequence gets start
            // 5000 and upper bound 6000.
            long sequenceStart
                = connection.reserveSequence(1000);

            sequence
            = new ReservedSequence(
                name,
                sequenceStart + 1000L,
                sequenceStart,
                this
            );
        }
        finally {
            // Runs even when reserveSequence throws, in which case the exception propagates
            // instead of a null sequence being returned.
            connection.free();
        }
        return sequence;
    }

    public Sequence getSequence (String name)
        throws DataStoreException, NoSuchEntryException
    {
        // Delegates to the two-argument form with reserveBlock set to true.
        return getSequence(name, true);
    }

    public Sequence getSequence (String name, boolean reserveBlock)
        throws DataStoreException
    {
        if (Debug.isActive()) {
            Debug.println(
                "SQLReservedSequenceFactory.getSequence(\""
                + name
                + "\")"
            );
        }

        ReservedSequenceMomento momento = null;

        SQLConnection connection
            = sqlFactory.getSQLConnection();
        try {
            momento = new ReservedSequenceMomento();

            momento.sequenceValue
            = connection.reserveSequence(1000);

            // Offset momento for ReservedSequence.

            momento.increment = 1000L;
            // Derived from the start just reserved, so it must come after the reserveSequence
            // call.
            momento.upperBound
            = momento.sequenceValue + 1000L;
        }
        finally {
            connection.free();
        }
        // Built after the connection is freed, from the momento's upper bound and start value.
        return new ReservedSequence(
            name, momento.upperBound, momento.sequenceValue, this
        );
    }

    public ReservedSequenceMomento updateSequence (String name)
        throws DataStoreException
    {
        SQLConnection connection
            = sqlFactory.getSQLConnection();
        try {
            ReservedSequenceMomento momento
                = new ReservedSequenceMomento();

            // Uses the same block size of 1000 as the other two methods; the added 1000L must
            // match the size passed here.
            momento.sequenceValue
            = connection.reserveSequence(1000);

            // Offset momento for ReservedSequence.

            momento.increment = 1000L;
            momento.upperBound
            = momento.sequenceValue
            + 1000L;

            // Returned from inside try; the finally still frees the connection before the caller
            // gets the momento.
            return momento;
        }
        finally {
            connection.free();
        }
    }
}
