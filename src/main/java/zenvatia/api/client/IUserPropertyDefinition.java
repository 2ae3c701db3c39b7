package zenvatia.api.client;

/******************************************************************************
** <B>Purpose:</B><BR>
** A container interface that represents a user property definition.  User
** properties are defined at the server end to allow users to attach any number
** of ad-hoc or predetermined user attributes to users.
**
******************************************************************************/

public interface IUserPropertyDefinition extends IAPIObject, IName, ICreatable,
IOwnable, IDescription, IUserPropertyTypes
{
   /**
    * Denotes whether this user defined property is multivalued.
    * @return True if the property is multivalued.
    */
   public boolean isMultiValued();
   public void setMultiValued(boolean isMultiValued);

   /**
    * Denotes this ValueType. Get an integer value from an IUserPropertyTypes
    * compatible interface.
    * @return The value type, one of the IUserPropertyTypes constants.
    */
   public int getValueType();
   /**
    * Takes one of the IUserPropertyTypes codes. INT_VAL and INTEGER_VAL are both 4, so the two are
    * interchangeable.
    */
   public void setValueType(int valueType);

   public boolean isReadOnly();
   public void setReadOnly(boolean isReadOnly);

   public boolean isExportable();
   public void setExportable(boolean isExportable);

   public boolean isHelpDeskAccessible();
   public void setHelpDeskAccessible(boolean isHelpDeskAccessible);

   /**
    * No setter is offered, so the external flag cannot be changed through this interface.
    */
   public boolean isExternal();

   public String getProviderName();
   public void setProviderName(String providerName);
}
