/*
 * Declares how a user mapping is created under a card id from an attribute map, and how mappings
 * are deleted by card and user, by card only, or by user id.
 */
package zenvatia.api.client;

import java.io.IOException;
import java.util.Map;

public interface IUserMapping
{
   public void createUserMapping(String cardId, Map inAttributes) throws IOException, APIException;
   public void deleteUserMapping(String cardId, String userId) throws IOException, APIException;
   public void deleteUserMappings(String cardId) throws IOException, APIException;
   public void deleteDomainMappings(String userId) throws IOException, APIException;

}
