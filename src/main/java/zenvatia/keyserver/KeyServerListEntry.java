/*
 * Holds one client's DESede secret pair, a current and a previous key with its IV, and encrypts,
 * decrypts and checks data against either one. Entries are created with random secrets or through
 * readFromProperties, which decodes the 44-character Base64 lines that writeToFile writes.
 * updateSecret moves the current secret into the previous slot. Every crypto method shares one
 * Cipher per entry and locks it around init and doFinal. The static block must load the providers
 * before any constructor asks for JsafeJCE.
 */
package zenvatia.keyserver;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import zenvatia.util.crypt.SecureRandomDepot;
import zenvatia.util.crypt.SecurityProviderLoader;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;

public class KeyServerListEntry {

	//The strings used for security data for a single entry in the
	//list of secrets that the key server is responsible for.
   public static final String DNS_NAME_LABEL      = "dns_name";
   public static final String CLIENT_NAME_LABEL   = "coca_name";
   public static final String CURRENT_SECRET_LABEL	  = "key";
	public static final String PREVIOUS_SECRET_LABEL  = "oldkey";

	/**
	 * NoPadding means input must be a multiple of 8 bytes, which is why encryption first runs
	 * through padOutPlainText; these statics are not final, so a change affects only entries
	 * constructed afterwards.
	 */
	public static String CIPHER_TYPE = "DESede/CBC/NoPadding";
	public static String JCE_PROVIDER = "JsafeJCE";
	public static String SECRET_TYPE = "DESede";

	//Load the crypto providers so that will be usable.  This must be called
	//prior to attempting to use any of the crypto functions.
	static{
		// Without this registration, the provider-named getInstance calls in the constructor throw
		// NoSuchProviderException.
		SecurityProviderLoader.loadCryptoProviders();
	}

	//Variables pertaining to basic information about this list entry.
   private String					clientName;
	private String					dnsName;

	//Variables for maintaining the secrets that the KeyServer needs to keep track of.
	private byte[]					currentDESedeKey;
	private byte[]					currentDESedeIv;
	private byte[]					previousDESedeKey;
	private byte[]					previousDESedeIv;

	//Variables for doing cryptography.
	private Cipher						cipher;
	private SecretKeyFactory	DESedeFactory;

	//The simple constructor; the current and previous secrets are
   //created randomly.
   public KeyServerListEntry(
   		String newClientName,
			String newDNSName)
		throws NoSuchAlgorithmException,
		NoSuchProviderException,
		NoSuchPaddingException{

      // Passing null as currentKey makes the main constructor generate all four values at random.
      this(newClientName,newDNSName,null,null,null,null);
   }


   //The main constructor.  If currentKey is null, all secrets are
   //created randomly instead of taken from the arguments.
   public KeyServerListEntry(
   		String newClientName,
			String newDNSName,
			byte[] currentKey,
			byte[] currentIV,
			byte[] prevKey,
			byte[] prevIV)
		throws NoSuchAlgorithmException,
		NoSuchProviderException,
		NoSuchPaddingException{

      clientName = newClientName;

      // A null DNS name becomes "", so getDNSName, toString and writeToFile never print "null".
      if(newDNSName != null)
         dnsName = newDNSName;
      else
         dnsName = "";

      // Only currentKey is tested; when it is non-null, the other three arrays are stored exactly
      // as given, by reference and without length checks.
      if(currentKey == null){
      	currentDESedeKey = new byte[KeyServerConstants.KEY_LENGTH];
         SecureRandomDepot.getSecureRandom().nextBytes(currentDESedeKey);
      	currentDESedeIv = new byte[KeyServerConstants.IV_LENGTH];
         SecureRandomDepot.getSecureRandom().nextBytes(currentDESedeIv);
      	previousDESedeKey = new byte[KeyServerConstants.KEY_LENGTH];
      	SecureRandomDepot.getSecureRandom().nextBytes(previousDESedeKey);
      	previousDESedeIv = new byte[KeyServerConstants.IV_LENGTH];
   		SecureRandomDepot.getSecureRandom().nextBytes(previousDESedeIv);
      }
      else{
      	currentDESedeKey = currentKey;
      	currentDESedeIv = currentIV;
         previousDESedeKey = prevKey;
         previousDESedeIv = prevIV;
      }

      if(Debug.isActive())
         Debug.println("Initializing cipher: " + CIPHER_TYPE);
      // If the provider is not registered, NoSuchProviderException propagates to the caller and no
      // entry is built.
      cipher = Cipher.getInstance(CIPHER_TYPE,JCE_PROVIDER);
      DESedeFactory = SecretKeyFactory.getInstance(SECRET_TYPE,JCE_PROVIDER);
   }

   public String getClientName(){
   	return clientName;
   }

   public String getDNSName(){
   	return dnsName;
   }

   /**
    * Rotation discards the old previous secret, so data encrypted under it can no longer be
    * decrypted here; current gets fresh arrays, so the two slots never share an array.
    */
   public void updateSecret(){
   	previousDESedeKey = currentDESedeKey;
      previousDESedeIv = currentDESedeIv;
      currentDESedeKey = new byte[KeyServerConstants.KEY_LENGTH];
      currentDESedeIv = new byte[KeyServerConstants.IV_LENGTH];
      SecureRandomDepot.getSecureRandom().nextBytes(currentDESedeKey);
      SecureRandomDepot.getSecureRandom().nextBytes(currentDESedeIv);
   }

	public byte[] encryptWithCurrentSecret(byte[] plainText){
      try{
      	if(Debug.isActive())
      		Debug.println("Encrypting with current secret");
	      // DESedeKeySpec needs at least 24 key bytes, otherwise it throws InvalidKeyException,
	      // which the catch below turns into a null result.
	      DESedeKeySpec theKeySpec = new DESedeKeySpec(currentDESedeKey);
         IvParameterSpec spec = new IvParameterSpec(currentDESedeIv);

	      synchronized(cipher){
	   		cipher.init(Cipher.ENCRYPT_MODE,DESedeFactory.generateSecret(theKeySpec),spec);
	   		// For example, a 20-byte input is padded to 24 bytes with its last byte set to 4
	   		// before CBC encryption.
	   		return cipher.doFinal(padOutPlainText(plainText));
         }
      }
      catch(Exception e){
      	if(Debug.isActive())
      		Debug.println("Caught exception when attempting to encrypt: " + e);
      	e.printStackTrace();
      }
	   // Null means any failure (bad key or IV, provider error, null input), so callers must check
	   // for it.
	   return null;
	}

	public byte[] decryptWithCurrentSecret(byte[] cipherText){
      try{
      	if(Debug.isActive())
      		Debug.println("Decrypting with current secret");
	      DESedeKeySpec theKeySpec = new DESedeKeySpec(currentDESedeKey);
         IvParameterSpec spec = new IvParameterSpec(currentDESedeIv);
	      synchronized(cipher){
	   		cipher.init(Cipher.DECRYPT_MODE,DESedeFactory.generateSecret(theKeySpec),spec);
	   		// Ciphertext whose length is not a multiple of 8 makes doFinal throw, which gives
	   		// null; the result keeps whatever bytes padOutPlainText appended, because nothing
	   		// strips them.
	   		return cipher.doFinal(cipherText);
         }
      }
      catch(Exception e){
      	if(Debug.isActive())
      		Debug.println("Caught exception when attempting to decrypt: " + e);
      	e.printStackTrace();
      }

      return null;
   }

   public boolean checkCurrentSecret(byte[] toBeChecked){
      if(Debug.isActive())
         Debug.println("Checking against current secret.");
      // The input must be at least 33 bytes: key at 0-23, IV at 24-31, type byte at 32. A shorter
      // array throws out of arraycopy or the index. The method returns true only when all three
      // match.
      byte[] toBeCheckedKey = new byte[KeyServerConstants.KEY_LENGTH];
      byte[] toBeCheckedIv =  new byte[KeyServerConstants.IV_LENGTH];
      System.arraycopy(toBeChecked,0,toBeCheckedKey,0,KeyServerConstants.KEY_LENGTH);
      System.arraycopy(toBeChecked,KeyServerConstants.KEY_LENGTH,toBeCheckedIv,0,KeyServerConstants.IV_LENGTH);

      if(Arrays.equals(toBeCheckedKey,currentDESedeKey) &&
      	Arrays.equals(toBeCheckedIv,currentDESedeIv) &&
      	toBeChecked[KeyServerConstants.SECRET_LENGTH-1] == (byte)'d')
      		return true;

      return false;
	}

	/**
	 * Same steps as encryptWithCurrentSecret, but with the previous key and IV.
	 */
	public byte[] encryptWithPreviousSecret(byte[] plainText){
	  byte[] encryptionText;

      try{
      	if(Debug.isActive())
      		Debug.println("Encrypting with previous secret");
	      DESedeKeySpec theKeySpec = new DESedeKeySpec(previousDESedeKey);
         IvParameterSpec spec = new IvParameterSpec(previousDESedeIv);

	      synchronized(cipher){
	   	  cipher.init(Cipher.ENCRYPT_MODE,DESedeFactory.generateSecret(theKeySpec),spec);
	   	  encryptionText = cipher.doFinal(padOutPlainText(plainText));
        }

        return encryptionText;
      }
      catch(Exception e){
      	if(Debug.isActive())
      		Debug.println("Caught exception when attempting to encrypt: " + e);
      	e.printStackTrace();
      }

      return null;
   }

   /**
    * Counterpart of decryptWithCurrentSecret for data encrypted under the previous secret.
    */
   public byte[] decryptWithPreviousSecret(byte[] cipherText){

	  byte[] decryptionText;
      try{
      	if(Debug.isActive())
      		Debug.println("Decrypting with previous secret");
	      DESedeKeySpec theKeySpec = new DESedeKeySpec(previousDESedeKey);
         IvParameterSpec spec = new IvParameterSpec(previousDESedeIv);

	      synchronized(cipher){
	   		  cipher.init(Cipher.DECRYPT_MODE,DESedeFactory.generateSecret(theKeySpec),spec);
	   	      decryptionText = cipher.doFinal(cipherText);
	  	  }

	      return decryptionText;
      }
      catch(Exception e){
      	if(Debug.isActive())
      		Debug.println("Caught exception when attempting to decrypt: " + e);
      	e.printStackTrace();
      }

      return null;
   }

	public byte[] generateEncryptedClientRequest(byte[] currentSessionKey){
		// The random 8-byte prefix fills the first CBC block, so repeated requests with the same
		// key, IV and session key produce different ciphertexts.
		byte[] paddingArray = new byte[KeyServerConstants.PADDING_SIZE];
		SecureRandomDepot.getSecureRandom().nextBytes(paddingArray);

		//This will include the padding, cd, session key, new key, new vector, and type ('d')
		byte[] plainText = new byte[paddingArray.length+1+currentSessionKey.length+KeyServerConstants.SECRET_LENGTH];
		System.arraycopy(paddingArray,0,plainText,0,paddingArray.length);
		// The layout after the prefix is the GETKEY code, then the session key, then this entry's
		// current key and IV, then the type byte.
		plainText[paddingArray.length] = KeyServerConstants.NEWK_CD_GETKEY;
		System.arraycopy(currentSessionKey,0,plainText,paddingArray.length+1,currentSessionKey.length);
		System.arraycopy(currentDESedeKey,0,plainText,paddingArray.length+1+currentSessionKey.length,KeyServerConstants.KEY_LENGTH);
		System.arraycopy(currentDESedeIv,0,plainText,paddingArray.length+1+currentSessionKey.length+KeyServerConstants.KEY_LENGTH,KeyServerConstants.IV_LENGTH);
		// 'd' ends the embedded 33-byte secret, matching the type byte that checkCurrentSecret
		// expects at index SECRET_LENGTH-1.
		plainText[plainText.length-1] = (byte)'d';

		// With a 33-byte session key the length is 8+1+33+33 = 75, which pads to 80 with byte 79
		// set to 3; the second pad inside encryptWithCurrentSecret does nothing, since 80 % 8 ==
		// 0.
		return encryptWithCurrentSecret(padOutPlainText(plainText));
	}

	//Pads plainText with zero bytes up to a multiple of 8 bytes; the last
	//byte of the padded text holds the original remainder.
	private byte[] padOutPlainText(byte[] plainText){
		// For example, a length of 75 gives rem 3, a new length of 80, bytes 75-78 zero and byte
		// 79 = 3; an empty array or a 16-byte array comes back unchanged, with no marker byte.
		int rem = plainText.length%KeyServerConstants.PADDING_SIZE;
		//No padding needed, do nothing and return.
		if(rem == 0)
			return plainText;

		int properLength = plainText.length+(KeyServerConstants.PADDING_SIZE - rem);

		byte[] paddedText = new byte[properLength];
		System.arraycopy(plainText,0,paddedText,0,plainText.length);
		// rem is between 1 and 7 here, so it always fits in the byte.
		paddedText[properLength-1] = new Integer(rem).byteValue();
		return paddedText;
	}

   /**
    * Same checks as checkCurrentSecret, but against the previous secret, so a secret from before
    * the last updateSecret still matches.
    */
   public boolean checkPreviousSecret(byte[] toBeChecked){
      if(Debug.isActive())
         Debug.println("Checking against previous secret.");
      byte[] toBeCheckedKey = new byte[KeyServerConstants.KEY_LENGTH];
      byte[] toBeCheckedIv =  new byte[KeyServerConstants.IV_LENGTH];
      System.arraycopy(toBeChecked,0,toBeCheckedKey,0,KeyServerConstants.KEY_LENGTH);
      System.arraycopy(toBeChecked,KeyServerConstants.KEY_LENGTH,toBeCheckedIv,0,KeyServerConstants.IV_LENGTH);

      if(Arrays.equals(toBeCheckedKey,previousDESedeKey) &&
      	Arrays.equals(toBeCheckedIv,previousDESedeIv) &&
      	toBeChecked[KeyServerConstants.SECRET_LENGTH-1] == (byte)'d')
      		return true;

      return false;
   }

   /**
    * Writes four "labelN: value" lines, for example "coca_name3: ...". Properties accepts ':' as a
    * separator, so readFromProperties with the same index reads them back. Both secrets go out as
    * 44-character Base64.
    */
   public void writeToFile(PrintStream outStream, int index){
      outStream.print(CLIENT_NAME_LABEL + index + ": " + getClientName() + "\n");
      outStream.print(DNS_NAME_LABEL + index + ": " + getDNSName() + "\n");
      outStream.print(CURRENT_SECRET_LABEL + index + ": " + generateStringRep(currentDESedeKey,currentDESedeIv) + "\n");
      outStream.print(PREVIOUS_SECRET_LABEL + index + ": " + generateStringRep(previousDESedeKey,previousDESedeIv) + "\n");
		outStream.flush();
   }

   /**
    * The output includes the current secret in Base64, the same string that writeToFile stores.
    */
   public String toString(){
   	StringBuffer theBuffer = new StringBuffer(512);
      theBuffer.append("Client:   ");
      theBuffer.append(getClientName());
      theBuffer.append("\n");
      theBuffer.append("DNS:      ");
      theBuffer.append(getDNSName());
      theBuffer.append("\n");
      theBuffer.append("Key type: ");
      theBuffer.append("COCA_MODE_DES_EDE(d)");
      theBuffer.append("\n");
   	theBuffer.append("Base64:   ");
      theBuffer.append(generateStringRep(currentDESedeKey,currentDESedeIv));
      theBuffer.append("\n");
      return theBuffer.toString();
   }

   /**
    * Produces a single line: the client name, a space, then the current secret in Base64.
    */
   public String exportedString(){
   	StringBuffer theBuffer = new StringBuffer(512);
   	theBuffer.append(getClientName());
      theBuffer.append(" ");
      theBuffer.append(generateStringRep(currentDESedeKey,currentDESedeIv));
      return theBuffer.toString();
   }

   /**
    * 24 key bytes, 8 IV bytes and 'd' make 33 bytes; Base64 of 33 bytes is 11 groups of 4, exactly
    * 44 characters with no '=' padding.
    */
   private String generateStringRep(byte[] aKey, byte[] anIV){
   	byte[] temp = new byte[KeyServerConstants.SECRET_LENGTH];
      System.arraycopy(aKey,0,temp,0,KeyServerConstants.KEY_LENGTH);
      System.arraycopy(anIV,0,temp,KeyServerConstants.KEY_LENGTH,KeyServerConstants.IV_LENGTH);
      temp[KeyServerConstants.SECRET_LENGTH-1] = (byte)'d';
      return Base64.encode(temp);
   }

	/**
	 * Takes the first 24 decoded bytes as the key; the IV and type byte after them are ignored
	 * here.
	 */
	private static byte[] generateKeyFromString(String keyData){
   	byte[] temp = new byte[KeyServerConstants.KEY_LENGTH];
   	System.arraycopy(Base64.decode(keyData),0,temp,0,KeyServerConstants.KEY_LENGTH);
      return temp;
   }

   /**
    * Takes decoded bytes 24-31 as the IV, so the decoded data must be at least 32 bytes long.
    */
   private static byte[] generateIVFromString(String keyData){
   	byte[] temp = new byte[KeyServerConstants.IV_LENGTH];
      System.arraycopy(Base64.decode(keyData),KeyServerConstants.KEY_LENGTH,temp,0,KeyServerConstants.IV_LENGTH);
      return temp;
   }

   /**
    * Rebuilds one entry from the properties carrying the given index suffix, the inverse of
    * writeToFile.
    */
   public static KeyServerListEntry readFromProperties(Properties props, int index){
   	KeyServerListEntry newEntry = null;
      String newClientName = (String)props.get(CLIENT_NAME_LABEL + index);
      String newDNSName = (String)props.get(DNS_NAME_LABEL + index);
      String currKeyData = (String)props.get(CURRENT_SECRET_LABEL + index);
      String prevKeyData = (String)props.get(PREVIOUS_SECRET_LABEL + index);

      if(Debug.isActive()){
         Debug.println("Client name: " + newClientName);
         Debug.println("DNS name: " + newDNSName);
      }

      // Any missing property, or a secret that is not exactly the 44 characters generateStringRep
      // produces, skips the entry; a non-null DNS name is required here even though the
      // constructor would accept null.
      if(newClientName != null &&
      	newDNSName != null &&
      	currKeyData != null &&
      	currKeyData.length() == 44 &&
      	prevKeyData != null &&
      	prevKeyData.length() == 44){


      	if(Debug.isActive())
      		Debug.println("Secrets data for this entry is valid.");
         try{
         	newEntry = new KeyServerListEntry(
         		newClientName,
					newDNSName,
					generateKeyFromString(currKeyData),
					generateIVFromString(currKeyData),
					generateKeyFromString(prevKeyData),
					generateIVFromString(prevKeyData));
         }
         catch(Exception e){
         	if(Debug.isActive())
         		Debug.println("Error create key server list entry for " + newClientName + "/" + newDNSName + ": " + e);
            e.printStackTrace();
         }
      }
   	else if(Debug.isActive()){
      	Debug.println("Secrets data for this entry is invalid - entry was not loaded.");
      }

      // Null means the entry was skipped, either because the data failed the checks above or
      // because construction threw.
      return newEntry;
   }
}
