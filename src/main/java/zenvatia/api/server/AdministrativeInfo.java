/*
 * Groups the current administrative users of the API server into two maps for instrumentation:
 * admin name to client host names, and admin name to roles. Both maps are built from a list
 * fetched through APIServerConnection. That list is reused until it is over a second old, so calls
 * made close together see the same snapshot.
 */
package zenvatia.api.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zenvatia.instrumentation.mbeans.AdministrativeInfoMBean;

/**
 * The AdministrativeInfo class implemented AdministrativeInfoMBean to provide MBeans
 * information regarding the administrative users for the Administrative API Server.
 * 
 * 
 */
public class AdministrativeInfo implements AdministrativeInfoMBean {

	//Variable specific to Administrative Info 
	private APIServerConnection myAPIServerConnection; 
	private List adminUsers = new ArrayList();
	/**
	 * Age in milliseconds past which the list is fetched again; lastUpdate starts at 0, so the
	 * first call always fetches.
	 */
	private long dataExpiration = 1000; 
	private long lastUpdate = 0;


	public AdministrativeInfo(){
		myAPIServerConnection = APIServerConnection.getHandle();
	}

	/**
	 * Each user entry adds its host to the list under its name, so an admin with two connections
	 * from hostA maps to [hostA, hostA]; duplicates are kept.
	 */
	public Map getConnectionsByAdmin(){
		AdminInfoHelper user;
		List clientList;

		updateAdminUsers();

		Map adminUserMap = new HashMap();

		Iterator i = adminUsers.iterator();
		while (i.hasNext()){
			user = (AdminInfoHelper)i.next();
			if (adminUserMap.containsKey(user.getAdminUserName()))
				clientList = (List)adminUserMap.get(user.getAdminUserName());
			else
				clientList = new ArrayList();

			clientList.add(user.getClientHostName());
			adminUserMap.put(user.getAdminUserName(), clientList);
		}
		return adminUserMap;
	}

	/**
	 * Uses the same grouping as getConnectionsByAdmin but collects one role per user entry, so a
	 * role repeats once for each connection.
	 */
	public Map getListOfAdmins(){
		AdminInfoHelper user;
		List roleList;

		updateAdminUsers();

		Map adminUserRoleMap = new HashMap();

		Iterator i = adminUsers.iterator();
		while (i.hasNext()){
			user = (AdminInfoHelper)i.next();
			if (adminUserRoleMap.containsKey(user.getAdminUserName()))
				roleList = (List)adminUserRoleMap.get(user.getAdminUserName());
			else
				roleList = new ArrayList();

			roleList.add(user.getAdminRole());
			adminUserRoleMap.put((new String(user.getAdminUserName())),roleList);
		}
		return adminUserRoleMap;
	}


	// Refreshes the cached admin user list once it is older than dataExpiration msecs
	private void updateAdminUsers(){
		if ((System.currentTimeMillis() - lastUpdate) > dataExpiration){
			adminUsers = myAPIServerConnection.getCurrentAdminUsers();
			lastUpdate = System.currentTimeMillis();
		}
	}

}
