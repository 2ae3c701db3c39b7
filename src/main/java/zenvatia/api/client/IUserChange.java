/*
 * User settings built via IBulkAPI.makeUserChange, which starts with no changed properties, and
 * handed to modifyUsers, which applies the same change to each identified user.
 */
package zenvatia.api.client;

import java.util.Date;

public interface IUserChange
{
   public void setUserProperty(String propertyName, Object value);
   public void setStartDate(Date startDate);
   public void setEndDate(Date endDate);
   public void setPasswordExpirationDate(Date passwordExpirationDate);
   public void setAdminLockedout(boolean isLockedout);
   public void setPublic(boolean isPublic);
   public void setAdministrativeGroup(IAdministrativeGroup administrativeGroup);
   public void initUserProperty(String propertyName, Object value);
}
