/*
 * Group settings built via IBulkAPI.makeGroupChange and handed to modifyGroups.
 */
package zenvatia.api.client;

public interface IGroupChange
{
   public void setPublic(boolean isPublic);
   public void setAdministrativeGroup(IAdministrativeGroup administrativeGroup);
}
