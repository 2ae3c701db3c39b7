/*
 * Holds string keys for the primitive adaptor strategies, including AdminRoleId and its
 * Vector-suffixed form.
 */
package zenvatia.api.client.adaptorkeys;

public interface PrimitiveAdaptorStrategyKeys
{
	String BOOLEAN = "Boolean";
	String INTEGER = "Integer";
	String DATE = "Date";
	String STRING = "String";
	String ADMIN_ROLE_ID = "AdminRoleId";
	String ADMIN_ROLE_ID_ARRAY = "AdminRoleIdVector";
}
