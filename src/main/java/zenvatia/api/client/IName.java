package zenvatia.api.client;

/**
 * Denotes that an object has a name.
 */

public interface IName
{
   /***************************************************************************
    ** <B>Purpose:</B><BR>
    ** Returns the name of the object.
    **
    ** @return The name of this object.
    */

   public String getName();

   /***************************************************************************
    ** <B>Purpose:</B><BR>
    ** Sets the name of the object. Setting this value may have no effect if
    ** the name of this object is not editable. Note that after changing the
    ** name, this object instance must be saved.
    ** @param name The name of the object.
    */

   public void setName(String name);
}
