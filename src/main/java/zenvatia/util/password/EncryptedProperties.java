package zenvatia.util.password;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;

/**
 * Class to load, display and modify a collection of encrypted properties.
 *
 * This combines an instance of the java.util.Properties class with
 * properties loaded from a password-encrypted file.
 *
 * Accessing the properties is not extended in any way.  Once the properties
 * have been loaded, you access them using the usual getProperty() method on
 * this class.  Likewise, storing values uses the setProperty() call.
 *
 * Whenever properties are set (or changed) in this table, you can save the
 * contents back to disk by executing a save() call.  This allows you to
 * make a bunch of changes, and then save them all out at the same time.
 */
public class EncryptedProperties extends Properties {

    private final static String PASSWORD_PROMPT = "Enter master startup password: ";

    private final static String NEW_PASSWORD_PROMPT = " Enter new startup password: ";

    private final static String NEW_PASSWORD_PROMPT_COMFIRM = "Re-enter new startup password: ";

    private final static String CONFIRM_PROMPT = "Set the new startup password to: ";

    private final static String ARE_YOU_SURE = ", are you sure? [yes/no]: ";

    protected transient char[] password; // the password

    protected transient File encryptedFile; // where we store the properties

    protected transient byte[] salt;

    private static String ENC_ALGORITHM = "PBEWithMD5AndDES"; // the encryption algorithm to use

    private static String JCE_PROVIDER = "SunJCE"; // JCE provider

    private static String TRIPLE_DES_JCE_PROVIDER = "JsafeJCE";

    private static String TRIPLE_DES_ENC_ALGORITHM = "DESede/CBC/PKCS5Padding";

    protected transient int pbeIterationCount = 1000;

    protected transient int desiredKeyLen = 192;

    static {
        SecurityProviderLoader.loadCryptoProviders();
    }

    private static final long serialVersionUID = -5513185896416625809L;

    private transient Set encParamsSet = null;

    /**
     * Construct a collection of properties from a delegate, and populate it
     * with properties loaded from a file.
     *
     * @param delegateForSuperclass
     * @param encryptedFile
     * @param password              a String giving the UNENCRYPTED password for the password store
     * @throws InvalidKeyException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public EncryptedProperties(Properties delegateForSuperclass, File encryptedFile, String password)
            throws IOException, InvalidKeyException, GeneralSecurityException {
        // copy unencrypted properties from delegate
        this.putAll(delegateForSuperclass);

        // initialize our password (it is needed to load the encrypted
        // portion of the properties anyway).

        this.password = password.toCharArray();

        // load the encrypted properties
        loadFromFile(encryptedFile);
    }

    public EncryptedProperties(Properties delegate, File encryptedFile)
            throws IOException, InvalidKeyException, GeneralSecurityException {
        // copy unencrypted properties from delegate
        this.putAll(delegate);

        // load the encrypted properties
        loadFromFile(encryptedFile);
    }

    public EncryptedProperties(File encryptedFile, String password)
            throws IOException, InvalidKeyException, GeneralSecurityException {
        // initialize our password (it is needed to load the encrypted
        // portion of the properties anyway).

        this.password = password.toCharArray();

        // load the encrypted properties
        loadFromFile(encryptedFile);
    }

    public EncryptedProperties(File encryptedFile)
            throws IOException, InvalidKeyException, GeneralSecurityException {
        // load the encrypted properties
        loadFromFile(encryptedFile);
    }

    /**
     * Load properties from a file.
     *
     * @param f
     * @throws IOException
     * @throws InvalidKeyException
     * @throws GeneralSecurityException
     */
    protected void loadFromFile(File f)
            throws IOException, InvalidKeyException, GeneralSecurityException {
        Properties tmpProperties = null;
        try {
            tmpProperties = loadFromTripleDESFile(f);
        } catch (Exception e) {
            password = null;
            // File may be DES encrypted - attempt to convert to Triple DES.
            // If this fails, we can't recover the data.
            tmpProperties = loadFromDESFile(f);
        }

        // keep track of encrypted parameters - this is so we can display them
        // as properties, they may not otherwise be known at load time.
        if (tmpProperties != null) encParamsSet = tmpProperties.keySet();
    }

    /**
     * Load properties from a DES encrypted file.
     *
     * @param f The file containing the encrypted properties.
     * @throws IOException
     * @throws InvalidKeyException
     * @throws GeneralSecurityException
     */
    protected Properties loadFromDESFile(File f)
            throws IOException, InvalidKeyException, GeneralSecurityException {

        encryptedFile = f;

        if (encryptedFile.exists()) {

            try {

                ObjectInputStream inObject = new ObjectInputStream(new FileInputStream(encryptedFile));
                SealedObject encryptedProperties;
                try {
                    encryptedProperties = (SealedObject) inObject.readObject();
                } finally {
                    inObject.close();
                }

                System.out.println("Converting old configuration file, please confirm password:\n");
                SecretKey pbeKey = getEncryptionKey(false);
                // convert sealed properties to regular properties
                Properties delegate = (Properties) encryptedProperties.getObject(pbeKey, JCE_PROVIDER);

                // copy unencrypted properties from delegate
                this.putAll(delegate);
                return delegate;

            } catch (ClassNotFoundException cnf) {
                throw new IOException(cnf.toString());
            } catch (IOException iex) {
                System.out.println("Error loading encrypted properties (probable incorrect password)\n");
                System.out.println("Failed, reason is: " + iex.toString());
                if (Debug.isActive()) {
                    iex.printStackTrace(Debug.getPrintStream());
                }
                throw iex;
            }


        }

        return null;

    }

    protected Properties loadFromTripleDESFile(File f)
            throws IOException, InvalidKeyException, GeneralSecurityException {

        encryptedFile = f;

        if (encryptedFile.exists()) {

            try {
                ObjectInputStream inObject = new ObjectInputStream(new FileInputStream(encryptedFile));
                Properties delegate;
                try {
                    salt = new byte[8];

                    inObject.read(salt);

                    SealedObject encryptedProperties = (SealedObject) inObject.readObject();

                    SecretKey pbeKey = getTripleDESKey(false);

                    // convert sealed properties to regular properties
                    delegate = (Properties) encryptedProperties.getObject(pbeKey, TRIPLE_DES_JCE_PROVIDER);
                } finally {
                    inObject.close();
                }

                this.putAll(delegate);
                return delegate;

            } catch (ClassNotFoundException cnf) {
                throw new IOException(cnf.toString());
            } catch (IOException iex) {
                iex.printStackTrace();
                throw iex;
            }
        }

        return null;

    }

    /**
     * Save the contents of this table to the encrypted file.
     *
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public void save() throws IOException, GeneralSecurityException {

        // create a sealed (encrypted) cipher object from the properties object

        Cipher pbeCipher = getTripleDESCipher(Cipher.ENCRYPT_MODE);

        SealedObject encryptedProperties = new SealedObject((Properties) this, pbeCipher);

        ObjectOutputStream outObject = new ObjectOutputStream(new FileOutputStream(encryptedFile));

        try {
            outObject.write(salt); // write out the salt bytes

            outObject.writeObject(encryptedProperties);
        } finally {
            outObject.close();
        }

    }

    private SecretKey getTripleDESKey(boolean confirm) throws IOException, GeneralSecurityException {

        getPassword(confirm);

        if (salt == null) {
            // initialize salt bytes
            salt = new byte[8];

            SecureRandom ranNum = new SecureRandom();
            ranNum.nextBytes(salt); // generate a random salt value
        }

        return PKCS5V2PBE.generateKey(
                password,
                salt,
                pbeIterationCount,
                desiredKeyLen);

    }

    /**
     * Get the password-based secret key, used in the PBE algorithm.
     *
     * The password is prompted for first if it is not yet known.
     *
     * @return A SecretKey object (having the key value in it)
     * @throws IOException
     * @throws GeneralSecurityException
     */
    protected SecretKey getEncryptionKey(boolean confirm)
            throws IOException, GeneralSecurityException {

        getPassword(confirm);

        SecretKeyFactory keyFactory =
                SecretKeyFactory.getInstance(ENC_ALGORITHM, JCE_PROVIDER);

        PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
        SecretKey pbeKey = keyFactory.generateSecret(pbeKeySpec);

        return pbeKey;

    }

    private void getPassword(boolean confirm) throws IOException, GeneralSecurityException {
        if (password == null) {

            // a confirmed password is asked for until both entries match
            if (confirm)
                while (password == null)
                    setNewPassword();

            else
                password = getEncryptionPassword(PASSWORD_PROMPT + encryptedFile.toString() + ":\n");
        }
    }

    /**
     * Prompt twice for a new password used to encrypt the password store
     * file, and set it if both entries match and are not empty.
     *
     * @throws IOException
     */
    public void setNewPassword() throws IOException {

        char[] tempPassword1 = null;
        char[] tempPassword2 = null;
        tempPassword1 = getEncryptionPassword(NEW_PASSWORD_PROMPT);
        tempPassword2 = getEncryptionPassword(NEW_PASSWORD_PROMPT_COMFIRM);
        if (tempPassword1.length != tempPassword2.length) {
            System.out.println("Warning: password not matched! Please try again.\n");
            return;
        }
        if (tempPassword1.length == 0) {
            System.out.println("Warning: password length is zero! Please try again.\n");
            return;
        }
        for (int i = 0; i < tempPassword1.length; i++) {
            if (tempPassword1[i] != tempPassword2[i]) {
                System.out.println("Warning: password not matched! Please try again.\n");
                return;
            }
        }
        password = tempPassword1;
        System.out.println("");
    }

    /**
     * Get the encryption password.
     *
     * @param prompt Prompt text to display.
     * @return
     * @throws IOException
     */
    protected char[] getEncryptionPassword(String prompt) throws IOException {

        System.out.print(prompt);

        // use our InputEraser class to retrieve the password
        // from the console, erasing the characters as the
        // user enters them.
        char[] password = InputEraser.readLine().toCharArray();

        return password;
    }

    /**
     * Get the cipher object to use for encryption.
     *
     * @return
     * @throws IOException
     * @throws GeneralSecurityException
     */
    protected Cipher getCipher(int mode) throws IOException, GeneralSecurityException {

        salt = new byte[8];

        Cipher pbeCipher = Cipher.getInstance(ENC_ALGORITHM, JCE_PROVIDER);

        SecureRandom ranNum = new SecureRandom();
        ranNum.nextBytes(salt); // generate a 8-byte random salt value

        // initialize the cipher in the specified mode
        AlgorithmParameterSpec parameterSpec =
                new PBEParameterSpec(salt, pbeIterationCount);

        pbeCipher.init(mode, getEncryptionKey(true), parameterSpec);

        return pbeCipher;
    }

    private Cipher getTripleDESCipher(int mode) throws IOException, GeneralSecurityException {

        IvParameterSpec idParameterSpec = null;

        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[8];

            // generate random iv parameters
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(iv);
            //  create an IV parameter spec from the iv bytes
            idParameterSpec = new IvParameterSpec(iv);
            // force a new, confirmed password to be entered when writing to file
            password = null;
        }

        Cipher pbeCipher = Cipher.getInstance(TRIPLE_DES_ENC_ALGORITHM, TRIPLE_DES_JCE_PROVIDER);

        SecretKey sKey = getTripleDESKey(true);

        if (mode == Cipher.ENCRYPT_MODE) {
            pbeCipher.init(mode, sKey, idParameterSpec);
        } else {
            pbeCipher.init(mode, sKey);
        }

        return pbeCipher;

    }

    /**
     * Get names of properties that were encrypted.
     *
     * @return
     */
    public Set getEncryptedParams() {
        if (encParamsSet != null) {
            return encParamsSet;
        } else {
            return null;
        }
    }
}
