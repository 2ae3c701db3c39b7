/*
 * Stand-in for the SNMP agent library's trap description, which no registry serves: where the trap
 * goes, the session settings, the SNMPv1 header fields and the variable bindings.
 */
package pt.ipb.agentapi.event;

import java.util.EventObject;
import java.util.Vector;

import pt.ipb.snmp.SnmpProperties;

public class TrapEvent extends EventObject {

    private SnmpProperties properties;
    private String target;
    private int targetPort;
    private int specific;
    private int generic;
    private long timestamp;
    private String enterpriseOid;
    private Vector varBinds = new Vector();

    public TrapEvent(Object source) {
        super(source);
    }

    public SnmpProperties getProperties() {
        return properties;
    }

    public void setProperties(SnmpProperties properties) {
        this.properties = properties;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public int getSpecific() {
        return specific;
    }

    public void setSpecific(int specific) {
        this.specific = specific;
    }

    public int getGeneric() {
        return generic;
    }

    public void setGeneric(int generic) {
        this.generic = generic;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEnterpriseOid() {
        return enterpriseOid;
    }

    public void setEnterpriseOid(String enterpriseOid) {
        this.enterpriseOid = enterpriseOid;
    }

    /**
     * VarBind elements, in the order they are sent.
     */
    public Vector getVarBindVector() {
        return varBinds;
    }

    public void setVarBindVector(Vector varBinds) {
        this.varBinds = varBinds;
    }
}
