/*
 * Identifies an LDAP entry by its DN and tags it with the fixed store type "LDAP". Every time the
 * DN is set, its attribute types are lowercased. Equality and hashing compare the DN ignoring
 * case. The DN is written to and read back from the serialized form as UTF-8 bytes.
 */
package zenvatia.da.ldap.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import zenvatia.da.common.UniqueIdentifier;
import zenvatia.da.exception.InvalidTypeException;
import netscape.ldap.LDAPDN;

public class LDAPUniqueIdentifier extends UniqueIdentifier {

  private static final String LDAP_STORE_STRING = "LDAP";

  protected String DN;

  /**
   * Clones this UniqueIdentifier, including the DN.
   *
   * @return java.lang.Object
   */
  public Object clone() {
      LDAPUniqueIdentifier ui = (LDAPUniqueIdentifier) super.clone();
      if (this.DN != null) {
          ui.DN = DN;
      }
      return ui;
  }

  public LDAPUniqueIdentifier ( int objectClassIdentifier,
                                String storeID,
                                String dn )
  {
    // The library normalizes the DN first, and setDN then lowercases its attribute types.
    super(objectClassIdentifier, LDAP_STORE_STRING, storeID);
    setDN(LDAPDN.normalize(dn));
  }

  public LDAPUniqueIdentifier ( byte[] momento ) throws InvalidTypeException
  {
    super(momento);
  }

  protected void verifyStoreType(String st) throws InvalidTypeException
  {
    if (!(st.equals(LDAP_STORE_STRING)))
      throw new InvalidTypeException("Invalid store identifier: " + st);
  }

  protected void readSerializationData( ByteArrayInputStream is ) throws IOException, InvalidTypeException
  {
    // Never change this.  Ever.
    String newDN = new String(readByteArray(is), "UTF-8");
    // Going through setDN gives restored DNs the same type lowercasing as constructed ones.
    setDN(newDN);
  }
  protected void writeSerializationData( ByteArrayOutputStream os ) throws IOException
  {
    // Never change this.  Ever.
    writeByteArray(getDN().getBytes("UTF-8"), os);
  }

  public String getDN () { return DN; }

  protected void setDN ( String dn )
  {
    // lowercase types
    //
    StringTokenizer st = new StringTokenizer(dn, "+=,", true);

    StringBuffer result = new StringBuffer(dn.length());
    String last = null;
    while(st.hasMoreTokens()) {
      String current = st.nextToken();

      // if this is an assoc char, lowercase last
      if(current.equals("=") && last != null)
        last = last.toLowerCase();

      // Each token is appended only once the next token is seen, which lets it be lowercased when
      // that next token turns out to be "=".
      if(last != null)
        result.append(last);
      last = current;
    }
    // Flushes the final token, which the loop held back.
    result.append(last);
    DN = result.toString();
  }

  public boolean equals( Object object ) {
      if (object instanceof LDAPUniqueIdentifier) {
          // Both the inherited fields and the DN must match, and DN case is ignored.
          return super.equals(object) &&
              getDN().equalsIgnoreCase(((LDAPUniqueIdentifier)object).getDN());
      } else if (object != null) {
          return (object.equals(this));
      } else {
          return false;
      }
  }


  public int hashCode()
  {
    // equals compares DNs ignoring case, so the hash must too
    return getDN().toLowerCase().hashCode();
  }

  public String toString() {
      return super.toString()+ " DN:  \"" + DN + "\"";
  }

}
