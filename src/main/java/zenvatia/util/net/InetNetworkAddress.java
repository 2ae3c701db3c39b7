package zenvatia.util.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * This class models the network address of a system in CIDR notation. An
 * address is described like this: 10.0.0.0/16 where 10.0.0.0 is the address
 * octet and the /16 is the mask. This subnet indicates that IP Addresses from
 * 10.0.0.0 through 10.0.255.255 will match.
 * 
 * This class is useful in calculations involving subnets. For an incoming
 * connection, this class can be used to determine whether or not the origin
 * address falls within this network address mask.
 */
public class InetNetworkAddress implements Cloneable, Serializable {
  /**
   * Contians subnet mask values. The mask int value is in the index of the
   * array, with the value at that index the subnet mask. For example value for
   * the /1 mask is at index 1, for the /2 mask at index 2 (see below).
   */
  private static final int[] SUBNET_MASKS = {

  0, // /0
      0x80000000, 0xC0000000,
      0xE0000000, 0xF0000000,
      0xF8000000, 0xfC000000,
      0xfE000000, 0xfF000000,
      0xfF800000, 0xfFC00000,
      0xfFE00000, 0xfFF00000,
      0xfFF80000, 0xfFFC0000,
      0xfFFE0000, 0xfFFF0000,

      0xfFFF8000, 0xfFFFC000,
      0xfFFFE000, 0xfFFFF000,
      0xfFFFF800, 0xfFFFFC00,
      0xfFFFFE00, 0xfFFFFF00,
      0xfFFFFF80, 0xfFFFFFC0,
      0xfFFFFFE0, 0xfFFFFFF0,
      0xfFFFFFF8, 0xfFFFFFFC,
      0xfFFFFFFE, 0xfFFFFFFF };

  /**
   * This is the network address stored as an integer.
   */
  private int netAddress;

  /**
   * This is the CIDR mask stored as an integer (between 0 and 32)
   */

  private int mask;

  /**
   * Creates a new InetNetworkAddress from a string. The string can be of the
   * form: '10.0.0.1' or '10.0.0.1/24'. If not mask exists, then a 32 bit mask
   * is assumed.
   * 
   * @param subnet A string representation of a CIDR subnet.
   */
  public InetNetworkAddress(String subnet) {
    setAddress(subnet);
  }

  /**
   * Creates a new InetNetworkAddress from a string in octet format and a mask
   * represented by a cidr value.
   * 
   * @param ip An octet string of an IP address. e.g. '255.255.255.0'
   * @param mask The cidr value for the mask. e.g. 24
   */
  public InetNetworkAddress(String ip, String mask) {
    setAddress(ip, mask);
  }

  /**
   * Sets the address and mask for this object from the given subnet in cidr
   * notation. This method may be used to reuse an object.
   * 
   * @param subnet A string representation of a CIDR subnet.
   */
  public void setAddress(String subnet) {
    String maskString = "32"; // If no mask, a /32 mask is assumed
    String addressString = subnet;

    if (subnet == null) {
      throw new IllegalArgumentException("No network address specified");
    }

    // Parse out the mask if present
    int i = subnet.indexOf('/');
    if (i != -1) {
      maskString = subnet.substring(i + 1);
      addressString = subnet.substring(0, i);
    }

    setAddress(addressString, maskString);
  }

  /**
   * Sets the address and mask for this object from the given ip address and
   * cidr mask. This method may be used to reuse an object.
   * 
   * @param addressString An octet string of an IP address. e.g. '255.255.255.0'
   * @param maskString The cidr value for the mask. e.g. 24
   */
  public void setAddress(String addressString, String maskString) {
    try {
      int i = Integer.parseInt(maskString);

      if ((i < 0) || (i > 32)) {
        throw new IllegalArgumentException("Invalid network mask specified");
      }
      // Value has been checked
      this.mask = i;

      this.netAddress = addressToInt(addressString);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid network mask specified");
    }
  }

  /**
   * Gets the cidr network address of this object as a string. The string will
   * be in the format of [0-255].[0-255].[0-255].[0-255]/[0-32].
   * 
   * @return This object's address as a string.
   */
  public String getAddress() {
    return (toString());
  }

  /**
   * Checks whether a the ip address string argument exists within this object's
   * subnet mask. Returns true if the masked ip address of the given address
   * matches this object's network address, returns false if not.
   * 
   * @param ipAddress A string representation of an IP address, e.g. '255.255.255.0'
   * @return boolean True if the given ip exists within this network address.
   */
  public boolean contains(String ipAddress) {
    if (ipAddress == null) {
      throw new IllegalArgumentException("IP Address can not be null");
    }

    int bitmask = SUBNET_MASKS[mask];
    int address = addressToInt(ipAddress);

    return ((netAddress & bitmask) == (address & bitmask));
  }

  /**
   * Checks whether a the ip address argument exists within this object's subnet
   * mask. Returns true if the masked ip address of the given address matches
   * this object's network address, returns false if not.
   * 
   * @param ipAddress The ip address to check for containment within this network
   *            address.
   * @return boolean True if the given ip exists within this network address.
   */
  public boolean contains(java.net.InetAddress ipAddress) {
    if (ipAddress == null) {
      throw new IllegalArgumentException("IP Address can not be null");
    }
    return (contains(ipAddress.getHostAddress()));
  }

  /**
   * Converts an ip address to an integer.
   * 
   * @param ipAddress The ip address as a string, [0-255].[0-255].[0-255].[0-255]
   * @return int An integer describing the address, first octet in the highest byte
   */
  private static int addressToInt(String ipAddress) {
    if (ipAddress == null) {
      throw new IllegalArgumentException("Null address specified");
    }
    StringTokenizer st = new StringTokenizer(ipAddress, ".");
    if (st.countTokens() != 4) {
      throw new IllegalArgumentException("Invalid address specified");
    }
    int val = 0;
    int tmp = 0;
    try {
      while (st.hasMoreTokens()) {
        tmp = Integer.parseInt(st.nextToken());
        if ((tmp < 0) || (tmp > 255)) {
          throw new IllegalArgumentException("Invalid octet value");
        }
        val <<= 8; // Shift it over for the next octet
        val += tmp; // Add in the octet
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid character in address");
    }

    return (val);
  }

  // //////////////
  // Overrides //
  // //////////////

  /**
   * Overrides the equals method from superclass.
   * 
   * @param object The object to compare this object to.
   * @return true if the object is equal to this, false otherwise.
   */
  public boolean equals(Object object) {
    if (object == this) {
      return (true);
    } else if (object instanceof InetNetworkAddress) {
      InetNetworkAddress net = (InetNetworkAddress) object;
      return ((net.netAddress == netAddress) && (net.mask == mask));
    } else {
      return (false);
    }
  }

  /**
   * Overrides the HashCode method from the superclass.
   * 
   * @return int The Hashcode for this class.
   */
  public int hashCode() {
    return netAddress;
  }

  /**
   * Returns a string representation of this class.
   * 
   * @return A string description of this network address.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer(20);

    buf.append(((netAddress & 0xff000000) >> 24) & 0xff);
    buf.append('.');
    buf.append((netAddress & 0x00ff0000) >> 16);
    buf.append('.');
    buf.append((netAddress & 0x0000ff00) >> 8);
    buf.append('.');
    buf.append(netAddress & 0x000000ff);
    buf.append('/');
    buf.append(mask);

    return buf.toString();
  }

  /**
   * Overrides the cloneable interface of the superclass.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This does not occur.
      throw new InternalError();
    }
  }

  /**
   * Creates a connection id of the form "<host>:<port>". If the host equals
   * 127.0.0.1, it is replaced with InetAddress.getLocalHost(). "<host>" is the
   * canonical host name of the resulting address.
   */
  public static String createConnectionID(InetAddress host, int port) {
    try {
      if (host.getHostAddress().equals("127.0.0.1"))
        host = InetAddress.getLocalHost();
    } catch (UnknownHostException e) {
      // Keep the loopback address if the local host can't be resolved.
    }
    return new StringBuffer().append(host.getCanonicalHostName()).append(":")
        .append(port).toString();
  }
}
