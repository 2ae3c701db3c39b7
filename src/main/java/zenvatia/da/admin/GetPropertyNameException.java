package zenvatia.da.admin;

import zenvatia.da.exception.DataStoreException;

/**
 * Runtime wrapper for a DataStoreException, so that it can pass through
 * the sorting of property definitions and be rethrown as the original
 * exception afterwards.
 */
class GetPropertyNameException
    extends RuntimeException
{
    DataStoreException originalException;

    GetPropertyNameException(DataStoreException dsExc)
    {
        originalException = dsExc;
    }

    DataStoreException getOriginalException()
    {
        return originalException;
    }
}
