/*
 * Exposes the Liberty ID mapping constants interface as an instantiable class.
 */
package zenvatia.api.com;

import zenvatia.api.common.LibertyIDMappingConstants;

public class LibertyIDMappingConstantsClass implements LibertyIDMappingConstants
{
}
