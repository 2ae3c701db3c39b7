package zenvatia.api.client.impl;

import java.io.IOException;
import java.util.Map;

import zenvatia.api.client.APIException;
import zenvatia.api.client.APIServerProxy;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.ILibertyFedMapping;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.CreateFedIdentityMappingClientCmd;
import zenvatia.api.client.command.write.DeleteFedIdentityMappingClientCmd;
import zenvatia.api.client.command.write.DeleteFedIdentityMappingsClientCmd;
import zenvatia.api.client.command.write.DeleteFedSecurityProviderIdentityMappingClientCmd;

/**
 * Provides methods for managing identity mappings to SPs and IDPs for Liberty federation.
 */
public class LibertyFedMappingImpl implements ILibertyFedMapping
{
    private APIServerProxy serverproxy;

    /**
     * Creates an ILibertyFedMapping implementation instance.
     * @param apiproxy APIServerProxy object
     */
    public LibertyFedMappingImpl(APIServerProxy apiproxy)
    {
        serverproxy = apiproxy;
    }

    /**
     * Creates a new Liberty Federation mapping entry for user identification based on <code>fedIdentity</code>
     * for <code>ctUser</code>.
     *
     *  Example of a fedIdentity map object:
     *  {
     *      "FED_NAME" =  "#RedirectURL";   (REQUIRED)
     *      "MAPPED_DOMAIN" = "Liberty";    (REQUIRED)
     *      "MAPPED_NAME" = "someUser";     (REQUIRED)
     *   }
     *
     * @param providerType type of provider, e.g. IDP or SP
     * @param ctUser  Access Manager user name
     * @param fedIdentity map object of federation user <code>fedIdentify</code>
     * @exception IOException
     * @exception APIException
     */
    public void createFedIdentityMapping(String providerType, String ctUser, Map fedIdentity)
        throws IOException, APIException
    {
        // All argument checks run before the socket is taken, so bad input fails without touching
        // the connection.
        checkProviderType(providerType);

        // Only null is rejected; an empty user name passes through.
        if (ctUser == null)
        {
            throw new BadArgumentException("ctUser param is required.");
        }

        // Only a null map is rejected here. The key check below tests presence only, so a required
        // key mapped to null still passes.
        if (fedIdentity == null)
        {
            throw new BadArgumentException("fedIdentity map param is required");
        }

        // FED_NAME, MAPPED_DOMAIN, MAPPED_NAME are required in fedIdentity map
        if(!(fedIdentity.containsKey("FED_NAME") && fedIdentity.containsKey("MAPPED_DOMAIN") &&
                fedIdentity.containsKey("MAPPED_NAME")))
        {
            throw new BadArgumentException("fedIdentity map param is incomplete.");
        }

        // Holds the socket's monitor for the whole command so it cannot interleave with other
        // callers locking the same socket.
        synchronized (serverproxy.getAndCheckSocket())
        {
            IAPIClientCommand cmd = new CreateFedIdentityMappingClientCmd(providerType, ctUser, fedIdentity);
            serverproxy.execute(cmd);
        }

    }


    /**
     * Deletes a federation identity mapping entry of <code>ctUser</code> based on the security domain
     * <code>securityDomain</code>.
     *
     * @param providerType type of provider, e.g. IDP or SP
     * @param ctUser Access Manager user name
     * @param securityDomain security domain, e.g. Liberty
     * @exception IOException if include failure of local/remote connection
     * @exception APIException
     */
    public void deleteFedIdentityMapping(String providerType, String ctUser, String securityDomain)
        throws IOException, APIException
    {

        checkProviderType(providerType);

        if (ctUser == null)
        {
            throw new BadArgumentException("ctUser param is required.");
        }

        if (securityDomain == null)
        {
            throw new BadArgumentException("securityDomain param is required.");
        }

        synchronized (serverproxy.getAndCheckSocket())
        {
            IAPIClientCommand cmd = new DeleteFedIdentityMappingClientCmd(providerType, ctUser, securityDomain);
            serverproxy.execute(cmd);
        }

    }

    /**
     * Deletes all federation mapping entry of <code>ctUser</code>. Use this carefully.
     *
     * @param providerType type of provider, e.g. IDP or SP
     * @param ctUser Access Manager user name
     * @exception IOException if include failure of local/remote connection
     * @exception APIException
     */
    public void deleteFedUserIdentityMappings(String providerType, String ctUser)
        throws IOException, APIException
    {

        checkProviderType(providerType);

        if (ctUser == null)
        {
            throw new BadArgumentException("ctUser param is required.");
        }

        // Removes every mapping of this user for the given provider type in one command.
        synchronized (serverproxy.getAndCheckSocket())
        {
            IAPIClientCommand cmd = new DeleteFedIdentityMappingsClientCmd(providerType, ctUser);
            serverproxy.execute(cmd);
        }

    }

    /**
     * Deletes all federation mapping entries based on the security domain. Use this carefully.
     *
     * @param providerType type of provider, e.g. IDP or SP
     * @param securityDomain security domain, e.g. Liberty
     * @exception IOException if include failure of local/remote connection
     * @exception APIException
     */
    public void deleteFedSecurityProviderIdentityMappings(String providerType, String securityDomain)
        throws IOException, APIException
    {
        checkProviderType(providerType);

        if (securityDomain == null)
        {
            throw new BadArgumentException("securityDomain param is required.");
        }

        // Removes every mapping in the security domain for the given provider type in one command.
        synchronized (serverproxy.getAndCheckSocket())
        {
            IAPIClientCommand cmd = new DeleteFedSecurityProviderIdentityMappingClientCmd(providerType, securityDomain);
            serverproxy.execute(cmd);
        }

    }

    /**
     * Accepts "SP" or "IDP" in any letter case. The caller's spelling, not a normalized form, is
     * what goes into the command.
     */
    private void checkProviderType(String providerType) throws APIException
    {
        if (providerType == null)
        {
            throw new BadArgumentException("ProviderType param is required.");
        }

        if (!("SP".equalsIgnoreCase(providerType)) && !("IDP".equalsIgnoreCase(providerType)))
        {
            throw new BadArgumentException("only Liberty provider types are valid");
        }
    }

}
