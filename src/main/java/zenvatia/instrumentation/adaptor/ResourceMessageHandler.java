/*
 * Listens on a server socket and, for each connection, reads one serialized object on its own
 * thread. A registration message goes to ResourceManager.acknowledge, a trap message is forwarded
 * to observers through sendTrapMessage, and the string "stop" from a loopback address stops the
 * instrumentation server. After handling, one boolean reply is written and the socket is closed.
 * The accept loop starts in the constructor and runs until shutdown clears the flag and closes the
 * server socket.
 */
package zenvatia.instrumentation.adaptor;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import zenvatia.instrumentation.message.InstrumentationMessage;
import zenvatia.instrumentation.message.RegistrationMessage;
import zenvatia.instrumentation.message.TrapMessage;
import zenvatia.logging.LogEventDispatcher;
import zenvatia.logging.instrumentation.InstrumentationEvent;
import zenvatia.logging.instrumentation.InstrumentationEventFactory;
import zenvatia.logging.instrumentation.InstrumentationEventIDs;
import zenvatia.util.debug.Debug;
import zenvatia.util.net.SocketFactory;

public class ResourceMessageHandler implements Runnable {


	/**
	 * Volatile so a shutdown call on another thread is seen by the accept loop.
	 */
	private volatile boolean    isRunning = false;
	private Map        resources = new HashMap();
	private ServerSocket  serverSocket = null;
	private ResourceManager manager = null;

	private static final String componentName = "Resource Message Handler";

	public ResourceMessageHandler(SocketFactory socketFactory, int port) throws
			IOException {

		this.serverSocket = socketFactory.createServerSocket(port);
		this.manager = ResourceManager.getInstance();

		// The accept thread starts inside the constructor, so the server socket is already created
		// before it runs.
		new Thread(this).start();
	}

	/**
	 * Closing the socket makes a blocked accept throw; the loop catches that and exits because the
	 * flag is now false.
	 */
	public void shutdown() {
		this.isRunning = false;
		try {
			this.serverSocket.close();
		}
		catch (IOException e) {}
	}

	public void run() {
		Socket clientSocket = null;
		this.isRunning = true;

		while(isRunning) {
			try {
				clientSocket = null;
				clientSocket = this.serverSocket.accept();
				// Each client gets its own thread so a slow client does not hold up accept.
				new Thread(new RegistrationThread(clientSocket)).start();
			}
			catch (Exception e) {
				// Non-null here only if accept returned and starting the thread then failed.
				if(clientSocket != null) {
					try {
						clientSocket.close();
					}
					catch (IOException e1) {
					}
				}
				if(Debug.isActive())
					e.printStackTrace(Debug.getPrintStream());
			}
		}
	}

	public static String getComponentName() {
		return componentName;
	}

	class RegistrationThread implements Runnable {

		private Socket socket;

		private RegistrationThread(Socket socket) {
			this.socket = socket;
		}


		public void run() {
			// Stays false for any other object, for the stop command, and for other strings, so
			// the client reads false.
			boolean recivedOK = false;
			ObjectInputStream  inputStream  = null;
			ObjectOutputStream outputStream = null;

			try {
				inputStream  = new ObjectInputStream(
						this.socket.getInputStream());
				// Only the instrumentation messages and the stop string are read; any other
				// class is refused.
				inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"zenvatia.instrumentation.message.*;!*"));
				Object inObject = inputStream.readObject();

				if(inObject instanceof InstrumentationMessage) {
					InstrumentationMessage message = (InstrumentationMessage)
							inObject;
					if(message instanceof RegistrationMessage) {
						if(Debug.isActive()) {
							Debug.println(Thread.currentThread() + " --> " +
									"ResourceMessageHandler : resourceType " +
									"= " + message.getResourceType());
						}
						recivedOK = manager.acknowledge(
								message.getDomain(),
								message.getResourceType(),
								((RegistrationMessage) message).getListenPort()
						);
					}
					else if (message instanceof TrapMessage) {
						recivedOK = manager.sendTrapMessage((TrapMessage) message);
					}
				}
				else if(inObject instanceof String) {
					String command = (String) inObject;

					// The stop command is honoured only from a loopback address; from any other
					// address it is ignored and the reply is false.
					if("stop".equals(command) &&
							this.socket.getInetAddress().isLoopbackAddress()) {
						InstrumentationServer.getInstance().stopIServer();
					}
				}

				// If reading or handling threw, no reply is written and the client gets only the
				// closed socket.
				outputStream = new ObjectOutputStream(
						this.socket.getOutputStream());

				outputStream.writeBoolean(recivedOK);
				outputStream.flush();
        
			}
			catch (Exception e) {
				if(Debug.isActive()) {
					Debug.println("Error: " + e.getMessage());
				}

				InstrumentationEvent event =
						InstrumentationEventFactory.getEvent(InstrumentationEventIDs.RUNTIME_ERROR);
				event.setSubComponent(getComponentName());
				event.setDetails(e.getMessage());
				LogEventDispatcher.getInstance().fireLogEvent(event);
			}
			finally {
				try {
					// Closed on every path, which also closes any streams opened on it.
					this.socket.close();
				}
				catch (IOException e2) {
				}
			}
		}
	}
}
