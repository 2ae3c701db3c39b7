/*
 * Builds and hands out comparators that order administration objects according to a client user's
 * sort settings. A static initializer fills one map per object kind, keyed by sort-key strings
 * such as "SORT_BY_NAME". Each key maps to a two-element array whose slot 0 sorts ascending and
 * slot 1 descending. The public getters pass the matching map to getComparator, which reads the
 * client's SortControl to pick the key and the slot. Each comparator derives a string key from an
 * object through getKey, and the shared Sorter base handles null keys, data-access failures and
 * direction.
 */
package zenvatia.da.admin.factory.sort;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import zenvatia.da.admin.AdminDA;
import zenvatia.da.admin.AdministrativeGroup;
import zenvatia.da.admin.AdministrativeRole;
import zenvatia.da.admin.Application;
import zenvatia.da.admin.ApplicationFunction;
import zenvatia.da.admin.ApplicationURL;
import zenvatia.da.admin.ClientUser;
import zenvatia.da.admin.Entitlement;
import zenvatia.da.admin.Entity;
import zenvatia.da.admin.OwnableObject;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.admin.PropertyDefinition;
import zenvatia.da.admin.SmartRule;
import zenvatia.da.admin.User;
import zenvatia.da.admin.WebServer;
import zenvatia.da.admin.search.SortControl;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;

/**
 * Only static members are used, and the comparators keep no per-call state, so the same instances
 * are handed to every caller.
 */
public class ComparatorFactory {

    /**
     * Each map goes from a sort-key string to a Comparator[2], with index 0 ascending and index 1
     * descending, and getComparator relies on that layout. The maps are private, are written only
     * in the static initializer, and are only read afterwards.
     */
    private static final Map USER_COMPARATORS = new HashMap();
    private static final Map GROUP_COMPARATORS = new HashMap();
    private static final Map ENTITLEMENT_COMPARATORS = new HashMap();
    private static final Map PROPERTY_DEFINITION_COMPARATORS = new HashMap();
    private static final Map PASSWORD_POLICY_COMPARATORS = new HashMap();
    private static final Map ADMINISTRATIVE_ROLE_COMPARATORS = new HashMap();
    private static final Map WEB_SERVER_COMPARATORS = new HashMap();
    private static final Map ADMINISTRATIVE_GROUP_COMPARATORS = new HashMap();
    private static final Map APPLICATION_COMPARATORS = new HashMap();
    private static final Map APPLICATION_FUNCTION_COMPARATORS = new HashMap();
    private static final Map APPLICATION_URL_COMPARATORS = new HashMap();
    private static final Map SMART_RULE_COMPARATORS = new HashMap();
    /**
     * Returned when no comparator can be chosen; it reports every pair as equal, so it imposes no
     * order on the elements.
     */
    private static final Comparator NULL_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            return 0;
        }
    };

    /**
     * Read once, when the class is initialized, from the admin configuration. QualifiedNameSorter
     * uses it to tell a top-level group name, which lacks the delimiter, from a nested one. Its
     * initializer appears before the static block, so it is set before the comparators are built.
     */
    private static String QNAME_DELIMITER =
	AdminDA.getAdminConfigurationData()
	.getQualifiedNameDelimiter();

    
    /**
     * Registers every sort key the getters support; a key absent from a map falls through to
     * NULL_COMPARATOR in getComparator. To add a sort option, put an ascending/descending pair
     * under the new key in the right map, keeping that order.
     */
    static
    {
        // Shared by the user and group maps under SORT_BY_ADMIN_GROUP, so those objects must be
        // OwnableObject. The key is the qualified name of the owning administrative group, and a
        // NoSuchEntryException from that lookup makes compare treat the pair as equal.
        final Comparator[] adminGroupComparators = {
            new AscendingSorter() {
                public String getKey(Object object) throws DataStoreException, NoSuchEntryException {
                    return ((OwnableObject)object).getAdministrativeGroup().getQualifiedName();
                }
            },
            new DescendingSorter() {
                public String getKey(Object object) throws DataStoreException, NoSuchEntryException {
                    return ((OwnableObject)object).getAdministrativeGroup().getQualifiedName();
                }
            }
        };
        // Also shared: users under SORT_BY_ID and groups under SORT_BY_NAME are both ordered by
        // Entity.getName, so both must be Entity.
        final Comparator[] entityNameComparators = {
            new AscendingSorter() {
                public String getKey(Object object) throws DataStoreException {
                    return ((Entity)object).getName();
                }
            },
            new DescendingSorter() {
                public String getKey(Object object) throws DataStoreException {
                    return ((Entity)object).getName();
                }
            }
        };
        
        USER_COMPARATORS.put(
            "SORT_BY_ADMIN_GROUP",
            adminGroupComparators);
        USER_COMPARATORS.put(
            "SORT_BY_FIRST_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((User)object).getFirstName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((User)object).getFirstName();
                    }
                }});
        USER_COMPARATORS.put(
            "SORT_BY_LAST_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((User)object).getLastName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((User)object).getLastName();
                    }
                }});
        USER_COMPARATORS.put(
            "SORT_BY_ID",
            entityNameComparators);
        GROUP_COMPARATORS.put(
            "SORT_BY_ADMIN_GROUP",
            adminGroupComparators);
        GROUP_COMPARATORS.put(
            "SORT_BY_NAME",
            entityNameComparators);
        // Orders entitlements by the name of the resource each one refers to.
        ENTITLEMENT_COMPARATORS.put(
            "SORT_BY_APPLICATION",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((Entitlement)object).getResource().getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((Entitlement)object).getResource().getName();
                    }
                }
            });
        // The allow flag becomes "true" or "false" and is compared as text. Because "false"
        // precedes "true", ascending order lists entitlements whose isAllowEntitlement is false
        // first; for example, [allowed, not allowed] becomes [not allowed, allowed].
        ENTITLEMENT_COMPARATORS.put(
            "SORT_BY_ACCESS",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return booleanToString(((Entitlement)object).isAllowEntitlement());
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return booleanToString(((Entitlement)object).isAllowEntitlement());
                    }
                }
            });
        PROPERTY_DEFINITION_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((PropertyDefinition)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((PropertyDefinition)object).getName();
                    }
                }
            });
        // Same text comparison as SORT_BY_ACCESS: ascending puts non-exportable definitions before
        // exportable ones, and the external-flag pair below works the same way.
        PROPERTY_DEFINITION_COMPARATORS.put(
            "SORT_BY_EXPORT_FLAG",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return booleanToString(((PropertyDefinition)object).isExportable());
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return booleanToString(((PropertyDefinition)object).isExportable());
                    }
                }
            });
        PROPERTY_DEFINITION_COMPARATORS.put(
            "SORT_BY_EXTERNAL_FLAG",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) {
                        return booleanToString(((PropertyDefinition)object).isExternal());
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) {
                        return booleanToString(((PropertyDefinition)object).isExternal());
                    }
                }
            });
        // Roles get their own pair that casts to AdministrativeRole instead of sharing
        // adminGroupComparators; the key is still the owning group's qualified name.
        ADMINISTRATIVE_ROLE_COMPARATORS.put(
            "SORT_BY_ADMIN_GROUP",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((AdministrativeRole)object).getAdministrativeGroup().getQualifiedName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((AdministrativeRole)object).getAdministrativeGroup().getQualifiedName();
                    }
                }
            });
        ADMINISTRATIVE_ROLE_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) {
                        return ((AdministrativeRole)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) {
                        return ((AdministrativeRole)object).getName();
                    }
                }
            });
        WEB_SERVER_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((WebServer)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((WebServer)object).getName();
                    }
                }
            });
        ADMINISTRATIVE_GROUP_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((AdministrativeGroup)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((AdministrativeGroup)object).getName();
                    }
                }
            });
        // Unlike the plain name sort, this pair keeps top-level administrative groups apart from
        // nested ones; see QualifiedNameSorter.
        ADMINISTRATIVE_GROUP_COMPARATORS.put(
            "SORT_BY_QUALIFIED_NAME",
            new Comparator[] {
                new QualifiedNameSorter(true),
                new QualifiedNameSorter(false)
            });
        PASSWORD_POLICY_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((PasswordPolicy)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((PasswordPolicy)object).getName();
                    }
                }
            });
        APPLICATION_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((Application)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((Application)object).getName();
                    }
                }
            });
        APPLICATION_FUNCTION_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((ApplicationFunction)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((ApplicationFunction)object).getName();
                    }
                }
            });
        APPLICATION_URL_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((ApplicationURL)object).getName();
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return ((ApplicationURL)object).getName();
                    }
                }
            });
        // Smart rules have no single name field, so the key is composed by getSmartRuleName.
        SMART_RULE_COMPARATORS.put(
            "SORT_BY_NAME",
            new Comparator[] {
                new AscendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return getSmartRuleName((SmartRule)object);
                    }
                },
                new DescendingSorter() {
                    public String getKey(Object object) throws DataStoreException {
                        return getSmartRuleName((SmartRule)object);
                    }
                }
            });
    }

    /**
     * Subclasses supply getKey, and compare turns two keys into an order, multiplying by ascend to
     * flip the direction.
     */
    abstract static class Sorter implements Comparator {
        /**
         * 1 for ascending, -1 for descending; every non-zero result of compare is multiplied by
         * it.
         */
        private final int ascend;

        protected Sorter(boolean isAscending)
        {
            this.ascend = (isAscending ? 1 : -1);
        }

        /**
         * Null keys sort before non-null ones in ascending order and after them in descending
         * order, and two nulls are equal. Ascending example: keys null and "x" give -1, so null
         * comes first; descending gives +1. For non-null keys "beta" and "Alpha", compareKeys is
         * positive, so ascending puts Alpha first. Descending multiplies by -1 and puts beta
         * first.
         */
        public int compare(Object o1, Object o2)
        {
            try
            {
                String key1 = this.getKey(o1);
                String key2 = this.getKey(o2);
                if (key1 == null)
                    return (key2 == null ? 0 : -1 * this.ascend);
                else /* key1 != null */
                    if (key2 == null)
                        return this.ascend;
                else /* key2 != null */
                    return this.compareKeys(key1, key2) * this.ascend;
            }
            catch (DataStoreException e)
            {
                // When a key cannot be read from the data store, or a referenced entry is missing,
                // the pair is reported as equal instead of the exception escaping the sort.
                return 0;
            }
            catch (NoSuchEntryException e)
            {
                return 0;
            }
        }

        /**
         * Case-insensitive by default, so "admin" and "Admin" compare as equal;
         * QualifiedNameSorter overrides this. It is only reached with two non-null keys.
         */
        protected int compareKeys(String key1, String key2)
        {
            return key1.compareToIgnoreCase(key2);
        }

        /**
         * Lets boolean fields reuse the string comparison, with "false" ordering before "true".
         */
        protected String booleanToString(boolean value)
        {
            return (value ? "true" : "false");
        }

        /**
         * Derives the sort key from one element and may return null, which compare orders as
         * described there. The anonymous subclasses in the static block cast the object to the
         * type their map serves.
         */
        protected abstract String getKey(Object object) throws DataStoreException, NoSuchEntryException;
    }

    /**
     * Fixes the direction at construction, so the anonymous subclasses only need to supply getKey.
     */
    abstract static class AscendingSorter extends Sorter {
        AscendingSorter() { super(true); }
    }

    abstract static class DescendingSorter extends Sorter {
        DescendingSorter() { super(false); }
    }

    /**
     * Orders administrative groups by qualified name. In ascending order every top-level name, one
     * without QNAME_DELIMITER, comes ahead of every nested name. Within the same tier, names
     * compare case-insensitively.
     */
    static class QualifiedNameSorter extends Sorter {
        QualifiedNameSorter(boolean isAscending) { super(isAscending); }

        public String getKey(Object object) throws DataStoreException, NoSuchEntryException
        {
            return ((AdministrativeGroup)object).getQualifiedName();
        }

        /**
         * The tier result is multiplied by ascend in compare, so descending order lists nested
         * groups first. Ascending example: take "zeta", which is top-level, and a nested key made
         * of "a", the delimiter and "b". isTopLevel1 is true and isTopLevel2 is false, so the
         * result is -1 and zeta comes first, though it is alphabetically later.
         */
        public int compareKeys(String key1, String key2)
        {
            boolean isTopLevel1 = (key1.indexOf(QNAME_DELIMITER) < 0);
            boolean isTopLevel2 = (key2.indexOf(QNAME_DELIMITER) < 0);
            if (isTopLevel1 == isTopLevel2)
            	return key1.compareToIgnoreCase(key2);
            return (isTopLevel1 ? -1 : 1);
        }
    }

    

    /**
     * Each getter selects the map for one object kind. The returned comparator reflects the
     * client's sort settings at the moment of the call, so it must be fetched again after those
     * settings change.
     */
    public static Comparator getUserComparator(ClientUser clientUser) {
        return getComparator(USER_COMPARATORS, clientUser);
    }

    public static Comparator getGroupComparator(ClientUser clientUser) {
        return getComparator(GROUP_COMPARATORS, clientUser);
    }

    /**
     * Administrative users share the user map, so the same four keys apply and the same casts to
     * User, Entity and OwnableObject must hold.
     */
    public static Comparator getAdministrativeUserComparator(ClientUser clientUser) {
        return getUserComparator(clientUser);
    }

    public static Comparator getEntitlementComparator(ClientUser clientUser) {
        return getComparator(ENTITLEMENT_COMPARATORS, clientUser);
    }

    public static Comparator getPropertyDefinitionComparator(ClientUser clientUser) {
        return getComparator(PROPERTY_DEFINITION_COMPARATORS, clientUser);
    }

    public static Comparator getAdministrativeRoleComparator(ClientUser clientUser) {
        return getComparator(ADMINISTRATIVE_ROLE_COMPARATORS, clientUser);
    }


    public static Comparator getWebServerComparator(ClientUser clientUser) {
        return getComparator(WEB_SERVER_COMPARATORS, clientUser);
    }

    public static Comparator getAdministrativeGroupComparator(ClientUser clientUser) {
        return getComparator(ADMINISTRATIVE_GROUP_COMPARATORS, clientUser);
    }

    public static Comparator getPasswordPolicyComparator(ClientUser clientUser) {
        return getComparator(PASSWORD_POLICY_COMPARATORS, clientUser);
    }

    public static Comparator getApplicationComparator(ClientUser clientUser) {
        return getComparator(APPLICATION_COMPARATORS, clientUser);
    }

    public static Comparator getApplicationFunctionComparator(ClientUser clientUser) {
        return getComparator(APPLICATION_FUNCTION_COMPARATORS, clientUser);
    }

    public static Comparator getApplicationURLComparator(ClientUser clientUser) {
        return getComparator(APPLICATION_URL_COMPARATORS, clientUser);
    }

    public static Comparator getSmartRuleComparator(ClientUser clientUser) {
        return getComparator(SMART_RULE_COMPARATORS, clientUser);
    }


    /**
     * Ascending maps to slot 0 and descending to slot 1. Any NullPointerException yields
     * NULL_COMPARATOR: a null client user, a null sort control, or a sort key with no entry, where
     * get returns null and indexing fails. Example: key "SORT_BY_NAME" with descending order on
     * the application map returns the DescendingSorter over Application.getName.
     */
    private static Comparator getComparator(Map comparators, ClientUser clientUser) {
        try {
            SortControl sortControl = clientUser.getSortControl();
            int index = (sortControl.isAscending() ? 0 : 1);
            String key = sortControl.getSortKey();
            return ((Comparator[])comparators.get(key))[index];
        }
        catch (NullPointerException e) {
            return NULL_COMPARATOR;
        }
    }


    /**
     * Joins property name, operator and value with single spaces, and the value is converted with
     * toString. For example, property name "dept", operator "=" and value "sales" give "dept =
     * sales", and rules are ordered by that whole string.
     */
    private static String getSmartRuleName(SmartRule rule) throws DataStoreException {
        String propName = rule.getPropertyDefinition().getName();
        String opName = rule.getOperator();
        String value = rule.getValue().toString();
        return new StringBuffer().
            append(propName).
            append(" ").
            append(opName).
            append(" ").
            append(value).
            toString();
    }
}
