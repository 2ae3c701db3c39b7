/*
 * Talks to one key server over a socket. Each getNewKey call opens a fresh connection, sends one
 * framed request, reads one framed reply and closes the connection. Valid keys from the reply
 * replace the stored session keys and are pushed to every registered listener. The reply's refresh
 * interval is kept for the caller to read through getNextCheckTime. Requests carry the first
 * stored key, or 33 zero bytes before any is known, encrypted through the KeyServerListEntry built
 * in the constructor.
 */
package zenvatia.authserver.token;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import zenvatia.keyserver.KeyServerListEntry;
import zenvatia.util.date.StandardLogDateFormat;
import zenvatia.util.debug.Debug;
import zenvatia.util.encoding.Base64;
import zenvatia.util.net.SocketFactory;

public class KeyServerProxy {
    private static final DateFormat logDateFormat = StandardLogDateFormat.getDateFormat();

    private String myDispatcherHost;
    private int myKeyPort;
    private SocketFactory mySocketFactory = null;

    private KeyServerListEntry myEntry;
    /**
     * Keys from the last reply that carried any, each a 33-byte array; left as is when a reply
     * brings none.
     */
    private List theSessionKeys = new ArrayList(20);
    private List keyListeners = new ArrayList(1);
    /**
     * Milliseconds until the next poll; stays at 5 seconds until a reply sets it.
     */
    private long nextCheckTime = 5000;      // milliseconds

    public KeyServerProxy(String host, int port, String clientName, String sharedSecret, SocketFactory factory) {
        Properties entryProperties = new Properties();
        int myIndex = 0;
        // Every property carries index 0 so readFromProperties reads them back as entry 0; the
        // shared secret fills both the current and the old key slots.
        entryProperties.put("coca_name" + myIndex, clientName);
        entryProperties.put("key" + myIndex, sharedSecret);
        entryProperties.put("dns_name" + myIndex, clientName);
        entryProperties.put("oldkey" + myIndex, sharedSecret);
        this.myEntry = KeyServerListEntry.readFromProperties(entryProperties, myIndex);
        this.myDispatcherHost = host;
        this.myKeyPort = port;
	mySocketFactory = factory;
    }

    public void addKeyListener(KeyUpdateListener listener) {
        if (Debug.isActive()) {
            Debug.println("KeyServerProxy.addKeyListener( "+listener.getClass().getName()+" )");
            Debug.println("     calling "+listener.getClass().getName()+".receiveKeys()");
        }
        // A new listener gets the current list at once, even when it is empty.
        listener.receiveKeys(theSessionKeys);
        keyListeners.add(listener);
    }

    public void removeKeyListener(KeyUpdateListener listener) {
        keyListeners.remove(listener);
    }

    public boolean getNewKey() {
        Debug.println("keyclient", "KeyServerProxy.getNewKey()");
        Debug.println("keyclient", " (from " + getKeyServerId() + ")");

        boolean success = false;

        Socket mySocket = null;
        DataInputStream myInStream = null;
        DataOutputStream myOutStream = null;
        try {
            mySocket = (mySocketFactory == null)
                // plain socket when no factory is given
                ? new Socket(myDispatcherHost, myKeyPort)
                : mySocketFactory.createSocket(myDispatcherHost, myKeyPort);
	    // Read timeout of 30 seconds: a silent server makes a read throw SocketTimeoutException,
	    // an IOException, so the call returns false instead of blocking.
	    mySocket.setSoTimeout(30000);
            myInStream = new DataInputStream(mySocket.getInputStream());
            myOutStream = new DataOutputStream(new BufferedOutputStream(mySocket.getOutputStream()));
            sendKeyRequest(myOutStream);
            List newKeys = readKeyResponse(myInStream);
            newKeys = filterNullKeys(newKeys);
            // Keys are replaced and listeners told only when at least one non-null key arrived; an
            // empty result keeps the old keys.
            if (newKeys.size() > 0) {
                theSessionKeys.clear();
                theSessionKeys.addAll(newKeys);
                fireKeyUpdate();
            }
            // True means the exchange completed, even if the server sent an error status or no
            // usable keys.
            success = true;
        } catch (IOException ioe) {
            if (Debug.isActive()) {
                Debug.println("keyclient", "Could not open socket to KeyServer at " + getKeyServerId());
                Debug.println("keyclient", ioe);
            }
        } finally {
            // Each close is tried on its own and its failure ignored, so one failed close doesn't
            // stop the others.
            if (myOutStream != null)
                try { myOutStream.close(); } catch (IOException ioe) {}
            if (myInStream != null)
                try { myInStream.close(); } catch (IOException ioe) {}
            if (mySocket != null)
                try { mySocket.close(); } catch (IOException ioe) {}
        }
        return success;
    }

    void sendKeyRequest(DataOutputStream myOutStream) throws java.io.IOException {
        short size = 0;
        String clientName = myEntry.getClientName();
        // The frame length counts the name, its zero terminator and the encrypted packet, but not
        // the two length bytes; a 5-character name with a 48-byte packet gives 54.
        size += clientName.length() + 1;

        // Send back the current session key, or an empty one if none is known yet
        byte[] mySessionKey = null;
        // Only the first stored key is sent; before any key is known, a 33-byte all-zero key is
        // sent instead.
        if (theSessionKeys.size() == 0)
            mySessionKey = new byte[33];
        else
            mySessionKey = (byte[])theSessionKeys.get(0);
            if (Debug.isActive()) Debug.println("Sending back current session key");
        byte[] encryptedPacket = myEntry.generateEncryptedClientRequest(mySessionKey);
        size += encryptedPacket.length;
        myOutStream.writeShort(size);
        byte[] clientNameBytes = clientName.getBytes("US-ASCII");
        myOutStream.write(clientNameBytes, 0, clientNameBytes.length);
        myOutStream.writeByte(0);
        myOutStream.write(encryptedPacket, 0, encryptedPacket.length);
        myOutStream.flush();
    }

    List readKeyResponse(DataInputStream myInStream) throws java.io.IOException {
        Vector newSessionKeys = new Vector();
        // Reply layout: 2-byte length, 1 status byte, then length minus 1 bytes of encrypted
        // payload; a length below 1 could not even hold the status byte.
        short size = myInStream.readShort();
        if (Debug.isActive()) Debug.println("Reading key response of size " + size);
        if (size < 1)
            throw new IOException("Invalid key response size " + size);
        byte status = myInStream.readByte();
        if (status == (byte)0) {
            byte[] theData = new byte[size - 1];
            myInStream.readFully(theData, 0, size - 1);
            byte[] thePlainText = myEntry.decryptWithCurrentSecret(theData);
            // Decrypted layout: byte 8 holds the key count, keys follow from offset 9 at 33 bytes
            // each, and a 4-byte big-endian interval in seconds comes right after the last key
            // read.
            if (thePlainText == null || thePlainText.length < 9)
                throw new IOException("Key response too short");
            // The count is a signed byte, so a value above 127 reads as negative and no keys are
            // parsed.
            int numKeys = thePlainText[8];
            if (Debug.isActive()) Debug.println("Packet contains " + numKeys + " session keys.");
            int thePosition = 9;
            // Stops at the count or when fewer than 33 bytes remain, and rejected keys still
            // advance the position. Example: a count of 2 puts keys at 9 and 42 and the interval
            // at 75.
            for (int i = 0; i < numKeys && thePosition + 33 <= thePlainText.length; i++, thePosition += 33) {
                byte[] currKey = new byte[33];
                System.arraycopy(thePlainText, thePosition, currKey, 0, 33);
                if (validateKey(currKey))
                    newSessionKeys.add(currKey);
                else
                    { if (Debug.isActive()) Debug.println("Packet contained invalid key."); }
            }
            // If fewer than 4 bytes follow the keys, readInt reaches the end of the stream and
            // throws EOFException.
            DataInputStream theDataStream = new DataInputStream(new ByteArrayInputStream(thePlainText, thePosition, 4));
            // Seconds become milliseconds as a long: 300 gives 300000.
            nextCheckTime = theDataStream.readInt()*1000L;
            if (Debug.isActive()) Debug.println("Next session key refresh at " + logDateFormat.format(new Date(new Date().getTime() + nextCheckTime)));
        } else {
            if (Debug.isActive()) Debug.println("Keyserver returned an error - unable to get session key.");
            // Error status: no payload is read, an empty list is returned and the next poll comes
            // after 60 seconds.
            nextCheckTime = 60000;
        }
        return newSessionKeys;
    }

    /**
     * Writes the size-plus-status framing that readKeyResponse expects, with size 1, status 0 and
     * no payload.
     */
    void replyWithSuccess(DataOutputStream myOutStream) throws java.io.IOException {
        myOutStream.writeShort(1);
        myOutStream.writeByte(0);
        myOutStream.flush();
    }

    /**
     * Removes all-zero keys in place through the iterator and returns the same list, so the list
     * must support removal, as the Vector from readKeyResponse does.
     */
    List filterNullKeys(List keyList) {
        Iterator i = keyList.iterator();
        while (i.hasNext()) {
            byte[] key = (byte[])i.next();
            if (isNullKey(key))
                i.remove();
        }
        return keyList;
    }

    boolean validateKey(byte[] keyToBeValidated) {
        // Byte 32, the last of a 33-byte key, must hold one of the accepted values; keys that fail
        // are dropped while parsing.
        byte c = keyToBeValidated[32];
        // last byte holds the key type
        return ((c == 100) ||
                (c == 98) ||
                (c == 100));
    }

    /**
     * For a 33-byte key this checks bytes 0 to 30, so the all-zero key used by sendKeyRequest
     * counts as null.
     */
    private boolean isNullKey(byte[] key) {
        int n = key.length - 2; // last two bytes are not compared
        for (int i=0; i<n; i++)
            if (key[i] != 0) return false;
        return true;
    }

    /**
     * Listeners receive this proxy's own list, which the next update clears and refills.
     */
    void fireKeyUpdate() {
        int n = keyListeners.size();
        for (int i=0; i<n; i++) {
            KeyUpdateListener l = (KeyUpdateListener)keyListeners.get(i);
            if (Debug.isActive()) Debug.println("KeyServerProxy.fireKeyUpdate() calling "+l.getClass().getName()+".receiveKeys()");
            l.receiveKeys(theSessionKeys);
        }
    }

    public long getNextCheckTime() {
        return nextCheckTime;
    }

    /**
     * Returned as host:port and used in log output.
     */
    public String getKeyServerId() {
        return myDispatcherHost + ":" + myKeyPort;
    }
}
