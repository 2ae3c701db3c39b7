/*
 * Exposes the identity mapping provider constants as an instantiable class.
 */
package zenvatia.api.com;

import zenvatia.api.common.IdentityMappingProviderConstants;

public class IdentityMappingProviderConstantsClass implements IdentityMappingProviderConstants
{
}
