/*
 * Assigns a fixed integer code to each kind of administrative event: connection steps, create,
 * modify and delete operations, lookups, CHECK_ operations, bulk start and end markers, cache
 * flushes and server startup. The codes are grouped by hundreds, so the value divided by 100 gives
 * the block. For example, 1507 / 100 = 15 is the server block, and 2017 / 100 = 20 is the property
 * definition block. Inside each block the codes run without gaps from the block base upward, and
 * no value repeats anywhere in the file. The interface holds only constants, with no methods,
 * state or required call order, so any code can read the values directly.
 */
package zenvatia.logging.admin;

/**
 * This interface lists all of the Administrative Event IDs. 
 * It can be used to get a specific event by referencing the interface name and slot name:
 * AdministrativeEventIDs.LOGIN
 *
 */
public interface AdministrativeEventIDs {
    
    /**
     * The three negative codes sit below every positive block, so they can never collide with an
     * operation code. Since the lowest positive code is 100, any value here below 100 is one of
     * these three. Under Java's truncating integer division, -3 / 100, -2 / 100 and -1 / 100 all
     * give 0, a block number that no positive code here produces. Interface fields are implicitly
     * public, static and final, and these initialisers are compile-time constants. Javac therefore
     * copies the values into each class that uses them, and changing a number here needs those
     * classes recompiled before they see it.
     */
    public static final int    REFERENTIAL_INTEGRITY_ERROR_EVENT = -3;
    public static final int    INTERNAL_ERROR_EVENT              = -2;
    /**
     * Only these three constants end in _EVENT, so that suffix marks a code that names no
     * operation. Any value added to this group must stay below 100 and must not reuse -1, -2 or
     * -3.
     */
    public static final int    UNKNOWN_EVENT                     = -1;
    /**
     * Block 1 holds three codes, 100 to 102, ordered CONNECT, LOGIN, DISCONNECT. Nothing in these
     * values enforces that order; it only fixes which number each name compares equal to.
     */
    public static final int    CONNECT                           = 100;
    public static final int    LOGIN                             = 101;
    public static final int    DISCONNECT                        = 102;
    /**
     * Block 2, from 200 to 216, starts with the three write codes at the base, 200 to 202. After
     * them come single lookups by default, UID and transfer, then a five-code lookup set, then the
     * CHECK_ codes.
     */
    public static final int    CREATE_PASSWORD_POLICY            = 200;
    public static final int    MODIFY_PASSWORD_POLICY            = 201;
    public static final int    DELETE_PASSWORD_POLICY            = 202;
    public static final int    GET_DEFAULT_PASSWORD_POLICY       = 203;
    public static final int    SET_DEFAULT_PASSWORD_POLICY       = 204;
    public static final int    GET_PASSWORD_POLICY_BY_UID        = 205;
    public static final int    TRANSFER_PASSWORD_POLICY          = 206;
    /**
     * 207 to 211 follow the five-code pattern that recurs through the file: NUMBER_OF at the base,
     * then BY_INDEX at +1, BY_RANGE at +2, the singular BY_NAME at +3 and the plural BY_NAME at
     * +4. For example, GET_PASSWORD_POLICIES_BY_RANGE = 207 + 2 = 209. The only plural name is the
     * one with the extra S, so code that picks by name must match the exact constant.
     */
    public static final int    GET_NUMBER_OF_PASSWORD_POLICIES   = 207;
    public static final int    GET_PASSWORD_POLICY_BY_INDEX      = 208;
    public static final int    GET_PASSWORD_POLICIES_BY_RANGE    = 209;
    public static final int    GET_PASSWORD_POLICY_BY_NAME       = 210;
    public static final int    GET_PASSWORD_POLICIES_BY_NAME     = 211;
    /**
     * The CHECK_ run, 212 to 216, comes after every other password policy code. It includes
     * CHECK_GET_PASSWORD_POLICIES, the only CHECK_GET_ name in the file, so a CHECK_ prefix here
     * does not always pair with a write code.
     */
    public static final int    CHECK_CREATE_PASSWORD_POLICY      = 212;
    public static final int    CHECK_DELETE_PASSWORD_POLICY      = 213;
    public static final int    CHECK_MODIFY_PASSWORD_POLICY      = 214;
    public static final int    CHECK_SET_DEFAULT_PASSWORD_POLICY = 215;
    public static final int    CHECK_GET_PASSWORD_POLICIES       = 216;

    /**
     * Block 3 is the smallest block here: two default-lifetime lookups and TEST_SERVER, 300 to
     * 302, with no CHECK_ codes and no five-code sets.
     */
    public static final int    GET_DEFAULT_ACCOUNT_LIFETIME      = 300;
    public static final int    GET_DEFAULT_PASSWORD_LIFETIME     = 301;
    public static final int    TEST_SERVER                       = 302;
    
    /**
     * Block 4, from 400 to 427, opens with GET_ACTIVE_USER at the base and puts CREATE at 401. So
     * "base = create" holds in some blocks but not in this one, and code should always use the
     * names, not offsets from the base.
     */
    public static final int    GET_ACTIVE_USER                          = 400;
    public static final int    CREATE_ADMIN_USER                        = 401;
    public static final int    MODIFY_ADMIN_USER                        = 402;
    public static final int    DELETE_ADMIN_USER                        = 403;
    public static final int    GET_ADMINISTRATIVE_USER_BY_UID           = 404;
    public static final int    GET_NUMBER_OF_ADMINISTRATIVE_USERS       = 405;
    public static final int    GET_ADMINISTRATIVE_USER_BY_INDEX         = 406;
    public static final int    GET_ADMINISTRATIVE_USERS_BY_RANGE        = 407;
    public static final int    GET_ADMINISTRATIVE_USER_BY_NAME          = 408;
    public static final int    GET_ADMINISTRATIVE_USERS_BY_NAME         = 409;
    /**
     * The search-result set 410 to 414 keeps the five-code offsets, with SEARCH_RESULT_SIZE in the
     * NUMBER_OF slot. For example, GET_ADMINISTRATIVE_USER_SEARCH_RESULT_BY_NAME = 410 + 3 = 413.
     */
    public static final int    GET_ADMINISTRATIVE_USER_SEARCH_RESULT_SIZE        = 410;
    public static final int    GET_ADMINISTRATIVE_USER_SEARCH_RESULT_BY_INDEX    = 411;
    public static final int    GET_ADMINISTRATIVE_USER_SEARCH_RESULTS_BY_RANGE   = 412;
    public static final int    GET_ADMINISTRATIVE_USER_SEARCH_RESULT_BY_NAME     = 413;
    public static final int    GET_ADMINISTRATIVE_USER_SEARCH_RESULTS_BY_NAME    = 414;
    /**
     * Two more five-code sets follow with no gap: 415 to 419 are scoped by admin group and 420 to
     * 424 by role. Their bases differ by exactly 5.
     */
    public static final int    GET_NUMBER_OF_ADMIN_USERS_FOR_ADMIN_GROUP         = 415;
    public static final int    GET_ADMIN_USER_FOR_ADMIN_GROUP_BY_INDEX           = 416;
    public static final int    GET_ADMIN_USERS_FOR_ADMIN_GROUP_BY_RANGE          = 417;
    public static final int    GET_ADMIN_USER_FOR_ADMIN_GROUP_BY_NAME            = 418;
    public static final int    GET_ADMIN_USERS_FOR_ADMIN_GROUP_BY_NAME           = 419;
    public static final int    GET_NUMBER_OF_USERS_FOR_ROLE             = 420;
    public static final int    GET_USER_FOR_ROLE_BY_INDEX               = 421;
    public static final int    GET_USERS_FOR_ROLE_BY_RANGE              = 422;
    public static final int    GET_USER_FOR_ROLE_BY_NAME                = 423;
    public static final int    GET_USERS_FOR_ROLE_BY_NAME               = 424;

    /**
     * The admin user CHECK_ trio, 425 to 427, is ordered CREATE, DELETE, MODIFY. That is not the
     * CREATE, MODIFY, DELETE order of 401 to 403, so the two runs cannot be mapped onto each other
     * by adding a fixed offset.
     */
    public static final int    CHECK_CREATE_ADMINISTRATIVE_USER         = 425;
    public static final int    CHECK_DELETE_ADMINISTRATIVE_USER         = 426;
    public static final int    CHECK_MODIFY_ADMINISTRATIVE_USER         = 427;
    
    /**
     * In block 5, CREATE_ADMIN_ROLE is 503, after MODIFY at 501 and DELETE at 502. This is one
     * more block where the create code is not at base + 1.
     */
    public static final int    GET_ACTIVE_ROLE                               = 500;
    public static final int    MODIFY_ADMIN_ROLE                             = 501;
    public static final int    DELETE_ADMIN_ROLE                             = 502;
    public static final int    CREATE_ADMIN_ROLE                             = 503;
    public static final int    GET_ADMINISTRATIVE_ROLE_BY_UID                = 504;
    /**
     * GET_ROLE_IDS_FOR_USER, at 505, is a single code with no five-code set around it. The
     * admin-group set for roles starts right after it, at 506.
     */
    public static final int    GET_ROLE_IDS_FOR_USER                         = 505;
    public static final int    GET_NUMBER_OF_ROLES_FOR_ADMIN_GROUP           = 506;
    public static final int    GET_ROLE_FOR_ADMIN_GROUP_BY_INDEX             = 507;
    public static final int    GET_ROLES_FOR_ADMIN_GROUP_BY_RANGE            = 508;
    public static final int    GET_ROLE_FOR_ADMIN_GROUP_BY_NAME              = 509;
    /**
     * 506 to 510 follow the five-code offsets. For example, GET_ROLE_FOR_ADMIN_GROUP_BY_NAME = 506
     * + 3 = 509.
     */
    public static final int    GET_ROLES_FOR_ADMIN_GROUP_BY_NAME             = 510;
    
    /**
     * The CHECK_ trio, 511 to 513, is not the end of block 5. GET_ALL_ROLES takes 514 after it, so
     * the highest code in a block is not always a CHECK_ code.
     */
    public static final int    CHECK_CREATE_ADMINISTRATIVE_ROLE              = 511;
    public static final int    CHECK_DELETE_ADMINISTRATIVE_ROLE              = 512;
    public static final int    CHECK_MODIFY_ADMINISTRATIVE_ROLE              = 513;
    public static final int    GET_ALL_ROLES                                 = 514;

    /**
     * Block 6, the administrative group codes, runs from 600 to 629. TRANSFER_OWNERSHIP, at 605,
     * lies between the single lookups and the first five-code set, which starts at 606.
     */
    public static final int    GET_ACTIVE_GROUP                        = 600;
    public static final int    CREATE_ADMIN_GROUP                      = 601;
    public static final int    MODIFY_ADMIN_GROUP                      = 602;
    public static final int    DELETE_ADMIN_GROUP                      = 603;
    public static final int    GET_ADMINISTRATIVE_GROUP_BY_UID         = 604;
    public static final int    TRANSFER_OWNERSHIP                      = 605;
    public static final int    GET_NUMBER_OF_ADMINISTRATIVE_GROUPS     = 606;
    public static final int    GET_ADMINISTRATIVE_GROUP_BY_INDEX       = 607;
    public static final int    GET_ADMINISTRATIVE_GROUPS_BY_RANGE      = 608;
    public static final int    GET_ADMINISTRATIVE_GROUP_BY_NAME        = 609;
    public static final int    GET_ADMINISTRATIVE_GROUPS_BY_NAME       = 610;
    /**
     * The search-result set 611 to 615 follows the five-code offsets. For example,
     * GET_ADMINISTRATIVE_GROUP_SEARCH_RESULTS_BY_RANGE = 611 + 2 = 613.
     */
    public static final int    GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_SIZE       = 611;
    public static final int    GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_BY_INDEX   = 612;
    public static final int    GET_ADMINISTRATIVE_GROUP_SEARCH_RESULTS_BY_RANGE  = 613;
    public static final int    GET_ADMINISTRATIVE_GROUP_SEARCH_RESULT_BY_NAME    = 614;
    public static final int    GET_ADMINISTRATIVE_GROUP_SEARCH_RESULTS_BY_NAME   = 615;
    // for children
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_APPLICATION          = 616;
    /**
     * Together with 616 just above, the codes from 616 to 624 are nine single lookups, one for
     * each kind named in the suffix. None of them has a NUMBER_OF, BY_INDEX or BY_RANGE companion.
     */
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_GROUP                = 617;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_PROPERTY_DEFINITION  = 618;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_USER                 = 619;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_ADMINISTRATIVE_USER  = 620;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_WEB_SERVER           = 621;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_SERVER_TREE          = 622;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_SMART_RULE           = 623;
    public static final int    GET_ADMINISTRATIVE_GROUP_FOR_OBJECT               = 624;
    
    /**
     * The group CHECK_ trio, 625 to 627, uses the CREATE, DELETE, MODIFY order of the other trios.
     */
    public static final int    CHECK_CREATE_ADMINISTRATIVE_GROUP                  = 625;
    public static final int    CHECK_DELETE_ADMINISTRATIVE_GROUP                  = 626;
    public static final int    CHECK_MODIFY_ADMINISTRATIVE_GROUP                  = 627;
    /**
     * Two lookups, 628 and 629, come after the CHECK_ codes and close block 6. As at 514, a new
     * code placed in the middle of a block would shift nothing, because every value is written out
     * literally here.
     */
    public static final int    GET_ADMINISTRATIVE_GROUP_CHILDREN                  = 628;
    public static final int    GET_ALL_ADMINISTRATIVE_GROUPS_BY_NAME              = 629;

    /**
     * Block 7, for users, runs from 700 to 742 with no gaps, the longest run in the file. It
     * includes VALIDATE_USER at 703 and GET_USER_BY_DN at 704; no other block has a validate or DN
     * lookup code.
     */
    public static final int    CREATE_USER                             = 700;
    public static final int    MODIFY_USER                             = 701;
    public static final int    DELETE_USER                             = 702;
    public static final int    VALIDATE_USER                           = 703;
    public static final int    GET_USER_BY_DN                          = 704;
    public static final int    GET_USER_BY_UID                         = 705;
    /**
     * 706 to 730 are five five-code sets in a row, with bases 706, 711, 716, 721 and 726. Each
     * base is 5 above the last, so a set's base can be checked as 706 + 5 × k. For example, k = 3
     * gives 721, the group-scoped set.
     */
    public static final int    GET_NUMBER_OF_USERS                     = 706;
    public static final int    GET_USER_BY_INDEX                       = 707;
    public static final int    GET_USERS_BY_RANGE                      = 708;
    public static final int    GET_USER_BY_NAME                        = 709;
    public static final int    GET_USERS_BY_NAME                       = 710;
    public static final int    GET_USER_SEARCH_RESULT_SIZE             = 711;
    public static final int    GET_USER_SEARCH_RESULT_BY_INDEX         = 712;
    public static final int    GET_USER_SEARCH_RESULTS_BY_RANGE        = 713;
    public static final int    GET_USER_SEARCH_RESULT_BY_NAME          = 714;
    public static final int    GET_USER_SEARCH_RESULTS_BY_NAME         = 715;
    public static final int    GET_NUMBER_OF_USERS_FOR_ADMIN_GROUP     = 716;
    public static final int    GET_USER_FOR_ADMIN_GROUP_BY_INDEX       = 717;
    public static final int    GET_USERS_FOR_ADMIN_GROUP_BY_RANGE      = 718;
    public static final int    GET_USER_FOR_ADMIN_GROUP_BY_NAME        = 719;
    public static final int    GET_USERS_FOR_ADMIN_GROUP_BY_NAME       = 720;
    public static final int    GET_NUMBER_OF_USERS_FOR_GROUP           = 721;
    public static final int    GET_USER_FOR_GROUP_BY_INDEX             = 722;
    public static final int    GET_USERS_FOR_GROUP_BY_RANGE            = 723;
    public static final int    GET_USER_FOR_GROUP_BY_NAME              = 724;
    public static final int    GET_USERS_FOR_GROUP_BY_NAME             = 725;
    /**
     * The per-user property set, 726 to 730, follows the same offsets. For example,
     * GET_PROPERTY_FOR_USER_BY_INDEX = 726 + 1 = 727.
     */
    public static final int    GET_NUMBER_OF_PROPERTIES_FOR_USER       = 726;
    public static final int    GET_PROPERTY_FOR_USER_BY_INDEX          = 727;
    public static final int    GET_PROPERTIES_FOR_USER_BY_RANGE        = 728;
    public static final int    GET_PROPERTY_FOR_USER_BY_NAME           = 729;
    public static final int    GET_PROPERTIES_FOR_USER_BY_NAME         = 730;

    /**
     * Block 7 has four CHECK_ codes, 731 to 734. The fourth, CHECK_MODIFY_USER_PROPERTY, goes with
     * the property codes above rather than with a user write code.
     */
    public static final int    CHECK_CREATE_USER                       = 731;
    public static final int    CHECK_DELETE_USER                       = 732;
    public static final int    CHECK_MODIFY_USER                       = 733;
    public static final int    CHECK_MODIFY_USER_PROPERTY              = 734;
    
    /**
     * The federated identity codes, 735 to 738, stay in block 7 rather than taking a new hundred.
     * One CREATE is followed by three DELETE variants that differ only in their name prefix.
     */
    public static final int    CREATE_FEDIDENTITY_MAPPING                         = 735;
    public static final int    DELETE_FEDIDENTITY_MAPPING                         = 736;
    public static final int    DELETE_FEDUSERIDENTITY_MAPPING                     = 737;
    public static final int    DELETE_FEDSECURITYPROVIDER_IDENTITY_MAPPING        = 738;
    
    /**
     * The user mapping codes, 739 to 742, close block 7. As with the federated codes, there is one
     * create and there are three delete forms, and there are no CHECK_ codes for them.
     */
    public static final int    CREATE_USER_MAPPING                         = 739;
    public static final int    DELETE_USER_MAPPING                         = 740;
    public static final int    DELETE_USER_MAPPINGS_FOR_USER               = 741;
    public static final int    DELETE_USER_MAPPINGS_FOR_DOMAIN             = 742;
    
    /**
     * Block 8, from 800 to 808, has no five-code set. Its CHECK_ codes are spread through it at
     * 801, 805 and 808 rather than placed at the end, so the position of a code says nothing about
     * whether it is a CHECK_ code.
     */
    public static final int    FORCE_PASSWORD_EXPIRATION                   = 800;
    public static final int    CHECK_PASSWORD_EXPIRATION_OVERRIDE          = 801;
    public static final int    GET_PASSWORD_EXPIRATION_DATE_FOR_USER       = 802;
    public static final int    SET_PASSWORD_EXPIRY                         = 803;
    public static final int    RESET_PASSWORD_EXPIRY                       = 804;
    public static final int    CHECK_PASSWORD                              = 805;
    public static final int    RESET_PASSWORD                              = 806;
    public static final int    SET_PASSWORD                                = 807;
    public static final int    CHECK_CHANGE_PASSWORD                       = 808;
    
    /**
     * Block 9 covers groups, from 900 to 940. It begins with six single codes, 900 to 905,
     * including member add and remove at 904 and 905. Six five-code sets follow, from 906 to 935,
     * and five CHECK_ codes close the block.
     */
    public static final int    CREATE_GROUP                            = 900;
    public static final int    MODIFY_GROUP                            = 901;
    public static final int    DELETE_GROUP                            = 902;
    public static final int    GET_GROUP_BY_UID                        = 903;
    public static final int    ADD_MEMBER_TO_GROUP                     = 904;
    public static final int    REMOVE_MEMBER_FROM_GROUP                = 905;
    
    /**
     * The unscoped set 906 to 910 is the first of the six. Later bases step by 5: 911 for search,
     * 916 for admin group, 921 for group, 926 for parents, 931 for user.
     */
    public static final int    GET_NUMBER_OF_GROUPS                       = 906;
    public static final int    GET_GROUP_BY_INDEX                         = 907;
    public static final int    GET_GROUPS_BY_RANGE                        = 908;
    public static final int    GET_GROUP_BY_NAME                          = 909;
    public static final int    GET_GROUPS_BY_NAME                         = 910;

    public static final int    GET_GROUP_SEARCH_RESULT_SIZE               = 911;
    public static final int    GET_GROUP_SEARCH_RESULT_BY_INDEX           = 912;
    public static final int    GET_GROUP_SEARCH_RESULTS_BY_RANGE          = 913;
    public static final int    GET_GROUP_SEARCH_RESULT_BY_NAME            = 914;
    public static final int    GET_GROUP_SEARCH_RESULTS_BY_NAME           = 915;
    
    /**
     * For example, in the admin-group set, GET_GROUPS_FOR_ADMIN_GROUP_BY_NAME = 916 + 4 = 920, the
     * plural-name slot.
     */
    public static final int    GET_NUMBER_OF_GROUPS_FOR_ADMIN_GROUP       = 916;
    public static final int    GET_GROUP_FOR_ADMIN_GROUP_BY_INDEX         = 917;
    public static final int    GET_GROUPS_FOR_ADMIN_GROUP_BY_RANGE        = 918;
    public static final int    GET_GROUP_FOR_ADMIN_GROUP_BY_NAME          = 919;
    public static final int    GET_GROUPS_FOR_ADMIN_GROUP_BY_NAME         = 920;
    
    /**
     * 921 to 925 and 926 to 930 both take a group as their scope. They differ in name only by
     * GROUPS_FOR versus PARENTS_FOR, and the numbers are the only other difference.
     */
    public static final int    GET_NUMBER_OF_GROUPS_FOR_GROUP             = 921;
    public static final int    GET_GROUP_FOR_GROUP_BY_INDEX               = 922;
    public static final int    GET_GROUPS_FOR_GROUP_BY_RANGE              = 923;
    public static final int    GET_GROUP_FOR_GROUP_BY_NAME                = 924;
    public static final int    GET_GROUPS_FOR_GROUP_BY_NAME               = 925;
    
    public static final int    GET_NUMBER_OF_PARENTS_FOR_GROUP             = 926; // get parents of group
    public static final int    GET_PARENT_FOR_GROUP_BY_INDEX               = 927; // get parents of group
    public static final int    GET_PARENTS_FOR_GROUP_BY_RANGE              = 928; // get parents of group
    public static final int    GET_PARENT_FOR_GROUP_BY_NAME                = 929; // get parents of group
    public static final int    GET_PARENTS_FOR_GROUP_BY_NAME               = 930; // get parents of group

    /**
     * For example, GET_GROUPS_FOR_USER_BY_RANGE = 931 + 2 = 933. The last slot, 935, is the
     * highest lookup in block 9.
     */
    public static final int    GET_NUMBER_OF_GROUPS_FOR_USER              = 931;
    public static final int    GET_GROUP_FOR_USER_BY_INDEX                = 932;
    public static final int    GET_GROUPS_FOR_USER_BY_RANGE               = 933;
    public static final int    GET_GROUP_FOR_USER_BY_NAME                 = 934;
    public static final int    GET_GROUPS_FOR_USER_BY_NAME                = 935;
    
    /**
     * The five CHECK_ codes, 936 to 940, cover the member add and remove operations first, then
     * create, delete and modify. This order differs from the 900 to 905 order, so they cannot be
     * mapped by a fixed offset either.
     */
    public static final int    CHECK_ADD_MEMBER_TO_GROUP                  = 936;
    public static final int    CHECK_REMOVE_MEMBER_FROM_GROUP             = 937;
    public static final int    CHECK_CREATE_GROUP                         = 938;
    public static final int    CHECK_DELETE_GROUP                         = 939;
    public static final int    CHECK_MODIFY_GROUP                         = 940;
    
    /**
     * Block 10 has four codes, 1000 to 1003: a delete, one lookup by entitlement, and two CHECK_
     * codes.
     */
    public static final int    DELETE_ENTITY                            = 1000;
    public static final int    GET_ENTITY_FOR_ENTITLEMENT               = 1001;
    public static final int    CHECK_DELETE_ENTITY                      = 1002;
    public static final int    CHECK_MODIFY_ENTITY                      = 1003;
    
    /**
     * Block 11, for applications, runs from 1100 to 1126. The single lookups from 1103 to 1108
     * include five "FOR_" lookups, one for each kind named. The five-code sets start at 1109.
     */
    public static final int    CREATE_APPLICATION                             = 1100;
    public static final int    MODIFY_APPLICATION                             = 1101;
    public static final int    DELETE_APPLICATION                             = 1102;
    public static final int    GET_APPLICATION_BY_UID                         = 1103;
    public static final int    GET_APPLICATIONS_FOR_USER                      = 1104;
    public static final int    GET_APPLICATION_FOR_APPLICATION                = 1105;
    public static final int    GET_APPLICATION_FOR_FUNCTION                   = 1106;
    public static final int    GET_APPLICATION_FOR_URL                        = 1107;
    public static final int    GET_APPLICATION_FOR_RESOURCE                   = 1108;
    public static final int    GET_NUMBER_OF_APPLICATIONS                     = 1109;
    public static final int    GET_APPLICATION_BY_INDEX                       = 1110;
    public static final int    GET_APPLICATIONS_BY_RANGE                      = 1111;
    public static final int    GET_APPLICATION_BY_NAME                        = 1112;
    public static final int    GET_APPLICATIONS_BY_NAME                       = 1113;
    /**
     * The application search set, 1114 to 1118, and the admin-group set, 1119 to 1123, follow the
     * base + 0 to + 4 offsets. For example, GET_APPLICATION_FOR_ADMIN_GROUP_BY_INDEX = 1119 + 1 =
     * 1120.
     */
    public static final int    GET_APPLICATION_SEARCH_RESULT_SIZE             = 1114;
    public static final int    GET_APPLICATION_SEARCH_RESULT_BY_INDEX         = 1115;
    public static final int    GET_APPLICATION_SEARCH_RESULTS_BY_RANGE        = 1116;
    public static final int    GET_APPLICATION_SEARCH_RESULT_BY_NAME          = 1117;
    public static final int    GET_APPLICATION_SEARCH_RESULTS_BY_NAME         = 1118;
    public static final int    GET_NUMBER_OF_APPLICATIONS_FOR_ADMIN_GROUP     = 1119;
    public static final int    GET_APPLICATION_FOR_ADMIN_GROUP_BY_INDEX       = 1120;
    public static final int    GET_APPLICATIONS_FOR_ADMIN_GROUP_BY_RANGE      = 1121;
    public static final int    GET_APPLICATION_FOR_ADMIN_GROUP_BY_NAME        = 1122;
    public static final int    GET_APPLICATIONS_FOR_ADMIN_GROUP_BY_NAME       = 1123;
    
    public static final int    CHECK_CREATE_APPLICATION                       = 1124;
    public static final int    CHECK_DELETE_APPLICATION                       = 1125;
    public static final int    CHECK_MODIFY_APPLICATION                       = 1126;
    
    /**
     * Block 12 puts the UID lookup at the base, 1200, and CREATE at 1201. This is yet another base
     * layout, so the meaning of base + 1 changes from block to block.
     */
    public static final int    GET_APPLICATION_FUNCTION_BY_UID                = 1200;
    public static final int    CREATE_APPLICATION_FUNCTION                    = 1201;
    public static final int    MODIFY_APPLICATION_FUNCTION                    = 1202;
    public static final int    DELETE_APPLICATION_FUNCTION                    = 1203;
    
    /**
     * The functions-per-application set, 1204 to 1208, follows the five-code offsets. For example,
     * GET_FUNCTION_FOR_APPLICATION_BY_NAME = 1204 + 3 = 1207.
     */
    public static final int    GET_NUMBER_OF_FUNCTIONS_FOR_APPLICATION        = 1204;
    public static final int    GET_FUNCTION_FOR_APPLICATION_BY_INDEX          = 1205;
    public static final int    GET_FUNCTIONS_FOR_APPLICATION_BY_RANGE         = 1206;
    public static final int    GET_FUNCTION_FOR_APPLICATION_BY_NAME           = 1207;
    public static final int    GET_FUNCTIONS_FOR_APPLICATION_BY_NAME          = 1208;
    
    public static final int    CHECK_CREATE_APPLICATION_FUNCTION              = 1209;
    public static final int    CHECK_DELETE_APPLICATION_FUNCTION              = 1210;
    public static final int    CHECK_MODIFY_APPLICATION_FUNCTION              = 1211;
    
    /**
     * Block 13, for URLs, runs from 1300 to 1316. It has two five-code sets, scoped by application
     * from 1304 and by server from 1309, before its CHECK_ trio.
     */
    public static final int    CREATE_APPLICATION_URL                         = 1300;
    public static final int    MODIFY_APPLICATION_URL                         = 1301;
    public static final int    DELETE_APPLICATION_URL                         = 1302;
    public static final int    GET_URL_BY_UID                                 = 1303;
    
    public static final int    GET_NUMBER_OF_URLS_FOR_APPLICATION             = 1304;
    public static final int    GET_URL_FOR_APPLICATION_BY_INDEX               = 1305;
    public static final int    GET_URLS_FOR_APPLICATION_BY_RANGE              = 1306;
    public static final int    GET_URL_FOR_APPLICATION_BY_NAME                = 1307;
    public static final int    GET_URLS_FOR_APPLICATION_BY_NAME               = 1308;

    /**
     * For example, GET_URLS_FOR_SERVER_BY_NAME = 1309 + 4 = 1313, which is 5 above the matching
     * application-scoped code, 1308.
     */
    public static final int    GET_NUMBER_OF_URLS_FOR_SERVER                  = 1309;
    public static final int    GET_URL_FOR_SERVER_BY_INDEX                    = 1310;
    public static final int    GET_URLS_FOR_SERVER_BY_RANGE                   = 1311;
    public static final int    GET_URL_FOR_SERVER_BY_NAME                     = 1312;
    public static final int    GET_URLS_FOR_SERVER_BY_NAME                    = 1313;
    
    public static final int    CHECK_CREATE_APPLICATION_URL                   = 1314;
    public static final int    CHECK_DELETE_APPLICATION_URL                   = 1315;
    public static final int    CHECK_MODIFY_APPLICATION_URL                   = 1316;
    
    /**
     * Block 14 has five codes, 1400 to 1404: a delete, two single lookups, and two CHECK_ codes.
     */
    public static final int    DELETE_RESOURCE                          = 1400;
    public static final int    GET_RESOURCE_FOR_SMART_RULE              = 1401;
    public static final int    GET_RESOURCE_FOR_POLICY                  = 1402;
    public static final int    CHECK_DELETE_RESOURCE                    = 1403;
    public static final int    CHECK_MODIFY_RESOURCE                    = 1404;
    
    /**
     * Block 15 mixes SERVER and WEB_SERVER in its names, yet all codes from 1500 to 1522 fall in
     * this one block. Code that matches on a name fragment would split them, while matching on
     * value / 100 = 15 would not.
     */
    public static final int    CREATE_SERVER                           = 1500; 
    public static final int    MODIFY_SERVER                           = 1501;
    public static final int    DELETE_SERVER                           = 1502; 
    public static final int    GET_WEB_SERVER_BY_UID                   = 1503;
    public static final int    GET_SERVER_FOR_URL                      = 1504;
    
    public static final int    GET_NUMBER_OF_WEB_SERVERS               = 1505;
    public static final int    GET_WEB_SERVER_BY_INDEX                 = 1506;
    public static final int    GET_WEB_SERVERS_BY_RANGE                = 1507;
    public static final int    GET_WEB_SERVER_BY_NAME                  = 1508; 
    public static final int    GET_WEB_SERVERS_BY_NAME                 = 1509;
    
    /**
     * The search set starts at 1510 and the admin-group set at 1515. Both follow the usual
     * offsets, so GET_SERVER_FOR_ADMIN_GROUP_BY_NAME = 1515 + 3 = 1518.
     */
    public static final int    GET_SERVER_SEARCH_RESULT_SIZE           = 1510; 
    public static final int    GET_SERVER_SEARCH_RESULT_BY_INDEX       = 1511;
    public static final int    GET_SERVER_SEARCH_RESULTS_BY_RANGE      = 1512;
    public static final int    GET_SERVER_SEARCH_RESULT_BY_NAME        = 1513;
    public static final int    GET_SERVER_SEARCH_RESULTS_BY_NAME       = 1514;
    
    public static final int    GET_NUMBER_OF_SERVERS_FOR_ADMIN_GROUP   = 1515; 
    public static final int    GET_SERVER_FOR_ADMIN_GROUP_BY_INDEX     = 1516;
    public static final int    GET_SERVERS_FOR_ADMIN_GROUP_BY_RANGE    = 1517;
    public static final int    GET_SERVER_FOR_ADMIN_GROUP_BY_NAME      = 1518;
    public static final int    GET_SERVERS_FOR_ADMIN_GROUP_BY_NAME     = 1519;
    
    public static final int    CHECK_CREATE_SERVER                     = 1520;
    public static final int    CHECK_DELETE_SERVER                     = 1521;
    public static final int    CHECK_MODIFY_SERVER                     = 1522;
    
    /**
     * Block 16, for server trees, runs from 1600 to 1611: four single codes, one set scoped by
     * server from 1604, and the CHECK_ trio at 1609.
     */
    public static final int    CREATE_SERVER_TREE                      = 1600;
    public static final int    MODIFY_SERVER_TREE                      = 1601;
    public static final int    DELETE_SERVER_TREE                      = 1602;
    public static final int    GET_SERVER_TREE_BY_UID                  = 1603;
    
    public static final int    GET_NUMBER_OF_SERVER_TREES_FOR_SERVER   = 1604;
    public static final int    GET_SERVER_TREE_FOR_SERVER_BY_INDEX     = 1605;
    public static final int    GET_SERVER_TREES_FOR_SERVER_BY_RANGE    = 1606;
    public static final int    GET_SERVER_TREE_FOR_SERVER_BY_NAME      = 1607;
    public static final int    GET_SERVER_TREES_FOR_SERVER_BY_NAME     = 1608;
    
    public static final int    CHECK_CREATE_SERVER_TREE                = 1609;
    public static final int    CHECK_DELETE_SERVER_TREE                = 1610;
    public static final int    CHECK_MODIFY_SERVER_TREE                = 1611;
    
    /**
     * Block 17, for entitlements, runs from 1700 to 1732. After five single codes come five
     * five-code sets, with bases 1705, 1710, 1715, 1720 and 1725, then the CHECK_ trio.
     */
    public static final int    CREATE_ENTITLEMENT                             = 1700; 
    public static final int    MODIFY_ENTITLEMENT                             = 1701;
    public static final int    DELETE_ENTITLEMENT                             = 1702; 
    public static final int    GET_ENTITLEMENT_BY_UID                         = 1703;
    public static final int    GET_ENTITLEMENT_FOR_USER                       = 1704;
    
    public static final int    GET_NUMBER_OF_ENTITLEMENTS_FOR_APPLICATION     = 1705;
    public static final int    GET_ENTITLEMENT_FOR_APPLICATION_BY_INDEX       = 1706;
    public static final int    GET_ENTITLEMENTS_FOR_APPLICATION_BY_RANGE      = 1707;
    public static final int    GET_ENTITLEMENT_FOR_APPLICATION_BY_NAME        = 1708;
    public static final int    GET_ENTITLEMENTS_FOR_APPLICATION_BY_NAME       = 1709;

    public static final int    GET_NUMBER_OF_ENTITLEMENTS_FOR_GROUP           = 1710;
    public static final int    GET_ENTITLEMENT_FOR_GROUP_BY_INDEX             = 1711;
    public static final int    GET_ENTITLEMENTS_FOR_GROUP_BY_RANGE            = 1712;
    public static final int    GET_ENTITLEMENT_FOR_GROUP_BY_NAME              = 1713;
    public static final int    GET_ENTITLEMENTS_FOR_GROUP_BY_NAME             = 1714;
    
    public static final int    GET_NUMBER_OF_ENTITLEMENTS_FOR_USER            = 1715;
    public static final int    GET_ENTITLEMENT_FOR_USER_BY_INDEX              = 1716;
    public static final int    GET_ENTITLEMENTS_FOR_USER_BY_RANGE             = 1717;
    public static final int    GET_ENTITLEMENT_FOR_USER_BY_NAME               = 1718;
    public static final int    GET_ENTITLEMENTS_FOR_USER_BY_NAME              = 1719;
    
    /**
     * For example, the function-scoped set has base 1720, so
     * GET_ENTITLEMENTS_FOR_FUNCTION_BY_RANGE = 1720 + 2 = 1722.
     */
    public static final int    GET_NUMBER_OF_ENTITLEMENTS_FOR_FUNCTION        = 1720;
    public static final int    GET_ENTITLEMENT_FOR_FUNCTION_BY_INDEX          = 1721;
    public static final int    GET_ENTITLEMENTS_FOR_FUNCTION_BY_RANGE         = 1722;
    public static final int    GET_ENTITLEMENT_FOR_FUNCTION_BY_NAME           = 1723;
    public static final int    GET_ENTITLEMENTS_FOR_FUNCTION_BY_NAME          = 1724;

    public static final int    GET_NUMBER_OF_ENTITLEMENTS_FOR_URL             = 1725;
    public static final int    GET_ENTITLEMENT_FOR_URL_BY_INDEX               = 1726;
    public static final int    GET_ENTITLEMENTS_FOR_URL_BY_RANGE              = 1727;
    public static final int    GET_ENTITLEMENT_FOR_URL_BY_NAME                = 1728;
    public static final int    GET_ENTITLEMENTS_FOR_URL_BY_NAME               = 1729;
    
    /**
     * The entitlement CHECK_ trio, 1730 to 1732, starts right after the last five-code set ends at
     * 1729.
     */
    public static final int    CHECK_CREATE_ENTITLEMENT                       = 1730;
    public static final int    CHECK_DELETE_ENTITLEMENT                       = 1731;
    public static final int    CHECK_MODIFY_ENTITLEMENT                       = 1732;
    
    /**
     * Block 18, for smart rules, runs from 1800 to 1821. It has three five-code sets, scoped by
     * application, function and URL, with bases 1804, 1809 and 1814.
     */
    public static final int    CREATE_SMART_RULE                              = 1800;
    public static final int    MODIFY_SMART_RULE                              = 1801;
    public static final int    DELETE_SMART_RULE                              = 1802;
    public static final int    GET_SMART_RULE_BY_UID                          = 1803;
    
    public static final int    GET_NUMBER_OF_SMART_RULES_FOR_APPLICATION      = 1804;
    public static final int    GET_SMART_RULE_FOR_APPLICATION_BY_INDEX        = 1805;
    public static final int    GET_SMART_RULES_FOR_APPLICATION_BY_RANGE       = 1806;
    public static final int    GET_SMART_RULE_FOR_APPLICATION_BY_NAME         = 1807;
    public static final int    GET_SMART_RULES_FOR_APPLICATION_BY_NAME        = 1808;
    
    public static final int    GET_NUMBER_OF_SMART_RULES_FOR_FUNCTION         = 1809;
    public static final int    GET_SMART_RULE_FOR_FUNCTION_BY_INDEX           = 1810;
    public static final int    GET_SMART_RULES_FOR_FUNCTION_BY_RANGE          = 1811;
    public static final int    GET_SMART_RULE_FOR_FUNCTION_BY_NAME            = 1812;
    public static final int    GET_SMART_RULES_FOR_FUNCTION_BY_NAME           = 1813;
    
    /**
     * For example, GET_SMART_RULE_FOR_URL_BY_INDEX = 1814 + 1 = 1815.
     */
    public static final int    GET_NUMBER_OF_SMART_RULES_FOR_URL              = 1814;
    public static final int    GET_SMART_RULE_FOR_URL_BY_INDEX                = 1815;
    public static final int    GET_SMART_RULES_FOR_URL_BY_RANGE               = 1816;
    public static final int    GET_SMART_RULE_FOR_URL_BY_NAME                 = 1817;
    public static final int    GET_SMART_RULES_FOR_URL_BY_NAME                = 1818;
    
    public static final int    CHECK_CREATE_SMART_RULE                        = 1819;
    public static final int    CHECK_DELETE_SMART_RULE                        = 1820;
    public static final int    CHECK_MODIFY_SMART_RULE                        = 1821;
    
    /**
     * Block 19 has only three codes, a delete and two CHECK_ codes, from 1900 to 1902.
     */
    public static final int    DELETE_POLICY                                  = 1900;
    public static final int    CHECK_DELETE_POLICY                            = 1901;
    public static final int    CHECK_MODIFY_POLICY                            = 1902;
    
    /**
     * Block 20, for property definitions, runs from 2000 to 2027. It has a single smart-rule
     * lookup at 2004 before the unscoped five-code set, which starts at 2005.
     */
    public static final int    CREATE_PROPERTY_DEFINITION                             = 2000;
    public static final int    MODIFY_PROPERTY_DEFINITION                             = 2001;
    public static final int    DELETE_PROPERTY_DEFINITION                             = 2002;
    public static final int    GET_PROPERTY_DEFINITION_BY_UID                         = 2003;
    public static final int    GET_PROPERTY_DEFINITION_FOR_SMART_RULE                 = 2004;
    public static final int    GET_NUMBER_OF_PROPERTY_DEFINITIONS                     = 2005;
    public static final int    GET_PROPERTY_DEFINITION_BY_INDEX                       = 2006;
    public static final int    GET_PROPERTY_DEFINITIONS_BY_RANGE                      = 2007;
    public static final int    GET_PROPERTY_DEFINITION_BY_NAME                        = 2008;
    public static final int    GET_PROPERTY_DEFINITIONS_BY_NAME                       = 2009;
    
    /**
     * The search set, 2010 to 2014, follows the same offsets. For example,
     * GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_BY_NAME = 2010 + 3 = 2013.
     */
    public static final int    GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_SIZE            = 2010;
    public static final int    GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_BY_INDEX        = 2011;
    public static final int    GET_PROPERTY_DEFINITIONS_SEARCH_RESULTS_BY_RANGE       = 2012;
    public static final int    GET_PROPERTY_DEFINITIONS_SEARCH_RESULT_BY_NAME         = 2013;
    public static final int    GET_PROPERTY_DEFINITIONS_SEARCH_RESULTS_BY_NAME        = 2014;
    
    
    public static final int    GET_NUMBER_OF_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP     = 2015;
    public static final int    GET_PROPERTY_DEFINITION_FOR_ADMIN_GROUP_BY_INDEX       = 2016;
    public static final int    GET_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP_BY_RANGE      = 2017;
    public static final int    GET_PROPERTY_DEFINITION_FOR_ADMIN_GROUP_BY_NAME        = 2018;
    public static final int    GET_PROPERTY_DEFINITIONS_FOR_ADMIN_GROUP_BY_NAME       = 2019;
    /**
     * Here the CHECK_ trio, 2020 to 2022, sits in the same run as the admin-group set. The
     * exportable set then continues from 2023, so, as in block 5, the CHECK_ codes do not close
     * the block.
     */
    public static final int    CHECK_CREATE_PROPERTY_DEFINITION                       = 2020;
    public static final int    CHECK_DELETE_PROPERTY_DEFINITION                       = 2021;
    public static final int    CHECK_MODIFY_PROPERTY_DEFINITION                       = 2022;
    
    /**
     * For example, the exportable set has base 2023, so
     * GET_EXPORTABLE_PROPERTY_DEFINITIONS_BY_NAME = 2023 + 4 = 2027, the highest code in block 20.
     */
    public static final int    GET_NUMBER_OF_EXPORTABLE_PROPERTY_DEFINITIONS          = 2023;
    public static final int    GET_EXPORTABLE_PROPERTY_DEFINITION_BY_INDEX            = 2024;
    public static final int    GET_EXPORTABLE_PROPERTY_DEFINITIONS_BY_RANGE           = 2025;
    public static final int    GET_EXPORTABLE_PROPERTY_DEFINITION_BY_NAME             = 2026;
    public static final int    GET_EXPORTABLE_PROPERTY_DEFINITIONS_BY_NAME            = 2027;
    
    /**
     * Block 21, for objects, starts with DELETE_OBJECT at 2100. A UID lookup and two five-code
     * sets follow, with bases 2102 for search and 2107 for related objects.
     */
    public static final int    DELETE_OBJECT                                          = 2100;
    
    public static final int    GET_OBJECT_BY_UID                                      = 2101;
    public static final int    GET_OBJECT_SEARCH_RESULT_SIZE                          = 2102;
    public static final int    GET_OBJECT_SEARCH_RESULT_BY_INDEX                      = 2103;
    public static final int    GET_OBJECT_SEARCH_RESULTS_BY_RANGE                     = 2104;
    public static final int    GET_OBJECT_SEARCH_RESULT_BY_NAME                       = 2105;
    public static final int    GET_OBJECT_SEARCH_RESULTS_BY_NAME                      = 2106;
    
    public static final int    GET_NUMBER_OF_RELATED_OBJECTS                          = 2107;
    public static final int    GET_RELATED_OBJECT_BY_INDEX                            = 2108;
    public static final int    GET_RELATED_OBJECTS_BY_RANGE                           = 2109;
    public static final int    GET_RELATED_OBJECT_BY_NAME                             = 2110;
    public static final int    GET_RELATED_OBJECTS_BY_NAME                            = 2111;
    
    /**
     * The last set, 2112 to 2116, does not keep the usual slot order: BY_NAME sits at +1, the
     * plural BY_NAME at +2, BY_INDEX at +3 and BY_RANGE at +4. Code that derives a code from base
     * + offset would pick the wrong one in this set.
     */
    public static final int    GET_NUMBER_OF_OBJECTS                                  = 2112;
    public static final int    GET_OBJECT_BY_NAME                                     = 2113;
    public static final int    GET_OBJECTS_BY_NAME                                    = 2114;
    public static final int    GET_OBJECT_BY_INDEX                                    = 2115;
    public static final int    GET_OBJECTS_BY_RANGE                                   = 2116;
    
    /**
     * Block 22 pairs a START code with an END code for each bulk operation. Each START is even,
     * and each END is START + 1; for example, BULK_DELETE_START = 2206 and BULK_DELETE_END = 2207.
     * Any new pair must keep that layout if code relies on end − start = 1.
     */
    public static final int    BULK_REMOVE_MEMBER_FROM_GROUP_START                    = 2200;
    public static final int    BULK_REMOVE_MEMBER_FROM_GROUP_END                      = 2201;
    
    public static final int    BULK_ADD_MEMBER_TO_GROUP_START                         = 2202;
    public static final int    BULK_ADD_MEMBER_TO_GROUP_END                           = 2203;
    
    public static final int    BULK_MODIFY_USERS_START                                = 2204;
    public static final int    BULK_MODIFY_USERS_END                                  = 2205;
    
    public static final int    BULK_DELETE_START                                      = 2206;
    public static final int    BULK_DELETE_END                                        = 2207;
    
    public static final int    BULK_CREATE_GROUPS_START                               = 2208;
    public static final int    BULK_CREATE_GROUPS_END                                 = 2209;
    
    public static final int    BULK_CREATE_USERS_START                                = 2210;
    public static final int    BULK_CREATE_USERS_END                                  = 2211;
    
    public static final int    BULK_MODIFY_GROUPS_START                               = 2212;
    public static final int    BULK_MODIFY_GROUPS_END                                 = 2213;
    
    /**
     * Block 23 has two access-check codes, 2300 and 2301, then the cache flush pair.
     */
    public static final int    CHECK_URL_ACCESS                                       = 2300;
    public static final int    CHECK_FUNCTION_ACCESS                                  = 2301;
    
    /**
     * FLUSH_CACHE_ERROR, at 2303, is a failure code with a positive value. That sets it apart from
     * the negative error codes at the top of the file, so a check for "value < 0" does not catch
     * it.
     */
    public static final int    FLUSH_CACHE                                            = 2302;
    public static final int    FLUSH_CACHE_ERROR                                      = 2303;
    
    /**
     * SERVER_STARTUP is the only code in block 30, and no constant here uses a value from 2304 to
     * 2999. It is also the highest value in the file.
     */
    public static final int SERVER_STARTUP                                            = 3000;
}
