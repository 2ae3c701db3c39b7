/*
 * Supplies the per-element adaptor for vectors of administrative groups, wrapping each element in
 * an APIAdministrativeGroupAdaptor. An element that is not an AdministrativeGroup fails the cast
 * with ClassCastException.
 */
package zenvatia.api.adaptors.objects;

import zenvatia.api.adaptors.APIVectorAdaptor;
import zenvatia.api.adaptors.IAPIAdaptor;
import zenvatia.da.admin.AdministrativeGroup;

/**
 * Adaptor for a vector of <I>AdministrativeGroup</I> objects.
 */
public class APIAdministrativeGroupVectorAdaptor extends APIVectorAdaptor {

    public final static String STRATEGY_KEY = "AdministrativeGroupVector";

    public APIAdministrativeGroupVectorAdaptor() {
    }

    public IAPIAdaptor adaptObject(Object o) {
        AdministrativeGroup myAdministrativeGroup = (AdministrativeGroup) o;
        return new APIAdministrativeGroupAdaptor(myAdministrativeGroup);
    }

}
