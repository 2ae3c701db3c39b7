/*
 * Declares how a federated identity mapping is created and three scopes of deletion, each keyed by
 * different identifiers; every method may fail with IOException or APIException.
 */
package zenvatia.api.client;

import java.io.IOException;
import java.util.Map;

public interface ILibertyFedMapping
{
   public void createFedIdentityMapping(String federatedId, String providerName, Map inAttributes)
      throws IOException, APIException;
   public void deleteFedIdentityMapping(String cardId, String providerName, String fedName)
      throws IOException, APIException;
   public void deleteFedUserIdentityMappings(String cardId, String fedName)
      throws IOException, APIException;
   public void deleteFedSecurityProviderIdentityMappings(String slsPartnerID, String fedName)
      throws IOException, APIException;
}
