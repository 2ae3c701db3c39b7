/*
 * A value attached to one user, which getUser returns, stored either as a single value or as an
 * Object array, with an int value type and the inherited IUserPropertyTypes constants.
 */
package zenvatia.api.client;

import java.io.IOException;

/**
 * This class demarcates a user property that is attached to a user.
 */

public interface IUserProperty extends IAPIObject, IName, IDescription,
ICreatable, IUserPropertyTypes
{
   public boolean isSet();

   public int getValueType();
   public void setValue(Object value);
   public Object[] getValues();
   public void setValues(Object[] values);

   /**
    * These repeat ICreatable's signatures exactly, so one implementation satisfies both
    * interfaces.
    */
   public void save() throws IOException, APIException;
   public void save(int flushMode) throws IOException, APIException;
   public void delete() throws IOException, APIException;
   public void delete(int flushMode) throws IOException, APIException;

   public IUser getUser();
}
