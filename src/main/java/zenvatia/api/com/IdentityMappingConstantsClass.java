/*
 * Exposes the identity mapping constants interface as an instantiable class.
 */
package zenvatia.api.com;

import zenvatia.api.common.IdentityMappingConstants;

public class IdentityMappingConstantsClass implements IdentityMappingConstants
{
}
