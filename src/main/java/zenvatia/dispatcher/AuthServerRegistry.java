package zenvatia.dispatcher;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Notification;

import zenvatia.instrumentation.resource.JMXResourceServer;
import zenvatia.instrumentation.util.InstrumentationConfiguration;
import zenvatia.logging.dispatch.DispatcherEventFactory;
import zenvatia.logging.dispatch.DispatcherLogEvent;
import zenvatia.logging.dispatch.DispatcherLogEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

/**
 * A thread that runs on the Authorization Dispatcher and accepts
 * registration messages from AuthServer processes.
 * <p>
 * Each incoming message from an authorization server contains one
 * <code>key=value</code> line for each of:
 * <ul>
 * <li>Listen interface
 * <li>Listen port
 * <li>Export interface (optional)
 * <li>Authorization server type class
 * </ul>
 * Each connection is handled by a worker thread, which records the server in
 * the sets of active and known servers and replies with whether the server
 * was already active.
 */
public class AuthServerRegistry extends Thread
{
    /**
     * The socket on which the dispatcher will listen for incoming messages.
     */
    private ServerSocket        m_theServerSocket;

    /**
     * The set of all known servers, includes both active and inactive ones.
     */
    private Set                 m_allKnownServers;

    /**
     * The set of all know active servers.
     */
    private Set                 m_activeServers;
    private Map                 m_keepaliveMap;

    /**
     * The constructor for <code>AuthServerRegistry</code> saves all the
     * parameters, and attempts to listen on the given port.
     * If the bind fails, an error event is logged and the exception is thrown
     * again. On a successful bind, it initializes all member variables with
     * their corresponding parameter.
     *
     * @param  bindInterface   the address of the mutli-homed interface to bind()
     *                         to, or <code>null</code> if we are on a
     *                         single-homed host.
     * @param  port            the port number to listen at.
     * @param  persistentSet   the set of all known auth servers, including both
     *                         active ones and inactive ones.
     * @param  workingSet      the set of all active ones. This set is used to
     *                         answer dispatcher list requests.
     * @param  sf              the {@link SocketFactory} to create new sockets.
     *                         Allows the use of SSL or other network security
     *                         protocols.
     * @param  km              map from auth server to the time of its last
     *                         registration.
     * @throws IOException if any I/O error occurred during the initialization
     *                     of the class.
     */
    public AuthServerRegistry(InetAddress bindInterface, int port, Set persistentSet, Set workingSet,
                              SocketFactory sf, Map km)
        throws IOException
    {
        super("AuthServerRegistry");
        m_keepaliveMap = km;
        try
        {
            //Bind the serversocket before we bring up anything else
            m_theServerSocket = sf.createServerSocket(port, 0, bindInterface);
            m_allKnownServers = persistentSet;
            m_activeServers = workingSet;
        }
        catch(IOException ex)
        {
            DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
            logEvent.addParameter("description", new StringBuffer("Error in socket bind() on port: ").
                                                    append(port).toString());
            if (bindInterface != null)
            {
                logEvent.addParameter("description", new StringBuffer("on address ").
                                                        append(bindInterface.getHostAddress()).toString());
            }
            else if (m_theServerSocket != null)
            {
                logEvent.addParameter("description", new StringBuffer("on address ").
                                                        append(m_theServerSocket.getInetAddress().
                                                        getHostAddress()).toString());
            }
            logEvent.addParameter("error", ex);
            logEvent.fire();
            if (Debug.isActive()) ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * The main body of the thread. In a loop, the thread
     * listens on the socket for incoming connections, reads in the data
     * from the new auth server, and adds it to the sets of active and
     * known servers.
     * <p>
     * Incoming connections are handled by a worker thread.
     */
    public void run()
    {
        try
        {
            // Listen for server registrations
            while (true)
            {
                try
                {
                    final Socket sock = m_theServerSocket.accept();

                    Thread lThread = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                AuthServerDetails authServerDetails = new AuthServerDetails();

                                boolean validReg = readAuthServer(sock, authServerDetails);

                                DataOutputStream dataOutputStream = new DataOutputStream(sock.getOutputStream());
                                Long currentTime = new Long(System.currentTimeMillis());

                                synchronized(m_keepaliveMap)
                                {
                                    m_keepaliveMap.put(authServerDetails, currentTime);
                                }

                                // tell the AuthServer whether it has been an
                                // active server
                                boolean wasActiveServer = false;

                                synchronized(m_activeServers)
                                {
                                    wasActiveServer = m_activeServers.contains(authServerDetails);
                                }
                                dataOutputStream.writeBoolean(wasActiveServer);

                                // addAuthServerToSet synchronizes on each set while updating it
                                addAuthServerToSet(authServerDetails, m_activeServers);
                                addAuthServerToSet(authServerDetails, m_allKnownServers);

                                DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.SERVER_REGISTRATION_EVENT);

                                logEvent.setAuthServerDetails(authServerDetails);

                                if (!validReg)
                                {
                                    final String hostName = authServerDetails.getHostName();
                                    logEvent.addParameter("description", "WARNING: The client's registry may not be valid. That may be caused by neither host name is resolvable nor export address is available");
                                    if (InstrumentationConfiguration.isInstrumentationEnabled())
                                    {
                                        Thread notificationComponent = new Thread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                String message = new StringBuffer().append("Authorization server: ").append(hostName).
                                                                 append(" failed to register.").toString();

                                                Notification notification = new Notification("server.reg.failure.trap",
                                                                                             hostName, 1L, message);
                                                JMXResourceServer.handleNotification(notification);
                                            }
                                        });
                                        // Send the notification on a separate thread
                                        notificationComponent.start();
                                    }
                                }

                                logEvent.fire();
                            }
                            // The exceptions thrown above are not fatal; log and forget
                            catch(IOException ioe)
                            {
                                DispatcherLogEvent logEvent;

                                logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
                                logEvent.addParameter("description", "Error reading client input");
                                logEvent.addParameter("error", ioe);
                                logEvent.fire();

                                if (Debug.isActive()) ioe.printStackTrace();
                            }
                            catch(Throwable ex)
                            {
                                DispatcherLogEvent logEvent;

                                logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);
                                logEvent.addParameter("description", "Unknown error");
                                logEvent.addParameter("error", ex);
                                logEvent.fire();

                                if (Debug.isActive()) ex.printStackTrace();
                            }
                            finally
                            {
                                try
                                {
                                    if (sock != null) sock.close();
                                }
                                catch(IOException ignored){}
                            }
                        }
                    };

                    lThread.start();
                }
                // Errors while accepting are logged; the loop keeps accepting
                catch(IOException ex)
                {
                    Debug.println("AuthServerRegistry io exception : " + ex.getMessage());
                    DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);

                    logEvent.addParameter("description",
                                            new StringBuffer("Error in socket accept() on port: ").
                                            append(m_theServerSocket.getLocalPort()).toString());

                    logEvent.addParameter("error", ex);
                    logEvent.fire();
                    if (Debug.isActive()) ex.printStackTrace();
                }
                catch (Throwable ex)
                {
                    Debug.println("AuthServerRegistry runtime exception or error: " + ex.getMessage());
                    DispatcherLogEvent logEvent = DispatcherEventFactory.getEvent(DispatcherLogEventIDs.ERROR_EVENT);

                    logEvent.addParameter("description", "Unknown error");
                    logEvent.addParameter("error", ex);
                    logEvent.fire();
                    if (Debug.isActive()) ex.printStackTrace();
                }
            }
        }
        finally
        {
            try
            {
                Debug.println("AuthServerRegistry closing server socket");

                m_theServerSocket.close();
            }
            catch (IOException ignored){}
        }
    }
    
    private String getSecondToken(String s)
    	throws IOException
    {
    	if (s == null || s.equals("")) throw new IOException("No data in stream.  The most likely reason is that the auth server is down");
        StringTokenizer tk = new StringTokenizer(s, "=");

        // Each line is either "key=value" or just "key" without a value.
        if (tk.countTokens() != 2 && tk.countTokens() != 1)
    	    throw new IOException("Protocol error: expected 1 or 2 tokens in auth server registration, got " +
                                  tk.countTokens() + " on string " + s);
        if (tk.countTokens() == 2)
        {
            tk.nextToken();      // skip header
            return tk.nextToken(); // get data
        }
        else
    	    return null;  //only the header was present, so there is no value
    }

    /**
     * Read in an Authorization Server from <code>sock</code> and store the result in an AuthServerDetails
     * object. The AuthServerDetails object stores the host, port number,
     * export address and location class.
     *
     * @return whether the host is resolvable or an export address was given.
     */
    private boolean readAuthServer(Socket sock, AuthServerDetails authServerDetails)
        throws IOException
    {
        // Read the auth server identification message: host, port, export
        // address and location class, one key=value line each.
        boolean expAddrAvailable = false;
        boolean hostResolvable = false;
        BufferedReader bufferedReader = null;

        try
        {
            bufferedReader = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException("Critical failure in the JVM - UTF-8 encoding is not present.");
        }

        String remoteAddrString, portString, exportAddrString, locationClass;

        remoteAddrString = getSecondToken(bufferedReader.readLine());
        portString = getSecondToken(bufferedReader.readLine());
        exportAddrString = getSecondToken(bufferedReader.readLine());
        locationClass = locationClass = getSecondToken(bufferedReader.readLine());
        expAddrAvailable = (exportAddrString != null && !exportAddrString.equals(""));

        try
        {
            InetAddress.getByName(remoteAddrString);

            hostResolvable = true;
        }
        catch (UnknownHostException uhe)
        {
        }

        authServerDetails.setHost(remoteAddrString);
        authServerDetails.setPort(Integer.valueOf(portString).intValue());
        authServerDetails.setExportAddress(exportAddrString);
        authServerDetails.setLocationClass(locationClass);

        return (expAddrAvailable || hostResolvable);
    }

    /**
     * Adds the auth server to the set, replacing any equal entry. Synchronizes
     * on the set while doing so.
     */
    private void addAuthServerToSet(AuthServerDetails anAuthServer, Set aSet)
    {
        synchronized(aSet)
        {
            if (aSet.contains(anAuthServer))
            {
                aSet.remove(anAuthServer);
            }
            aSet.add(anAuthServer);
        }
    }
}
