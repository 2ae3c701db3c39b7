package zenvatia.api.client;

import java.io.IOException;

/**
 * This class demarcates whether this object commits to the server upon
 * modification.
 */

public interface ICreatable
{

   /***************************************************************************
    ** Modifying flush mode is auto. Adding is force.
    */
   public static final int AUTO_FLUSH = 0;

   /***************************************************************************
    ** Modifying flush mode is force (forces change to server).
    */
   public static final int FORCE_FLUSH = 1;

   /***************************************************************************
    ** Modifying flush mode is delayed (done in batch).
    */
   public static final int FLUSH_ONLY = 2;

   /***************************************************************************
    ** This method saves (creates or modifies) the underlying object to the
    ** database and makes the object un-dirty.
    ** @exception IOException
    ** @exception APIException
    */

   public void save()
      throws IOException, APIException;

   /***************************************************************************
    ** Saves (creates or modifies) the underlying object using the given
    ** flush mode.
    ** @param flushMode Either ICreatable.AUTO_FLUSH, ICreatable.FORCE_FLUSH, or
    ** ICreatable.FLUSH_ONLY
    ** @exception IOException
    ** @exception APIException
    */

   public void save(int flushMode)
      throws IOException, APIException;

   /***************************************************************************
    ** This method deletes the underlying object and makes the object un-dirty.
    ** Caution should be taken so as to not delete a object by accident.
    ** @exception IOException
    ** @exception APIException
    */
   public void delete()
      throws IOException, APIException;

   /***************************************************************************
    ** This method deletes the underlying object and makes the object un-dirty.
    ** @param flushMode Same as save() with flushMode.
    ** Caution should be taken so as to not delete a object by accident.
    ** @exception IOException
    ** @exception APIException
    */
   public void delete(int flushMode)
      throws IOException, APIException;

}
