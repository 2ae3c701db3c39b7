/*
 * Package-private checked exception whose only extra member is a version identifier constant.
 */
package zenvatia.authserver.token;

class NoKeysAvailableException extends Exception {
    public static final String ct_file_version = "$Id: //milestones/ct-server-alias/java/zenvatia/authserver/token/NoKeysAvailableException.java#2 $";
}
