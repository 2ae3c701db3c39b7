package zenvatia.api.adaptors.objects;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenvatia.api.command.APICommandException;
import zenvatia.da.admin.PasswordPolicy;
import zenvatia.da.exception.DAException;
import zenvatia.da.exception.DataStoreException;
import zenvatia.da.exception.NoSuchEntryException;
import zenvatia.util.date.TimeInterval;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * APIAdaptor for a PasswordPolicy object.
 * There is a vector adaptor for this object.
 * <p>In readObject() it fills in all of the additional information in the
 * PasswordPolicy object.</p>
 * <p>In writeObject() it gets all of the additional information out of
 * the PasswordPolicy object.</p>
 */
public class APIPasswordPolicyAdaptor extends APIAdaptor
{

	/**
	 * Constructor wrapping an existing PasswordPolicy.
	 *
	 *@param aPasswordPolicy The PasswordPolicy to adapt.
	 *@return None
	 */
	public APIPasswordPolicyAdaptor(PasswordPolicy aPasswordPolicy)
	{
		// Only writeObject uses this policy. The fields that readObject fills are separate and
		// start unset.
		passwordPolicy = aPasswordPolicy;
	}

	/**
	 * Another dummy constructor.
	 * 
	 *@param None
	 *@return None
	 */
	public APIPasswordPolicyAdaptor()
	{
	}

	/**
	 * Returns STRATEGY_KEY for this adaptor.
	 * 
	 *@param None
	 *@return the adaptor strategy key
	 */
	public String getStrategyKey()
	{
		return STRATEGY_KEY;
	}

	/**	
	 * Gets the adapted object.
	 * 
	 *@param None
	 *@return Object the adapted PasswordPolicy in an object.
	 */
	public Object getAdaptedObject()
	{
		return (Object) passwordPolicy;
	}

	/**	
	 * Sets the adapted object.
	 * 
	 *@param o the adapted PasswordPolicy in an object.
	 *@return None
	 */
	public void setAdaptedObject(Object o)
	{
		passwordPolicy = (PasswordPolicy) o;
	}

	/**	
	 * Gets the unique ID for this PasswordPolicy as a byte array.
	 * 
	 *@param None
	 *@return byte[] Unique ID.
	 */
	public byte[] getUniqueIdentifierBytes()
	{
		return uniqueIDBytes;
	}

	/**	
	 * Gets the name.
	 * 
	 *@param None
	 *@return String Name.
	 */
	public String getName()
	{
		return name;
	}

	/**	
	 * Gets the description.
	 * 
	 *@param None
	 *@return String Description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**	
	 * Gets the minimum length for the password.
	 * 
	 *@param None
	 *@return int minimum length
	 */
	public int getMinLength()
	{
		return minLength;
	}

	/**	
	 * Gets the maximum length for the password.
	 * 
	 *@param None
	 *@return int maximum length
	 */
	public int getMaxLength()
	{
		return maxLength;
	}

	/**	
	 * Gets the file name of the dictionary file.
	 * 
	 *@param None
	 *@return String Filename of the dictionary.
	 */
	public String getDictionaryFile()
	{
		return dictionaryFile;
	}

	/**	
	 * Gets the boolean to determine if a non-letter character is required.
	 * 
	 *@param None
	 *@return boolean Whether or not a non-letter character it required.
	 */
	public boolean getForceNonLetter()
	{
		return forceNonLetter;
	}

	/**	
	 * Gets the excluded characters for the password.
	 * 
	 *@param None
	 *@return String excluded characters.
	 */
	public String getExclusionCharacters()
	{
		return exclusionCharacters;
	}

	/**	
	 * Gets the password lifetime.
	 * 
	 *@param None
	 *@return TimeInterval Password lifetime.
	 */
	public TimeInterval getLifetime()
	{
		return lifetime;
	}

	/**	
	 * Gets the original lifetime for this password policy.
	 * 
	 *@param None
	 *@return TimeInterval Original password lifetime.
	 */
	public TimeInterval getOriginalLifetime()
	{
		return originalLifetime;
	}

	/**	
	 * Gets the password history size.
	 * 
	 *@param None
	 *@return int History size.
	 */
	public int getHistorySize()
	{
		return historySize;
	}

	/**	
	 * Gets the maximum password failure count.
	 * 
	 *@param None
	 *@return int Password failure count before lockout.
	 */
	public int getMaxFailure()
	{
		return maxFailure;
	}

	/**	
	 * Whether policy has lock out after maxFailure represents.
	 * 
	 *@param None
	 *@return booolean True if the user will be locked out, false otherwise.
	 */
	public boolean getPasswordLockout()
	{
		return passwordLockout;
	}

	/**	
	 * Whether the user will be unlocked only by an Administrator.
	 * 
	 *@param None
	 *@return boolean True if only an admin can unlock a user, false otherwise.
	 */
	public boolean getAdminUnlock()
	{
		return adminUnlock;
	}

	/**	
	 * Gets the minimum lifetime.
	 * 
	 *@param None
	 *@return TimeInterval Minimum lifetime.
	 */
	public TimeInterval getMinimumLifetime()
	{
		return minimumLifetime;
	}

	/**	
	 * Gets the lockout duration.
	 * 
	 *@param None
	 *@return TimeInterval How long the user is locked out.
	 */
	public TimeInterval getLockoutDuration()
	{
		return lockoutDuration;
	}

	/**	
	 * Gets the interval after which the failure count is reset.
	 * 
	 *@param None
	 *@return TimeInterval The interval to reset the maximum failures.
	 */
	public TimeInterval getResetFailureInterval()
	{
		return resetFailureInterval;
	}

	/**	
	 * Gets the emails addresses used to notify.
	 * 
	 *@param None
	 *@return List whom to notify via email of a user's failures.
	 */
	public List getNotificationEmails()
	{
		return notificationEmails;
	}

	/**
	 * Fill in the password policy object with the persistent data held
	 * by this adaptor.
	 *
	 *@param policy PasswordPolicy to fill in.
	 *@throws DAException
	 *@throws FileNotFoundException 
	 *@return None
	 */
	public void fillInPasswordPolicy(PasswordPolicy policy) throws DAException, FileNotFoundException
	{
		// Base fields go first. The setters below then write only what this adaptor holds.
		fillInPersistent(policy);
		if (this.getName() != null)
			policy.setName(this.getName());
		// Description and exclusion characters are set even when null. Name and dictionary file
		// keep the policy's current value when null.
		policy.setDescription(this.getDescription());
		policy.setLengthParams(this.getMinLength(), this.getMaxLength());
		policy.setHistorySize(historySize);
		if (this.getDictionaryFile() != null)
			policy.setDictionaryFile(this.getDictionaryFile());
		policy.setForceNonLetter(this.getForceNonLetter());
		policy.setExclusionCharacters(this.getExclusionCharacters());
		TimeInterval lt = this.getLifetime();
		TimeInterval olt = this.getOriginalLifetime();
		if (lt != null){
			// TimeInterval holds seconds and the policy takes milliseconds, so 86400 seconds
			// becomes 86,400,000. writeObject divides by 1000 to go back.
			policy.setLifetime(this.getLifetime().getTime() * 1000);
		}
		policy.setMaxFailure(maxFailure);
		policy.setPasswordLockout(passwordLockout);
		policy.setAdminUnlock(adminUnlock);	
		
		
		// A null interval leaves the policy's existing value unchanged.
		if (minimumLifetime != null)
			policy.setMinimumLifetime(minimumLifetime.getTime() * 1000);
		if (lockoutDuration != null)
			policy.setLockoutDuration(lockoutDuration.getTime() * 1000);
		if (resetFailureInterval != null)
			policy.setFailureResetInterval(resetFailureInterval.getTime() * 1000);
		policy.setNotificationEmails(notificationEmails);
	}

	/**	
	 * Read a PasswordPolicy object.
	 * 
	 *@param inStream Input Stream
	 *@throws APICommandException
	 *@return None
	 */
	public void readObject(ISerializedInputStream inStream)
	{
		super.readObject(inStream);
		// Values are read in exactly the order writeObject writes them. Adding or moving one means
		// changing both methods.
		uniqueIDBytes = inStream.readBytes();

		// Read the PasswordPolicy's name.
        name = inStream.readString();
        // If the name is null, then throw an API Command Exception because
        // the name cannot be null.
        
		if (name != null && name.length() != 0)
		{
			// Reached only for a non-empty name. Otherwise nothing further is read, and the else
			// branch throws RC_BAD_ARGS.
			description = inStream.readString();
			minLength = inStream.readInt();
			maxLength = inStream.readInt();
			dictionaryFile = inStream.readString();
	        // If the dictionary file is null, then throw an API Command Exception because
	        // the dictionary file cannot be null.
			if (dictionaryFile == null || dictionaryFile.length() == 0)
				throw new APICommandException(APICommandException.RC_BAD_ARGS,
						"Invalid dictionary file name.");
			forceNonLetter = inStream.readBoolean();

			exclusionCharacters = inStream.readString();

			try
			{
				// A lifetime string that TimeInterval rejects fails the whole read with RC_BAD_ARGS.
				lifetime = new TimeInterval(inStream.readString());
			}
			catch( IllegalArgumentException iae )
			{
				throw new APICommandException(APICommandException.RC_BAD_ARGS,
						"Invalid password lifetime.");
			}
			String tmpOrigLifetime = inStream.readString();
			try {
				// Unlike the lifetime, an unparsable original lifetime is tolerated and stored as
				// null.
				originalLifetime = new TimeInterval( tmpOrigLifetime );
			}
			catch( IllegalArgumentException iae )
			{
				originalLifetime = null;
			}
			historySize = inStream.readInt();
			
			maxFailure = inStream.readInt();
			
			passwordLockout = inStream.readBoolean();
			
			adminUnlock = inStream.readBoolean();
			
			// A null string leaves minimumLifetime unset, so fillInPasswordPolicy skips it. An
			// unparsable one fails with RC_BAD_ARGS. The next two intervals follow the same rule.
			String minLifetime = inStream.readString();
			if (minLifetime != null)
			{
				try
				{
					minimumLifetime = new TimeInterval(minLifetime);
				}
				catch( IllegalArgumentException iae )
				{
					throw new APICommandException(APICommandException.RC_BAD_ARGS,
							"Invalid minimum password lifetime.");
				}
			}
			String duration = inStream.readString();
			if (duration != null)
			{
				try
				{
					lockoutDuration = new TimeInterval(duration);
				}
				catch( IllegalArgumentException iae )
				{
					throw new APICommandException(APICommandException.RC_BAD_ARGS,
							"Invalid password lockout duration lifetime.");
				}
			}
			String resetInterval = inStream.readString();
			if (resetInterval != null)
			{
				try
				{
					resetFailureInterval = new TimeInterval(resetInterval);
				}
				catch( IllegalArgumentException iae )
				{
					throw new APICommandException(APICommandException.RC_BAD_ARGS,
							"Invalid reset password failure count interval lifetime.");
				}
			}
            
			// The list is count-prefixed. A count of zero or less yields an empty, non-null list.
			int size = inStream.readInt();
			notificationEmails = new LinkedList();

			for (int i = 0; i < size; i++)
			  notificationEmails.add(inStream.readString());
		}
		else
		{
			throw new APICommandException(APICommandException.RC_BAD_ARGS,
							"Password Policy's name cannot be null or of zero length.");
		}
	}

	/**	
	 * Write a PasswordPolicy object.
	 * 
	 *@param outStream Output Stream
	 *@throws APICommandException
	 *@return None
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		super.writeObject(outStream);
		try
		{
			// Any change in the order or number of values written here must be matched in
			// readObject.
			outStream.writeBytes(passwordPolicy.getUniqueIdentifier().toByteArray());
			outStream.writeString(passwordPolicy.getName());
			try
			{
				outStream.writeString(passwordPolicy.getDescription());
			}
			catch (NoSuchEntryException nse)
			{
				// A missing description is sent as an empty string, so the reader still finds a
				// string in this slot.
				outStream.writeString("");
			}
			outStream.writeInt(passwordPolicy.getPasswordMinimumLength());
			outStream.writeInt(passwordPolicy.getPasswordMaximumLength());
			outStream.writeString(passwordPolicy.getDictionaryFile());
			outStream.writeBoolean(passwordPolicy.getForceNonLetter());
			outStream.writeString(passwordPolicy.getExclusionCharacters());
			// The policy holds milliseconds, and dividing by 1000 gives the seconds TimeInterval
			// takes: 3,600,000 ms becomes 3600.
			TimeInterval externalTimeInterval = new TimeInterval(passwordPolicy.getLifetime()/1000);
			outStream.writeString(externalTimeInterval.toString());
			// The same lifetime string is written again to fill the original-lifetime slot that
			// readObject reads next.
			outStream.writeString(externalTimeInterval.toString());
			outStream.writeInt(passwordPolicy.getHistorySize());
			
			outStream.writeInt(passwordPolicy.getMaxFailure());
			
			outStream.writeBoolean(passwordPolicy.getPasswordLockout());
			
			outStream.writeBoolean(passwordPolicy.getAdminUnlock());
			
			// All three intervals are always written, even when the policy value is zero.
			TimeInterval minimumLifetime = new TimeInterval(passwordPolicy.getMinimumLifetime()/1000);
			outStream.writeString(minimumLifetime.toString());

			TimeInterval lockoutDuration = new TimeInterval(passwordPolicy.getLockoutDuration()/1000);
			outStream.writeString(lockoutDuration.toString());
			
			TimeInterval resetInterval = new TimeInterval(passwordPolicy.getFailureResetInterval()/1000);
			outStream.writeString(resetInterval.toString());

			// Also stores the list in this adaptor, so getNotificationEmails returns it after a
			// write.
			notificationEmails = passwordPolicy.getNotificationEmails();
			// Count first, then one string per address, matching the loop in readObject.
			outStream.writeInt(notificationEmails.size());
			Iterator emailIter = notificationEmails.iterator();
			while (emailIter.hasNext())
			{
				outStream.writeString((String)emailIter.next());
			}
		}
		catch (DataStoreException dse)
		{
			// Data store failures surface as RC_TRANSPORT_ERROR carrying the exception text.
			throw new APICommandException(APICommandException.RC_TRANSPORT_ERROR, dse.toString());
		}
	}
	
	/** Strategy key for this adaptor. */
	public static final String STRATEGY_KEY = "PasswordPolicy";
	
	/** Unique ID for the PasswordPolicy */
	protected byte[] uniqueIDBytes;

	/** Name for the PasswordPolicy. */
	protected String name;
	
	/** Description for the PasswordPolicy. */
	protected String description;
	
	/** Minimum length for the password. */
	int minLength;
	
	/** Maximum length for the password. */
	int maxLength;
	
	/** Dictionary file name. */
	String dictionaryFile;
	
	/** Whether a non-letter character (i.e. 3,% etc...) is required. */
	boolean forceNonLetter;

	/** Excluded characters for the password. */
	String exclusionCharacters;

	/** Password lifetime. */
	TimeInterval lifetime;
	
	/** Password lifetime in d/h/m/s for edits */
	TimeInterval originalLifetime;

	/** Password history size. */
	int historySize;
	
	/** Password failure count before lockout. */
	int maxFailure;	

	/** Whether password policy has lock out for failures. */
	boolean passwordLockout;
	
	/** Whether user will be unlocked only by an Administrator. */
	boolean adminUnlock;
	
	/** Minimum password lifetime. */
	TimeInterval minimumLifetime;	
	
	/** How long to lock out the password. */
	TimeInterval lockoutDuration;
	
	/** Interval after which the number of failures is reset. */
	TimeInterval resetFailureInterval;
	
	/** Email addresses to whom to notify of the user's failures. */
	List notificationEmails;
	
	/** Real PasswordPolicy object. */
	private PasswordPolicy passwordPolicy;
}
