/*
 * Exposes the runtime credential constants interface as an instantiable class.
 */
package zenvatia.api.com;

import zenvatia.runtime.CredentialConstants;

public class CredentialConstantsClass
  implements CredentialConstants
{
}
