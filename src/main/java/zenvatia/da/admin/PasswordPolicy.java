/*
 * Defines an administrator-managed password policy: length limits, excluded characters, a
 * dictionary file, history size, lifetimes, failure lockout rules and notification addresses. It
 * persists through its superclass's save and delete. The static methods load policies through the
 * factory obtained from AdminDA and attach the requesting ClientUser; the instance methods then
 * use that stored client for every permission check, so it must be set before any setter runs.
 * Only system users and super users may see or change policies. Deleting or transferring a policy
 * first moves every administrative group that uses it onto another policy.
 */
package zenvatia.da.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.da.admin.factory.PasswordPolicyFactory;
import zenvatia.da.admin.password.PasswordChecker;
import zenvatia.da.admin.util.RequiredProperty;
import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.DuplicateEntryException;
import zenvatia.da.exception.IllegalPasswordException;
import zenvatia.da.exception.IncompleteDataException;
import zenvatia.da.exception.InvalidDataException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.da.exception.PermissionDeniedException;
import zenvatia.da.util.DisposeUtils;
import zenvatia.util.data.DataUpdateEvent;

public abstract class PasswordPolicy extends PersistentObject
{
	/**
	 * Each of these messages has the policy name appended when the caller knows it.
	 */
	private static final String CREATE_PERMISSION_DENIED = "Insufficient permission to create password policy ";
	private static final String MODIFY_PERMISSION_DENIED = "Insufficient permission to modify password policy ";
	private static final String DELETE_PERMISSION_DENIED = "Insufficient permission to delete password policy ";
	private static final String SET_PERMISSION_DENIED = "Insufficient permission to set default password policy ";
	
	/**
	 * Used with NoSuchEntryException, so a client without rights sees the same error as for a
	 * policy that does not exist.
	 */
	private static final String VIEW_PERMISSION_DENIED = "No entry for password policy ";	
	//in milliseconds
	private static final long ONE_YEAR = 3600L * 24 * 365 * 1000;
	
	/**
	 * ONE_YEAR is 3600 * 24 * 365 * 1000 = 31,536,000,000 ms, so both lockout duration and reset
	 * interval may range up to that value inclusive.
	 */
	public static final long MIN_LOCKOUT_DURATION = 0;	
	public static final long MAX_LOCKOUT_DURATION = ONE_YEAR;
	
	public static final int MIN_PASSWORD_HISTORY = 0;
	public static final int MAX_PASSWORD_HISTORY = 24;
	
	public static final int MAX_FAILURE_VALUE = 9999;
	
	public static final long MAX_RESET_INTERVAL = ONE_YEAR;
	
	/**
	 * The bounds are divided by 1000 so the messages show seconds: "between 0 and 31536000 seconds
	 * inclusive".
	 */
	private static final String INVALID_DURATION_ERROR = "Value of lockout duration must be between "+MIN_LOCKOUT_DURATION/1000+" and "+MAX_LOCKOUT_DURATION/1000+" seconds inclusive";
	private static final String INVALID_HISTORY_SIZE_ERROR = "Value of history size  must be between "+MIN_PASSWORD_HISTORY+" and "+MAX_PASSWORD_HISTORY+" inclusive";
	private static final String INVALID_MAX_FAILURE_ERROR = "Value of maximum retry  must be greater than or equal to 0 and less than "+MAX_FAILURE_VALUE;
	private static final String INVALID_MINIMUM_LIFETIME_ERROR = "Value of minimum lifetime must be greater than or equal to 0 and less than the lifetime";
	private static final String INVALID_LENGTHS_ERROR = "Password lengths must be nonnegative and minimum password length  must be less thatn maximum password length ";
	private static final String INVALID_RESET_INTERVAL_ERROR = "The reset interval must be greater than or equal to "+(MIN_LOCKOUT_DURATION/1000)+" and less than "+(MAX_RESET_INTERVAL/1000)+" seconds";


	private static final String NAME_STRING = "Password Policy"; 	
	public static String getNameString() { return NAME_STRING; }
	
	/**
	 * Every static lookup goes through this, so AdminDA's factory must be available before any
	 * policy is created or loaded.
	 */
	private static PasswordPolicyFactory getFactory()
	{
		return AdminDA.getInstance().getPasswordPolicyFactory();
	}
	
	/**
	 * The permission check runs before the factory call, so an unauthorized client never causes a
	 * store access. The client is attached so later setters and save can check it.
	 */
	public static PasswordPolicy create(String name,ClientUser clientUser)
		throws DataStoreException, DuplicateEntryException, PermissionDeniedException
	{
		if(PasswordPolicy.canCreate(clientUser))
		{
			PasswordPolicy p = getFactory().createPasswordPolicy(name);
			p.setClientUser(clientUser);
			return p;
		}
		else
		{
			throw new PermissionDeniedException(CREATE_PERMISSION_DENIED + name);
		}
	}
	
	/**
	 * The client is attached before the view check because both the check and the returned object
	 * depend on it. A refused view raises NoSuchEntryException rather than
	 * PermissionDeniedException.
	 */
	public static PasswordPolicy getByName(String name,ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		PasswordPolicy p = getFactory().getPasswordPolicyByName(name);
		p.setClientUser(clientUser);
		if(canView(p,clientUser))
		{
			return p;
		}
		else
		{
			throw new NoSuchEntryException(VIEW_PERMISSION_DENIED + name);
		}
	}

	/**
	 * Same flow as getByName, but the error message carries no name because only the identifier is
	 * known.
	 */
	public static PasswordPolicy getByUniqueIdentifier(UniqueIdentifier id, ClientUser clientUser)
		throws DataStoreException, NoSuchEntryException
	{
		PasswordPolicy p = getFactory().getPasswordPolicyByUniqueIdentifier(id);
		p.setClientUser(clientUser);
		if(canView(p,clientUser))
		{
			return p;
		}
		else
		{
			throw new NoSuchEntryException(VIEW_PERMISSION_DENIED);
		}
	}
	
	/**
	 * get a List of all password policies visible to client.
	 * 
	 * @param client client reference <code>ClientUser</code>
	 * @return list of password policies <code>List</code>
	 * @throws DataStoreException data storage error
	 */
	public static List getAllVisibleBy(ClientUser client)
						throws DataStoreException, NoSuchEntryException
	{
		// No canView check is made here; the client is passed to the factory, which builds the
		// list.
		return getFactory().getPasswordPolicies(client);
	}
	

	/**
	 * Name and dictionary file are the only fields required at save time. Description and excluded
	 * characters are RequiredProperty fields too, but they are not checked here.
	 */
	public void save()
		throws DataStoreException, DuplicateEntryException, PermissionDeniedException
	{
		if(this.name.isSet() && this.dictionaryFile.isSet())
		{
			// The setters check lifetime and minimum lifetime separately, so their relation is
			// enforced only here. Equal values pass: lifetime 0 with minimum 0 saves.
			if(this.lifetime < this.minimumLifetime){
				throw new InvalidDataException("Minimum password lifetime must be less than or equal to the password expiration lifetime");
			}
			super.save();
		}
		else
		{
			throw new IncompleteDataException("The name and dictionary file fields are required for PasswordPolicies.");
		}
	}
	
	public void delete()
		throws DataStoreException, PermissionDeniedException
	{
		// With flushMode 2 the record is deleted directly, without the permission check or the
		// reassignment of administrative groups.
		if(flushMode == 2)
		{
			super.delete();
		}
		else
		{	
			if(this.canDelete())
			{
				//Iterator through all administrative groups that contain 
				//this password policy and update them to the default
				//password policy. Wrapped in a try catch block to guarantee 
				//that the disposition of the iterator values is preformed.
				
				@SuppressWarnings("unchecked")
				List<AdministrativeGroup> adminGroups = null; 
				
				try	
				{
					// A NoSuchEntryException from this lookup or from the default-policy lookup
					// below skips the loop; deletion still proceeds after the finally block.
					adminGroups = AdministrativeGroup.getForPasswordPolicy(this,getClientUser());
					
					Iterator<AdministrativeGroup> it = adminGroups.iterator();
					// The default policy is fetched once and assigned to each group. Groups must
					// leave this policy before super.delete removes it.
					PasswordPolicy defaultPasswordPolicy = getDefaultPasswordPolicy(clientUser);
					while(it.hasNext())
					{
						AdministrativeGroup adminGroup = it.next();
						adminGroup.setPasswordPolicy(defaultPasswordPolicy);
						try
						{
							// Each group gets this policy's flush mode so its save follows the
							// same persistence mode as the delete.
							adminGroup.setFlushMode(flushMode);
							adminGroup.save();
						}
						catch(DuplicateEntryException e )
						{
							/* Ignore this, something to crazy is going on if we ever get this exception here..*/
						}
					}
				}
				catch(NoSuchEntryException exception)
				{
					/* No administrative groups possess this policy */
				}				
				finally
				{
					// Runs even when the lookup failed and adminGroups is still null.
					DisposeUtils.disposeObject(adminGroups);
				}
				super.delete();
			}
			else
			{
				throw new PermissionDeniedException(DELETE_PERMISSION_DENIED);
			}
		}
	}

	/**
	 * The policy argument is ignored; visibility follows the same system-user-or-super-user rule
	 * as creation.
	 */
	public static boolean canView(PasswordPolicy p, ClientUser clientUser) throws DataStoreException
	{
		//only super users can edit/view password policies
		return canCreate(clientUser);
	}

	/**
	 * getAdministrativeUser is called only when the client is not a system user, because of the
	 * short-circuit.
	 */
	public static boolean canCreate(ClientUser clientUser) throws DataStoreException
	{
		return (clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser());
	}

	public static boolean canSetDefault(ClientUser clientUser) throws DataStoreException
	{
		return (clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser());
	}

	/**
	 * Reads the client stored on the instance, so it fails if no client was attached by create or
	 * a lookup.
	 */
	public boolean canModify() throws DataStoreException
	{
		return (getClientUser().isSystemUser() ||getClientUser().getAdministrativeUser().isSuperUser());
	}


	public boolean canDelete() throws DataStoreException
	{
		return canModify();
	}
	
	protected RequiredProperty name = new RequiredProperty("name");
	

	public String getName() throws DataStoreException
	{
		return name.getStringValue();
	}
	

	/**
	 * Every setter follows this pattern: a client without modify rights may still pass in the
	 * current value, which is accepted as a no-op. Any different value raises
	 * PermissionDeniedException.
	 */
	public void setName(String name) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && !this.name.equals(name))
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
		}
		this.name.setValue(name);
	}
	
	protected RequiredProperty description = new RequiredProperty("description");

	public String getDescription() throws DataStoreException,NoSuchEntryException
	{
		return description.getStringValue();
	}
	
	public void setDescription(String desc) throws DataStoreException,PermissionDeniedException
	{
		if (!canModify() && !description.equals(desc))
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED + getName());
		}
		description.setValue(desc);
	}

	/**
	 * Defaults of 2 and 512 apply until setLengthParams changes them.
	 */
	protected int minLength = 2;
	protected int maxLength = 512;

	public void setLengthParams(int minimum, int maximum)
		throws DataStoreException,PermissionDeniedException
	{
		// Both bounds are compared, so a non-privileged call is refused if either one differs from
		// the current value.
		if (!canModify() && (minimum != minLength || maximum != maxLength))
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		// Equal bounds are accepted, for example (8, 8). (5, 3) or (-1, 10) throw
		// InvalidDataException, and neither field is changed.
		if (minimum < 0 || maximum < 0 || minimum > maximum)
		{
			throw new InvalidDataException(INVALID_LENGTHS_ERROR);
		}
		minLength = minimum;
		maxLength = maximum;
	}
	
	public int getPasswordMinimumLength() throws DataStoreException
	{
		return minLength;
	}
	
	public int getPasswordMaximumLength() throws DataStoreException
	{
		return maxLength;
	}
	
	/**
	 * Defaults to requiring at least one non-letter character. The rule itself is applied
	 * elsewhere, by the password checker.
	 */
	protected boolean forceNonLetter = true;
	
	public void setForceNonLetter(boolean forced) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && forced != forceNonLetter)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		forceNonLetter = forced;
	}
	
	public boolean getForceNonLetter() throws DataStoreException
	{
		return forceNonLetter;
	}
	
	protected RequiredProperty excludedCharacters = new RequiredProperty("excludedCharacters");
	
	public void setExclusionCharacters(String excluded) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && !excludedCharacters.equals(excluded))
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		// A null argument is stored as an empty string, so the property always ends up set after
		// this call.
		if (excluded != null)
		{
			excludedCharacters.setValue(excluded);
		}
		else
		{
			excludedCharacters.setValue("");
		}
	}
	
	public String getExclusionCharacters() throws DataStoreException
	{
		return excludedCharacters.getStringValue();
	}
	
	protected RequiredProperty dictionaryFile = new RequiredProperty("dictionaryFile");
	
	/**
	 * The file must exist and be openable when the name is set; otherwise FileNotFoundException
	 * propagates and the stored value is unchanged.
	 */
	public void setDictionaryFile(String filename) throws DataStoreException, PermissionDeniedException, FileNotFoundException
	{
		if (!canModify() && !dictionaryFile.equals(filename))
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		// Only the path string is examined here; the file is opened further down.
		File fileRepresentation = new File(filename);
		String absoluteFilename = filename;
		//If filename is not full path to dictionary, append conf path and try it that way.
		if (!fileRepresentation.isAbsolute())
		{
			// A relative name such as "words.txt" becomes CT_HOME/conf/words.txt. If the property
			// is unset, the concatenation yields the text "null" as the first path element.
			String ctHome = System.getProperty("CT_HOME");
			absoluteFilename = ctHome + File.separator + "conf" + File.separator + filename;
		}
		//Opening the file only checks that it exists and is readable.
		FileInputStream inputStream = null;
		// Opening the stream is the existence and readability test; nothing is read from it.
		inputStream = new FileInputStream(absoluteFilename);
		try
		{
			inputStream.close();
		}
		catch (IOException e)
		{
			/* nothing was read, so a failed close is harmless */
		}
		// The name is stored exactly as passed, not the resolved absolute path.
		dictionaryFile.setValue(filename);
	}
	public String getDictionaryFile() throws DataStoreException
	{
		return dictionaryFile.getStringValue();
	}
	
	protected int historySize = 0;
	
	public void setHistorySize(int historySize) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && this.historySize != historySize)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		
		// Accepts 0 through 24 inclusive; 0 is the default.
		if (historySize < MIN_PASSWORD_HISTORY || historySize > MAX_PASSWORD_HISTORY)
		{
			throw new InvalidDataException(INVALID_HISTORY_SIZE_ERROR);
		}
		this.historySize = historySize;
	}

	public int getHistorySize() throws DataStoreException
	{
		return historySize;
	}
	
	protected int maxFailure = 3;
	
	public void setMaxFailure(int maxFailure) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && this.maxFailure != maxFailure)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		
		// Accepts 0 through 9999 inclusive, with a default of 3.
		if (maxFailure < 0 || maxFailure > MAX_FAILURE_VALUE)
		{
			throw new InvalidDataException(INVALID_MAX_FAILURE_ERROR);
		}
		this.maxFailure = maxFailure;
	}
	
	public int getMaxFailure()
	{
		return maxFailure;
	}
	
	protected boolean passwordLockout = false;
		
	public void setPasswordLockout(boolean lockout) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && passwordLockout != lockout)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		passwordLockout = lockout;
	}

	public boolean getPasswordLockout()
	{
		return passwordLockout;
	}
		
	protected boolean adminUnlock = true;
		
	public void setAdminUnlock(boolean unlock) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && adminUnlock != unlock)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		adminUnlock = unlock;
	}

	public boolean getAdminUnlock()
	{
		return adminUnlock;
	}
			
	
	/**
	 * 60 days is 60 * 86,400,000 = 5,184,000,000 ms.
	 */
	protected long lifetime = 5184000000l; //60 days in milliseconds
	
	/**
	 * Only negatives are rejected here; whether this is still at least the minimum lifetime is
	 * checked in save.
	 */
	public void setLifetime(long lifetime) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && this.lifetime != lifetime)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		if(lifetime < 0){
			throw new InvalidDataException("Password Lifetime must be non negative");
		}
		this.lifetime = lifetime;
	}
	
	public long getLifetime() throws DataStoreException
	{
		return lifetime;
	}
	
	protected long minimumLifetime = 0;
	
	/**
	 * Only a negative value is rejected; the comparison with the lifetime waits until save.
	 */
	public void setMinimumLifetime(long lifetime) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && minimumLifetime != lifetime)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		if(lifetime < 0){
			throw new InvalidDataException(INVALID_MINIMUM_LIFETIME_ERROR);
		}
		this.minimumLifetime = lifetime;
	}
	
	public long getMinimumLifetime()
	{
		return minimumLifetime;
	}
	
	protected long lockoutDuration = 10*60*1000; //10 minutes in milliseconds
	
	public void setLockoutDuration(long duration) throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && lockoutDuration != duration)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
		
		// Accepts 0 through 31,536,000,000 ms inclusive; the default is 600,000 ms, which is 10
		// minutes.
		if (duration < MIN_LOCKOUT_DURATION || duration > MAX_LOCKOUT_DURATION)
		{
			throw new InvalidDataException(INVALID_DURATION_ERROR);
		}
		this.lockoutDuration = duration;
	}

	public long getLockoutDuration()
	{
		return lockoutDuration;
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	protected long resetInterval = 24*60*60*1000; //24 hours in milliseconds
	
	public void setFailureResetInterval(long interval)throws DataStoreException, PermissionDeniedException
	{
		if (!canModify() && resetInterval != interval)
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}		
		// The range is 0 through ONE_YEAR inclusive, the same upper bound as the lockout duration.
		if (interval < 0 || interval > MAX_RESET_INTERVAL)
		{
			throw new InvalidDataException(INVALID_RESET_INTERVAL_ERROR);
		}
		this.resetInterval = interval;
	}

	
	public long getFailureResetInterval()
	{
		return resetInterval;
	}
	
	
	/**
	 * Returns a bracketed, space separated string of these parameters:
	 * name, lifetime, history size, minimum lifetime, isDefaultPasswordPolicy, 
	 * minimum-maximum length, badChars, badWords, forceNonLetter, islockoutEnabled, 
	 * failures count, adminUnlock, failure reset interval, emails
	 * @param clientUser client used to check for the default policy; null yields an empty string
	 * @return the state
	 */
	public String getState(ClientUser clientUser)
	{
		// A null client returns "" at once, because the default-policy check below needs a client.
		if(clientUser == null) return "";
		StringBuffer buf = new StringBuffer(256);
		
		//name
		String name = null;
		// The locals name, lifetime, minLength and maxLength hide the fields of the same name
		// inside this method. Each getter that can throw DataStoreException falls back to "*".
		try { name = getName();}
		catch(DataStoreException dse) { name = "*"; }
		//lifetime
		String lifetime = null;
		try{ lifetime = Long.toString(getLifetime());}
		catch(DataStoreException dse){ lifetime = "*"; }
		//history size
		String histSize = null;
		try{ histSize = Integer.toString(getHistorySize()); }
		catch(DataStoreException dse){ histSize = "*"; }
		//isDefaultPasswordPolicy
		String isDefaultPP = null;
		try{ isDefaultPP = Boolean.toString(isDefaultPasswordPolicy(this, clientUser)); }
		catch(DataStoreException dse){ isDefaultPP = "*"; }
		//minimum-maximum length
		String minLength = null;
		try{ minLength = Integer.toString(getPasswordMinimumLength()); }
		catch(DataStoreException dse){ minLength = "*"; }
		String maxLength = null;
		try{ maxLength = Integer.toString(getPasswordMaximumLength()); }
		catch(DataStoreException dse){ maxLength = "*"; }
		//badChars
		String exChars = null;
		// The excluded characters and dictionary file fall back to an empty string rather than
		// "*".
		try{ exChars = getExclusionCharacters(); }
		catch(DataStoreException dse){ exChars = ""; }
		//badWords
		String dictFile = null;
		try{ dictFile = getDictionaryFile(); }
		catch(DataStoreException dse){ dictFile = ""; }
		//forceNonLetter
		String isNonAlphaReqd = null;
		try{ isNonAlphaReqd = Boolean.toString(getForceNonLetter()); }
		catch(DataStoreException dse){ isNonAlphaReqd = "*"; }
		
		buf.append("[policyname:[").append(name).append("] ");
		buf.append("lifetime:[").append(lifetime).append("] ");
		buf.append("history:[").append(histSize).append("] ");
                // The values from here on are read directly because their getters declare no
                // exception. Lockout duration is not part of this string.
                buf.append("minlifetime:[").append(getMinimumLifetime()).append("] ");
		buf.append("isdefaultpolicy:[").append(isDefaultPP).append("] ");
		buf.append("minlen:[").append(minLength).append("] ");
		buf.append("maxlen:[").append(maxLength).append("] ");
		buf.append("badchars:[").append(exChars).append("] ");
		buf.append("badwords:[").append(dictFile).append("] ");
		buf.append("isnonalpharequired:[").append(isNonAlphaReqd).append("] ");
		buf.append("islockout_enabled:[").append(getPasswordLockout()).append("] ");
		buf.append("lockout_after_num_strikes:[").append(getMaxFailure()).append("] ");
		buf.append("admin_unlock:[").append(getAdminUnlock()).append("] ");
		buf.append("lockout_reset_time_interval:[").append(getFailureResetInterval()).append("] ");
		// Closes with the extra bracket that matches the opening "[policyname". An example is
		// "[policyname:[p] ... notification_emails:[[a@b]]]".
		buf.append("notification_emails:[").append(getNotificationEmails().toString()).append("]]");
		
		return buf.toString();
	}
	
	/**
	 * Kept free of duplicates by the add and set methods below.
	 */
	protected List notificationEmails = new LinkedList();
	
	@SuppressWarnings("unchecked")
	public List getNotificationEmails()
	{
		// Returns the live list, so changes made through it bypass canModify and the duplicate
		// check.
		return notificationEmails;
	}
	
	public void setNotificationEmails(List emails) throws DataStoreException, PermissionDeniedException, DuplicateEntryException
	{
		if(canModify())
		{
			// The field is replaced before the loop. A duplicate in the input throws with the
			// field holding only the entries before the duplicate; the previous list is lost.
			notificationEmails = new LinkedList();
			Iterator emailIter = emails.iterator();
			while(emailIter.hasNext())
			{
			    String email = (String) emailIter.next();
				if(notificationEmails.contains(email))
				{
					throw new DuplicateEntryException("Email: " + email + " already added to list");
				}
				notificationEmails.add(email);
			}
		}
		else
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
	
	/**
	 * Duplicates are found with List.contains, so matching is exact and case-sensitive.
	 */
	public void addNotificationEmail(String email) throws DataStoreException, PermissionDeniedException, DuplicateEntryException
	{
		if(canModify())
		{
			if(notificationEmails.contains(email))
			{
				throw new DuplicateEntryException("Email: " + email + " already added to list");
			}
			
			notificationEmails.add(email);
		}
		else
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
	
	public void removeNotificationEmail(String email)  throws DataStoreException, PermissionDeniedException, NoSuchEntryException
	{
		if(canModify())
		{
			// List.remove returns false when the address is absent, which becomes
			// NoSuchEntryException.
			if(!notificationEmails.remove(email))
			{
				throw new NoSuchEntryException("Email: " + email + " is not in list");
			}
		}
		else
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
	
	/**
	 * Moves all administrative groups using this policy to the target policy.
	 * @throws PermissionDeniedException if the client may not modify this policy
	 */
	public void transferPolicy(PasswordPolicy target) throws DataStoreException, PermissionDeniedException
	{
		// Unlike delete, this does not copy flushMode to the groups, and it fires an update event
		// afterwards.
		if(canModify())
		{
			//Iterator through all administrative groups that contain 
			//this password policy and update them to the target
			//password policy. Wrapped in a try catch block to guarantee 
			//that the disposition of the iterator values is preformed.
			
			@SuppressWarnings("unchecked")
			List<AdministrativeGroup> adminGroups = null;
			try
			{
				// A NoSuchEntryException here means no group holds the policy; the loop is skipped
				// but the update event still fires.
				adminGroups = AdministrativeGroup.getForPasswordPolicy(this,getClientUser());
				Iterator<AdministrativeGroup> it = adminGroups.iterator();
				while(it.hasNext())
				{
					AdministrativeGroup adminGroup = it.next();
											
					adminGroup.setPasswordPolicy(target);
					try
					{
						adminGroup.save();
						//set logEvent for transfer password policy
						if( IsAutoLoggingMode && logEvent != null )
						{
							// The old entry describes this policy through its toString, and the
							// new entry describes the group's policy after reassignment.
							logEvent.setOriginalAdminGroup("name:[" + adminGroup.getQualifiedName() + "]:" + "passwordpolicy:[" + toString() +"]");
							logEvent.setNewAdminGroup("name:[" + adminGroup.getQualifiedName() + "]:" + "passwordpolicy:[" + adminGroup.getPasswordPolicy().toString() +"]");
						}
						
					}
					catch(DuplicateEntryException e )
					{
						/* Ignore this, something to crazy is going on if we ever get this exception here..*/
					}
				}				
			}
			catch(NoSuchEntryException exception)
			{
				/* No administrative groups possess this policy */
			}
			finally
			{			
				//Dispose of the list	
				DisposeUtils.disposeObject(adminGroups);
			}
			// Fired once after all groups are processed, keyed by this policy's identifier rather
			// than the target's.
			DataUpdateEvent.getUpdateEvent(getUniqueIdentifier()).fire();			

		}
		else
		{
			throw new PermissionDeniedException(MODIFY_PERMISSION_DENIED);
		}
	}
	
	/**
	 * All rule checking is done in PasswordChecker, which reads this policy's settings.
	 */
	public void validatePassword(String password) throws IllegalPasswordException, DataStoreException
	{
		PasswordChecker.validate(password, this);
	}
	
	public static PasswordPolicy getDefaultPasswordPolicy(ClientUser clientUser)
		throws DataStoreException,NoSuchEntryException
	{
		// The same rule as canView, but reported as a missing entry so unauthorized clients cannot
		// tell whether a default exists.
		if (!(clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser()))
		    throw new NoSuchEntryException(PasswordPolicy.VIEW_PERMISSION_DENIED);
		    
		PasswordPolicy passwordPolicy =	PasswordPolicy.getFactory().getDefaultPasswordPolicy();
		passwordPolicy.setClientUser(clientUser);
		return passwordPolicy;
	}

	/**
	 * The passed policy's own client is not consulted; only the clientUser argument is checked.
	 */
	public static void setDefaultPasswordPolicy(PasswordPolicy passwordPolicy,ClientUser clientUser)
		throws DataStoreException,PermissionDeniedException
	{
		if (!(clientUser.isSystemUser() || clientUser.getAdministrativeUser().isSuperUser()))
			throw new PermissionDeniedException(PasswordPolicy.SET_PERMISSION_DENIED);
		PasswordPolicy.getFactory().setDefaultPasswordPolicy(passwordPolicy);
	}

	public static boolean isDefaultPasswordPolicy(PasswordPolicy passwordPolicy,ClientUser clientUser)
		throws DataStoreException
	{
		try
		{
			// Relies on PasswordPolicy equality as defined by the superclass or subclasses. A
			// client without rights gets false instead of an exception.
			return PasswordPolicy.getDefaultPasswordPolicy(clientUser).equals(passwordPolicy);
		}
		catch(NoSuchEntryException nse)
		{
			return false;
		}
	}
	
	/**
	 * Reads fields directly instead of through getters, so no DataStoreException can arise, and it
	 * can be used in log text.
	 */
	public String toString()
	{
		String string = "PasswordPolicy: "; 
		// name, excludedCharacters and dictionaryFile are RequiredProperty objects appended
		// through their own toString. The description is tested with isSet first and printed as
		// "null" when unset.
		string += " Name=[" + name + "]";
		string += " Description=[" + (description.isSet()?description.getStringValue():"null") + "]";
		string += " MinLength=[" + minLength + "]";
		string += " MaxLength=[" + maxLength + "]";
		string += " MaxFailure=[" + maxFailure + "]";
		string += " ForceNonLetter=[" + forceNonLetter + "]";
		string += " PasswordLockout=[" + passwordLockout + "]";
		string += " AdminUnlock=[" + adminUnlock + "]";
		string += " ExcludedCharacters=[" + excludedCharacters + "]";
		string += " DictionaryFile=[" + dictionaryFile + "]";
		string += " historySize=[" + historySize + "]";
		string += " Lifetime=[" + lifetime + "(ms)]";
		string += " Minimum Password Lifetime=[" + minimumLifetime + "(ms)]";
		string += " Failure Count Reset=[" + resetInterval + "(ms)]";
		string += " Lockout Duration=[" + lockoutDuration + "(ms)]";
		string += " NotificationEmails=[" + notificationEmails + "]";
		return string;
	}
}
