/*
 * Event for dispatcher list requests. It holds a set of servers and the client's address, and its
 * toString lists both for logging.
 */
package zenvatia.util.hook;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;

public class DispatcherHookEvent extends HookEvent {	

	public static final String EVENT_TYPE_DISPATCHER_LISTREQUEST = "DISPATCHER_LISTREQUEST";
	public static final String EVENT_TYPE_DISPATCHER_LISTREQUESTCLASS = "DISPATCHER_LISTREQUESTCLASS";

	private HashSet servers;
	private InetAddress clientIP;

	public DispatcherHookEvent(HashSet servers, InetAddress clientIP, String eventType){
		super(eventType);
		this.servers = servers;
		this.clientIP = clientIP;
	}	

	public HashSet getServers(){
		return servers;
	}

	public InetAddress getClientIP(){
		return clientIP;
	}

	/**
	 * A null clientIP prints as "null". Servers appear in HashSet iteration order, which is
	 * unspecified, and the whole server section is skipped when the set is null.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer(128);
		buf.append(super.toString());
		buf.append("\nClient IP: ");
		buf.append(clientIP);

		if (servers != null) {
			buf.append("\nServers in list = ");
			Iterator serverList = servers.iterator();
			while (serverList.hasNext()) {		    
				buf.append("\n\t" + serverList.next());
			}
		}

		return buf.toString();
	}
}
