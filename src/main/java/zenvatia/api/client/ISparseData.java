package zenvatia.api.client;

import java.io.IOException;
import java.util.Map;

/**
 * A collection of objects held on the server, retrieved on demand by index,
 * range or name. The data is cached; should the underlying hierarchy change,
 * retrieve a new instance from the parent.
 */
public interface ISparseData
{

   /**
    * This method returns an object specified by index.
    * @param i An index into the sparse data set.
    * @return The specified object.
    * @throws BadArgumentException
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject getByIndex(int i)
         throws BadArgumentException, ObjectNotFoundException,
         TransportException, IOException;

   /**
    * This method returns an object specified by index. A map with object stubs
    * is filled in. The map must contain objects (not of the primitive type).
    * So, no int, float, etc. Use Integer.
    * @param i An index into the sparse data set.
    * @param mapping A map that is filled in with an object.
    * @return The specified object.
    * @throws BadArgumentException
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject getByIndex(int i, Map mapping)
         throws BadArgumentException, ObjectNotFoundException,
         TransportException, IOException;

   /**
    * This method returns the objects contained within some range.
    * @param i An index into the sparse data set.
    * @param j An ending index into the sparse data set (exclusive).
    * @return An array of objects for that particular range.
    * @throws BadArgumentException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject[] getByRange(int i, int j)
         throws BadArgumentException, TransportException, IOException;

   /**
    * This method returns the objects contained within some range.
    * @param i An index into the sparse data set.
    * @param j An ending index into the sparse data set (exclusive).
    * @param map A map that is filled in where each object is added with its
    * appropriate index.
    * @return An array of objects for that particular range.
    * @throws BadArgumentException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject[] getByRange(int i, int j, Map map)
         throws BadArgumentException, TransportException, IOException;

   /**
    * This method returns a object by its qualified name.
    * @param name A qualified name for a object to retrieve.
    * @return The IAPIObject from that name.
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject getByName(String name)
         throws ObjectNotFoundException, TransportException, IOException;

   /**
    * This method returns a object by its qualified name. The map is filled
    * with the object and its index in the original collection.
    * @param name A qualified name for a object to retrieve.
    * @param map A map that is filled in with the object and its index.
    * @return The IAPIObject from that name.
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject getByName(String name, Map map)
         throws ObjectNotFoundException, TransportException, IOException;

   /**
    * This method returns an entire set of objects by a set of names.
    * @param names An array of qualified names for a object to retrieve.
    * @return An array (of equal size to the names set) containing objects
    * whose order corresponds to the names in the name array.
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */
   public IAPIObject[] getByNames(String[] names)
         throws ObjectNotFoundException, TransportException, IOException;

   /**
    * This method returns an entire set of objects by a set of names. It will
    * fill in a map with the values it retrieves and their indices relative to
    * the original collection.
    * @param names An array of qualified names for a object to retrieve.
    * @param map A map that is filled in with the objects and their indices.
    * @return An array (of equal size to the names set) containing objects
    * whose order corresponds to the names in the name array.
    * @throws ObjectNotFoundException
    * @throws TransportException
    * @throws IOException
    */

   public IAPIObject[] getByNames(String[] names, Map map)
         throws ObjectNotFoundException, TransportException, IOException;

}
