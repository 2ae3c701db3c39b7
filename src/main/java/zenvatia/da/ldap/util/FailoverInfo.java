/*
 * Records the previous and current LDAP connection settings in static fields reached through one
 * shared instance, so every caller sees the same pair. It reports whether the two differ and
 * formats a message describing the move from one to the other.
 */
package zenvatia.da.ldap.util;

public class FailoverInfo {
  private static LDAPConnectionData previousConnectionData;
  private static LDAPConnectionData currentConnectionData;
  public static final FailoverInfo INSTANCE = new FailoverInfo();

  private FailoverInfo() {
  }
  
  public LDAPConnectionData getPreviousConnectionData() {
    return previousConnectionData;
  }
  public LDAPConnectionData getCurrentConnectionData() {
    return currentConnectionData;
  }
  
  public void setPreviousConnectionData(LDAPConnectionData data) {
    previousConnectionData = data;
  }
  
  public void setCurrentConnectionData(LDAPConnectionData data) {
    currentConnectionData = data;
    // The first call also seeds the previous data, so isFailover starts out false.
    if (previousConnectionData == null) {
      previousConnectionData = data;
    }
  }
  
  public String getFailoverInfo () {
    return ("LDAP failover from "+ previousConnectionData.getDirectoryName() +
            " on host: " + previousConnectionData.getHostname() +
            ":" + previousConnectionData.getPort() + 
            " to " +
            currentConnectionData.getDirectoryName() +
            " on host: " + currentConnectionData.getHostname() +
            ":" + currentConnectionData.getPort());
  }
  
  public boolean isFailover() {
    return !(previousConnectionData.equals(currentConnectionData));
  }
  
  public void reset() {
    // After a reset, isFailover stays false until the current data changes again.
    previousConnectionData = currentConnectionData;
  }
}
