package zenvatia.authserver;

/** Opens the shared test server (AuthServerFixture) to the runtime library's tests. */
public class AuthServerAccess {

    /** @return the port the server listens on */
    public static int start() throws Exception {
        AuthServerFixture.start();
        return AuthServerFixture.port;
    }

    /** A second listener on the given port over the same API, as createTcpServer makes one. */
    public static TcpServer listen(int port) throws Exception {
        String old = System.getProperty("LISTEN_PORT");
        System.setProperty("LISTEN_PORT", String.valueOf(port));
        try {
            AuthorizationServer server = AuthServerFixture.start();
            return server.createTcpServer(server.getAuthorizationAPI(), server.getTokenManager());
        } finally {
            System.setProperty("LISTEN_PORT", old);
        }
    }

    /** @return the list port of the dispatcher the server registered with */
    public static int dispatcherPort() throws Exception {
        AuthServerFixture.start();
        return AuthServerFixture.listPort;
    }
}
