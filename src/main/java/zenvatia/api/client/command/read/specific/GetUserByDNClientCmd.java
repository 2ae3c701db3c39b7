/*
 * Inherits GetUserClientCmd's name-only wire form and "User" type, and differs only in the
 * strategy key it returns.
 */
package zenvatia.api.client.command.read.specific;

public class GetUserByDNClientCmd extends GetUserClientCmd {
    public static String STRATEGY_KEY = "getUserByDNCmd";

    public GetUserByDNClientCmd() {
    }

    public GetUserByDNClientCmd(String aUserName) {
        super(aUserName);
    }

    public Object strategyFor() {
        return STRATEGY_KEY;
    }

}
