/*
 * Stand-in for the SNMP agent library's agent base class, which no registry serves. It holds the
 * objects the engines serve and sends traps through org.snmp4j.
 */
package pt.ipb.agentapi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import pt.ipb.agentapi.event.TrapEvent;
import pt.ipb.snmp.SnmpProperties;
import pt.ipb.snmp.type.smi.VarBind;

public abstract class AbstractAgent {

    private List contents = Collections.synchronizedList(new ArrayList());

    public Object addObject(Table table) {
        contents.add(table);
        return table;
    }

    public Collection getContents() {
        return contents;
    }

    /**
     * Sends the trap to its target: an SNMPv1 trap when the properties ask for version 1, else an
     * SNMPv2c notification. Failures to send are thrown unchecked.
     */
    public void sendNotification(TrapEvent event) {
        SnmpProperties properties = event.getProperties();
        PDU pdu;
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(properties.getCommunity()));
        if (properties.getVersion() == 1) {
            PDUv1 trap = new PDUv1();
            trap.setType(PDU.V1TRAP);
            trap.setEnterprise(new org.snmp4j.smi.OID(event.getEnterpriseOid()));
            trap.setGenericTrap(event.getGeneric());
            trap.setSpecificTrap(event.getSpecific());
            trap.setTimestamp(event.getTimestamp());
            target.setVersion(SnmpConstants.version1);
            pdu = trap;
        } else {
            pdu = new PDU();
            pdu.setType(PDU.TRAP);
            target.setVersion(SnmpConstants.version2c);
        }
        for (Iterator i = event.getVarBindVector().iterator(); i.hasNext();) {
            VarBind varBind = (VarBind) i.next();
            pdu.add(new VariableBinding(new org.snmp4j.smi.OID(varBind.getOID()),
                                        varBind.getValue().toVariable()));
        }
        Snmp snmp = null;
        try {
            target.setAddress(new UdpAddress(InetAddress.getByName(event.getTarget()),
                                             event.getTargetPort()));
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.send(pdu, target);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to send trap to " + event.getTarget() + ":"
                                           + event.getTargetPort(), e);
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
