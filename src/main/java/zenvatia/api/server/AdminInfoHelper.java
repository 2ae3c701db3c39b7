package zenvatia.api.server;

/*
 * Helper class to be used with APIClientProxy. Used as a wrapper for admin user
 * info that will be added to List of currently running Admin connections
 */
public class AdminInfoHelper {

	/**
	 * Empty defaults mean the no-argument constructor never yields null getters; the other
	 * constructor stores its arguments as given, null included.
	 */
	private String clientHostName="";
	private String userName="";	
	private String adminRole="";
		
	public AdminInfoHelper(){};

	public AdminInfoHelper(String IP, String name, String role){
		clientHostName = IP;
		userName = name;
		adminRole = role;
	}
		
	public String getClientHostName(){
		return clientHostName; 
	}
	
	public String getAdminUserName(){
		return userName; 
	}

	public String getAdminRole(){
		return adminRole; 
	}
}
