/*
 * Exposes the runtime option constants interface as an instantiable class.
 */
package zenvatia.api.com;

import zenvatia.runtime.OptionConstants;

public class OptionConstantsClass implements OptionConstants {
}
