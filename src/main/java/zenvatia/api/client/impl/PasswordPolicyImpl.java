package zenvatia.api.client.impl;

import java.io.IOException;
import java.net.Socket;

import zenvatia.api.client.APIException;
import zenvatia.api.client.BadArgumentException;
import zenvatia.api.client.IPasswordPolicy;
import zenvatia.api.client.ObjectNotFoundException;
import zenvatia.api.client.TransportException;
import zenvatia.api.client.UserNotAuthorizedException;
import zenvatia.api.client.command.IAPIClientCommand;
import zenvatia.api.client.command.write.ChangeAdministrativeGroupPasswordPolicyClientCmd;
import zenvatia.api.client.command.write.CreatePasswordPolicyClientCmd;
import zenvatia.api.client.command.write.DeletePasswordPolicyClientCmd;
import zenvatia.api.client.command.write.SavePasswordPolicyClientCmd;
import zenvatia.util.date.TimeInterval;
import zenvatia.util.serialization.ISerializedInputStream;
import zenvatia.util.serialization.ISerializedOutputStream;

/**
 * This implementation of IPasswordPolicy represents an administered
 * password policy.
 *
 * <p>A password policy can force the usage of non-letter characters,
 * exclude characters specified by {@link
 * IPasswordPolicy#setExclusionCharacters(String)}, and keep a password
 * history of the size given by {@link IPasswordPolicy#setHistorySize(int)}.</p>
 *
 * <p>All password policies must have a name, a dictionary file and a set of
 * minimum and maximum password length parameters.</p>
 */

public class PasswordPolicyImpl extends APIObjectImpl implements IPasswordPolicy {

	private int passwordMinimumLength_;
	private int passwordMaximumLength_;
	private int maxFailure_;
	private int historySize_;
	private boolean forceNonLetter_;
	private boolean passwordLockout_;
	private boolean adminUnlock_;


        private String exclusionCharacters_;
	private String dictionaryFilename_;
	private String passwordLifetime_;
	private String minimumLifetime_;
	private String lockoutDuration_;
	private String resetInterval_;
	private String originalPasswordLifetime_;

    /**
     * Starts as an empty array rather than null, so a policy whose emails were never set
     * serializes a count of zero.
     */
    private String[] notificationEmails_ = new String[0];

	/**
	 * @param aSocket
	 */
	public PasswordPolicyImpl(Socket aSocket) {
		super(aSocket);
	}


    public PasswordPolicyImpl() {
        super();
    }

	/**
	 * Creates a password policy on the given socket whose settings are copied from the template policy.
	 *
	 * @param aSocket
	 * @param templatePasswordPolicy
	 */
    public PasswordPolicyImpl(Socket aSocket,
                              IPasswordPolicy templatePasswordPolicy)
    {
        this(aSocket);

        // Copies every policy setting except the name, description, notification emails and
        // original password lifetime.
        setLengthParams(templatePasswordPolicy.getPasswordMinimumLength(),
	    templatePasswordPolicy.getPasswordMaximumLength());
        setForceNonLetter(templatePasswordPolicy.getForceNonLetter());
	setExclusionCharacters(templatePasswordPolicy.getExclusionCharacters());
        setDictionaryFile(templatePasswordPolicy.getDictionaryFile());
        setHistorySize(templatePasswordPolicy.getHistorySize());
		setMaxFailure(templatePasswordPolicy.getMaxFailure());
		setPasswordLockout(templatePasswordPolicy.getPasswordLockout());
		setAdminUnlock(templatePasswordPolicy.getAdminUnlock());
        setPasswordLifetime(templatePasswordPolicy.getPasswordLifetime());
        setPasswordLockoutDuration(templatePasswordPolicy.getPasswordLockoutDuration());
        setMinimumPasswordLifetime(templatePasswordPolicy.getMinimumPasswordLifetime());
        setFailureResetInterval(templatePasswordPolicy.getFailureResetInterval());
    }

	/**
	 * Sets the password length parameters of the password policy.
	 *
	 * @param minimum The minimum number of characters for a password
	 * @param maximum The maximum number of characters for a password
	 */
	public void setLengthParams(int minimum, int maximum) {
		// Neither value is checked here; validate() rejects negative lengths and a minimum above
		// the maximum.
		this.passwordMinimumLength_ = minimum;
		this.passwordMaximumLength_ = maximum;
    }

	/**
	 * Returns the minimum password length of the password policy.
	 */
	public int getPasswordMinimumLength() {
		return passwordMinimumLength_;
	}

	/**
	 * Returns the maximum password length of the password policy.
	 */
	public int getPasswordMaximumLength() {
		return passwordMaximumLength_;
	}

	/**
	 * Sets the number of failed password attempts allowed before locking the account.
	 *
	 * @param maxFailure The max number of failed attempts allowed
	 */
	public void setMaxFailure(int maxFailure) {
		maxFailure_ = maxFailure;
	}

	/**
	 * Retrieves the maximum number of failed password attempts allowed
	 *
	 * @return The maximum number of failed attempts
	 */
	public int getMaxFailure() {
		return maxFailure_;
	}

	/**
	 * Sets the password policy to force non-letter characters in the
	 * password.
	 *
	 * @param forced
	 */
	public void setForceNonLetter(boolean forced) {
		forceNonLetter_ = forced;
    }
	/**
	 * Retrieves indication as to whether non letter characters are forced in password.
	 */
	public boolean getForceNonLetter() {
		return forceNonLetter_;
	}
	/**
	 * Sets the password policy to lock password on bad authentication attempts.
	 *
	 * @param forced
	 */
	public void setPasswordLockout(boolean forced) {
		passwordLockout_ = forced;
	}

	/**
	 * Retrieves indication as to whether password will lock on bad authentication attempts
	 */
	public boolean getPasswordLockout() {
		return passwordLockout_;
	}

	/**
	 * Sets the password policy to force an administrative unlock when the password is locked
	 *
	 * @param unlock
	 */
	public void setAdminUnlock(boolean unlock) {
		adminUnlock_ = unlock;
	}

	/**
	 * Retrieves indication as to whether a locked password must be unlocked by an administrator
	 */
	public boolean getAdminUnlock() {
		return adminUnlock_;
	}

	/**
	 * Sets the list of excluded characters.
	 *
	 * @param excluded A set of characters that you wish to exclude
	 *                 from passwords. This is a string of characters, each
	 *                 character is excluded from the password field. There
	 *                 is no delimiter.
	 * @see IPasswordPolicy#setDictionaryFile(java.lang.String)
	 */
	public void setExclusionCharacters(String excluded) {
		exclusionCharacters_ = excluded;
	}

	/**
	 * Returns the list of excluded characters.
	 */
	public String getExclusionCharacters() {
		return exclusionCharacters_;
	}

	/**
	 * Sets the password dictionary filename.
	 *
	 * @param filename The filename of the dictionary file
	 */
	public void setDictionaryFile(String filename) {
		dictionaryFilename_ = filename;
	}

	/**
	 * Returns the location of the password dictionary file.
	 */
	public String getDictionaryFile() {
		return dictionaryFilename_;
	}

	/**
	 * Sets the number of prior passwords to save in the history.
	 *
	 * @param newHistorySize The number of prior passwords to save
	 */
	public void setHistorySize(int newHistorySize) {
		historySize_ = newHistorySize;
	}


	/**
	 * Returns the number of prior passwords saved in the history.
	 */
	public int getHistorySize() {
		return historySize_;
	}

	/**
	 * Sets the time interval between required password changes
	 *
	 * @param passwordLifetime
	 */
	public void setPasswordLifetime(String passwordLifetime) {
		passwordLifetime_ = passwordLifetime;
	}

	/**
	 * Retrieves the time interval between required password changes
	 *
	 * @return The time interval between required password changes
	 */
	public String getPasswordLifetime() {
		return passwordLifetime_;
	}

	/**
	 * Sets the minimum time interval between password changes.
	 *
	 * @param minimumLifetime
	 */
	public void setMinimumPasswordLifetime(String minimumLifetime) {
		minimumLifetime_ = minimumLifetime;
	}

	/**
	 * Retrieves the minimum time interval between password changes
	 */
	public String getMinimumPasswordLifetime() {
		return minimumLifetime_;
	}

	/**
	 * Sets how long the password should remain locked
	 *
	 * @param lockoutDuration
	 */
	public void setPasswordLockoutDuration(String lockoutDuration) {
		lockoutDuration_ = lockoutDuration;
	}

	/**
	 * Retrieves how long the password will remain locked
	 */
	public String getPasswordLockoutDuration() {
		return lockoutDuration_;
	}

	/**
	 * Sets the failure reset interval for failed password attempts.
	 *
	 * @param resetInterval
	 */
	public void setFailureResetInterval(String resetInterval) {
		resetInterval_ = resetInterval;
    }

	/**
	 * Retrieves the failure reset interval for failed password attempts.
	 */
	public String getFailureResetInterval() {
		return resetInterval_;
	}


    /**
     * Sets the notification email addresses
     *
     * @param emails The email addresses.
     */
    public void setNotificationEmails(String[] emails)
    {
        this.notificationEmails_ = emails;
    }

    /**
     * Gets the notification email addresses
     *
     * @return The email addresses.
     */
    public String[] getNotificationEmails()
    {
        return this.notificationEmails_;
    }

    /**
     * Only readObject sets this and writeObject sends it back unchanged; no public setter alters
     * it and the template constructor does not copy it.
     */
    protected void setOriginalPasswordLifetime(String passwordLifetime) {
        originalPasswordLifetime_ = passwordLifetime;
    }

	protected String getOriginalPasswordLifetime() {
		return originalPasswordLifetime_;
	}


	public void transferAdministrativeGroups(IPasswordPolicy targetPasswordPolicy)
		throws IOException, ObjectNotFoundException, UserNotAuthorizedException, TransportException
	{
		try {
			// Holding the socket lock keeps this command and its reply from interleaving with
			// another thread's traffic on the same connection.
			synchronized (this.getSocket()) {
				// The target must be an APIObjectImpl, otherwise the cast throws
				// ClassCastException.
				execute(new ChangeAdministrativeGroupPasswordPolicyClientCmd(this.getPrimaryKeyBytes(),
					((APIObjectImpl) targetPasswordPolicy).getPrimaryKeyBytes()));
			}
		}
		catch (TransportException te) {
			// The three declared exception types pass through unchanged; any other APIException is
			// wrapped in a TransportException, since this method does not declare APIException.
			throw te;
		}
		catch (ObjectNotFoundException onfe) {
			throw onfe;
		}
		catch (UserNotAuthorizedException unae) {
			throw unae;
		}
		catch (APIException ae) {
			throw new TransportException("API call failed unexpectedly: the connection may no longer be valid.", ae);
		}
	}


	public String getObjectType() {
		return "PasswordPolicy";
	}

	public String getVectorType() {
		return "PasswordPolicyVector";
	}

	/**
	 * Returns the commands that create, save and delete this password policy.
	 */
	protected IAPIClientCommand getCreateCmd() {
		return new CreatePasswordPolicyClientCmd(getName());
	}

	protected IAPIClientCommand getSaveCmd() {
		return new SavePasswordPolicyClientCmd(getName(), getPrimaryKeyBytes());
	}

	protected IAPIClientCommand getDeleteCmd() {
		return new DeletePasswordPolicyClientCmd(getPrimaryKeyBytes());
	}

	/**
	 * Throws BadArgumentException at the first rule broken, so later rules are not checked.
	 */
	protected void validate()
		throws APIException
	{
		// Name validation.
		if (this.getName() == null || this.getName().length() == 0)
			throw new BadArgumentException("Password Policy name cannot be null or of zero length.");

		// Dictionary file validation.
		if (this.getDictionaryFile() == null || this.getDictionaryFile().length() == 0)
			throw new BadArgumentException("Password Policy dictionary file name cannot be null or of zero length.");

		// Password length validation.
		if (this.getPasswordMinimumLength() > this.getPasswordMaximumLength())
			throw new BadArgumentException("Password minimum length cannot exceed password maximum length.");
		if (this.getPasswordMinimumLength() < 0)
		    throw new BadArgumentException("Password minimum length must be greater than zero.");
		if (this.getPasswordMaximumLength() < 0)
			throw new BadArgumentException("Password maximum length must be greater than zero.");

		// History size.
		if (this.getHistorySize() < 0 )
			throw new BadArgumentException("Password history size must be greater than zero");
		if ( this.getHistorySize() > 24 )
			throw new BadArgumentException("Password history size exceeds maximum allowed value of 24 ");

		// The retry count and lockout duration are checked only when lockout is on; with it off,
		// any stored values pass.
		if (this.getPasswordLockout())
		{
			// Max failure.
			if (this.getMaxFailure() < 0)
				throw new BadArgumentException("Maximum number of retries must be greater than zero");
			if (this.getMaxFailure() > 9999)
				throw new BadArgumentException("Maximum number of retries cannot exceed max value of 9999");
			// A lockout duration is required only when administrative unlock is off; with it on,
			// the duration is not checked.
			if (!this.getAdminUnlock() && !TimeInterval.isValid(this.getPasswordLockoutDuration())) {
				throw new BadArgumentException("Specified lockout duration is not a valid durationstring.");
			}
		}

		// Password lifetime.
		if (!TimeInterval.isValid(this.getPasswordLifetime())) {
			throw new BadArgumentException("Specified password lifetime is not a valid lifetime string.");
		}

		// Minimum password lifetime.
		if (!TimeInterval.isValid(this.getMinimumPasswordLifetime())) {
			throw new BadArgumentException("Specified minimum password lifetime is not a valid lifetime string.");
		}
		else if ((new TimeInterval(this.getMinimumPasswordLifetime())).getTime() > (new TimeInterval(this.getPasswordLifetime())).getTime()) {
			// Reached only after both lifetimes have passed TimeInterval.isValid, so both
			// constructions above parse. Equal lifetimes are accepted.
			throw new BadArgumentException("Specified minimum password lifetime cannot exceed password lifetime");
		}
	}


	/**
	 * Fields are read after the superclass part, in exactly the order writeObject writes them.
	 * Adding, removing or reordering a field must change both methods in step with the peer's
	 * format.
	 */
	public void readObject(ISerializedInputStream inStream) {
		super.readObject(inStream);
		setPrimaryKey(inStream.readBytes());
		setName(inStream.readString());
		setDescription(inStream.readString());
		passwordMinimumLength_ = inStream.readInt();
		passwordMaximumLength_ = inStream.readInt();
		dictionaryFilename_ = inStream.readString();
		setForceNonLetter(inStream.readBoolean());
		setExclusionCharacters(inStream.readString());
		setPasswordLifetime(inStream.readString());
                setOriginalPasswordLifetime(inStream.readString());
		historySize_ = inStream.readInt();
		maxFailure_ = inStream.readInt();
		passwordLockout_ = inStream.readBoolean();
		adminUnlock_ = inStream.readBoolean();
		minimumLifetime_ = inStream.readString();
		lockoutDuration_ = inStream.readString();
		resetInterval_ = inStream.readString();

        // A count followed by that many strings. A count of 0 yields an empty array, and a
        // negative count throws NegativeArraySizeException.
        int size = inStream.readInt();
        notificationEmails_ = new String[size];
        for (int i = 0; i < size; i++) {
            notificationEmails_[i] = inStream.readString();
        }
    }


	/**
	 * Must stay the mirror image of readObject, field for field.
	 */
	public void writeObject(ISerializedOutputStream outStream)
	{
		super.writeObject(outStream);
		outStream.writeBytes(this.getPrimaryKeyBytes());
		outStream.writeString(this.getName());
		outStream.writeString(this.getDescription());
		outStream.writeInt(this.getPasswordMinimumLength());
		outStream.writeInt(this.getPasswordMaximumLength());
		outStream.writeString(this.getDictionaryFile());
		outStream.writeBoolean(this.getForceNonLetter());
		outStream.writeString(this.getExclusionCharacters());
		outStream.writeString(this.getPasswordLifetime());
                outStream.writeString(this.getOriginalPasswordLifetime());
		outStream.writeInt(this.getHistorySize());
		outStream.writeInt(this.getMaxFailure());
		outStream.writeBoolean(this.getPasswordLockout());
		outStream.writeBoolean(this.getAdminUnlock());
		outStream.writeString(this.getMinimumPasswordLifetime());
		outStream.writeString(this.getPasswordLockoutDuration());
		outStream.writeString(this.getFailureResetInterval());

        // The count comes first so the reader can size its array before reading the strings.
        outStream.writeInt(notificationEmails_.length);
        for (int i = 0; i < notificationEmails_.length; i++) {
            outStream.writeString(notificationEmails_[i]);
        }
    }
}
