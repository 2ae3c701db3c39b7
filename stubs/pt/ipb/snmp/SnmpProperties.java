/*
 * Stand-in for the SNMP agent library's session settings: community and protocol version (1 or 2).
 */
package pt.ipb.snmp;

public class SnmpProperties {

    private String community = "public";
    private int version = 2;

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
