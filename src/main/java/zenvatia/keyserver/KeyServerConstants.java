/*
 * Shared protocol bytes, display names and size limits for the key server: one-byte codes for the
 * new-key, election and key-exchange messages, their printable names, and the byte lengths of the
 * DESede secrets that KeyServerListEntry stores and transmits.
 */
package zenvatia.keyserver;

public interface KeyServerConstants {
	//The list of possible response codes used
	//in new key administrative protocol, with their
	//byte definitions
	public static final byte NEWK_CD_OK       = (byte)0x00;
	public static final byte NEWK_CD_GETKEY   = (byte)0x01;
	public static final byte NEWK_CD_MUSTNEW  = (byte)0x02;
	public static final byte NEWK_CD_LOCKOUT  = (byte)0x03;
	/**
	 * The failure code is the only response code with the high bit set, so as a signed Java byte
	 * it equals -127.
	 */
	public static final byte NEWK_CD_FAIL     = (byte)0x81;

	/**
	 * Election message codes run from 0x10 to 0x16, and each has a display string further down,
	 * listed in the same order.
	 */
	public static final byte ELECT_HALT         = (byte)0x10;
	public static final byte ELECT_ACK          = (byte)0x11;
	public static final byte ELECT_LDR          = (byte)0x12;
	public static final byte ELECT_REJ          = (byte)0x13;
	public static final byte ELECT_KEEPALIVE    = (byte)0x14;
	public static final byte ELECT_PING         = (byte)0x15;
	public static final byte ELECT_NOT_NORM     = (byte)0x16;

	/**
	 * Key-distribution message codes run from 0x20 to 0x24 and are paired with the KEYS_*_NAME
	 * strings below.
	 */
	public static final byte KEYS_KEYS			  = (byte) 0X20;
	public static final byte KEYS_GET_KEYS		  = (byte) 0X21;
	public static final byte KEYS_LEGACY_REQUEST        = (byte) 0X22;
	public static final byte KEYS_CLIENT_KEYS_REQUEST   = (byte) 0X23;
	public static final byte KEYS_CLIENT_KEYS_RESPONSE  = (byte) 0X24;

	public static final String ELECT_HALT_NAME      ="HALT";
	public static final String ELECT_ACK_NAME       ="ACK";
	public static final String ELECT_LDR_NAME       ="LDR";
	public static final String ELECT_REJ_NAME       ="REJ";
	public static final String ELECT_KEEPALIVE_NAME ="KEEPALIVE/NORM?";
	public static final String ELECT_PING_NAME      ="PING";
	public static final String ELECT_NOT_NORM_NAME  ="NOT_NORM";

	public static final String KEYS_KEYS_NAME       = "KEYS";
	public static final String KEYS_GET_KEYS_NAME   = "GET_KEYS";
        public static final String KEYS_LEGACY_REQUEST_NAME = "LEGACY_KEYS_REQUEST";
        public static final String KEYS_CLIENT_KEYS_REQUEST_NAME = "CLIENT_KEYS_REQUEST";
        public static final String KEYS_CLIENT_KEYS_RESPONSE_NAME = "CLIENT_KEYS_RESPONSE";

        /**
         * A stored secret is the key (24 bytes), then the IV (8 bytes), then one type byte 'd',
         * for 33 bytes in all; KeyServerListEntry writes it as 44 Base64 characters.
         */
        public static final int SECRET_LENGTH = 33;
        /**
         * 24 bytes is the DESede key size and 8 is the DES block size, which is why IV_LENGTH and
         * PADDING_SIZE are equal.
         */
        public static final int KEY_LENGTH = 24;
        public static final int IV_LENGTH = 8;
        public static final int PADDING_SIZE = 8;

	//How many bytes long is a session key?
	public static final int SESSION_KEY_SIZE = 33;

	//An absolute maximum number of keys to be
	//managed at any one time
	public static final int MAX_NUM_KEYS = 15;

        public static final int DEFAULT_KS_NODE_PRIORITY = 500;

        public static final int FD_ALLOWED_FAILURES = 1;

        public static final double KEY_CREATION_LEADER_TRESHOLD = 0.9D;

        public static final double KEY_CREATION_NON_LEADER_TRESHOLD = 0.95D;

}
